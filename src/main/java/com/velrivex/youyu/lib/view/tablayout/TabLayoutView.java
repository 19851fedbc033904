/*
 * A tab strip for a ViewPager. A layout inflated at construction holds a horizontally scrolling
 * RadioGroup and an indicator image, and text size, colors and indicator size come from XML
 * attributes. setupWithViewPager creates one RadioButton per adapter page, uses the page index as
 * the button id, and sizes the indicator to the tab width. Checking a button, by touch or through
 * setCurrentSelectItem, runs one listener that bolds the chosen tab, slides the indicator to it,
 * scrolls the strip, notifies the OnTabChangeListener and moves the pager. Page swipes come back
 * in through setCurrentSelectItem, and the indicator resource must be set before
 * setupWithViewPager applies it.
 */
package com.velrivex.youyu.lib.view.tablayout;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.velrivex.youyu.lib.view.R;

/**
 * TabLayout
 */

public class TabLayoutView extends RelativeLayout {

    private HorizontalScrollView indicatorScroll;
    private RadioGroup radioGroup;
    private ImageView indicatorImage;
    private ViewPager viewPager;
    /**
     * Shared by every tab button and built once in initView, so checked tabs draw in the selected
     * color and the rest in the normal color.
     */
    private ColorStateList textColors;

    private int tabWidth;
    private int tabTextSize;
    private int indicatorColor;
    private int indicatorHeight;
    private int indicatorWidth;
    /**
     * Left edge, in pixels, that the indicator was last animated to; the next slide starts from
     * here.
     */
    private int indicatorLeft = 0;
    private int indicatorResId = 0;
    /**
     * Index of the tab currently shown bold. The listener reads it before overwriting it so the
     * previous tab can be unbolded.
     */
    private int selectedPosition = 0;
    private Context context;

    private OnTabChangeListener tabChangeListener;

