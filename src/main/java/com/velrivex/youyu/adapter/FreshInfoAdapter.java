/*
 * Builds a two-column staggered feed of novelty posts, with an optional full-width header before
 * the items and an optional full-width footer after them. The caller sets the list, header, footer
 * and listener. The RecyclerView then asks getItemCount and getItemViewType, which map each
 * position to header, content or footer. onCreateViewHolder builds the matching holder, and
 * onBindViewHolder either binds a list item through ContentHolder or stretches the header or
 * footer across both columns. Image size limits are computed once in the constructor from the
 * screen width and reused for every item, and clicks go to the OnItemClickListener with the post
 * id or user id.
 */
package com.velrivex.youyu.adapter;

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

/**
 * 该类负责完成动态瀑布流列表
 */
public class FreshInfoAdapter extends RecyclerView.Adapter {

    /**
     * Position 0 is typed as header when a header view is set, and the footer follows the last
     * content item. Content position p shows list index p minus the header offset (1 or 0).
     */
    private static final int VIEW_TYPE_HEADER = 0;  //顶部布局类型
    private static final int VIEW_TYPE_CONTENT = 1; //内容布局类型
    private static final int VIEW_TYPE_FOOTER = 2;  //底部布局类型

    private Context context;    //上下文参数
    /**
     * Column width in pixels shared by every content image; it is also the base for both height
     * limits and the fallback when a bean reports a zero image width or height.
     */
    private int imageWidth;     //每张图片的宽度
    /**
     * Set to twice imageWidth in the constructor and used as the clamp in bind.
     */
    private int maxImageHeight = 0; //图片最大高度
    private int minImageHeight = 0;   //图片最小高度
    private View footerView;    //底部布局
    private View headerView;    //顶部布局
    /**
     * The adapter keeps the caller's list object and indexes it directly in bind; a null list
     * counts as empty in getItemCount and isFooterPosition.
     */
    private List<NoveltyTableBean> noveltyList;     //动态列表数据
    private OnItemClickListener listener;   //监听

    /**
     * 实例化该类
     *
     * @param context 上下文参数
     */
    public FreshInfoAdapter(Context context) {
        this.context = context;
        // 根据屏幕宽度计算图片宽度
        imageWidth = (DisplayUtil.getScreenWidth(context) - DisplayUtil.dpToPx(context, 32)) / 2;
        // For example, if getScreenWidth returns 1080 and dpToPx returns 96, imageWidth is 492,
        // the maximum height 984 and the minimum 246, so each image stays between half and twice
        // the column width in height.
        maxImageHeight = 2 * imageWidth;
        minImageHeight = imageWidth / 2;
    }

    /**
     * 设置数据源
     *
     * @param novelties 数据源
     */
    public void setNovelties(List<NoveltyTableBean> novelties) {
        // Only stores the reference and sends no change notification, so the adapter must be
        // notified separately after the data changes.
        noveltyList = novelties;
    }

    /**
     * 设置headerView
     *
     * @param headerView 头布局
     */
    public void setHeaderView(View headerView) {
        // Setting or clearing the header shifts every content and footer position by one, because
        // isHeaderPosition, isFooterPosition, getItemCount and the offset in onBindViewHolder all
        // test headerView.
        this.headerView = headerView;
    }

    /**
     * 设置footerView
     *
     * @param footerView 底部布局
     */
    public void setFooterView(View footerView) {
        // The footer only adds a row to getItemCount; its position comes from the list size and
        // the header alone.
        this.footerView = footerView;
    }

