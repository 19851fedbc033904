/*
 * Lists classification types in a RecyclerView, with an optional section title per row and a check
 * icon. On bind, the check icon is shown for the first row whose object id equals selectedKey,
 * after which the autoSelect flag turns off. A tap shows the icon on the tapped row and hands the
 * bean to the TypeClickListener.
 */
package com.velrivex.youyu.app.publishimage.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrivex.youyu.app.publishimage.R;
import com.velrivex.youyu.app.publishimage.bean.ClassTypeBean;

import java.util.List;

public class SelectTypeAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<ClassTypeBean> types;

    private TypeClickListener clickListener;

    private String selectedKey;

    /**
     * Starts true and is cleared by the first matching bind, so only one bind per adapter instance
     * can show the check for selectedKey. Any later bind, including a rebind of that same row
     * after scrolling, hides it.
     */
    private boolean autoSelect = true;

    public SelectTypeAdapter(Context context) {
        this.context = context;
    }

    public void setTypes(List<ClassTypeBean> types) {
        this.types = types;
    }

    public void setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TypeViewHolder) holder, position);
    }

    @Override
    @SuppressLint("InflateParams")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @SuppressLint("InflateParams")
    public TypeViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_type, null);
        TypeViewHolder holder = new TypeViewHolder(view);
        return holder;
    }

    public void bindHolder(final TypeViewHolder holder, int position) {
        final ClassTypeBean bean = types.get(position);
        if (bean != null){
            String itemName = bean.getClassifyName();
            // Null names are turned into empty text.
            holder.labelText.setText(itemName == null ? "" : itemName);

            // The title shows only when the bean asks for it and has one; otherwise it is hidden
            // so a reused holder does not keep an old title.
            if (bean.isShowTitle() && bean.getOneTitle() != null){
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(bean.getOneTitle());
            } else {
                holder.titleText.setVisibility(View.GONE);
            }

            if (selectedKey != null && selectedKey.equals(bean.getObjId()) && autoSelect){
                holder.checkIcon.setVisibility(View.VISIBLE);
                autoSelect = false;
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null){
                        clickListener.onClick(bean);
                    }
                    // Only the tapped row's icon is turned on here; other visible rows keep their
                    // current icon state until they are rebound.
                    holder.checkIcon.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return types == null ? 0 : types.size();
    }

    public void setOnItemClickListener(TypeClickListener listener){
        this.clickListener = listener;
    }

    public interface TypeClickListener{
        public abstract void onClick(ClassTypeBean bean);
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class TypeViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView labelText;
        private ImageView checkIcon;
        private RelativeLayout itemLayout;

        TypeViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tvTitle);
            labelText = (TextView) view.findViewById(R.id.tvItem);
            checkIcon = (ImageView) view.findViewById(R.id.ivSelect);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rlItem);
        }
    }
}
