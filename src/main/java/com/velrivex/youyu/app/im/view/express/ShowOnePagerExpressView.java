/*
 * A grid that shows one page of emoji or stickers. populate sets the column count and an
 * ExpressImageAdapter for the page. It also routes the adapter's taps to the
 * OnExpressClickListener set through setOnImageClick. The routing listener reads clickListener
 * when the tap happens, so setOnImageClick works whether it is called before or after populate.
 */
package com.velrivex.youyu.app.im.view.express;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

public class ShowOnePagerExpressView extends AllNumGridView {
    private Context context;
    private OnExpressClickListener clickListener;

    /**
     * The stored context is the one passed to each adapter, which in sticker mode must be an
     * Activity.
     */
    private void setContext(Context context) {
        this.context = context;
    }
    public ShowOnePagerExpressView(Context context) {
        super(context);
        setContext(context);

    }

    public ShowOnePagerExpressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);

    }

    public ShowOnePagerExpressView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        setContext(context);

    }

    /**
     * Mode 0 lays out 7 columns with an emoji adapter. Any other value lays out 4 columns with
     * adapter mode 1, so sticker resizing applies. Calling populate again replaces the adapter.
     */
    public void populate(List<ExpressImageBean> expressGroup, int mode) {
        ExpressImageAdapter imageAdapter;
        if (mode == 0) {
            ShowOnePagerExpressView.this.setNumColumns(7);
            imageAdapter = new ExpressImageAdapter(context, expressGroup, 0);
            ShowOnePagerExpressView.this.setAdapter(imageAdapter);
        } else {
            ShowOnePagerExpressView.this.setNumColumns(4);
            imageAdapter = new ExpressImageAdapter(context, expressGroup, 1);
            ShowOnePagerExpressView.this.setAdapter(imageAdapter);
        }
        imageAdapter.setListener(new ExpressImageAdapter.AdapterClickListener() {
            @Override
            public void onEmojiClick(String ImagePath, String Name) {
                // Taps are dropped while no listener is set, and setting one later takes effect
                // without calling populate again.
                if (clickListener != null) {
                    clickListener.onEmojiClick(ImagePath,Name);
                }
            }


            @Override
            public void onStickerClick(String ImagePath, String Name) {
                if (clickListener != null) {
                    clickListener.onStickerClick(ImagePath,Name);
                }
            }
        });

    }


    public void setOnImageClick(OnExpressClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnExpressClickListener {
        void onStickerClick(String ImagePath, String Name);

        void onEmojiClick(String ImagePath, String Name);
    }
}
