/*
 * Lists withdrawal records, each row showing a status icon and label, a time string and an amount
 * in yuan. Records come from setItems and are bound through a holder cached in each row's tag, and
 * clear drops the list.
 */
package com.velrivex.youyu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.youyu.R;
import com.velrivex.youyu.bean.GetMoneyBean;

import java.util.List;

public class MoneyRecordAdapter extends BaseAdapter {

    private Context context;
    private List<GetMoneyBean> items;

    public MoneyRecordAdapter(Context context) {
        this.context = context;
    }

    public List<GetMoneyBean> getItems() {
        return items;
    }

    public void setItems(List<GetMoneyBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, or 0 when no list is set.
        return items == null ? 0 : position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View rootView, ViewGroup group) {
        MoneyRecordViewHolder holder;
        // New rows inflate the layout and store their views in a holder tag; recycled rows reuse
        // it.
        if (rootView == null) {//保存上一次加载的缓存对象
            holder = new MoneyRecordViewHolder();
            rootView = LayoutInflater.from(context).inflate(R.layout.get_money_item_view, null);
            holder.stateImage = (ImageView) rootView.findViewById(R.id.imageState);
            holder.stateText = (TextView) rootView.findViewById(R.id.textState);
            holder.timeText = (TextView) rootView.findViewById(R.id.textTime);
            holder.moneyText = (TextView) rootView.findViewById(R.id.textMoney);
            rootView.setTag(holder);
        } else {
            holder = (MoneyRecordViewHolder) rootView.getTag();
        }

        GetMoneyBean item = items.get(position);

        // State 0 means under review, 1 a successful withdrawal and 2 a failed one. Any other code
        // is shown the same way as a failure.
        if (item.getMoneyState() == 0) {
            holder.stateImage.setImageResource(R.mipmap.get_money_ing_image);
            holder.stateText.setText("审核中");
        } else if (item.getMoneyState() == 1) {
            holder.stateImage.setImageResource(R.mipmap.get_money_success_image);
            holder.stateText.setText("提现成功");
        } else if (item.getMoneyState() == 2) {
            holder.stateImage.setImageResource(R.mipmap.get_monet_fail_image);
            holder.stateText.setText("提现失败");
        } else {
            holder.stateImage.setImageResource(R.mipmap.get_monet_fail_image);
            holder.stateText.setText("提现失败");
        }

        // The time is shown exactly as stored, without formatting.
        holder.timeText.setText(item.getTime());

        // The amount is concatenated with the yuan sign as is; e.g. an amount of 50 becomes "50元".
        holder.moneyText.setText((item.getMoney()) + "元");

        return rootView;
    }

    class MoneyRecordViewHolder {
        ImageView stateImage;
        TextView stateText;
        TextView timeText;
        TextView moneyText;
    }

    public void clear() {
        // Nulling the list makes getCount return 0 until new items are set.
        this.items = null;
    }

}
