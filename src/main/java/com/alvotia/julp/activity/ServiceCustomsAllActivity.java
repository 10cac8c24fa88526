/*
 * Shows a paged list of service organizations fetched from the server, with pull-to-refresh and
 * load-more. Each pull or reload calls sendhistoryReq, which runs the POST on a worker thread,
 * fills customLists with the newest page and posts a status code to handler. handler then merges
 * that page into allLists, which the adapter displays, or shows a toast or the reload panel.
 * customLists, pageNo and isRefresh are shared by the two threads and carry the paging state from
 * one request to the next. Pull gestures are turned off while a request runs and turned back on by
 * handler.
 */
package com.alvotia.julp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.julp.R;
import com.alvotia.julp.adapter.MyCoursesAdapter;
import com.alvotia.julp.base.BaseActivity;
import com.alvotia.julp.base.HttpPostHelper;
import com.alvotia.julp.base.WeiKeApplication;
import com.alvotia.julp.bean.ServiceCustom;
import com.alvotia.julp.widget.utils.StringHelper;
import com.alvotia.julp.widget.xlistview.XListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务机构页面
 */
public class ServiceCustomsAllActivity extends BaseActivity implements XListView.IXListViewListener{

	XListView listview;
	MyCoursesAdapter adapter;
	
	RelativeLayout reloadLayout;
	TextView reloadText;
	
	
	List<ServiceCustom> serviceCustomLists = null;
	//异常页面和进度
	private ProgressBar errorProgress;
	private TextView errorTitle;
	private View errorView;
	
	private TextView topbarTextView = null; 
	
	/**
	 * Holds only the most recent page; the worker thread replaces it and checks its size to decide
	 * whether to advance pageNo.
	 */
	private List<ServiceCustom> customLists = new ArrayList<ServiceCustom>();
	/**
	 * Every row loaded so far, in page order; the adapter is bound to this same list, so it is
	 * changed in place and never reassigned.
	 */
	private List<ServiceCustom> allLists = new ArrayList<ServiceCustom>();
	
	private String userId = "";
	
	/**
	 * Set by onRefresh so the next successful page replaces allLists instead of being appended to
	 * it.
	 */
	boolean isRefresh = false;
	
