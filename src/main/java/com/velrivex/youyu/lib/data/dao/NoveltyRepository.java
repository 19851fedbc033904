/*
 * Stores and reads novelties together with their image records and each image's tag views, spread
 * over three providers that ARouter resolves by route path. Writes go parent first: novelty rows,
 * then the images of each novelty, then the tag views of each image. Reads go the other way:
 * novelties are fetched first, then images are attached by novelty id and bean type, then tag
 * views are attached by fresh id, image tag and novelty bean type. init opens each provider's
 * database for a user and context; the other methods only call the providers. One shared instance
 * comes from getInstance, and releaseInstance drops it.
 */
package com.velrivex.youyu.lib.data.dao;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.lib.data.provider.NoveltyImageProvider;
import com.velrivex.youyu.lib.data.provider.NoveltyProvider;
import com.velrivex.youyu.lib.data.provider.TagViewProvider;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.data.table.TagViewBean;

import java.util.List;

public class NoveltyRepository {
    /**
     * Shared instance. releaseInstance sets it back to null, so the next getInstance builds a new
     * object whose constructor resolves all three providers again.
     */
    private static NoveltyRepository instance = null;

    /**
     * Creates the instance lazily. The second null test, inside the class lock, stops two threads
     * that both saw null from each building an instance.
     */
    public static NoveltyRepository getInstance(){
        if (instance == null){
            synchronized(NoveltyRepository.class){
                if (instance == null){
                    instance = new NoveltyRepository();
                }
            }
        }

        return instance;
    }

    /**
     * Each method tests every provider it is about to call and resolves it again by the same route
     * path if it is still null. A lookup that came back empty in the constructor is therefore
     * retried on later calls.
     */
    private NoveltyProvider noveltyDataService;
    private NoveltyImageProvider noveltyImageBeanService;
    private TagViewProvider tagViewBeanService;

    /**
     * Resolves all three providers up front. init and the data methods repeat the lookup only for
     * fields left null here.
     */
    private NoveltyRepository() {
        noveltyDataService = (NoveltyProvider) ARouter.getInstance().build("/data/NoveltyDataService")
                .navigation();

        noveltyImageBeanService = (NoveltyImageProvider) ARouter.getInstance().build("/data/NoveltyImageBeanService")
                .navigation();

        tagViewBeanService = (TagViewProvider) ARouter.getInstance().build("/data/TagViewBeanService")
                .navigation();
    }

    /**
     * Does nothing unless context is non-null and userId is non-empty. Otherwise it opens the
     * novelty, image and tag view databases for that user, in that order.
     */
    public void init(Context context, String userId){
        if(context != null && userId != null && userId.length() != 0){
            if (noveltyDataService == null){
                noveltyDataService = (NoveltyProvider) ARouter.getInstance().build("/data/NoveltyDataService")
                        .navigation();
            }
            noveltyDataService.openDatabase(context, userId);

            if(noveltyImageBeanService == null){
                noveltyImageBeanService = (NoveltyImageProvider) ARouter.getInstance().build("/data/NoveltyImageBeanService")
                        .navigation();
            }
            noveltyImageBeanService.openDatabase(context, userId);

            if(tagViewBeanService == null){
                tagViewBeanService = (TagViewProvider) ARouter.getInstance().build("/data/TagViewBeanService")
                        .navigation();
            }
            tagViewBeanService.openDatabase(context, userId);
        }
    }

    /**
     * Only clears the static reference. The providers get no call, and callers that already hold
     * the old instance keep using it with its providers.
     */
    public static void releaseInstance(){
        if(instance != null){
            instance = null;
        }
    }

