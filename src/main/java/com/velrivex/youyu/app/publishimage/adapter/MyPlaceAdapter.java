/*
 * Lists SearchBean places in a RecyclerView with an optional header view before them and an
 * optional footer view after them. getItemViewType maps positions to types 0 (header), 1 (place)
 * and 2 (footer), and onCreateViewHolder turns those types into holders. onBindViewHolder offsets
 * place positions by one when a header exists and makes the header and footer span the full width
 * of a staggered grid. A tap on a place row shows its check mark and passes the bean to
 * OnItemClickListener.
 */
package com.velrivex.youyu.app.publishimage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.bean.SearchBean;

import java.util.List;

public class MyPlaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Set through setPlaces, which does not notify; callers must refresh the adapter after
     * changing it.
     */
    private List<SearchBean> places;
    private OnItemClickListener listener;
    /**
     * Header and footer are existing views wrapped as they are in a holder; setting them does not
     * notify either.
     */
    private View headerView;
    private View footerView;

    public void setHeaderView(View v) {
        headerView = v;
    }

    public void setFooterView(View v) {
        footerView = v;
    }

    public MyPlaceAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public List<SearchBean> getPlaces() {
        return places;
    }

    public void setPlaces(List<SearchBean> places) {
        this.places = places;
    }

    @SuppressLint("InflateParams")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // 没有表头或表尾时依次落到下一个分支
        switch (viewType) {
            // Type 0 with no header, or type 2 with no footer, ends in the default branch and
            // inflates a place row.
            case 0:
                if (headerView != null) {
                    vh = new HeaderFooterViewHolder(headerView);
                    break;
                }
            case 2:
                if (footerView != null) {
                    vh = new HeaderFooterViewHolder(footerView);
                    break;
                }
            default:
                // Inflated without a parent, so the row layout's root layout attributes are not
                // applied; the SuppressLint above covers this.
                vh = new PlaceViewHolder(inflater.inflate(R.layout.item_my_place, null));
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            if (holder instanceof HeaderFooterViewHolder) {
                HeaderFooterViewHolder v = (HeaderFooterViewHolder) holder;
                // 如果是表尾或者表头给holder的itemView的布局参数强制设置成满屏SpanCount
                if (!(v.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
                    // Header or footer views lacking staggered-grid params get new ones of full
                    // width and wrapped height so setFullSpan can apply; the cast below needs a
                    // StaggeredGridLayoutManager-style parameter type.
                    v.itemView.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                ((StaggeredGridLayoutManager.LayoutParams) v.itemView.getLayoutParams()).setFullSpan(true);
            }
        } else if (holder instanceof PlaceViewHolder) {
            final PlaceViewHolder h = (PlaceViewHolder) holder;
            final SearchBean searchBean;
            // The place index is the adapter position minus the header; with a header, 3 places
            // and a footer, positions 1 to 3 map to places 0 to 2.
            if (headerView == null) {
                searchBean = places.get(position);
            } else {
                searchBean = places.get(position - 1);
            }

            if (searchBean != null) {
                String address = searchBean.getAddress();
                //设置地址
                if (!TextUtils.isEmpty(address)) {
                    h.addressView.setText(address);
                } else {
                    // The address is cleared explicitly so a recycled row does not keep the
                    // previous place's address.
                    h.addressView.setText("");
                }
                //设置地点
                String name = searchBean.getName();
                if (!TextUtils.isEmpty(name)) {
                    h.nameView.setText(name);
                }
                h.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the tapped row's check mark; the listener receives the bean
                        // captured when this row was bound.
                        h.checkedView.setVisibility(View.VISIBLE);
                        if (listener != null) {
                            listener.onClick(searchBean);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return countItems();
    }

    @Override
    public int getItemViewType(int position) {
        // The header check runs first; with only a footer and no places, position 0 is type 2.
        return (isHeaderPosition(position) ? 0 : (isFooterPosition(position) ? 2 : 1));
    }

    /**
     * Example: header, footer and 3 places give 5; with neither view and places null it gives 0.
     */
    private int countItems() {
        int count = 0;
        if (headerView != null) {
            count++;
        }
        if (footerView != null) {
            count++;
        }
        if (places != null) {
            count += places.size();
        }
        return count;
    }

    private boolean isHeaderPosition(int pos) {
        return headerView != null && pos == 0;
    }

    private boolean isFooterPosition(int pos) {
        // The footer is the last position, e.g. 4 when header, footer and 3 places give 5 items.
        return footerView != null && countItems() - 1 == pos;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    static class PlaceViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView nameView;
        TextView addressView;
        ImageView checkedView;

        public PlaceViewHolder(View itemView) {
            super(itemView);
            // Looks up the row's container, name, address and check-mark views once per holder.
            container = (RelativeLayout) itemView.findViewById(R.id.rlPlace);
            nameView = (TextView) itemView.findViewById(R.id.tvPlace);
            addressView = (TextView) itemView.findViewById(R.id.tvGeographic);
            checkedView = (ImageView) itemView.findViewById(R.id.ivSelected);
        }
    }

    static class HeaderFooterViewHolder extends RecyclerView.ViewHolder {

        HeaderFooterViewHolder(View v) {
            super(v);
        }
    }

    public interface OnItemClickListener {
        void onClick(SearchBean searchBean);
    }
}
