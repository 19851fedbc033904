/*
 * Binds a list of NoveltyTableBean posts into RecyclerView rows: posts with content type "1"
 * (image grid) or "2" (video) use a full topic row, and every other type gets a fixed-size
 * placeholder row. The constructor derives a content width and a height band from the screen size
 * and stored preferences, and both holder types use these to size their media views.
 * TopicHolder.bind fills one row from its bean: media, avatar, user name and badge, text,
 * counters, like state, and an optional place card parsed from the printFoot JSON string. Row
 * clicks are forwarded to the OnTopicActionListener set through setListener; image and place
 * clicks open routes through ARouter.
 */
package com.velrivex.youyu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hy.CustomMediaPlayer;
import cn.hy.CustomVideoPlayer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.app.im.view.ViewLayoutUtil;
import com.velrivex.youyu.app.publishimage.duration.DurationFormatter;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.view.drop.ActivityTracker;
import com.velrivex.youyu.view.CollapsibleTextView;
import com.velrivex.youyu.view.image.MultiImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the data list by reference plus screen-derived size limits, which are computed once in the
 * constructor and read by every holder. The imageHeight field is overwritten on each video bind,
 * so it only holds the last clamped value.
 */
public class TopicDetailAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<NoveltyTableBean> beans;
    private int contentWidth;
    private int maxImageHeight;
    private int minImageHeight;
    private int imageHeight;
    private boolean enabled = true;
    private OnTopicActionListener listener;
    /**
     * Callbacks for row, user and share taps; each is invoked only when a listener has been set.
     */
    public interface OnTopicActionListener{
        void onItemClick(NoveltyTableBean tableBean);
        void onUserClick(String userId);
        void onShareClick(int position, String isTopicRecommend, String relationId, String userId);
    }

    /**
     * Width is the screen width minus twice the stored "left_params" margin. The video height band
     * is one quarter to three eighths of the screen height; for example, a 1920 px tall screen
     * gives min 480 and max 720.
     */
    public TopicDetailAdapter(Context c){
        super();
        this.context = c;
        contentWidth = DisplayUtil.getScreenWidth(c) - (PreferenceUtils.getInt2(c,"left_params")*2);
        int mHeight = DisplayUtil.getScreenHeight(this.context);
        maxImageHeight = (mHeight * 3 / 8);
        minImageHeight = mHeight / 4;
    }

    /**
     * Returns the same list instance the adapter renders, so callers changing it change the rows.
     */
    public List<NoveltyTableBean> getBeans() {
        return beans;
    }

    /**
     * Stores the reference only and issues no change notification; the caller must refresh the
     * RecyclerView after replacing the list.
     */
    public void setBeans(List<NoveltyTableBean> beans) {
        this.beans = beans;
    }

    /**
     * A null list counts as empty, so the adapter may be attached before any data is set.
     */
    @Override
    public int getItemCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public int getItemViewType(int position) {
        NoveltyTableBean b = beans.get(position);
        return "1".equals(b.getContentType()) || "2".equals(b.getContentType()) ? 0 : 2;
    }

    /**
     * Only view types 0 and 2 are produced by getItemViewType, so the null initial holder is never
     * returned in practice.
     */
    @SuppressLint("InflateParams")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case 0:
                View topicView = LayoutInflater.from(this.context).inflate(R.layout.item_topic_detail,parent,false);
                holder = new TopicHolder(topicView);
                break;
            case 2:
                // The placeholder is inflated without a parent; its size is then forced in the
                // DefaultHolder constructor rather than taken from layout params.
                View defaultView = LayoutInflater.from(this.context).inflate(R.layout.fresh_default_item,null);
                holder = new DefaultHolder(defaultView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is recomputed from the bean, and the instanceof checks guard against
        // binding a holder of the other kind.
        if (getItemViewType(position) == 0) {
            if(holder instanceof TopicHolder){
                ((TopicHolder) holder).bind(position);
            }
        } else if (getItemViewType(position) == 2) {
            if(holder instanceof DefaultHolder){
                ((DefaultHolder) holder).bind();
            }
        }
    }

    /**
     * Placeholder row whose container is forced to content width by the maximum media height,
     * matching the tallest video row.
     */
    private class DefaultHolder extends RecyclerView.ViewHolder{
        RelativeLayout showLayout;
        DefaultHolder(View view){
            super(view);
            showLayout = (RelativeLayout) view.findViewById(R.id.showRLT);
            ViewLayoutUtil.setExactSize(showLayout,contentWidth,maxImageHeight);
        }

        /**
         * Sets a listener that does nothing, so taps on the placeholder are consumed by it and run
         * no action.
         */
        void bind(){
            showLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }

    }

    /**
     * Topic row holding the media area (image grid or video player, one visible at a time), author
     * info, text, counters, a share icon and the place card.
     */
    private class TopicHolder extends RecyclerView.ViewHolder{

        CustomMediaPlayer videoPlayer;
        MultiImageView imageGrid;
        CertifiedHead userHead;
        TextView commentCount;
        TextView loveCount;
        TextView userName;
        CollapsibleTextView contentText;
        ImageView commentIcon;
        ImageView loveIcon;
        /**
         * Whole-row tap target forwarded to onItemClick.
         */
        LinearLayout clickArea;//点击区域
        RelativeLayout trackLayout;
        private MImageView trackImage;
        private TextView trackName;
        private TextView trackInfo;
        private TextView trackClick;
        private FrameLayout classifyLayout;
        private TextView classifyText;
        private ImageView shareIcon;

        public TopicHolder(View itemView) {
            super(itemView);
            videoPlayer = (CustomMediaPlayer) itemView.findViewById(R.id.customPlayVideo);
            imageGrid = (MultiImageView) itemView.findViewById(R.id.amItemImageView);
            userHead = (CertifiedHead) itemView.findViewById(R.id.userHead);
            commentCount = (TextView) itemView.findViewById(R.id.commendNum);
            loveCount = (TextView) itemView.findViewById(R.id.loveNum);
            userName = (TextView) itemView.findViewById(R.id.userName);
            contentText = (CollapsibleTextView) itemView.findViewById(R.id.showSignTextView);
            commentIcon = (ImageView) itemView.findViewById(R.id.imageCommend);
            loveIcon = (ImageView) itemView.findViewById(R.id.imageLove);
            clickArea = (LinearLayout) itemView.findViewById(R.id.cvClick);
            trackLayout = (RelativeLayout) itemView.findViewById(R.id.rlTrack);
            trackImage = (MImageView) itemView.findViewById(R.id.mivTrackImage);
            trackName = (TextView) itemView.findViewById(R.id.tvTrackName);
            trackInfo = (TextView) itemView.findViewById(R.id.tvTrackInfo);
            trackClick = (TextView) itemView.findViewById(R.id.tvTrackClick);
            classifyLayout = (FrameLayout) itemView.findViewById(R.id.flUserClassify);
            classifyText = (TextView) itemView.findViewById(R.id.tvUserClassify);
            shareIcon = (ImageView) itemView.findViewById(R.id.iv_topic_share);
        }

        /**
         * Reads the bean at the bound position. Every click handler created here captures that
         * bean and position, and these captured values are replaced on the next bind of this
         * holder.
         */
        void bind(final int position){
            final NoveltyTableBean bean = TopicDetailAdapter.this.beans.get(position);
            if(bean != null){
                //图片区域
                if(bean.getImageBeanList() != null && bean.getImageBeanList().size() > 0) {
                    @SuppressWarnings("unchecked")
                    final ArrayList<NoveltyImageBean> imageList = (ArrayList<NoveltyImageBean>) bean.getImageBeanList();
                    // Content type "1" shows the image grid; otherwise this row is type "2" and
                    // shows the video player.
                    if ("1".equals(bean.getContentType())){
                        this.imageGrid.setVisibility(View.VISIBLE);
                        this.videoPlayer.setVisibility(View.GONE);
                        // The first image's type decides the source for the whole list: "0" uses
                        // network URLs with the "3" display suffix, and any other value uses local
                        // paths.
                        if ("0".equals(imageList.get(0).getType())) {
                            List<String> imgUrls = new ArrayList<>();
                            for (int i = 0; i < imageList.size(); i++) {
                                imgUrls.add(ImageUrlSuffix.appendShowSuffix(imageList.get(i).getInternetImageUrl(), "3"));
                            }
                            this.imageGrid.setList(imgUrls);
                        } else {
                            List<String> imgUrls = new ArrayList<>();
                            for (int i = 0; i < imageList.size(); i++) {
                                imgUrls.add(imageList.get(i).getLocalImageUrl());
                            }
                            this.imageGrid.setList(imgUrls);
                        }
                        this.imageGrid.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Opens the large-image viewer with the full image list, the
                                // tapped index and the stored "view_height" preference.
                                ARouter.getInstance().build("/publishImage/LookShowBigImageActivity")
                                        .withParcelableArrayList("data", imageList)
                                        .withInt("contentType", 0)
                                        .withInt("position", position)
                                        .withInt("viewHeight", PreferenceUtils.getInt2(context,"view_height"))
                                        .navigation();
                            }
                        });
                    }else{
                        this.imageGrid.setVisibility(View.GONE);
                        this.videoPlayer.setVisibility(View.VISIBLE);
                        // Defaults used when the first media entry or its tag list is missing. An
                        // empty cover name, zero length and 0x0 size then lead to orientation 1.
                        String internetImageUrl = "";
                        int videoLength = 0;
                        int imageHeight = 0;
                        int imageWidth = 0;
                        int oritation = 0;
                        String coverName = "";
                        if(imageList != null && imageList.size() > 0){
                            if(imageList.get(0) != null){
                                final NoveltyImageBean imageBean = imageList.get(0);
                                // Clamps the first entry's height into the screen band. With max
                                // 720 and min 480, a height of 300 becomes 480 and 1000 becomes
                                // 720.
                                TopicDetailAdapter.this.imageHeight = imageBean.getImageHeight();
                                if(TopicDetailAdapter.this.imageHeight < TopicDetailAdapter.this.minImageHeight){
                                    TopicDetailAdapter.this.imageHeight = TopicDetailAdapter.this.minImageHeight;
                                }else if(TopicDetailAdapter.this.imageHeight > TopicDetailAdapter.this.maxImageHeight){
                                    TopicDetailAdapter.this.imageHeight = TopicDetailAdapter.this.maxImageHeight;
                                }
                                ViewLayoutUtil.setExactSize(videoPlayer,contentWidth,TopicDetailAdapter.this.imageHeight);
                                // Entry type "1" takes the local path as the thumbnail source and
                                // any other type takes the network URL, which is the reverse of
                                // the "0" check used for image lists.
                                if("1".equals(imageBean.getType())){
                                    internetImageUrl = imageBean.getLocalImageUrl();

                                }else{
                                    internetImageUrl = imageBean.getInternetImageUrl();
                                }
                                if(imageBean.getTagViewBeanList() != null && imageBean.getTagViewBeanList().size() > 0){
                                    if(imageBean.getTagViewBeanList().get(0) != null){
                                        // The first tag carries the video metadata: its direction
                                        // is used as the duration value passed to the formatter,
                                        // and its tab message is used as the player title. The raw
                                        // width and height here go into locals that shadow the
                                        // adapter field.
                                        videoLength = imageBean.getTagViewBeanList().get(0).getDirection();
                                        coverName = imageBean.getTagViewBeanList().get(0).getTabMessage();
                                        imageWidth = imageBean.getImageWidth();
                                        imageHeight = imageBean.getImageHeight();
                                    }
                                }
                            }
                        }
                        // Portrait (0) only when strictly taller than wide; equal sizes and the
                        // 0x0 default count as landscape (1).
                        if(imageWidth < imageHeight){
                            oritation = 0;
                        }else{
                            oritation = 1;
                        }
                        // A final copy is needed so the fullscreen click handler can read the
                        // orientation.
                        final int orientationCopy = oritation;
                        videoPlayer.setUp(coverName,0
                                , new Object[]{DurationFormatter.formatDuration(videoLength)});
                        // Anything starting with "http" loads as a network image; every other
                        // string, the empty default included, goes to the local loader.
                        if(!TextUtils.isEmpty(internetImageUrl) && internetImageUrl.length() > 0 && internetImageUrl.startsWith("http")){
                            ImageLoader.builder()
                                    .loadResized(videoPlayer.thumbImageView,internetImageUrl,800,800)
                                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                                    .setScaleType(ImageLoader.ScaleType.FIT_CENTER)
                                    .useDefaultPlaceholders()
                                    .apply();
                        }else{
                            ImageLoader.builder()
                                    .loadResized(videoPlayer.thumbImageView,internetImageUrl,800,800)
                                    .setSourceType(ImageLoader.SourceType.LocalUrl)
                                    .setScaleType(ImageLoader.ScaleType.FIT_CENTER)
                                    .useDefaultPlaceholders()
                                    .apply();
                        }
                        // Replaces the player's own fullscreen handler so the fullscreen
                        // orientation follows this video's shape.
                        videoPlayer.fullscreenButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // state 6 ignores the click; screen 2 leaves fullscreen, otherwise enter it
                                if(videoPlayer.currentState != 6){
                                    if (videoPlayer.currentScreen == 2) {
                                        CustomVideoPlayer.backPress();
                                    } else {
                                        // The static fullscreenOrientation is set just before
                                        // startFullscreen, so the last video entered decides it. A
                                        // portrait video (0) sets 1 and a landscape video sets 0.
                                        if(orientationCopy == 0){
                                            CustomVideoPlayer.fullscreenOrientation = 1;
                                        }else{
                                            CustomVideoPlayer.fullscreenOrientation = 0;
                                        }
                                        videoPlayer.startFullscreen();
                                    }
                                }
                            }
                        });
                    }
                }
                // The avatar is always loaded from the network, with the "-1" avatar suffix,
                // cropped to a circle and shown over a placeholder shape.
                ImageLoader.builder()
                        .loadResized(this.userHead.getUserHead(), ImageUrlSuffix.appendAvatarShowSuffix(bean.getUserHeadUrl(),"-1"),400, 400)
                        .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                        .asCircle()
                        .setPlaceholder(R.drawable.user_default_image_shape)
                        .apply();
                // User type "0" hides both the certification tip and the classify badge. Any other
                // value, null included, shows the tip and shows the badge only when the classify
                // text is non-empty.
                if("0".equals(bean.getUserType())){
                    this.userHead.setTipVisible(false);
                    classifyLayout.setVisibility(View.GONE);
                }else{
                    this.userHead.setTipVisible(true);
                    String userClassify = bean.getUserClassify();
                    if(AppUtil.allNotEmpty(userClassify)){
                        classifyLayout.setVisibility(View.VISIBLE);
                        classifyText.setText(userClassify);
                    }else{
                        classifyLayout.setVisibility(View.GONE);
                    }
                }
                // Display name falls back from remark name to nickname to the raw user id.
                if(bean.getUserRemarkName() != null && bean.getUserRemarkName().length() > 0){
                    this.userName.setText(bean.getUserRemarkName());
                }else{
                    if(bean.getUserNickName() != null && bean.getUserNickName().length() > 0){
                        this.userName.setText(bean.getUserNickName());
                    }else{
                        this.userName.setText(bean.getUserId());
                    }
                }
                String contentValue = bean.getFreshContent();
                // The three-line limit is applied only for non-empty text; empty or null content
                // clears the view.
                if(!TextUtils.isEmpty(contentValue)) {
                    this.contentText.setTextHalf(contentValue);
                    this.contentText.setMaxLineCount(3);
                } else {
                    this.contentText.setTextHalf("");
                }
                // Null or empty counter strings show "0"; other values are shown as given, without
                // being parsed.
                String loveCountVal = bean.getFabulousNum();
                if(loveCountVal != null && loveCountVal.length() > 0){
                    this.loveCount.setText(loveCountVal);
                }else{
                    this.loveCount.setText("0");
                }
                String commendCountVal = bean.getCommentNum();
                if(commendCountVal != null && commendCountVal.length() > 0){
                    this.commentCount.setText(commendCountVal);
                }else{
                    this.commentCount.setText("0");
                }
                String noveltyFlag = bean.getNoveltyFlag();
                // Only "0" shows the grey, not-liked icon; any other flag, null included, shows
                // the pressed icon and red count.
                if("0".equals(noveltyFlag)){
                    this.loveIcon.setImageResource(R.mipmap.home_love_novelty_num);
                    this.loveCount.setTextColor(Color.parseColor("#c8c8c8"));
                }else{
                    this.loveIcon.setImageResource(R.mipmap.have_pressed);
                    this.loveCount.setTextColor(Color.parseColor("#ff3d55"));
                }
                String printFoot = bean.getPrintFoot();
                // A non-empty printFoot is parsed as a JSON object describing a place. Any parse
                // error is caught at the end, after the card has already been made visible and
                // with the remaining fields left as they were.
                if(AppUtil.allNotEmpty(printFoot)){
                    if(printFoot != null && printFoot.length() > 0){//有印记足迹信息
                        try {
                            this.trackLayout.setVisibility(View.VISIBLE);
                            JSONObject jsonObject = new JSONObject(printFoot);
                            // getString throws when "id" is absent, so a place without an id skips
                            // the rest of the card setup.
                            final String printFootId = jsonObject.getString("id");
                            if(AppUtil.allNotEmpty(printFootId)){
                                // Both the "view" text and the whole card open the place detail
                                // route with the same id.
                                trackClick.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //跳转到印记详情页面
                                        ARouter.getInstance().build("/main/TrackInfoActivity")
                                                .withString("printfootId", printFootId)
                                                .navigation();
                                    }
                                });
                                trackLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //跳转到印记详情页面
                                        ARouter.getInstance().build("/main/TrackInfoActivity")
                                                .withString("printfootId", printFootId)
                                                .navigation();
                                    }
                                });
                            }
                            if(!jsonObject.isNull("coverImgUrl")){
                                String imageUrl = jsonObject.getString("coverImgUrl");
                                ImageLoader.builder()
                                        .loadResized(trackImage,imageUrl,400,400)
                                        .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                                        .useDefaultPlaceholders()
                                        .apply();
                            }
                            String cityName = null;
                            if(!jsonObject.isNull("cityName")){
                                cityName = jsonObject.getString("cityName");
                            }
                            if(!jsonObject.isNull("name")){
                                String name = jsonObject.getString("name");
                                // The city is prefixed only when present; for example, city
                                // "Hangzhou" and name "West Lake" display as "Hangzhou • West
                                // Lake".
                                if(AppUtil.allNotEmpty(cityName)){
                                    name = cityName + " • " + name;
                                }
                                trackName.setText(name);
                            }
                            String distance = "";//距离
                            String grade = "";//商圈
                            // The area label prefers businessAreaName and falls back to countyName
                            // only when the first is absent.
                            if(!jsonObject.isNull("businessAreaName")){
                                grade = jsonObject.getString("businessAreaName");
                            }
                            if(grade.length() == 0){
                                if(!jsonObject.isNull("countyName")){
                                    grade = jsonObject.getString("countyName");
                                }
                            }
                            String averagePrice = "";//人均
                            if(!jsonObject.isNull("cost")){
                                // Cost is read as a double, so 45 is shown as "人均: 45.0"; a
                                // missing cost shows "人均: 0.0".
                                averagePrice = String.valueOf(jsonObject.getDouble("cost"));
                            }
                            if(TextUtils.isEmpty(averagePrice)){
                                averagePrice = "人均: 0.0";
                            }else{
                                averagePrice = "人均: " + averagePrice;
                            }
                            // Only the text before the first comma is kept; "Cafe,Dessert" becomes
                            // "Cafe".
                            String classify = "";//分类的第一个元素
                            if(!jsonObject.isNull("classifyNames")){
                                String tempClassify = jsonObject.getString("classifyNames");
                                if(tempClassify != null && tempClassify.length() > 0){
                                    int index = tempClassify.indexOf(",");
                                    if(index != -1){
                                        tempClassify = tempClassify.substring(0,index);
                                    }
                                    classify = tempClassify;
                                }
                            }
                            // getJSONArray throws when "point" is absent, which jumps to the catch
                            // and leaves the info text unchanged. A distance is computed only for
                            // an array of exactly two values, read as longitude then latitude.
                            JSONArray array = jsonObject.getJSONArray("point");
                            if(array != null && array.length() == 2){
                                double eLng = array.getDouble(0);
                                double eLat = array.getDouble(1);
                                // The stored city coordinates default to "0", and a "0" in either
                                // one suppresses the distance.
                                String locationCityLng = PreferenceUtils.getString2(ActivityTracker.getContext(),"city_lng","0");
                                String locationCityLat = PreferenceUtils.getString2(ActivityTracker.getContext(),"city_lat","0");
                                if(!"0".equals(locationCityLat) && !"0".equals(locationCityLng)){
                                    distance = AppUtil.formatDistance(AppUtil.distanceMeters(locationCityLng, locationCityLat, eLng, eLat));
                                }
                            }
                            // The parts are joined as area, price, category, then distance,
                            // separated by " | ". With area "Downtown", cost 45, classify "Cafe"
                            // and no stored location, the text is "Downtown | 人均: 45.0 | Cafe".
                            if(grade.length() != 0){
                                averagePrice = grade + " | " + averagePrice;
                            }
                            if(averagePrice.length() == 0){
                                averagePrice = classify;
                            }else{
                                if(classify.length() == 0){

                                }else{
                                    averagePrice = averagePrice + " | " + classify;
                                }
                            }
                            // The distance text is appended last, or used alone when the joined
                            // parts are empty.
                            if(averagePrice.length() != 0){
                                if(distance.length() == 0){
                                    distance = averagePrice;
                                }else{
                                    distance = averagePrice + " | " + distance;
                                }
                            }
                            trackInfo.setText(distance);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // An empty printFoot hides the place card, which also clears a card left
                        // over from a recycled row.
                        this.trackLayout.setVisibility(View.GONE);
                    }
                }else{
                    this.trackLayout.setVisibility(View.GONE);
                }
                // Forwards a tap on the row area with the bean captured at bind time.
                this.clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(TopicDetailAdapter.this.listener != null){
                            TopicDetailAdapter.this.listener.onItemClick(bean);
                        }
                    }
                });
                // The avatar and the name both report the same user id.
                this.userHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(TopicDetailAdapter.this.listener != null){
                            TopicDetailAdapter.this.listener.onUserClick(bean.getUserId());
                        }
                    }
                });
                this.userName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(TopicDetailAdapter.this.listener != null){
                            TopicDetailAdapter.this.listener.onUserClick(bean.getUserId());
                        }
                    }
                });
                // Reports the position as it was at bind time, together with the recommend flag,
                // the novelty id and the author id.
                shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(TopicDetailAdapter.this.listener != null){
                            TopicDetailAdapter.this.listener.onShareClick(position,bean.getIsTopicRecommend(),bean.getNoveltyId(),bean.getUserId());
                        }
                    }
                });
            }
        }
    }

    /**
     * Can be set or replaced at any time because handlers read the field when clicked; null
     * silences all callbacks.
     */
    public void setListener(OnTopicActionListener listener) {
        this.listener = listener;
    }
}
