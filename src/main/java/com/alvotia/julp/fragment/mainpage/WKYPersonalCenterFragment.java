/*
 * Runs the personal-center tab. It binds the menu rows and lets most of them open only when a user
 * id is stored. On each resume it reloads login data from the "settings" preferences and asks the
 * server for the user's point total. The points, QR sign-in and share-report requests each run on
 * a plain thread and pass their outcome to handler or mHandler as a message code. The handler
 * cases then redraw the level label, the rank icon strip from rankBitmap and the progress bar from
 * createViewBitmap; all of these are driven by totalIntegral and by the lv_pos and lv_value_list
 * that initLevel sets. Two receivers, registered in onCreate and removed in onDestroy, update the
 * agency name and the unread dots.
 */
package com.alvotia.julp.fragment.mainpage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.bidaround.youtui_template.YtTemplate;
import cn.bidaround.ytcore.YtShareListener;
import cn.bidaround.ytcore.data.ShareData;
import cn.bidaround.ytcore.data.YtPlatform;
import cn.bidaround.ytcore.util.YtToast;

import com.karics.library.zxing.android.CaptureActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.julp.R;
import com.alvotia.julp.activity.AboutUsWebActivity;
import com.alvotia.julp.activity.AppWebActivity;
import com.alvotia.julp.activity.CourseOrderHistoryActivity;
import com.alvotia.julp.activity.HistoryViewedActivity;
import com.alvotia.julp.activity.HomeCircleActivity;
import com.alvotia.julp.activity.IntegralHistoryActivity;
import com.alvotia.julp.activity.IntegralHistoryTwoActivity;
import com.alvotia.julp.activity.LoginActivity;
import com.alvotia.julp.activity.MoreMineActivity;
import com.alvotia.julp.activity.MyAppointActivity;
import com.alvotia.julp.activity.MyAuthCardActivity;
import com.alvotia.julp.activity.MyCollectionActivity;
import com.alvotia.julp.activity.MyCommentsActivity;
import com.alvotia.julp.activity.MyInfosActivity;
import com.alvotia.julp.activity.NativeVideoListActivity;
import com.alvotia.julp.activity.NotifyMessagesActivity;
import com.alvotia.julp.activity.RelateToMeActivity;
import com.alvotia.julp.activity.ServiceCustomsAllActivity;
import com.alvotia.julp.activity.SettingActivity;
import com.alvotia.julp.base.BaseFragment;
import com.alvotia.julp.base.HttpPostHelper;
import com.alvotia.julp.base.MyReceiver;
import com.alvotia.julp.base.WeiKeApplication;
import com.alvotia.julp.bean.NotificationMessages;
import com.alvotia.julp.widget.button.ActionSheet;
import com.alvotia.julp.widget.toast.MyToast;
import com.alvotia.julp.widget.utils.Constants;
import com.alvotia.julp.widget.utils.DateTimeHelper;
import com.alvotia.julp.widget.utils.StringHelper;
import com.alvotia.julp.widget.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, action-sheet and dialog-cancel callbacks itself, so every view registered
 * with this listener and the agency sheet report back to onClick and onActionClick in this class.
 */
