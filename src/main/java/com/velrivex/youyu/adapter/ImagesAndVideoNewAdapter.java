/*
 * Feeds a RecyclerView with a feed of posts: image posts, video posts, a placeholder row for any
 * other content type, and an optional full-width header placed at a chosen adapter position.
 * getItemCount, isHeaderPosition and toDataPosition translate between adapter positions, which
 * include the header slot, and indices into noveltyList. getItemViewType picks a holder kind from
 * each post's contentType, and each holder's bind fills its views from one NoveltyTableBean. Media
 * is sized to the item width and to a height clamped between a quarter and three eighths of the
 * screen. Taps are passed to an ItemClickListener, while the resend and delete buttons change the
 * shared list and redraw the whole adapter.
 */
package com.velrivex.youyu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.hy.CustomMediaPlayer;
import cn.hy.CustomVideoPlayer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.api.NoveltySendHelper;
import com.velrivex.youyu.app.im.view.ViewLayoutUtil;
import com.velrivex.youyu.app.publishimage.duration.DurationFormatter;
import com.velrivex.youyu.app.publishimage.util.TagViewManager;
import com.velrivex.youyu.lib.data.table.NoveltyImageBean;
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.data.table.TagViewBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.view.drop.ActivityTracker;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder checks each holder with instanceof
 * before casting it to the class that matches its view type.
 */
