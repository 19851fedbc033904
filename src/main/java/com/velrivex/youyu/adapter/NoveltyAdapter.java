/*
 * Supplies an AdapterView with post rows and builds one of three layouts per item: an image post,
 * a video post, or a plain placeholder, chosen from the item's content type. getView reuses
 * recycled rows through a holder kept in the view tag. Each holder's bind copies one item's media,
 * author, caption, counts, like state, send state and optional place card into its views. The
 * display width and height limits are computed once in the constructor and shared by all holders.
 * Retry and cancel taps change the item or the list and then call notifyDataSetChanged, so the
 * list must be set before rows are requested.
 */
package com.velrivex.youyu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.velrivex.youyu.lib.data.table.NoveltyTableBean;
import com.velrivex.youyu.lib.http.ImageUrlSuffix;
import com.velrivex.youyu.lib.image.CertifiedHead;
import com.velrivex.youyu.lib.image.ImageLoader;
import com.velrivex.youyu.lib.image.MImageView;
import com.velrivex.youyu.lib.util.AppUtil;
import com.velrivex.youyu.lib.util.DisplayUtil;
import com.velrivex.youyu.lib.util.NetworkUtils;
import com.velrivex.youyu.lib.util.PreferenceUtils;
import com.velrivex.youyu.lib.util.ToastUtil;
import com.velrivex.youyu.lib.view.drop.ActivityTracker;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes every tap to an optional OnNoveltyClickListener, except the retry, cancel, place-card and
 * fullscreen controls, which act directly. Without a listener, taps on media, counts and author
 * are ignored.
 */
public class NoveltyAdapter extends BaseAdapter {

    /**
     * Used for inflation, preference reads, network checks, toasts and the send helper calls. The
     * context is held for the adapter's whole life.
     */
    private Context context;
    /**
     * The same list object the caller passed in, not a copy, so removals made by removeNovelty are
     * visible through getNovelties. A null list yields zero rows.
     */
    private List<NoveltyTableBean> novelties;
    /**
     * Width given to every media view and tag overlay: the screen width minus twice the stored
     * "left_params" margin.
     */
    private int imageWidth;
    /**
     * Upper limit for a media view's height, three eighths of the screen height.
     */
    private int maxImageHeight;
    /**
     * Lower limit for a media view's height, one quarter of the screen height.
     */
    private int minImageHeight;
    /**
     * Adapter-level scratch value shared by all image holders. ImageViewHolder.bind rewrites it
     * for each row before sizing the image and laying out tags, so it holds only the last bound
     * row's clamped height.
     */
    private int imageHeight;
    /**
     * When false, image rows hide their tag overlay even if the item carries tags. The change
     * takes effect on the next bind.
     */
    private boolean showTags = true;
    private OnNoveltyClickListener clickListener;

    /**
     * Reads the screen size once, so the width and height limits do not follow later rotation or
     * resizing.
     */
    public NoveltyAdapter(Context context) {
        this.context = context;

        // Example: a screen 1080 wide with a stored margin of 30 gives 1080 - 60 = 1020.
        imageWidth = DisplayUtil.getScreenWidth(context) - PreferenceUtils.getInt2(context, "left_params") * 2;
        int screenHeight = DisplayUtil.getScreenHeight(context);
        // Integer math on a 1920-pixel-high screen gives 1920 * 3 / 8 = 720 for the maximum and
        // 1920 / 4 = 480 for the minimum.
        maxImageHeight = screenHeight * 3 / 8;
        minImageHeight = screenHeight / 4;
    }

    /**
     * Returns the live list reference, which may be null if nothing was set yet.
     */
    public List<NoveltyTableBean> getNovelties() {
        return novelties;
    }

    /**
     * Stores the reference without copying and without calling notifyDataSetChanged, so the caller
     * must trigger a refresh.
     */
    public void setNovelties(List<NoveltyTableBean> novelties) {
        this.novelties = novelties;
    }

    /**
     * Only affects image rows bound after this call.
     */
    public void setShowTags(boolean showTags) {
        this.showTags = showTags;
    }

