/*
 * Shows a tabbed pager of data columns for the current customer, loaded by a background POST to
 * getFolderByCustomerId. A tap on the reload area or a refresh broadcast calls sendColumnReq. Its
 * worker thread parses the reply into columnLists and posts a result code to handler. On the
 * Handler's thread, handler fills columntitles, builds MyPagerAdapter and wires the tab strip, or
 * shows a retry text. onResume and the broadcast read the stored user id and show a login prompt
 * when it is empty. Views are bound in onActivityCreated, which comes before onResume and before
 * handler touches them.
 */
package com.alvotia.julp.fragment.mainpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotia.julp.R;
import com.alvotia.julp.base.BaseFragment;
import com.alvotia.julp.base.HttpPostHelper;
import com.alvotia.julp.bean.Forder;
import com.alvotia.julp.fragment.data.DataFragment;
import com.alvotia.julp.widget.navigationbar.PagerSlidingTabStrip;
import com.alvotia.julp.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WKYDataFragment extends BaseFragment {
	/**
	 * Set in getItem to the page the adapter created most recently; the videoplay broadcast
	 * destroys that page's view and clears this reference.
	 */
	DataFragment fragment;
	ViewPager dataPager;
	PagerSlidingTabStrip dataTabs = null;
	DisplayMetrics dm;
	/**
	 * Replaced from the worker thread in sendColumnReq and read on the handler's thread;
	 * columntitles keeps each entry's name at the same index.
	 */
	private List<Forder> columnLists = new ArrayList<Forder>();
	private List<String> columntitles = new ArrayList<String>();
	/**
	 * Stays empty until a refresh broadcast supplies the clientid extra; it is sent in the request
	 * params and handed to every page.
	 */
	private String customerId = "";
	/**
	 * Read from the settings preferences on resume and on each broadcast; an empty value means
	 * nobody is logged in.
	 */
	private String userId = "";
	Forder custom = new Forder();// 解析工具类
	MyPagerAdapter adapter = null;
	View progressView;// 重新加载控件
	ProgressBar progressBar;// 重新加载控件
	TextView progressTitle;// 重新加载控件
	RelativeLayout reloadLayout;// 重新加载控件
	TextView reloadText;// 重新加载控件

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the dp and sp conversions in setTabsValue.
		dm = getResources().getDisplayMetrics();
		// 注册刷新与视频播放广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.std.testpager.fresh");
		filter.addAction("videoplay");
		refresh = new TestPagerRefresh();
		// Registered on the host activity, so onDestroy has to unregister it from that same
		// activity.
		getActivity().registerReceiver(refresh, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wky_data, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initReload();
		initView();
	}

	private void initView() {
		dataPager = (ViewPager) getView().findViewById(R.id.viewpager_data);
		dataTabs = (PagerSlidingTabStrip) getView().findViewById(R.id.tabs_data_title);
	}

	private void initReload() {
		progressView = getView().findViewById(R.id.error_layout);
		// Starts hidden; the click listener shows it while a request runs, and handler hides it
		// after any result.
		progressView.setVisibility(View.GONE);
		progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
		progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);
		reloadLayout = (RelativeLayout) getView().findViewById(R.id.layout_reload);
		reloadText = (TextView) getView().findViewById(R.id.reload_text);

		reloadLayout.setVisibility(View.VISIBLE);
		// sendColumnReq is reached only from this listener and from the refresh broadcast, so
		// nothing loads until one of them fires.
		reloadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {// 重新加载

				progressView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				sendColumnReq();

			}
		});

	}

	TestPagerRefresh refresh;

	/**
	 * Must run after dataTabs.setViewPager in handler. At a density of 2.0 the 1dp underline
	 * becomes 2px and the 4dp indicator 8px, and 16sp text becomes 32px when the scaled density is
	 * also 2.0; the int cast truncates, so 1dp at 1.5 gives 1px.
	 */
	private void setTabsValue() {

		// 设置Tab是自动填充满屏幕的
		dataTabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		dataTabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		dataTabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		dataTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// 设置tab的字号
		dataTabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		dataTabs.setIndicatorColor(Color.parseColor("#f6672a"));
		// 设置选中Tab文字的颜色
		dataTabs.setSelectedTextColor(Color.parseColor("#f6672a"));
		// 设置Tab背景
		dataTabs.setTabBackground(0);
	}

	/**
	 * 
	 * Function：发送栏目类别异步请求
	 */
	private void sendColumnReq() {
		// Without a connection no thread starts, and the same 2001 retry text as a failed request
		// is shown.
		if (isConnNet(this)) {
			new Thread() {
				public void run() {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("params", initParams(
							customerId, "android")));
					String result = HttpPostHelper.download("getFolderByCustomerId",
							nameValuePairs);
					if (!StringHelper.isNullOrEmpty(result)) {
						JSONObject resobj;
						try {
							resobj = new JSONObject(result);
							// status picks the message: "100" parses the columns and sends 1000,
							// "200" sends 1001 (no data) and "-100" sends 1002. Any other or
							// missing status, an unparsable reply or an empty reply sends 2001.
							String code = resobj.optString("status");

							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
								if (columnLists != null) {
									columnLists.clear();
								}

								// The parsed list replaces the field instead of filling the
								// cleared one; handler reads the new list once message 1000
								// arrives.
								columnLists = custom.toParse(result);
								handler.sendEmptyMessage(1000);

							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
								handler.sendEmptyMessage(1002);
							} else {
								handler.sendEmptyMessage(2001);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(2001);
						}
					} else {
						handler.sendEmptyMessage(2001);
					}

				};
			}.start();
		} else {
			handler.sendEmptyMessage(2001);
		}

	}

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
	 * the fragment; this is what lets the worker thread's results reach the views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// An answer that comes after the view is gone (or the page left) is dropped.
			if (getView() == null) {
				return;
			}
			switch (msg.what) {
			case 1000:
				// An empty parsed list leaves the pager as it was and only hides the progress view
				// below.
				if (columnLists.size() > 0) {
					columntitles.clear();
					for (int i = 0; i < columnLists.size(); i++) {
						columntitles.add(columnLists.get(i).getForderName());
					}
					dataTabs.setVisibility(View.VISIBLE);
					// Each successful load builds a new adapter on the child fragment manager, so
					// every page is created again from the fresh lists.
					adapter = new MyPagerAdapter(getChildFragmentManager());
					dataPager.setAdapter(adapter);
					dataTabs.setViewPager(dataPager);
					// The limit equals the tab count, so all pages stay instantiated; with 5
					// columns the limit is 5.
					dataPager.setOffscreenPageLimit(columntitles.size());
					setTabsValue();
				}

				break;

			case 1001:

				// Tabs are hidden only when no column is held; columns kept from an earlier
				// successful load leave them showing.
				if (columnLists.size() == 0) {
					dataTabs.setVisibility(View.GONE);
				}
				showNoData("暂无数据，点击重新加载");

				break;

			case 1002:

				showNoData("数据异常，点击重新加载");

				break;

			case 2001:

				showNoData("网络不是很好，点击重新加载");

				break;

			default:
				break;
			}
			// Runs after every code, including 1000 and unknown ones, so the spinner clears
			// whatever the result.
			progressView.setVisibility(View.GONE);
		};
	};

	/**
	 * Builds the single params form value, for example
	 * {"userId":"u1","customerId":"c9","mobileType":"android"} when userId is u1 and customerId is
	 * c9.
	 */
	private String initParams(String customerId, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("customerId", customerId);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	private void showNoData(String text) {

		// Leaves the current click listener as it is, so a listener removed by setNoLoad or by the
		// no-data broadcast is not restored here.
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(text);
	}

	public class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;// 必须重写,因为要做到刷新数据,这里返回POSITION_NONE,就是刷新整个集合数据
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return columntitles.get(position);
		}

		@Override
		public int getCount() {

			return columntitles.size();
		}

		@Override
		public Fragment getItem(int position) {
			fragment = new DataFragment();

			Bundle bundle = new Bundle();
			try {
				// If columnLists has no entry at this position, the exception is swallowed before
				// customerId is added, and the page gets an empty bundle.
				bundle.putString("forderId", columnLists.get(position).getForderId());
				bundle.putString("customerId", customerId);

			} catch (Exception e) {
			}

			fragment.setArguments(bundle);

			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the activity would go on delivering
		// broadcasts to a destroyed fragment.
		getActivity().unregisterReceiver(refresh);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read on every resume, so a login or logout made elsewhere takes effect when the page
		// returns.
		userId = getStringSharePreferences("settings", "userid");
		setNoLoad(userId);
	}

	/**
	 * When the user id is missing, it hides the pager, tabs and spinner, shows the login text and
	 * removes the reload listener so a tap cannot send a request. When an id is present, it
	 * changes nothing.
	 */
	private void setNoLoad(String userId){
		if (StringHelper.isNullOrEmpty(userId))
		{
			progressView.setVisibility(View.GONE);
			dataPager.setVisibility(View.GONE);
			dataTabs.setVisibility(View.GONE);
			reloadLayout.setVisibility(View.VISIBLE);
			reloadText.setText("亲~您还没有登录呢~快去登录吧");
			reloadLayout.setOnClickListener(null);
		}
	}

	class TestPagerRefresh extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			userId = getStringSharePreferences("settings", "userid");
			// With isHaveData true the pager is reset and reloaded for the clientid extra; with
			// false a fixed no-news text is shown that has no tap action.
			if (intent.getAction().equals("com.std.testpager.fresh")) {
				boolean isHave = intent.getBooleanExtra("isHaveData", false);
				if (isHave) {
					if (columnLists != null) {
						columnLists.clear();
					}
					if (columntitles.size() > 0) {
						columntitles.clear();
					}
					if (adapter != null) {
						// With both lists cleared, getCount returns 0 and POSITION_NONE makes the
						// pager drop every existing page before the new request.
						adapter.notifyDataSetChanged();
					}

					dataPager.setVisibility(View.VISIBLE);
					dataTabs.setVisibility(View.VISIBLE);
					progressView.setVisibility(View.VISIBLE);// 重新加载界面
					reloadLayout.setVisibility(View.GONE);
					customerId = intent.getStringExtra("clientid");
					// The userId read at the top of onReceive decides between loading and showing
					// the login prompt.
					if (!StringHelper.isNullOrEmpty(userId)){
						sendColumnReq();
					}else{
						setNoLoad(userId);
					}

				} else {

					dataPager.setVisibility(View.GONE);
					dataTabs.setVisibility(View.GONE);
					reloadLayout.setVisibility(View.VISIBLE);
					reloadText.setText("暂无资讯");
					reloadLayout.setOnClickListener(null);
				}

			}

			// Checked on its own, so each intent runs only the branch whose action it carries.
			if (intent.getAction().equals("videoplay")) {
				if (fragment != null) {
					fragment.onDestroyView();
					fragment = null;
				}
			}

		}
	}
}
