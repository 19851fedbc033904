/*
 * Shows one feed item as a grid cell: cover image, video marker, message text, author avatar and
 * name, and a like icon with a count. The cell width is fixed from the screen width at
 * construction. setData scales the cover height to the first image's aspect ratio, clamped between
 * half and twice the cell width, and getChangeHeight returns the last height chosen. setData also
 * rebinds the click listeners to the given bean: cover and like taps go to onContentClick, avatar
 * and name taps go to onUserClick, both through the listener from setOnViewClick.
 */
package com.velrivex.youyu.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.app.im.view.ViewLayoutUtil;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.DisplayUtil;

import java.util.List;

public class FreshInfoView extends LinearLayout {
    public interface InfoClickListener {
        void onContentClick(String id);

        void onUserClick(String userId);
    }

    /**
     * Half the screen width after 32dp of total margin; for example, a 1080-pixel screen with a
     * 96-pixel margin gives 492.
     */
    private int cellWidth;
    /**
     * Cover height bounds are twice and half of cellWidth, so 984 and 246 for a 492 cell.
     */
    private int maxHeight = 0;
    private int minHeight = 0;
    /**
     * Last cover height computed by setData; it keeps its previous value (0 at first) when a bean
     * has no images.
     */
    private int changeHeight;

    private InfoClickListener listener;
    private MImageView        coverImage;
    private ImageView         videoIcon;
    private TextView messageText;
    private CertifiedHead userHead;
    private TextView      userName;
    private ImageView     likeIcon;
    private TextView      likeNum;

    public FreshInfoView(Context context) {
        super(context);
        initViews(context);
    }

    public FreshInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FreshInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        int screenWidth = DisplayUtil.getScreenWidth(context);
        int margin = DisplayUtil.dpToPx(context, 32f);
        cellWidth = (screenWidth - margin) / 2;

        maxHeight = 2 * cellWidth;
        minHeight = cellWidth / 2;

