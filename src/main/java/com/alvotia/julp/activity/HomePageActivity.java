/*
 * Runs the app's home screen: five fragment pages in a ViewPager, kept in step with a bottom
 * RadioGroup, under a top bar with logo, title, search, customer-switch and red-dot indicators.
 * onCreate builds the login and binding dialogs, registers four broadcast receivers and two chat
 * listeners, lays out the views and starts a background version check whose result returns to the
 * main thread through mHandler. Login state, the selected customer and red-dot flags are shared
 * through the "settings" and "apptag" preferences and static Constants fields, which receivers,
 * lifecycle methods and click handlers each read and write. A login conflict reported by saved
 * state, intent extras or a chat disconnect opens a login dialog that cannot be cancelled; its
 * confirm button clears the stored account and opens LoginActivity.
 */
package com.alvotia.julp.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.bidaround.youtui_template.YtTemplate;
import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMGroupChangeListener;
import com.easemob.EMNotifierEvent;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.domain.User;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.julp.R;
import com.alvotia.julp.adapter.ElseFunctionsAdapter;
import com.alvotia.julp.base.BaseFragmentActivity;
import com.alvotia.julp.base.HttpPostHelper;
import com.alvotia.julp.base.MyReceiver;
import com.alvotia.julp.base.WeiKeApplication;
import com.alvotia.julp.bean.Cityinfo;
import com.alvotia.julp.bean.ElseFunctionEntity;
import com.alvotia.julp.bean.NotificationMessages;
import com.alvotia.julp.bean.VersonInfo;
import com.alvotia.julp.city_widget.DataPicker;
import com.alvotia.julp.city_widget.DataPicker.OnSelectingListener;
import com.alvotia.julp.fragment.mainpage.CourseSortFragment;
import com.alvotia.julp.fragment.mainpage.TestListFragment;
import com.alvotia.julp.fragment.mainpage.WKYCircleFragment;
import com.alvotia.julp.fragment.mainpage.WKYCoursesFragment;
import com.alvotia.julp.fragment.mainpage.WKYDataFragment;
import com.alvotia.julp.fragment.mainpage.WKYFindFragment;
import com.alvotia.julp.fragment.mainpage.WKYInfoFragment;
import com.alvotia.julp.fragment.mainpage.WKYMyFriendsFragment;
import com.alvotia.julp.fragment.mainpage.WKYPersonalCenterFragment;
import com.alvotia.julp.service.UpdateService;
import com.alvotia.julp.widget.button.ActionSheet;
import com.alvotia.julp.widget.utils.Constants;
import com.alvotia.julp.widget.utils.MyWindowManager;
import com.alvotia.julp.widget.utils.StringHelper;
import com.alvotia.julp.widget.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every top-bar button, popup entry and dialog button that registers this
 * activity, telling them apart by view id. The ActionSheet and OnCancelListener callbacks handle
 * the agency sheet opened from the switch-agency entry.
 */
