/*
 * Runs the publish path through the real screens under Robolectric. compose opens the main screen,
 * the editor and the compose screen. The topic, place, reward and share screens each answer back
 * to the compose screen through Ui.answer, and PublishFlow.publish sends the post and returns it
 * as a NoveltyTableBean to check. For a failed send, publishUnreachable points
 * FabulousUrls.httpBaseUrl at a dead address around a SendImageService run, leaving the post in
 * the feed with send state "2"; resend then brings it to "0". The main field, set by compose or by
 * the video test, is read by both of those helpers.
 */
package com.velrivex.youyu.app.publishimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.NoveltyAdapter;
import com.velrivex.youyu.app.publishimage.activity.AddPlaceActivity;
import com.velrivex.youyu.app.publishimage.activity.AddRewardTopic;
import com.velrivex.youyu.app.publishimage.activity.FindNewPlaceActivity;
import com.velrivex.youyu.app.publishimage.activity.PublishActivity;
import com.velrivex.youyu.app.publishimage.activity.PublishVideoActivity;
import com.velrivex.youyu.app.publishimage.activity.SearchPlaceActivity;
import com.velrivex.youyu.app.publishimage.activity.SelectTypeActivity;
import com.velrivex.youyu.app.publishimage.activity.ShareTypeActivity;
import com.velrivex.youyu.app.publishimage.activity.ShowImagesActivity;
import com.velrivex.youyu.app.publishimage.activity.TopicAddingActivity;
import com.velrivex.youyu.app.publishimage.adapter.MyPlaceAdapter;
import com.velrivex.youyu.app.publishimage.bean.SearchBean;
import com.velrivex.youyu.app.publishimage.service.SendImageService;
import com.velrivex.youyu.api.NoveltyDataManager;
import com.velrivex.youyu.lib.data.dao.NoveltyRepository;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.http.FabulousUrls;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.data.table.TagViewBean;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Gallery;
import com.velrivex.youyu.testing.Ui;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Job 33: compose a post, publish it in the background (Qiniu upload, then freshPublish), resend a failed one. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by compose, or directly in the video test; publishUnreachable, resend and
     * PublishFlow.publish all take the feed from it, so it must be set first.
     */
    private NavigationActivity main;

    /** From the main screen's publish menu: the gallery, the newest photo picked, the editor, the compose screen. */
    private PublishActivity compose() {
        main = PublishFlow.main();
        // The editor opens on the main screen first, and the compose screen is reached from the
        // editor.
        return PublishFlow.compose(PublishFlow.editor(main));
    }

    /** The first row of the list once the screen's list has one, tapped. */
    private static void pickFirst(ListView list) {
        // The list fills after its screen opens, so the tap waits for row 0 to exist.
        Ui.waitUntil("the list", () -> list.getChildCount() > 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
    }

    @Test
    public void aComposedPostIsPublishedInTheBackgroundAndShowsInTheFeed() throws Exception {
        String[] me = PublishFlow.loggedIn();
        Gallery.install().photo("Camera", "lake.jpg", 1700000100);
        PublishActivity publish = compose();
        EditText text = publish.findViewById(R.id.etPublishMessage);
        text.setText("湖边的早晨 ");
        // The trailing space and the cursor at the end decide where the topic goes: it is added
        // after the space as #topic#.
        text.setSelection(text.length());

        // a topic from the recommended ones joins the text
        Ui.click(publish.findViewById(R.id.rlPublishTopic));
        TopicAddingActivity topics = Ui.follow(TopicAddingActivity.class);
        ListView topicList = topics.findViewById(R.id.lvSearchTopic);
        pickFirst(topicList);
        // The name is read from the row that was tapped, so the checks hold whichever topic is
        // recommended first.
        String topic = ((TextView) topicList.getChildAt(0).findViewById(R.id.tvRecommendedTopicName)).getText().toString();
        Ui.answer(publish, topics);
        assertEquals("湖边的早晨 #" + topic + "#", text.getText().toString());
        assertEquals("#" + topic + "#", ((TextView) publish.findViewById(R.id.tvPublishTopic)).getText().toString());

        // a place found by its name
        Ui.click(publish.findViewById(R.id.rlPublishPlace));
        SearchPlaceActivity places = Ui.follow(SearchPlaceActivity.class);
        ((EditText) places.findViewById(R.id.editMessage)).setText("缸鸭狗");
        TextView found = places.findViewById(R.id.tvPlace1);
        // The search answers after typing; the wait holds until the first place row is shown and
        // not empty.
        Ui.waitUntil("the good place", () -> found.isShown() && found.length() > 0);
        Ui.click(places.findViewById(R.id.rlPlace1));
        Ui.answer(publish, places);
        assertEquals(found.getText().toString(), ((TextView) publish.findViewById(R.id.tvPublishPlace)).getText().toString());

        // sent: the feed shows it, the server has the text, the place, the picture uploaded to Qiniu's stand-in
        NoveltyTableBean post = PublishFlow.publish(main, publish, me);
        // publish finishes the compose screen once the post is sent.
        assertTrue(publish.isFinishing());
        List<String> row = Ui.texts(main.homeFragment.getView().findViewById(R.id.noveltyListViewQZ));
        // The feed row drops the space before the topic, while the server keeps it, as the next
        // check shows.
        assertTrue(row.toString(), row.containsAll(Arrays.asList("湖边的早晨#" + topic + "#", found.getText().toString())));
        assertEquals("湖边的早晨 #" + topic + "#", post.getPublishMessage());
        // printFoot's JSON stores the bare name; the screen label adds a city and a middle dot in
        // front of it.
        assertEquals(found.getText().toString(), "宁波·" + new JSONObject(post.getPrintFoot()).getString("name"));
        NoveltyImageBean picture = post.getImageBeanList().get(0);
        // The recorded width and the width of the file read back from its URL are both 640, so the
        // upload is not resized.
        assertEquals(640, picture.getImageWidth());
        try (InputStream in = new URL(picture.getInternetImageUrl()).openStream()) {
            assertEquals(640, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    /** The phone's geocoder, finding two shops by any name (Robolectric's finds nothing). */
    @Implements(Geocoder.class)
    public static class TwoShopsGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reports the geocoder as present, so Geocoder.isPresent() is true for the code under
            // test.
            return true;
        }

        @Implementation
        protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
            // The name and maxResults are ignored: every query gets the same two addresses, each
            // with locality, first address line and coordinates set, and the listener is called
            // before the method returns.
            List<Address> found = new ArrayList<>();
            for (String shop : new String[]{"缸鸭狗(天一广场店)", "缸鸭狗(老外滩店)"}) {
                Address address = new Address(Locale.CHINA);
                address.setFeatureName(shop);
                address.setLocality("宁波");
                address.setAddressLine(0, "海曙区");
                address.setLatitude(29.87);
                address.setLongitude(121.55);
                found.add(address);
            }
            listener.onGeocode(found);
        }

        @Implementation
        protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
            // A lookup by coordinates finds nothing; the listener gets an empty list.
            listener.onGeocode(new ArrayList<>());
        }
    }

    /**
     * TwoShopsGeocoder replaces the platform geocoder for this test only.
     */
    @Test
    @Config(shadows = TwoShopsGeocoder.class)
    public void theTopicAndPlaceSearchesTakeWhatIsTyped() throws Exception {
        PublishFlow.loggedIn();
        Gallery.install().photo("Camera", "lake.jpg", 1700000100);
        PublishActivity publish = compose();

        // words with spaces added to a topic being typed join it without their spaces
        Ui.click(publish.findViewById(R.id.rlPublishTopic));
        TopicAddingActivity topics = Ui.follow(TopicAddingActivity.class);
        EditText topic = topics.findViewById(R.id.etMessage);
        topic.setText("湖边");
        // The appended letters lose their spaces: 湖边 plus the 14 spaced letters becomes 16
        // characters with no space.
        topic.append("a b c d e f g h i j k l m n");
        assertEquals("湖边abcdefghijklmn", topic.getText().toString());
        // Back leaves the topic screen without picking anything.
        topics.onBackPressed();

        // a place typed, then searched again with the keyboard's search key: each shop is listed once
        Ui.click(publish.findViewById(R.id.rlPublishPlace));
        SearchPlaceActivity places = Ui.follow(SearchPlaceActivity.class);
        EditText place = places.findViewById(R.id.editMessage);
        place.setText("缸鸭狗");
        RecyclerView list = places.findViewById(R.id.rvSearchPlace);
        // Typing starts a search by itself; the wait holds until the second shop shows, labelled
        // with its locality and a middle dot.
        Ui.waitUntil("the shops", () -> Ui.texts(list).contains("宁波·缸鸭狗(老外滩店)"));
        // The keyboard's search key then runs the same query a second time.
        place.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The progress bar back at GONE marks the second answer as handled.
        Ui.waitUntil("the search's answer", () -> places.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        List<String> shops = new ArrayList<>();
        for (SearchBean shop : ((MyPlaceAdapter) list.getAdapter()).getPlaces()) {
            shops.add(shop.getName());
        }
        // After two searches for the same text, the adapter holds each address once, in the
        // geocoder's order.
        assertEquals(Arrays.asList("宁波·缸鸭狗(天一广场店)", "宁波·缸鸭狗(老外滩店)"), shops);
    }

    /** Publishes while the server can't be reached; returns the feed once it shows the post as not sent, the button free. */
    private NoveltyAdapter publishUnreachable(PublishActivity publish) {
        NoveltyAdapter feed = PublishFlow.feed(main);
        // The base url is saved and put back in finally, so later requests in the same test, such
        // as the resend, reach the server even if the wait throws.
        String base = FabulousUrls.httpBaseUrl;
        // Port 1 on the local machine, so requests to the server fail while this is set.
        FabulousUrls.httpBaseUrl = "http://127.0.0.1:1";
        try {
            Ui.clickText(publish.findViewById(R.id.publishToolBar), "发布");
            // Ui.serve runs SendImageService after the click and before the wait, while the url is
            // still the dead one.
            Ui.serve(SendImageService.class);
            // Send state "2" on the feed's first post marks it as not sent; the list may still be
            // null or empty while the service runs.
            Ui.waitUntil("the post to fail", () -> feed.getNovelties() != null && !feed.getNovelties().isEmpty()
                    && "2".equals(feed.getNovelties().get(0).getSendState()));
        } finally {
            FabulousUrls.httpBaseUrl = base;
        }
        // A failed send leaves the main screen's publish button enabled.
        assertTrue(main.findViewById(R.id.ib_publish).isEnabled());
        return feed;
    }

    /** Taps the resend button of the feed's first post; returns the post's id once it is published. */
    private String resend(NoveltyAdapter feed) {
        ListView list = main.homeFragment.getView().findViewById(R.id.noveltyListViewQZ);
        // findViewById on the list returns the first reSendImage in it, the button of the top
        // post.
        View resend = list.findViewById(R.id.reSendImage);
        Ui.waitUntil("the resend button", resend::isShown);
        Ui.click(resend);
        // The resend goes through SendImageService again, now with the real base url.
        Ui.serve(SendImageService.class);
        Ui.waitUntil("the post to be published", () -> "0".equals(feed.getNovelties().get(0).getSendState()));
        // The id read once the state is "0" is the one the callers use to fetch the post from the
        // server.
        return feed.getNovelties().get(0).getNoveltyId();
    }

    /** Picks a share scope's row on the compose screen and saves it. */
    private static void share(PublishActivity publish, int row) {
        Ui.click(publish.findViewById(R.id.rlPublishShare));
        ShareTypeActivity share = Ui.follow(ShareTypeActivity.class);
        // row is the id of a scope's row: relativeLayout2 gives priType 2 and relativeLayout3
        // gives 3 in the tests below.
        Ui.click(share.findViewById(row));
        Ui.clickText(share.findViewById(R.id.baseToolBar), "保存");
        Ui.answer(publish, share);
    }

    @Test
    public void aPostThatCouldNotBeSentIsKeptAndResentFromTheFeed() throws Exception {
        String[] me = PublishFlow.loggedIn();
        Gallery.install().photo("Camera", "lake.jpg", 1700000100);
        PublishActivity publish = compose();
        ((EditText) publish.findViewById(R.id.etPublishMessage)).setText("没网时发的");
        share(publish, R.id.relativeLayout2);
        NoveltyAdapter feed = publishUnreachable(publish);
        // The failed post is kept locally under its pending id, with its text.
        String pending = feed.getNovelties().get(0).getNoveltyId();
        assertEquals("没网时发的", NoveltyRepository.getInstance().getNovelty(me[0], pending).getPublishMessage());

        String id = resend(feed);
        // The published post is fetched from the server by the new id with me[0] and me[1] from
        // loggedIn.
        NoveltyTableBean sent = NoveltyDataManager.fetchNoveltyDetail(id, me[0], me[1]);
        assertEquals("没网时发的", sent.getPublishMessage());
        assertEquals("2", sent.getPriType());   // still for friends only
        // The pending copy is gone from the local repository once the resend succeeds.
        assertNull(NoveltyRepository.getInstance().getNovelty(me[0], pending));
    }

    /** Opens the reward topics from the compose screen; returns the picker once it lists them. */
    private static AddRewardTopic rewards(PublishActivity publish) {
        Ui.click(publish.findViewById(R.id.rlPublishReward));
        AddRewardTopic rewards = Ui.follow(AddRewardTopic.class);
        RecyclerView list = rewards.findViewById(R.id.rvPublishReward);
        // The reward topics load after the screen opens; the wait makes sure row 0 exists for the
        // callers.
        Ui.waitUntil("the reward topics", () -> list.getChildCount() > 0);
        return rewards;
    }

    @Test
    public void aPostJoinsARewardTopicOnceAndTheShareScopeIsChosen() throws Exception {
        String[] me = PublishFlow.loggedIn();
        Gallery.install().photo("Camera", "lake.jpg", 1700000100);
        PublishActivity publish = compose();
        ((EditText) publish.findViewById(R.id.etPublishMessage)).setText("参加悬赏");

        AddRewardTopic rewards = rewards(publish);
        View first = ((RecyclerView) rewards.findViewById(R.id.rvPublishReward)).getChildAt(0);
        String reward = ((TextView) first.findViewById(R.id.tvRewardName)).getText().toString();
        Ui.click(first.findViewById(R.id.rlClick));
        Ui.answer(publish, rewards);
        assertEquals(reward, ((TextView) publish.findViewById(R.id.tvPublishReward)).getText().toString());

        share(publish, R.id.relativeLayout3);
        assertEquals("分享范围：私密", ((TextView) publish.findViewById(R.id.tvPublishShare)).getText().toString());

        NoveltyTableBean post = PublishFlow.publish(main, publish, me);
        assertEquals(reward, post.getRewardTopicName());
        assertEquals("3", post.getPriType());   // the server's private scope

        // the next post: the topic it already joined asks before it is taken for this one
        PublishActivity next = compose();
        // compose built a new main screen, so main now refers to it; the reward list opens the
        // same way as before.
        rewards = rewards(next);
        first = ((RecyclerView) rewards.findViewById(R.id.rvPublishReward)).getChildAt(0);
        Ui.click(first.findViewById(R.id.rlClick));
        // Picking the reward topic the earlier post joined opens a confirm dialog instead of
        // returning at once.
        Dialog ask = ShadowDialog.getLatestDialog();
        Ui.click(ask.findViewById(R.id.btn_n));
        // btn_n cancels: the picker stays open and nothing is chosen.
        assertFalse(rewards.isFinishing());
        Ui.click(first.findViewById(R.id.rlClick));
        // A second tap and btn_p accept the topic, and the picker then answers the compose screen
        // with it.
        Ui.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_p));
        Ui.answer(next, rewards);
        assertEquals(reward, ((TextView) next.findViewById(R.id.tvPublishReward)).getText().toString());
    }

    @Test
    public void aVideoFromTheGalleryIsPublishedWithItsCover() throws Exception {
        String[] me = PublishFlow.loggedIn();
        Gallery gallery = Gallery.install();
        gallery.photo("Camera", "lake.jpg", 1700000100);
        // The clip's path is kept to compare its size with the uploaded video; its 8000 comes back
        // below as 00'08''.
        String clip = gallery.video("Camera", "clip.mp4", 1700000200, 8000, 4096);
        main = PublishFlow.main();
        ShowImagesActivity picker = PublishFlow.picker(main, 2);
        Ui.click(picker.findViewById(R.id.albumLayout));
        ListView albums = picker.findViewById(R.id.listViewImage);
        // Row 2 of the three album rows is opened; the video grid then has two cells, and cell 1
        // is picked.
        Ui.waitUntil("the albums", () -> albums.getChildCount() == 3);
        Ui.click(albums.getChildAt(2));
        GridView videos = picker.findViewById(R.id.gridViewVideo);
        Ui.waitUntil("the videos", () -> videos.getChildCount() == 2);
        videos.performItemClick(videos.getChildAt(1), 1, 1);

        PublishVideoActivity publish = Ui.follow(PublishVideoActivity.class);
        // 8000 ms is shown as minutes and seconds: 00'08''.
        assertEquals("00'08''", ((TextView) publish.findViewById(R.id.tvVideoTime)).getText().toString());
        ((EditText) publish.findViewById(R.id.etPublishMessage)).setText("湖边的视频");
        // its upload fails at first: it waits in the feed and is sent again from there
        NoveltyTableBean post = NoveltyDataManager.fetchNoveltyDetail(resend(publishUnreachable(publish)), me[0], me[1]);
        // contentType "2" is what the server stores for this video post.
        assertEquals("2", post.getContentType());
        TagViewBean video = post.getImageBeanList().get(0).getTagViewBeanList().get(0);
        // The video travels as the first tag of the first image entry, with direction 8 and a tag
        // message that holds the video's URL.
        assertEquals(8, video.getDirection());
        try (InputStream in = new URL(video.getTabMessage()).openStream()) {
            // The downloaded bytes match the clip file's length, so the whole video was uploaded.
            assertEquals(new File(clip).length(), in.readAllBytes().length);
        }
    }

    @Test
    public void aPlaceNotFoundIsCreatedWithItsCategoryAndSpotOnTheMap() throws Exception {
        String[] me = PublishFlow.loggedIn();
        // where the phone is, as the main screen stores it
        PreferenceUtils.putString2(app, "city_lat", "29.8683");
        // Both coordinates are stored as strings under city_lat and city_lng, where the map reads
        // the phone's position.
        PreferenceUtils.putString2(app, "city_lng", "121.5535");
        Gallery.install().photo("Camera", "lake.jpg", 1700000100);
        PublishActivity publish = compose();

        Ui.click(publish.findViewById(R.id.rlPublishPlace));
        SearchPlaceActivity places = Ui.follow(SearchPlaceActivity.class);
        ((EditText) places.findViewById(R.id.editMessage)).setText("湖边小屋");
        TextView create = places.findViewById(R.id.tvFindNewPlace);
        Ui.waitUntil("the offer to create it", () -> create.isShown());
        // A name with no match offers to create a new place with that name.
        assertEquals("发现新地点: 湖边小屋", create.getText().toString());
        Ui.click(create);
        FindNewPlaceActivity place = Ui.follow(FindNewPlaceActivity.class);
        assertEquals("湖边小屋", ((TextView) place.findViewById(R.id.tvPlaceName)).getText().toString());
        Ui.click(place.findViewById(R.id.btnSubmit));
        // Submitting without a category is refused with a toast.
        assertEquals("分类不能为空", ShadowToast.getTextOfLatestToast());

        // its category
        Ui.click(place.findViewById(R.id.tvSelectType));
        SelectTypeActivity types = Ui.follow(SelectTypeActivity.class);
        RecyclerView list = types.findViewById(R.id.rvSelect);
        // Categories load after the screen opens; row 1 is taken once more than one row shows.
        Ui.waitUntil("the categories", () -> list.getChildCount() > 1);
        View sweets = list.getChildAt(1);
        String category = ((TextView) sweets.findViewById(R.id.tvItem)).getText().toString();
        Ui.click(sweets.findViewById(R.id.rlItem));
        Ui.answer(place, types);
        assertEquals(category, ((TextView) place.findViewById(R.id.tvSelectType)).getText().toString());

        // its spot: the map opens where the phone is, and that spot is confirmed
        Ui.click(place.findViewById(R.id.tvPlace));
        AddPlaceActivity map = Ui.follow(AddPlaceActivity.class);
        Ui.click(map.findViewById(R.id.confirm));
        // The map finishes only after confirm is handled, so the wait holds until it does.
        Ui.waitUntil("the spot", map::isFinishing);
        Ui.answer(place, map);

        Ui.click(place.findViewById(R.id.btnSubmit));
        Ui.waitUntil("the place to be created", place::isFinishing);
        // The answers chain back in order: the new place to the search screen, then the search
        // screen to the compose screen.
        Ui.answer(places, place);
        Ui.answer(publish, places);
        assertEquals("湖边小屋", ((TextView) publish.findViewById(R.id.tvPublishPlace)).getText().toString());

        JSONObject at = new JSONObject(PublishFlow.publish(main, publish, me).getPrintFoot());
        assertEquals("湖边小屋", at.getString("name"));
        assertTrue(at.getString("classifyNames").contains(category));
        // point holds longitude before latitude: the stored 29.8683 and 121.5535 come back as
        // [121.5535,29.8683].
        assertEquals("[121.5535,29.8683]", at.getJSONArray("point").toString());
    }
}