    /**
     * Only takes effect if called before setupWithViewPager, which loads this drawable into the
     * indicator.
     */
    public void setIndicatorResource(int indicatorResId) {
        this.indicatorResId = indicatorResId;
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    public TabLayoutView(Context context) {
        super(context);
        initView(context, null, 0, 0);
    }

    public TabLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0, 0);
    }

    public TabLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TabLayoutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.context = context;
        // Only index 0, the theme's colorPrimary, is read. It becomes the default selected-text
        // and indicator color, or 0 if the theme lacks it.
        int appColor = this.context.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.colorPrimary,
                android.R.attr.colorPrimaryDark,
                android.R.attr.colorAccent
        }).getColor(0, 0);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabLayoutView, defStyleAttr, defStyleRes);
        tabWidth = a.getDimensionPixelSize(R.styleable.TabLayoutView_tabWidth, 0);
        tabTextSize = a.getDimensionPixelSize(R.styleable.TabLayoutView_tabTextSize, 0);
        // The value goes through spToPx here and is later passed to setTextSize for each tab in
        // setupWithViewPager.
        tabTextSize = spToPx(this.context, tabTextSize);
        int tabTextColor = a.getColor(R.styleable.TabLayoutView_tabTextColor, 0xFF000000);
        int tabSelectedTextColor = a.getColor(R.styleable.TabLayoutView_tabSelectedTextColor, appColor);
        textColors = createTextColorStateList(tabSelectedTextColor, tabTextColor);

        indicatorColor = a.getColor(R.styleable.TabLayoutView_tabIndicatorColor, appColor);
        // The defaults are raw pixels, so the indicator is 5 px high and 40 px wide when these
        // attributes are absent.
        indicatorHeight = a.getDimensionPixelSize(R.styleable.TabLayoutView_tabIndicatorHeight, 5);
        indicatorWidth = a.getDimensionPixelSize(R.styleable.TabLayoutView_tabIndicatorWidth, 40);
        a.recycle();

        View contentView = View.inflate(context, R.layout.item_tab_radiogroup, null);
        indicatorScroll = (HorizontalScrollView) contentView.findViewById(R.id.hs_indicator);
        radioGroup = (RadioGroup) contentView.findViewById(R.id.rg_indicator);
        indicatorImage = (ImageView) contentView.findViewById(R.id.iv_indicator);
        addView(contentView);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Button ids equal their index in the group, so checkedId doubles as a child
                // index; an id with no matching child is ignored.
                if (TabLayoutView.this.radioGroup.getChildAt(checkedId) != null) {
                    if (tabChangeListener != null) {
                        tabChangeListener.onTabSelected(checkedId);
                    }
                    RadioButton oldChecked = ((RadioButton) TabLayoutView.this.radioGroup.getChildAt(selectedPosition));
                    oldChecked.getPaint().setFakeBoldText(false);
                    View childAt = TabLayoutView.this.radioGroup.getChildAt(checkedId);
                    // Slides from the last stored position to the new tab's left edge over 100 ms,
                    // and fillAfter keeps the image there once the animation ends.
                    TranslateAnimation anim = new TranslateAnimation(indicatorLeft, childAt.getLeft(), 0f, 0f);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setDuration(100);
                    anim.setFillAfter(true);
                    TabLayoutView.this.indicatorImage.startAnimation(anim);
                    indicatorLeft = childAt.getLeft();
                    RadioButton radioButton = ((RadioButton) childAt);
                    RadioButton secondTabButton = ((RadioButton) TabLayoutView.this.radioGroup.getChildAt(1));
                    radioButton.getPaint().setFakeBoldText(true);
                    selectedPosition = checkedId;
                    if (radioButton != null && secondTabButton != null) {
                        int width = 0;
                        // Example with 200 px tabs: checking tab 3 (left 600) scrolls to 600 - 200
                        // = 400, which puts it where the second tab sits. Tabs 0 and 1 scroll to
                        // -200, which the scroll view clamps to the start.
                        if (checkedId > 1) {
                            width = radioButton.getLeft();
                        }
                        TabLayoutView.this.indicatorScroll.smoothScrollTo(width - secondTabButton.getLeft(), 0);
                        // This is reached only when a second button exists, so a single-tab strip
                        // never moves the pager from here.
                        if (viewPager != null) {
                            viewPager.setCurrentItem(checkedId);
                        }
                    }
                }
            }
        });
    }

    /**
     * Divides by the display's scaledDensity and rounds to nearest by adding 0.5 before
     * truncating; for example, 42 at a scale of 3 gives 14.
     */
    public static int spToPx(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue / fontScale + 0.5f);
    }

    private ColorStateList createTextColorStateList(int selectColor, int normalColor) {
        final int[] colors = new int[]{selectColor, normalColor};
        final int[][] states = new int[2][];
        // Order matters: the checked state is matched first, and the empty state set that follows
        // matches every other state as the fallback.
        states[0] = new int[]{android.R.attr.state_checked};
        states[1] = new int[]{};
        return new ColorStateList(states, colors);
    }

    public void setupWithViewPager(@Nullable ViewPager viewPager) {
        this.viewPager = viewPager;
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setText(adapter.getPageTitle(i));
            // The id is the page index, which the checked-change listener and
            // getCurrentSelectPosition rely on.
            radioButton.setId(i);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(new RadioGroup.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            radioButton.setLayoutParams(params);
            radioButton.setTextSize(tabTextSize);
            radioButton.setTextColor(textColors);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setBackgroundColor(0x00000000);
            // Hides the radio circle so each tab shows only its text.
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioGroup.addView(radioButton);
            // Selects the first tab while the buttons are being added.
            radioGroup.check(0);
        }
        final ViewGroup.LayoutParams para = indicatorImage.getLayoutParams();
        para.width = tabWidth;
        para.height = indicatorHeight;
        // Centers a narrower indicator within one tab's width; with a 200 px tab and a 40 px
        // indicator, 80 px of padding goes on each side.
        final int indicatorPadding = (tabWidth - indicatorWidth) / 2;
        indicatorImage.setLayoutParams(para);
        indicatorImage.setPadding(indicatorPadding, 0, indicatorPadding, 0);
        indicatorImage.setImageResource(indicatorResId);
        postInvalidate();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes reuse the click path, so tab state, indicator and scroll position stay in
                // step with the pager.
                setCurrentSelectItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setCurrentSelectItem(int position) {
        // Clicking checks the button, which runs the group's checked-change listener. A position
        // with no button does nothing.
        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(position);
        if (radioButton != null)
            radioButton.performClick();
    }

    public int getCurrentSelectPosition() {
        // This equals the tab index because ids are assigned by index, and it is -1 when nothing
        // is checked.
        return radioGroup.getCheckedRadioButtonId();
    }

    /**
     * 页卡切换监听器
     */
    public interface OnTabChangeListener {
        /**
         * Called with the new tab's index before the indicator, scroll and pager move.
         */
        void onTabSelected(int position);
    }
}