    /**
     * Pass null to ignore taps on media, counts and author.
     */
    public void setOnNoveltyClickListener(OnNoveltyClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A null list counts as empty, so getView and getItemViewType are never asked for a position
     * in that state.
     */
    @Override
    public int getCount() {
        return novelties == null ? 0 : novelties.size();
    }

    /**
     * Returns null when no list is set; otherwise it throws for an out-of-range index like
     * List.get.
     */
    @Override
    public Object getItem(int i) {
        return novelties == null ? null : novelties.get(i);
    }

    /**
     * Uses the position as the id, so ids are not stable across removals.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Inflates with a null parent, which is why the lint warning is suppressed; the row root's XML
     * layout parameters are therefore not applied. Image and video rows then size their media
     * views explicitly.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        // At most one of the three holders is filled, depending on the row's view type.
        ImageViewHolder imageViewHolder = null;
        VideoViewHolder videoViewHolder = null;
        FreshDefaultViewHolder freshDefaultViewHolder = null;

        // Each branch inflates a new row only when no recycled view is given. Otherwise it takes
        // the holder from the recycled view's tag.
        if (getItemViewType(i) == 0) {
            if (convertView == null) {
                // The holder is stored as the tag so that later recycles of this view can skip the
                // findViewById lookups.
                convertView = LayoutInflater.from(context).inflate(R.layout.images_item_view, null);
                imageViewHolder = new ImageViewHolder(convertView);
                convertView.setTag(imageViewHolder);
            } else {
                // The instanceof check guards against a recycled view of another kind. In that
                // case the holder stays null and the view is returned without being bound.
                if (convertView.getTag() instanceof ImageViewHolder) {
                    imageViewHolder = (ImageViewHolder) convertView.getTag();
                }
            }
            // bind receives the position, not the item, and looks the item up itself.
            if (imageViewHolder != null) {
                imageViewHolder.bind(i);
            }
        } else if (getItemViewType(i) == 2) {
            // Placeholder rows, for any content type other than "1" or "2", need no per-item data.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.fresh_default_item, null);
                freshDefaultViewHolder = new FreshDefaultViewHolder(convertView);
                convertView.setTag(freshDefaultViewHolder);
            } else {
                if (convertView.getTag() instanceof FreshDefaultViewHolder) {
                    freshDefaultViewHolder = (FreshDefaultViewHolder) convertView.getTag();
                }
            }
            if (freshDefaultViewHolder != null) {
                freshDefaultViewHolder.bind();
            }
        } else if (getItemViewType(i) == 1) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.video_item_view, null);
                videoViewHolder = new VideoViewHolder(convertView);
                convertView.setTag(videoViewHolder);
            } else {
                if (convertView.getTag() instanceof VideoViewHolder) {
                    videoViewHolder = (VideoViewHolder) convertView.getTag();
                }
            }
            if (videoViewHolder != null) {
                videoViewHolder.bind(i);
            }
        }

        // Returns the recycled view as-is when its tag did not match, and returns null if the type
        // is outside 0 to 2, which the mapping below never produces.
        return convertView;
    }

    /**
     * Content type "1" maps to 0 (image), "2" maps to 1 (video), and anything else, including
     * null, maps to 2 (placeholder). Assumes a non-null list, which getCount guarantees for any
     * requested position.
     */
    @Override
    public int getItemViewType(int position) {
        NoveltyTableBean bean = novelties.get(position);
        if("1".equals(bean.getContentType())){
            return 0;
        }else if("2".equals(bean.getContentType())){
            return 1;
        }else {
            return 2;
        }
    }

    /**
     * Must stay equal to the number of distinct values getItemViewType returns, so that recycled
     * views are handed back per type.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Row for items that are neither image nor video posts. It carries no data, only a fixed-size
     * area.
     */
    private class FreshDefaultViewHolder {

        /**
         * Sized to the full media width and the maximum height, the same box the largest image row
         * would use.
         */
        public FreshDefaultViewHolder(View convertView) {
            imageLayout = (RelativeLayout) convertView.findViewById(R.id.showRLT);
            ViewLayoutUtil.setExactSize(imageLayout, imageWidth, maxImageHeight);
        }

        /**
         * Attaches an empty listener, which makes the layout clickable so it takes taps itself
         * instead of letting them pass through.
         */
        public void bind() {
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        RelativeLayout imageLayout;
    }

    /**
     * Holds the views of one image row and refills them for whichever item the row is reused for.
     */
    private class ImageViewHolder {

        /**
         * Looks up each view once per inflated row. The ids must exist in the images_item_view
         * layout or the fields stay null and bind fails.
         */
        public ImageViewHolder(View convertView) {
            image = (MImageView) convertView.findViewById(R.id.amItemImageView);
            userHead = (CertifiedHead) convertView.findViewById(R.id.userHead);
            commentCountView = (TextView) convertView.findViewById(R.id.commendNum);
            likeCountView = (TextView) convertView.findViewById(R.id.loveNum);
            userNameView = (TextView) convertView.findViewById(R.id.userName);
            choiceView = (TextView) convertView.findViewById(R.id.tvChoice);
            signLayout = (RelativeLayout) convertView.findViewById(R.id.showSignLayout);
            signTextView = (TextView) convertView.findViewById(R.id.showSignTextView);
            commentIcon = (ImageView) convertView.findViewById(R.id.imageCommend);
            likeIcon = (ImageView) convertView.findViewById(R.id.imageLove);
            sendStateLayout = (RelativeLayout) convertView.findViewById(R.id.sendState);
            resendIcon = (ImageView) convertView.findViewById(R.id.reSendImage);
            cancelSendIcon = (ImageView) convertView.findViewById(R.id.quiteSendImage);

            tagLayout = (RelativeLayout) convertView.findViewById(R.id.rAddTag);
            stateLine = (LinearLayout) convertView.findViewById(R.id.state1Line);
            bottomLayout = (RelativeLayout) convertView.findViewById(R.id.bottomRelativeLayout);

            trackLayout = (RelativeLayout) convertView.findViewById(R.id.rlTrack);
            trackImage = (MImageView) convertView.findViewById(R.id.mivTrackImage);
            trackNameView = (TextView) convertView.findViewById(R.id.tvTrackName);
            trackInfoView = (TextView) convertView.findViewById(R.id.tvTrackInfo);
            trackClickView = (TextView) convertView.findViewById(R.id.tvTrackClick);

            classifyLayout = (FrameLayout) convertView.findViewById(R.id.flUserClassify);
            classifyTextView = (TextView) convertView.findViewById(R.id.tvUserClassify);
        }

        /**
         * Rewrites every listener, size, visibility and text on each call, because the row may
         * last have shown a different item. A null item leaves the row exactly as it was.
         */
        public void bind(final int i) {
            // The listeners below capture this final item, so a tap reports the item bound at that
            // time, not one looked up by position later.
            final NoveltyTableBean novelty = novelties.get(i);
            if (novelty != null) {

                // Taps on the image, caption, counts, icons and bottom bar all report the whole
                // item; taps on the avatar and name further down report only the user id.
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onNoveltyClick(novelty);
                        }
                    }
                });
                signLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onNoveltyClick(novelty);
                        }
                    }
                });
                commentCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onNoveltyClick(novelty);
                        }
                    }
                });
                likeCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onNoveltyClick(novelty);
                        }
                    }
                });

                commentIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onNoveltyClick(novelty);
                        }
                    }
                });
                likeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onNoveltyClick(novelty);
                        }
                    }
                });

                bottomLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onNoveltyClick(novelty);
                        }
                    }
                });

                // The author's avatar and name both open the user through onUserClick with the
                // item's user id.
                userHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onUserClick(novelty.getUserId());
                        }
                    }
                });

                userNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onUserClick(novelty.getUserId());
                        }
                    }
                });

                // Only the first entry of the image list is shown and sized; any further entries
                // are ignored here.
                if (novelty.getImageBeanList() != null && novelty.getImageBeanList().size() > 0) {

                    // The stored image height is used as a display height and clamped. With min
                    // 480 and max 720, a stored 300 becomes 480, 1000 becomes 720, and 600 stays
                    // 600.
                    imageHeight = novelty.getImageBeanList().get(0).getImageHeight();

                    if (imageHeight < minImageHeight) {
                        imageHeight = minImageHeight;
                    } else if (imageHeight > maxImageHeight) {
                        imageHeight = maxImageHeight;
                    }

                    // The image and its tag overlay get the same box, so tag positions computed
                    // for that box line up with the picture.
                    ViewLayoutUtil.setExactSize(image, imageWidth, imageHeight);
                    ViewLayoutUtil.setExactSize(tagLayout, imageWidth, imageHeight);

                    // Type "0" loads the network URL with a "5" suffix added by ImageUrlSuffix.
                    // Any other type loads the local path, so items not yet uploaded still show
                    // their picture.
                    if ("0".equals(novelty.getImageBeanList().get(0).getType())) {
                        String imageUrl = novelty.getImageBeanList().get(0).getInternetImageUrl();
                        imageUrl = ImageUrlSuffix.appendImageSuffix(imageUrl, "5");
                        ImageLoader.builder().loadResized(image, imageUrl, 800, 800)
                                .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                                .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                                .useDefaultPlaceholders()
                                .apply();
                    } else {
                        // Local paths are passed through without a suffix, and both branches
                        // request an 800 by 800 decode cropped to fill the view.
                        String imageUrl = novelty.getImageBeanList().get(0).getLocalImageUrl();
                        ImageLoader.builder().loadResized(image, imageUrl, 800, 800)
                                .setSourceType(ImageLoader.SourceType.LocalUrl)
                                .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                                .useDefaultPlaceholders()
                                .apply();
                    }
                    // Tags are drawn only when the first image has at least one tag and showTags
                    // is on. Every other case hides the overlay so that tags from a previous item
                    // do not remain.
                    if (novelty.getImageBeanList().get(0).getTagViewBeanList() != null
                            && novelty.getImageBeanList().get(0).getTagViewBeanList().size() > 0) {
                        if (showTags) {
                            tagLayout.setVisibility(View.VISIBLE);
                            TagViewManager.relayoutTagViews(tagLayout, novelty.getImageBeanList().get(0).getTagViewBeanList(),
                                    imageWidth, imageHeight, true);
                        } else {
                            tagLayout.setVisibility(View.GONE);
                        }
                    } else {
                        tagLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Without any image the view falls back to the minimum height and its drawable
                    // is cleared, so a recycled row does not keep the last item's picture.
                    ViewLayoutUtil.setExactSize(image, imageWidth, minImageHeight);
                    image.setImageDrawable(null);
                    tagLayout.setVisibility(View.GONE);
                }

                // The avatar URL gets a "-1" suffix and is loaded as a 400 by 400 circle, with a
                // default shape while it loads or if the URL is missing.
                String userHeadImage = ImageUrlSuffix.appendHeadSuffix(novelty.getUserHeadUrl(), "-1");
                ImageLoader.builder().loadResized(userHead.getUserHead(), userHeadImage, 400, 400)
                        .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                        .asCircle()
                        .setPlaceholder(R.drawable.user_default_image_shape)
                        .apply();

                // User type "0" hides both the avatar tip and the classify label. Any other type
                // shows the tip, and shows the label only when the classify text is non-empty.
                if("0".equals(novelty.getUserType())){
                    userHead.setTipVisible(false);
                    classifyLayout.setVisibility(View.GONE);
                }else{
                    userHead.setTipVisible(true);
                    String classify = novelty.getUserClassify();
                    if(AppUtil.allNotEmpty(classify)){
                        classifyLayout.setVisibility(View.VISIBLE);
                        classifyTextView.setText(classify);
                    }else{
                        classifyLayout.setVisibility(View.GONE);
                    }
                }

                // Shows the first non-empty of remark name and nickname, and falls back to the raw
                // user id.
                if (novelty.getUserRemarkName() != null && novelty.getUserRemarkName().length() > 0) {
                    userNameView.setText(novelty.getUserRemarkName());
                } else if (novelty.getUserNickName() != null && novelty.getUserNickName().length() > 0) {
                    userNameView.setText(novelty.getUserNickName());
                } else {
                    userNameView.setText(novelty.getUserId());
                }

                // An empty or null caption hides the caption bar completely rather than showing an
                // empty strip.
                String noveltyMsg = novelty.getPublishMessage();
                if (noveltyMsg != null && noveltyMsg.length() > 0) {
                    // The pattern removes every whitespace character, ordinary spaces included, so
                    // "a b\nc" is shown as "abc".
                    Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
                    Matcher matcher = pattern.matcher(noveltyMsg);
                    noveltyMsg = matcher.replaceAll("");
                    signLayout.setVisibility(View.VISIBLE);
                    // A black background with alpha 90 of 255 keeps the caption readable over the
                    // image.
                    signLayout.setBackgroundColor(Color.argb(90, 0, 0, 0));
                    signTextView.setText(noveltyMsg);
                } else {
                    signLayout.setVisibility(View.GONE);
                }

                // 设置点赞数量
                String likeCount = novelty.getFabulousNum();
                // Counts are shown as the raw strings from the item, with "0" in place of null or
                // empty.
                if (likeCount != null && likeCount.length() > 0) {
                    likeCountView.setText(likeCount);
                } else {
                    likeCountView.setText("0");
                }
                String comment = novelty.getCommentNum();
                if (comment != null && comment.length() > 0) {
                    commentCountView.setText(comment);
                } else {
                    commentCountView.setText("0");
                }

                // The featured label shows only for choiceness "1"; any other value, including
                // null, hides it.
                if("1".equals(novelty.getChoiceness())){
                    choiceView.setVisibility(View.VISIBLE);
                }else{
                    choiceView.setVisibility(View.GONE);
                }

                // 设置赞心的样式
                if ("0".equals(novelty.getNoveltyFlag())) {
                    // Flag "0" shows the plain heart with grey count text. Any other value,
                    // including null, shows the pressed heart with the count in red.
                    likeIcon.setImageResource(R.mipmap.home_love_novelty_num);
                    likeCountView.setTextColor(Color.parseColor("#c8c8c8"));
                } else {
                    likeIcon.setImageResource(R.mipmap.have_pressed);
                    likeCountView.setTextColor(Color.parseColor("#ff3d55"));
                }
                // Send state "2" shows retry and cancel controls over the media, "1" shows the bar
                // with its state line but no controls, and every other value hides the send-state
                // overlay.
                if ("2".equals(novelty.getSendState())) {
                    // Runs after the clamped sizing above and replaces it for this state, so the
                    // image and tag overlay take the size set by setFourThirdsSize from the
                    // display width.
                    ViewLayoutUtil.setFourThirdsSize(image, imageWidth);
                    ViewLayoutUtil.setFourThirdsSize(tagLayout, imageWidth);
                    sendStateLayout.setVisibility(View.VISIBLE);
                    stateLine.setVisibility(View.GONE);
                    resendIcon.setVisibility(View.VISIBLE);
                    cancelSendIcon.setVisibility(View.VISIBLE);
                    // Retry works only with a network connection. It restarts sending by novelty
                    // id, marks the item as state "1" at once, and refreshes so the row switches
                    // to the in-progress look without waiting for the send to finish.
                    resendIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(NetworkUtils.isNetworkAvailable(context)){
                                NoveltySendHelper.sendPendingImages(context, novelty.getNoveltyId());
                                novelty.setSendState("1");
                                notifyDataSetChanged();
                            }else {
                                ToastUtil.showNoNetwork(context);
                            }
                        }
                    });

                    // Cancel deletes the post through the send helper, then drops every list entry
                    // with the same id and refreshes. The list must therefore be modifiable.
                    cancelSendIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NoveltySendHelper.deleteNovelty(context, novelty.getNoveltyId());
                            removeNovelty(novelty.getNoveltyId());
                            notifyDataSetChanged();
                        }
                    });
                    // The empty listener makes the overlay clickable, so taps on it are consumed
                    // there and do not reach the image beneath.
                    sendStateLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else if ("1".equals(novelty.getSendState())) {
                    // State "1" keeps the overlay but hides both controls; its empty listener
                    // likewise consumes taps on it.
                    sendStateLayout.setVisibility(View.VISIBLE);
                    stateLine.setVisibility(View.VISIBLE);
                    resendIcon.setVisibility(View.GONE);
                    cancelSendIcon.setVisibility(View.GONE);
                    sendStateLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    sendStateLayout.setVisibility(View.GONE);
                }

                // The place card is filled from a JSON object stored on the item. With no JSON the
                // card is hidden, and the send-state overlay below is then anchored to the bottom
                // bar instead.
                String printfootJson = novelty.getPrintFoot();
                if(AppUtil.allNotEmpty(printfootJson)){
                    try {

                        // The card is made visible before parsing. A JSONException, including a
                        // missing "id", is only logged, and any card fields not yet set keep their
                        // previous text and image.
                        trackLayout.setVisibility(View.VISIBLE);
                        JSONObject trackJson = new JSONObject(printfootJson);

                        // getString throws when "id" is absent, which ends the whole card update
                        // through the catch block. An empty id leaves the card and its button
                        // without new listeners.
                        final String trackId = trackJson.getString("id");
                        if(AppUtil.allNotEmpty(trackId)){
                            // The card and its button open the same route, passing the id as
                            // "printfootId".
                            trackLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ARouter.getInstance()
                                            .build("/main/TrackInfoActivity")
                                            .withString("printfootId", trackId)
                                            .navigation();
                                }
                            });
                            trackClickView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ARouter.getInstance()
                                            .build("/main/TrackInfoActivity")
                                            .withString("printfootId", trackId)
                                            .navigation();
                                }
                            });
                        }

                        // 封面图片
                        if(!trackJson.isNull("coverImgUrl")){
                            // The cover URL is used exactly as stored; only the video row strips
                            // backslashes from it.
                            String trackImagePath = trackJson.getString("coverImgUrl");
                            ImageLoader.builder().loadResized(trackImage, trackImagePath, 400, 400)
                                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                                    .useDefaultPlaceholders()
                                    .apply();
                        }

                        // The city stays null when absent, and a null or empty city leaves the
                        // title without a prefix.
                        String cityName = null;
                        if(!trackJson.isNull("cityName")){
                            cityName = trackJson.getString("cityName");
                        }

                        // 名称
                        if(!trackJson.isNull("name")){
                            // With a city the title reads city, bullet, name, for example "CityA •
                            // ShopB". Without "name" the title view is left untouched.
                            String trackName = trackJson.getString("name");
                            String itemTrakName = trackName;
                            if(AppUtil.allNotEmpty(cityName)){
                                itemTrakName = cityName + " • " + trackName;
                            }
                            trackNameView.setText(itemTrakName);
                        }

                        // The business area is preferred. The county is used only when the
                        // business area is absent or empty.
                        String addressText = "";
                        if(!trackJson.isNull("businessAreaName")){
                            addressText = trackJson.getString("businessAreaName");
                        }
                        // The length check works because addressText starts as an empty string
                        // rather than null.
                        if(addressText.length() == 0 && !trackJson.isNull("countyName")){
                            addressText = trackJson.getString("countyName");
                        }

                        // Numeric "cost" wins over the string "costs". A double such as 35 is
                        // printed as "35.0", and with neither key the text reads "人均: 0".
                        String costText = "";
                        String costValue = "";
                        if(!trackJson.isNull("cost")){
                            costValue = String.valueOf(trackJson.getDouble("cost"));
                        }else if(!trackJson.isNull("costs")){
                            costValue = String.valueOf(trackJson.getString("costs"));
                        }
                        if(TextUtils.isEmpty(costValue)) {
                            costText = "人均: 0";
                        }else{
                            costText = "人均: " + costValue;
                        }

                        String thirdText = "";
                        // Only the first comma-separated classify name is kept: "Food,Bar,Cafe"
                        // becomes "Food", and a value without a comma is kept whole.
                        if(!trackJson.isNull("classifyNames")){
                            thirdText = trackJson.getString("classifyNames");
                            if(thirdText != null && thirdText.length() > 0){
                                int index = thirdText.indexOf(",");
                                if(index != -1){
                                    thirdText = thirdText.substring(0, index);
                                }
                            }else{
                                thirdText = "";
                            }
                        }

                        // 与当前城市的距离
                        JSONArray pointArray = trackJson.optJSONArray("point");
                        String distanceText;
                        // Distance is computed only when "point" is an array of exactly two
                        // numbers, read as longitude then latitude.
                        if(pointArray != null && pointArray.length() == 2){
                            double pointLng = pointArray.getDouble(0);
                            double pointLat = pointArray.getDouble(1);
                            // The current city's coordinates come from preferences with "0" as the
                            // default. If either is "0", the distance part is dropped.
                            String cityLng = PreferenceUtils.getString2(ActivityTracker.getContext(), "city_lng", "0");
                            String cityLat = PreferenceUtils.getString2(ActivityTracker.getContext(), "city_lat", "0");
                            if(!"0".equals(cityLat) && !"0".equals(cityLng)){
                                distanceText = AppUtil.formatDistance(AppUtil.distanceMeters(cityLng, cityLat, pointLng, pointLat));
                            }else{
                                distanceText = "";
                            }
                        }else{
                            distanceText = "";
                        }

                        // The info line joins, in order, address, price, first classify name and
                        // distance with " | ", skipping empty parts. Example: "AreaA | 人均: 35.0 |
                        // Food | " followed by the formatted distance.
                        if(addressText.length() != 0){
                            costText = addressText + " | " + costText;
                        }
                        // Because costText always holds at least the price label at this point,
                        // the classify name is normally appended after it rather than replacing
                        // it.
                        if(costText.length() == 0){
                            costText = thirdText;
                        }else if(thirdText.length() != 0){
                            costText = costText + " | " + thirdText;
                        }
                        // distanceText ends up holding the whole joined line, with the distance
                        // last when one was computed.
                        if(costText.length() != 0){
                            if(distanceText.length() == 0){
                                distanceText = costText;
                            }else{
                                distanceText = costText + " | " + distanceText;
                            }
                        }

                        trackInfoView.setText(distanceText);

                    } catch (JSONException e) {
                        // Parse errors are only printed, and the rest of bind carries on.
                        e.printStackTrace();
                    }
                }else{
                    trackLayout.setVisibility(View.GONE);
                }
                // Anchors the send-state overlay's bottom to the place card when it is shown and
                // to the bottom bar otherwise. addRule replaces the earlier anchor for the same
                // rule, so rebinding does not pile up anchors.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sendStateLayout.getLayoutParams();
                if(trackLayout.getVisibility() == View.VISIBLE){
                    lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rlTrack);
                }else{
                    lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.bottomRelativeLayout);
                }
                // Setting the parameters again makes the changed rule take effect on the next
                // layout pass.
                sendStateLayout.setLayoutParams(lp);
            }
        }

        /**
         * View references found once per inflated row and reused on every bind.
         */
        MImageView image;
        CertifiedHead userHead;
        TextView commentCountView;
        TextView likeCountView;
        TextView userNameView;
        /**
         * Featured label, shown only for choiceness "1".
         */
        private TextView choiceView;
        RelativeLayout signLayout;
        TextView signTextView;
        ImageView commentIcon;
        ImageView likeIcon;
        RelativeLayout sendStateLayout;
        ImageView resendIcon;
        ImageView cancelSendIcon;

        RelativeLayout tagLayout;
        LinearLayout stateLine;
        RelativeLayout bottomLayout;

        /**
         * Place-card views, filled from the item's JSON place record.
         */
        private RelativeLayout trackLayout;
        private MImageView trackImage;
        private TextView trackNameView;
        private TextView trackInfoView;
        private TextView trackClickView;

        private FrameLayout classifyLayout;
        private TextView classifyTextView;
    }

    /**
     * Holds the views of one video row. Binding mirrors the image row, but the media goes into a
     * player whose cover, duration and fullscreen button are set per item.
     */
    private class VideoViewHolder {
        CustomMediaPlayer player;
        CertifiedHead userHead;
        TextView commentCountView;
        TextView likeCountView;
        TextView userNameView;
        ImageView commentIcon;
        ImageView likeIcon;

        RelativeLayout sendStateLayout;
        ImageView resendIcon;
        ImageView cancelSendIcon;
        /**
         * Covers the same box as the player and is resized together with it in every case.
         */
        RelativeLayout tipLayout;
        LinearLayout stateLine;
        RelativeLayout bottomLayout;

        private TextView choiceView;
        private RelativeLayout trackLayout;
        private MImageView trackImage;
        private TextView trackNameView;
        private TextView trackInfoView;
        private TextView trackClickView;

        private FrameLayout classifyLayout;
        private TextView classifyTextView;

        /**
         * The ids must exist in the video_item_view layout. Those shared with the image layout
         * point to the same kinds of views.
         */
        public VideoViewHolder(View convertView) {
            player = (CustomMediaPlayer) convertView.findViewById(R.id.customPlayVideo);
            userHead = (CertifiedHead) convertView.findViewById(R.id.userHead);
            commentCountView = (TextView) convertView.findViewById(R.id.commendNum);
            likeCountView = (TextView) convertView.findViewById(R.id.loveNum);
            userNameView = (TextView) convertView.findViewById(R.id.userName);
            choiceView = (TextView) convertView.findViewById(R.id.tvChoice);
            commentIcon = (ImageView) convertView.findViewById(R.id.imageCommend);
            likeIcon = (ImageView) convertView.findViewById(R.id.imageLove);

            sendStateLayout = (RelativeLayout) convertView.findViewById(R.id.sendState);
            resendIcon = (ImageView) convertView.findViewById(R.id.reSendImage);
            cancelSendIcon = (ImageView) convertView.findViewById(R.id.quiteSendImage);
            tipLayout = (RelativeLayout) convertView.findViewById(R.id.showTipRL);
            stateLine = (LinearLayout) convertView.findViewById(R.id.state1Line);
            bottomLayout = (RelativeLayout) convertView.findViewById(R.id.bottomRelativeLayout);

            trackLayout = (RelativeLayout) convertView.findViewById(R.id.rlTrack);
            trackImage = (MImageView) convertView.findViewById(R.id.mivTrackImage);
            trackNameView = (TextView) convertView.findViewById(R.id.tvTrackName);
            trackInfoView = (TextView) convertView.findViewById(R.id.tvTrackInfo);
            trackClickView = (TextView) convertView.findViewById(R.id.tvTrackClick);

            classifyLayout = (FrameLayout) convertView.findViewById(R.id.flUserClassify);
            classifyTextView = (TextView) convertView.findViewById(R.id.tvUserClassify);
        }

        /**
         * Rewrites all listeners and contents for the item at this position. A null item leaves
         * the recycled row unchanged.
         */
        public void bind(int i) {

            // Captured as final so that the listeners report this item even after the row is
            // recycled.
            final NoveltyTableBean novelty = novelties.get(i);
            if (novelty != null) {

                // Unlike the image row, the media area itself gets no listener here. The caption
                // view inside the player is wired further down, and only when a caption exists.
                commentCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onNoveltyClick(novelty);
                        }
                    }
                });
                likeCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onNoveltyClick(novelty);
                        }
                    }
                });

                commentIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onNoveltyClick(novelty);
                        }
                    }
                });
                likeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onNoveltyClick(novelty);
                        }
                    }
                });

                bottomLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onNoveltyClick(novelty);
                        }
                    }
                });

                userHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onUserClick(novelty.getUserId());
                        }
                    }
                });

                userNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onUserClick(novelty.getUserId());
                        }
                    }
                });

                // These defaults are used when the item has no media entry. Width and height 0
                // then lead to orientation 1 below, and the thumbnail load gets an empty path.
                int videoWidth = 0;
                int videoHeight = 0;
                int videoDuration = 0;
                String videoUrl = "";
                String videoCover = "";

                // Only the first media entry is read, and a null first entry is skipped like an
                // empty list.
                if (novelty.getImageBeanList() != null && novelty.getImageBeanList().size() > 0
                        && novelty.getImageBeanList().get(0) != null) {

                    // Clamped like the image height, but kept in a local variable, so the
                    // adapter's shared imageHeight is not changed by video rows.
                    int displayHeight = novelty.getImageBeanList().get(0).getImageHeight();
                    if (displayHeight < minImageHeight) {
                        displayHeight = minImageHeight;
                    } else if (displayHeight > maxImageHeight) {
                        displayHeight = maxImageHeight;
                    }

                    ViewLayoutUtil.setExactSize(player, imageWidth, displayHeight);
                    ViewLayoutUtil.setExactSize(tipLayout, imageWidth, displayHeight);

                    // Here type "1" selects the local path and any other type the network URL,
                    // which is the reverse of the image row's type test.
                    if ("1".equals(novelty.getImageBeanList().get(0).getType())) {
                        videoUrl = novelty.getImageBeanList().get(0).getLocalImageUrl();
                    } else {
                        videoUrl = novelty.getImageBeanList().get(0).getInternetImageUrl();
                    }

                    // The duration and cover string come from the first tag entry: getDirection
                    // gives the duration and getTabMessage the cover. Width and height are read
                    // only when such a tag exists, so without one they stay 0.
                    if (novelty.getImageBeanList().get(0).getTagViewBeanList() != null
                            && novelty.getImageBeanList().get(0).getTagViewBeanList().size() > 0
                            && novelty.getImageBeanList().get(0).getTagViewBeanList().get(0) != null) {
                        videoDuration = novelty.getImageBeanList().get(0).getTagViewBeanList().get(0).getDirection();
                        videoCover = novelty.getImageBeanList().get(0).getTagViewBeanList().get(0).getTabMessage();

                        videoWidth = novelty.getImageBeanList().get(0).getImageWidth();
                        videoHeight = novelty.getImageBeanList().get(0).getImageHeight();
                    }
                }

                // The formatted duration is passed to the player as its only extra setup argument.
                Object durTime = DurationFormatter.formatDuration(videoDuration);
                int currentOrientation = 0;
                // Width smaller than height gives 0. Equal sizes, including the 0 by 0 default,
                // give 1.
                if (videoWidth < videoHeight) {
                    currentOrientation = 0;
                } else {
                    currentOrientation = 1;
                }

                // Hands the player the cover string and the formatted duration. The thumbnail
                // image is then loaded separately from the video URL.
                player.setUp(videoCover, 0,
                        new Object[]{durTime});

                // Any URL starting with "http" is loaded from the network; everything else,
                // including an empty string, is treated as a local path. Both are scaled to fit
                // inside the thumbnail rather than cropped.
                if (videoUrl != null && videoUrl.length() > 0 && videoUrl.startsWith("http")) {
                    ImageLoader.builder().loadResized(player.thumbImageView, videoUrl, 800, 800)
                            .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                            .setScaleType(ImageLoader.ScaleType.FIT_CENTER)
                            .useDefaultPlaceholders()
                            .apply();
                } else {
                    ImageLoader.builder().loadResized(player.thumbImageView, videoUrl, 800, 800)
                            .setSourceType(ImageLoader.SourceType.LocalUrl)
                            .setScaleType(ImageLoader.ScaleType.FIT_CENTER)
                            .useDefaultPlaceholders()
                            .apply();
                }

                // Copied into a final local so that the click listener below can capture it.
                final int clickOrientation = currentOrientation;

                // Replaces the player's fullscreen handler for this row. State 6 ignores the tap,
                // screen 2 backs out of fullscreen, and otherwise the orientation is chosen from
                // this item's size before entering fullscreen.
                player.fullscreenButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (player.currentState == 6) {
                            return;
                        }
                        if (player.currentScreen == 2) {
                            CustomVideoPlayer.backPress();
                        } else {
                            // 按视频宽高选择全屏方向
                            if (clickOrientation == 0) {
                                // fullscreenOrientation is a static field, so it is shared by
                                // every player and must be set right before startFullscreen.
                                // Orientation 0 maps to 1, and anything else maps to 0.
                                CustomVideoPlayer.fullscreenOrientation = 1;
                            } else {
                                CustomVideoPlayer.fullscreenOrientation = 0;
                            }
                            player.startFullscreen();
                        }
                    }
                });

                // The same avatar handling as the image row: a "-1" suffix, 400 by 400, drawn as a
                // circle with a default placeholder.
                String userHeadImage = ImageUrlSuffix.appendHeadSuffix(novelty.getUserHeadUrl(), "-1");
                ImageLoader.builder().loadResized(userHead.getUserHead(), userHeadImage, 400, 400)
                        .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                        .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                        .asCircle()
                        .setPlaceholder(R.drawable.user_default_image_shape)
                        .apply();

                if (novelty.getUserRemarkName() != null && novelty.getUserRemarkName().length() > 0) {
                    userNameView.setText(novelty.getUserRemarkName());
                } else if (novelty.getUserNickName() != null && novelty.getUserNickName().length() > 0) {
                    userNameView.setText(novelty.getUserNickName());
                } else {
                    userNameView.setText(novelty.getUserId());
                }

                // Whitespace is removed as in the image row. An empty caption sets an empty string
                // on the player instead of hiding a view.
                String noveltyMsg = novelty.getPublishMessage();
                if (noveltyMsg != null && noveltyMsg.length() > 0) {
                    Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
                    Matcher matcher = pattern.matcher(noveltyMsg);
                    noveltyMsg = matcher.replaceAll("");
                    player.setPublishMessage(noveltyMsg);
                    // The caption listener is attached only when a caption exists. A recycled row
                    // showing an empty caption keeps whatever listener it had before.
                    player.publishMessageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickListener != null) {
                                clickListener.onNoveltyClick(novelty);
                            }
                        }
                    });
                } else {
                    player.setPublishMessage("");
                }

                // 设置点赞数量
                String likeCount = novelty.getFabulousNum();
                if (likeCount != null && likeCount.length() > 0) {
                    likeCountView.setText(likeCount);
                } else {
                    likeCountView.setText("0");
                }
                String comment = novelty.getCommentNum();
                if (comment != null && comment.length() > 0) {
                    commentCountView.setText(comment);
                } else {
                    commentCountView.setText("0");
                }

                if("1".equals(novelty.getChoiceness())){
                    choiceView.setVisibility(View.VISIBLE);
                }else{
                    choiceView.setVisibility(View.GONE);
                }


                if("0".equals(novelty.getUserType())){
                    userHead.setTipVisible(false);
                    classifyLayout.setVisibility(View.GONE);
                }else{
                    userHead.setTipVisible(true);
                    String classify = novelty.getUserClassify();
                    if(AppUtil.allNotEmpty(classify)){
                        classifyLayout.setVisibility(View.VISIBLE);
                        classifyTextView.setText(classify);
                    }else{
                        classifyLayout.setVisibility(View.GONE);
                    }
                }

                // 设置点赞心的样式
                if ("0".equals(novelty.getNoveltyFlag())) {
                    likeIcon.setImageResource(R.mipmap.home_love_novelty_num);
                    likeCountView.setTextColor(Color.parseColor("#c8c8c8"));
                } else {
                    likeIcon.setImageResource(R.mipmap.have_pressed);
                    likeCountView.setTextColor(Color.parseColor("#ff3d55"));
                }
                // The send-state rules match the image row: "2" shows retry and cancel, "1" shows
                // only the state line, and anything else hides the overlay.
                if ("2".equals(novelty.getSendState())) {

                    // Replaces the clamped size set earlier for both the player and its tip
                    // overlay while the item waits to be resent.
                    ViewLayoutUtil.setFourThirdsSize(player, imageWidth);
                    ViewLayoutUtil.setFourThirdsSize(tipLayout, imageWidth);
                    sendStateLayout.setVisibility(View.VISIBLE);
                    stateLine.setVisibility(View.GONE);
                    resendIcon.setVisibility(View.VISIBLE);
                    cancelSendIcon.setVisibility(View.VISIBLE);

                    // Unlike the image row, retry sends by the item's uuid through
                    // sendPendingNovelty. It then marks the item as state "1" and refreshes, and
                    // only does so when a network is available.
                    resendIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(NetworkUtils.isNetworkAvailable(context)){
                                // The state changes to "1" right after the call returns, without
                                // waiting for the send result.
                                NoveltySendHelper.sendPendingNovelty(context, novelty.getUuid());
                                novelty.setSendState("1");
                                notifyDataSetChanged();
                            }else {
                                ToastUtil.showNoNetwork(context);
                            }
                        }
                    });

                    // Cancel deletes by novelty id and then removes every matching entry from the
                    // list before refreshing.
                    cancelSendIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NoveltySendHelper.deleteNovelty(context, novelty.getNoveltyId());
                            removeNovelty(novelty.getNoveltyId());
                            notifyDataSetChanged();
                        }
                    });

                    // An empty listener so that taps on the overlay stop there.
                    sendStateLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else if ("1".equals(novelty.getSendState())) {
                    sendStateLayout.setVisibility(View.VISIBLE);
                    stateLine.setVisibility(View.VISIBLE);
                    resendIcon.setVisibility(View.GONE);
                    cancelSendIcon.setVisibility(View.GONE);
                    sendStateLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                } else {
                    sendStateLayout.setVisibility(View.GONE);
                }

                // Same place-card parsing as the image row, with two differences: backslashes are
                // stripped from the cover URL, and no distance is added.
                String printfootJson = novelty.getPrintFoot();
                if(AppUtil.allNotEmpty(printfootJson)){
                    try {

                        // Made visible before parsing. If parsing fails, only the fields set
                        // before the error are updated.
                        trackLayout.setVisibility(View.VISIBLE);
                        JSONObject trackJson = new JSONObject(printfootJson);

                        final String trackId = trackJson.getString("id");
                        if(AppUtil.allNotEmpty(trackId)){
                            trackLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ARouter.getInstance()
                                            .build("/main/TrackInfoActivity")
                                            .withString("printfootId", trackId)
                                            .navigation();
                                }
                            });
                            trackClickView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ARouter.getInstance()
                                            .build("/main/TrackInfoActivity")
                                            .withString("printfootId", trackId)
                                            .navigation();
                                }
                            });
                        }

                        // 封面图片
                        if(!trackJson.isNull("coverImgUrl")){
                            // Removes every backslash from the stored cover URL before loading it.
                            String trackImagePath = trackJson.getString("coverImgUrl").replace("\\", "");
                            ImageLoader.builder().loadResized(trackImage, trackImagePath, 400, 400)
                                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                                    .useDefaultPlaceholders()
                                    .apply();
                        }

                        String cityName = null;
                        if(!trackJson.isNull("cityName")){
                            cityName = trackJson.getString("cityName");
                        }

                        // 名称
                        if(!trackJson.isNull("name")){
                            String trackName = trackJson.getString("name");
                            String itemTrakName = trackName;
                            if(AppUtil.allNotEmpty(cityName)){
                                itemTrakName = cityName + " • " + trackName;
                            }
                            trackNameView.setText(itemTrakName);
                        }

                        // The address comes from the business area, or from the county when the
                        // business area is missing or empty.
                        String addressText = "";
                        if(!trackJson.isNull("businessAreaName")){
                            addressText = trackJson.getString("businessAreaName");
                        }
                        if(addressText.length() == 0 && !trackJson.isNull("countyName")){
                            addressText = trackJson.getString("countyName");
                        }

                        // Numeric "cost" is preferred over the string "costs". A missing price
                        // shows as "人均: 0".
                        String costText = "";
                        String costValue = "";
                        if(!trackJson.isNull("cost")){
                            costValue = String.valueOf(trackJson.getDouble("cost"));
                        }else if(!trackJson.isNull("costs")){
                            costValue = String.valueOf(trackJson.getString("costs"));
                        }
                        if(TextUtils.isEmpty(costValue)) {
                            costText = "人均: 0";
                        }else{
                            costText = "人均: " + costValue;
                        }

                        String thirdText = "";
                        if(!trackJson.isNull("classifyNames")){
                            thirdText = trackJson.getString("classifyNames");
                            if(thirdText != null && thirdText.length() > 0){
                                int index = thirdText.indexOf(",");
                                if(index != -1){
                                    thirdText = thirdText.substring(0, index);
                                }
                            }else{
                                thirdText = "";
                            }
                        }

                        // The info line is address, price and first classify name joined with " |
                        // ", for example "AreaA | 人均: 35.0 | Food". There is no distance part.
                        if(addressText.length() != 0){
                            costText = addressText + " | " + costText;
                        }
                        // The result is built in thirdText, which ends up holding the whole joined
                        // line.
                        if(costText.length() != 0){
                            if(thirdText.length() == 0){
                                thirdText = costText;
                            }else{
                                thirdText = costText + " | " + thirdText;
                            }
                        }

                        trackInfoView.setText(thirdText);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    trackLayout.setVisibility(View.GONE);
                }
                // As in the image row, the overlay's bottom follows the place card when it is
                // visible and the bottom bar otherwise. The new parameters are set again so the
                // rule takes effect.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sendStateLayout.getLayoutParams();
                if(trackLayout.getVisibility() == View.VISIBLE){
                    lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rlTrack);
                }else{
                    lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.bottomRelativeLayout);
                }
                sendStateLayout.setLayoutParams(lp);
            }
        }

    }

    /**
     * Removes every entry whose novelty id equals the given id, so duplicates all go. The id must
     * be non-null, and the list must support removal.
     */
    private void removeNovelty(String id) {
        // Removing through the iterator avoids the ConcurrentModificationException that calling
        // list.remove inside a for-each loop would cause.
        Iterator<NoveltyTableBean> iterator = novelties.iterator();
        while (iterator.hasNext()) {
            // Calls equals on the argument, so entries with a null novelty id are simply skipped.
            if (id.equals(iterator.next().getNoveltyId())) {
                iterator.remove();
            }
        }
    }

    /**
     * Callbacks for row taps. They run on the thread that delivers the click, and they are skipped
     * when no listener is set.
     */
    public interface OnNoveltyClickListener {
        /**
         * Called for taps on the media, caption, counts, like and comment icons, or the bottom
         * bar, with the item bound at that moment.
         */
        void onNoveltyClick(NoveltyTableBean novelty);

        /**
         * Called for taps on the avatar or the name, with the item's user id, which may be null.
         */
        void onUserClick(String userId);
    }

}
