/*
 * Shows a tabbed pager of news columns, loaded by a background POST to getColumnList with the
 * customer id stored in the settings preferences. Views are bound in onCreateView. A tap on the
 * reload area, handled in onClick, or a refresh broadcast calls sendColumnReq, whose worker thread
 * parses the reply into columnLists and posts a result code to handler. On the Handler's thread,
 * handler fills columntitles, builds MyPagerAdapter and wires the tab strip, or shows a retry text
 * that re-arms the reload tap. Page visits are reported to the analytics agent in onResume and
 * onPause.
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

import com.umeng.analytics.MobclickAgent;
import com.alvotia.julp.R;
import com.alvotia.julp.base.BaseFragment;
import com.alvotia.julp.base.HttpPostHelper;
import com.alvotia.julp.bean.Column;
import com.alvotia.julp.fragment.news.NewsFragment;
import com.alvotia.julp.widget.navigationbar.PagerSlidingTabStrip;
import com.alvotia.julp.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WKYInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in getItem to the news page created most recently; the videoplay broadcast destroys that
     * page's view and clears this reference.
     */
    NewsFragment fragment;
    View view;
    ViewPager newsPager;
    PagerSlidingTabStrip newsTabs = null;
    DisplayMetrics dm;
    /**
     * Replaced from the worker thread in sendColumnReq and read on the handler's thread;
     * columntitles keeps each entry's name at the same index.
     */
    private List<Column> columnLists = new ArrayList<Column>();
    private List<String> columntitles = new ArrayList<String>();
    /**
     * Loaded from preferences each time the view is created, and replaced by the clientid extra of
     * a refresh broadcast.
     */
    private String customerId = "";
    Column custom = new Column();// 解析工具类
    MyPagerAdapter adapter = null;
    View progressView;// 重新加载控件
    ProgressBar progressBar;// 重新加载控件
    TextView progressTitle;// 重新加载控件
    RelativeLayout reloadLayout;// 重新加载控件
    TextView reloadText;// 重新加载控件

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dm = getResources().getDisplayMetrics();
        // 注册刷新与视频播放广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.std.testpager.fresh");
        filter.addAction("videoplay");
        // Registered on the activity before any view exists, and unregistered from it in
        // onDestroy.
        refresh = new TestPagerRefresh();
        getActivity().registerReceiver(refresh, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        // Inflated with no parent, so the root's layout_width and layout_height attributes are not
        // turned into layout params here; the view is returned for the fragment to attach.
        view = inflater.inflate(R.layout.fragment_wky_info, null, false);
        customerId = getStringSharePreferences("settings", "customerId");
        newsPager = (ViewPager) view.findViewById(R.id.viewpager_news);
        newsTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs_news_title);

        progressView = view.findViewById(R.id.error_layout);
        // Starts hidden; onClick shows it while a request runs, and handler hides it after any
        // result.
        progressView.setVisibility(View.GONE);
        progressBar = (ProgressBar) progressView.findViewById(R.id.error_progress);
        progressTitle = (TextView) progressView.findViewById(R.id.error_tip_tv);
        reloadLayout = (RelativeLayout) view.findViewById(R.id.layout_reload);
        reloadText = (TextView) view.findViewById(R.id.reload_text);
        // The fragment itself takes the tap and dispatches on the view id in onClick.
        reloadLayout.setOnClickListener(this);
        reloadLayout.setVisibility(View.VISIBLE);
        return view;
    }

    TestPagerRefresh refresh;

    @Override
    public void onResume() {
        super.onResume();
        // The page name has to match the one passed to onPageEnd in onPause, so that the two calls
        // frame one visit.
        MobclickAgent.onPageStart("资讯fragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("资讯fragment");
    }

    /**
     * Called after newsTabs.setViewPager. Sizes are converted with dm, so at a density of 1.5 the
     * 1dp underline truncates from 1.5 to 1px and the 4dp indicator becomes 6px.
     */
    private void setTabsValue() {

        newsTabs.setShouldExpand(true);
        newsTabs.setDividerColor(Color.TRANSPARENT);
        newsTabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        newsTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        newsTabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        newsTabs.setIndicatorColor(Color.parseColor("#f6672a"));
        newsTabs.setSelectedTextColor(Color.parseColor("#f6672a"));
        newsTabs.setTabBackground(0);
    }

    /**
     *
     * Function：发送栏目类别异步请求
     */
    private void sendColumnReq() {
        // Without a connection no thread starts, and the 2001 retry text is shown at once.
        if (isConnNet(this)) {
            new Thread() {
                public void run() {
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("params", initParams(
                            customerId, "android")));
                    String result = HttpPostHelper.download("getColumnList",
                            nameValuePairs);
                    if (!StringHelper.isNullOrEmpty(result)) {
                        JSONObject resobj;
                        try {
                            resobj = new JSONObject(result);
                            // status picks the message: "100" parses the columns and sends 1000,
                            // "200" sends 1001 and "-100" sends 1002. Any other or missing status,
                            // a JSON error or an empty reply sends 2001.
                            String code = resobj.optString("status");

                            if (!StringHelper.isNullOrEmpty(code)
                                    && code.equals("100")) {
                                if (columnLists != null) {
                                    columnLists.clear();
                                }

                                // The parsed list replaces the field instead of filling the
                                // cleared one; handler reads it once message 1000 arrives.
                                columnLists = custom.toParse(result);
                                handler.sendEmptyMessage(1000);

                            } else if (!StringHelper.isNullOrEmpty(code)
                                    && code.equals("200")) {
                                handler.sendEmptyMessage(1001);
                            } else if (!StringHelper.isNullOrEmpty(code)
                                    && code.equals("-100")) {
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

                }
            }.start();
        } else {
            handler.sendEmptyMessage(2001);
        }

    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the fragment; this lets the worker thread's results update the views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // An answer that comes after the view is gone (or the page left) is dropped.
            if (getView() == null) {
                return;
            }
            switch (msg.what) {
                case 1000:
                    // An empty parsed list leaves the pager untouched and only hides the progress
                    // view below.
                    if (columnLists.size() > 0) {
                        columntitles.clear();
                        for (int i = 0; i < columnLists.size(); i++) {
                            columntitles.add(columnLists.get(i).getColumName());
                        }
                        newsTabs.setVisibility(View.VISIBLE);
                        // Each successful load builds a fresh adapter on the child fragment
                        // manager, so every page is created again from the new lists.
                        adapter = new MyPagerAdapter(getChildFragmentManager());
                        newsPager.setAdapter(adapter);
                        newsTabs.setViewPager(newsPager);
                        // The limit equals the tab count, so no page is destroyed while swiping;
                        // with 4 columns the limit is 4.
                        newsPager.setOffscreenPageLimit(columntitles.size());
                        setTabsValue();
                    }

                    break;

                case 1001:

                    // Tabs are hidden only when no column is held from an earlier successful load.
                    if (columnLists.size() == 0) {
                        newsTabs.setVisibility(View.GONE);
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
            // Runs after every code, including 1000 and unknown ones, so the spinner always
            // clears.
            progressView.setVisibility(View.GONE);
        }
    };

    /**
     * Builds the params form value without a user id, for example
     * {"customerId":"c9","mobileType":"android"} when customerId is c9.
     */
    private String initParams(String customerId, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("customerId", customerId);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    private void showNoData(String text) {

        // Re-attaches the reload tap, which the no-news broadcast branch removes, so each retry
        // text can start a new request.
        reloadLayout.setOnClickListener(this);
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
            fragment = new NewsFragment();

            Bundle bundle = new Bundle();
            try {
                // If columnLists has no entry at this position, the exception is swallowed and the
                // page gets an empty bundle with no columId.
                bundle.putString("columId", columnLists.get(position).getColumId());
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
    public void onClick(View v) {
        // Only the reload layout is wired to this listener; a tap shows the spinner, hides the
        // retry area and starts the request.
        switch (v.getId()) {
            case R.id.layout_reload:
                progressView.setVisibility(View.VISIBLE);
                reloadLayout.setVisibility(View.GONE);
                sendColumnReq();
                break;
            default:
                break;
        }

    }

    class TestPagerRefresh extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.std.testpager.fresh")) {
                boolean isHave = intent.getBooleanExtra("isHaveData", false);
                // With isHaveData true the pager is reset and reloaded for the clientid extra;
                // with false a fixed no-news text is shown that has no tap action.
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

                    newsPager.setVisibility(View.VISIBLE);
                    newsTabs.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.VISIBLE);// 重新加载界面
                    reloadLayout.setVisibility(View.GONE);
                    // This id from the broadcast is used for this request and for later ones until
                    // the view is created again and the preference value is read back.
                    customerId = intent.getStringExtra("clientid");
                    // No login check is made here; the request goes out whenever the broadcast
                    // carries isHaveData true.
                    sendColumnReq();

                } else {

                    newsPager.setVisibility(View.GONE);
                    newsTabs.setVisibility(View.GONE);
                    reloadLayout.setVisibility(View.VISIBLE);
                    reloadText.setText("暂无资讯");
                    // The tap is removed so the fixed text cannot start a request; showNoData
                    // attaches it again when a later request fails.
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