    /**
     * Saves one bean only if it carries at least one image. A bean with a null or empty image list
     * is skipped entirely, its own row included. Example: a bean with two images, one of them
     * null, gives one insert of the bean, one insertAll with the two-element image list and one
     * tag view insertAll for the non-null image.
     */
    public void saveNovelty(NoveltyTableBean bean){
        if(bean != null){
            List<NoveltyImageBean> imageBeanList = bean.getImageBeanList();
            if(imageBeanList != null && imageBeanList.size() != 0){
                if(noveltyDataService == null){
                    noveltyDataService = (NoveltyProvider) ARouter.getInstance().build("/data/NoveltyDataService")
                            .navigation();
                }
                noveltyDataService.insert(bean);

                if(noveltyImageBeanService == null){
                    noveltyImageBeanService = (NoveltyImageProvider) ARouter.getInstance().build("/data/NoveltyImageBeanService")
                            .navigation();
                }
                noveltyImageBeanService.insertAll(imageBeanList);

                if(tagViewBeanService == null){
                    tagViewBeanService = (TagViewProvider) ARouter.getInstance().build("/data/TagViewBeanService")
                            .navigation();
                }

                for(NoveltyImageBean imageBean : imageBeanList){
                    if(imageBean != null){
                        tagViewBeanService.insertAll(imageBean.getTagViewBeanList());
                    }
                }
            }
        }
    }

    /**
     * A null or empty nlist returns at once, so nothing stored is deleted. Only queryTag "0" takes
     * the delete-then-insert path below; every other value, null included, goes to the else
     * branch.
     */
    public void syncNoveltyList(List<NoveltyTableBean> nlist, String queryTag){
        if(nlist != null && nlist.size() > 0){
            if(noveltyDataService == null){
                noveltyDataService = (NoveltyProvider) ARouter.getInstance().build("/data/NoveltyDataService")
                        .navigation();
            }

            if(noveltyImageBeanService == null){
                noveltyImageBeanService = (NoveltyImageProvider) ARouter.getInstance().build("/data/NoveltyImageBeanService")
                        .navigation();
            }

            if(tagViewBeanService == null){
                tagViewBeanService = (TagViewProvider) ARouter.getInstance().build("/data/TagViewBeanService")
                        .navigation();
            }

            //clear the stored data of this tag, then store the new list
            if("0".equals(queryTag)) {
                // Deletes tag views by category, then images by group, then novelties by tag, all
                // using the same tag string. This is the reverse of the insert order that follows.
                tagViewBeanService.deleteByCategory(queryTag);

                noveltyImageBeanService.deleteByGroup(queryTag);

                noveltyDataService.deleteByTag(queryTag);

                // Every novelty in nlist is inserted, even one without images, unlike saveNovelty.
                // Only the image and tag view inserts are skipped for a novelty with no images.
                noveltyDataService.insertAll(nlist);

                for(NoveltyTableBean ntb : nlist){
                    if(ntb != null){
                        List<NoveltyImageBean> imageBeanList = ntb.getImageBeanList();
                        if(imageBeanList != null && imageBeanList.size() > 0){
                            noveltyImageBeanService.insertAll(imageBeanList);
                            for(NoveltyImageBean image : imageBeanList){
                                if(image != null){
                                    tagViewBeanService.insertAll(image.getTagViewBeanList());
                                }
                            }
                        }
                    }
                }
            }else{
                // keep the entries of tag "1" with unit "2", clear tag "1", then store them again with the new list
                List<NoveltyTableBean> olddata = queryNoveltyList("1", "2");

                // The clear and the preceding query both use the literal "1", whatever queryTag
                // was. The kept entries were read with their images and tag views attached, so
                // saving them again restores the full records after the clear.
                clearNovelty("1");

                // The kept entries are written back before nlist. Both lists go through
                // saveNoveltyList, so an entry that appears in both is passed to insertAll twice.
                if(olddata != null && olddata.size() > 0) {
                    saveNoveltyList(olddata);
                }

                if(nlist != null && nlist.size() > 0) {
                    saveNoveltyList(nlist);
                }
            }
        }
    }

