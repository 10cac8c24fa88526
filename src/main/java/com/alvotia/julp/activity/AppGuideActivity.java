/*
 * Shows a two-page image guide with a dot indicator, then hands off to the home screen. initView
 * builds one full-screen ImageView per drawable, puts them in the pager, adds one dot per page and
 * keeps the checked dot on the selected page. Three things can move the screen on. After 1.5
 * seconds the handler jumps the pager to the second page. After 5 seconds the timer opens the home
 * page and finishes. Tapping the open image cancels that timer and opens the home page at once,
 * passing flag 1 when no user id is stored.
 */
package com.alvotia.julp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.julp.R;
import com.alvotia.julp.adapter.WelcomeAdapter;
import com.alvotia.julp.adapter.WelcomeViewPagerAdapter;
import com.alvotia.julp.base.BaseActivity;
import com.alvotia.julp.base.WeiKeApplication;
import com.alvotia.julp.widget.button.ChildViewPager;
import com.alvotia.julp.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppGuideActivity extends BaseActivity {
    /**
     * Guide drawables in display order; the length of this array sets both the number of pages and
     * the number of dots.
     */
    private Integer[] mImageList = {
            R.drawable.appguide_01,
            R.drawable.appguide_02
    };
    RadioGroup dotGroup;
    RadioButton dotRadio;
    /**
     * Kept equal to the selected page by onPageSelected, so it also indexes the checked dot.
     */
    int index = 0;// 当前页
    ChildViewPager mViewPager;
    WelcomeViewPagerAdapter pagerAdapter;

    /**
     * True only during a finger drag; set by onPageScrollStateChanged and read in onPageScrolled.
     */
    private boolean isScrolling = false;
    /**
     * Pixel offset from the previous onPageScrolled call; -1 until the first call.
     */
    private int lastValue = -1;
    private List<View> guides = new ArrayList<View>();
    String userId;
    Timer timer;
    /**
     * Handles the single delayed message posted at the end of initView and moves the pager to
     * index 1, the second guide image, whatever page is showing.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            mViewPager.setCurrentItem(1);
        }
    };
    private ImageView open;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiKeApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_app_guide);
        initView();
    }

    private void initView() {
        for (int i = 0; i < mImageList.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(mImageList[i]);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            iv.setLayoutParams(params);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            guides.add(iv);
        }
        // Read once here, and the click listener decides on this value: a null or empty id takes
        // the branch that adds flag 1.
        userId = getStringSharePreferences("settings", "userid");

        open = (ImageView) findViewById(R.id.open);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering now replaces the timed entry, so only one home page opens.
                timer.cancel();
                if (!StringHelper.isNullOrEmpty(userId)) {
                    openActivity(HomePageActivity.class);
                    finish();
                } else {

                    // Flag 1 goes to HomePageActivity only when there is no stored user id; the
                    // timed path opens it with no bundle at all.
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", 1);
                    openActivity(HomePageActivity.class, bundle);
                    finish();

                }
            }
        });
        WelcomeAdapter adapter = new WelcomeAdapter(guides);
        mViewPager = (ChildViewPager) findViewById(R.id.viewpager_app_guide);
        mViewPager.setAdapter(adapter);

        mViewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

            @Override
            public void onSingleTouch() {

            }

        });
        // 设置底部RadioButton按钮组
        dotGroup = (RadioGroup) findViewById(R.id.radiogroup_app_guide_dot);
        // for循环动态生成小圆点
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(30, 30);
        // One 30 by 30 pixel dot per page, with a left margin of 10; the same params object is
        // reused for every button.
        for (int i = 0; i < mImageList.length; i++) {
            // After the loop this field holds only the last dot created.
            dotRadio = new RadioButton(this);
            dotRadio.setChecked(false);
            dotRadio.setBackgroundResource(R.drawable.by_point);
            dotRadio.setButtonDrawable(android.R.color.transparent);
            params.leftMargin = 10;
            dotGroup.addView(dotRadio, params);
        }
        // 设置当前是第一页
        dotGroup.check(dotGroup.getChildAt(0).getId());
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                index = position;
                // getChildAt(position) works because both loops run mImageList.length times, so
                // dot i matches page i.
                dotGroup.check(dotGroup.getChildAt(index).getId());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                if (isScrolling) { // 判断是否正在拖动
                    if ((lastValue <= positionOffsetPixels)
                            && (lastValue >= positionOffsetPixels)) {
                    }
                }

                // Recorded on every scroll callback, whether dragging or settling.
                lastValue = positionOffsetPixels;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // isScrolling is true only while a finger is dragging, not while settling.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    isScrolling = true;
                } else {
                    isScrolling = false;
                }

            }

        });
        // 1500 ms after setup the pager is moved to the second page through the handler on the
        // main thread.
        handler.sendEmptyMessageDelayed(0, 1500);
        timer = new Timer();
        // The task runs once on the Timer's own thread after 5000 ms unless the open tap cancels
        // it first.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                openActivity(HomePageActivity.class);
                defaultFinish();
            }

        }, 5000);

    }


    @Override
    protected void onResume() {
        super.onResume();

        // The page name given to onPageStart must match the one given to onPageEnd in onPause, so
        // the analytics page span pairs up.
        MobclickAgent.onPageStart("过门界面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("过门界面");
        MobclickAgent.onPause(this);
    }
}
