/*
 * Header view for a topic detail screen. It binds a TopicSection into the topic summary, the
 * user's own entry (rank, money, first image, likes) and the two list tabs, and passes taps to an
 * OnHeadViewClickListener. setData stores the section and then calls updateRemainingTime, which
 * reads that stored section to set the countdown, stop tag, re-push buttons and first image from
 * isMarch and the remaining time. When a status is present, setData's later block sets rePushText
 * and firstImage again, so its values are the ones left on screen. The host must be a
 * RewardTopicDetailActivity, and release() drops the view references when the screen is done.
 */
package com.velrivex.youyu.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.activity.RewardTopicDetailActivity;
import com.velrivex.youyu.api.RichTextLoader;
import com.velrivex.youyu.bean.RecordTopicDetailBean;
import com.velrivex.youyu.bean.TopicSection;
import com.velrivex.youyu.bean.UserTopicBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.DateUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.ToastUtil;

public class DetailTopicHeadView extends LinearLayout {
    /**
     * Same object as rewardActivity; setData passes its application context to RichTextLoader.
     */
    private Context mContext;

    private TextView allMoneyText;
    private TextView topicTimeText;
    private ImageView stopTagImage;

    private TextView topicNameText;
    private TextView joinNumText;
    private TextView topicMessageText;

    private RelativeLayout userFreshLayout;

    private RelativeLayout userRankLayout;
    private TextView topRankText;
    private TextView userMoneyText;

    private MImageView firstImage;
    private ImageView videoTagImage;//视频标签（类型为2时显示）

    private ImageView loveTagImage;
    private TextView loveNumText;

    private RelativeLayout deleteLayout;
    private TextView rePushText1;//重新推送按钮
    private TextView rePushText;//重新推送按钮

    private TextView banDanText;
    private TextView freshAllNumText;
    private TextView allTipText;

    private TextView noDataText;
    private TextView showAllButton;

    /**
     * Last section passed to setData. updateRemainingTime and the image click read it, and it
     * stays null until the first setData, so both do nothing before then.
     */
    private TopicSection topicBean;

    /**
     * The context cast in initView; its comeType decides what the show-all button does.
     */
    private RewardTopicDetailActivity rewardActivity;
    public TopicSection getBean() {
        return topicBean;
    }

