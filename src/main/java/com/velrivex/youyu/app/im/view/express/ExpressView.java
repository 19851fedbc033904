/*
 * Emoji and sticker panel: loadExpressions reads grouped image lists from ExpressCatalog off the
 * main thread, and setView then builds one ShowOnePagerExpressView page per group inside a
 * ViewPager. Four tab layouts jump the pager to fixed start pages 0, 5, 11 and 16. Both tab clicks
 * and page swipes go through updateIndicator, which sets the active tab's icon and background and
 * lights one of six page dots. Item taps are passed to the ImageClickListener given to
 * setOnImageClick, and releaseViews drops the child references once the panel is no longer used.
 */
package com.velrivex.youyu.app.im.view.express;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.velrivex.youyu.app.im.R;

import java.util.ArrayList;
import java.util.List;

public class ExpressView extends RelativeLayout implements View.OnClickListener {
    /**
     * Holds one page per expression group; the page index decides which tab and dot are shown.
     */
    private ViewPager viewPager;
    /**
     * Six page dots; dots four to six are hidden for tabs with fewer pages, so each tab shows as
     * many dots as it has pages.
     */
    private ImageView tipDot1;
    private ImageView tipDot2;
    private ImageView tipDot3;
    private ImageView tipDot4;
    private ImageView tipDot5;
    private ImageView tipDot6;
    /**
     * Tab icons and their clickable layouts, numbered in the order of the four tabs.
     */
    private ImageView tabIcon1;
    private ImageView tabIcon2;
    private ImageView tabIcon3;
    private ImageView tabIcon4;
    private LinearLayout tabLayout1;
    private LinearLayout tabLayout2;
    private LinearLayout tabLayout3;
    private LinearLayout tabLayout4;
    /**
     * Kept from construction for building pages and for reaching the application context when
     * loading groups.
     */
    private Context context;

    public ExpressView(Context context) {
        super(context);
        initView(context);
    }

