/*
 * Shows the header of a single moment: the post text, its reward topic, publish time, read, like
 * and comment counts, up to five liker avatars and an optional footprint card. The constructors
 * inflate the layout and cache the child views, `setData` fills them from a `NoveltyTableBean`,
 * and `setFiveMemberHead` binds the liker avatars separately. `setData` stores the bean, and
 * `updateCommentNum` later reads its comment count, changes it and writes it back, so counts only
 * move after a non-null bean has been set. Taps are routed through ARouter paths, except the
 * comment prompt, which calls the registered `CommentClickListener`. `release` drops most view
 * references, after which the null-guarded setters skip their work; `setData` should only be
 * called before `release`, because its read-count branch uses `viewNum` without a check.
 */
package com.velrivex.youyu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.api.RichTextLoader;
import com.velrivex.youyu.bean.LikeBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.RelativeTimeUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AwesomeMomentsHeadViewSecond extends RelativeLayout {

    /**
     * Kept from `init`; `setData` uses it to read the stored user id and to render rich text.
     */
    private Context context;

    private RelativeLayout rewardTopicLayout;
    private TextView rewardTopicName;
    private TextView publishMessage;
    private TextView publishTime;
    private TextView viewNum;

    private CertifiedHead userHead1;
    private CertifiedHead userHead2;
    private CertifiedHead userHead3;
    private CertifiedHead userHead4;
    private CertifiedHead userHead5;

    private TextView likeNum;
    private TextView commentNum;

    private View viewLine1;
    private View viewLine2;

    private TextView writeComment;		// 写评论

    private TextView freshTrackTip;			// tip
    private RelativeLayout freshTrackLayout;	// 足迹layout
    private MImageView freshTrackImage;        // 足迹图片
    private TextView freshTrackName;		// 足迹名
    private TextView freshTrackPlace;		// 足迹位置
    private TextView freshSuperNum;			// 足迹人均消费

    /**
     * Random prompt picked once in `findViews`; it stays the same for the life of the view.
     */
    private String commentMessage = null;

    /**
     * Null until `setData` receives a non-null bean; `updateCommentNum` both reads and updates
     * this object's comment count.
     */
    private NoveltyTableBean noveltyBean;

    /**
     * True when the stored `"userId"` equals the bean's user id; only then is the read count
     * shown.
     */
    private boolean isSelf = false;

    /**
     * May be null, in which case taps on the comment prompt do nothing.
     */
    private CommentClickListener listener;

    /**
     * Every constructor calls `init` after `super`, so the layout is inflated however the view is
     * created, in code or from XML.
     */
    public AwesomeMomentsHeadViewSecond(Context context) {
        super(context);
        init(context);
    }

    public AwesomeMomentsHeadViewSecond(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AwesomeMomentsHeadViewSecond(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The four-argument `RelativeLayout` constructor exists only from API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AwesomeMomentsHeadViewSecond(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Inflating with `this` as the root attaches the layout's children directly to this view,
        // which `findViews` needs to find them by id; it must run before `findViews`.
        inflate(context, R.layout.head_view_awesome_moment, this);
        findViews();
    }

    /**
     * An id missing from the inflated layout leaves its field null, which is why the binding
     * methods check each view before using it.
     */
    private void findViews() {

        rewardTopicLayout = findViewById(R.id.aswHeadShowTopicRl);
        rewardTopicName = findViewById(R.id.aswHeadShowTopicName);

        publishMessage = findViewById(R.id.aswHeadPublishMessage);
        publishTime = findViewById(R.id.aswHeadPublishTime);

        userHead1 = findViewById(R.id.aswHeadUserHead1);
        userHead2 = findViewById(R.id.aswHeadUserHead2);
        userHead3 = findViewById(R.id.aswHeadUserHead3);
        userHead4 = findViewById(R.id.aswHeadUserHead4);
        userHead5 = findViewById(R.id.aswHeadUserHead5);
        likeNum = findViewById(R.id.aswHeadShowLikeNum1);
        writeComment = findViewById(R.id.aswHeadWriteComment);

        commentNum = findViewById(R.id.aswHeadShowContentNum);
        viewNum = findViewById(R.id.aswHeadLookNum);

        viewLine1 = findViewById(R.id.aswHeadView1);
        viewLine2 = findViewById(R.id.aswHeadView2);

        freshTrackTip = findViewById(R.id.freshTrackTip);
        freshTrackLayout = findViewById(R.id.rlView);
        freshTrackImage = findViewById(R.id.freshTrack);
        freshTrackName = findViewById(R.id.freshTrackName);
        freshTrackPlace = findViewById(R.id.freshTrackPlace);
        freshSuperNum = findViewById(R.id.freshSuperNum);

        // 设置写评论随机消息
        commentMessage = getCommentMessageList();
        writeComment.setText(commentMessage);
        // The click is forwarded to whatever listener is set at tap time, so `setOnViewListener`
        // may be called after construction.
        writeComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick();
                }
            }
        });
    }

    /**
     * A null bean returns at once, leaving the previous content and the stored bean unchanged.
     */
    @SuppressLint("SetTextI18n")
    public void setData(final NoveltyTableBean noveltyBean) {
        if (noveltyBean == null) {
            return;
        }
        this.noveltyBean = noveltyBean;
        // 是不是自己
        String selfId = PreferenceUtils.getString3(context, "userId");
        // `selfId` is dereferenced here, so `getString3` must return a non-null string.
        isSelf = selfId.equals(noveltyBean.getUserId());
        // 悬赏话题
        if (rewardTopicLayout != null) {
            final String rewardTopicName = noveltyBean.getRewardTopicName();
            final String rewardTopicId = noveltyBean.getRewardTopicId();
            // The topic row is made visible only when both the name and the id are non-empty;
            // otherwise its visibility is left as it was.
            if (rewardTopicName != null && rewardTopicName.length() > 0 &&
                    rewardTopicId != null && rewardTopicId.length() > 0) {

                rewardTopicLayout.setVisibility(View.VISIBLE);
                if (this.rewardTopicName != null) {

                    if (rewardTopicName.length() > 0 && rewardTopicId.length() > 0) {
                        this.rewardTopicName.setText(rewardTopicName);
                        // The topic id is captured when the data is bound, so a tap opens the
                        // topic shown at that time.
                        rewardTopicLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ARouter.getInstance().build("/main/RewardTopicDetailActivity")
                                        .withString("topicId", rewardTopicId).navigation();
                            }
                        });
                    } else {
                        rewardTopicLayout.setVisibility(View.GONE);
                    }
                } else {
                    rewardTopicLayout.setVisibility(View.GONE);
                }
            }
        }

        // 新鲜事
        if (publishMessage != null) {
            String publishMsg = noveltyBean.getPublishMessage();
            // A null or empty message collapses the text view; otherwise `RichTextLoader` renders
            // the text into it, with links.
            if (publishMsg != null && publishMsg.length() > 0) {
                publishMessage.setVisibility(View.VISIBLE);
                RichTextLoader.setTextWithLinks(context, publishMsg, publishMessage);
            } else {
                publishMessage.setVisibility(View.GONE);
            }
        }

        // 发布时间
        if (publishTime != null) {
            String pubTime = noveltyBean.getPublishTime();
            // A null or empty time leaves the previous text in place.
            if (pubTime != null && pubTime.length() > 0) {
                publishTime.setText("发布于: " + RelativeTimeUtil.formatRelativeTime(pubTime));
            }
        }

        // 阅读数
        if (isSelf) {
            viewNum.setVisibility(View.VISIBLE);
            String viewNumber = noveltyBean.getViewNumber();
            if (viewNumber != null && viewNumber.length() > 0) {
                int vNumber = 0;
                try {
                    vNumber = Integer.parseInt(viewNumber);
                    // Below 10000 the raw string is shown as is. From 10000 up it is shown in
                    // units of 万 with no rounding, e.g. 12345 gives "1.2345万次阅读".
                    if (vNumber < 10000) {
                        viewNum.setText(noveltyBean.getViewNumber() + "次阅读");
                    } else {
                        viewNum.setText(vNumber * 1.0f / 10000 + "万次阅读");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            } else {
                viewNum.setVisibility(View.GONE);
            }

        } else {
            viewNum.setVisibility(View.INVISIBLE);
        }


        // like num
        if (likeNum != null) {
            String fabulousNum = noveltyBean.getFabulousNum();
            if (fabulousNum != null && fabulousNum.length() > 0) {
                int likeNumber = 0;
                try {
                    likeNumber = Integer.parseInt(fabulousNum);
                    int likeNumTemp = likeNumber;
                    // This rounds down to one decimal in units of 万 by integer division. For
                    // example, 12345 / 1000 = 12, then 12 / 10.0 gives "1.2万人点赞".
                    if (likeNumTemp >= 10000) {
                        likeNumTemp = likeNumTemp / 1000;
                        float f1 = likeNumTemp / 10.0f;
                        likeNum.setText(f1 + "万人点赞");
                    } else {
                        likeNum.setText(fabulousNum + "人点赞");
                    }

                    // Zero likes still sets the text but hides it with INVISIBLE, so the row keeps
                    // its layout.
                    if (likeNumber > 0) {
                        likeNum.setVisibility(View.VISIBLE);
                    } else {
                        likeNum.setVisibility(View.INVISIBLE);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                likeNum.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The moment id is read when the tap happens, and an empty id makes the
                        // tap do nothing.
                        String noveltyId = noveltyBean.getNoveltyId();
                        if (noveltyId != null && noveltyId.length() > 0) {
                            ARouter.getInstance().build("/main/LikePersonActivity")
                                    .withString("freshId", noveltyId).navigation();
                        }
                    }
                });

            } else {
                likeNum.setVisibility(View.GONE);
            }
        }

        if (commentNum != null) {
            String commentSum = noveltyBean.getCommentNum();
            // A missing count is shown as 0 rather than hiding the line.
            if (commentSum != null && commentSum.length() > 0) {
                commentNum.setText("全部评论：" + commentSum);
            } else {
                commentNum.setText("全部评论：" + 0);
            }
        }


        // The divider lines and the comment prompt are made visible on every `setData` call with a
        // non-null bean.
        if (viewLine1 != null) {
            viewLine1.setVisibility(View.VISIBLE);
        }
        if (viewLine2 != null) {
            viewLine2.setVisibility(View.VISIBLE);
        }
        if (writeComment != null) {
            writeComment.setVisibility(View.VISIBLE);
        }

        // The footprint comes as a raw JSON string; `bindPrintFoot` parses it and hides the card
        // when it is absent or invalid.
        String printFoot = noveltyBean.getPrintFoot();
        bindPrintFoot(printFoot);
    }

    /**
     * A null or empty list returns without touching the avatars. Otherwise the count is capped at
     * 5, heads 1 to n become VISIBLE and the rest INVISIBLE, so the row keeps its positions; for
     * example, 3 likers show heads 1–3 and hide heads 4–5.
     */
    public void setFiveMemberHead(List<LikeBean> likeBeanList) {
        if (likeBeanList != null && likeBeanList.size() > 0) {
            int likeCount = likeBeanList.size();
            if (likeCount > 5) {
                likeCount = 5;
            }
            switch (likeCount) {
                case 1:
                    if (userHead1 != null) {
                        userHead1.setVisibility(View.VISIBLE);
                    }
                    if (userHead2 != null) {
                        userHead2.setVisibility(View.INVISIBLE);
                    }
                    if (userHead3 != null) {
                        userHead3.setVisibility(View.INVISIBLE);
                    }
                    if (userHead4 != null) {
                        userHead4.setVisibility(View.INVISIBLE);
                    }
                    if (userHead5 != null) {
                        userHead5.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 2:
                    if (userHead1 != null) {
                        userHead1.setVisibility(View.VISIBLE);
                    }
                    if (userHead2 != null) {
                        userHead2.setVisibility(View.VISIBLE);
                    }
                    if (userHead3 != null) {
                        userHead3.setVisibility(View.INVISIBLE);
                    }
                    if (userHead4 != null) {
                        userHead4.setVisibility(View.INVISIBLE);
                    }
                    if (userHead5 != null) {
                        userHead5.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 3:
                    if (userHead1 != null) {
                        userHead1.setVisibility(View.VISIBLE);
                    }
                    if (userHead2 != null) {
                        userHead2.setVisibility(View.VISIBLE);
                    }
                    if (userHead3 != null) {
                        userHead3.setVisibility(View.VISIBLE);
                    }
                    if (userHead4 != null) {
                        userHead4.setVisibility(View.INVISIBLE);
                    }
                    if (userHead5 != null) {
                        userHead5.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 4:
                    if (userHead1 != null) {
                        userHead1.setVisibility(View.VISIBLE);
                    }
                    if (userHead2 != null) {
                        userHead2.setVisibility(View.VISIBLE);
                    }
                    if (userHead3 != null) {
                        userHead3.setVisibility(View.VISIBLE);
                    }
                    if (userHead4 != null) {
                        userHead4.setVisibility(View.VISIBLE);
                    }
                    if (userHead5 != null) {
                        userHead5.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 5:
                    if (userHead1 != null) {
                        userHead1.setVisibility(View.VISIBLE);
                    }
                    if (userHead2 != null) {
                        userHead2.setVisibility(View.VISIBLE);
                    }
                    if (userHead3 != null) {
                        userHead3.setVisibility(View.VISIBLE);
                    }
                    if (userHead4 != null) {
                        userHead4.setVisibility(View.VISIBLE);
                    }
                    if (userHead5 != null) {
                        userHead5.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            // Binding is keyed on the visibility the switch just set, so head k reads list index
            // k-1, which exists because k is at most the list size.
            if (userHead1 != null && userHead1.getVisibility() == View.VISIBLE) {
                // The user id is captured now, so a tap opens the profile of the liker shown at
                // bind time.
                final String userId = likeBeanList.get(0).getUserId();
                bindHead(userHead1, likeBeanList.get(0));
                userHead1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ARouter.getInstance().build("/main/UserHomeActivity")
                                .withString("otherId", userId).navigation();
                    }
                });
            }
            if (userHead2 != null && userHead2.getVisibility() == View.VISIBLE) {
                final String userId = likeBeanList.get(1).getUserId();
                bindHead(userHead2, likeBeanList.get(1));
                userHead2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ARouter.getInstance().build("/main/UserHomeActivity")
                                .withString("otherId", userId).navigation();
                    }
                });
            }
            if (userHead3 != null && userHead3.getVisibility() == View.VISIBLE) {
                final String userId = likeBeanList.get(2).getUserId();
                bindHead(userHead3, likeBeanList.get(2));
                userHead3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ARouter.getInstance().build("/main/UserHomeActivity")
                                .withString("otherId", userId).navigation();
                    }
                });
            }
            if (userHead4 != null && userHead4.getVisibility() == View.VISIBLE) {
                final String userId = likeBeanList.get(3).getUserId();
                bindHead(userHead4, likeBeanList.get(3));
                userHead4.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ARouter.getInstance().build("/main/UserHomeActivity")
                                .withString("otherId", userId).navigation();
                    }
                });
            }
            if (userHead5 != null && userHead5.getVisibility() == View.VISIBLE) {
                final String userId = likeBeanList.get(4).getUserId();
                bindHead(userHead5, likeBeanList.get(4));
                userHead5.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ARouter.getInstance().build("/main/UserHomeActivity")
                                .withString("otherId", userId).navigation();
                    }
                });
            }
        }
    }

    public NoveltyTableBean getNoveltyBean() {
        return noveltyBean;
    }

    /**
     * Changes only the displayed text, not the bean; use `updateCommentNum` to keep both in step.
     */
    public void setCommentNum(int num) {
        if (commentNum != null) {
            commentNum.setText("全部评论：" + num);
        }
    }

    // type 1: 评论数加一, type 2: 评论数减一
    public int updateCommentNum(int type) {
        // The result is 0 when no bean is set or when the type is neither 1 nor 2. For example, a
        // stored "7" with type 1 shows and stores 8, and a stored "0" with type 2 stays at 0.
        int result = 0;
        if (noveltyBean != null) {
            String commentNum = noveltyBean.getCommentNum();
            int count = 0;
            try {
                // `Integer.parseInt` throws `NumberFormatException` for null as well, so a null or
                // non-numeric count is treated as 0.
                count = Integer.parseInt(commentNum);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (type == 1) {
                setCommentNum(count + 1);
                noveltyBean.setCommentNum((count + 1) + "");
                result = count + 1;
            } else if (type == 2) {
                if (count > 0) {
                    result = count - 1;
                } else {
                    result = 0;
                }
                noveltyBean.setCommentNum(result + "");
                setCommentNum(result);
            }
        }
        return result;
    }

    /**
     * Nothing happens if the head has no inner image view. An empty URL leaves the previous image
     * but still updates the tip badge.
     */
    private void bindHead(CertifiedHead head, LikeBean likeBean) {
        if (head != null && head.getUserHead() != null && likeBean != null) {
            String imageUrl = likeBean.getImageName();
            if (imageUrl != null && imageUrl.length() > 0) {
                head.setVisibility(View.VISIBLE);
                // The avatar URL gets a `"-1"` suffix appended by `ImageUrlSuffix`, and the image
                // is loaded as a 400×400 circle, center-cropped, with the default avatar shape as
                // placeholder.
                String headThumbnail = ImageUrlSuffix.appendAvatarShowSuffix(imageUrl, "-1");
                ImageLoader.builder().loadResized(head.getUserHead(), headThumbnail, 400, 400)
                        .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                        .asCircle()
                        .setPlaceholder(R.drawable.user_default_image_shape)
                        .apply();
            }
            // Only a user type of exactly "0" hides the tip badge; any other value, including
            // null, shows it.
            if ("0".equals(likeBean.getUserType())) {
                head.setTipVisible(false);
            } else {
                head.setTipVisible(true);
            }
        }
    }

    /**
     * Unlike `setData`, this shows the plain number without 万 formatting, and it does not update
     * the bean; zero or a negative number hides the text but keeps its space.
     */
    @SuppressLint("SetTextI18n")
    public void setLikeNum(int num) {
        if (likeNum != null) {
            if (num > 0) {
                likeNum.setVisibility(View.VISIBLE);
            } else {
                likeNum.setVisibility(View.INVISIBLE);
            }
            likeNum.setText(String.valueOf(num) + "人点赞");
        }
    }

    /**
     * Replaces any earlier listener; passing null stops comment taps from being forwarded.
     */
    public void setOnViewListener(CommentClickListener listener) {
        this.listener = listener;
    }

    public String getCommentMessageList() {

        String[] messageList = getResources().getStringArray(R.array.comment_message_list);
        // `Math.random()` is in [0, 1), so the product floors to an index from 0 to length-1; for
        // example, with 4 messages a random value of 0.9 gives index 3. The array must have at
        // least one entry.
        int selection = (int) (Math.random() * messageList.length);
        return messageList[selection];
    }

    public boolean isSelf() {
        return isSelf;
    }

    /**
     * Clears most view references and releases each avatar. The footprint views, the listener and
     * the bean are kept, and `setData` uses `viewNum` without a null check.
     */
    public void release() {
        rewardTopicLayout = null;
        rewardTopicName = null;
        publishMessage = null;
        publishTime = null;
        publishTime = null;
        viewNum = null;
        if (userHead1 != null) {
            userHead1.release();
            userHead1 = null;
        }
        if (userHead2 != null) {
            userHead2.release();
            userHead2 = null;
        }
        if (userHead3 != null) {
            userHead3.release();
            userHead3 = null;
        }
        if (userHead4 != null) {
            userHead4.release();
            userHead4 = null;
        }
        if (userHead5 != null) {
            userHead5.release();
            userHead5 = null;
        }
        likeNum = null;
        commentNum = null;
        viewLine1 = null;
        viewLine2 = null;
        writeComment = null;
    }

    /**
     * A null or empty string, or any `JSONException`, hides the tip and the card. Views already
     * filled before the exception keep what was set.
     */
    @SuppressLint("SetTextI18n")
    private void bindPrintFoot(String printFoot) {
        if (printFoot != null && printFoot.length() > 0) {
            try {
                if (freshTrackTip != null) {
                    freshTrackTip.setVisibility(VISIBLE);
                }
                final JSONObject printFootObj = new JSONObject(printFoot);
                // `"id"` is read with `getString`, so a missing id throws and hides the whole
                // card.
                final String id = printFootObj.getString("id");
                // The card is shown and made clickable only when the id is non-empty.
                if (freshTrackLayout != null && AppUtil.allNotEmpty(new String[]{id})) {
                    freshTrackLayout.setVisibility(VISIBLE);
                    freshTrackLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ARouter.getInstance().build("/main/TrackInfoActivity").withString("printfootId", id).navigation();
                        }
                    });
                }
                // `isNull` is true for a missing key as well as for a JSON null, so the optional
                // fields below are skipped instead of throwing.
                if (!printFootObj.isNull("coverImgUrl")) {
                    String coverImg = printFootObj.getString("coverImgUrl");
                    if (freshTrackImage != null) {
                        ImageLoader.builder().loadResized(freshTrackImage, coverImg, 400, 400)
                                .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                                .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                                .useDefaultPlaceholders()
                                .apply();
                    }
                }
                String cityName = null;
                if (!printFootObj.isNull("cityName")) {
                    cityName = printFootObj.getString("cityName");
                }
                String topName = null;
                if (!printFootObj.isNull("name")) {
                    topName = printFootObj.getString("name"); // 顶级名
                    if (freshTrackName != null) {
                        // 判断cityName是否为空
                        if (AppUtil.allNotEmpty(new String[]{cityName})) {
                            topName = cityName + " • " + topName;
                        }

                        freshTrackName.setText(topName);
                    }
                }
                String place = "";  // 地区名
                String placeName = "";  // 分类名
                if (!printFootObj.isNull("businessAreaName")) {     // 先取商圈名
                    place = printFootObj.getString("businessAreaName");
                }
                if (place.length() == 0 && !printFootObj.isNull("countyName")) {  // 如果没有商圈名,再取区县名
                    place = printFootObj.getString("countyName");
                }
                if (!printFootObj.isNull("classifyNames")) {
                    String classifyname = printFootObj.getString("classifyNames");//分类名
                    if (classifyname != null && classifyname.length() > 0) {
                        // Only the first category of a comma-separated list is kept; for example,
                        // "x,y" becomes "x".
                        int index = classifyname.indexOf(",");
                        if (index != -1) {//存在，只取第一个
                            classifyname = classifyname.substring(0, index);
                        }
                        placeName = classifyname;
                    }
                }

                String distance = "";
                if (!printFootObj.isNull("point")) {
                    JSONArray pointArr = printFootObj.getJSONArray("point");
                    // The point is read as a [longitude, latitude] pair; any other length gives no
                    // distance.
                    if (pointArr != null && pointArr.length() == 2) {
                        double lng = pointArr.getDouble(0);
                        double lat = pointArr.getDouble(1);

                        String lngStr = PreferenceUtils.getString2(getContext(), "city_lng", "0");
                        String latStr = PreferenceUtils.getString2(getContext(), "city_lat", "0");
                        // The stored city coordinates default to "0", and a "0" for either one
                        // skips the distance.
                        if (!"0".equals(latStr) && !"0".equals(lngStr)) {
                            double distanceDou = AppUtil.distanceMeters(lngStr, latStr, lng, lat);
                            distance = AppUtil.formatDistance(distanceDou);
                        }
                    }
                }

                if (freshTrackPlace != null) {
                    // The parts present are joined with " | "; for example, place "P", category
                    // "C" and no distance give "P | C".
                    if (placeName.length() > 0 && distance.length() > 0) {
                        freshTrackPlace.setText(place + " | " + placeName + " | " + distance);
                    } else if (placeName.length() > 0 && distance.length() == 0) {
                        freshTrackPlace.setText(place + " | " + placeName);
                    } else if (placeName.length() == 0 && distance.length() > 0) {
                        freshTrackPlace.setText(place + " | " + distance);
                    } else {
                        freshTrackPlace.setText(place);
                    }
                }

                if (!printFootObj.isNull("cost")) {
                    // The cost is shown as a double, so 35 appears as "人均：35.0元".
                    double cost = printFootObj.getDouble("cost");
                    if(freshSuperNum!=null){
                        freshSuperNum.setText("人均：" + cost + "元");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                if (freshTrackTip != null) {
                    freshTrackTip.setVisibility(GONE);
                }
                if (freshTrackLayout != null) {
                    freshTrackLayout.setVisibility(GONE);
                }
            }
        } else {
            if (freshTrackTip != null) {
                freshTrackTip.setVisibility(GONE);
            }
            if (freshTrackLayout != null) {
                freshTrackLayout.setVisibility(GONE);
            }
        }
    }

    public interface CommentClickListener {

        void onCommentClick();
    }
}
