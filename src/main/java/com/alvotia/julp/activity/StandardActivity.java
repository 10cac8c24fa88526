/*
 * Shows two pages in a ViewPager, reached by swiping or by two tab buttons, and keeps the buttons'
 * text color and background marking the current page. A tap restyles both buttons and calls
 * setCurrentItem, while a swipe restyles them through onPageSelected. The adapter supplies the two
 * fragments, creating each once and keeping it in an activity field. Page start and end are
 * reported to analytics on resume and pause.
 */
package com.alvotia.julp.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.julp.R;
import com.alvotia.julp.base.BaseFragment;
import com.alvotia.julp.base.BaseFragmentActivity;
import com.alvotia.julp.fragment.standard.ClassDescripteFragment;
import com.alvotia.julp.fragment.standard.IntegralStandardFragment;

/**
 * 积分说明界面
 */
public class StandardActivity extends BaseFragmentActivity implements View.OnClickListener{

	private TextView mTopTitleText = null ;
	
	Button descriptionBtn ;
	
 	Button standardBtn ;
	
	ViewPager myViewPager ;
	
	MyPagerAdapter pagerAdapter ;
 	
	ClassDescripteFragment descripFragment ;
	
	IntegralStandardFragment inStandFragment ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_standard);
	
		//包含topbar布局
		mTopTitleText = (TextView)findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText("积分说明");
	

		// descriptionBtn selects page 0 (ClassDescripteFragment) and standardBtn page 1
		// (IntegralStandardFragment).
		descriptionBtn = (Button) findViewById(R.id.button_my_notfinish);
		standardBtn = (Button) findViewById(R.id.button_my_finished);
		descriptionBtn.setOnClickListener(this);
		standardBtn.setOnClickListener(this);

		myViewPager = (ViewPager) findViewById(R.id.viewpager_my_appoint);
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		myViewPager.setAdapter(pagerAdapter);

		// Handles swipes; ViewPager calls onPageSelected only when the page actually changes, so
		// tapping the button of the page already shown relies on onClick's own styling.
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				if (position == 0) {
					descriptionBtn.setTextColor(Color.parseColor("#f6672a"));
					standardBtn.setTextColor(Color.parseColor("#656565"));
					descriptionBtn
							.setBackgroundResource(R.drawable.icon_main_selected);
					standardBtn
							.setBackgroundResource(R.drawable.icon_main_unselected);

				} else if (position == 1) {
					descriptionBtn.setTextColor(Color.parseColor("#656565"));
					standardBtn.setTextColor(Color.parseColor("#f6672a"));
					descriptionBtn
							.setBackgroundResource(R.drawable.icon_main_unselected);
					standardBtn
							.setBackgroundResource(R.drawable.icon_main_selected);
				}

			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
 
	/**
	 * Public with a single View parameter, the form Android requires for a handler named in a
	 * layout's onClick attribute; it closes the screen with the finish_left animations.
	 */
	public void finishActivity(View view){
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.button_my_notfinish:
			descriptionBtn.setBackgroundResource(R.drawable.icon_main_selected);
			descriptionBtn.setTextColor(Color.parseColor("#f6672a"));
			standardBtn.setBackgroundResource(R.drawable.icon_main_unselected);
			standardBtn.setTextColor(Color.parseColor("#656565"));
			myViewPager.setCurrentItem(0);
			break;
		case R.id.button_my_finished:
			descriptionBtn.setBackgroundResource(R.drawable.icon_main_unselected);
			descriptionBtn.setTextColor(Color.parseColor("#656565"));
			standardBtn.setBackgroundResource(R.drawable.icon_main_selected);
			standardBtn.setTextColor(Color.parseColor("#f6672a"));
			myViewPager.setCurrentItem(1);
			break;
		}
		
	}
	
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public int getCount() {
			return 2;
		}

		/**
		 * FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
		 * position, and the fields keep a second instance from being built. Any position other
		 * than 0 or 1 returns null, but getCount of 2 means no other position is requested.
		 */
		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				if (descripFragment == null) {
					descripFragment = new ClassDescripteFragment();
				}
				fragment = descripFragment;
				break;
			case 1:
				if (inStandFragment == null) {
					inStandFragment = new IntegralStandardFragment();
				}
				fragment = inStandFragment;
				break;
 
			}
			return fragment;

		}

	}
	
	@Override
	protected void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("任务列表");
			MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("任务列表");
			MobclickAgent.onPause(this);
	}
	
}