    public ExpressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExpressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The four-argument RelativeLayout constructor exists only from API 21, which is why the lint
     * check is suppressed.
     */
    @SuppressLint("NewApi")
    public ExpressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Shared by all constructors: inflates the panel layout, resolves its child views and routes
     * clicks on the four tab layouts to onClick.
     */
    private void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.im_express_view, this);
        viewPager = (ViewPager) this.findViewById(R.id.showImageExpress);
        tipDot1 = (ImageView) this.findViewById(R.id.tip1);
        tipDot2 = (ImageView) this.findViewById(R.id.tip2);
        tipDot3 = (ImageView) this.findViewById(R.id.tip3);
        tipDot4 = (ImageView) this.findViewById(R.id.tip4);
        tipDot5 = (ImageView) this.findViewById(R.id.tip5);
        tipDot6 = (ImageView) this.findViewById(R.id.tip6);
        tabIcon1 = (ImageView) this.findViewById(R.id.image1);
        tabIcon2 = (ImageView) this.findViewById(R.id.image2);
        tabIcon3 = (ImageView) this.findViewById(R.id.image3);
        tabIcon4 = (ImageView) this.findViewById(R.id.image4);
        tabLayout1 = (LinearLayout) this.findViewById(R.id.liner1);
        tabLayout2 = (LinearLayout) this.findViewById(R.id.liner2);
        tabLayout3 = (LinearLayout) this.findViewById(R.id.liner3);
        tabLayout4 = (LinearLayout) this.findViewById(R.id.liner4);

        tabLayout1.setOnClickListener(this);
        tabLayout2.setOnClickListener(this);
        tabLayout3.setOnClickListener(this);
        tabLayout4.setOnClickListener(this);
    }

    /**
     * Gets item taps from the pages: emoji taps arrive at onImageClick with an id and description,
     * sticker taps at onImageLongClick with an id and URL, as wired in setView.
     */
    public interface ImageClickListener {
        void onImageClick(String app, String id);
        void onImageLongClick(String app, String id);
    }

    /**
     * Returns at once when the view was built with a null context.
     */
    public void loadExpressions() {
        if(context == null) return;

        Flowable.create(new
                FlowableOnSubscribe<List<List<ExpressImageBean>>>() {  //第一步，传入FlowableOnSubscribe接口的实现类
                    @Override
                    public void subscribe(FlowableEmitter<List<List<ExpressImageBean>>> e) throws Exception {
                        // This runs on an io thread through subscribeOn, so the catalog is read
                        // off the UI thread; the result is delivered on the main thread because
                        // setView touches views.
                        e.onNext(ExpressCatalog.loadExpressGroups(context.getApplicationContext()));
                        e.onComplete();
                    }
                }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<List<ExpressImageBean>>>() {
                    @Override
                    public void accept(List<List<ExpressImageBean>> stickers) throws Exception {
                        // A null or empty result leaves the pager without an adapter; errors are
                        // only printed, and completion does nothing.
                        if(stickers != null && stickers.size() > 0) {
                            setView(stickers);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                });
    }

    /**
     * Builds one page per group in list order, so pager index equals group index, which the fixed
     * start pages in onTabSelected and updateIndicator depend on.
     */
    private void setView(List<List<ExpressImageBean>> stickers) {
        final List<View> views = new ArrayList<>();

        for(int i = 0; i < stickers.size(); i++) {
            ShowOnePagerExpressView  view;
            // The first five groups are shown as emoji (mode 0) and all later ones as stickers
            // (mode 1).
            if(i < 5) {
                view = new ShowOnePagerExpressView (context);
                view.populate(stickers.get(i), 0); //显示表情
            } else {
                view = new ShowOnePagerExpressView (context);
                view.populate(stickers.get(i), 1);//显示贴图
            }

            // The outer listener field is read at tap time, so it can be set or replaced after the
            // pages are built.
            view.setOnImageClick(new ShowOnePagerExpressView.OnExpressClickListener() {
                @Override
                public void onEmojiClick(String id, String desc) {
                    if(imageClickListener != null) {
                        imageClickListener.onImageClick(id, desc);
                    }
                }

                @Override
                public void onStickerClick(String id, String url) {
                    if(imageClickListener != null) {
                        imageClickListener.onImageLongClick(id, url);
                    }
                }
            });

            views.add(view);
        }

        // Pages are built once and kept in the list, so the adapter only adds and removes the same
        // view objects; isViewFromObject matches because instantiateItem returns the view itself.
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }
        };

        viewPager.setAdapter(adapter);
        // Only page selection is handled: each swipe refreshes the tab highlight and dots through
        // updateIndicator.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Every click registered in initView comes from a tab layout, so the clicked view's id selects
     * the tab.
     */
    @Override
    public void onClick(View v) {
        onTabSelected(v.getId());
    }

    /**
     * Takes a view id, not a page position; an id other than the four tab layouts leaves index at
     * 0 and moves to the first page. A tap on the third tab, for example, moves to page 11.
     */
    private void onTabSelected(int position) {
        int index = 0;
        if(position == R.id.liner1) {
            tabIcon1.setImageResource(R.mipmap.nim_emoji_icon);
            tabIcon2.setImageResource(R.mipmap.ajmd_s_normal);
            tabIcon3.setImageResource(R.mipmap.xxy_s_normal);
            tabIcon4.setImageResource(R.mipmap.lt_s_normal);
            // The selected tab gets a #dddddd background and the others #ffffff; updateIndicator
            // repeats the same scheme.
            tabLayout1.setBackgroundColor(Color.parseColor("#dddddd"));
            tabLayout2.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
        } else if(position == R.id.liner2) {
            // 5, 11 and 16 are the first pages of tabs two to four; they must match the ranges in
            // updateIndicator and the group order used by setView.
            index = 5;
            tabIcon1.setImageResource(R.mipmap.nim_emoji_icon_inactive);
            tabIcon2.setImageResource(R.mipmap.ajmd_s_pressed);
            tabIcon3.setImageResource(R.mipmap.xxy_s_normal);
            tabIcon4.setImageResource(R.mipmap.lt_s_normal);
            tabLayout1.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLayout2.setBackgroundColor(Color.parseColor("#dddddd"));
            tabLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
        } else if(position == R.id.liner3) {
            index = 11;
            tabIcon1.setImageResource(R.mipmap.nim_emoji_icon_inactive);
            tabIcon2.setImageResource(R.mipmap.ajmd_s_normal);
            tabIcon3.setImageResource(R.mipmap.xxy_s_pressed);
            tabIcon4.setImageResource(R.mipmap.lt_s_normal);
            tabLayout1.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLayout2.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLayout3.setBackgroundColor(Color.parseColor("#dddddd"));
            tabLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
        } else if(position == R.id.liner4) {
            index = 16;
            tabIcon1.setImageResource(R.mipmap.nim_emoji_icon_inactive);
            tabIcon2.setImageResource(R.mipmap.ajmd_s_normal);
            tabIcon3.setImageResource(R.mipmap.xxy_s_normal);
            tabIcon4.setImageResource(R.mipmap.lt_s_pressed);
            tabLayout1.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLayout2.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLayout4.setBackgroundColor(Color.parseColor("#dddddd"));
        }
        // setCurrentItem fires onPageSelected only when the page actually changes; the direct
        // updateIndicator call keeps the indicator right when the pager is already on that page.
        viewPager.setCurrentItem(index);
        updateIndicator(index);
    }

    /**
     * Maps a global page index to its tab by the ranges 0-4, 5-10, 11-15 and 16 and up, then to a
     * dot within that tab.
     */
    private void updateIndicator(int position) {
        if(position < 5) {
            // Tab one covers five pages, so the sixth dot is hidden.
            tipDot4.setVisibility(VISIBLE);
            tipDot5.setVisibility(VISIBLE);
            tipDot6.setVisibility(GONE);
            tabIcon1.setImageResource(R.mipmap.nim_emoji_icon);
            tabIcon2.setImageResource(R.mipmap.ajmd_s_normal);
            tabIcon3.setImageResource(R.mipmap.xxy_s_normal);
            tabIcon4.setImageResource(R.mipmap.lt_s_normal);
            tabLayout1.setBackgroundColor(Color.parseColor("#dddddd"));
            tabLayout2.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
        } else if(position < 11 ) {
            // Tab two covers six pages, 5 to 10, so all six dots show.
            tipDot4.setVisibility(VISIBLE);
            tipDot5.setVisibility(VISIBLE);
            tipDot6.setVisibility(VISIBLE);
            tabIcon1.setImageResource(R.mipmap.nim_emoji_icon_inactive);
            tabIcon2.setImageResource(R.mipmap.ajmd_s_pressed);
            tabIcon3.setImageResource(R.mipmap.xxy_s_normal);
            tabIcon4.setImageResource(R.mipmap.lt_s_normal);
            tabLayout1.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLayout2.setBackgroundColor(Color.parseColor("#dddddd"));
            tabLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
        } else if(position < 16 ) {
            tipDot4.setVisibility(VISIBLE);
            tipDot5.setVisibility(VISIBLE);
            tipDot6.setVisibility(GONE);
            tabIcon1.setImageResource(R.mipmap.nim_emoji_icon_inactive);
            tabIcon2.setImageResource(R.mipmap.ajmd_s_normal);
            tabIcon3.setImageResource(R.mipmap.xxy_s_pressed);
            tabIcon4.setImageResource(R.mipmap.lt_s_normal);
            tabLayout1.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLayout2.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLayout3.setBackgroundColor(Color.parseColor("#dddddd"));
            tabLayout4.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            // Pages from 16 on belong to tab four, which shows only the first three dots.
            tipDot4.setVisibility(GONE);
            tipDot5.setVisibility(GONE);
            tipDot6.setVisibility(GONE);
            tabIcon1.setImageResource(R.mipmap.nim_emoji_icon_inactive);
            tabIcon2.setImageResource(R.mipmap.ajmd_s_normal);
            tabIcon3.setImageResource(R.mipmap.xxy_s_normal);
            tabIcon4.setImageResource(R.mipmap.lt_s_pressed);
            tabLayout1.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLayout2.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLayout3.setBackgroundColor(Color.parseColor("#ffffff"));
            tabLayout4.setBackgroundColor(Color.parseColor("#dddddd"));
        }

        // The dot is the offset from the tab's start page: page 13 is 13 - 11 = 2, the third dot.
        // Pages not listed, such as 10, fall through to the sixth dot.
        if(position == 0 || position == 5 || position == 11 || position == 16) {
            tipDot1.setImageResource(R.mipmap.nim_moon_page_selected);
            tipDot2.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot3.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot4.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot5.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot6.setImageResource(R.mipmap.nim_moon_page_unselected);
        } else if(position == 1 || position == 6 || position == 12 || position == 17) {
            tipDot1.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot2.setImageResource(R.mipmap.nim_moon_page_selected);
            tipDot3.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot4.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot5.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot6.setImageResource(R.mipmap.nim_moon_page_unselected);
        } else if(position == 2 || position == 7 || position == 13 || position == 18) {
            tipDot1.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot2.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot3.setImageResource(R.mipmap.nim_moon_page_selected);
            tipDot4.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot5.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot6.setImageResource(R.mipmap.nim_moon_page_unselected);
        } else if(position == 3 || position == 8 || position == 14) {
            tipDot1.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot2.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot3.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot4.setImageResource(R.mipmap.nim_moon_page_selected);
            tipDot5.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot6.setImageResource(R.mipmap.nim_moon_page_unselected);
        } else if(position == 4 || position == 9 || position == 15) {
            tipDot1.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot2.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot3.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot4.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot5.setImageResource(R.mipmap.nim_moon_page_selected);
            tipDot6.setImageResource(R.mipmap.nim_moon_page_unselected);
        } else {
            tipDot1.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot2.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot3.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot4.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot5.setImageResource(R.mipmap.nim_moon_page_unselected);
            tipDot6.setImageResource(R.mipmap.nim_moon_page_selected);
        }
    }

    /**
     * Stays null until setOnImageClick is called; the page callbacks check it, so taps before then
     * are dropped.
     */
    private ImageClickListener imageClickListener;
    public void setOnImageClick(ImageClickListener listener) {
        imageClickListener = listener;
    }

    /**
     * Clears the cached child references while the views themselves stay attached to the layout;
     * call it only when the panel will not be used again, since the tab and indicator methods read
     * these fields.
     */
    public void releaseViews() {
        viewPager = null;
        tipDot1 = null;
        tipDot2 = null;
        tipDot3 = null;
        tipDot4 = null;
        tipDot5 = null;
        tipDot6 = null;
        tabIcon1 = null;
        tabIcon2 = null;
        tabIcon3 = null;
        tabIcon4 = null;
        tabLayout1 = null;
        tabLayout2 = null;
        tabLayout3 = null;
        tabLayout4 = null;
    }
}