	boolean isFirstLoad = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_service_customs);
		
		userId = getStringSharePreferences("settings", "userid");
		
		initIncludeErrorView();
		
		initXListView();
		
		// The first page is fetched only after both init methods have run, because handler touches
		// errorView, reloadLayout and listview.
		sendhistoryReq();
	}

	private void initXListView() {
		
		topbarTextView = (TextView) findViewById(R.id.textview_public_top_title);
		topbarTextView.setText("更多机构");
		
		listview = (XListView) findViewById(R.id.listview_activity_service_customs);
		listview.setPullLoadEnable(true);

		listview.setXListViewListener(this);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Positions are shifted down by one before indexing allLists, so row position 1
				// opens item 0; that index and the whole list go to the detail screen.
				bundle.putInt("position", position - 1);
				bundle.putString("customerName", allLists.get(position - 1).getCustomerName());
				bundle.putSerializable("customlist", (Serializable) allLists);
				openActivity(ServiceCustomBriefActivity.class, bundle);
			}
		});
	}
	
	/**
	 * 初始化响应的错误界面
	 */
	private void initIncludeErrorView() {
		errorProgress = (ProgressBar) findViewById(R.id.error_progress);
		errorTitle = (TextView) findViewById(R.id.error_tip_tv);
		
		errorView = findViewById(R.id.error_layout);
		
		reloadLayout = (RelativeLayout)findViewById(R.id.layout_reload);
		reloadText= (TextView)findViewById(R.id.reload_text);
		
		reloadLayout.setVisibility(View.GONE);

		reloadLayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Shows the progress view again and hides the reload panel before retrying;
				// handler hides errorView once any reply arrives.
				errorView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				sendhistoryReq();
			}
		});
	}
	

	/**
	 * 返回上一页
	 * @param view
	 */
	public void finishActivity(View view) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
	
	int pageNo = 1;
	ServiceCustom custom = new ServiceCustom();
	@Override
	public void onRefresh() {
		// Clearing customLists keeps the worker thread from advancing pageNo, so the request
		// really asks for page 1.
		pageNo = 1;
		isRefresh = true;
		customLists.clear();
		
		// Both pull gestures stay off until handler re-enables them, so a second request cannot
		// start while one is running.
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(false);
		sendhistoryReq();
	}

	@Override
	public void onLoadMore() {
		// customLists still holds the last page, so the request thread advances pageNo. If the
		// last response was empty or failed, the same page is asked for again.
		isRefresh = false;
		sendhistoryReq();
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(false);
	}
	private void onLoad() {
		// Stops both pull animations and stamps the list with the current time in yyyy-MM-dd HH:mm
		// form.
		listview.stopRefresh();
		listview.stopLoadMore(); 
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		listview.setRefreshTime(mSimpleDateFormat.format(new Date()));
	}
	
	
	/******************************	异步处理	******************************/
	Handler handler = new Handler(){
		// Runs on the thread that built the Handler, here the main thread since it is a field of
		// the activity, so view updates are allowed.
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case 1000:		//机构列表请求成功
				
				if(customLists != null){
					if(customLists.size() > 0){
						// A refresh drops old rows only once new ones have arrived, so a failed
						// refresh keeps the old list on screen.
						if(isRefresh){
							allLists.clear();
							isRefresh = false;
						}
						allLists.addAll(customLists);
						showSuccessView();
					}else{
						showNoData();
					}
				}else{
					showNoData();
				}
				break;
			case 1001:		//数据为空
				showNoData();
				break;
			case 1002:		//数据异常
				// With rows already shown an error becomes a toast; with none, the reload panel
				// shows the message.
				if(allLists.size() > 0){
					showToast("数据异常");
				}else{
					showNoData("数据异常，稍后请重新加载");
				}			
				break;
			case 2001:		//网络不是很好
				if(allLists.size() > 0){
					showToast("网络不是很好，请稍后再试");
				}else{
					showNoData("网络不是很好，请稍后再试");
				}	
				break;
			default:
				break;
			}
			
			// Every reply, whatever its code, ends the loading state: progress hidden, both pulls
			// re-enabled and animations stopped.
			errorView.setVisibility(View.GONE);
			listview.setPullRefreshEnable(true);
			listview.setPullLoadEnable(true);
			onLoad();
		}
	};

	private void showNoData() {
		// An empty page after earlier pages means the end of the list, so only a toast is shown.
		if(allLists != null && allLists.size() > 0){
			showToast("没有更多数据");
		}else{
			showNoData("暂无推荐机构，重新加载");
		}
	}
	
	/**
	 * 不同异常，不同处理
	 * @param text
	 */
	private void showNoData(String text) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(text);
	}
	
	/**
	 * 显示机构列表
	 */
	private void showSuccessView() {
		
		// The adapter is created once over allLists; later pages only notify it because the list
		// is changed in place.
		if(adapter == null){
			adapter = new MyCoursesAdapter(this, allLists);
			listview.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		
		// Fewer than 10 rows hides the load-more footer; for example 7 rows hides it, while 10 or
		// more shows it.
		if(adapter.getCount() < 10){
			listview.setFootViewVisible(false);
		}else{
			listview.setFootViewVisible(true);
		}
		
		errorView.setVisibility(View.GONE);
	}
	
	
	
	//读取机构列表
	private void sendhistoryReq(){
		
		// Without a connection no thread starts and handler gets 2001 at once, the same path as a
		// network failure.
		if(isConnNet(this)){
			
			if(pageNo == 1 && isFirstLoad){
				isFirstLoad = false;
			}
			new Thread(){
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The page number moves forward inside the worker thread, and only after a
					// non-empty page. For example, page 1 returns 10 items, and the next load
					// sends pageNo 2. That page is then spent, so a failed request asks for the
					// same page next time.
					if(customLists != null){
						if(customLists.size() > 0){
							pageNo += 1;
							customLists.clear();
						}
					}
					
					// The whole JSON string from initParams is sent as one form field named
					// params.
					params.add(new BasicNameValuePair("params",initParams(userId, pageNo, "android")));	//初始化请求参数
					String result = HttpPostHelper.download("getCustomerList", params);	//发送post请求
					
					if(!StringHelper.isNullOrEmpty(result)){
						try {
							JSONObject object = new JSONObject(result);
							// Status "100" replaces customLists with the parsed page and posts
							// 1000; "200" empties it and posts 1001; any other status posts 1002;
							// an empty body or unparsable JSON posts 2001.
							String code = object.optString("status");
							if(!StringHelper.isNullOrEmpty(code) && code.equals("100")){
								//数据获取成功
								if(customLists != null){
									customLists.clear();
								}
								customLists = custom.toParse(result);
								handler.sendEmptyMessage(1000);
							}else if(!StringHelper.isNullOrEmpty(code) && code.equals("200")){
								//请求成功，但是数据为空
								if(customLists != null){
									customLists.clear();
								}
								handler.sendEmptyMessage(1001);
							}else if(!StringHelper.isNullOrEmpty(code) && code.equals("-100")){
								//请求数据异常
								handler.sendEmptyMessage(1002);
							}else{
								//请求异常
								handler.sendEmptyMessage(1002);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(2001);
						}
					}else{
						handler.sendEmptyMessage(2001);
					}
				};
			}.start();
		}else{
			handler.sendEmptyMessage(2001);
		}
	}
	
	/**
	 * 网络请求参数
	 * 
	 * @return
	 */
	private String initParams(String userId, int pageNo, String mobileType) {
		// Builds an object such as {"userId":…,"pageNo":2,"type":"std","mobileType":"android"}; if
		// a put fails, the keys added so far are still returned.
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("pageNo", pageNo);
			object.put("type", "std");
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object.toString();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page analytics under the name "更多机构"; onPageStart here pairs with onPageEnd in onPause
		// under the same name.
		MobclickAgent.onPageStart("更多机构");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("更多机构"); 
		MobclickAgent.onPause(this);
	}
	
}
