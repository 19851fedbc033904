/*
 * Walks the reward-topic screens: from the Find tab's reward list to the city's reward topics, one
 * topic's detail with its prize, countdown, ranking and all posts, and the user's reward records.
 * The first test publishes an entry into a reward topic before the screens open, so the detail
 * shows the user's rank and the records show one participation. The second uses a new account with
 * no entry to check the empty states, the publish shortcut, an unknown topic id and an empty
 * record list. Where the test needs the started intent's extras, it rebuilds the screen from
 * Ui.started instead of following it.
 */
package com.velrivex.youyu.activity;

import static com.velrivex.youyu.activity.TopicScreens.main;
import static com.velrivex.youyu.activity.TopicScreens.row;
import static com.velrivex.youyu.activity.TopicScreens.tapRow;
import static com.velrivex.youyu.activity.TopicScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.app.publishimage.activity.ShowImagesActivity;
import com.velrivex.youyu.app.publishimage.util.PublishApi;
import com.velrivex.youyu.main.NavigationActivity;
import com.velrivex.youyu.testing.Accounts;
import com.velrivex.youyu.testing.Ui;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Job 16: reward topics, one reward topic's ranking and posts, my reward records. */
@RunWith(RobolectricTestRunner.class)
public class RewardTopicTest {
    @Test
    public void theFindTabLeadsToTheCitysRewardTopicsTheirRankingAndMyRecords() throws Exception {
        String[] me = Accounts.registerAndLogin(Accounts.newPhone());
        // Publishes the user's entry with 最美东钱湖 as its topic, so the detail later shows a rank for
        // this user and the records show one participation.
        PublishApi.publishRewardTopic(me[0], "", "1", "", "1", "我眼中的东钱湖",
                "[{\"imageName\":\"post4.png\",\"width\":640,\"height\":480}]", me[1], "1", "", "最美东钱湖", "", "", "", "", "", "");
        NavigationActivity main = main(me);
        Ui.click(main.findViewById(R.id.seminarLinearLayout));
        RecyclerView rewards = main.findViewById(R.id.rvXSTopic);
        Ui.waitUntil("the reward topics", () -> Ui.texts(rewards).contains("￥ 800元"));
        // The row is picked by its prize text and tapped on rlAllMoney, which opens the list of
        // the city's reward topics.
        Ui.click(row(rewards, "￥ 800元").findViewById(R.id.rlAllMoney));

        // the list: the city's reward topics only
        RewardTopicActivity list = Ui.follow(RewardTopicActivity.class);
        ListView topics = list.findViewById(R.id.topicSX);
        Ui.waitUntil("the list", () -> Ui.texts(topics).contains("#最美东钱湖#"));
        assertTrue(Ui.texts(topics).contains("#寻找宁波老味道#"));
        assertFalse(Ui.texts(topics).contains("#西湖晨光#"));

        // one topic: its prize and countdown, the ranking (most liked first) with my entry, every post newest first
        tapRow(topics, "#最美东钱湖#");
        // The detail is rebuilt from the started intent rather than followed, so the comeType the
        // list put in it can be checked first and then used as is.
        Intent opened = Ui.started(RewardTopicDetailActivity.class);
        assertEquals(1, opened.getIntExtra("comeType", 0));
        RewardTopicDetailActivity detail = Robolectric.buildActivity(RewardTopicDetailActivity.class, opened).setup().get();
        RecyclerView ranking = detail.findViewById(R.id.rvRewardDetail);
        Ui.waitUntil("the topic", () -> "#最美东钱湖#".equals(text(detail, R.id.topicName)));
        assertEquals("500", text(detail, R.id.allMoneyNum));
        assertTrue(text(detail, R.id.showTopicTime).startsWith("剩余"));
        // Ranking rows are read as one flat text list; the four texts starting at NO.1 are the
        // first entry's rank, prize, post text and count, in that order.
        List<String> shown = Ui.texts(ranking);
        assertEquals(Arrays.asList("NO.1", "¥250.0", "东钱湖的日落，骑行环湖一圈刚刚好 #周末去哪儿#", "4"),
                shown.subList(shown.indexOf("NO.1"), shown.indexOf("NO.1") + 4));
        // The other entry's text coming after NO.1 shows it is ranked lower.
        assertTrue(shown.indexOf("东钱湖清晨的薄雾") > shown.indexOf("NO.1"));
        assertTrue(detail.findViewById(R.id.userNumAndRank).isShown());
        assertTrue(text(detail, R.id.topRandNum).startsWith("NO."));
        // allFresh switches the same RecyclerView to every post, newest first, so the entry
        // published in this test comes before the older one.
        Ui.click(detail.findViewById(R.id.allFresh));
        Ui.waitUntil("every post", () -> Ui.texts(ranking).contains("我眼中的东钱湖"));
        assertTrue(Ui.texts(ranking).indexOf("我眼中的东钱湖") < Ui.texts(ranking).indexOf("东钱湖的日落，骑行环湖一圈刚刚好 #周末去哪儿#"));

        // rePushTV starts publishing with the topic's name, without its # marks, in XSContent.
        Ui.click(detail.findViewById(R.id.rePushTV));
        assertEquals("最美东钱湖", Ui.started(ShowImagesActivity.class).getStringExtra("XSContent"));
        // Opened from the list with comeType 1, showAllSXTopic only finishes the detail; in the
        // next test, opened without comeType, it starts the list instead.
        Ui.click(detail.findViewById(R.id.showAllSXTopic));
        assertTrue(detail.isFinishing());

        // my records: the topic I joined, counted in the header (no prize while it runs); a record leads back to it
        Ui.click(list.findViewById(R.id.imageJu));
        RecordTopicActivity records = Ui.follow(RecordTopicActivity.class);
        ListView recordList = records.findViewById(R.id.recordListView);
        Ui.waitUntil("my records", () -> Ui.texts(recordList).contains("最美东钱湖"));
        List<String> record = Ui.texts(records.getWindow().getDecorView());
        // The header counts one participation and no money while the topic runs, and the topic's
        // prize is shown as 500元.
        assertTrue(record.toString(), record.containsAll(Arrays.asList("参与了1次活动，获得0.0元", "500元")));
        // The text right before the prize is the countdown, ending in 后结束.
        assertTrue(record.get(record.indexOf("500元") - 1).endsWith("后结束"));
        tapRow(recordList, "最美东钱湖");
        // A record row opens the detail by topicId.
        assertEquals("501", Ui.started(RewardTopicDetailActivity.class).getStringExtra("topicId"));
    }