    /**
     * Inserts only and deletes nothing, so repeated calls add rows on top of what is stored.
     * Removal goes through clearNovelty, syncNoveltyList or the remove methods. Novelties without
     * images are still inserted.
     */
    public void saveNoveltyList(List<NoveltyTableBean> nlist){
        if(nlist != null && nlist.size() > 0){
            if(noveltyDataService == null){
                noveltyDataService = (NoveltyProvider) ARouter.getInstance().build("/data/NoveltyDataService")
                        .navigation();
            }

            if(noveltyImageBeanService == null){
                noveltyImageBeanService = (NoveltyImageProvider) ARouter.getInstance().build("/data/NoveltyImageBeanService")
                        .navigation();
            }

            if(tagViewBeanService == null){
                tagViewBeanService = (TagViewProvider) ARouter.getInstance().build("/data/TagViewBeanService")
                        .navigation();
            }

            noveltyDataService.insertAll(nlist);

            for(NoveltyTableBean ntb : nlist){
                if(ntb != null){
                    List<NoveltyImageBean> imageBeanList = ntb.getImageBeanList();
                    if(imageBeanList != null && imageBeanList.size() > 0){
                        noveltyImageBeanService.insertAll(imageBeanList);
                        for(NoveltyImageBean image : imageBeanList){
                            if(image != null){
                                tagViewBeanService.insertAll(image.getTagViewBeanList());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the provider's list as it came back, so the result may be null or empty. Each
     * non-null novelty has its images looked up by noveltyId and beanType. Each non-null image
     * then has its tag views looked up by freshId, imageTag and noveltyBeanType and set on it.
     */
    public List<NoveltyTableBean> loadNoveltyList(String queryTag){
        if(noveltyDataService == null){
            noveltyDataService = (NoveltyProvider) ARouter.getInstance().build("/data/NoveltyDataService")
                    .navigation();
        }

        if(noveltyImageBeanService == null){
            noveltyImageBeanService = (NoveltyImageProvider) ARouter.getInstance().build("/data/NoveltyImageBeanService")
                    .navigation();
        }

        if(tagViewBeanService == null){
            tagViewBeanService = (TagViewProvider) ARouter.getInstance().build("/data/TagViewBeanService")
                    .navigation();
        }

        List<NoveltyTableBean> ntb_list = noveltyDataService.findByTag(queryTag);
        if(ntb_list != null && ntb_list.size() > 0) {
            for (NoveltyTableBean ntb : ntb_list) {
                if (ntb != null) {
                    List<NoveltyImageBean> imageBeanList = noveltyImageBeanService.findByKeys(ntb.getNoveltyId(), ntb.getBeanType());
                    if (imageBeanList != null && imageBeanList.size() > 0) {
                        for (NoveltyImageBean image : imageBeanList) {
                            if (image != null) {
                                List<TagViewBean> tagViewBeanList = tagViewBeanService.findByKeys(image.getFreshId(),
                                        image.getImageTag(), image.getNoveltyBeanType());
                                image.setTagViewBeanList(tagViewBeanList);
                            }
                        }
                    }
                    // Runs even when the lookup returned null or an empty list, so the bean's
                    // image list is always replaced by what the store holds.
                    ntb.setImageBeanList(imageBeanList);
                }
            }
        }
        return ntb_list;
    }
    //like loadNoveltyList, but filtered by tag and unit
    public List<NoveltyTableBean> queryNoveltyList(String queryTag, String queryUnit){
        if(noveltyDataService == null){
            noveltyDataService = (NoveltyProvider) ARouter.getInstance().build("/data/NoveltyDataService")
                    .navigation();
        }

        if(noveltyImageBeanService == null){
            noveltyImageBeanService = (NoveltyImageProvider) ARouter.getInstance().build("/data/NoveltyImageBeanService")
                    .navigation();
        }

        if(tagViewBeanService == null){
            tagViewBeanService = (TagViewProvider) ARouter.getInstance().build("/data/TagViewBeanService")
                    .navigation();
        }

        // Only this first query differs from loadNoveltyList. syncNoveltyList relies on the result
        // carrying images and tag views so that it can save them again after clearNovelty.
        List<NoveltyTableBean> ntb_list = noveltyDataService.findByTagAndUnit(queryTag, queryUnit);
        if(ntb_list != null && ntb_list.size() > 0) {
            for (NoveltyTableBean ntb : ntb_list) {
                if (ntb != null) {
                    List<NoveltyImageBean> imageBeanList = noveltyImageBeanService.findByKeys(ntb.getNoveltyId(), ntb.getBeanType());
                    if (imageBeanList != null && imageBeanList.size() > 0) {
                        for (NoveltyImageBean image : imageBeanList) {
                            if (image != null) {
                                List<TagViewBean> tagViewBeanList = tagViewBeanService.findByKeys(image.getFreshId(),
                                        image.getImageTag(), image.getNoveltyBeanType());
                                image.setTagViewBeanList(tagViewBeanList);
                            }
                        }
                    }
                    ntb.setImageBeanList(imageBeanList);
                }
            }
        }
        return ntb_list;
    }

    /**
     * Returns null without querying when key or value is null or empty. A found bean comes with
     * its images and their tag views.
     */
    public NoveltyTableBean getNovelty(String key, String value){
        NoveltyTableBean ntb = null;
        if(key != null && key.length() > 0 && value != null && value.length() > 0) {
            if(noveltyDataService == null){
                noveltyDataService = (NoveltyProvider) ARouter.getInstance().build("/data/NoveltyDataService")
                        .navigation();
            }
            ntb = noveltyDataService.findUniquePair(key, value);
            // A resend (NoveltySendHelper) uploads the images of the returned bean, so they are
            // attached as in loadNoveltyList.
            if(ntb != null){
                if(noveltyImageBeanService == null){
                    noveltyImageBeanService = (NoveltyImageProvider) ARouter.getInstance().build("/data/NoveltyImageBeanService")
                            .navigation();
                }
                if(tagViewBeanService == null){
                    tagViewBeanService = (TagViewProvider) ARouter.getInstance().build("/data/TagViewBeanService")
                            .navigation();
                }
                List<NoveltyImageBean> imageBeanList = noveltyImageBeanService.findByKeys(ntb.getNoveltyId(), ntb.getBeanType());
                if(imageBeanList != null){
                    for(NoveltyImageBean image : imageBeanList){
                        if(image != null){
                            image.setTagViewBeanList(tagViewBeanService.findByKeys(image.getFreshId(),
                                    image.getImageTag(), image.getNoveltyBeanType()));
                        }
                    }
                }
                ntb.setImageBeanList(imageBeanList);
            }
        }
        return ntb;
    }

    /**
     * Returns the first novelty stored under noveltyId, or null for a null or empty id. Unlike
     * getNovelty, it attaches no images or tag views.
     */
    public NoveltyTableBean getNoveltyById(String noveltyId){
        NoveltyTableBean ntb = null;
        if(noveltyId != null && noveltyId.length() > 0){
            if (noveltyDataService == null) {
                noveltyDataService = (NoveltyProvider) ARouter.getInstance().build("/data/NoveltyDataService")
                        .navigation();
            }
            ntb = noveltyDataService.findFirstByKey(noveltyId);
        }
        return ntb;
    }

    /**
     * Arguments are not checked here. The novelty row is deleted by the key/value pair, but tag
     * views and images are deleted by value alone, through the same deleteByKey calls that
     * removeNoveltyById makes with a novelty id.
     */
    public void removeNovelty(String key, String value){
        if(noveltyDataService == null){
            noveltyDataService = (NoveltyProvider) ARouter.getInstance().build("/data/NoveltyDataService")
                    .navigation();
        }

        if(noveltyImageBeanService == null){
            noveltyImageBeanService = (NoveltyImageProvider) ARouter.getInstance().build("/data/NoveltyImageBeanService")
                    .navigation();
        }

        if(tagViewBeanService == null){
            tagViewBeanService = (TagViewProvider) ARouter.getInstance().build("/data/TagViewBeanService")
                    .navigation();
        }

        noveltyDataService.deleteByPair(key, value);
        tagViewBeanService.deleteByKey(value);
        noveltyImageBeanService.deleteByKey(value);
    }

    /**
     * Ignores a null or empty id. Otherwise it deletes the novelty row, then its tag views, then
     * its images, all by that id.
     */
    public void removeNoveltyById(String noveltyId){
        if(noveltyId != null && noveltyId.length() > 0) {
            if (noveltyDataService == null) {
                noveltyDataService = (NoveltyProvider) ARouter.getInstance().build("/data/NoveltyDataService")
                        .navigation();
            }

            if (noveltyImageBeanService == null) {
                noveltyImageBeanService = (NoveltyImageProvider) ARouter.getInstance().build("/data/NoveltyImageBeanService")
                        .navigation();
            }

            if (tagViewBeanService == null) {
                tagViewBeanService = (TagViewProvider) ARouter.getInstance().build("/data/TagViewBeanService")
                        .navigation();
            }

            noveltyDataService.deleteByKey(noveltyId);
            tagViewBeanService.deleteByKey(noveltyId);
            noveltyImageBeanService.deleteByKey(noveltyId);
        }
    }

    //removes the stored novelties, images and tags of the given tag
    public void clearNovelty(String queryTag){
        if(noveltyDataService == null){
            noveltyDataService = (NoveltyProvider) ARouter.getInstance().build("/data/NoveltyDataService")
                    .navigation();
        }

        if(noveltyImageBeanService == null){
            noveltyImageBeanService = (NoveltyImageProvider) ARouter.getInstance().build("/data/NoveltyImageBeanService")
                    .navigation();
        }

        if(tagViewBeanService == null){
            tagViewBeanService = (TagViewProvider) ARouter.getInstance().build("/data/TagViewBeanService")
                    .navigation();
        }

        // Removes children first: tag views by category and images by group, both matched on the
        // tag string used for the novelties, and then the novelties themselves.
        tagViewBeanService.deleteByCategory(queryTag);
        noveltyImageBeanService.deleteByGroup(queryTag);
        noveltyDataService.deleteByTag(queryTag);
    }

    /**
     * Deletes by the beans' own contents, not by id. For each novelty, each image's tag view list
     * is deleted and then the image list, and at the end all novelties go in one deleteList. Beans
     * read through loadNoveltyList or queryNoveltyList carry these lists; a bean with no image
     * list loses only its own row.
     */
    public void deleteNoveltyList(List<NoveltyTableBean> nlist){
        if(nlist != null && nlist.size() > 0){
            if(noveltyDataService == null){
                noveltyDataService = (NoveltyProvider) ARouter.getInstance().build("/data/NoveltyDataService")
                        .navigation();
            }

            if(noveltyImageBeanService == null){
                noveltyImageBeanService = (NoveltyImageProvider) ARouter.getInstance().build("/data/NoveltyImageBeanService")
                        .navigation();
            }

            if(tagViewBeanService == null){
                tagViewBeanService = (TagViewProvider) ARouter.getInstance().build("/data/TagViewBeanService")
                        .navigation();
            }

            for(NoveltyTableBean ntb : nlist){
                List<NoveltyImageBean> imageBeanList = ntb.getImageBeanList();
                if(imageBeanList != null && imageBeanList.size() > 0){
                    for(NoveltyImageBean image : imageBeanList){
                        List<TagViewBean> tagViewBeanList = image.getTagViewBeanList();
                        if(tagViewBeanList != null && tagViewBeanList.size() > 0){
                            tagViewBeanService.deleteAll(tagViewBeanList);
                        }
                    }
                    noveltyImageBeanService.deleteAll(imageBeanList);
                }
            }

            noveltyDataService.deleteList(nlist);
        }
    }

    /**
     * Returns null without touching any store when uId is null or empty. Otherwise it works like
     * loadNoveltyList, but selects novelties with findByQueryKey.
     */
    public List<NoveltyTableBean> loadNoveltyListWithImages(String uId){
        if(uId != null && uId.length() != 0){
            if(noveltyDataService == null){
                noveltyDataService = (NoveltyProvider) ARouter.getInstance().build("/data/NoveltyDataService")
                        .navigation();
            }

            if(noveltyImageBeanService == null){
                noveltyImageBeanService = (NoveltyImageProvider) ARouter.getInstance().build("/data/NoveltyImageBeanService")
                        .navigation();
            }

            if(tagViewBeanService == null){
                tagViewBeanService = (TagViewProvider) ARouter.getInstance().build("/data/TagViewBeanService")
                        .navigation();
            }

            List<NoveltyTableBean> ntb_list = noveltyDataService.findByQueryKey(uId);
            if(ntb_list != null && ntb_list.size() > 0) {
                for (NoveltyTableBean ntb : ntb_list) {
                    if (ntb != null) {
                        List<NoveltyImageBean> imageBeanList = noveltyImageBeanService.findByKeys(ntb.getNoveltyId(), ntb.getBeanType());
                        if (imageBeanList != null && imageBeanList.size() > 0) {
                            for (NoveltyImageBean image : imageBeanList) {
                                if (image != null) {
                                    List<TagViewBean> tagViewBeanList = tagViewBeanService.findByKeys(image.getFreshId(),
                                            image.getImageTag(), image.getNoveltyBeanType());
                                    image.setTagViewBeanList(tagViewBeanList);
                                }
                            }
                        }
                        ntb.setImageBeanList(imageBeanList);
                    }
                }
            }
            return ntb_list;
        }
        return null;
    }
}
