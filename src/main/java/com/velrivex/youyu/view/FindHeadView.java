/*
 * Builds the header and footer views of a find screen and fills the header's sections on demand: a
 * banner, two columns of go-to cards, a horizontal hot-chat strip and a horizontal strip of
 * topics. The constructor inflates both layouts, looks up the child views and attaches an adapter
 * and a horizontal LinearLayoutManager to each of the two RecyclerViews, so the setters can then
 * be called in any order. Each setter takes fresh data and switches the visibility of its own
 * section. When the data is null or empty, the setter either hides the section or shows a
 * placeholder in its place.
 */
package com.velrivex.youyu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.R;
import com.velrivex.youyu.adapter.FindXSTopicAdapter;
import com.velrivex.youyu.adapter.HotChatAdapter;
import com.velrivex.youyu.bean.GoToBean;
import com.velrivex.youyu.bean.HotChatBean;
import com.velrivex.youyu.bean.TopicListResult;
import com.velrivex.youyu.lib.data.table.BannerDataBean;

import java.util.List;

public class FindHeadView {
    /**
     * Inflated with no parent, so the caller must attach headView and footView to a container
     * itself.
     */
    public View headView;
    public View footView;
    public BannerView bannerView;
    private RecyclerView xsTopicList;
    private RelativeLayout noXsTopicLayout;
    public ImageView rewardImage;
    private RecyclerView hotChatList;
    private ImageView hotChatTip;
    public TextView moreTopicText;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private Context context;
    /**
     * Created once in the constructor and kept for the life of this object; setXsTopics only swaps
     * the data it holds.
     */
    private FindXSTopicAdapter xsTopicAdapter;
    private HotChatAdapter hotChatAdapter;

    private ImageView goToTip;

    private ImageView goodTipImage;
    private TextView goodTipText;

    @SuppressLint("InflateParams")
    public FindHeadView(Context context) {
        this.context = context;
        headView = LayoutInflater.from(context).inflate(R.layout.find_fragment_head, null);
        footView = LayoutInflater.from(context).inflate(R.layout.find_foot_view, null);

        bannerView = (BannerView) headView.findViewById(R.id.banViewPager);
        xsTopicList = (RecyclerView) headView.findViewById(R.id.rvXSTopic);
        noXsTopicLayout = (RelativeLayout) headView.findViewById(R.id.rlNoXSTopic);
        rewardImage = (ImageView) headView.findViewById(R.id.iv_find_reward);
        hotChatList = (RecyclerView) headView.findViewById(R.id.hotChat);
        hotChatTip = (ImageView) headView.findViewById(R.id.hotChatTip);
        moreTopicText = (TextView) headView.findViewById(R.id.tv_find_more_topic);
        leftLayout = (LinearLayout) headView.findViewById(R.id.leftLl);
        rightLayout = (LinearLayout) headView.findViewById(R.id.rightLl);
        goToTip = (ImageView) headView.findViewById(R.id.goToTip);
        goodTipImage = (ImageView) headView.findViewById(R.id.goodTip1);
        goodTipText = (TextView) headView.findViewById(R.id.goodTip2);

        // Both strips scroll horizontally. The setters later replace only the adapters' data and
        // call notifyDataSetChanged; they never replace the adapters.
        xsTopicAdapter = new FindXSTopicAdapter(context);
        xsTopicList.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.HORIZONTAL, false));
        xsTopicList.setAdapter(xsTopicAdapter);

        hotChatAdapter = new HotChatAdapter(context);
        hotChatList.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.HORIZONTAL, false));
        hotChatList.setAdapter(hotChatAdapter);

        // The placeholder shown when there are no topics also works as a link: tapping it routes
        // to the reward-topic screen through ARouter.
        noXsTopicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ARouter.getInstance().build("/main/RewardTopicActivity").navigation();
            }
        });
    }

    /**
     * A null list is ignored, so the banner keeps whatever it showed before.
     */
    public void setBanners(List<BannerDataBean> banners) {
        if (bannerView != null) {
            if (banners != null) {
                bannerView.setData(banners);
            }
        }
    }

    /**
     * Clears both columns and deals the items into them alternately; a null list leaves the
     * current cards and the tip image as they are.
     */
    public void setGoToItems(List<GoToBean> goToItems) {
        if (goToItems != null) {
            rightLayout.removeAllViews();
            leftLayout.removeAllViews();

            if (goToItems.size() > 0 && leftLayout != null
                    && rightLayout != null) {
                goToTip.setVisibility(View.VISIBLE);
                // Even indices go left and odd ones go right. For five items, indices 0, 2 and 4
                // land in the left column and 1 and 3 in the right, so the left column is never
                // the shorter one.
                for (int i = 0; i < goToItems.size(); i++) {
                    // Each item gets a newly inflated GoToItemView. The column keeps only its root
                    // view, and that view's click listener keeps the bean.
                    GoToItemView iView = new GoToItemView(context);
                    View itemView = iView.rootView;
                    iView.bindItem(goToItems.get(i));

                    if (i % 2 == 0) {
                        leftLayout.addView(itemView);
                    } else {
                        rightLayout.addView(itemView);
                    }
                }
            } else {
                // An empty list leaves both columns cleared and hides the section's tip image.
                goToTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With items, shows the tip and the list and hands the items to the adapter. A null or empty
     * list hides both views, but the adapter is not cleared and still holds its previous items.
     */
    public void setHotChats(List<HotChatBean> hotChats) {
        if (hotChatTip != null && hotChatList != null) {
            if (hotChats != null && hotChats.size() > 0) {
                hotChatTip.setVisibility(View.VISIBLE);
                hotChatList.setVisibility(View.VISIBLE);

                if (hotChatAdapter != null) {
                    hotChatAdapter.setItems(hotChats);
                    hotChatAdapter.notifyDataSetChanged();
                }
            } else {
                hotChatTip.setVisibility(View.GONE);
                hotChatList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows either the topic strip or the no-topic placeholder, never both. A null result, or one
     * whose item list is null or empty, shows the placeholder.
     */
    public void setXsTopics(TopicListResult topicListResult) {
        if (xsTopicList != null && noXsTopicLayout != null) {
            if (topicListResult != null) {
                xsTopicList.setVisibility(View.VISIBLE);

                if (topicListResult.getTopicItems() != null && topicListResult.getTopicItems().size() > 0) {
                    xsTopicList.setVisibility(View.VISIBLE);
                    noXsTopicLayout.setVisibility(View.GONE);
                    if (xsTopicAdapter != null) {
                        // The adapter receives the whole result object, not only its item list.
                        xsTopicAdapter.setRewardTopic(topicListResult);
                        xsTopicAdapter.notifyDataSetChanged();
                    }
                } else {
                    xsTopicList.setVisibility(View.GONE);
                    noXsTopicLayout.setVisibility(View.VISIBLE);
                }
            } else {
                xsTopicList.setVisibility(View.GONE);
                noXsTopicLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows or hides the good-tip image and text together; a view that was not found is skipped.
     */
    public void setGoodTipVisible(boolean visible) {
        if (visible) {
            if (goodTipImage != null) {
                goodTipImage.setVisibility(View.VISIBLE);
            }

            if (goodTipText != null) {
                goodTipText.setVisibility(View.VISIBLE);
            }
        } else {
            if (goodTipImage != null) {
                goodTipImage.setVisibility(View.GONE);
            }

            if (goodTipText != null) {
                goodTipText.setVisibility(View.GONE);
            }
        }
    }
}
