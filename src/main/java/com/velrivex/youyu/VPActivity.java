/*
 * Shows a three-page swipe introduction that the user leaves through a button shown only on the
 * last page. onCreate inflates the same page layout three times and fills each copy with its own
 * background, text and dot images. It then hands the pages to the adapter and installs the
 * listener that toggles the button. Tapping the button opens the navigation screen, finishes this
 * activity, and then starts the Netease login with this activity.
 */
package com.velrivex.youyu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.velrivex.youyu.api.NeteaseLogin;

import java.util.ArrayList;
import java.util.List;

public class VPActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private ImageView shipButton;
    private List<View> pageViews;
    private View page1;
    private View page2;
    private View page3;

    private ImageView page1Background;
    private ImageView page1Text;
    private ImageView page1Dot;
    private ImageView page2Background;
    private ImageView page2Text;
    private ImageView page2Dot;
    private ImageView page3Background;
    private ImageView page3Text;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vp);
        viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        shipButton = (ImageView) this.findViewById(R.id.ivShip);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, which the InflateParams suppression covers. The three copies
        // share view ids, so each lookup below must go through its own page view.
        page1 = inflater.inflate(R.layout.vp1, null);
        page2 = inflater.inflate(R.layout.vp1, null);
        page3 = inflater.inflate(R.layout.vp1, null);

        page1Background = (ImageView) page1.findViewById(R.id.ivBg);
        page1Background.setImageResource(R.mipmap.vp_bg1);
        page1Text = (ImageView) page1.findViewById(R.id.ivText);
        page1Text.setImageResource(R.mipmap.vp_text1);
        page1Dot = (ImageView) page1.findViewById(R.id.ivDot);
        page1Dot.setImageResource(R.mipmap.vp_dot1);

        page2Background = (ImageView) page2.findViewById(R.id.ivBg);
        page2Background.setImageResource(R.mipmap.vp_bg2);
        page2Text = (ImageView) page2.findViewById(R.id.ivText);
        page2Text.setImageResource(R.mipmap.vp_text2);
        page2Dot = (ImageView) page2.findViewById(R.id.ivDot);
        page2Dot.setImageResource(R.mipmap.vp_dot2);

        page3Background = (ImageView) page3.findViewById(R.id.ivBg);
        page3Background.setImageResource(R.mipmap.vp_bg3);
        page3Text = (ImageView) page3.findViewById(R.id.ivText);
        // The third page sets no dot image, so its dot shows whatever vp1 declares.
        page3Text.setImageResource(R.mipmap.vp_text3);

        shipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next screen is requested first and this activity then finishes. The login
                // call that follows still receives this activity, which is finishing by then.
                ARouter.getInstance().build("/main/NavigationActivity")
                        .navigation();
                finish();
                NeteaseLogin.loginWithNetease(VPActivity.this);
            }
        });

        // The list order fixes the page indices 0 to 2, so index 2 (size minus one) is the page
        // that shows the button.
        pageViews = new ArrayList<>();
        pageViews.add(page1);
        pageViews.add(page2);
        pageViews.add(page3);

        MyViewPageAdapter myViewPageAdapter = new MyViewPageAdapter(pageViews);
        viewPager.setAdapter(myViewPageAdapter);
        setupPageListener();
    }

    /**
     * Only onPageSelected acts. It fires on a page change and not for the first page shown, so the
     * button's starting visibility comes from the layout.
     */
    private void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The enter button is only shown on the last page
                if (i == pageViews.size() - 1) {
                    shipButton.setVisibility(View.VISIBLE);
                } else {
                    shipButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

}