public class ImagesAndVideoNewAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate rows and read preferences, and handed to NoveltySendHelper when the user
     * resends or deletes a post.
     */
    private Context context;
    /**
     * Width of every media view and placeholder. It is computed once in the constructor and is not
     * recalculated if the screen later changes.
     */
    private int itemWidth;
    /**
     * Scratch value that each bind overwrites with the clamped height of the post's first image,
     * then reads again in the same call. All holders share it, so its value only has meaning
     * inside a single bind.
     */
    private int currentImageHeight;
    /**
     * Upper bound for media height, set to three eighths of the screen height. On a
     * 1920-pixel-tall screen this is 720.
     */
    private int maxImageHeight;
    /**
     * Lower bound for media height, set to a quarter of the screen height. On a 1920-pixel-tall
     * screen this is 480.
     */
    private int minImageHeight;
    /**
     * The adapter holds the caller's list itself. removeNovelty deletes entries from it, and the
     * resend button changes a bean's send state in place.
     */
    private List<NoveltyTableBean> noveltyList;
    /**
     * May stay null. Every callback checks for null when the tap happens, so taps do nothing until
     * a listener is set.
     */
    private ItemClickListener listener;
    /**
     * Decides whether ImageHolder shows the tag overlay. It starts true.
     */
    private boolean showTags = true;

    /**
     * When this is null there is no header slot, and adapter positions equal data indices.
     */
    private View headerView;
    /**
     * Adapter position where the header goes. The default of 1 puts it after the first post, and
     * isHeaderPosition caps it at the list size.
     */
    private int headerPosition = 1;

    /**
     * Derives all sizes from the screen. For example, width 1080 with a stored side padding of 24
     * gives itemWidth 1032. Height 2340 gives a maximum of 877, because 7020 / 8 truncates, and a
     * minimum of 585. Multiplying before dividing keeps the three-eighths result exact to the
     * pixel.
     */
    public ImagesAndVideoNewAdapter(Context context) {
        this.context = context;
        //获得两边空多少和设备屏幕宽度
        int paddingWidth = PreferenceUtils.getInt2(context, "left_params");
        int deviceWidth = DisplayUtil.getScreenWidth(context);
        int deviceHeight = DisplayUtil.getScreenHeight(context);
        itemWidth = deviceWidth - paddingWidth * 2;

        //屏幕高度的3/8
        maxImageHeight = deviceHeight * 3 / 8;
        //屏幕高度的1/4
        minImageHeight = deviceHeight / 4;
    }


    /**
     * Does not notify the adapter. Setting or clearing the header changes getItemCount by one, so
     * the caller has to refresh afterwards.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    /**
     * Like setHeaderView, this only stores the value. Rows move only after the caller notifies the
     * adapter.
     */
    public void setHeaderPosition(int headerPosition) {
        this.headerPosition = headerPosition;
    }

    /**
     * Returns the same list the adapter works on, so changes made through it affect what is
     * displayed.
     */
    public List<NoveltyTableBean> getNoveltyList() {
        return noveltyList;
    }

    /**
     * Stores the reference as given without redrawing anything, so the caller must call a notify
     * method afterwards.
     */
    public void setNoveltyList(List<NoveltyTableBean> noveltyList) {
        this.noveltyList = noveltyList;
    }

    /**
     * Adds one slot for the header when there is one. For example, 5 posts plus a header gives 6.
     * A null list with a header gives 1, which is the header alone at position 0.
     */
    @Override
    public int getItemCount() {
        if (noveltyList == null) {
            return headerView == null ? 0 : 1;
        }
        return headerView == null ? noveltyList.size() : noveltyList.size() + 1;
    }

    /**
     * Returns 4 for the header slot. Otherwise the post's contentType decides: "1" gives 0 for an
     * image row, "2" gives 1 for a video row, and anything else, including null, gives 2 for the
     * placeholder row.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        if (isHeaderPosition(position)) {
            type = 4;
        } else {
            int index = toDataPosition(position);
            NoveltyTableBean noveltyBean = noveltyList.get(index);
            if ("1".equals(noveltyBean.getContentType())) {
                type = 0;
            } else if ("2".equals(noveltyBean.getContentType())) {
                type = 1;
            } else {
                type = 2;
            }
        }

        return type;
    }

    /**
     * Rows are inflated without a parent, so each layout's root parameters are not applied. The
     * holders size their views explicitly through ViewLayoutUtil instead. Every header holder
     * wraps the same headerView instance.
     */
    @SuppressLint("InflateParams")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 4:
                if (headerView != null) {
                    // When no header view exists, the break is skipped and the header type falls
                    // through to the image case below.
                    holder = new HeaderHolder(headerView);
                    break;
                }
                //没有头部时按图片item处理
            case 0:
                holder = new ImageHolder(LayoutInflater.from(context).inflate(R.layout.images_item_view, null));
                break;
            case 1:
                holder = new VideoHolder(LayoutInflater.from(context).inflate(R.layout.video_item_view, null));
                break;
            case 2:
                holder = new FreshDefaultHolder(LayoutInflater.from(context).inflate(R.layout.fresh_default_item, null));
                break;
        }
        return holder;
    }

    /**
     * The header gets full-span staggered layout params. Every other position is converted to a
     * data index and bound by the holder that matches its type, and a holder of the wrong class is
     * left unbound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            if (holder instanceof HeaderHolder) {
                HeaderHolder headerHolder = (HeaderHolder) holder;
                // The header view may arrive with layout params of another type. Replacing them
                // makes the cast below valid.
                if (!(headerHolder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
                    headerHolder.itemView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) headerHolder.itemView.getLayoutParams();
                // Full span stretches the header across every column of the staggered grid instead
                // of leaving it in one column.
                params.setFullSpan(true);
            }
        } else {
            // The data index, not the adapter position, is what the holders use to read
            // noveltyList.
            int dataPosition = toDataPosition(position);
            if (getItemViewType(position) == 0) {
                if (holder instanceof ImageHolder) {
                    ((ImageHolder) holder).bind(dataPosition);
                }
            } else if (getItemViewType(position) == 1) {
                if (holder instanceof VideoHolder) {
                    ((VideoHolder) holder).bind(dataPosition);
                }
            } else if (getItemViewType(position) == 2) {
                if (holder instanceof FreshDefaultHolder) {
                    ((FreshDefaultHolder) holder).bindClickListener();
                }
            }
        }
    }

    /**
     * Positions before the header are unchanged, and positions after it shift back by one. With a
     * header at 1: 0 maps to 0, 2 maps to 1, and 5 maps to 4. The header position itself would map
     * to itself, but callers check isHeaderPosition first.
     */
    public int toDataPosition(int position) {
        if (headerView == null || position <= headerPosition) {
            return position;
        } else {
            return position - 1;
        }
    }

    /**
     * There is never a header position while headerView is null. A list shorter than
     * headerPosition puts the header right after its last item.
     */
    public boolean isHeaderPosition(int position) {
        // With headerPosition 1 and 5 posts, the header is at adapter position 1. With
        // headerPosition 3 and 2 posts, min(3, 2) places it at position 2, the last of 3 rows.
        return headerView != null && Math.min(headerPosition, noveltyList == null ? 0 : noveltyList.size()) == position;
    }



    //item事件点击接口
    public void setListener(ItemClickListener listener) {
        // The callbacks read this field when a tap happens, not when the row is bound, so a new
        // listener takes effect on rows that are already bound.
        this.listener = listener;
    }

    //item的点击接口
    public interface ItemClickListener {
        /**
         * Receives the bean captured at bind time from taps on the counts, the count icons, the
         * bottom bar, the image and the caption.
         */
        void onItemClick(NoveltyTableBean noveltyBean);

        /**
         * Receives the post's userId from a tap on the avatar or on the name.
         */
        void onUserClick(String userId);

        /**
         * Receives the post's id from the not-like button. The adapter hides the overlay but
         * leaves removing the post to the listener.
         */
        void onNoLike(String noveltyId);
    }


    /**
     * Wraps the supplied header view unchanged. Its layout params are set in onBindViewHolder.
     */
    private static class HeaderHolder extends RecyclerView.ViewHolder {

        HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Placeholder row for content types the adapter does not render. It binds no post data.
     */
    private class FreshDefaultHolder extends RecyclerView.ViewHolder {
        RelativeLayout showLayout;

        FreshDefaultHolder(View v) {
            super(v);
            showLayout = (RelativeLayout) v.findViewById(R.id.showRLT);
            // The size is set once, when the holder is created, because it depends on no bean:
            // itemWidth by maxImageHeight.
            ViewLayoutUtil.setExactSize(showLayout, itemWidth, maxImageHeight);
        }

        /**
         * 设置空的点击事件，拦截点击但不做任何跳转。
         */
        void bindClickListener() {
            showLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

    }

    /**
     * Holds the views of a video post. A CustomMediaPlayer serves as both the thumbnail and the
     * player, and the rest is the author, counts, upload state, footprint card and not-like
     * overlay.
     */
    private class VideoHolder extends RecyclerView.ViewHolder {
        CustomMediaPlayer videoPlayer;
        CertifiedHead userHead;
        TextView loveNumView;
        TextView userNameView;
        TextView commentNumView;
        private TextView choiceView;
        ImageView commendImage;
        ImageView loveImage;
        RelativeLayout sendStateLayout;
        ImageView reSendImage;
        ImageView quiteSendImage;
        RelativeLayout showTipLayout;
        LinearLayout state1Layout;
        RelativeLayout bottomLayout;
        RelativeLayout trackLayout;
        private MImageView trackImage;
        private TextView trackNameView;
        private TextView trackInfoView;
        private TextView trackClickView;
        private FrameLayout userClassifyLayout;
        private TextView userClassifyView;
        private FrameLayout notLikeLayout;
        private Button cancelButton;
        private Button noLikeButton;

        /**
         * Looks up every child view once, so each bind only sets values. The casts require these
         * ids to have these view types in video_item_view.
         */
        VideoHolder(View v) {
            super(v);
            videoPlayer = (CustomMediaPlayer) v.findViewById(R.id.customPlayVideo);
            userHead = (CertifiedHead) v.findViewById(R.id.userHead);
            commentNumView = (TextView) v.findViewById(R.id.commendNum);
            loveNumView = (TextView) v.findViewById(R.id.loveNum);
            userNameView = (TextView) v.findViewById(R.id.userName);
            choiceView = (TextView) v.findViewById(R.id.tvChoice);
            commendImage = (ImageView) v.findViewById(R.id.imageCommend);
            loveImage = (ImageView) v.findViewById(R.id.imageLove);
            sendStateLayout = (RelativeLayout) v.findViewById(R.id.sendState);
            reSendImage = (ImageView) v.findViewById(R.id.reSendImage);
            quiteSendImage = (ImageView) v.findViewById(R.id.quiteSendImage);
            showTipLayout = (RelativeLayout) v.findViewById(R.id.showTipRL);
            state1Layout = (LinearLayout) v.findViewById(R.id.state1Line);
            bottomLayout = (RelativeLayout) v.findViewById(R.id.bottomRelativeLayout);
            trackLayout = (RelativeLayout) v.findViewById(R.id.rlTrack);
            trackImage = (MImageView) v.findViewById(R.id.mivTrackImage);
            trackNameView = (TextView) v.findViewById(R.id.tvTrackName);
            trackInfoView = (TextView) v.findViewById(R.id.tvTrackInfo);
            trackClickView = (TextView) v.findViewById(R.id.tvTrackClick);
            userClassifyLayout = (FrameLayout) v.findViewById(R.id.flUserClassify);
            userClassifyView = (TextView) v.findViewById(R.id.tvUserClassify);
            notLikeLayout = (FrameLayout) v.findViewById(R.id.flNotLike);
            cancelButton = (Button) v.findViewById(R.id.btnCancel);
            noLikeButton = (Button) v.findViewById(R.id.btnNoLike);
        }

        /**
         * Takes a data index, not an adapter position. The not-like overlay is hidden first
         * because a recycled holder may have been left showing it.
         */
        void bind(final int currentPosition) {
            notLikeLayout.setVisibility(View.GONE);
            // A null entry skips the rest of the method, so every view keeps what the recycled
            // holder last showed.
            final NoveltyTableBean bean = noveltyList.get(currentPosition);
            if (bean != null) {
                // A long press on the thumbnail opens the not-like overlay. Returning true
                // consumes the press, so no click fires after it.
                videoPlayer.thumbImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        notLikeLayout.setVisibility(View.VISIBLE);
                        return true;
                    }
                });
                // Reports the post to the listener, then closes the overlay.
                noLikeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onNoLike(bean.getNoveltyId());
                        }
                        notLikeLayout.setVisibility(View.GONE);
                    }
                });
                // Tapping the overlay outside its buttons dismisses it, the same as the cancel
                // button.
                notLikeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notLikeLayout.setVisibility(View.GONE);
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notLikeLayout.setVisibility(View.GONE);
                    }
                });
                // The comment count, like count, their icons and the bottom bar all open the post
                // through onItemClick with the bean captured here.
                commentNumView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(bean);
                        }
                    }
                });
                loveNumView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(bean);
                        }
                    }
                });
                commendImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(bean);
                        }
                    }
                });
                loveImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(bean);
                        }
                    }
                });
                bottomLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(bean);
                        }
                    }
                });
                // The avatar and the name both report the author's userId.
                userHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onUserClick(bean.getUserId());
                        }
                    }
                });
                userNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onUserClick(bean.getUserId());
                        }
                    }
                });
                // These defaults apply when there is no first image or no first tag. Width and
                // height stay 0, direction stays 0, and url and totalTime stay empty.
                int imageWidth = 0;
                int imageHeight = 0;
                int direction = 0;
                String url = "";
                String totalTime = "";
                //计算这个item的具体高度，限制在最小和最大高度之间
                if (bean.getImageBeanList() != null && bean.getImageBeanList().size() > 0 && bean.getImageBeanList().get(0) != null) {
                    // Clamps the first image's height into [min, max]. With 480 and 720: 300
                    // becomes 480, 1000 becomes 720, and 600 stays 600.
                    currentImageHeight = bean.getImageBeanList().get(0).getImageHeight();
                    if (currentImageHeight < minImageHeight) {
                        currentImageHeight = minImageHeight;
                    } else if (currentImageHeight > maxImageHeight) {
                        currentImageHeight = maxImageHeight;
                    }
                    // The player and the tip layout get the same size, so the tip covers the video
                    // area exactly.
                    ViewLayoutUtil.setExactSize(videoPlayer, itemWidth, currentImageHeight);
                    ViewLayoutUtil.setExactSize(showTipLayout, itemWidth, currentImageHeight);
                    // Type "1" uses the local path. Any other type uses the network URL.
                    if ("1".equals(bean.getImageBeanList().get(0).getType())) {
                        url = bean.getImageBeanList().get(0).getLocalImageUrl();
                    } else {
                        url = bean.getImageBeanList().get(0).getInternetImageUrl();
                    }
                    // Only the first tag of the first image is read. The image's width and height
                    // are also read only here, so a video without tags keeps both at 0.
                    if (bean.getImageBeanList().get(0).getTagViewBeanList() != null && bean.getImageBeanList().get(0).getTagViewBeanList().size() > 0 && bean.getImageBeanList().get(0).getTagViewBeanList().get(0) != null) {
                        //读取第一个标签的数据
                        TagViewBean tagAttribute = bean.getImageBeanList().get(0).getTagViewBeanList().get(0);
                        // The tag's direction and message are passed to setUp below.
                        direction = tagAttribute.getDirection();
                        totalTime = tagAttribute.getTabMessage();
                        imageWidth = bean.getImageBeanList().get(0).getImageWidth();
                        imageHeight = bean.getImageBeanList().get(0).getImageHeight();

                    }
                }

                // A width smaller than the height means portrait (0), and anything else means
                // landscape (1). So 720x1280 gives 0, 1280x720 gives 1, and a video with no tag
                // (0x0) gives 1.
                int type = 0;//0为竖屏，1为横屏
                if (imageWidth < imageHeight) {//竖屏
                    type = 0;
                } else {
                    type = 1;//横屏
                }

                // The tag message is the first argument, and the direction goes through
                // DurationFormatter as the single extra object.
                videoPlayer.setUp(totalTime, 0, new Object[]{DurationFormatter.formatDuration(direction)});

                // A URL starting with "http" loads from the network. Anything else, including the
                // empty default, loads as a local path. FIT_CENTER keeps the whole frame visible
                // inside the clamped box.
                if (url != null && url.length() > 0 && url.startsWith("http")) {
                    ImageLoader.builder()
                            .loadResized(videoPlayer.thumbImageView, url, 800, 800)
                            .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                            .setScaleType(ImageLoader.ScaleType.FIT_CENTER)
                            .useDefaultPlaceholders()
                            .apply();
                } else {
                    ImageLoader.builder()
                            .loadResized(videoPlayer.thumbImageView, url, 800, 800)
                            .setSourceType(ImageLoader.SourceType.LocalUrl)
                            .setScaleType(ImageLoader.ScaleType.FIT_CENTER)
                            .useDefaultPlaceholders()
                            .apply();
                }
                // The orientation is copied into a final local so the anonymous listener below can
                // capture it.
                final int orientationCopy = type;
                videoPlayer.fullscreenButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Does nothing while currentState is 6. When currentScreen is 2, backPress
                        // is called. Otherwise the fullscreen orientation is set and fullscreen
                        // starts.
                        if (videoPlayer.currentState != 6) {
                            if (videoPlayer.currentScreen == 2) {
                                CustomVideoPlayer.backPress();
                            } else {
                                //根据视频的宽高决定全屏的方向
                                if (orientationCopy == 0) {//竖屏：视频的高大于宽

                                    // fullscreenOrientation is a static field of CustomVideoPlayer
                                    // shared by every player, so it is set right before each
                                    // startFullscreen.
                                    CustomVideoPlayer.fullscreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                                } else {//横屏
                                    CustomVideoPlayer.fullscreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                                }
                                videoPlayer.startFullscreen();

                            }
                        }
                    }
                });
                // The avatar always loads from the network, with the "-1" show suffix appended, as
                // a center-cropped circle. The default shape shows until the image arrives.
                ImageLoader.builder()
                        .loadResized(userHead.getUserHead(), ImageUrlSuffix.appendAvatarShowSuffix(bean.getUserHeadUrl(), "-1"), 400, 400)
                        .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                        .asCircle()
                        .setPlaceholder(R.drawable.user_default_image_shape)
                        .apply();
                // The name shown is the remark name if it is non-empty, otherwise the nickname,
                // otherwise the raw userId.
                if (bean.getUserRemarkName() != null && bean.getUserRemarkName().length() > 0) {
                    userNameView.setText(bean.getUserRemarkName());
                } else {
                    if (bean.getUserNickName() != null && bean.getUserNickName().length() > 0) {
                        userNameView.setText(bean.getUserNickName());
                    } else {
                        userNameView.setText(bean.getUserId());
                    }
                }

                String signString = bean.getPublishMessage();
                if (signString != null && signString.length() > 0) {
                    if (videoPlayer != null) {
                        //使用正则表达式去除 回车换行符 空格字符
                        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                        Matcher m = p.matcher(signString);
                        signString = m.replaceAll("");
                        videoPlayer.setPublishMessage(signString);
                        if(videoPlayer.publishMessageView != null){
                            // Tapping the caption opens the post, but only when the player exposes
                            // a caption view.
                            videoPlayer.publishMessageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onItemClick(bean);
                                    }
                                }
                            });
                        }
                    }
                }else {
                    // An empty caption clears any text left over from a recycled row.
                    videoPlayer.setPublishMessage("");
                }


                // Counts are shown as the strings the bean holds. A missing or empty value shows
                // "0".
                String loveNum = bean.getFabulousNum();
                if (loveNum != null && loveNum.length() > 0) {
                    loveNumView.setText(loveNum);
                } else {
                    loveNumView.setText("0");
                }

                String commentNum = bean.getCommentNum();
                if (commentNum != null && commentNum.length() > 0) {
                    commentNumView.setText(commentNum);
                } else {
                    commentNumView.setText("0");
                }

                // Only the value "1" shows the featured label.
                if ("1".equals(bean.getChoiceness())) {
                    choiceView.setVisibility(View.VISIBLE);
                } else {
                    choiceView.setVisibility(View.GONE);
                }
                // User type "0" hides the avatar tip and the classify badge. Any other type shows
                // the tip, and shows the badge only when the classify text is non-empty.
                if ("0".equals(bean.getUserType())) {
                    userHead.setTipVisible(false);
                    userClassifyLayout.setVisibility(View.GONE);
                } else {
                    userHead.setTipVisible(true);
                    String classifyString = bean.getUserClassify();
                    if (AppUtil.allNotEmpty(classifyString)) {
                        userClassifyLayout.setVisibility(View.VISIBLE);
                        userClassifyView.setText(classifyString);
                    } else {
                        userClassifyLayout.setVisibility(View.GONE);
                    }
                }
                // Flag "0" shows the unpressed icon with a grey count. Any other value shows the
                // pressed icon with a red count.
                if ("0".equals(bean.getNoveltyFlag())) {
                    loveImage.setImageResource(R.mipmap.home_love_novelty_num);
                    loveNumView.setTextColor(Color.parseColor("#c8c8c8"));
                } else {
                    loveImage.setImageResource(R.mipmap.have_pressed);
                    loveNumView.setTextColor(Color.parseColor("#ff3d55"));
                }
                //设置上传状态
                if ("2".equals(bean.getSendState())) {//提示发送失败，重新发送，或者删除
                    // The failed state shows the banner without its progress line, together with
                    // the resend and delete buttons.
                    sendStateLayout.setVisibility(View.VISIBLE);
                    state1Layout.setVisibility(View.GONE);
                    reSendImage.setVisibility(View.VISIBLE);
                    quiteSendImage.setVisibility(View.VISIBLE);
                    // Requests the send again by uuid and marks the bean as "1" at once.
                    // notifyDataSetChanged then rebinds every row, so this one redraws in the
                    // uploading state.
                    reSendImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NoveltySendHelper.sendPendingNovelty(context, bean.getUuid());
                            bean.setSendState("1");
                            notifyDataSetChanged();
                        }
                    });
                    // Deletes through the helper by noveltyId, then drops every matching bean from
                    // the list. The full redraw is required because the item count has changed.
                    quiteSendImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NoveltySendHelper.deleteNovelty(context, bean.getNoveltyId());
                            removeNovelty(bean.getNoveltyId());
                            notifyDataSetChanged();
                        }
                    });
                    // The empty listener makes the banner clickable, so taps on it are consumed
                    // and do not reach the views under it.
                    sendStateLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                        }
                    });
                } else if ("1".equals(bean.getSendState())) {//上传中
                    //判断是否是正在发送的状态
                    sendStateLayout.setVisibility(View.VISIBLE);
                    // The uploading state shows the progress line and hides both action buttons.
                    state1Layout.setVisibility(View.VISIBLE);
                    reSendImage.setVisibility(View.GONE);
                    quiteSendImage.setVisibility(View.GONE);
                    sendStateLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                        }
                    });
                } else {//正常状态
                    // Any other send state, including null, hides the banner.
                    sendStateLayout.setVisibility(View.GONE);
                }
                // printFoot holds a JSON object for an attached footprint card. The card is shown
                // only when that string is non-empty.
                String mTrackJson = bean.getPrintFoot();
                if (AppUtil.allNotEmpty(mTrackJson)) {
                    if (mTrackJson != null && mTrackJson.length() > 0) {
                        try {
                            // The card is made visible before parsing. If parsing throws, the card
                            // stays visible, and the views not yet set keep their previous
                            // content.
                            trackLayout.setVisibility(View.VISIBLE);

                            JSONObject trackJSON = new JSONObject(mTrackJson);
                            // getString throws JSONException when "id" is missing, which skips the
                            // rest of this block.
                            final String id = trackJSON.getString("id");
                            if (AppUtil.allNotEmpty(id)) {
                                // Both the card and its link text open the track page with this id
                                // through ARouter. The listeners are attached only when the id is
                                // non-empty.
                                trackClickView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ARouter.getInstance().build("/main/TrackInfoActivity")
                                                .withString("printfootId", id)
                                                .navigation();
                                    }
                                });
                                trackLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ARouter.getInstance().build("/main/TrackInfoActivity")
                                                .withString("printfootId", id)
                                                .navigation();
                                    }
                                });
                            }
                            // isNull is true for an absent key and for a JSON null, so either one
                            // skips loading the cover.
                            if (!trackJSON.isNull("coverImgUrl")) {
                                String coverImgUrl = trackJSON.getString("coverImgUrl");
                                ImageLoader.builder()
                                        .loadResized(trackImage, coverImgUrl, 400, 400)
                                        .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                                        .useDefaultPlaceholders()
                                        .apply();
                            }


                            String cityString = null;
                            if (!trackJSON.isNull("cityName")) {
                                cityString = trackJSON.getString("cityName");
                            }
                            String nameString = null;
                            if (!trackJSON.isNull("name")) {
                                nameString = trackJSON.getString("name");
                            }
                            String totalName = null;
                            // The name line is "city • name" when a city is present, otherwise
                            // just the name. If there is no name, the text view is left unchanged.
                            if (nameString != null) {
                                if (AppUtil.allNotEmpty(cityString)) {
                                    totalName = cityString + " • " + nameString;
                                } else {
                                    totalName = nameString;
                                }
                                trackNameView.setText(totalName);
                            }
                            //商圈或县
                            String businessAreaName = "";
                            if (!trackJSON.isNull("businessAreaName")) {
                                businessAreaName = trackJSON.getString("businessAreaName");
                            }
                            // When the business area is missing or empty, the county name is used
                            // instead.
                            if (businessAreaName.length() == 0) {
                                if (!trackJSON.isNull("countyName")) {
                                    businessAreaName = trackJSON.getString("countyName");
                                }
                            }
                            String costString = "";
                            if (!trackJSON.isNull("cost")) {
                                // getDouble accepts a number or a numeric string and throws
                                // JSONException for anything else. A cost of 35 becomes "35.0".
                                costString = String.valueOf(trackJSON.getDouble("cost"));
                            }
                            // A missing cost shows as "人均: 0.0", and a present one is prefixed the
                            // same way. Either way costString is never empty after this point.
                            if (TextUtils.isEmpty(costString)) {
                                costString = "人均: 0.0";
                            } else {
                                costString = "人均: " + costString;
                            }
                            String classifyNamesString = "";
                            if (!trackJSON.isNull("classifyNames")) {
                                classifyNamesString = trackJSON.getString("classifyNames");
                                if (classifyNamesString != null && classifyNamesString.length() > 0) {
                                    // Only the first comma-separated category is kept. For
                                    // example, "A,B,C" becomes "A", and a value without a comma
                                    // stays as it is.
                                    int index = classifyNamesString.indexOf(",");
                                    if (index != -1) {
                                        classifyNamesString = classifyNamesString.substring(0, index);
                                    }
                                } else {
                                    classifyNamesString = "";
                                }
                            }
                            String allInfo = "";
                            // With area "X", cost 35 and category "A" the line is "X | 人均: 35.0 |
                            // A". Without an area it is "人均: 35.0 | A".
                            if (businessAreaName.length() != 0) {
                                allInfo = businessAreaName + " | " + costString;
                            } else {
                                allInfo = costString;
                            }
                            if (allInfo.length() != 0) {
                                if (classifyNamesString.length() != 0) {
                                    allInfo = allInfo + " | " + classifyNamesString;
                                }
                            } else {
                                allInfo = classifyNamesString;
                            }

                            trackInfoView.setText(allInfo);
                        } catch (JSONException e) {
                            // A parse failure is only logged. The row stays bound with whatever
                            // had been set before the exception.
                            e.printStackTrace();
                        }
                    } else {
                        // Hides the card when the JSON string is empty.
                        trackLayout.setVisibility(View.GONE);
                    }

                } else {
                    trackLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Holds the views of an image post. It is like VideoHolder, but has a tag overlay and a
     * caption band over the picture, and its footprint line also shows the distance from the
     * stored city.
     */
    private class ImageHolder extends RecyclerView.ViewHolder {
        MImageView imageView;
        CertifiedHead userHead;
        TextView commentNumView;
        TextView loveNumView;
        TextView userNameView;
        private TextView choiceView;
        RelativeLayout signLayout;
        TextView signTextView;
        ImageView commendImage;
        ImageView loveImage;
        RelativeLayout sendStateLayout;
        ImageView reSendImage;
        ImageView quiteSendImage;
        RelativeLayout tagLayout;
        LinearLayout state1Layout;
        RelativeLayout bottomLayout;
        RelativeLayout trackLayout;
        private MImageView trackImage;
        private TextView trackNameView;
        private TextView trackInfoView;
        private TextView trackClickView;
        private FrameLayout userClassifyLayout;
        private TextView userClassifyView;
        private FrameLayout notLikeLayout;
        private Button cancelButton;
        private Button noLikeButton;

        /**
         * Looks up every child view once. The casts require these ids to have these view types in
         * images_item_view.
         */
        public ImageHolder(View itemView) {
            super(itemView);
            imageView = (MImageView) itemView.findViewById(R.id.amItemImageView);
            userHead = (CertifiedHead) itemView.findViewById(R.id.userHead);
            commentNumView = (TextView) itemView.findViewById(R.id.commendNum);
            loveNumView = (TextView) itemView.findViewById(R.id.loveNum);
            userNameView = (TextView) itemView.findViewById(R.id.userName);
            choiceView = (TextView) itemView.findViewById(R.id.tvChoice);
            signLayout = (RelativeLayout) itemView.findViewById(R.id.showSignLayout);
            signTextView = (TextView) itemView.findViewById(R.id.showSignTextView);
            commendImage = (ImageView) itemView.findViewById(R.id.imageCommend);
            loveImage = (ImageView) itemView.findViewById(R.id.imageLove);
            sendStateLayout = (RelativeLayout) itemView.findViewById(R.id.sendState);
            reSendImage = (ImageView) itemView.findViewById(R.id.reSendImage);
            quiteSendImage = (ImageView) itemView.findViewById(R.id.quiteSendImage);
            tagLayout = (RelativeLayout) itemView.findViewById(R.id.rAddTag);
            state1Layout = (LinearLayout) itemView.findViewById(R.id.state1Line);
            bottomLayout = (RelativeLayout) itemView.findViewById(R.id.bottomRelativeLayout);
            trackLayout = (RelativeLayout) itemView.findViewById(R.id.rlTrack);
            trackImage = (MImageView) itemView.findViewById(R.id.mivTrackImage);
            trackNameView = (TextView) itemView.findViewById(R.id.tvTrackName);
            trackInfoView = (TextView) itemView.findViewById(R.id.tvTrackInfo);
            trackClickView = (TextView) itemView.findViewById(R.id.tvTrackClick);
            userClassifyLayout = (FrameLayout) itemView.findViewById(R.id.flUserClassify);
            userClassifyView = (TextView) itemView.findViewById(R.id.tvUserClassify);
            notLikeLayout = (FrameLayout) itemView.findViewById(R.id.flNotLike);
            cancelButton = (Button) itemView.findViewById(R.id.btnCancel);
            noLikeButton = (Button) itemView.findViewById(R.id.btnNoLike);
        }

        /**
         * Takes a data index. The overlay is reset first because recycled holders may have been
         * left showing it.
         */
        void bind(final int currentPosition) {
            notLikeLayout.setVisibility(View.GONE);
            final NoveltyTableBean bean = noveltyList.get(currentPosition);
            if (bean != null) {
                // A long press on the image opens the not-like overlay. Returning true consumes
                // it, so the image's click listener does not fire.
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        notLikeLayout.setVisibility(View.VISIBLE);
                        return true;
                    }
                });
                // Reports the post to the listener and closes the overlay. Removing the post is
                // left to the listener.
                noLikeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onNoLike(bean.getNoveltyId());
                        }
                        notLikeLayout.setVisibility(View.GONE);
                    }
                });
                notLikeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notLikeLayout.setVisibility(View.GONE);
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notLikeLayout.setVisibility(View.GONE);
                    }
                });
                // The image, caption band, counts, count icons and bottom bar all open the post
                // with the bean captured here.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(bean);
                        }
                    }
                });
                signLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(bean);
                        }
                    }
                });
                commentNumView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(bean);
                        }
                    }
                });
                loveNumView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(bean);
                        }
                    }
                });
                commendImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(bean);
                        }
                    }
                });
                loveImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(bean);
                        }
                    }
                });
                bottomLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(bean);
                        }
                    }
                });
                // The avatar and the name report the author's userId.
                userHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onUserClick(bean.getUserId());
                        }
                    }
                });
                userNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onUserClick(bean.getUserId());
                        }
                    }
                });
                String tagUrl = "";
                List<NoveltyImageBean> noveltyImageBeanList = bean.getImageBeanList();
                if (noveltyImageBeanList != null && noveltyImageBeanList.size() > 0) {
                    //计算这个item的具体高度，限制在最小和最大高度之间
                    currentImageHeight = noveltyImageBeanList.get(0).getImageHeight();
                    if (currentImageHeight < minImageHeight) {
                        currentImageHeight = minImageHeight;
                    } else if (currentImageHeight > maxImageHeight) {
                        currentImageHeight = maxImageHeight;
                    }
                    // The image and the tag layer get the same size, so the tag coordinates line
                    // up with the picture.
                    ViewLayoutUtil.setExactSize(imageView, itemWidth, currentImageHeight);
                    ViewLayoutUtil.setExactSize(tagLayout, itemWidth, currentImageHeight);
                    // Type "0" loads the network URL with the "3" show suffix. Any other type
                    // loads the local path. The video holder tests "1" for local instead, so a
                    // type other than "0" or "1" is treated as local here but as a network URL
                    // there.
                    if ("0".equals(noveltyImageBeanList.get(0).getType())) {
                        tagUrl = noveltyImageBeanList.get(0).getInternetImageUrl();
                        tagUrl = ImageUrlSuffix.appendShowSuffix(tagUrl, "3");
                        // CENTER_CROP fills the whole clamped box and crops any overflow.
                        ImageLoader.builder()
                                .loadResized(imageView, tagUrl, 800, 800)
                                .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                                .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                                .useDefaultPlaceholders()
                                .apply();
                    } else {
                        tagUrl = noveltyImageBeanList.get(0).getLocalImageUrl();
                        ImageLoader.builder()
                                .loadResized(imageView, tagUrl, 800, 800)
                                .setSourceType(ImageLoader.SourceType.LocalUrl)
                                .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                                .useDefaultPlaceholders()
                                .apply();
                    }
                    if (noveltyImageBeanList.get(0).getTagViewBeanList() != null && noveltyImageBeanList.get(0).getTagViewBeanList().size() > 0) {
                        if (showTags) {
                            tagLayout.setVisibility(View.VISIBLE);
                            // The tags are laid out in the same width and clamped height as the
                            // image, so they are placed relative to the drawn box.
                            TagViewManager.relayoutTagViews(tagLayout, noveltyImageBeanList.get(0).getTagViewBeanList(), itemWidth, currentImageHeight, true);

                        } else {
                            tagLayout.setVisibility(View.GONE);
                        }
                    } else {
                        tagLayout.setVisibility(View.GONE);
                    }
                } else {
                    // With no images the row uses the minimum height and clears its drawable, so a
                    // recycled row does not show the previous post's picture.
                    ViewLayoutUtil.setExactSize(imageView, itemWidth, minImageHeight);
                    imageView.setImageDrawable(null);
                    tagLayout.setVisibility(View.GONE);
                }
                // The avatar loads from the network with the "-1" suffix, as a center-cropped
                // circle with the default shape as placeholder.
                ImageLoader.builder()
                        .loadResized(userHead.getUserHead(), ImageUrlSuffix.appendAvatarShowSuffix(bean.getUserHeadUrl(), "-1"), 400, 400)
                        .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                        .asCircle()
                        .setPlaceholder(R.drawable.user_default_image_shape)
                        .apply();

                // User type "0" hides the tip and the badge. Otherwise the badge appears only when
                // classify text is present.
                if ("0".equals(bean.getUserType())) {
                    userHead.setTipVisible(false);
                    userClassifyLayout.setVisibility(View.GONE);
                } else {
                    userHead.setTipVisible(true);
                    String classifyString = bean.getUserClassify();
                    if (AppUtil.allNotEmpty(classifyString)) {
                        userClassifyLayout.setVisibility(View.VISIBLE);
                        userClassifyView.setText(classifyString);
                    } else {
                        userClassifyLayout.setVisibility(View.GONE);
                    }
                }
                // The name shown falls back from the remark name to the nickname, then to the
                // userId.
                if (bean.getUserRemarkName() != null && bean.getUserRemarkName().length() > 0) {
                    userNameView.setText(bean.getUserRemarkName());
                } else {
                    if (bean.getUserNickName() != null && bean.getUserNickName().length() > 0) {
                        userNameView.setText(bean.getUserNickName());
                    } else {
                        userNameView.setText(bean.getUserId());
                    }
                }

                String signString = bean.getPublishMessage();
                if (signString != null && signString.length() > 0) {
                    //使用正则表达式去除 回车换行符 空格字符
                    Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                    Matcher m = p.matcher(signString);
                    // Removes all whitespace. For example, "hi\n there" becomes "hithere".
                    signString = m.replaceAll("");
                    signLayout.setVisibility(View.VISIBLE);
                    // Alpha 90 out of 255 gives a translucent black band so the caption stays
                    // readable over the image.
                    signLayout.setBackgroundColor(Color.argb(90, 0, 0, 0));
                    signTextView.setText(signString);
                } else {
                    signLayout.setVisibility(View.GONE);
                }


                // A missing or empty count shows "0".
                String loveNum = bean.getFabulousNum();
                if (loveNum != null && loveNum.length() > 0) {
                    loveNumView.setText(loveNum);
                } else {
                    loveNumView.setText("0");
                }

                String commentNum = bean.getCommentNum();
                if (commentNum != null && commentNum.length() > 0) {
                    commentNumView.setText(commentNum);
                } else {
                    commentNumView.setText("0");
                }

                // Only "1" shows the featured label.
                if ("1".equals(bean.getChoiceness())) {
                    choiceView.setVisibility(View.VISIBLE);
                } else {
                    choiceView.setVisibility(View.GONE);
                }

                // Flag "0" shows the unpressed icon with a grey count. Any other value shows the
                // pressed icon with a red count.
                if ("0".equals(bean.getNoveltyFlag())) {
                    loveImage.setImageResource(R.mipmap.home_love_novelty_num);
                    loveNumView.setTextColor(Color.parseColor("#c8c8c8"));
                } else {
                    loveImage.setImageResource(R.mipmap.have_pressed);
                    loveNumView.setTextColor(Color.parseColor("#ff3d55"));
                }
                //设置上传状态
                if ("2".equals(bean.getSendState())) {//提示发送失败，重新发送，或者删除
                    // The failed state shows the banner with the resend and delete buttons and
                    // hides the progress line.
                    sendStateLayout.setVisibility(View.VISIBLE);
                    state1Layout.setVisibility(View.GONE);
                    reSendImage.setVisibility(View.VISIBLE);
                    quiteSendImage.setVisibility(View.VISIBLE);
                    reSendImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Image posts are resent by noveltyId through sendPendingImages,
                            // unlike video posts, which are resent by uuid. Marking the bean "1"
                            // and redrawing switches the row to the uploading state.
                            NoveltySendHelper.sendPendingImages(context, bean.getNoveltyId());
                            bean.setSendState("1");
                            notifyDataSetChanged();

                        }
                    });
                    quiteSendImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletes through the helper, removes every matching entry from the
                            // list, and redraws all rows because the count has changed.
                            NoveltySendHelper.deleteNovelty(context, bean.getNoveltyId());
                            removeNovelty(bean.getNoveltyId());
                            notifyDataSetChanged();
                        }
                    });
                    // The empty listener consumes taps on the banner so they do not reach the
                    // image under it.
                    sendStateLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else if ("1".equals(bean.getSendState())) {//上传中
                    //判断是否是正在发送的状态
                    sendStateLayout.setVisibility(View.VISIBLE);
                    // The uploading state shows only the progress line.
                    state1Layout.setVisibility(View.VISIBLE);
                    reSendImage.setVisibility(View.GONE);
                    quiteSendImage.setVisibility(View.GONE);
                    sendStateLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                } else {//正常状态
                    // Any other send state hides the banner.
                    sendStateLayout.setVisibility(View.GONE);
                }
                String mTrackJson = bean.getPrintFoot();
                if (AppUtil.allNotEmpty(mTrackJson)) {
                    if (mTrackJson != null && mTrackJson.length() > 0) {
                        try {
                            // The card is shown before parsing. An exception later leaves it
                            // visible, with the fields not yet set keeping their old content.
                            trackLayout.setVisibility(View.VISIBLE);

                            JSONObject trackJSON = new JSONObject(mTrackJson);
                            // A missing "id" throws here and skips the whole card update.
                            final String id = trackJSON.getString("id");
                            if (AppUtil.allNotEmpty(id)) {
                                // Both the link text and the card open the track page for this id.
                                // The listeners are attached only when the id is non-empty.
                                trackClickView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ARouter.getInstance().build("/main/TrackInfoActivity")
                                                .withString("printfootId", id)
                                                .navigation();
                                    }
                                });
                                trackLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ARouter.getInstance().build("/main/TrackInfoActivity")
                                                .withString("printfootId", id)
                                                .navigation();
                                    }
                                });
                            }
                            // A missing or null cover URL leaves the cover image as it was.
                            if (!trackJSON.isNull("coverImgUrl")) {
                                String coverImgUrl = trackJSON.getString("coverImgUrl");
                                ImageLoader.builder()
                                        .loadResized(trackImage, coverImgUrl, 400, 400)
                                        .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                                        .useDefaultPlaceholders()
                                        .apply();
                            }
                            String cityString = null;
                            if (!trackJSON.isNull("cityName")) {
                                cityString = trackJSON.getString("cityName");
                            }
                            String nameString = null;
                            if (!trackJSON.isNull("name")) {
                                nameString = trackJSON.getString("name");
                            }
                            String totalName = null;
                            // The name line is "city • name" when a city is present, otherwise
                            // just the name. If there is no name, the text is not touched.
                            if (nameString != null) {
                                if (AppUtil.allNotEmpty(cityString)) {
                                    totalName = cityString + " • " + nameString;
                                } else {
                                    totalName = nameString;
                                }
                                trackNameView.setText(totalName);
                            }
                            //商圈或县
                            String businessAreaName = "";
                            if (!trackJSON.isNull("businessAreaName")) {
                                businessAreaName = trackJSON.getString("businessAreaName");
                            }
                            // When the business area is missing or empty, the county name is used.
                            if (businessAreaName.length() == 0) {
                                if (!trackJSON.isNull("countyName")) {
                                    businessAreaName = trackJSON.getString("countyName");
                                }
                            }
                            String costString = "";
                            if (!trackJSON.isNull("cost")) {
                                // A cost of 35 gives "35.0". A non-numeric value throws and skips
                                // the rest of the card.
                                costString = String.valueOf(trackJSON.getDouble("cost"));
                            }
                            // costString always ends up non-empty: "人均: 0.0" when the cost is
                            // missing, otherwise "人均: " followed by the cost.
                            if (TextUtils.isEmpty(costString)) {
                                costString = "人均: 0.0";
                            } else {
                                costString = "人均: " + costString;
                            }
                            String classifyNamesString = "";
                            if (!trackJSON.isNull("classifyNames")) {
                                classifyNamesString = trackJSON.getString("classifyNames");
                                if (classifyNamesString != null && classifyNamesString.length() > 0) {
                                    // Only the part before the first comma is kept, so "A,B"
                                    // becomes "A".
                                    int index = classifyNamesString.indexOf(",");
                                    if (index != -1) {
                                        classifyNamesString = classifyNamesString.substring(0, index);
                                    }
                                } else {
                                    classifyNamesString = "";
                                }
                            }
                            String allInfo = "";
                            // getJSONArray throws when "point" is absent or is not an array, so
                            // the info line is then left unchanged. The array must hold exactly
                            // two numbers, latitude first and longitude second.
                            JSONArray latLngJSONArray = trackJSON.getJSONArray("point");
                            String distanceString = "";
                            if (latLngJSONArray != null && latLngJSONArray.length() == 2) {
                                double foodLat = latLngJSONArray.getDouble(0);
                                double foodLng = latLngJSONArray.getDouble(1);
                                // The stored city coordinates default to "0", and either one being
                                // "0" means no distance is shown. They are passed as strings,
                                // longitude first, followed by the post's latitude and longitude.
                                String mLng = PreferenceUtils.getString2(ActivityTracker.getContext(), "city_lng", "0");//城市经度
                                String mLat = PreferenceUtils.getString2(ActivityTracker.getContext(), "city_lat", "0");//城市纬度
                                if ("0".equals(mLat) || "0".equals(mLng)) {
                                    distanceString = "";
                                } else {
                                    double distanceData = AppUtil.distanceMeters(mLng, mLat, foodLat, foodLng);
                                    distanceString = AppUtil.formatDistance(distanceData);
                                }
                            }
                            // With area "X", cost 35, category "A" and distance "D" the line is "X
                            // | 人均: 35.0 | A | D". Each part is appended only when it is
                            // non-empty.
                            if (businessAreaName.length() != 0) {
                                allInfo = businessAreaName + " | " + costString;
                            } else {
                                allInfo = costString;
                            }
                            if (allInfo.length() != 0) {
                                if (classifyNamesString.length() != 0) {
                                    allInfo = allInfo + " | " + classifyNamesString;
                                }
                            } else {
                                allInfo = classifyNamesString;
                            }
                            if (allInfo.length() != 0) {
                                if (distanceString.length() != 0) {
                                    allInfo = allInfo + " | " + distanceString;
                                }
                            } else {
                                allInfo = distanceString;
                            }
                            trackInfoView.setText(allInfo);
                        } catch (JSONException e) {
                            // A parse failure is only logged, and the card keeps whatever was set
                            // before the exception.
                            e.printStackTrace();
                        }
                    } else {
                        // Hides the card when the JSON string is empty.
                        trackLayout.setVisibility(View.GONE);
                    }

                } else {
                    trackLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Removes every entry whose id equals noveltyId, duplicates included, and skips entries with a
     * null id. noveltyId itself must not be null because equals is called on it. Removing through
     * the iterator avoids a ConcurrentModificationException. Nothing is redrawn here, so callers
     * call notifyDataSetChanged.
     */
    private void removeNovelty(String noveltyId) {
        for (Iterator<NoveltyTableBean> iterator = noveltyList.iterator(); iterator.hasNext(); ) {
            String id = iterator.next().getNoveltyId();
            if (noveltyId.equals(id)) {
                iterator.remove();
            }
        }
    }
}