    @Test
    public void withoutAnEntryOrRecordsTheScreensSaySoAndAnUnknownRewardTopicIsReported() throws Exception {
        // The new account's navigation screen is finished at once; the screens below are built
        // directly from intents.
        main(Accounts.registerAndLogin(Accounts.newPhone())).finish();
        RewardTopicDetailActivity detail = Robolectric.buildActivity(RewardTopicDetailActivity.class,
                new Intent().putExtra("topicId", "502")).setup().get();
        Ui.waitUntil("the topic", () -> "#寻找宁波老味道#".equals(text(detail, R.id.topicName)));
        // userFresh stays hidden because this account has no entry in the topic.
        assertFalse(detail.findViewById(R.id.userFresh).isShown());
        // while it runs, anyone can take part from the page
        assertTrue(detail.findViewById(R.id.rePushTV1).isShown());
        Ui.click(detail.findViewById(R.id.rePushTV1));
        assertEquals("寻找宁波老味道", Ui.started(ShowImagesActivity.class).getStringExtra("XSContent"));
        Ui.click(detail.findViewById(R.id.showAllSXTopic));
        Ui.started(RewardTopicActivity.class);

        // An id with no matching topic only produces the toast, so the built activity is not kept.
        Robolectric.buildActivity(RewardTopicDetailActivity.class, new Intent().putExtra("topicId", "999")).setup();
        Ui.waitUntil("the report", () -> "该悬赏话题不存在".equals(ShadowToast.getTextOfLatestToast()));

        // With no entries for this account, the records screen shows its empty tip and hides the
        // count header.
        RecordTopicActivity records = Robolectric.buildActivity(RecordTopicActivity.class).setup().get();
        Ui.waitUntil("no records", () -> records.findViewById(R.id.noDataTipR).isShown());
        assertFalse(records.findViewById(R.id.numTextView).isShown());
    }
}
