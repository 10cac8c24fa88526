/*
 * Shows the introduction screen for one test paper. onCreate reads the paper's details from the
 * launching intent's extras, chosen by its integer "flag". It fills the labels, copies the score
 * rules into static Constants fields, and then builds the share content and share template from
 * those same values. Each onResume posts a background request for how many times the user has done
 * the paper, and the start button compares that count with the paper's attempt limit before
 * opening SimulationTestActivity. Background threads report to the UI thread through the handler's
 * message codes, and every message the handler receives closes the loading dialog.
 */
package com.alvotia.julp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.bidaround.youtui_template.YtTemplate;
import cn.bidaround.ytcore.YtCore;
import cn.bidaround.ytcore.YtShareListener;
import cn.bidaround.ytcore.data.ShareData;
import cn.bidaround.ytcore.data.YtPlatform;
import cn.bidaround.ytcore.util.YtToast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.julp.R;
import com.alvotia.julp.base.BaseActivity;
import com.alvotia.julp.base.HttpPostHelper;
import com.alvotia.julp.bean.TestPager;
import com.alvotia.julp.widget.button.ActionSheet;
import com.alvotia.julp.widget.toast.MyToast;
import com.alvotia.julp.widget.utils.Constants;
import com.alvotia.julp.widget.utils.DateTimeHelper;
import com.alvotia.julp.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SimulationMainActivity extends BaseActivity implements
		View.OnClickListener,ActionSheet.OnActionSheetSelected,DialogInterface.OnCancelListener{
	// 自定义头部标题栏
	private TextView mTopTitleText = null;
	// 开始模拟考试
	Button startTestBtn = null;
	/**
	 * Built by initDialog as a non-cancelable dialog; it is closed by the dialog's confirm button
	 * in onClick or by closeDialog.
	 */
	Dialog dialog;
	// 获取布局文件xml
	LayoutInflater mInflater;
	Spinner spinner;
	Button dialogConfirm = null;
	TextView dialogText = null;
	// 多个试卷分类名
	TextView pagerNameText, rightText;
	// 考试时间、题目数量
	TextView pagerNumText;
	// 合格分数
	TextView pagerScoresText;
	/**
	 * Within this class it serves only as the parser whose toParseList turns a paper-list response
	 * into allTestPagers.
	 */
	TestPager testPager = new TestPager();
	/**
	 * Replaced as a whole by the request thread on status "100". Handler message 1000 reads it,
	 * and showNoData reads its size to choose between "no more data" and "no data".
	 */
	List<TestPager> allTestPagers = new ArrayList<TestPager>();
	List<TestPager> temTestPagers = new ArrayList<TestPager>();
	DisplayImageOptions options;
	MyToast myToast;
	boolean isRefresh = false;
	// 考试方式
	public String type = "1";
	private String courseWareID = "";
	private String pagerID = "";
	private String pagerName = "";
	private String questionNumber = "";
	private String completeTime = "";
	private String standardScores = "";
	private String qualifiedScore = "";
	//试卷做题的次数限制
	private String paperNum = "";
	/**
	 * Handler message 1000 appends one name per loaded paper to this list, and the ActionSheet is
	 * built from it.
	 */
	List<String> pagerNames = new ArrayList<String>();
	ActionSheet sheet;
	Intent mainIntent = null;
	TextView userNameText = null;
	private String customName = "";
	private String userPhoto = "";
	private String userPhone = "";
	private String userName = "";
	private String userId = "";
	private ImageView imageview_userimg;
	//子任务完成标准
	private String subTaskStandard = "";
	private String paperDescribe = "";
	private TextView paperDescribeText;
	private View paperDescribeView;
	//考试次数
	TextView  textview_pager_num;
	//用户电话
	private TextView textview_userphone;
	//做题的次数
	String  donePaperNum = "";
	/**
	 * Passed to the YtTemplate constructor and to setHasAct each time the template is shown; it is
	 * false here.
	 */
	private boolean usePointSys = false;	
	// 分享配置信息
	private YtTemplate template;
	YtCore ytCore;
	// 分享内容
	private ShareData shareData;
	/**
	 * This field is private and is not reassigned in this class, so onPreShare dismisses the
	 * template before every share.
	 */
	private boolean isShowSharePop = false;
	/**
	 * The intent extras read below are all plain strings. A missing extra leaves the matching
	 * field null rather than "".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simulation_main);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.menu_head_portrait)
		.showImageForEmptyUri(R.drawable.menu_head_portrait)
		.showImageOnFail(R.drawable.menu_head_portrait)
		.cacheInMemory(true)
		.displayer(new RoundedBitmapDisplayer(300))
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// The profile values must be read before initView, because initView displays userPhoto,
		// userName and userPhone straight away.
		customName = getStringSharePreferences("settings", "customerName");
		userPhoto = getStringSharePreferences("settings", "userPhoto");
		userPhone = getStringSharePreferences("settings", "userPhone");
		userName = getStringSharePreferences("settings", "username");
		userId = getStringSharePreferences("settings", "userid");
		// initView also assigns mainIntent, so it has to run before any flag or extra is read.
		initView();
		Constants.curFlag = mainIntent.getIntExtra("flag", 0);
		myToast = MyToast.getInstance();
		
		// Flags 1 and 0 differ only in the exam type they set ("0" versus "1"). For any flag other
		// than 0, 1 or 2, no paper field is filled and they all stay "".
		if(mainIntent.getIntExtra("flag", 0) == 1){
			type = "0";
			pagerID = mainIntent.getStringExtra("testpager_id");
			pagerName = mainIntent.getStringExtra("paperName");
			questionNumber = mainIntent.getStringExtra("questionNumber");
			completeTime = mainIntent.getStringExtra("completeTime");
			standardScores = mainIntent.getStringExtra("standardScore");
			qualifiedScore = mainIntent.getStringExtra("qualifiedScore");
			paperDescribe = mainIntent.getStringExtra("paperDescribe");
			paperNum =  mainIntent.getStringExtra("paperNum"); 
			// The attempt label is made visible only when a limit was passed. Otherwise it keeps
			// the visibility set in the layout.
			if(!StringHelper.isNullOrEmpty(paperNum)){
				textview_pager_num.setVisibility(View.VISIBLE);
			}
			// String concatenation turns a missing paperName extra into the text "null".
			pagerNameText.setText(""+pagerName);
			pagerNumText.setText("考试标准：" + questionNumber + "题,"
					+ completeTime + "分钟");
			pagerScoresText.setText("合格标准：满分" + standardScores + "分," + qualifiedScore
					+ "分及格");
			// "0" means unlimited. Any other value is shown as a count, e.g. "3" gives "允许答题：3次".
			if("0".equals(paperNum)){
				textview_pager_num.setText("允许答题：次数不限");
			}else{
				textview_pager_num.setText("允许答题：" + paperNum + "次");
			}
			setPagerDescribe(paperDescribe);
			// These are static Constants fields, so the values are shared process-wide rather than
			// held by this activity.
			Constants.curTestTotalScores = standardScores;
			Constants.curTestqualifiedScore = qualifiedScore;
		}else
		if (mainIntent.getIntExtra("flag", 0) == 0) {
			type = "1";
			pagerID = mainIntent.getStringExtra("testpager_id");
			pagerName = mainIntent.getStringExtra("paperName");
			questionNumber = mainIntent.getStringExtra("questionNumber");
			completeTime = mainIntent.getStringExtra("completeTime");
			standardScores = mainIntent.getStringExtra("standardScore");
			qualifiedScore = mainIntent.getStringExtra("qualifiedScore");
			paperDescribe = mainIntent.getStringExtra("paperDescribe");
			paperNum =  mainIntent.getStringExtra("paperNum"); 
			if(!StringHelper.isNullOrEmpty(paperNum)){
				textview_pager_num.setVisibility(View.VISIBLE);
			}
			pagerNameText.setText(""+pagerName);
			pagerNumText.setText("考试标准：" + questionNumber + "题,"
					+ completeTime + "分钟");
			pagerScoresText.setText("合格标准：满分" + standardScores + "分," + qualifiedScore
					+ "分及格");
			if("0".equals(paperNum)){
				textview_pager_num.setText("允许答题：次数不限");
			}else{
				textview_pager_num.setText("允许答题：" + paperNum + "次");
			}
			setPagerDescribe(paperDescribe);
			Constants.curTestTotalScores = standardScores;
			Constants.curTestqualifiedScore = qualifiedScore;
		}else if(mainIntent.getIntExtra("flag", 0) == 2){
			pagerID = mainIntent.getStringExtra("testpager_id");
			pagerName = mainIntent.getStringExtra("paperName");
			questionNumber = mainIntent.getStringExtra("questionNumber");
			completeTime = mainIntent.getStringExtra("completeTime");
			standardScores = mainIntent.getStringExtra("standardScore");
			qualifiedScore = mainIntent.getStringExtra("qualifiedScore");
			paperDescribe = mainIntent.getStringExtra("paperDescribe");
			subTaskStandard = mainIntent.getStringExtra("finish_standard");
			Constants.curTestTaskStandard = subTaskStandard;
			pagerNameText.setText(""+pagerName);
			pagerNumText.setText("考试标准：" + questionNumber + "题,"
					+ completeTime + "分钟");
			pagerScoresText.setText("合格标准：满分" + standardScores + "分," + qualifiedScore
					+ "分及格");
			setPagerDescribe(paperDescribe);
			Constants.curTestTotalScores = standardScores;
			Constants.curTestqualifiedScore = qualifiedScore;
		}
		// Order matters here. initShareData reads pagerName, paperDescribe and pagerID, so it must
		// follow the flag branches, and initTemplate hands over shareData, so it must come after
		// initShareData.
		initShareData();
		initTemplate();
	}
	//设置考试须知
	private void setPagerDescribe(String describe){
		// A null or empty description hides the whole description block instead of showing an
		// empty box.
		if(StringHelper.isNullOrEmpty(describe)){
			paperDescribeView.setVisibility(View.GONE);
		}else{
			paperDescribeView.setVisibility(View.VISIBLE);
			paperDescribeText.setText(describe);
		}
	}
	private void initView() {
		mainIntent = getIntent();
		mInflater = LayoutInflater.from(this);
		mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText("考试测评");
		rightText = (TextView) findViewById(R.id.title_right_tv);
		// The ranking link gets its text and click handler but starts hidden, so its onClick case
		// runs only once it is made visible.
		rightText.setVisibility(View.GONE);
		rightText.setText("学霸榜");
		rightText.setOnClickListener(this);
		ImageView rightImageView = (ImageView) findViewById(R.id.imageview_topbar_more);
		rightImageView.setVisibility(View.VISIBLE);
		rightImageView.setOnClickListener(this);
		startTestBtn = (Button) findViewById(R.id.btn_start_test);
		startTestBtn.setOnClickListener(this);
		pagerNameText = (TextView) findViewById(R.id.textview_pager_name);
		pagerNumText = (TextView) findViewById(R.id.textview_question_num_time);
		pagerScoresText = (TextView) findViewById(R.id.textview_pager_scores);
		userNameText = (TextView) findViewById(R.id.textview_username);
		textview_pager_num = (TextView) findViewById(R.id.textview_pager_num);
		imageview_userimg = (ImageView) findViewById(R.id.imageview_userimg);
		textview_userphone = (TextView) findViewById(R.id.textview_userphone);
		ImageLoader.getInstance().displayImage(userPhoto, imageview_userimg, options);
		// When the stored user name is the same as the phone number, a "nickname not set"
		// placeholder is shown instead.
		if(userName.equals(userPhone)){
			userNameText.setText("未设置昵称");
		}else{
			userNameText.setText(userName);
		}
		textview_userphone.setText(userPhone);
		paperDescribeView = findViewById(R.id.view_paperDescribe);
		paperDescribeText = (TextView) findViewById(R.id.textview_paperDescribe);
	}


	private void showNoData(){
		if(allTestPagers != null && allTestPagers.size() > 0){
			showToast("没有更多数据");
		}else{
			showToast("暂无数据");
		}
	}
	/**
	 * Runs on the main thread. Code 1000 means papers loaded, 1001 means the course has no paper,
	 * 1002 means a bad or failed response, and 2001 means a network problem. Any other code, such
	 * as 1004 or 1, only closes the loading dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				for (int i = 0; i < allTestPagers.size(); i++) {
					pagerNames.add(allTestPagers.get(i).getPaperName());
				}
				sheet = new ActionSheet(SimulationMainActivity.this,pagerNames);
				// With zero or one paper the sheet is built but not shown. It is displayed only
				// when there are at least two names to choose from.
				if(pagerNames.size() > 1){
					sheet.showSheetActivity(SimulationMainActivity.this, SimulationMainActivity.this, SimulationMainActivity.this);
				}
				break;
			case 1001:
				showToast("该课件暂无评测试卷~");
				break;
			case 1002:
				showToast("试卷返回异常~");
				break;
			case 2001:
				showToast("网络不是很好，请稍后再试");
				break;
			}
			dismissLoadingDialog();
		}
	};
	/**
	 * When offline it sends 1004, which has no case in the handler and so only closes the loading
	 * dialog. Otherwise it shows the loading dialog and posts getPaperList on a new thread.
	 */
	private void sendGetLearnExReq(final String paramType,final String paramIdType) {
		
		if (!isConnNet(this)) {
			handler.sendEmptyMessage(1004);
			return;
		}
		showLoadingDialog("加载试卷中...");
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The request body is one form field, "params", that holds the JSON text from
				// initParams.
				params.add(new BasicNameValuePair("params", initParams(paramType,paramIdType,"android")));
				String result = HttpPostHelper.download("getPaperList", params);
				if (!StringHelper.isNullOrEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.optString("status");
						// Status "100" means success and "200" means no papers. Any other status,
						// including "-100", a missing status or an empty reply, ends as message
						// 1002.
						if(!StringHelper.isNullOrEmpty(code) && code.equals("100")){
							// The list is assigned on the worker thread before the message is
							// sent, so the handler reads the new list when it handles 1000.
							allTestPagers = testPager.toParseList(result);
							handler.sendEmptyMessage(1000);
						}else if(!StringHelper.isNullOrEmpty(code) && code.equals("200")){
							handler.sendEmptyMessage(1001);
						}else if(!StringHelper.isNullOrEmpty(code) && code.equals("-100")){
							handler.sendEmptyMessage(1002);
						}else{
							handler.sendEmptyMessage(1002);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1002);
					}
				} else {
					handler.sendEmptyMessage(1002);
				}
			}
		}.start();
	}

	
	/**
	 * Serialises the three values into one JSON object string under the keys type, typeId and
	 * mobileType.
	 */
	private String initParams(String type,String typeId,String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("type", type);
			object.put("typeId", typeId);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	/**
	 * Its public signature with a single View parameter is the one a layout's onClick attribute
	 * requires. It closes the screen with the exit animation.
	 */
	public void finishActivity(View view) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_topbar_more:
			showTemplate(0);
			break;
		case R.id.btn_start_test:
			// Blocks a new attempt only when both counts are known and the limit is not "0". For
			// example, with paperNum "3" and donePaperNum "3", 3 >= 3 shows the refusal toast.
			// With paperNum "0" the test always opens.
			if(!StringHelper.isNullOrEmpty(donePaperNum) && !StringHelper.isNullOrEmpty(paperNum)
			&& !"0".equals(paperNum) && Integer.valueOf(donePaperNum) >= Integer.valueOf(paperNum)){
				showToast("您已经完成"+paperNum+"次答题了，不能继续答题了");
			}else{
				// Logs an analytics event, then passes only the paper id and time limit to the
				// test screen.
				MobclickAgent.onEvent(this, "test_start", "点击开始考试");
				Bundle bundle = new Bundle();
				bundle.putString("pagerId", pagerID);
				bundle.putString("completeTime", completeTime);
				openActivity(SimulationTestActivity.class, bundle);
			}
			
			break;
		case R.id.btn_confirm:
			dialog.dismiss();
			break;
		case R.id.title_right_tv:
			MobclickAgent.onEvent(this, "test_Learnbully", "点击学霸");
			Bundle bundle = new Bundle();
			// The ranking screen gets the id under the lowercase key "pagerid", not the "pagerId"
			// key used for the test screen.
			bundle.putString("pagerid", pagerID);
			openActivity(TestRankingActivity.class, bundle);
			break;
		}
	}

	/**
	 * Back presses and outside touches are disabled, so only the confirm button or closeDialog can
	 * close the dialog.
	 */
	private void initDialog() {
		View dialogView = mInflater.inflate(R.layout.dialog_switch_agency, null,false);
		spinner = (Spinner) dialogView.findViewById(R.id.spinner_select_agency);
		dialogConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
		dialogText = (TextView) dialogView.findViewById(R.id.textview_dialog_content);
		dialogText.setText("准备好了就请选择您的考试套题吧");
		dialogText.setTextSize(15.0f);
		dialogText.setTextColor(Color.parseColor("#444444"));
		dialogConfirm.setOnClickListener(this);
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(dialogView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}
	// 设置spinner数据
	private void initSpinner() {
		// Each entry of the spinner_course_lists string array becomes one spinner item, in array
		// order.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.layout_spinner_text);
		String[] level = getResources().getStringArray(
				R.array.spinner_course_lists);
		for (int i = 0; i < level.length; i++) {
			adapter.add(level[i]);
		}
		spinner.setAdapter(adapter);
	}

	public void closeDialog(View view) {
		dialog.dismiss();
	}
	/**
	 * Choices made in the ActionSheet are ignored here.
	 */
	@Override
	public void onActionClick(View actionSheet, int whichButton) {
		
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The page name matches the onPageEnd call in onPause, so analytics counts time spent on
		// this screen.
		MobclickAgent.onPageStart("考试测评"); // 统计页面
		MobclickAgent.onResume(this); 
		// The attempt count is requested again each time the screen comes to the front, for
		// example after returning from the test.
		sendPaperNumReq();
	}

	@Override
	protected void onPause() {
		super.onPause(); 
		MobclickAgent.onPageEnd("考试测评");
		MobclickAgent.onPause(this); 
	 }
	//考试答题次数查看
	private void sendPaperNumReq(){
		// When offline it returns without a message, so donePaperNum keeps its previous value. On
		// first display that value is "", which disables the limit check.
		if (!isConnNet(this)) {
			return;
		}
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("params",initParamsnew(userId,pagerID,"android")));
				String result = HttpPostHelper.download("getPaperNumById", params);
				if (!StringHelper.isNullOrEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.optString("status");
						// Only status "100" updates the count and sends a message. Other statuses,
						// empty replies and parse errors leave the count unchanged.
						if(!StringHelper.isNullOrEmpty(code) && code.equals("100")){
							donePaperNum =  jsonObject.optString("donePaperNum");
							// No case in the handler matches 1, so this message only
							// dismisses the loading dialog.
							handler.sendEmptyMessage(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	private String initParamsnew(String userId,String paperId,String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("paperId", paperId);
			// Adds the app's versionIdentifiers string resource alongside the user and paper ids.
			object.put("versionIdentifiers", this.getResources().getString(R.string.versionIdentifiers));
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	/**
	 * 显示分享模板
	 * 
	 * @param templateType ：分享选择模板样式
	 */
	private void showTemplate(int templateType) {
		// Depends on initTemplate having built the template in onCreate. The top-bar icon passes
		// type 0.
		template.setTemplateType(templateType);
		// 设置是否使用悠推积分系统
		template.setHasAct(usePointSys);
		// 显示分享选择平台模板
		template.show();
	}
	
	/**
	 * 初始化分享内容
	 */
	@SuppressLint("SimpleDateFormat")
	private void initShareData() {
		//设置分享内容
		shareData = new ShareData();
		// The share text falls back to the paper name when the paper has no description.
		shareData.setAppShare(false);
		shareData.setDescription("交大学习平台");
		shareData.setTitle("邀请您参加《"+pagerName+"》答题");
		shareData.setText(StringHelper.isNullOrEmpty(paperDescribe)?pagerName:paperDescribe);
		shareData.setImage(3, String.valueOf(R.drawable.logo_new));
		shareData.setPublishTime(DateTimeHelper.systemTimeNYRNew());
        // 点击内容跳转的网页链接
		shareData.setTargetId(String.valueOf(100));
		// The link embeds pagerID as it stood in onCreate, since the share data is built only
		// once.
		shareData.setTargetUrl(Constants.WEB_BASE_URL + "h5/h5_sharePaper.action?paperId=" + pagerID);
	}

	/**
	 * 初始化分享模板
	 */
	private void initTemplate() {
		// usePointSys goes into the constructor here and into setHasAct in showTemplate, so both
		// stay in step.
		template = new YtTemplate(this, 1, usePointSys);
		// 传入分享内容
		template.setShareData(shareData);
		// 添加分享回调监听器
		template.addListeners(listener);
	}

	/**
	 * 分享结果回调
	 */
	YtShareListener listener = new YtShareListener() {
		// Each callback shows a toast or short notice and logs the platform's name under the
		// "YouTui" tag. onError also logs the error text.
		@Override
		public void onSuccess(YtPlatform platform, String shareId) {
			myToast.showToast(SimulationMainActivity.this, "分享成功咯~", R.drawable.smile);
			Log.w("YouTui", platform.getName());
		}

		@Override
		public void onPreShare(YtPlatform platform) {
			// The selection popup is closed before sharing starts unless isShowSharePop is set.
			if (!isShowSharePop)
				YtTemplate.dismiss();
			YtToast.showS(SimulationMainActivity.this, "正在分享...");
			Log.w("YouTui", platform.getName());

		}

		@Override
		public void onError(YtPlatform platform, String error) {
			myToast.showToast(SimulationMainActivity.this, "分享错误勒~", R.drawable.sad);
			Log.w("YouTui", platform.getName());
			Log.w("YouTui", error);
		}

		@Override
		public void onCancel(YtPlatform platform) {
			myToast.showToast(SimulationMainActivity.this, "分享取消勒~", R.drawable.sad);
			Log.w("YouTui", platform.getName());
		}
	};
}