    /**
     * 创建holder
     *
     * @param parent   布局
     * @param viewType view type
     * @return viewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer holders wrap the views the caller passed in rather than inflating new
        // ones; only content rows are inflated here.
        RecyclerView.ViewHolder holder = null;
        // 未设置对应的头部或底部布局时按内容布局处理
        switch (viewType) {
            // The header and footer types are only reported while their views are set, so the
            // fall-through below is not taken in use.
            case VIEW_TYPE_HEADER:
                if (headerView != null) {
                    holder = new HeaderHolder(headerView);
                    break;
                }
            case VIEW_TYPE_FOOTER:
                if (footerView != null) {
                    holder = new FooterHolder(footerView);
                    break;
                }
            default:
                // Inflating with a null parent means the root layout parameters from the item
                // layout are not applied to the inflated view.
                View view = LayoutInflater.from(context).inflate(R.layout.fresh_info_view, null);
                holder = new ContentHolder(view);
        }
        return holder;
    }

    /**
     * 绑定数据
     *
     * @param holder   viewHolder
     * @param position 位置
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the position's type rather than on the holder's class, and the instanceof
        // checks skip any holder that does not match that type.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_CONTENT:
                ContentHolder contentHolder;
                if (holder instanceof ContentHolder) {
                    contentHolder = (ContentHolder) holder;
                    // Content positions follow the header, if any; shifting by the header offset
                    // turns them into list indexes 0 to size - 1.
                    int offset = headerView != null ? 1 : 0;
                    if (position >= offset && position < noveltyList.size() + offset) {
                        contentHolder.bind(position - offset);
                    }
                }
                break;
            case VIEW_TYPE_HEADER:
                if (holder instanceof HeaderHolder) {
                    RecyclerView.ViewHolder headerHolder = (HeaderHolder) holder;
                    ViewGroup.LayoutParams params = headerHolder.itemView.getLayoutParams();
                    // setFullSpan exists only on StaggeredGridLayoutManager.LayoutParams, so
                    // params of any other type are first replaced with a match-parent width,
                    // wrap-content height instance.
                    if (!(params instanceof StaggeredGridLayoutManager.LayoutParams)) {
                        headerHolder.itemView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    }
                    StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) headerHolder.itemView.getLayoutParams();
                    // Full span makes the header take the whole row across both columns instead of
                    // one column cell.
                    p.setFullSpan(true);
                }
                break;
            case VIEW_TYPE_FOOTER:
                if (holder instanceof FooterHolder) {
                    RecyclerView.ViewHolder footerHolder = (FooterHolder) holder;
                    ViewGroup.LayoutParams params = footerHolder.itemView.getLayoutParams();
                    // Same handling as the header: the footer gets grid params if needed and then
                    // spans the whole row.
                    if (!(params instanceof StaggeredGridLayoutManager.LayoutParams)) {
                        footerHolder.itemView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    }
                    StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) footerHolder.itemView.getLayoutParams();
                    p.setFullSpan(true);
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header is tested first, so with a null or empty list and a header view set, position 0 is
        // header and position 1 is footer.
        return isHeaderPosition(position) ? VIEW_TYPE_HEADER : isFooterPosition(position) ? VIEW_TYPE_FOOTER : VIEW_TYPE_CONTENT;
    }

    /**
     * True only for position 0, and only while a header view is set.
     */
    private boolean isHeaderPosition(int position) {
        return headerView != null && position == 0;
    }

    private boolean isFooterPosition(int position) {
        int footPos = noveltyList == null ? 0 : noveltyList.size();
        // The footer sits one past the last content item, after the header if one is set. A null
        // list counts as size 0.
        return position == (headerView != null ? footPos + 1 : footPos);
    }

    /**
     * Counts the rows added beyond the list: 0, 1 or 2 depending on which of the header and footer
     * are set.
     */
    private int getHeaderFooterCount() {
        int count = 0;

        if (headerView != null)
            count++;

        if (footerView != null)
            count++;
        return count;
    }

    @Override
    public int getItemCount() {
        // Example: 10 items with both header and footer give 12 rows, with the header at 0, items
        // at 1 to 10 and the footer at 11; a null list with both views gives 2.
        return noveltyList == null ? getHeaderFooterCount() : noveltyList.size() + getHeaderFooterCount();
    }

    /**
     * ContentHolder类，负责绘制内容
     */
    class ContentHolder extends RecyclerView.ViewHolder {
        private MImageView image;     //图片
        private TextView messageText; //文字
        private TextView likeNumText; //赞个数
        private CertifiedHead userHead; //用户头像
        private TextView userName;      //用户昵称
        private ImageView videoIcon;    //视频按钮
        private ImageView likeIcon;     //怦然心动按钮