public class WKYPersonalCenterFragment extends BaseFragment implements
		View.OnClickListener, ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener {

	/**
	 * Codes that sendShareSettingReq sends to mHandler; mHandler takes no action on either of
	 * them.
	 */
	public static final int APP_SHARE_SUCCESS = 500;// 分享完成
	public static final int APP_SHARE_FAILED = 501;// 分享错误

	private static final String IMAGEURL = "http://www.app-site.example:80/images/sqdj-logo.png";

	/** 解码结果 */
	private static final String DECODED_CONTENT_KEY = "codedContent";
	/**
	 * Extra keys read from the scan result in onActivityResult; only the content string is used
	 * after that, as timeParam.
	 */
	private static final String DECODED_BITMAP_KEY = "codedBitmap";

	/**
	 * Message codes that sendSignedInfoReq posts to handler. Success, failure and overdue open the
	 * sign-in result page with flag 100, 200 or 300. The exception code also opens the 200 page,
	 * while the wrong-code and network codes show the shared message dialog instead.
	 */
	private final int Signed_SUCCESS = 11;
	private final int Signed_FAILED = 12;
	private final int Signed_OVERDUE = 13;
	private final int Signed_OVERDUE_FAILED = 16;
	private final int Signed_EXCEPTION = 14;
	private final int Signed_NETWORK_ERROR = 15;

	RelativeLayout myCommentsLayout; // 我的评论
	RelativeLayout myCollectionsLayout; // 我的收藏
	RelativeLayout historyVideoLayout; // 历史记录
	RelativeLayout switchAgencyLayout; // 切换机构
	RelativeLayout personInfosLayout; // 个人资料
	RelativeLayout orderHistortLayout; // 订购课程历史
	RelativeLayout homeCircleLayout; // 我的主页
	RelativeLayout relateToMeLayout; // 与我相关
	RelativeLayout chinaTelecomLayout; // 中国电信
	RelativeLayout offlineCacheLayout; // 离线缓存
	RelativeLayout myCardLayout; // 通行证
	RelativeLayout messageLayout; // 消息
	RelativeLayout integralLayout; // 我的积分
	RelativeLayout layout_personal_myworknum;// 我的学号
	RelativeLayout aboutMeLayout; // 关于我们
	RelativeLayout moreLayout; // 更多
	RelativeLayout shareLayout; // 分享好友
	RelativeLayout layout_personal_recent_videos;//最近任务
	RelativeLayout settingLayout; // 设置
	RelativeLayout layout_personal_Signin; // 签到

	Dialog dialog; // 机构选择对话框
	Button dialogConfirm = null; // 确认按钮
	Spinner spinner; // 选择组件

	private TextView tv_username;
	private TextView tv_load;

	List<String> agencyLists = null; // 机构名称列表

	Button exitLogout; // 退出登录
	View view;
	LayoutInflater mInflater;
	TextView agencyName; // 机构名称
	/**
	 * Reloaded from preferences by initDataShare on every resume; an empty value is treated
	 * throughout as logged out.
	 */
	private String userId = ""; // 用户ID
	private String userPhoto = ""; // 用户头像
	private String userName = "";

	DisplayImageOptions options;
	TestPagerRefresh refresh;

	TextView sdSizeText = null; // 内存卡容量
	ImageView redDotView = null; // 通知消息未读提示小红点
	ImageView redDotMyMsgView = null; // 我的消息未读提示小红点

	/**
	 * Asked by setRedDot, with the user id and customer id, whether to show the my-message dot.
	 */
	NotificationMessages messages = new NotificationMessages();

	/**
	 * Holds a decimal string, either from the server or from preferences, and is parsed with
	 * Integer.parseInt by initLevel and createViewBitmap. It must therefore hold an integer
	 * whenever handler cases 1000 to 2001 run; the fallback cases substitute 0 when nothing is
	 * stored.
	 */
	String totalIntegral = ""; // 总积分
	private Button totalIntegralBtn = null;// 积分大按钮
	/**
	 * Parallel resource arrays: entry i of lv_value_list is a low-high point range for the name at
	 * entry i of lv_name_list. The exception is index 11, which initLevel compares as a single
	 * lower bound.
	 */
	String[] lv_name_list;//等级name列表
	String[] lv_value_list;//等级value列表
	private String lv_name = "";
	/**
	 * Zero-based index of the matched level. Labels show it as Lv plus one, rankBitmap draws icons
	 * for it and createViewBitmap reads its range.
	 */
	private int lv_pos;
	private int width = 0;
	private int height = 0;
	private TextView rankNumView = null;
	private boolean usePointSys = false;
	/**
	 * Read by the share listener's onPreShare; while this is false, the share template is
	 * dismissed as soon as a platform starts sharing.
	 */
	private boolean isShowSharePop = false; //是否显示模版
	private ShareData shareData;
	private YtTemplate template; // Yt模板类
	String versionId = "";
	String customerId = "";
	MyToast myToast;
	ImageView twoWeiView = null;
	String userPhone = "";
	private ImageView imageview_userimg, integral_iv;
	ImageView imageView_rank;
	TextView integralView;

	// 处理签到结果和总积分
	Handler handler = new Handler() {
		// Runs on the thread that constructed the fragment, so the worker threads reach the views
		// only through these messages. Case 1000 follows a fresh server total that is already in
		// totalIntegral, and it saves that total. Cases 1001 (server status 200), 1002 (any other
		// status, unparsable JSON or an empty reply) and 2001 (no network) fall back to the last
		// saved total, or to 0 if none was saved.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Signed_SUCCESS:
				dismissLoadingDialog();
				showSignin("100");
				break;
			case Signed_FAILED:
				dismissLoadingDialog();
				showSignin("200");
				break;
			case Signed_OVERDUE:
				dismissLoadingDialog();
				showSignin("300");
				break;
			case Signed_OVERDUE_FAILED:
				dismissLoadingDialog();
				showPublicDialog("二维码错误~请扫描签到二维码");
				break;
			case Signed_EXCEPTION:
				dismissLoadingDialog();
				showSignin("200");
				break;
			case Signed_NETWORK_ERROR:
				dismissLoadingDialog();
				showPublicDialog("亲~网络不是很给力~请检查您的网络");
				break;
			case 1000:
				// Unlike the fallback cases, this case sets the big button's text to the total
				// alone, without the level name.
				totalIntegralBtn.setText(totalIntegral+" 积分");
				// Saving the fresh total lets the fallback cases show it later when a request
				// fails or the device is offline.
				setStringSharedPreferences("settings", "total_intergral", totalIntegral);
				// initLevel must run before the labels and both bitmaps are built, because all of
				// them read the lv_pos, lv_name and lv_value_list it sets.
				initLevel();
				rankNumView.setText(lv_name+" Lv"+(lv_pos+1));
                imageView_rank.setImageBitmap(null);
				imageView_rank.setImageBitmap(rankBitmap(lv_pos));
				integralView.setText(totalIntegral+"积分");
                // Colours the number in the text set just above; it depends on that text
                // containing 积.
                initTotalIntegral();
                integral_iv.setImageBitmap(null);
				// The bar is 5/9 of the screen width and 38/1280 of the screen height. On a 1080 x
				// 1920 screen that gives 1080*5/9 = 600 by 1920*38/1280 = 57 pixels.
				Bitmap bitmap = createViewBitmap(integral_iv, (width*5/9),(height*38/1280));
				integral_iv.setImageBitmap(bitmap);
				break;
				
			case 1001:
				// Server status 200 returns no total, so the value saved by an earlier successful
				// request is reused.
				totalIntegral = getStringSharePreferences("settings", "total_intergral");
				if (StringHelper.isNullOrEmpty(totalIntegral)){
					totalIntegral = "0";
				}
				initLevel();
				totalIntegralBtn.setText(lv_name+" Lv"+(lv_pos+1)+"(总积分"+totalIntegral+")");
				rankNumView.setText(lv_name+" Lv"+(lv_pos+1));
                imageView_rank.setImageBitmap(null);
                imageView_rank.setImageBitmap(rankBitmap(lv_pos));

				integralView.setText(totalIntegral+"积分");
                integral_iv.setImageBitmap(null); 
				Bitmap bitmap1 = createViewBitmap(integral_iv, (width*5/9),(height*38/1280));
				integral_iv.setImageBitmap(bitmap1);
				initTotalIntegral();
				break;
				
			case 1002:
				// Reached for status -100, for any unlisted status, for unparsable JSON and for an
				// empty reply.
				totalIntegral = getStringSharePreferences("settings", "total_intergral");
				if (StringHelper.isNullOrEmpty(totalIntegral)){
					totalIntegral = "0";
				}
				initLevel();
				totalIntegralBtn.setText(lv_name+" Lv"+(lv_pos+1)+"(总积分"+totalIntegral+")");
				rankNumView.setText(lv_name+" Lv"+(lv_pos+1));
                imageView_rank.setImageBitmap(null);
                imageView_rank.setImageBitmap(rankBitmap(lv_pos));
				
				integralView.setText(totalIntegral+"积分");
				integral_iv.setImageBitmap(null); 
				Bitmap bitmap2 = createViewBitmap(integral_iv, (width*5/9),(height*38/1280));
				integral_iv.setImageBitmap(bitmap2);
				initTotalIntegral();
				break;
				
			case 2001:
				// Posted when isConnNet reports no connection, so only the cached total can be
				// shown.
				totalIntegral = getStringSharePreferences("settings", "total_intergral");
				if (StringHelper.isNullOrEmpty(totalIntegral)){
					totalIntegral = "0";
				}
				initLevel();
				totalIntegralBtn.setText(lv_name+" Lv"+(lv_pos+1)+"(总积分"+totalIntegral+")");
				rankNumView.setText(lv_name+" Lv"+(lv_pos+1));
                imageView_rank.setImageBitmap(null);
                imageView_rank.setImageBitmap(rankBitmap(lv_pos));
				
				integralView.setText(totalIntegral+"积分");
				integral_iv.setImageBitmap(null); 
				Bitmap bitmap3 = createViewBitmap(integral_iv, (width*5/9),(height*38/1280));
				integral_iv.setImageBitmap(bitmap3);
				initTotalIntegral();
				break;

			default:

				break;
			}
		};
	};
	/**
	 * Colours everything before the first 积 in integralView orange. For 250积分, indexOf returns 3
	 * and the span covers 250. The text must contain that character, because an index of -1 cannot
	 * be a span end; each handler case sets text ending in 积分 just before calling this.
	 */
	private void initTotalIntegral() {
		int index = integralView.getText().toString().indexOf("积");
		SpannableStringBuilder style = new SpannableStringBuilder(integralView.getText().toString());        
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#fe871c"));
		style.setSpan(redSpan, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		integralView.setText(style);
	}

	/**
	 * Reloads both arrays, then walks every level and keeps the last one whose range contains
	 * totalIntegral, so the result is the highest matching index. Entries other than 11 are split
	 * on the dash into inclusive bounds. For example, with an entry of 100-199 and a total of 150,
	 * the check 100 <= 150 <= 199 passes and lv_pos becomes that index. Index 11 matches any total
	 * at or above its value. If nothing matches, lv_name and lv_pos keep their previous values,
	 * which start as empty and 0.
	 */
	protected void initLevel() {
		lv_name_list = getResources().getStringArray(R.array.lv_name);
		lv_value_list = getResources().getStringArray(R.array.lv_value);
		for (int i = 0;i<lv_value_list.length;i++){
			if (i == 11 && Integer.parseInt(totalIntegral) >= Integer.parseInt(lv_value_list[i])){
				lv_name = lv_name_list[i];
				lv_pos = i;
			}else if (Integer.parseInt(lv_value_list[i].split("-")[0]) <= Integer.parseInt(totalIntegral) && 
					Integer.parseInt(lv_value_list[i].split("-")[1]) >= Integer.parseInt(totalIntegral)){
				lv_name = lv_name_list[i];
				lv_pos = i;
			}
		}
	}

	/**
	 * Opens the web page that shows the sign-in outcome. It passes the promotionID from the last
	 * scan, the current user id and the flag that handler chose (100, 200 or 300), using the
	 * slide-in animation the other pages use.
	 */
	private void showSignin(String flag) {
		Intent numintent = new Intent(getActivity(),AppWebActivity.class);
		numintent.putExtra("httpUrl", Constants.WEB_BASE_URL + "h5/h5_showSignUp.action?promotionID="+promotionID+"&userID="+userId+"&flag="+flag);
		numintent.putExtra("linkTitle", "签到结果");
		getActivity().startActivity(numintent);
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out); 
	}

	/**
	 * The two receivers are registered on the activity here and unregistered in onDestroy, so the
	 * pair must stay matched. versionId and customerId are read only once, here, and
	 * sendShareSettingReq later sends those copies; a customer switch in onActionClick updates the
	 * preference but not this field.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化广播接受者
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.std.testpager.fresh");
		refresh = new TestPagerRefresh();
		getActivity().registerReceiver(refresh, filter);
		myToast = MyToast.getInstance();
		// 接受推送的广播
		IntentFilter taskfilter = new IntentFilter();
		taskfilter.addAction("com.std.wky.RECEIVE");
		getActivity().registerReceiver(taskReceiver, taskfilter);
		// Stored as a string because it is sent as a JSON string in the share report.
		versionId = String.valueOf(getVersionCode());
		customerId = getStringSharePreferences("settings", "customerId");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Avatars load as rounded, cached RGB_565 bitmaps, with the default head portrait shown
		// while loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.menu_head_portrait)
		.showImageForEmptyUri(R.drawable.menu_head_portrait)
		.showImageOnFail(R.drawable.menu_head_portrait).cacheInMemory(true)
		.displayer(new RoundedBitmapDisplayer(300)).cacheOnDisc(true)
		.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		// Inflated with no parent and not attached, because the fragment manager attaches the view
		// this method returns.
		view = inflater.inflate(R.layout.fragment_wky_personal_center, null,
				false);
		mInflater = inflater;
		// The screen size is kept in width and height, which size the points bar in
		// createViewBitmap.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		// initView creates the QR code and public dialogs and binds every view. initDialog must run
		// before initSpinner because it creates spinner.
		initView();
		initDialog();
		initSpinner();
		// initShareData must come before initTemplate, which hands the template the shareData
		// built here.
		initShareData();
		initTemplate();
		
		return view;
	}

	/**
	 * Refreshes the four login values from preferences. When a user id exists, it shows the points
	 * row and starts the total request, whose reply arrives in handler; when logged out, it hides
	 * the points row and sends no request. The big points button is hidden in both branches.
	 */
	private void initDataShare() {
		// 做初始化工作
		userId = getStringSharePreferences("settings", "userid");
		userName = getStringSharePreferences("settings", "username");
		userPhoto = getStringSharePreferences("settings", "userPhoto");
		userPhone = getStringSharePreferences("settings", "userPhone");
		// 判断有效数据，显示积分
		if (!StringHelper.isNullOrEmpty(userId)) {
			integralLayout.setVisibility(View.VISIBLE);
			totalIntegralBtn.setVisibility(View.GONE);
			sendGetIntegralTotalReq();
		} else {
			integralLayout.setVisibility(View.GONE);
			totalIntegralBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * initDataShare runs first because every visibility decision below reads the userId it
	 * reloads. A logout in onClick clears the preference, but this view reflects it only on the
	 * next resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initDataShare();
		// Free space is measured again on every resume rather than cached.
		sdSizeText.setText("SD卡可用"+ StringUtils.getSDAvailableSize(getActivity()));
		if (StringHelper.isNullOrEmpty(userId)) {
			tv_load.setVisibility(View.VISIBLE);
			rankNumView.setVisibility(View.GONE);
			tv_username.setVisibility(View.GONE);
			exitLogout.setVisibility(View.GONE);
			integral_iv.setVisibility(View.GONE);
			imageView_rank.setVisibility(View.GONE);
		} else {
			exitLogout.setVisibility(View.VISIBLE);
			tv_load.setVisibility(View.GONE);
			tv_username.setVisibility(View.VISIBLE);
			rankNumView.setVisibility(View.GONE);
			integral_iv.setVisibility(View.VISIBLE);
			imageView_rank.setVisibility(View.VISIBLE);
			tv_username.setText(userName);
			// The photo URL may be empty; the options built in onCreateView then show the default
			// portrait.
			ImageLoader.getInstance().displayImage(userPhoto, imageview_userimg,
					options);
		}
		if (!StringHelper.isNullOrEmpty(getStringSharePreferences("settings", "userid"))
				&& getBooleanSharePreferences("settings", "isCertification")
				&& Constants.certificationCustoms.size() >= 2) {
			// 若用户已认证 并且所认证的机构的数量不少于2
			switchAgencyLayout.setVisibility(View.GONE);
		} else {
			// 隐藏切换机构按钮
			switchAgencyLayout.setVisibility(View.GONE);
		}
		// Re-read here because onActionClick and the refresh receiver can store a new customer
		// name while the page is away.
		agencyName.setText(getStringSharePreferences("settings", "customerName"));
		// Paired with onPageEnd in onPause under the same page name, so the two strings must stay
		// identical.
		MobclickAgent.onPageStart("个人中心fragment");// 统计页面
		// 小红点 的显示
		String jpc = getStringSharePreferences("settings", "jpushcustomerid");
		String cid = getStringSharePreferences("settings", "customerId");
		// 我的消息 红点
		setRedDot(jpc,cid);
	}

	/**
	 * Sets the my-message dot from messages.getIsReaded, making it visible when that call returns
	 * true. The notification dot changes only when both ids are non-empty: it is hidden if they
	 * differ and otherwise follows the redDot preference. If either id is empty, the dot keeps its
	 * current state, which taskReceiver may have set.
	 */
	private void setRedDot(String jpc,String cid){
		//动态加载个人中心小红点，并判断
		if (messages.getIsReaded(getActivity(), userId, cid)) {
			// 显示未读红点
			redDotMyMsgView.setVisibility(View.VISIBLE);
		} else {
			redDotMyMsgView.setVisibility(View.GONE);
		}
		
		if (!StringHelper.isNullOrEmpty(jpc) && !StringHelper.isNullOrEmpty(cid)) {
			if (!jpc.equals(cid)) {
				redDotView.setVisibility(View.GONE);
			} else {
				// 若是相同，判断是否有生效点
				if (!getBooleanSharePreferences("settings", "redDot")) {
					redDotView.setVisibility(View.GONE);
				} else {
					redDotView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人中心fragment");// 统计页面
	}


	/**
	 * Builds the two dialogs first and then finds each view in the inflated layout. Every listener
	 * set here is this fragment, so all clicks arrive in onClick keyed by view id. These lookups
	 * must be done before onResume, which changes the visibility of many of these fields.
	 */
	private void initView() {
		initCodeDialog();
		initPublicDialog();
		//二维码图标
		twoWeiView = (ImageView) view.findViewById(R.id.imageview_two_wei);
		twoWeiView.setOnClickListener(this);
		//机构名称
		agencyName = ((TextView) view
				.findViewById(R.id.textview_person_agency_name));
		//等级
		rankNumView = (TextView) view.findViewById(R.id.text_rank);
		//积分按钮
		totalIntegralBtn = (Button) view.findViewById(R.id.btn_points);
		totalIntegralBtn.setOnClickListener(this);
		//订单历史
		orderHistortLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_order_history);
		orderHistortLayout.setOnClickListener(this);
		//我的评论
		myCommentsLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_my_comments);
		myCommentsLayout.setOnClickListener(this);
		//退出登录
		exitLogout = (Button) view.findViewById(R.id.btn_logout_exit);
		exitLogout.setOnClickListener(this);
		//收藏
		myCollectionsLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_my_collections);
		myCollectionsLayout.setOnClickListener(this);
		//历史记录
		historyVideoLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_history_videos);
		historyVideoLayout.setOnClickListener(this);
		//切换机构
		switchAgencyLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_switch_agency);
		switchAgencyLayout.setOnClickListener(this);
		//设置
		settingLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_setting);
		settingLayout.setOnClickListener(this);
		//编辑信息
		personInfosLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_infos);
		personInfosLayout.setOnClickListener(this);
		//电信定向流量包
		chinaTelecomLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_china_telecom);
		chinaTelecomLayout.setOnClickListener(this);
		//最近任务
		layout_personal_recent_videos = (RelativeLayout) view
				.findViewById(R.id.layout_personal_recent_videos);
		layout_personal_recent_videos.setOnClickListener(this);
		//离线缓存
		offlineCacheLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_offline_cache);
		offlineCacheLayout.setOnClickListener(this);
		//通行证

		myCardLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_my_cards);
		myCardLayout.setOnClickListener(this);
		//与我相关
		relateToMeLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_relate_tome);
		relateToMeLayout.setOnClickListener(this);
		//我的主页
		homeCircleLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_home_circle);
		homeCircleLayout.setOnClickListener(this);
		//消息中心
		messageLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_message_center);
		messageLayout.setOnClickListener(this);
		//总积分
		integralLayout = (RelativeLayout) view
				.findViewById(R.id.layout_personal_integral);
		integralLayout.setOnClickListener(this);
		//关于我们
		aboutMeLayout = (RelativeLayout) view
				.findViewById(R.id.layout_setting_about_wky);
		aboutMeLayout.setOnClickListener(this);
		//更多
		moreLayout = (RelativeLayout) view.findViewById(R.id.layout_more);
		moreLayout.setOnClickListener(this);
		//分享
		shareLayout = (RelativeLayout) view
				.findViewById(R.id.layout_setting_share);
		shareLayout.setOnClickListener(this);
		//签到
		layout_personal_Signin = (RelativeLayout) view
				.findViewById(R.id.layout_personal_Signin);
		layout_personal_Signin.setOnClickListener(this);
		//学号
		layout_personal_myworknum = (RelativeLayout) view
				.findViewById(R.id.layout_personal_myworknum);
		layout_personal_myworknum.setOnClickListener(this);

		//积分文字、消息红点、我的消息红点
		integralView = (TextView) view.findViewById(R.id.textview_integral);
		redDotView = (ImageView) view.findViewById(R.id.img_reddot);
		redDotMyMsgView = (ImageView) view.findViewById(R.id.img_reddot_02);

		// 登录用户头像
		imageview_userimg = (ImageView) view.findViewById(R.id.imageview_userimg);
		// 登录用户
		tv_username = (TextView) view.findViewById(R.id.tv_username);
		tv_load = (TextView) view.findViewById(R.id.tv_load);
		// sd卡可用
		sdSizeText = (TextView) view.findViewById(R.id.textview_availablesize);
		// 积分条+等级
		integral_iv = (ImageView) view.findViewById(R.id.integral_iv);
		imageView_rank = (ImageView) view.findViewById(R.id.imageView_rank);
	}

	/**
	 * Builds a strip of level icons, one cell per icon, laid out left to right, with each cell as
	 * wide and tall as the sun image. Levels 0 to 2 draw 1 to 3 stars; level 3 draws one moon;
	 * levels 4 to 6 draw a moon and then 1 to 3 stars; levels 7 to 10 draw two moons and then 0 to
	 * 3 stars; level 11 draws one moon. For level 5, the bitmap is three cells wide, with the moon
	 * at x 0 and stars at one and two cell widths.
	 */
	private Bitmap rankBitmap(int level){
		//根据不同等级显示不同图片（月亮、星星），太阳图片只用来取尺寸
		Bitmap sunBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sun);
		Bitmap moonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.moon);
		Bitmap starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star);
		
		int bgWidth = sunBitmap.getWidth();
		int bgHeight = sunBitmap.getHeight();
		Bitmap bitmap = null;
		Canvas canvas = null;
		
		switch (level) {
		case 0:
			bitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
            canvas.drawBitmap(starBitmap, 0, 0, null);
			break;
		case 1:
			bitmap = Bitmap.createBitmap(bgWidth*2, bgHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
            canvas.drawBitmap(starBitmap, 0, 0, null);
            canvas.drawBitmap(starBitmap, bgWidth, 0, null);
			break;
		case 2:
			bitmap = Bitmap.createBitmap(bgWidth*3, bgHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
            canvas.drawBitmap(starBitmap, 0, 0, null);
            canvas.drawBitmap(starBitmap, bgWidth, 0, null);
            canvas.drawBitmap(starBitmap, bgWidth*2, 0, null);
			break;
		case 3:
			bitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
            canvas.drawBitmap(moonBitmap, 0, 0, null);
			break;
		case 4:
			bitmap = Bitmap.createBitmap(bgWidth*2, bgHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
            canvas.drawBitmap(moonBitmap, 0, 0, null);
            canvas.drawBitmap(starBitmap, bgWidth, 0, null);
			break;
		case 5:
			bitmap = Bitmap.createBitmap(bgWidth*3, bgHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
            canvas.drawBitmap(moonBitmap, 0, 0, null);
            canvas.drawBitmap(starBitmap, bgWidth, 0, null);
            canvas.drawBitmap(starBitmap, bgWidth*2, 0, null);
			break;
		case 6:
			bitmap = Bitmap.createBitmap(bgWidth*4, bgHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
            canvas.drawBitmap(moonBitmap, 0, 0, null);
            canvas.drawBitmap(starBitmap, bgWidth, 0, null);
            canvas.drawBitmap(starBitmap, bgWidth*2, 0, null);
            canvas.drawBitmap(starBitmap, bgWidth*3, 0, null);
			break;
		case 7:
			bitmap = Bitmap.createBitmap(bgWidth*2, bgHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
            canvas.drawBitmap(moonBitmap, 0, 0, null);
            canvas.drawBitmap(moonBitmap, bgWidth, 0, null);
			break;
		case 8:
			bitmap = Bitmap.createBitmap(bgWidth*3, bgHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
            canvas.drawBitmap(moonBitmap, 0, 0, null);
            canvas.drawBitmap(moonBitmap, bgWidth, 0, null);
            canvas.drawBitmap(starBitmap, bgWidth*2, 0, null);
			break;
		case 9:
			bitmap = Bitmap.createBitmap(bgWidth*4, bgHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
            canvas.drawBitmap(moonBitmap, 0, 0, null);
            canvas.drawBitmap(moonBitmap, bgWidth, 0, null);
            canvas.drawBitmap(starBitmap, bgWidth*2, 0, null);
            canvas.drawBitmap(starBitmap, bgWidth*3, 0, null);
			break;
		case 10:
			bitmap = Bitmap.createBitmap(bgWidth*5, bgHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
            canvas.drawBitmap(moonBitmap, 0, 0, null);
            canvas.drawBitmap(moonBitmap, bgWidth, 0, null);
            canvas.drawBitmap(starBitmap, bgWidth*2, 0, null);
            canvas.drawBitmap(starBitmap, bgWidth*3, 0, null);
            canvas.drawBitmap(starBitmap, bgWidth*4, 0, null);
			break;
		case 11:
			bitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
            canvas.drawBitmap(moonBitmap, 0, 0, null);
			break;

		default:
			break;
		}
		imageView_rank.draw(canvas);
		return bitmap;
	}

	/**
	 * Draws the points progress bar into a new bitmap of width by height. A full-width line in a
	 * resource colour is overdrawn by an orange line whose length is the share of the current
	 * range already earned. The caption gives the points still needed to pass the range's upper
	 * bound. For range 100-199, a total of 150 and a width of 600: lv_total is 99, the orange
	 * length is (150-100)*600/100 = 300, and the caption asks for 50 more. It reads lv_pos and
	 * lv_value_list, so initLevel must run first.
	 */
	public Bitmap createViewBitmap(View v,int width,int height){
		Bitmap bitmap = Bitmap.createBitmap(width,  
				height, Bitmap.Config.ARGB_8888); 
		Canvas canvas = new Canvas(bitmap);
		Paint mLinePaint = new Paint();
		mLinePaint.setColor(getResources().getColor(R.color.font_setting_color01)); 
		mLinePaint.setAntiAlias(true);
		// Both lines lie on y 0 with a 100-pixel stroke centred there, so only the lower 50 pixels
		// of each stroke fall inside the bitmap.
		mLinePaint.setStrokeWidth(100);
		Paint LLinePaint = new Paint();
		LLinePaint.setColor(Color.parseColor("#fe871c")); 
		LLinePaint.setAntiAlias(true);
		LLinePaint.setStrokeWidth(100);
		Paint RLinePaint = new Paint();
		RLinePaint.setColor(getResources().getColor(R.color.font_color_01)); 
		// Text size scales with the bar width: 600*3/40 = 45 pixels. The baseline sits at 27/38 of
		// the bar height, which is 40 for a 57-pixel bar.
		RLinePaint.setTextSize((width*3)/40);
		// The last level has no next range, so the bar is drawn fully orange with a top-level
		// caption instead.
		if (lv_pos == 11){
			canvas.drawLine(0, 0, width, 0, LLinePaint); 
			canvas.drawText("最高等级", width/5, (height*27)/38, RLinePaint);
		}else{
			String[] range = lv_value_list[lv_pos].split("-");
			int lv_total = (Integer.parseInt(range[1]))-(Integer.parseInt(range[0]));
			int lv_poor = ((Integer.parseInt(range[1])+1) - (Integer.parseInt(totalIntegral)));
			canvas.drawLine(0, 0, width, 0, mLinePaint); 
			// The integer expression multiplies before it divides, so the length is not truncated
			// to 0. The +1 counts both ends of the range, which matches the +1 in lv_poor.
			canvas.drawLine(0, 0, ((Integer.parseInt(totalIntegral))-(Integer.parseInt(range[0])))*width/(lv_total+1), 0, LLinePaint); 
			canvas.drawText("距下一级还需"+lv_poor+"分", width/5, (height*27)/38, RLinePaint);
		}
		v.draw(canvas);
		return bitmap;
	}

	// 初始化Dialog数据
	private void initSpinner() {
		// 初始化下拉列表选项
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.layout_spinner_text);
		// Options are added in the array's order, each shown through the custom spinner text
		// layout.
		String[] level = getResources().getStringArray(
				R.array.spinner_agency_lists);
		for (int i = 0; i < level.length; i++) {
			adapter.add(level[i]);
		}
		spinner.setAdapter(adapter);
	}

	/**
	 * Builds the agency dialog once per view creation, centred and as wide as the screen. Back and
	 * outside touches cannot cancel it, so the confirm button, handled in onClick, or closeDialog
	 * is the only way to close it.
	 */
	private void initDialog() {
		View dialogView = mInflater.inflate(R.layout.dialog_switch_agency,
				null, false);
		spinner = (Spinner) dialogView.findViewById(R.id.spinner_select_agency);
		dialogConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);
		dialogConfirm.setOnClickListener(this);
		// 创建机构选择对话框
		dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setContentView(dialogView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参值
		p.gravity = Gravity.CENTER;
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		dialog.getWindow().setAttributes(p); // 设置生效
	}

	/**
	 * 关闭机构选择对话框
	 */
	public void closeDialog(View view) {
		dialog.dismiss();
	}

	/**
	 * Dispatches on view id. Rows routed through switchActivity need a stored user id and
	 * otherwise send the user to login. The about, more and logout rows use openActivity with no
	 * such check. The agency, sign-in and ID-number rows make their own login check.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 离线缓存
		case R.id.layout_personal_offline_cache:
			// 原生离线缓存列表显示
			switchActivity(NativeVideoListActivity.class);
			break;
		case R.id.layout_personal_history_videos:
			// 友盟统计
			MobclickAgent.onEvent(getActivity(), "personpage_history_videos",
					"点击观看历史");
			// 查看历史
			switchActivity(HistoryViewedActivity.class);
			break;
		case R.id.layout_personal_my_collections:
			// 友盟统计
			MobclickAgent.onEvent(getActivity(), "personpage_my_collections",
					"点击我的收藏");
			// 我的收藏
			switchActivity(MyCollectionActivity.class);
			break;
		case R.id.layout_personal_my_comments:
			// 友盟统计
			MobclickAgent
					.onEvent(getActivity(), "personpage_my_comments", "点击我的评论");
			// 我的评论
			switchActivity(MyCommentsActivity.class);
			break;
		case R.id.layout_setting_about_wky:
			// 统计
			MobclickAgent.onEvent(getActivity(), "setting_about_us", "点击关于我们");
			// 关于我们
			openActivity(AboutUsWebActivity.class);
			break;
		case R.id.layout_setting_share:
			// 统计
			MobclickAgent.onEvent(getActivity(), "setting_share", "点击分享");
			// 显示分享选择页面
			showTemplate(0);
			break;
		case R.id.btn_confirm:
			// 关闭
			dialog.dismiss();
			break;
		case R.id.layout_personal_infos:
			// 统计
			MobclickAgent.onEvent(getActivity(), "personpage_perfect",
					"点击完善个人资料");
			// 完善个人资料
			switchActivity(MyInfosActivity.class);
			break;
		case R.id.btn_points:
			// 统计
			MobclickAgent.onEvent(getActivity(), "personpage_integral",
					"点击我的积分");
			// 得到我的积分
			switchActivity(IntegralHistoryActivity.class);
			break;
		case R.id.layout_personal_switch_agency:
			// 统计
			MobclickAgent.onEvent(getActivity(), "personpage_switch_agency",
					"点击切换机构");
			// The sheet is created on the first tap and then reused, but its list is reset each
			// time because certificationCustoms may have changed. With no certified customers, the
			// list passed is empty, not null.
			if (!StringHelper.isNullOrEmpty(userId)) {
				//选择机构
				initAgencys();
				if (sheet == null) {
					sheet = new ActionSheet(this, agencyLists);
				}
				sheet.setAgencyLists(agencyLists);
				sheet.showSheet(this, this, this);
			}else {
				// 统计
				MobclickAgent
						.onEvent(getActivity(), "personpage_login", "点击去登陆");
				openActivity(LoginActivity.class);
			}
			break;
		case R.id.layout_personal_integral:
			// 统计
			MobclickAgent.onEvent(getActivity(), "personpage_integral",
					"点击我的积分");
			// 得到我的积分
			switchActivity(IntegralHistoryTwoActivity.class);
			break;
		case R.id.layout_personal_my_cards:
			// 通行证
			switchActivity(MyAuthCardActivity.class);
			break;
		case R.id.layout_personal_china_telecom:
			// 统计
			MobclickAgent.onEvent(getActivity(), "personpage_china_telecom",
					"点击电信业务");
			// 访问中国电信定向流量包页面
			Intent intent = new Intent(getActivity(),
					AppWebActivity.class);
			intent.putExtra("httpUrl", Constants.BRE_BASE_URL
					+ "sys/about_combo.action?tel=" + userPhone);
			intent.putExtra("linkTitle", "中国电信定向流量包");
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		
		case R.id.layout_personal_Signin:
			if (StringHelper.isNullOrEmpty(userId)) {
				showToast("请先登录~");
				// 统计
				MobclickAgent
						.onEvent(getActivity(), "personpage_login", "点击去登陆");
				openActivity(LoginActivity.class);
			} else {
				/*进入二维码扫描界面*/
				Intent captureIntent = new Intent(getActivity(), CaptureActivity.class);
				// Request code 0 here must match the case in onActivityResult that reads the
				// scanned text.
				startActivityForResult(captureIntent, 0);
			}
			break;
		case R.id.layout_personal_myworknum:
			if (StringHelper.isNullOrEmpty(userId)) {
				showToast("请先登录~");
				// 统计
				MobclickAgent
						.onEvent(getActivity(), "personpage_login", "点击去登陆");
				openActivity(LoginActivity.class);
			} else {
				// Opens an external page in the in-app browser with the user id as a query
				// parameter.
				Intent numintent = new Intent(getActivity(), AppWebActivity.class);
				numintent.putExtra("httpUrl", "http://idportal.example/cas/index.jsp?userId="+userId);
				numintent.putExtra("linkTitle", "学号/职工号");
				getActivity().startActivity(numintent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.layout_personal_recent_videos:
			//最近任务跳转到MyAppointActivity
			MobclickAgent.onEvent(getActivity(), "personpage_my_recent", "点击我的任务");
			switchActivity(MyAppointActivity.class);
			break;
		case R.id.layout_personal_home_circle:
			MobclickAgent.onEvent(getActivity(), "personpage_home_circle",
					"点击我的主页");
			Constants.isSwitchMyHome = true;
			switchActivity(HomeCircleActivity.class);
			break;
		case R.id.layout_personal_relate_tome:
			MobclickAgent.onEvent(getActivity(), "personpage_relate_tome",
					"点击与我相关");
			// 跳转与我相关页面
			switchActivity(RelateToMeActivity.class);
			break;
		case R.id.layout_personal_order_history:
			// 跳转到订单中心
			switchActivity(CourseOrderHistoryActivity.class);
			break;

		case R.id.layout_personal_message_center:
			MobclickAgent.onEvent(getActivity(), "personpage_message_center",
					"点击消息中心");
			// 跳转到我的消息页面
			switchActivity(NotifyMessagesActivity.class);
			break;
		case R.id.imageview_two_wei:
			showCodeDialog();
			break;
		case R.id.layout_more:
			MobclickAgent.onEvent(getActivity(), "personpage_moremine",
					"点击更多");
			// 跳转到更多页面
			openActivity(MoreMineActivity.class);
			break;
		case R.id.layout_personal_setting:
			// 统计
			MobclickAgent.onEvent(getActivity(), "personpage_setting", "点击设置");
			// 设置
			switchActivity(SettingActivity.class);
			break;
		case R.id.btn_logout_exit:
			// 统计
			MobclickAgent.onEvent(getActivity(), "personpage_exit", "点击退出登陆");
			// 清除登录信息
			setBooleanSharedPreferences("settings", "isload", false);
			setStringSharedPreferences("settings", "userid", "");
			setBooleanSharedPreferences("settings", "isreqtui", true);
			setStringSharedPreferences("settings", "userPhoto", "");
			setBooleanSharedPreferences("settings", "isCertification", false);
			setBooleanSharedPreferences("settings", "isQQbinding", false);
			setBooleanSharedPreferences("settings", "isWeibinding", false);
			setStringSharedPreferences("settings", "username", "");
			setStringSharedPreferences("settings", "sex", "");
			setStringSharedPreferences("settings", "birthDate", "");
			setStringSharedPreferences("settings", "default_customerid", "");
			setStringSharedPreferences("settings", "AreaName", "");
			setStringSharedPreferences("settings", "townName", "");
			setStringSharedPreferences("settings", "townId", "");
			setStringSharedPreferences("settings", "branchName", "");
			// 初始化成功时注销聊天
			if (Constants.isInitSuccess) {
				WeiKeApplication.getInstance().logout(true, null);
				setBooleanSharedPreferences("settings", "chatIsSuccess", false);
			}
			// 返回登陆界面
			openActivity(LoginActivity.class);
			break;
		}
	}

	/** 扫描二维码返回数据 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with RESULT_OK and non-null data leads to a sign-in; a cancelled
		// scan does nothing.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == getActivity().RESULT_OK) {
				if (data != null) {
					String content = data.getStringExtra(DECODED_CONTENT_KEY);
					Bitmap parcelableExtra = data.getParcelableExtra(DECODED_BITMAP_KEY);
					// 二维码内容作为签到参数
					timeParam  = content;
					// An empty scan skips the request and shows the failure page directly through
					// handler.
					if (StringHelper.isNullOrEmpty(timeParam)){
						handler.sendEmptyMessage(Signed_FAILED);
					}else{
						try {
							// The whole scanned text becomes timeParam for the request, and its
							// part before the first underscore becomes promotionID for the result
							// page. For a scan of P1_X, these are P1_X and P1; a text with no
							// underscore makes promotionID the whole text.
							promotionID = timeParam.split("_")[0];
						} catch (Exception e) {
						}
						sendSignedInfoReq();
					}
				}
			}
			break;
		}
	}

	/**
	 * The share row passes type 0. The point-system flag is applied again on every show.
	 */
	private void showTemplate(int type) {
		template.setTemplateType(type);
		template.setHasAct(usePointSys);
		template.show();
	}

	/***
	 * 切换activity
	 */
	private void switchActivity(Class activity) {
		// Serves as the login check for most rows: with an empty userId it shows a toast, records
		// the login event and opens the login screen instead of the requested page.
		if (!StringHelper.isNullOrEmpty(userId)) {
			openActivity(activity);
		} else {
			showToast("请先登录~");
			// 统计
			MobclickAgent
					.onEvent(getActivity(), "personpage_login", "点击去登陆");
			openActivity(LoginActivity.class);
		}
	}

	/**
	 * Replaces agencyLists with the names in Constants.certificationCustoms, in list order.
	 * onActionClick relies on that order to map a tapped index back to a customer. When there are
	 * no certified customers, the new list stays empty.
	 */
	private void initAgencys() {
		// 初始化agencys
		agencyLists = new ArrayList<String>();
		if (Constants.certificationCustoms.size() > 0) {
			for (int i = 0; i < Constants.certificationCustoms.size(); i++) {
				agencyLists.add(Constants.certificationCustoms.get(i)
						.getCustomerName());
			}
		} else {
			return;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	/**
	 * whichButton indexes agencyLists and the same position in certificationCustoms. The name is
	 * shown first; if it is 更多机构, the full list opens and nothing is saved. Otherwise the chosen
	 * customer becomes both the default and the current customer in preferences,
	 * MyReceiver.setAliasAndTags is called, a broadcast tells the home page which index was
	 * chosen, and the notification dot is re-checked against the new id.
	 */
	@Override
	public void onActionClick(View v, int whichButton) {
		agencyName.setText(agencyLists.get(whichButton));
		if (agencyLists.get(whichButton).equals("更多机构")) {
			openActivity(ServiceCustomsAllActivity.class);
		} else {
			setStringSharedPreferences(
					"settings",
					"default_customerid",
					Constants.certificationCustoms.get(whichButton)
							.getCustomerId());
			setStringSharedPreferences(
					"settings",
					"customerId",
					Constants.certificationCustoms.get(whichButton)
							.getCustomerId());
			setStringSharedPreferences("settings",
					"customerName", Constants.certificationCustoms
							.get(whichButton).getCustomerName());
			// 传递别名
			MyReceiver.setAliasAndTags(getActivity());
			// 发广播，改变首页内容
			Intent intent = new Intent("com.std.wky.CUSTOMER_ACTION");
			// Receivers of this broadcast get the chosen index, not the customer id.
			intent.putExtra("position", whichButton);
			getActivity().sendBroadcast(intent);
			
			// 切换机构后，小红点判断
			String jpc = getStringSharePreferences("settings", "jpushcustomerid");
			String cid = Constants.certificationCustoms.get(whichButton).getCustomerId();
			setRedDot(jpc,cid);
		}
	}

	/**
	 * Unregisters both receivers from onCreate, on the same activity they were registered with.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(refresh);
		getActivity().unregisterReceiver(taskReceiver);
	}

	/**
	 * Created on the first agency tap and reused after that.
	 */
	ActionSheet sheet = null;
	/**
	 * timeParam holds the last scanned text, which initSignedParams sends; promotionID holds its
	 * prefix, which showSignin uses. Both are written on the main thread before the sign-in thread
	 * starts.
	 */
	private String timeParam = "";
	private String promotionID = "";
    //接收消息
	private BroadcastReceiver taskReceiver = new BroadcastReceiver() {

		// Acts only on push broadcasts for the customer id currently stored. Any matching message
		// lights the my-message dot, and type 0 also lights the notification dot. Nothing here
		// clears the dots; setRedDot sets them again on resume.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String customerId = intent.getStringExtra("customerId");
				String msgType = intent.getStringExtra("msgType");
				
				if (!StringHelper.isNullOrEmpty(customerId)
						&& customerId.equals(getStringSharePreferences("settings",
								"customerId"))) {
					//我的通知
					if ("0".equals(msgType)) {
						redDotView.setVisibility(View.VISIBLE);
					}
					//我的消息
					redDotMyMsgView.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	/**
	 * Registered for the refresh action in onCreate. When the broadcast reports that data exists,
	 * it copies the stored customer name into agencyName.
	 */
	class TestPagerRefresh extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.std.testpager.fresh")) {
				boolean isHave = intent.getBooleanExtra("isHaveData", false);
				if (isHave) {
					if (!StringHelper.isNullOrEmpty(getStringSharePreferences("settings", "userid"))) { //判断用户账号是否为空
						if (getBooleanSharePreferences("settings", "isCertification")
								&& Constants.certificationCustoms.size() >= 2) {
							// 若用户已认证 并且所认证的机构的数量不少于2
							switchAgencyLayout.setVisibility(View.GONE);
						} else {
							// 隐藏切换机构按钮
							switchAgencyLayout.setVisibility(View.GONE);
						}
					}else{
						switchAgencyLayout.setVisibility(View.GONE);
					}
					agencyName.setText(getStringSharePreferences("settings", "customerName"));
				} else {
					switchAgencyLayout.setVisibility(View.GONE);
				}
			}
		}
	}
	

	/**
	 * 請求总积分 http请求
	 */
	private void sendGetIntegralTotalReq() {
		// Posts the params JSON from a new thread and reports to handler. Status 100 gives 1000,
		// with totalIntegral already set; status 200 gives 1001; every other outcome gives 1002;
		// no network gives 2001. totalIntegral is written on the worker thread before the message
		// is sent, so handler reads the new value.
		if (isConnNet(this)) {
			new Thread() {
				public void run() {

					// 参数处理
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initParams(userId,
							"android")));
					// 发起请求（post请求）
					String result = HttpPostHelper.download("getIntegralTotal", params);
					// 判断是否获取数据
					if (!StringHelper.isNullOrEmpty(result)) {
						// 返回结果
						try {
							JSONObject jsonObject = new JSONObject(result);
							// optString returns an empty string when status is missing, which
							// leads to 1002.
							String code = jsonObject.optString("status");

							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								JSONObject resultObject = jsonObject
										.getJSONObject("result");
								totalIntegral = resultObject
										.optString("integralTotal");
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								handler.sendEmptyMessage(1002);
							} else {
								handler.sendEmptyMessage(1002);
							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(1002);
						}
					} else {
						handler.sendEmptyMessage(1002);
					}
				};
			}.start();
		} else {
			handler.sendEmptyMessage(2001);
		}
	}

	/**
	 * 初始化参数
	 */
	private String initParams(String userId, String mobileType) {
		// Builds the request's single params value as JSON with userId, versionIdentifiers and
		// mobileType. If a put fails, the error is only printed and the partial object is still
		// returned.
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("versionIdentifiers", getResources().getString(
					R.string.versionIdentifiers));
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * Shows the loading dialog before the thread starts, and each handler case for these codes
	 * dismisses it. Statuses 100, 200, 300, 400 and -100 map to success, failure, overdue, wrong
	 * code and exception. An unknown status is reported as a network error, while unparsable JSON
	 * or an empty reply counts as an exception. When offline, no loading dialog is shown and
	 * handler reports a network error.
	 */
	private void sendSignedInfoReq() {
		if (isConnNet(this)) {
			showLoadingDialog("正在签到中...");
			new Thread() {
				public void run() {
					// 参数处理
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params",
							initSignedParams(userId, "android")));
					// 发起请求（post请求）
					String result = HttpPostHelper.download("sendSignedInfo", params);
					// 判断是否获取数据
					if (!StringHelper.isNullOrEmpty(result)) {
						// 返回结果
						try {
							JSONObject jsonObject = new JSONObject(result);
							// A missing status reads as an empty string and falls through to the
							// network-error code.
							String code = jsonObject.optString("status");
							
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								handler.sendEmptyMessage(Signed_SUCCESS);
								
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								handler.sendEmptyMessage(Signed_FAILED);
								
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("300")) {
								handler.sendEmptyMessage(Signed_OVERDUE);
								
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("400")) {
								handler.sendEmptyMessage(Signed_OVERDUE_FAILED);
								
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								handler.sendEmptyMessage(Signed_EXCEPTION);
								
							} else {
								handler.sendEmptyMessage(Signed_NETWORK_ERROR);
							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(Signed_EXCEPTION);
						}
					} else {
						handler.sendEmptyMessage(Signed_EXCEPTION);
					}
				};
			}.start();
		} else {
			handler.sendEmptyMessage(Signed_NETWORK_ERROR);
		}
	}
	/**
	 * Sends the raw scanned text as timeParam; promotionID is not part of this request.
	 */
	private String initSignedParams(String userId, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("timeParam", timeParam);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	

	// 初始化分享数据
	@SuppressLint("SimpleDateFormat")
	private void initShareData() {
		// The image is passed as a resource id in string form under type 3, and the publish time
		// is the current time as formatted by DateTimeHelper.
		shareData = new ShareData();
		shareData.setAppShare(false);
		shareData.setDescription("示例学院学习平台");
		shareData.setTitle("推荐您使用示例学院学习平台");
		shareData.setText("示例学院党建学习平台是面向示例学院广大党员、干部、群众的网络学习平台。"
				+ "致力于服务示例学院33个基层党组织，针对18329名党员的学习需求，建设学校基层党组织和共产党员的学习平台、交流平台、服务平台和表彰平台。");
		// 3: 本地图片
		shareData.setImage(3, String.valueOf(R.drawable.logo_new));
		shareData.setPublishTime(DateTimeHelper.systemTimeNYRNew());
		shareData.setTargetId(String.valueOf(100));
		shareData.setTargetUrl(Constants.BRE_BASE_URL + "system/weixin/sanQinLink.jsp");
	}

	// 初始化分享模板
	private void initTemplate() {
		// 初始化YtTemplate
		template = new YtTemplate(getActivity(), 1,
				usePointSys);
		// shareData must already be built. listener is a field initialised when the fragment is
		// constructed, so it already exists here.
		template.setShareData(shareData);
		template.addListeners(listener);
	}

	// 分享监听事件
	YtShareListener listener = new YtShareListener() {
		//分享成功
		@Override
		public void onSuccess(YtPlatform platform, String content) {
			// Only a successful share is reported to the server, through sendShareSettingReq;
			// errors and cancels only show a toast and log.
			myToast.showToast(getActivity(), "分享成功咯~", R.drawable.smile);
			// 调后台分享接口
			sendShareSettingReq();
			Log.w("YouTui", platform.getName());
		}

		//正在分享
		@Override
		public void onPreShare(YtPlatform platform) {
			if (!isShowSharePop) {
				YtTemplate.dismiss();
			}
			YtToast.showS(getActivity(), "正在分享...");
			Log.w("YouTui", platform.getName());
		}

		//分享错误
		@Override
		public void onError(YtPlatform platform, String error) {
			myToast.showToast(getActivity(), "分享错误勒~", R.drawable.sad);
			Log.w("YouTui", platform.getName());
			Log.w("YouTui", error);
		}

		//分享取消
		@Override
		public void onCancel(YtPlatform platform) {
			myToast.showToast(getActivity(), "分享取消勒~", R.drawable.sad);
			Log.w("YouTui", platform.getName());
		}
	};

	// 处理分享
	private Handler mHandler = new Handler() {
		// Receives the outcome of the share report; only the no-network code 2001 produces
		// anything visible, a toast. This 2001 belongs to mHandler and is separate from the same
		// number in handler.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case APP_SHARE_SUCCESS:
				break;
			case APP_SHARE_FAILED:
				break;
			case 2001:
				showToast("请检查您的网络~");
				break;
			}
		};
	};

	/**
	 * 请求分享设置 http请求
	 */
	private void sendShareSettingReq() {
		// Sends userId together with the versionId and customerId captured in onCreate. Status 100
		// reports success; any other status, unparsable JSON or an empty reply reports failure; no
		// network posts 2001.
		if (isConnNet(this)) {
			new Thread() {
				public void run() {
					// 参数处理
					List<NameValuePair> params = new ArrayList<NameValuePair>();

					params.add(new BasicNameValuePair("params",
							initShareSettingParams(userId, versionId,
									customerId, "android")));
					// 发起请求（post请求）
					String result = HttpPostHelper.download("sendSettingShare", params);

					// 判断是否获取数据
					if (!StringHelper.isNullOrEmpty(result)) {
						// 返回结果
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("status");

							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								mHandler.sendEmptyMessage(APP_SHARE_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								mHandler.sendEmptyMessage(APP_SHARE_FAILED);
							} else {
								mHandler.sendEmptyMessage(APP_SHARE_FAILED);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(APP_SHARE_FAILED);
						}
					} else {
						mHandler.sendEmptyMessage(APP_SHARE_FAILED);
					}
				};
			}.start();
		} else {
			mHandler.sendEmptyMessage(2001);
		}
	}

	/**
	 * 初始化参数
	 */
	private String initShareSettingParams(String userId, String versionId,
			String customId, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("versionId", versionId);
			object.put("customerId", customId);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/*****************************************二维码对话框************************************************/
	View codeDialogView = null;
	Dialog codeDialog = null;

	/**
	 * Makes a square dialog whose sides are half the screen width, for example 540 by 540 on a
	 * 1080-pixel-wide screen. Unlike the other two dialogs, it closes on back or an outside touch.
	 */
	private void initCodeDialog() {
		codeDialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_zxing_code, null, false);
		// 创建二维码对话框
		codeDialog = new Dialog(getActivity(), R.style.dialog);
		codeDialog.setContentView(codeDialogView);
		codeDialog.setCancelable(true);
		codeDialog.setCanceledOnTouchOutside(true);
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = codeDialog.getWindow().getAttributes(); // 获取对话框当前的参值
		p.width = (int) (d.getWidth() * 0.5); // 宽度设置为屏幕宽度的0.5
		p.height = (int) (d.getWidth() * 0.5); // 高度设置为屏幕宽度的0.5
		codeDialog.getWindow().setAttributes(p); // 设置生效
	}

	/**
	 * Opened from the QR icon; the dialog is built once in initView and reused.
	 */
	public void showCodeDialog() {
		codeDialog.show();
	}

	/*****************************************公共对话框************************************************/
	View publicDialogView = null;
	Dialog publicDialog = null;

	/**
	 * A single reusable message dialog, as wide as the screen and not cancellable, so its button
	 * is the only way to close it.
	 */
	private void initPublicDialog() {
		publicDialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_buy_course2, null, false);
		// 创建公共对话框
		publicDialog = new Dialog(getActivity(), R.style.dialog);
		publicDialog.setContentView(publicDialogView);
		publicDialog.setCancelable(false);
		publicDialog.setCanceledOnTouchOutside(false);
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = publicDialog.getWindow().getAttributes(); // 获取对话框当前的参值
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		publicDialog.getWindow().setAttributes(p); // 设置生效
	}

	/**
	 * Writes the message into the dialog_price view and relabels the button 取消 on every call. Each
	 * call sets a new listener in place of the old one, and that listener only dismisses the
	 * dialog.
	 */
	public void showPublicDialog(String message) {
		TextView dialog_price = (TextView) publicDialogView
				.findViewById(R.id.dialog_price);
		dialog_price.setText(message);
		
		Button dialogConfirm = (Button) publicDialogView
				.findViewById(R.id.btn_dialog_buy_confirm);
		dialogConfirm.setText("取消");
		dialogConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publicDialog.dismiss();
			}
		});
		publicDialog.show();
	}

}