        inflate(context, R.layout.fresh_info_view, this);
        coverImage = (MImageView) findViewById(R.id.ivTopic);
        videoIcon = (ImageView) findViewById(R.id.ivTopicVideo);
        messageText = (TextView) findViewById(R.id.tvTopicMsg);
        userHead = (CertifiedHead) findViewById(R.id.chUserHead);
        userName = (TextView) findViewById(R.id.tvTopicUserName);
        likeIcon = (ImageView) findViewById(R.id.ivLike);
        likeNum = (TextView) findViewById(R.id.tvLikeNum);
    }

    public int getChangeHeight() {
        return changeHeight;
    }

    /**
     * A null bean leaves every view as it was. Otherwise the listeners are replaced on every call,
     * each one capturing the bean passed in, and a null listener turns every tap into a no-op.
     */
    public void setData(final NoveltyTableBean bean) {
        if (null == bean) {
            return;
        }
        //设置监听
        coverImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onContentClick(bean.getNoveltyId());
                }
            }
        });
        userName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onUserClick(bean.getUserId());
                }
            }
        });
        userHead.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onUserClick(bean.getUserId());
                }
            }
        });
        likeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onContentClick(bean.getNoveltyId());
                }
            }
        });
        likeNum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onContentClick(bean.getNoveltyId());
                }
            }
        });

        //是否是视频
        if ("1".equals(bean.getContentType())) {
            // Content types other than "1" and "2" keep the icon visibility from the previous
            // bind, which matters when the view is reused.
            videoIcon.setVisibility(View.GONE);
        } else if ("2".equals(bean.getContentType())) {
            videoIcon.setVisibility(View.VISIBLE);
        }

        //设置图片
        List<NoveltyImageBean> imageList = bean.getImageBeanList();
        // A zero width or height is replaced by cellWidth before scaling. For an 800x600 image in
        // a 492 cell the height is 600 * 492 / 800 = 369; a 300x1200 image gives 1968, which is
        // clamped to 984.
        if (null != imageList && imageList.size() > 0) {
            int h = imageList.get(0).getImageHeight();
            int w = imageList.get(0).getImageWidth();
            if (0 == h) {
                h = cellWidth;
            }
            if (0 == w) {
                w = cellWidth;
            }
            changeHeight = (h * cellWidth) / w;
            ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
            lp.width = cellWidth;

            if (changeHeight > maxHeight) {
                changeHeight = maxHeight;
            } else if (changeHeight < minHeight) {
                changeHeight = minHeight;
            }
            lp.height = changeHeight;
            coverImage.setLayoutParams(lp);

            // Type "0" loads the network URL with the "3" show suffix, and any other type loads
            // the local path; both are requested at 600x600 and centre-cropped into the sized
            // cover.
            if ("0".equals(bean.getImageBeanList().get(0).getType())) {
                String s = bean.getImageBeanList().get(0).getInternetImageUrl();
                ImageLoader.builder()
                           .loadResized(coverImage, ImageUrlSuffix.appendShowSuffix(s, "3"), 600, 600)
                           .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                           .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                           .apply();
            } else {
                String s = bean.getImageBeanList().get(0).getLocalImageUrl();
                ImageLoader.builder()
                           .loadResized(coverImage, s, 600, 600)
                           .setSourceType(ImageLoader.SourceType.LocalUrl)
                           .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                           .apply();
            }
        } else {
            // With no images the old drawable is cleared and the cover becomes a cellWidth square.
            coverImage.setImageDrawable(null);
            ViewLayoutUtil.setExactSize(coverImage, cellWidth, cellWidth);
        }

        // 认证标签
        if ("0".equals(bean.getUserType())) {
            // Any user type other than "0", including null, shows the certification tip.
            userHead.setTipVisible(false);
        } else {
            userHead.setTipVisible(true);
        }

        // 用户头像
        String url = ImageUrlSuffix.appendAvatarShowSuffix(bean.getUserHeadUrl(), "-1");
        // The avatar URL gets the "-1" avatar suffix and is loaded as a 300x300 circle, with the
        // default shape as placeholder.
        ImageLoader.builder()
                   .loadResized(userHead.getUserHead(), url, 300, 300)
                   .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                   .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                   .asCircle()
                   .setPlaceholder(R.drawable.user_default_image_shape)
                   .apply();

        // 用户昵称
        if (null != bean.getUserRemarkName() && bean.getUserRemarkName().length() > 0) {
            // Uses the remark name, then the nickname, then the raw user id, skipping null or
            // empty values.
            userName.setText(bean.getUserRemarkName());
        } else if (null != bean.getUserNickName() && bean.getUserNickName().length() > 0) {
            userName.setText(bean.getUserNickName());
        } else {
            userName.setText(bean.getUserId());
        }

        //设置内容
        String msg = bean.getPublishMessage();
        // An empty or null message hides the text view, so it takes no space in the cell.
        if (null != msg && msg.length() > 0) {
            messageText.setVisibility(VISIBLE);
            messageText.setText(msg);
        } else {
            messageText.setVisibility(GONE);
        }

        //是否点赞
        if ("0".equals(bean.getNoveltyFlag())) {
            // A flag of "0" shows the grey not-liked state; any other value, null included, shows
            // the red liked state.
            likeIcon.setImageResource(R.mipmap.like_normal);
            likeNum.setTextColor(Color.parseColor("#c8c8c8"));
        } else {
            likeIcon.setImageResource(R.mipmap.like_clicked);
            likeNum.setTextColor(Color.parseColor("#ff3d55"));
        }

        // 点赞数
        String num = bean.getFabulousNum();
        // Counts of 10000 or more are shown in units of 万: 12345 becomes 123.45, rounds to 123,
        // then 1.23万, and 15000 gives 1.5万 because the float prints without a trailing zero.
        // Smaller counts are shown as received, and an empty or non-numeric count shows 0.
        if (null != num && num.length() > 0) {
            try {
                int i = Integer.parseInt(num);
                if (i >= 10000) {
                    // 四舍五入保留两位小数
                    float wan = (float) Math.round(i/100f)/100;
                    likeNum.setText(wan + "万");
                } else {
                    likeNum.setText(num);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                likeNum.setText("0");
            }
        } else {
            likeNum.setText("0");
        }
    }

    /**
     * All five tap handlers read this field at tap time, so a listener set after setData still
     * takes effect.
     */
    public void setOnViewClick(InfoClickListener clickListener) {
        listener = clickListener;
    }
}