        /**
         * Looks up every child view once so bind only sets values; the casts assume the item
         * layout uses these view types for these ids.
         */
        public ContentHolder(View itemView) {
            super(itemView);
            image = (MImageView) itemView.findViewById(R.id.ivTopic);
            videoIcon = (ImageView) itemView.findViewById(R.id.ivTopicVideo);
            messageText = (TextView) itemView.findViewById(R.id.tvTopicMsg);
            userHead = (CertifiedHead) itemView.findViewById(R.id.chUserHead);
            userName = (TextView) itemView.findViewById(R.id.tvTopicUserName);
            likeIcon = (ImageView) itemView.findViewById(R.id.ivLike);
            likeNumText = (TextView) itemView.findViewById(R.id.tvLikeNum);
        }

        /**
         * 绑定数据
         */
        void bind(final int position) {
            // The position is already a list index, offset for the header by onBindViewHolder. The
            // item is captured as final so each listener set below reports this item's ids, and
            // because listeners are replaced on every bind, a recycled holder never reports the
            // item it showed before.
            final NoveltyTableBean novelty = noveltyList.get(position);
            //点击事件
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onContentClick(novelty.getNoveltyId());
                    }
                }
            });
            // The name and avatar report the user id, while the image, heart icon and like count
            // report the novelty id.
            userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserClick(novelty.getUserId());
                    }
                }
            });
            userHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserClick(novelty.getUserId());
                    }
                }
            });
            likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onContentClick(novelty.getNoveltyId());
                    }
                }
            });
            likeNumText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onContentClick(novelty.getNoveltyId());
                    }
                }
            });

            // 内容类型为1时隐藏视频图标，为2时显示
            if ("1".equals(novelty.getContentType())) {
                videoIcon.setVisibility(View.GONE);
            } else if ("2".equals(novelty.getContentType())) {
                videoIcon.setVisibility(View.VISIBLE);
            }

            // 根据宽高比设置图片高度
            List<NoveltyImageBean> imgs = novelty.getImageBeanList();
            // Only the first image sets the card size and picture. A zero width or height from the
            // bean is replaced by the column width, so a bean with both at zero ends up square.
            if (imgs != null && imgs.size() > 0) {
                int imageWidth = imgs.get(0).getImageWidth();
                int imageHeight = imgs.get(0).getImageHeight();
                if (imageHeight == 0) {
                    imageHeight = FreshInfoAdapter.this.imageWidth;
                }

                if (imageWidth == 0) {
                    imageWidth = FreshInfoAdapter.this.imageWidth;
                }
                // Scales to the column width while keeping the aspect ratio, then clamps. With a
                // 492 column, a 1000x3000 picture gives 492*3000/1000 = 1476, cut to 984; a
                // 3000x1000 picture gives 164, raised to 246.
                int height = FreshInfoAdapter.this.imageWidth * imageHeight / imageWidth;
                ViewGroup.LayoutParams params = image.getLayoutParams();
                params.width = FreshInfoAdapter.this.imageWidth;
                if (height > maxImageHeight) {
                    //图片高度不超过图片宽度的2倍
                    height = maxImageHeight;
                } else if (height < minImageHeight) {
                    //图片高度不小于图片宽度的一半
                    height = minImageHeight;
                }
                params.height = height;
                // Reassigning the params requests a new layout, so the changed size is applied
                // even on a recycled view.
                image.setLayoutParams(params);

                // Type "0" loads the network URL with the show suffix added; any other type,
                // including null, loads the local path. Both are requested at 300x300 with center
                // crop.
                if ("0".equals(novelty.getImageBeanList().get(0).getType())) {
                    String imageUrl = novelty.getImageBeanList().get(0).getInternetImageUrl();
                    ImageLoader.builder()
                            .loadResized(image, ImageUrlSuffix.appendShowSuffix(imageUrl, "2"), 300, 300)
                            .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                            .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                            .apply();
                } else {
                    String imageUrl_L = novelty.getImageBeanList().get(0).getLocalImageUrl();
                    ImageLoader.builder()
                            .loadResized(image, imageUrl_L, 300, 300)
                            .setSourceType(ImageLoader.SourceType.LocalUrl)
                            .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                            .apply();
                }
            } else {
                // Without images the card becomes a square of the column width, and any picture
                // left from a previous item is cleared.
                ViewLayoutUtil.setExactSize(image, FreshInfoAdapter.this.imageWidth, FreshInfoAdapter.this.imageWidth);
                image.setImageDrawable(null);
            }

            // Only userType "0" hides the badge; any other value, including null, shows it. The
            // avatar then loads as a circle with a placeholder.
            if ("0".equals(novelty.getUserType())) {
                userHead.setTipVisible(false);
            } else {
                userHead.setTipVisible(true);
            }
            //绑定用户头像
            ImageLoader.builder()
                    .loadResized(userHead.getUserHead(), ImageUrlSuffix.appendAvatarShowSuffix(novelty.getUserHeadUrl(), "-1"), 300, 300)
                    .setSourceType(ImageLoader.SourceType.NetWorkUrl)
                    .setScaleType(ImageLoader.ScaleType.CENTER_CROP)
                    .asCircle()
                    .setPlaceholder(R.drawable.user_default_image_shape)
                    .apply();

            //绑定姓名
            if (novelty.getUserRemarkName() != null && novelty.getUserRemarkName().length() > 0) {
                // The name falls back from remark name to nickname to user id, with empty strings
                // counting as missing.
                userName.setText(novelty.getUserRemarkName());
            } else if (novelty.getUserNickName() != null && novelty.getUserNickName().length() > 0) {
                userName.setText(novelty.getUserNickName());
            } else {
                //无备注名和昵称时显示用户id
                userName.setText(novelty.getUserId());
            }

            //绑定动态文字
            String msg = novelty.getPublishMessage();
            if (msg != null && msg.length() > 0) {
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(msg);
            } else {
                //无文字时隐藏
                messageText.setVisibility(View.GONE);
            }

            //怦然心动状态
            if ("0".equals(novelty.getNoveltyFlag())) {
                // Flag "0" shows the normal heart and its count color; every other value,
                // including null, shows the clicked state.
                likeIcon.setImageResource(R.mipmap.like_normal);
                likeNumText.setTextColor(Color.parseColor("#c8c8c8"));
            } else {
                likeIcon.setImageResource(R.mipmap.like_clicked);
                likeNumText.setTextColor(Color.parseColor("#ff3d55"));
            }

            //怦然心动数
            String num = novelty.getFabulousNum();
            // Non-numeric counts print the stack trace and show "0", while values under 10000,
            // including negatives, are shown as received. Because the result is a float, 10000
            // prints as "1.0万", not "1万".
            if (num != null && num.length() > 0) {
                try {
                    int number = Integer.parseInt(num);
                    if (number >= 10000) {
                        // Counts from 10000 up are shown in units of ten thousand with two
                        // decimals. 12345 / 100 = 123.45 rounds to 123, then / 100 gives "1.23万".
                        float numberWan = (float) (Math.round((float) number / 100) / 100f);
                        likeNumText.setText(numberWan + "万");
                    } else {
                        likeNumText.setText(num);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    likeNumText.setText("0");
                }
            } else {
                //无数据时显示0
                likeNumText.setText("0");
            }
        }
    }

    /**
     * Plain holders for the caller's header and footer views; all of their setup happens in
     * onBindViewHolder.
     */
    private class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(View view) {
            super(view);
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        HeaderHolder(View view) {
            super(view);
        }
    }

    /**
     * 设置监听
     *
     * @param listener 监听
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // The listener is read on each click, so replacing or clearing it affects rows already on
        // screen, and null makes clicks do nothing.
        this.listener = listener;
    }

    /**
     * 监听接口
     */
    public interface OnItemClickListener {
        /**
         * 点击
         *
         * @param id 动态id
         */
        void onContentClick(String id);

        /**
         * 点击用户
         *
         * @param id 用户id
         */
        void onUserClick(String id);

    }

}