    /**
     * Shared by all three constructors. The context must be a RewardTopicDetailActivity: the cast
     * comes before inflation, and any other context throws ClassCastException there.
     */
    private void initView(Context context){
        this.mContext = context;
        this.rewardActivity = (RewardTopicDetailActivity) context;

        inflate(context, R.layout.detail_top_head_view, this);
        allMoneyText = (TextView) findViewById(R.id.allMoneyNum);
        topicTimeText = (TextView) findViewById(R.id.showTopicTime);
        stopTagImage = (ImageView) findViewById(R.id.stopTopicTag);

        topicNameText = (TextView) findViewById(R.id.topicName);
        joinNumText = (TextView) findViewById(R.id.canYuNum);
        topicMessageText = (TextView) findViewById(R.id.topicMessage);

        userFreshLayout = (RelativeLayout) findViewById(R.id.userFresh);

        userRankLayout = (RelativeLayout) findViewById(R.id.userNumAndRank);
        topRankText = (TextView) findViewById(R.id.topRandNum);
        userMoneyText = (TextView) findViewById(R.id.userMoneyNum);

        firstImage = (MImageView) findViewById(R.id.showFirstImageT);
        videoTagImage = (ImageView) findViewById(R.id.videoTag);

        loveTagImage = (ImageView) findViewById(R.id.loveTag);
        loveNumText = (TextView) findViewById(R.id.loveNumTip);

        deleteLayout = (RelativeLayout) findViewById(R.id.deleteRL);
        rePushText1 = (TextView) findViewById(R.id.rePushTV1);
        rePushText = (TextView) findViewById(R.id.rePushTV);

        banDanText = (TextView) findViewById(R.id.banDan);
        // Kept only as a local because the whole "all" tab area is the click target, while
        // freshAllNumText and allTipText inside it are the views that get recolored.
        LinearLayout allFreshLayout = (LinearLayout) findViewById(R.id.allFresh);
        freshAllNumText = (TextView) findViewById(R.id.freshAllNum);
        allTipText = (TextView) findViewById(R.id.allTip);

        noDataText = (TextView) findViewById(R.id.noDataTip);

        showAllButton = (TextView) findViewById(R.id.showAllSXTopic);

        // Both re-push buttons report to the same callback and are told apart only by the int
        // argument.
        rePushText1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewClickListener != null){
                    viewClickListener.onRePushClick(1);
                }
            }
        });
        rePushText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewClickListener != null){
                    viewClickListener.onRePushClick(0);
                }
            }
        });

        // The tab handlers recolor first and notify second, so the highlight moves even with no
        // listener set. Tapping the tab that is already selected still calls onTabSelected again.
        // The tapped tab takes #343434 and the other takes #969696.
        banDanText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                banDanText.setTextColor(Color.parseColor("#343434"));
                freshAllNumText.setTextColor(Color.parseColor("#969696"));
                allTipText.setTextColor(Color.parseColor("#969696"));
                if(viewClickListener != null){
                    viewClickListener.onTabSelected(0);
                }
            }
        });
        allFreshLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                banDanText.setTextColor(Color.parseColor("#969696"));
                freshAllNumText.setTextColor(Color.parseColor("#343434"));
                allTipText.setTextColor(Color.parseColor("#343434"));
                if(viewClickListener != null){
                    viewClickListener.onTabSelected(1);
                }
            }
        });
        // Passes the status freshId to the listener. Without a bound section or without a status,
        // the tap does nothing.
        firstImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(topicBean != null && topicBean.getStatus() != null){
                    String freshDetailId = topicBean.getStatus().getFreshId();
                    if(viewClickListener != null){
                        viewClickListener.onImageClick(freshDetailId);
                    }
                }
            }
        });
        // comeType 1 only finishes the activity. Any other value opens the RewardTopicActivity
        // route through ARouter and then finishes, but only when a network is available; otherwise
        // a no-network toast is shown and the screen stays.
        showAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rewardActivity.comeType == 1){
                    rewardActivity.finish();
                }else {
                    if(NetworkUtils.isNetworkAvailable(rewardActivity)){
                        ARouter.getInstance().build("/main/RewardTopicActivity").navigation();
                        rewardActivity.finish();
                    }else {
                        ToastUtil.showNoNetwork(rewardActivity);
                    }
                }
            }
        });
    }

    public DetailTopicHeadView(Context context) {
        super(context);
        initView(context);
    }

    public DetailTopicHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DetailTopicHeadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * bean must be non-null because it is used at once. updateRemainingTime depends on topicBean
     * being assigned first. Several views here are used without null checks, so setData must not
     * run after release().
     */
    public void setData(TopicSection bean){
        this.topicBean = bean;
        if(bean.getTopicDetail() != null){
            RecordTopicDetailBean recordBean = bean.getTopicDetail();
            if(topicNameText != null){
                // The name is wrapped in hash marks, e.g. "abc" shows "#abc#".
                topicNameText.setText("#"+recordBean.getTopicName()+"#");
            }
            if(topicMessageText != null){
                // A non-empty message goes through RichTextLoader for link handling. An empty
                // string is set as plain text, and a null message leaves the previous text in
                // place.
                if(recordBean.getMessage() != null
                        && recordBean.getMessage().length()>0){
                    RichTextLoader.setTextWithLinks(mContext.getApplicationContext(), recordBean.getMessage(), topicMessageText);
                }else {
                    if(recordBean.getMessage() != null){
                        topicMessageText.setText(recordBean.getMessage());
                    }
                }
            }
            if(allMoneyText != null){
                allMoneyText.setText(recordBean.getMoney());
            }
            if(joinNumText != null){
                // e.g. a freshNum of 12 shows "12人已参与".
                joinNumText.setText(recordBean.getFreshNum()+"人已参与");
            }
            updateRemainingTime(recordBean.getTime());
            freshAllNumText.setText(recordBean.getFreshNum());
        }

        // With no status, the whole user section is hidden and none of its child views are
        // touched.
        if(bean.getStatus() != null){
            userFreshLayout.setVisibility(View.VISIBLE);
            UserTopicBean userTopicBean = bean.getStatus();

            // weekOut shows deleteLayout and hides rank, tags, the re-push button and the image.
            // INVISIBLE on the last two keeps their layout space, unlike GONE on the others.
            if(userTopicBean.isWeekOut()){
                deleteLayout.setVisibility(View.VISIBLE);
                userRankLayout.setVisibility(View.GONE);
                videoTagImage.setVisibility(View.GONE);
                loveNumText.setVisibility(View.GONE);
                loveTagImage.setVisibility(View.GONE);
                rePushText.setVisibility(View.INVISIBLE);
                firstImage.setVisibility(View.INVISIBLE);
            }else {
                // Rank shows only for a positive myNum with isMarch "1", and a missing topic
                // detail counts as "1". For example, myNum 3 and myMoney "8.50" give "NO.3" and
                // "¥8.50".
                if(userTopicBean.getMyNum() > 0){
                    //排名
                    String isMarch;
                    if(bean.getTopicDetail() != null){
                        isMarch = bean.getTopicDetail().getIsMarch();
                    }else {
                        isMarch = "1";
                    }
                    if("1".equals(isMarch)){
                        userRankLayout.setVisibility(View.VISIBLE);
                        topRankText.setText("NO."+userTopicBean.getMyNum());
                        userMoneyText.setText("¥"+userTopicBean.getMyMoney());
                    }else {
                        userRankLayout.setVisibility(View.GONE);
                    }
                }else {
                    userRankLayout.setVisibility(View.GONE);
                }
                deleteLayout.setVisibility(View.GONE);
                // videoTagImage is made visible here but set again from freshType just below, so
                // that later check decides.
                videoTagImage.setVisibility(View.VISIBLE);
                loveNumText.setVisibility(View.VISIBLE);
                loveTagImage.setVisibility(View.VISIBLE);
                // rePushText hides when isMarch is "2" or time is zero or less. With no topic
                // detail, its visibility is left as it was.
                if(bean.getTopicDetail() != null){
                    if("2".equals(bean.getTopicDetail().getIsMarch()) || bean.getTopicDetail().getTime() <= 0){
                        rePushText.setVisibility(View.GONE);
                    }else {
                        rePushText.setVisibility(View.VISIBLE);
                    }
                }
                firstImage.setVisibility(View.VISIBLE);
                if("2".equals(userTopicBean.getFreshType())){
                    videoTagImage.setVisibility(View.VISIBLE);
                }else {
                    videoTagImage.setVisibility(View.GONE);
                }
                // The URL gets the show suffix with argument "2" and is loaded center-cropped at
                // 800x800 with the default placeholders.
                String url = ImageUrlSuffix.appendShowSuffix(userTopicBean.getImageUrl(),"2");
                ImageLoader.builder().loadResized(firstImage, url, 800, 800)
                        .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                        .useDefaultPlaceholders()
                        .apply();
                loveNumText.setText(userTopicBean.getLoveNum());
                // Only praised == 1 uses the pressed heart; every other value falls back to the
                // white heart.
                if(userTopicBean.getPraised() == 1){
                    loveTagImage.setBackgroundResource(R.mipmap.have_pressed);
                }else {
                    loveTagImage.setBackgroundResource(R.mipmap.wihte_love_image);
                }
            }
        }else {
            userFreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * b true shows the tip text. b false hides the view with GONE and keeps the old text. Once
     * release() has cleared noDataText, nothing happens.
     */
    public void setNoDataTip(boolean b, String tip){
        if(noDataText != null){
            if(b){
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText(tip);
            }else {
                noDataText.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Reads the stored topicBean rather than arguments, so it reflects the last setData; time
     * matters only for isMarch "1". It does nothing before setData, without topic detail, or for
     * isMarch values other than "1" and "2". Every view is null-checked, so it runs after
     * release() without throwing.
     */
    public void updateRemainingTime(long time){
        if(topicBean != null
                && topicBean.getTopicDetail() != null){
            String isMarch = topicBean.getTopicDetail().getIsMarch();
            if("1".equals(isMarch)){
                // With time left, the countdown shows, the stop tag hides and rePushText1 shows.
                // rePushText and the image show only for a status that is not weekOut.
                if(time > 0){
                    if(stopTagImage != null){
                        stopTagImage.setVisibility(View.INVISIBLE);
                    }
                    if(topicTimeText != null){
                        topicTimeText.setVisibility(View.VISIBLE);
                        // The text is 剩余 followed by DateUtil.formatElapsed(time).
                        topicTimeText.setText("剩余"+ DateUtil.formatElapsed(time));
                    }
                    if(topicBean.getStatus() != null){
                        if(topicBean.getStatus().isWeekOut()){
                            if(rePushText != null){
                                rePushText.setVisibility(View.INVISIBLE);
                            }
                            if(firstImage != null){
                                firstImage.setVisibility(View.INVISIBLE);
                            }
                        }else {
                            if(rePushText != null){
                                rePushText.setVisibility(View.VISIBLE);
                            }
                            if(firstImage != null){
                                firstImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }else {
                        if(rePushText != null){
                            rePushText.setVisibility(View.INVISIBLE);
                        }
                        if(firstImage != null){
                            firstImage.setVisibility(View.INVISIBLE);
                        }
                    }
                    if(rePushText1 != null){
                        rePushText1.setVisibility(View.VISIBLE);
                    }
                }else {
                    // At zero or less, the stop tag replaces the countdown and both re-push
                    // buttons hide. The image still follows the weekOut status.
                    if(stopTagImage != null){
                        stopTagImage.setVisibility(View.VISIBLE);
                    }
                    if(topicTimeText != null){
                        topicTimeText.setVisibility(View.INVISIBLE);
                    }
                    if(stopTagImage != null){
                        stopTagImage.setVisibility(View.VISIBLE);
                    }
                    if(topicBean.getStatus() != null){
                        if(topicBean.getStatus().isWeekOut()){
                            if(firstImage != null){
                                firstImage.setVisibility(View.INVISIBLE);
                            }
                        }else {
                            if(firstImage != null){
                                firstImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }else {
                        if(firstImage != null){
                            firstImage.setVisibility(View.INVISIBLE);
                        }
                    }
                    if(rePushText != null){
                        rePushText.setVisibility(View.INVISIBLE);
                    }
                    if(rePushText1 != null){
                        rePushText1.setVisibility(View.INVISIBLE);
                    }

                }
            }else if("2".equals(isMarch)){
                // isMarch "2" ignores time: the stop tag shows, the countdown and both re-push
                // buttons hide, and the image follows weekOut as above.
                if(stopTagImage != null){
                    stopTagImage.setVisibility(View.VISIBLE);
                }
                if(topicTimeText != null){
                    topicTimeText.setVisibility(View.INVISIBLE);
                }
                if(rePushText != null){
                    rePushText.setVisibility(View.INVISIBLE);
                }
                if(rePushText1 != null){
                    rePushText1.setVisibility(View.INVISIBLE);
                }
                if(topicBean.getStatus() != null){
                    if(topicBean.getStatus().isWeekOut()){
                        if(firstImage != null){
                            firstImage.setVisibility(View.INVISIBLE);
                        }
                    }else {
                        if(firstImage != null){
                            firstImage.setVisibility(View.VISIBLE);
                        }
                    }
                }else {
                    if(firstImage != null){
                        firstImage.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

    }

    /**
     * A single listener slot: setOnViewClick replaces any earlier one. While it is null, every
     * listener-based click handler skips its callback.
     */
    private OnHeadViewClickListener viewClickListener;
    public interface OnHeadViewClickListener{
        void onImageClick(String freshId);
        void onRePushClick(int type);//type 0 代表rePushTV  1代表rePushTV1
        void onTabSelected(int position);//position 0代表榜单  1代表所有
    }
    public void setOnViewClick(OnHeadViewClickListener listener){
        this.viewClickListener = listener;
    }
    /**
     * Nulls the view fields and calls ImageLoader.builder().clear(). updateRemainingTime and
     * setNoDataTip then do nothing, while setData and the click handlers still read these fields,
     * so no binding should follow.
     */
    public void release(){
        allMoneyText = null;
        topicTimeText = null;
        stopTagImage = null;

        topicNameText = null;
        joinNumText = null;
        topicMessageText = null;

        userFreshLayout = null;

        userRankLayout = null;
        topRankText = null;
        userMoneyText = null;

        firstImage = null;
        videoTagImage = null;

        loveTagImage = null;
        loveNumText = null;

        deleteLayout = null;
        rePushText = null;
        rePushText1 = null;

        banDanText = null;
        freshAllNumText = null;
        allTipText = null;

        noDataText = null;
        showAllButton = null;
        ImageLoader.builder().clear();
    }
}