public class HomePageActivity extends BaseFragmentActivity implements
		OnClickListener, ActionSheet.OnActionSheetSelected,
		OnCancelListener, EMEventListener{
	
	/**
	 * Action of the broadcast sent with a "position" extra once the user picks another customer,
	 * from either the action sheet or the data picker.
	 */
	public static final String CUSTOMER_ACTION="com.std.wky.CUSTOMER_ACTION";

	/**
	 * Built lazily on the first initElseFuncWindow call and reused after that, with isPopShow
	 * tracking whether it is currently hidden.
	 */
	private PopupWindow elseFuncPopup = null;
	LayoutInflater mInflater;
	RadioGroup mTabRg;
	RadioButton wkyMainRadio;
	RadioButton wkyCourseRadio;
	RadioButton wkyInfoRadio;
	RadioButton wkyCircle;
	RadioButton wkyMeRadio;
	TextView topbarTitle = null;
	ImageView topbarLogo;
	RelativeLayout topbarLogoLayout = null;
	ImageView topBarMore;
	ImageView searchBtn;
	ImageView redDotView = null;

	ImageView sendCircleView = null;
	ImageView sendLinkView = null;

	ViewPager pagerMain;

	MyPagerAdapter adapter;
	WKYCoursesFragment courseFragment;
	WKYInfoFragment infoFragment;
	WKYPersonalCenterFragment personFragment;
	WKYDataFragment dataFragment;

	WKYCircleFragment circleFragment;

	WKYFindFragment findFragment;
	WKYMyFriendsFragment friendsFragment;

	TestListFragment testFragment;
	CourseSortFragment courseSortFragment;

	/**
	 * Reloaded from preferences on each onResume. Empty means no user is logged in, and the search
	 * and post buttons then send the user to LoginActivity.
	 */
	private String userId = "";
	/**
	 * Posting to the circle is refused when this is empty or "1"; any other value allows it.
	 * onResume replaces it with the stored "CircleStatus".
	 */
	private String circleStatus = "1";
	ImageView circleRedDotView = null;

	/**
	 * setRedDot takes getIsReaded from this object as the first decision on the notice red dot,
	 * before the push-customer checks can override it.
	 */
	NotificationMessages messages = new NotificationMessages();
	ImageView appLogo;

	private MyConnectionListener connectionListener = null;
	private MyGroupChangeListener groupChangeListener = null;

	/**
	 * Customer details copied from the extras of a "com.std.testpager.fresh" broadcast in
	 * LogoRefresh, then passed on in a Bundle when the know-more entry is clicked.
	 */
	String customLogo;
	String customName;
	String customId;
	String customInfo;
	String courseNumber;
	String customerDetails;
	String address;
	String customerPhone;
	String student;

	/**
	 * The timer, the flag and the toast together make up the press-Back-twice-to-exit state used
	 * by onKeyDown.
	 */
	Timer timer;
	private boolean isWaitingExit = false;
	Toast toast;

	/**
	 * Replaced by the parsed server reply on the version-check thread before UPDATEINFO_SUCCESS is
	 * posted, so updateapp reads the new value once the handler runs.
	 */
	VersonInfo versonInfo = new VersonInfo();
	private static final int UPDATEINFO_SUCCESS = 11;
	private static final int UPDATEINFO_FAILURE = 22;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may open
	 * dialogs. UPDATEINFO_FAILURE falls through to default and does nothing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATEINFO_SUCCESS:
				updateapp();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		// Built before any branch because each conflict branch calls showLoginDialog; it inflates
		// its own layout, so it needs no content view.
		super.onCreate(arg0);
		initLoginDialog();
		// The two saved-state branches skip setContentView, the receivers and initView entirely,
		// so pagerMain stays null; onResume returns early and onDestroy checks refresh because of
		// this.
		if (arg0 != null && arg0.getBoolean("account_removed", false)) {// 被另一个设备通知需要重新登录
			showToast("您的账号已在其它设备上登录，请重新登录");
			showLoginDialog();
			// Logout and clearing chatIsSuccess happen only when the chat SDK was initialised;
			// with chatIsSuccess false, getNewMsgNum later skips counting contact messages.
			if (Constants.isInitSuccess) {
				WeiKeApplication.getInstance().logout(false, null);
				setBooleanSharedPreferences("settings", "chatIsSuccess", false);
			}
		} else if (arg0 != null && arg0.getBoolean("isConflict", false)) {// 被踢下线
			showToast("您的账号已在其它设备上登录，请重新登录");
			showLoginDialog();
			if (Constants.isInitSuccess) {
				WeiKeApplication.getInstance().logout(false, null);
				setBooleanSharedPreferences("settings", "chatIsSuccess", false);
			}
		} else {
			// Unlike the saved-state branches, a conflict passed as an intent extra still
			// continues to the full setup below, so the home screen is built behind the login
			// dialog.
			if (getIntent().getBooleanExtra("conflict", false)) {
				showToast("您的账号已在其它设备上登录，请重新登录");
				showLoginDialog();
				if (Constants.isInitSuccess) {
					WeiKeApplication.getInstance().logout(false, null);
					setBooleanSharedPreferences("settings", "chatIsSuccess",
							false);
				}
			} else if (getIntent().getBooleanExtra("account_removed", false)) {
				showToast("您的账号已在其它设备上登录，请重新登录");
				showLoginDialog();
				if (Constants.isInitSuccess) {
					WeiKeApplication.getInstance().logout(false, null);
					setBooleanSharedPreferences("settings", "chatIsSuccess",
							false);
				}
			}
			// The four receivers registered here are unregistered together in onDestroy, which
			// uses refresh being non-null as the sign that this block ran.
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.std.testpager.fresh");
			refresh = new LogoRefresh();
			registerReceiver(refresh, filter);
			IntentFilter taskfilter = new IntentFilter();
			taskfilter.addAction("com.std.wky.RECEIVE");
			registerReceiver(taskReceiver, taskfilter);
			IntentFilter circlefilter = new IntentFilter();
			circlefilter.addAction("com.std.wcircle.CIRCLERECEIVE");
			registerReceiver(circleReceiver, circlefilter);
			
			IntentFilter msgRe=new IntentFilter();
			msgRe.addAction("com.std.refresh.recentmsg");
			newMsgRefresh=new HomeRecentMsgRefresh();
			registerReceiver(newMsgRefresh, msgRe);
			
			// Registers this activity with the application object, whose exit() is called from the
			// second Back press and from the forced-update dialog.
			WeiKeApplication.getInstance().addActivity(this);
			setContentView(R.layout.activity_homepage);
			// The floating small window is created once here, then hidden whether or not the user
			// is certified.
			MyWindowManager.createSmallWindow(this);
			if (getBooleanSharePreferences("settings", "isCertification")) {
				MyWindowManager.hidenSmallView(this);
			} else {
				MyWindowManager.hidenSmallView(this);
			}
			YtTemplate.init(this);
			mInflater = LayoutInflater.from(this);
			rootView = findViewById(R.id.layout_root);

			// Screen size is stored in static Constants so other screens can read it without
			// measuring the display again.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			Constants.windowWidth = dm.widthPixels;
			Constants.windowHeight = dm.heightPixels;
			// The binding dialog must exist before onResume, which can show it; initView must run
			// before any receiver touches the top-bar views.
			initBindingDialog();
			initView();
			// Runs on its own thread; its result comes back through mHandler as UPDATEINFO_SUCCESS
			// or UPDATEINFO_FAILURE.
			sendUpdateViersonReq();
			setGuideResId(R.drawable.guide_index);

		}
	}

	/**
	 * Non-null only after the full onCreate path has registered all receivers; onDestroy relies on
	 * that.
	 */
	LogoRefresh refresh;
	HomeRecentMsgRefresh newMsgRefresh;

	/**
	 * Updates the top bar from a "com.std.testpager.fresh" broadcast. With "isHaveData" true it
	 * stores the customer extras, shows the logo and title, and rechecks the switch control and
	 * the red dot; otherwise it hides the title and keeps only the logo.
	 */
	class LogoRefresh extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.std.testpager.fresh")) {
				boolean isHave = intent.getBooleanExtra("isHaveData", false);
				if (isHave) {
					topbarTitle.setVisibility(View.VISIBLE);
					appLogo.setVisibility(View.GONE);
					customLogo = intent.getStringExtra("logo");
					customName = intent.getStringExtra("customName");
					customId=intent.getStringExtra("customerId");
					courseNumber = intent.getStringExtra("courseNumber");
					customInfo = intent.getStringExtra("customInfo");
					customerDetails = intent.getStringExtra("customerDetails");
					address = intent.getStringExtra("address");
					customerPhone = intent.getStringExtra("customerPhone");
					student = intent.getStringExtra("students");
					topbarLogo.setVisibility(View.VISIBLE);
					topbarTitle.setVisibility(View.VISIBLE);
					if (getResources().getString(R.string.versionIdentifiers)
							.equals(customId) ) {
						topbarTitle.setText(getResources().getString(
								R.string.app_goods));
					}else {
						topbarTitle.setText(getResources().getString(
								R.string.app_goods));
					}
					topbarLogo.setImageResource(R.drawable.logo_default);
					// Clears any click listener on the top-bar container; the logo and title keep
					// the listeners set in initView.
					topbarLogoLayout.setOnClickListener(null);
					showTopBarMore();
					// Here the customer id comes from the broadcast, whereas onResume passes
					// setRedDot the id stored in preferences.
					String jpc=getStringSharePreferences("settings",
							"jpushcustomerid");
					String cid=customId;
					if (!StringHelper.isNullOrEmpty(jpc)
							&& !StringHelper.isNullOrEmpty(cid)) {
						
						setRedDot(jpc, cid);
					}

				} else {
					appLogo.setVisibility(View.GONE);
					topbarTitle.setVisibility(View.GONE);
					topbarLogo.setVisibility(View.VISIBLE);
					topbarLogoLayout.setOnClickListener(null);
				}
			}
		}
	}
	/**
	 * Recounts unread chat messages whenever another screen sends "com.std.refresh.recentmsg".
	 */
	class HomeRecentMsgRefresh extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.std.refresh.recentmsg")){
				getNewMsgNum();
			}
		}
	}

	/**
	 * Wires the chat listeners, finds the top-bar and tab views, and connects the pager and the
	 * RadioGroup so a swipe checks the matching tab and a tab selects the matching page.
	 */
	private void initView() {
		connectionListener = new MyConnectionListener();
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		groupChangeListener = new MyGroupChangeListener();
		EMGroupManager.getInstance().addGroupChangeListener(groupChangeListener);

		// Called only after both chat listeners are added, so connection and group events from
		// this point reach them.
		EMChat.getInstance().setAppInited();
		circleRedDotView = (ImageView) findViewById(R.id.circle_reddot);
		
		sendLinkView = (ImageView) findViewById(R.id.imageview_send_link);
		sendLinkView.setOnClickListener(this);

		redDotView = (ImageView) findViewById(R.id.img_reddot);
		searchBtn = (ImageView) findViewById(R.id.search_view);
		searchBtn.setOnClickListener(this);
		sendCircleView = (ImageView) findViewById(R.id.imageview_send_circle);
		sendCircleView.setOnClickListener(this);
		if (getBooleanSharePreferences("settings", "isCertification")) {
			searchBtn.setVisibility(View.VISIBLE);
		} else {
			searchBtn.setVisibility(View.VISIBLE);
		}

		mTabRg = (RadioGroup) findViewById(R.id.tab_rg_menu);
		wkyMainRadio = (RadioButton) findViewById(R.id.tab_rb_1);
		topbarLogo = (ImageView) findViewById(R.id.imageview_topbar_logo);
		topbarLogo.setOnClickListener(this);
		topBarMore = (ImageView) findViewById(R.id.imageview_topbar_more);
		topbarTitle = (TextView) findViewById(R.id.textview_topbar_title);
		topbarTitle.setOnClickListener(this);
		topbarLogoLayout = (RelativeLayout) findViewById(R.id.topbar);

		appLogo = (ImageView) findViewById(R.id.app_logo);
		appLogo.setVisibility(View.GONE);
		topBarMore.setOnClickListener(this);
		topBarMore.setVisibility(View.GONE);
		wkyCourseRadio = (RadioButton) findViewById(R.id.tab_rb_2);
		wkyInfoRadio = (RadioButton) findViewById(R.id.tab_rb_3);
		wkyCircle = (RadioButton) findViewById(R.id.tab_rb_4);
		wkyMeRadio = (RadioButton) findViewById(R.id.tab_rb_5);

		// Checked before mTabRg gets its listener at the end of this method, so this triggers no
		// onCheckedChanged; page 0 is selected explicitly below.
		wkyCourseRadio.setChecked(true);

		pagerMain = (ViewPager) findViewById(R.id.viewpager_main);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pagerMain.setAdapter(adapter);
		// A limit of 5 pages on each side keeps all five pages alive once created, so switching
		// tabs does not rebuild fragments.
		pagerMain.setOffscreenPageLimit(5);
		pagerMain.setCurrentItem(0);
		// Page-to-tab mapping: page 0 checks tab_rb_2, page 1 tab_rb_1, and pages 2, 3 and 4 check
		// tab_rb_3, tab_rb_4 and tab_rb_5. Checking a tab calls setCurrentItem on the page already
		// showing, which ViewPager ignores, so the two listeners do not loop.
		pagerMain.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int pageNum) {
				switch (pageNum) {
				case 0:
					if (getBooleanSharePreferences("settings", "isCertification")) {
						MyWindowManager.hidenSmallView(HomePageActivity.this);
					}
					if (courseSortFragment!=null) {
						courseSortFragment.setHomePageNum();
					}
					wkyCourseRadio.setChecked(true);
					break;
				case 1:

					if (getBooleanSharePreferences("settings", "isCertification")) {
						MyWindowManager.hidenSmallView(HomePageActivity.this);
					}
					wkyMainRadio.setChecked(true);
					break;
				case 2:

					if (getBooleanSharePreferences("settings", "isCertification")) {
						MyWindowManager.hidenSmallView(HomePageActivity.this);
					}
					wkyInfoRadio.setChecked(true);
					break;
				case 3:

					if (getBooleanSharePreferences("settings", "isCertification")) {
						MyWindowManager.hidenSmallView(HomePageActivity.this);
					}
					wkyCircle.setChecked(true);
					// Opening the circle page counts as seeing its news, so the circle red dot is
					// cleared here and in the tab handler.
					circleRedDotView.setVisibility(View.GONE);
					break;
				case 4:

					if (getBooleanSharePreferences("settings", "isCertification")) {
						MyWindowManager.hidenSmallView(HomePageActivity.this);
					}
					wkyMeRadio.setChecked(true);
					break;
				}
			}
		});
		// Each tab moves the pager to its page (tab_rb_1 goes to page 1, tab_rb_2 to page 0),
		// hides both send buttons and sets the top bar. Only the tab_rb_2 case shows the search
		// button; the other cases hide both search and the switch control.
		mTabRg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tab_rb_1:
					pagerMain.setCurrentItem(1);
					sendCircleView.setVisibility(View.GONE);
					sendLinkView.setVisibility(View.GONE);
					if (getBooleanSharePreferences("settings", "isCertification")) {
						MyWindowManager.hidenSmallView(HomePageActivity.this);
						topbarLogo.setVisibility(View.VISIBLE);
						appLogo.setVisibility(View.GONE);
					} else {
						appLogo.setVisibility(View.GONE);
						topbarLogo.setVisibility(View.VISIBLE);
					}
					topBarMore.setVisibility(View.GONE);
					searchBtn.setVisibility(View.GONE);

					break;
				case R.id.tab_rb_2:
					// Clears any touch listener on the pager when returning to page 0.
					pagerMain.setOnTouchListener(null);
					pagerMain.setCurrentItem(0);
					if (courseSortFragment!=null) {
						courseSortFragment.setHomePageNum();
					}
					sendCircleView.setVisibility(View.GONE);
					sendLinkView.setVisibility(View.GONE);
					if (getBooleanSharePreferences("settings", "isCertification")) {
						MyWindowManager.hidenSmallView(HomePageActivity.this);
						searchBtn.setVisibility(View.VISIBLE);
						topbarLogo.setVisibility(View.GONE);
						appLogo.setVisibility(View.GONE);
					} else {
						appLogo.setVisibility(View.GONE);
						topbarLogo.setVisibility(View.GONE);
						searchBtn.setVisibility(View.VISIBLE);
					}
					// For a logged-in, certified user the switch control is hidden on this tab;
					// otherwise it keeps whatever visibility it already had.
					if (!StringHelper.isNullOrEmpty(getStringSharePreferences(
							"settings", "userid"))
							&& getBooleanSharePreferences("settings",
									"isCertification")) {
						topBarMore.setVisibility(View.GONE);
					}
					break;
				case R.id.tab_rb_3:
					pagerMain.setCurrentItem(2);
					sendCircleView.setVisibility(View.GONE);
					sendLinkView.setVisibility(View.GONE);
					if (getBooleanSharePreferences("settings", "isCertification")) {
						MyWindowManager.hidenSmallView(HomePageActivity.this);
						topbarLogo.setVisibility(View.VISIBLE);
						appLogo.setVisibility(View.GONE);
					} else {
						appLogo.setVisibility(View.GONE);
						topbarLogo.setVisibility(View.VISIBLE);
					}
					topBarMore.setVisibility(View.GONE);
					searchBtn.setVisibility(View.GONE);

					break;
				case R.id.tab_rb_4:

					pagerMain.setCurrentItem(3);
					sendCircleView.setVisibility(View.GONE);
					sendLinkView.setVisibility(View.GONE);
					if (getBooleanSharePreferences("settings", "isCertification")) {
						MyWindowManager.hidenSmallView(HomePageActivity.this);
						topbarLogo.setVisibility(View.VISIBLE);
						appLogo.setVisibility(View.GONE);
					} else {
						appLogo.setVisibility(View.GONE);
						topbarLogo.setVisibility(View.VISIBLE);
					}
					topBarMore.setVisibility(View.GONE);
					searchBtn.setVisibility(View.GONE);
					circleRedDotView.setVisibility(View.GONE);
					break;
				case R.id.tab_rb_5:

					pagerMain.setCurrentItem(4);
					sendCircleView.setVisibility(View.GONE);
					sendLinkView.setVisibility(View.GONE);
					if (getBooleanSharePreferences("settings", "isCertification")) {
						MyWindowManager.hidenSmallView(HomePageActivity.this);
						topbarLogo.setVisibility(View.VISIBLE);
						appLogo.setVisibility(View.GONE);
					} else {
						appLogo.setVisibility(View.GONE);
						topbarLogo.setVisibility(View.VISIBLE);
					}
					topBarMore.setVisibility(View.GONE);

					searchBtn.setVisibility(View.GONE);
					break;
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a re-login path from saved state, onCreate built no views; only the dialog shows.
		if (pagerMain == null) {
			return;
		}
		// Reloaded on every resume, so a login or permission change made on another screen applies
		// to the buttons here.
		userId = getStringSharePreferences("settings", "userid");
		circleStatus = getStringSharePreferences("settings", "CircleStatus");
		// One-shot flag set elsewhere: it jumps once to page 4 and is then cleared, so later
		// resumes stay on the current page.
		if (getBooleanSharePreferences("settings", "isPalyLogin")) {
			pagerMain.setCurrentItem(4);
			setBooleanSharedPreferences("settings", "isPalyLogin", false);
		}
		// Static one-shot request to return to page 0, cleared once it is handled.
		if (Constants.isViewPagerZero) {
			pagerMain.setCurrentItem(0);
			Constants.isViewPagerZero = false;
		}

		if (pagerMain.getCurrentItem() == 0) {
			if (getBooleanSharePreferences("settings", "isCertification")) {
				MyWindowManager.hidenSmallView(this);
			}
		} else {
			if (getBooleanSharePreferences("settings", "isCertification")) {
				MyWindowManager.hidenSmallView(this);
			}
		}
		JPushInterface.onResume(this);
		// For a logged-in, certified user, Constants.ISREQCERTIFICATION01 forces page 0, and the
		// switch control is rechecked only there; on other pages its visibility is left as it was.
		// Otherwise it is rechecked on page 0 and hidden on any other page.
		if (!StringHelper.isNullOrEmpty(getStringSharePreferences("settings",
				"userid"))
				&& getBooleanSharePreferences("settings", "isCertification")) {

			if (Constants.ISREQCERTIFICATION01) {
				pagerMain.setCurrentItem(0);
			}
			if (pagerMain.getCurrentItem() == 0) {
				showTopBarMore();
			}

		} else {
			if (pagerMain.getCurrentItem() == 0) {

				showTopBarMore();

			} else {

				topBarMore.setVisibility(View.GONE);
			}
		}
		// Unread counts and the notice red dot are refreshed on each resume, since messages may
		// arrive while another screen is in front.
		getNewMsgNum();
		MobclickAgent.onResume(this);
		String jpc = getStringSharePreferences("settings", "jpushcustomerid");
		String cid = getStringSharePreferences("settings", "customerId");
		setRedDot(jpc, cid);
		// The binding prompt appears once per app version name: the stored "isbinding" value must
		// differ from the current name, no student number is stored, and a user is logged in. For
		// example, stored "2.0" and current "2.1" shows the dialog and stores "2.1", so the next
		// resume skips it.
		String lastversionName=getStringSharePreferences("apptag", "isbinding");
		String stuno=getStringSharePreferences("apptag", "stuNo");
		String versionName=getVersionName();
		if (!lastversionName.equals(versionName)&&StringHelper.isNullOrEmpty(stuno)
				&& !StringHelper.isNullOrEmpty(userId)) {
			bindingDialog.show();
			setStringSharedPreferences("apptag", "isbinding",versionName);
			
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the JPushInterface.onResume and MobclickAgent.onResume calls in onResume.
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	/**
	 * Press Back twice to exit. The first press shows a toast, sets isWaitingExit and schedules a
	 * TimerTask that clears it after 3000 ms; a second press inside that window releases resources
	 * and exits the application. Returning true for Back stops the default finish, and auto-repeat
	 * events of a held Back key and all other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isWaitingExit) {
				isWaitingExit = false;
				// On exit, the share template, the application's activities, the floating window
				// and the analytics session are each released before the toast and timer are
				// cancelled.
				YtTemplate.release(this);
				WeiKeApplication.getInstance().exit();
				MyWindowManager.removeSmallWindow(this);
				MobclickAgent.onKillProcess(this);
				if (toast != null) {
					toast.cancel();
				}
				if (timer != null) {
					timer.cancel();
				}

			} else {
				toast = Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT);
				toast.show();
				isWaitingExit = true;
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Its only task has run, so the timer's thread ends too.
						timer.cancel();
						isWaitingExit = false;
					}
				}, 3000);
			}
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	// -------------------check version
	private void sendUpdateViersonReq() {
		// The request body is a JSON string under the "params" form key, holding the installed
		// version code as text (for example code 12 gives "12"). Status "100" parses the reply and
		// posts UPDATEINFO_SUCCESS; any other status, an empty reply or a JSONException posts
		// UPDATEINFO_FAILURE.
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("params",
						initParamsCheckVersion(
								getVersionCode() + "", "android")));
				// Blocking network call, which is why this whole method body runs on a new Thread
				// rather than the main thread.
				String result = HttpPostHelper.download("checkSpecificVersion",
						params);
				if (!StringHelper.isNullOrEmpty(result)) {
					try {
						JSONObject re = new JSONObject(result);
						String code = re.optString("status");
						if (!StringHelper.isNullOrEmpty(code)
								&& code.equals("100")) {
							versonInfo = versonInfo.toParse(result);
							mHandler.sendEmptyMessage(UPDATEINFO_SUCCESS);
						} else if (!StringHelper.isNullOrEmpty(code)
								&& code.equals("-100")) {
							mHandler.sendEmptyMessage(UPDATEINFO_FAILURE);
						} else {
							mHandler.sendEmptyMessage(UPDATEINFO_FAILURE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(UPDATEINFO_FAILURE);
					}

				} else {
					mHandler.sendEmptyMessage(UPDATEINFO_FAILURE);
				}
			}
		}.start();

	}

	/**
	 * Returns 0 when the package cannot be found, so any positive server version would then
	 * compare as newer in updateapp.
	 */
	@Override
	protected int getVersionCode() {
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(),
					0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * On a JSONException the object keeps whatever keys were already put, and that partial JSON is
	 * still returned.
	 */
	private String initParamsCheckVersion(String versionId, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("versionId", versionId);
			object.put("versionIdentifiers",
					getResources().getString(R.string.versionIdentifiers));
			object.put("templateId", getResources().getString(R.string.templateId));
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * Runs on the main thread. It compares the server's integer version id with the installed
	 * version code; for example installed 12 and server "13" opens a dialog, while 13 or less does
	 * nothing. isCompel equal to "1" picks the forced dialog, and any other value picks the
	 * optional one.
	 */
	private void updateapp() {
		if (!StringHelper.isNullOrEmpty(versonInfo.getAppVersionId())) {
			int serverVersionId = Integer
					.valueOf(versonInfo.getAppVersionId());
			// Concatenating with an empty string turns whatever getIsCompel returns into text, so
			// a numeric 1 and the string "1" both match below.
			String isCompel = versonInfo.getIsCompel() + "";
			int currentAppVersionId = getVersionCode();
			if (currentAppVersionId < serverVersionId
					) {
				// 提示用户去更新
				if (isCompel.equals("1")) {
					showMustUpdateDialog();
				} else {
					showVersionUpdateDialog();
				}

			}
		}
	}

	/**
	 * Optional update: the confirm button starts UpdateService with the app name and download URL
	 * from versonInfo, and the other button only dismisses.
	 */
	public void showVersionUpdateDialog() {
		final Dialog dialog = new Dialog(this, R.style.UpdateDialog);
		dialog.setContentView(R.layout.dialog_update_app);
		Button btn1 = (Button) dialog.findViewById(R.id.update_ok);
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent updateIntent = new Intent(HomePageActivity.this,
						UpdateService.class);
				updateIntent.putExtra("titleId", versonInfo.getAppName());
				updateIntent.putExtra("appurl", versonInfo.getAppUrl());
				startService(updateIntent);
			}
		});
		Button btn2 = (Button) dialog.findViewById(R.id.update_c);
		btn2.setText("稍后更新");
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView appSize = (TextView) dialog
				.findViewById(R.id.dialog_apk_size);
		appSize.setText(StringUtils.KbToMb(versonInfo.getAppSize()));
		TextView codename = (TextView) dialog
				.findViewById(R.id.dialog_apk_version_code);
		codename.setText("最新版本：" + versonInfo.getAppVersion());
		TextView tv = (TextView) dialog
				.findViewById(R.id.dialog_apk_update_content);
		tv.setText(versonInfo.getAppDescription());
		dialog.show();
	}

	/**
	 * Forced update: it uses the same layout as the optional dialog, but cancelling, pressing Back
	 * or touching outside cannot leave the app running on the old version. Cancel and Back call
	 * the application's exit(), and outside touches are ignored.
	 */
	public void showMustUpdateDialog() {
		final Dialog dialog = new Dialog(this, R.style.UpdateDialog);
		dialog.setContentView(R.layout.dialog_update_app);
		Button btn1 = (Button) dialog.findViewById(R.id.update_ok);
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent updateIntent = new Intent(HomePageActivity.this,
						UpdateService.class);
				updateIntent.putExtra("titleId", versonInfo.getAppName());
				updateIntent.putExtra("appurl", versonInfo.getAppUrl());
				startService(updateIntent);
			}
		});
		Button btn2 = (Button) dialog.findViewById(R.id.update_c);
		btn2.setText("取消");
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WeiKeApplication.getInstance().exit();
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		// Returning true for Back consumes the key, so the dialog's own cancel handling never runs
		// and exit() is the only result.
		dialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean isBack = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					WeiKeApplication.getInstance().exit();
					dialog.dismiss();
					isBack = true;
				}
				return isBack;
			}
		});
		TextView appSize = (TextView) dialog
				.findViewById(R.id.dialog_apk_size);
		appSize.setText(StringUtils.KbToMb(versonInfo.getAppSize()));
		TextView codename = (TextView) dialog
				.findViewById(R.id.dialog_apk_version_code);
		codename.setText("最新版本：" + versonInfo.getAppVersion());
		TextView tv = (TextView) dialog
				.findViewById(R.id.dialog_apk_update_content);
		tv.setText(versonInfo.getAppDescription());
		dialog.show();
	}

	// -----------------------------------------------
	private View rootView;

	/**
	 * Builds the top-bar "more" popup once; later calls only dismiss the existing instance. After
	 * the visibility calls below run in order, the switch-agency row is the only entry still
	 * visible.
	 */
	private void initMoreWindow() {
		if (morePopupWin != null) {
			morePopupWin.dismiss();
		} else {
			View popupWindow = mInflater.inflate(
					R.layout.popwindow_topbar_more, null);
			simulationTestLayout = (LinearLayout) popupWindow
					.findViewById(R.id.linear_simulation_test);
			simulationTestLayout.setOnClickListener(this);

			learningEXLayout = (LinearLayout) popupWindow
					.findViewById(R.id.linear_learning_experience);

			haveDoubtLayout = (LinearLayout) popupWindow
					.findViewById(R.id.linear_have_doubt);

			switchAgencyLayout = (LinearLayout) popupWindow
					.findViewById(R.id.linear_switch_agency);
			recentActivityLayout = (LinearLayout) popupWindow
					.findViewById(R.id.linear_recent_activity);
			seeDetailLayout = (LinearLayout) popupWindow
					.findViewById(R.id.linear_know_more);
			seeDetailLayout.setVisibility(View.VISIBLE);
			seeDetailLayout.setOnClickListener(this);

			recentActivityLayout.setOnClickListener(this);
			haveDoubtLayout.setOnClickListener(this);
			learningEXLayout.setOnClickListener(this);
			switchAgencyLayout.setOnClickListener(this);
			switchAgencyLayout.setVisibility(View.VISIBLE);
			// 暂不显示"模拟测试"
			simulationTestLayout.setVisibility(View.GONE);
			recentActivityLayout.setVisibility(View.GONE);
			haveDoubtLayout.setVisibility(View.GONE);
			learningEXLayout.setVisibility(View.GONE);
			seeDetailLayout.setVisibility(View.GONE);
			morePopupWin = new PopupWindow(popupWindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			morePopupWin.setFocusable(true);
			morePopupWin.setOutsideTouchable(true);
			ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
			morePopupWin.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Dispatches clicks by view id. Logo and title return to page 0; search and both send buttons
	 * require a logged-in user; the send buttons also need circle permission. The remaining cases
	 * serve the login dialog, the switch dialog and the more-popup entries.
	 */
	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.imageview_topbar_logo:
			pagerMain.setCurrentItem(0);
			if (courseSortFragment!=null) {
				courseSortFragment.setHomePageNum();
			}
			break;
		case R.id.textview_topbar_title:
			pagerMain.setCurrentItem(0);
			if (courseSortFragment!=null) {
				courseSortFragment.setHomePageNum();
			}
			break;
		// Without a stored user id this shows a toast and opens LoginActivity with an empty Bundle
		// instead of the search screen.
		case R.id.search_view:
			MobclickAgent.onEvent(this, "homepage_vedio_search", "点击视频搜索");
			if (StringHelper.isNullOrEmpty(userId)) {
				bundle = new Bundle();
				showToast("请先登录~");
				openActivity(LoginActivity.class, bundle);
			} else {
				openActivity(SearchActivity.class);
			}
			break;
		case R.id.imageview_send_link:
			if (StringHelper.isNullOrEmpty(userId)) {
				bundle = new Bundle();
				showToast("请先登录~");
				openActivity(LoginActivity.class, bundle);
			} else {
				// sendType "1" opens the link post screen here, and "0" opens the text post screen
				// in the next case.
				if (!StringHelper.isNullOrEmpty(circleStatus)
						&& !"1".equals(circleStatus)) {
					bundle = new Bundle();
					bundle.putString("sendType", "1");
					openActivity(PostLinkMessageActivity.class, bundle);
				} else {
					showToast("对不起~您还木有发圈子的权限吆");
				}
			}
			break;
		case R.id.imageview_send_circle:
			if (StringHelper.isNullOrEmpty(userId)) {
				bundle = new Bundle();
				showToast("请先登录~");
				openActivity(LoginActivity.class, bundle);
			} else {
				if (!StringHelper.isNullOrEmpty(circleStatus)
						&& !"1".equals(circleStatus)) {
					bundle = new Bundle();
					bundle.putString("sendType", "0");
					openActivity(PostMessageActivity.class, bundle);
				} else {
					showToast("对不起~您还木有发圈子的权限吆");
				}
			}
			break;
		// The switch control opens the customer data picker; showDataPickerWin shows a toast
		// instead when no certified customers are loaded yet.
		case R.id.imageview_topbar_more:
			MobclickAgent.onEvent(this, "homepage_switch_customer", "点击分站点切换");
			showDataPickerWin();
			break;

		case R.id.rela_service_cus_brief:
			openActivity(ServiceCustomDetailActivity.class);
			break;
		// Reached only from the login dialog's button; the binding dialog reuses the same view id
		// but has its own listener. Clears the stored account fields, logs out of chat if it was
		// initialised, marks Constants.isLogin false and opens LoginActivity.
		case R.id.btn_dialog_buy_confirm:
			loginDialog.dismiss();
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
			if (Constants.isInitSuccess) {
				WeiKeApplication.getInstance().logout(true, null);
				setBooleanSharedPreferences("settings", "chatIsSuccess", false);
			}
			Constants.isLogin = false;
			openActivity(LoginActivity.class);
			break;
		case R.id.btn_confirm:
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case R.id.linear_simulation_test:
			openActivity(SimulationMainActivity.class);
			break;
		case R.id.linear_have_doubt:
			openActivity(QuestionsActivity.class);
			break;
		case R.id.linear_learning_experience:
			openActivity(LearningExperiencesActivity.class);
			break;
		// The agency list is rebuilt on each click from Constants.certificationCustoms, while the
		// ActionSheet is created once and given the new list each time.
		case R.id.linear_switch_agency:
			initAgencys();
			if (sheet == null) {
				sheet = new ActionSheet(this, agencyLists);
			}
			sheet.setAgencyLists(agencyLists);
			sheet.showSheetActivity(this, this, this);
			break;
		case R.id.linear_recent_activity:
			openActivity(RecentActivity.class);
			break;
		// Does nothing until LogoRefresh has stored a customer id.
		case R.id.linear_know_more:
			if (!StringHelper.isNullOrEmpty(customId)) {
				bundle = new Bundle();
				bundle.putString("customerId", customId);
				bundle.putString("customName", customName);
				bundle.putString("courseNumber", courseNumber);
				bundle.putString("customphoto", customLogo);
				bundle.putString("customInfo", customInfo);
				bundle.putString("customerDetails", customerDetails);
				bundle.putString("address", address);
				bundle.putString("customerPhone", customerPhone);
				bundle.putString("students", student);
				openActivity(ServiceCustomDetailActivity.class,
						bundle);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the customer picker preselected on the stored customer. For example, with ids a, b and
	 * c and stored id b, countIndex becomes 1; with no match it stays 0. The picker's own confirm
	 * handler, not this method, applies the choice.
	 */
	public void showDataPickerWin(){
		initDataPickerPop();
        List<Cityinfo> datas=getDataPickerList();
        int countIndex=0;
        if (datas!=null&&datas.size()>0) {
        	for (int i = 0; i < datas.size(); i++) {
        		// The loop does not stop on a match, so if ids repeat, the last match wins.
        		if (datas.get(i).getId().equals(getStringSharePreferences("settings", "customerId"))) {
        			countIndex=i;
				}
			}
        	dataPicker.setData(datas,countIndex);

        	dataPicker.setOnSelectingListener(new OnSelectingListener() {
        		@Override
        		public void selected(boolean selected, int tempProvinceIndex) {
        			Log.i("tempProvinceIndex", "选择滚动数组位置为："+tempProvinceIndex);
				}
        	});
        	// With Gravity.BOTTOM, a y offset equal to the tab bar's height lifts the popup's
        	// bottom edge by that height.
        	datapickerPopupWin.showAtLocation(mTabRg, Gravity.BOTTOM, 0, mTabRg.getHeight());
		} else {
			// A null list from getDataPickerList means no certified customers are loaded yet.
			showToast("正在加载数据~请稍后！");
		}

	}

	/**
	 * Both popups are created once by their init methods and reused; later init calls only dismiss
	 * them.
	 */
	private PopupWindow morePopupWin = null;
	private PopupWindow datapickerPopupWin=null;
	LinearLayout simulationTestLayout;
	LinearLayout learningEXLayout;
	LinearLayout haveDoubtLayout;
	LinearLayout switchAgencyLayout;
	LinearLayout recentActivityLayout;
	LinearLayout seeDetailLayout;

	/**
	 * Toggles the function-grid popup. The first call builds and shows it; after that, calls
	 * alternate between dismissing and showing. isPopShow true means the popup is hidden and the
	 * next call shows it, which is why dismissing sets it to true.
	 */
	public void initElseFuncWindow() {
		if (elseFuncPopup != null) {
			if (!isPopShow) {
				elseFuncPopup.dismiss();
				isPopShow = true;
			} else {
				elseFuncPopup.showAtLocation(rootView,Gravity.CENTER, 0, 0);
				isPopShow = false;
			}

		} else {
			View popupWindow = mInflater.inflate(
					R.layout.popwindow_else_function, null);
			elseFunctionGrid = (GridView) popupWindow
					.findViewById(R.id.gridview_else_function);

			// This branch runs only while elseFuncPopup is null, so the three entries are added to
			// functions exactly once.
			initElseFunctionEntity();
			functionAdapter = new ElseFunctionsAdapter(this, functions);
			elseFunctionGrid.setAdapter(functionAdapter);
			// Full-screen and focusable with a transparent background, so Back or a touch outside
			// the grid content dismisses it.
			elseFuncPopup = new PopupWindow(popupWindow,
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// A dismiss by an outside touch or Back also lets the next call show it again.
			elseFuncPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					isPopShow = true;
				}
			});
			elseFuncPopup.setFocusable(true);
			elseFuncPopup.setOutsideTouchable(true);
			ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
			elseFuncPopup.setBackgroundDrawable(drawable);
			elseFuncPopup.showAtLocation(rootView,
					Gravity.CENTER, 0, 0);

			// Items are told apart by function name, matching the names set in
			// initElseFunctionEntity. The document and fallback cases also pass the name in a
			// Bundle.
			elseFunctionGrid.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (functions.get(position).getFunctionName().equals("视频")) {
						MobclickAgent.onEvent(HomePageActivity.this, "homepage_function_vedio", "点击视频");
						openActivity(HomeMainVedioActivity.class);
					} else if(functions.get(position).getFunctionName().equals("文档")) {
						MobclickAgent.onEvent(HomePageActivity.this, "homepage_function_document", "点击文档");
						Bundle b = new Bundle();
						b.putString("functionName",
								functions.get(position).getFunctionName());
						openActivity(HomeMainDocumentActivity.class, b);
					}else if(functions.get(position).getFunctionName().equals("音频")) {
						MobclickAgent.onEvent(HomePageActivity.this, "homepage_function_audio", "点击音频");
						openActivity(HomeMainAudioActivity.class);
					}else{
						Bundle b = new Bundle();
						b.putString("functionName",
								functions.get(position).getFunctionName());
						openActivity(HomeMainTextActivity.class, b);
					}
				}
			});
		}
	}

	/**
	 * Requires initElseFuncWindow to have built the popup; marking it hidden makes the next
	 * initElseFuncWindow call show it again.
	 */
	public void dismissPop(View v) {
		elseFuncPopup.dismiss();
		isPopShow = true;
	}

	/**
	 * Starts false; set true whenever the popup is dismissed and false when initElseFuncWindow
	 * shows it again.
	 */
	boolean isPopShow = false;

	/**
	 * Grid positions follow the order added here: 0 document, 1 audio, 2 video.
	 */
	private void initElseFunctionEntity() {
		// function add
		ElseFunctionEntity function2 = new ElseFunctionEntity();
		function2.setFunctionLogo(R.drawable.icon_word);
		function2.setFunctionName("文档");
		functions.add(function2);

		ElseFunctionEntity function3 = new ElseFunctionEntity();
		function3.setFunctionLogo(R.drawable.icon_media);
		function3.setFunctionName("音频");
		functions.add(function3);

		ElseFunctionEntity function4 = new ElseFunctionEntity();
		function4.setFunctionLogo(R.drawable.icon_video);
		function4.setFunctionName("视频");
		functions.add(function4);
	}

	GridView elseFunctionGrid;
	/**
	 * Filled once by initElseFunctionEntity and shared with functionAdapter and the grid's click
	 * listener.
	 */
	List<ElseFunctionEntity> functions = new ArrayList<ElseFunctionEntity>();
	ElseFunctionsAdapter functionAdapter = null;

	// ---------------- switch dialog --------------------
	ActionSheet sheet;
	/**
	 * Built by initSwitchDialog; the btn_confirm case checks for null before dismissing it.
	 */
	Dialog dialog;
	View dialogView;
	Spinner spinner;

	Button dialogConfirm = null;

	/**
	 * Null until the first switch-agency click; onActionClick indexes it, so it relies on
	 * initAgencys having run first.
	 */
	List<String> agencyLists = null;

	/**
	 * Fills the spinner with the entries of the spinner_agency_lists string array in resource
	 * order; spinner must already be set by initSwitchDialog.
	 */
	private void initSpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.layout_spinner_text);
		String level[] = this.getResources().getStringArray(
				R.array.spinner_agency_lists);
		for (int i = 0; i < level.length; i++) {
			adapter.add(level[i]);
		}
		spinner.setAdapter(adapter);
	}

	/**
	 * Releases the share template and chat listeners. The floating window is removed here only for
	 * certified users; the second-Back exit path removes it for every user.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		YtTemplate.release(this);
		if (getBooleanSharePreferences("settings", "isCertification")) {
			MyWindowManager.removeSmallWindow(this);
		}
		// These unregister the receivers registered in onCreate, which a re-login path from saved
		// state skips.
		if (refresh != null) {
			unregisterReceiver(refresh);
			unregisterReceiver(taskReceiver);
			unregisterReceiver(circleReceiver);
			unregisterReceiver(newMsgRefresh);
		}
		// The listeners are null when onCreate took a saved-state conflict branch, since initView
		// never ran.
		if (connectionListener != null) {
			EMChatManager.getInstance().removeConnectionListener(
					connectionListener);
		}
		if (groupChangeListener != null) {
			EMGroupManager.getInstance().removeGroupChangeListener(
					groupChangeListener);
		}

	}

	/**
	 * Inflates the agency-switch dialog and widens its window to the full display width; its
	 * confirm button is handled by the btn_confirm case in onClick.
	 */
	private void initSwitchDialog() {
		dialogView = mInflater.inflate(R.layout.dialog_switch_agency, null,
				false);
		spinner = (Spinner) dialogView.findViewById(R.id.spinner_select_agency);
		dialogConfirm = (Button) dialogView.findViewById(R.id.btn_confirm);

		dialogConfirm.setOnClickListener(this);

		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(dialogView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		LayoutParams p = dialog.getWindow().getAttributes();
		p.width = d.getWidth();

		dialog.getWindow().setAttributes(p);
	}

	/**
	 * Lists the certified customers' names in order, followed by a final "more agencies" entry.
	 * With two customers the list holds 3 items: indexes 0 and 1 match certificationCustoms
	 * entries, and index 2 opens the full list.
	 */
	private void initAgencys() {
		agencyLists = new ArrayList<String>();
		if (Constants.certificationCustoms.size() > 0) {
			for (int i = 0; i < Constants.certificationCustoms.size(); i++) {
				agencyLists.add(Constants.certificationCustoms.get(i)
						.getCustomerName());
			}
			
		}
		agencyLists.add("更多机构");
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	/**
	 * The last entry is found by its text; any other index maps straight into
	 * Constants.certificationCustoms, which initAgencys used to build the list in the same order.
	 */
	@Override
	public void onActionClick(View v, int whichButton) {
		if (agencyLists.get(whichButton).equals("更多机构")) {
			openActivity(ServiceCustomsAllActivity.class);
		} else {
			// Only the customer id is stored here; the data-picker confirm path also stores the
			// name and the default id.
			setStringSharedPreferences("settings", "customerId",
					Constants.certificationCustoms.get(whichButton)
							.getCustomerId());
			
			Intent intent=new Intent(CUSTOMER_ACTION);
			intent.putExtra("position", whichButton);
			sendBroadcast(intent);
		}
	}

	/**
	 * The switch control appears only with more than one certified customer; with one or none it
	 * is hidden. The guide image is shown at most once per app version name, and only while page 0
	 * is current.
	 */
	public void showTopBarMore() {
		if (Constants.certificationCustoms.size() > 1) {
			topBarMore.setVisibility(View.VISIBLE);
			String lastshowguideimage=getStringSharePreferences("apptag", "isshowguideimage");
			String versionName=getVersionName();
			if (pagerMain.getCurrentItem()==0&&!lastshowguideimage.equals(versionName)) {
				
				showGuideImage();
				setStringSharedPreferences("apptag", "isshowguideimage",versionName);
			}
		} else {
			topBarMore.setVisibility(View.GONE);
		}
	}

	/**
	 * First shows the notice red dot when getIsReaded is true. When both ids are non-empty, the
	 * push-customer check overrides that: differing ids hide it, and matching ids follow the
	 * "redDot" flag. For example, jpc "7", cid "7" and redDot true gives visible; jpc "7" and cid
	 * "8" gives hidden.
	 */
	private void setRedDot(String jpc, String cid) {
		if (messages.getIsReaded(this, userId, cid)) {
			redDotView.setVisibility(View.VISIBLE);
		} else {
			redDotView.setVisibility(View.GONE);
		}
		if (!StringHelper.isNullOrEmpty(jpc)
				&& !StringHelper.isNullOrEmpty(cid)) {
			if (!jpc.equals(cid)) {
				redDotView.setVisibility(View.GONE);
			} else {
				if (!getBooleanSharePreferences("settings", "redDot")) {
					redDotView.setVisibility(View.GONE);
				} else {
					redDotView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Wraps each certified customer's id and name in a Cityinfo, in list order, so a picker index
	 * equals an index into Constants.certificationCustoms.
	 */
	private List<Cityinfo> getDataPickerList() {
		List<Cityinfo>datas=new ArrayList<Cityinfo>();
		if (Constants.certificationCustoms.size() > 0) {
			for (int i = 0; i < Constants.certificationCustoms.size(); i++) {
				datas.add(new Cityinfo(Constants.certificationCustoms.get(i).getCustomerId(),Constants.certificationCustoms.get(i).getCustomerName()));
			}
			return datas;
		} else {
			// Returns null rather than an empty list when there are no customers;
			// showDataPickerWin checks for both.
			return null;
		}
	}
	
	/**
	 * Builds the picker popup and finds dataPicker once; on later calls it dismisses the existing
	 * popup so it can be shown again with new data.
	 */
	private void initDataPickerPop(){
		if (datapickerPopupWin != null) {
			datapickerPopupWin.dismiss();
		}else {
			View popupWindow = mInflater.inflate(
					R.layout.actionsheet_datapick, null);
			datapickerPopupWin = new PopupWindow(popupWindow,
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			dataPicker=(DataPicker)popupWindow.findViewById(R.id.datapicker);
			TextView title_l_tv=(TextView) popupWindow.findViewById(R.id.title_l_tv);
			TextView title_r_tv=(TextView) popupWindow.findViewById(R.id.title_r_tv);
			View view_datapicker=popupWindow.findViewById(R.id.view_datapicker);
			title_l_tv.setOnClickListener(dataPickerPopOnclickListener);
			title_r_tv.setOnClickListener(dataPickerPopOnclickListener);
			view_datapicker.setOnClickListener(dataPickerPopOnclickListener);
			datapickerPopupWin.setFocusable(true);
			datapickerPopupWin.setOutsideTouchable(true);
			ColorDrawable drawable = new ColorDrawable(getResources().getColor(R.color.translucent));
			datapickerPopupWin.setBackgroundDrawable(drawable);
		}
	}
	DataPicker dataPicker;
	/**
	 * The left title and the view_datapicker view only dismiss. The right title confirms: it reads
	 * the picker's index, stores that customer's id, name and default id, calls
	 * MyReceiver.setAliasAndTags after they are stored, and broadcasts CUSTOMER_ACTION with the
	 * index.
	 */
	View.OnClickListener dataPickerPopOnclickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_datapicker:
				datapickerPopupWin.dismiss();
				break;
			case R.id.title_l_tv:
				datapickerPopupWin.dismiss();
				break;
			case R.id.title_r_tv:
				datapickerPopupWin.dismiss();
				// Used directly as an index into Constants.certificationCustoms, relying on
				// getDataPickerList having listed customers in the same order.
				int whichButton=dataPicker.getTempProvinceIndex();
				setStringSharedPreferences("settings", "customerId",
						Constants.certificationCustoms.get(whichButton)
						.getCustomerId());
				setStringSharedPreferences("settings", "customerName",
						Constants.certificationCustoms.get(whichButton)
						.getCustomerName());
				setStringSharedPreferences("settings", "default_customerid",
						Constants.certificationCustoms.get(whichButton)
						.getCustomerId());
				MyReceiver.setAliasAndTags(HomePageActivity.this);
				Intent intent=new Intent(CUSTOMER_ACTION);
				intent.putExtra("position", whichButton);
				sendBroadcast(intent);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Supplies the five home pages. Fragment instances are cached in activity fields, so getItem
	 * returns the same object for a page each time it is asked.
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 5;
		}

		@Override
		public Fragment getItem(int i) {
			Fragment fragment = null;
			switch (i) {
			case 0:
				if (courseSortFragment == null) {
					courseSortFragment = new CourseSortFragment();
				}
				fragment = courseSortFragment;
				break;
			case 1:
				if (dataFragment == null) {
					dataFragment = new WKYDataFragment();
				}
				fragment = dataFragment;
				break;
			case 2:
				if (infoFragment == null) {
					infoFragment = new WKYInfoFragment();
				}
				fragment = infoFragment;
				break;
			case 3:
				if (findFragment == null) {
					findFragment = new WKYFindFragment();
				}
				fragment = findFragment;
				break;
			case 4:
				if (personFragment == null) {
					personFragment = new WKYPersonalCenterFragment();
				}
				fragment = personFragment;
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}

		/**
		 * POSITION_NONE makes every page count as changed, so a notifyDataSetChanged call would
		 * rebuild all five pages.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}

	@Override
	public void onEvent(EMNotifierEvent event) {
	}

	/**
	 * Shows a toast when the user is invited to a group, removed from one, or when a group is
	 * dismissed; the other group events are ignored.
	 */
	public class MyGroupChangeListener implements EMGroupChangeListener {

		@Override
		public void onInvitationReceived(String groupId, String groupName,
				String inviter, String reason) {
			showToast("被邀请");
		}

		@Override
		public void onApplicationReceived(String groupId, String groupName,
				String applyer, String reason) {
		}

		@Override
		public void onApplicationAccept(String groupId, String groupName,
				String accepter) {
		}

		@Override
		public void onApplicationDeclined(String groupId, String groupName,
				String decliner, String reason) {
		}

		@Override
		public void onInvitationAccpted(String groupId, String inviter,
				String reason) {
		}

		@Override
		public void onInvitationDeclined(String groupId, String invitee,
				String reason) {
		}

		/**
		 * 当前用户被管理员移除出群
		 * */
		@Override
		public void onUserRemoved(String groupId, String groupName) {
			showToast("当前用户被管理员移除出群聊");
		}

		/***
		 * 群聊被创建者解散
		 */
		@Override
		public void onGroupDestroy(String groupId, String groupName) {
			showToast("群聊被创建者解散");
		}

	}

	/**
	 * On connect, tells the chat SDK to start delivering events if groups are already synced, and
	 * otherwise fetches groups first. On disconnect, two error codes start the re-login flow.
	 */
	public class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			// in case group and contact were already synced, we supposed to
			// notify sdk we are ready to receive the events
			boolean groupSynced = HXSDKHelper.getInstance()
					.isGroupsSyncedWithServer();
			HXSDKHelper.getInstance().isContactsSyncedWithServer();
			// notifyForRecevingEvents runs on a new thread, not the thread that delivered
			// onConnected.
			if (groupSynced) {
				new Thread() {
					@Override
					public void run() {
						HXSDKHelper.getInstance().notifyForRecevingEvents();
					}
				}.start();
			} else {
				if (!groupSynced) {
					asyncFetchGroupsFromServer();
				}
				HXSDKHelper.getInstance().isBlackListSyncedWithServer();
			}

			HomePageActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		@Override
		public void onDisconnected(final int error) {
			getResources().getString(
					R.string.can_not_connect_chat_server_connection);
			getResources().getString(
					R.string.the_current_network);
			// Toasts and the login dialog need the main thread, so the error check runs inside
			// runOnUiThread.
			HomePageActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Codes -1023 and -1014 both show the toast and the login dialog; they differ
					// only in the first argument passed to logout, false for -1023 and true for
					// -1014.
					if (error == -1023) {
						showToast("您的账号已在其它设备上登录，请重新登录");
						// 提示用户被T下线
						showLoginDialog();
						if (Constants.isInitSuccess) {

							WeiKeApplication.getInstance().logout(false, null);
							setBooleanSharedPreferences("settings",
									"chatIsSuccess", false);

						}

					} else if (error == -1014) {
						showToast("您的账号已在其它设备上登录，请重新登录");
						showLoginDialog();
						if (Constants.isInitSuccess) {

							WeiKeApplication.getInstance().logout(true, null);
							setBooleanSharedPreferences("settings",
									"chatIsSuccess", false);

						}
					}
				}
			});
		}
	}

	/**
	 * 异步获取群聊列表
	 */
	static void asyncFetchGroupsFromServer() {
		// On success, marks groups synced and enables event delivery; on error, marks the group
		// sync as failed. Static, so it does not depend on an activity instance.
		HXSDKHelper.getInstance().asyncFetchGroupsFromServer(new EMCallBack() {

			@Override
			public void onSuccess() {
				HXSDKHelper.getInstance().noitifyGroupSyncListeners(true);
				HXSDKHelper.getInstance().notifyForRecevingEvents();
				HXSDKHelper.getInstance().isContactsSyncedWithServer();
			}

			@Override
			public void onError(int code, String message) {
				HXSDKHelper.getInstance().noitifyGroupSyncListeners(false);
			}

			@Override
			public void onProgress(int progress, String status) {
			}

		});
	}

	/**
	 * Built once in initLoginDialog before onCreate picks a branch, so every conflict path can
	 * show it.
	 */
	View loginDialogView = null;
	Dialog loginDialog = null;

	/**
	 * Builds the re-login dialog at full display width. It cannot be cancelled by Back or by an
	 * outside touch, so its confirm button, handled in onClick, is the only way out.
	 */
	private void initLoginDialog() {
		loginDialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_buy_course2, null, false);
		TextView price = (TextView) loginDialogView
				.findViewById(R.id.dialog_price);
		price.setText("您的账号已在其它设备上登录\n请重新登录！");

		Button dialogConfirm = (Button) loginDialogView
				.findViewById(R.id.btn_dialog_buy_confirm);
		dialogConfirm.setText("去登录吧！");
		dialogConfirm.setOnClickListener(this);

		loginDialog = new Dialog(this, R.style.dialog);
		loginDialog.setContentView(loginDialogView);
		loginDialog.setCancelable(false);
		loginDialog.setCanceledOnTouchOutside(false);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		LayoutParams p = loginDialog.getWindow().getAttributes();
		p.width = d.getWidth();
		loginDialog.getWindow().setAttributes(p);
	}

	/**
	 * Depends on initLoginDialog having run, which onCreate does first.
	 */
	public void showLoginDialog() {

		loginDialog.show();

	}

	/**
	 * Built in initBindingDialog during the full onCreate path and shown from onResume at most
	 * once per version name.
	 */
	View bindingDialogView = null;
	Dialog bindingDialog = null;

	/**
	 * Builds the student or staff number binding prompt at full display width; it cannot be
	 * cancelled, so one of its two buttons must be pressed.
	 */
	private void initBindingDialog() {
		bindingDialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_buy_course, null, false);
		TextView price = (TextView) bindingDialogView
				.findViewById(R.id.dialog_price);
		price.setText("您绑定学号/职工号后可以使用\n经费、工资、一卡通、图书借用等相关信息服务");

		Button dialogConfirm = (Button) bindingDialogView
				.findViewById(R.id.btn_dialog_buy_confirm);
		dialogConfirm.setText("立即绑定");
		dialogConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bindingDialog.dismiss();
				Intent intent = new Intent(HomePageActivity.this,
						AppWebActivity.class);
				// userId is read when the button is clicked, so the URL carries the id loaded by
				// the latest onResume.
				intent.putExtra("httpUrl",
						"http://ezb.example/cas/index_b.jsp?userId="
								+ userId);
				intent.putExtra("linkTitle", "绑定学号/职工号");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		Button dialogCancel = (Button) bindingDialogView
				.findViewById(R.id.btn_dialog_buy_cancel);
		dialogCancel.setText("暂不绑定");
		dialogCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bindingDialog.dismiss();
			}
		});

		bindingDialog = new Dialog(this, R.style.dialog);
		bindingDialog.setContentView(bindingDialogView);
		bindingDialog.setCancelable(false);
		bindingDialog.setCanceledOnTouchOutside(false);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		LayoutParams p = bindingDialog.getWindow().getAttributes();
		p.width = d.getWidth();
		bindingDialog.getWindow().setAttributes(p);
	}
	
	
	/**
	 * Shows the notice red dot when a "com.std.wky.RECEIVE" broadcast names the currently stored
	 * customer. msgType "0" also stores the redDot flag and the push customer id, so setRedDot
	 * keeps the dot after the next resume; other types show it only until setRedDot next runs.
	 */
	private BroadcastReceiver taskReceiver = new BroadcastReceiver() {
		 
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (intent != null) {
        		String customerId=intent.getStringExtra("customerId");
        		String msgType=intent.getStringExtra("msgType");
        		
        		if (!StringHelper.isNullOrEmpty(customerId)
        				&& customerId.equals(getStringSharePreferences("settings", "customerId"))) {
					redDotView.setVisibility(View.VISIBLE);
					if ("0".equals(msgType)) {
        				setBooleanSharedPreferences("settings", "redDot", true);
        				setStringSharedPreferences("settings", "jpushcustomerid", customerId);
        			}
				}
			}
        }
    };
    
    /**
     * Shows the circle red dot for a "com.std.wcircle.CIRCLERECEIVE" broadcast unless the circle
     * page (page 3) is already showing.
     */
    private BroadcastReceiver circleReceiver = new BroadcastReceiver() {
    	
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		if (intent != null) {
    			if (pagerMain.getCurrentItem()==3) {
    				circleRedDotView.setVisibility(View.GONE);
				} else {
					circleRedDotView.setVisibility(View.VISIBLE);
				}
    		}
    	}
    };
    
    /**
     * Reset at the start of each getNewMsgNum call, so it always holds the latest total rather
     * than a running sum.
     */
    int curMsgNum = 0;

    /**
     * Sums unread chat messages and sets the circle red dot from the total; it does nothing unless
     * a user is stored and chat is initialised. Contact conversations count only after a
     * successful chat login, while group conversations count whenever the outer check passes. For
     * example, two contacts with 2 and 0 unread plus a group with 3 gives 5, so the dot shows.
     */
    private void getNewMsgNum(){
    	curMsgNum=0;
    	if (!StringHelper.isNullOrEmpty(getStringSharePreferences("settings", "userid")) && Constants.isInitSuccess) {
    		if (getBooleanSharePreferences("settings", "chatIsSuccess")) {
    			Map<String, User> usersMaps=WeiKeApplication.getInstance().getContactList();
    			if (usersMaps != null) {
    				
    				Iterator<Entry<String, User>> defineiter = usersMaps.entrySet().iterator();  
    				while(defineiter.hasNext()){  
    					Entry<String, User> eachDefineEntry = defineiter.next();  
    					eachDefineEntry.getKey();  
    					User defineVal = eachDefineEntry.getValue();  
    					EMConversation conversation = EMChatManager.getInstance().getConversation(defineVal.getUsername());
    					curMsgNum += conversation.getUnreadMsgCount();
    				}  
    			}
    			
    		}
    		// 添加群聊
    		List<EMGroup> groups = EMGroupManager.getInstance().getAllGroups();
    		// Each group's conversation is fetched by group id and adds its unread count only when
    		// that count is positive.
    		for(EMGroup group : groups){
    			EMConversation conversation = EMChatManager.getInstance().getConversation(group.getGroupId());
    			if (conversation.getUnreadMsgCount()>0) {
    				curMsgNum += conversation.getUnreadMsgCount();
    			}
    		}
    		// The same view is also set by circleReceiver and cleared on selecting page 3, so the
    		// last of these to run decides what the user sees.
    		if (curMsgNum>0) {
    			circleRedDotView.setVisibility(View.VISIBLE);
			} else {
				circleRedDotView.setVisibility(View.GONE);
			}
		}
    }

}
