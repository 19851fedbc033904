/*
 * Checks the greenDAO-backed NoveltyRepository under Robolectric: a post is saved with its image
 * list, read back by author and id or by type and send state, and each user's posts are kept in a
 * separate database. switchUser clears GreenDaoHelper's static session and master before calling
 * init. The next repository call then uses the given user's database instead of the one already
 * open. Both tests call it before touching the repository, so neither depends on which user an
 * earlier test left active.
 */
package com.velrivex.youyu.lib.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.velrivex.youyu.lib.data.dao.NoveltyRepository;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** greenDAO through the ARouter providers, one database per user, as the app's repositories use them. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private static NoveltyTableBean novelty(String id, String userId, String beanType, String sendState) {
        // Each post gets one image holding the post's id and type, so the image list read back can
        // be matched to its post.
        NoveltyImageBean image = new NoveltyImageBean();
        image.setFreshId(id);
        image.setNoveltyBeanType(beanType);
        image.setImageTag(0);
        image.setInternetImageUrl("http://127.0.0.1/files/" + id + ".png");
        NoveltyTableBean bean = new NoveltyTableBean();
        bean.setNoveltyId(id);
        bean.setUserId(userId);
        bean.setBeanType(beanType);
        bean.setSendState(sendState);
        bean.setImageBeanList(Collections.singletonList(image));
        return bean;
    }

    /** What NavigationActivity does when another user logs in. */
    private static void switchUser(Application app, String userId) {
        GreenDaoHelper.daoSession = null;
        GreenDaoHelper.daoMaster = null;
        NoveltyRepository.getInstance().init(app, userId);
    }

    @Test
    public void aPostIsStoredWithItsImagesAndFoundByTheCallersKeys() {
        Application app = RuntimeEnvironment.getApplication();
        NoveltyRepository repo = NoveltyRepository.getInstance();
        switchUser(app, "owner-1");
        repo.saveNovelty(novelty("n-sent", "author", "1", "0"));
        // The posts differ only in sendState, "0" and "2", so a query for type "1" with state "2"
        // must return only n-failed.
        repo.saveNovelty(novelty("n-failed", "author", "1", "2"));

        assertNotNull(repo.getNovelty("author", "n-sent"));
        List<NoveltyTableBean> failed = repo.queryNoveltyList("1", "2");
        assertEquals(1, failed.size());
        assertEquals("n-failed", failed.get(0).getNoveltyId());
        assertEquals("n-failed", failed.get(0).getImageBeanList().get(0).getFreshId());
    }

    @Test
    public void eachUserHasADatabaseOfItsOwn() {
        Application app = RuntimeEnvironment.getApplication();
        NoveltyRepository repo = NoveltyRepository.getInstance();
        switchUser(app, "user-a");
        repo.saveNovelty(novelty("n-of-a", "author", "0", "0"));

        switchUser(app, "user-b");
        // The same singleton repository no longer sees user-a's post once user-b is active, and
        // sees it again after switching back to user-a.
        assertNull(repo.getNoveltyById("n-of-a"));

        switchUser(app, "user-a");
        assertNotNull(repo.getNoveltyById("n-of-a"));
    }
}
