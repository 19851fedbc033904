/*
 * Feeds a staggered two-column grid of NoveltyTableBean posts, with an optional full-width header
 * first and an optional footer last. Each post row sizes its cover from the first image's
 * dimensions, within half to twice the column width. The cover loads from a network or a local
 * source, and the row also fills in the avatar, a display name, text and a like count.
 * useFreshContent decides which text field is shown. Header and footer presence shift the entry
 * index and the view type, and taps go to OnTopicActionListener.
 */
package com.velrivex.youyu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import java.util.regex.Pattern;

public class TopicRecyclerViewAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Column width in pixels from the constructor. Cover sizing uses integer arithmetic on it
     * throughout.
     */
    private int columnWidth;

    private View headerView;

    /**
     * Nothing in this class assigns it, so it stays null and the footer branches below are
     * skipped.
     */
    private View footerView;

    private List<NoveltyTableBean> items;

    private int maxHeight = 0;
    private int minHeight = 0;

    /**
     * true shows getFreshContent; false shows getPublishMessage.
     */
    private boolean useFreshContent = true;

    private OnTopicActionListener listener;

    public TopicRecyclerViewAdapter(Context context) {
        this.context = context;

        int padding = 16;

        // Example: on a 1080 px screen where 32 dp is 96 px, this gives (1080 − 96) / 2 = 492, so
        // maxHeight is 984 and minHeight is 246.
        columnWidth = (DisplayUtil.getScreenWidth(context) - DisplayUtil.dpToPx(context, 2 * padding)) / 2;
        maxHeight = 2 * columnWidth;
        minHeight = columnWidth / 2;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public List<NoveltyTableBean> getItems() {
        // Returns the adapter's own list reference, not a copy.
        return items;
    }

    public void setItems(List<NoveltyTableBean> items) {
        this.items = items;
    }

    public void setUseFreshContent(boolean useFreshContent) {
        this.useFreshContent = useFreshContent;
    }

    @Override
    public int getItemCount() {
        // Header and footer rows, when set, are counted on top of the entries.
        return items == null ? getHeaderCount() : items.size() + getHeaderCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder result = null;

        // As in the other grid adapter, a type 0 or type 2 row whose view is null falls through to
        // default and gets a normal inflated item holder.
        switch (viewType) {
            case 0:
                if (headerView != null) {
                    result =  new HeaderViewHolder(headerView);
                    break;
                }
            case 2:
                if (footerView != null) {
                    result =  new FooterViewHolder(footerView);
                    break;
                }
            default:
                // Inflating with a null parent leaves out the XML root's layout attributes.
                View view  = LayoutInflater.from(context).inflate(R.layout.item_topic, null);
                result =new ItemViewHolder(view);
                break;
        }

        return result;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The headerView check matters because position 0 is typed 0 even with no header. That row
        // then holds an ItemViewHolder and is bound as a post below.
        if (headerView != null && isHeaderPosition(position)) {
            if (viewHolder instanceof HeaderViewHolder) {
                if (!(viewHolder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
                    viewHolder.itemView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                }

                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams)viewHolder.itemView.getLayoutParams();
                params.setFullSpan(true);
            }
        } else if (footerView != null && isFooterPosition(position)) {
            if (viewHolder instanceof FooterViewHolder) {
                if (!(viewHolder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
                    viewHolder.itemView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                }

                StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams)viewHolder.itemView.getLayoutParams();
                params.setFullSpan(true);
            }
        } else {
            if (viewHolder instanceof ItemViewHolder) {
                ItemViewHolder holder = (ItemViewHolder)viewHolder;
                NoveltyTableBean tableBean;
                if (headerView != null) {
                    // Only the header shifts the index; the footer sits after every entry, so it
                    // needs no shift.
                    tableBean = items.get(position - 1);
                } else {
                    tableBean = items.get(position);
                }

                // A null entry leaves the recycled holder's previous content as it was.
                if (tableBean != null) {
                    if ("2".equals(tableBean.getContentType())) {
                        holder.videoIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.videoIcon.setVisibility(View.GONE);
                    }

                    // 处理封面
                    List<NoveltyImageBean> mData = tableBean.getImageBeanList();
                    // With no images, the cover is cleared and sized as a square of the column
                    // width.
                    if (mData != null && mData.size() > 0) {
                        // 图片宽高限制独立处理
                        int width = mData.get(0).getImageWidth();
                        int height = mData.get(0).getImageHeight();

                        // Non-positive dimensions are replaced by the column width. Example: width
                        // 1000 and height 0 with columnWidth 492 give 492 × 492 / 1000 = 242,
                        // which is raised to 246.
                        if (height <= 0) {
                            height = columnWidth;
                        }

                        if (width <= 0) {
                            width = columnWidth;
                        }

                        // Multiplying before dividing keeps integer precision. Example:
                        // columnWidth 492 and a 1000×1500 image give 492 × 1500 / 1000 = 738,
                        // which lies within 246 to 984.
                        int showHeight = columnWidth * height / width;

                        if (showHeight > maxHeight) {
                            showHeight = maxHeight;
                        } else if (showHeight < minHeight) {
                            showHeight = minHeight;
                        }

                        ViewGroup.LayoutParams params = holder.coverImage.getLayoutParams();
                        params.width = columnWidth;
                        params.height = showHeight;
                        holder.coverImage.setLayoutParams(params);

                        // Image type "0" loads the internet URL with a show suffix as a network
                        // source; any other type loads the local path as a local source.
                        if ("0".equals(tableBean.getImageBeanList().get(0).getType())) {
                            String showUrl = tableBean.getImageBeanList().get(0).getInternetImageUrl();
                            String newUrl = ImageUrlSuffix.appendShowSuffix(showUrl, "2");

                            ImageLoader.builder()
                                    .loadResized(holder.coverImage, newUrl, 400, 400)
                                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                                    .useDefaultPlaceholders()
                                .apply();
                        } else {
                            String localUrl = tableBean.getImageBeanList().get(0).getLocalImageUrl();
                            ImageLoader.builder()
                                    .loadResized(holder.coverImage, localUrl, 400, 400)
                                    .setSourceType(ImageLoader.SourceType.LocalUrl)
                                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                                    .useDefaultPlaceholders()
                                    .apply();
                        }
                    } else {
                        // Clearing the drawable keeps a recycled holder from showing the previous
                        // post's cover.
                        ViewLayoutUtil.setExactSize(holder.coverImage, columnWidth, columnWidth);
                        holder.coverImage.setImageDrawable(null);
                    }

                    // 处理头像
                    String userType = tableBean.getUserType();
                    // User types "1", "2" and "3" show the tip on the avatar; anything else,
                    // including null, hides it.
                    if ("1".equals(userType) || "2".equals(userType) || "3".equals(userType)) {
                        holder.userHead.setTipVisible(true);
                    } else {
                        holder.userHead.setTipVisible(false);
                    }

                    String headUrl = tableBean.getUserHeadUrl();

                    headUrl = ImageUrlSuffix.appendAvatarShowSuffix(headUrl, "-1");
                    ImageLoader.builder()
                            .loadResized(holder.userHead.getUserHead(), headUrl, 300, 300)
                            .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                            .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                            .asCircle()
                            .setPlaceholder(R.drawable.user_default_image_shape)
                            .apply();

                    // 处理用户昵称
                    if (tableBean.getUserRemarkName() != null && tableBean.getUserRemarkName().length() > 0) {
                        holder.userNameText.setText(tableBean.getUserRemarkName());
                    } else if (tableBean.getUserNickName() != null && tableBean.getUserNickName().length() > 0) {
                        holder.userNameText.setText(tableBean.getUserNickName());
                    } else {
                        // Reached when both the remark name and the nickname are null or empty, so
                        // the raw user id is shown.
                        holder.userNameText.setText(tableBean.getUserId());
                    }

                    // 处理需要显示的文字
                    String message;
                    // Chosen per bind, so changing useFreshContent affects rows only once they are
                    // bound again.
                    if (useFreshContent) {
                        message = tableBean.getFreshContent();
                    } else {
                        message = tableBean.getPublishMessage();
                    }

                    if (message != null && message.length() > 0) {
                        // Removes every whitespace character, so "a b\nc" becomes "abc". The \s*
                        // alternative also matches empty runs, which are replaced by nothing.
                        message = Pattern.compile("\\s*|\t|\r|\n").matcher(message).replaceAll("");
                        holder.contentText.setVisibility(View.VISIBLE);
                        holder.contentText.setText(message);
                    } else {
                        // Hidden for null or empty text and shown otherwise, so a recycled row
                        // never keeps the wrong visibility.
                        holder.contentText.setVisibility(View.GONE);
                    }

                    // 处理点赞
                    if ("1".equals(tableBean.getNoveltyFlag())) {
                        holder.likeIcon.setImageResource(R.mipmap.like_clicked);
                        holder.likeText.setTextColor(Color.parseColor("#ff3d55"));
                    } else {
                        holder.likeIcon.setImageResource(R.mipmap.like_normal);
                        holder.likeText.setTextColor(Color.parseColor("#c8c8c8"));
                    }

                    // Null or empty counts show "0", and so do counts that fail to parse, via the
                    // catch below.
                    String likeNum = tableBean.getFabulousNum();
                    if (likeNum != null && likeNum.length() > 0) {
                        try {
                            int num = Integer.parseInt(likeNum);

                            // Counts of 10000 or more are shown in units of 万 with two decimals.
                            // For example, 12345 → round(123.45) = 123 → 1.23万.
                            if (num >= 10000) {
                                // Example: 10000 gives round(100.0) = 100, shown as "1.0万"; 99999
                                // gives round(999.99) = 1000, shown as "10.0万".
                                float wan = (float) Math.round(num / 100f) / 100;
                                holder.likeText.setText(String.valueOf(wan) + "万");
                            } else {
                                holder.likeText.setText(likeNum);
                            }
                        } catch (NumberFormatException e) {
                            // Non-numeric text such as "abc" prints the stack trace and shows "0".
                            e.printStackTrace();
                            holder.likeText.setText("0");
                        }
                    } else {
                        holder.likeText.setText("0");
                    }

                    // A final copy lets the anonymous listeners capture the entry bound now; each
                    // bind replaces all five listeners.
                    final NoveltyTableBean clicked = tableBean;

                    holder.coverImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(clicked);
                            }
                        }
                    });

                    holder.userNameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onUserClick(clicked.getUserId());
                            }
                        }
                    });

                    holder.userHead.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onUserClick(clicked.getUserId());
                            }
                        }
                    });

                    // The like icon and like count call onItemClick with the whole bean, the same
                    // callback as the cover.
                    holder.likeIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(clicked);
                            }
                        }
                    });

                    holder.likeText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(clicked);
                            }
                        }
                    });
                }
            }
        }
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    private boolean isFooterPosition(int position) {
        // Depends on getItemCount, so it moves as items change. With no header, no footer and no
        // items, position -1 would match, but no such position is ever bound.
        return position == getItemCount() - 1;
    }

    private int getHeaderCount() {
        int result = 0;
        if (headerView != null) {
            result++;
        }

        if (footerView != null) {
            result++;
        }

        return result;
    }

    @Override
    public int getItemViewType(int position) {
        // Even without header or footer views, position 0 and the last position get types 0 and 2.
        // onCreateViewHolder and onBindViewHolder handle those cases by checking whether the views
        // are null.
        return isHeaderPosition(position) ? 0 : (isFooterPosition(position) ? 2 : 1);
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder{
        HeaderViewHolder(View itemView){
            super(itemView);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder{
        FooterViewHolder(View itemView){
            super(itemView);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Cover view whose layout params are rewritten on every bind with the clamped size.
         */
        private MImageView coverImage;
        private ImageView videoIcon;
        private TextView contentText;
        private CertifiedHead userHead;
        private TextView userNameText;
        private ImageView likeIcon;
        private TextView likeText;

        ItemViewHolder(View itemView) {
            super(itemView);

            coverImage = (MImageView)itemView.findViewById(R.id.ivTopic);
            videoIcon = (ImageView)itemView.findViewById(R.id.ivTopicVideo);
            contentText = (TextView)itemView.findViewById(R.id.tvTopicMsg);

            userHead = (CertifiedHead)itemView.findViewById(R.id.chUserHead);
            userNameText = (TextView)itemView.findViewById(R.id.tvTopicUserName);
            likeIcon = (ImageView)itemView.findViewById(R.id.ivLike);
            likeText = (TextView)itemView.findViewById(R.id.tvLikeNum);
        }
    }

    public interface OnTopicActionListener {
        /**
         * Called with the whole bean for taps on the cover, the like icon and the like count.
         */
        void onItemClick(NoveltyTableBean bean);

        /**
         * Called with the user id for taps on the name or the avatar.
         */
        void onUserClick(String userId);
    }

    public void setListener(OnTopicActionListener listener) {
        // Read when a tap happens, so setting it after binding still takes effect.
        this.listener = listener;
    }
}
