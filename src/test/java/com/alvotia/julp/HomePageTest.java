/*
 * Drives the home page through Robolectric against the test server and prefs from the AppTestCase
 * base. It checks tab switching, the current customer, switching customers, the update check,
 * back-to-exit, top-bar buttons, the conflict and binding dialogs, and push red dots. Most tests
 * build the activity with start or loaded, then act through views, broadcasts and lifecycle calls
 * on the controller held in ctl. Broadcasts the app sends are read back from the application
 * shadow. Preferences set before start shape what the page shows. Helpers that return views or the
 * last broadcast act on whichever home page was started most recently.
 */
package com.alvotia.julp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alvotia.julp.activity.*;
import com.alvotia.julp.fragment.mainpage.WKYPersonalCenterFragment;
import com.alvotia.julp.service.UpdateService;
import com.alvotia.julp.widget.utils.Constants;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** The home page jobs: tabs, current customer, switching, update, exit, top bar, dialogs, red dots. */
public class HomePageTest extends AppTestCase {
	/**
	 * Broadcast action that page 0 sends when it announces a customer; its extras include
	 * customerId, customerDetails and isHaveData.
	 */
	private static final String FRESH = "com.std.testpager.fresh";
	/**
	 * Robolectric's application, whose shadow records sent broadcasts, started activities and
	 * services, and popup windows.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<HomePageActivity> ctl;
	private HomePageActivity home;

	/**
	 * Runs the full create-to-resume setup and keeps both the controller and the activity, so
	 * later pause/resume calls and view lookups target this newest page.
	 */
	private HomePageActivity start(Intent intent) {
		ctl = Robolectric.buildActivity(HomePageActivity.class, intent).setup();
		return home = ctl.get();
	}

	/** Starts the home page and waits until page 0 has announced its customer (or none). */
	private HomePageActivity loaded() throws Exception {
		start(new Intent());
		waitUntil(() -> last(FRESH) != null);
		idle();
		return home;
	}

	/**
	 * Runs every task queued on the paused main looper, such as posted UI updates and delivered
	 * broadcasts.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Scans from the newest recorded broadcast backwards, so it returns the latest one with this
	 * action, or null when none was sent.
	 */
	private Intent last(String action) {
		List<Intent> all = shadowOf(app).getBroadcastIntents();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (action.equals(all.get(i).getAction())) {
				return all.get(i);
			}
		}
		return null;
	}

	private <T extends View> T v(int id) {
		return home.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Consumes the next started activity, so repeated calls each check a fresh start. If nothing
	 * was started, i is null and the test fails with a NullPointerException.
	 */
	private Intent started(Class<?> cls) {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * A missing key reads as the empty string, which the tests use to check that a value was
	 * cleared.
	 */
	private static String pref(String key) {
		return settings().getString(key, "");
	}

	/**
	 * Imitates a JPush custom message: the JSON with customerId and msgType travels in
	 * EXTRA_EXTRA. Idling afterwards lets the home page's receiver handle it.
	 */
	private void push(String customerId, String msgType) throws Exception {
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA,
				new JSONObject().put("customerId", customerId).put("msgType", msgType).toString()));
		idle();
	}

	/**
	 * Appends a version 2.0 entry to customer 1001's list on the test server. appSize is in KB, so
	 * 3072 shows as 3072/1024 = "3.00MB". isCompel "1" makes the update forced. content is what
	 * the download returns.
	 */
	private void addVersion(String isCompel) throws Exception {
		server.data().getJSONObject("versions").getJSONArray("1001").put(new JSONObject().put("appVersionId", "2")
				.put("appVersion", "2.0").put("appName", "julp").put("appSize", "3072")
				.put("isCompel", isCompel).put("appDescription", "修复问题").put("content", "julp 2.0 update package"));
	}

	@Test
	public void tabsShowTheirPagesAndSwipingChecksTheTab() throws Exception {
		loaded();
		ViewPager pager = v(R.id.viewpager_main);
		// Tab buttons don't follow page order: tab_rb_2 is page 0 and tab_rb_1 is page 1. The
		// pages array lists each button's page at the same index.
		int[] tabs = {R.id.tab_rb_1, R.id.tab_rb_3, R.id.tab_rb_4, R.id.tab_rb_5, R.id.tab_rb_2};
		int[] pages = {1, 2, 3, 4, 0};
		for (int i = 0; i < 5; i++) {
			v(tabs[i]).performClick();
			assertEquals(pages[i], pager.getCurrentItem());
			// Only page 0 hides the logo and shows the search box. With no user signed in, the
			// more button stays hidden on every page.
			assertEquals(pages[i] == 0 ? View.GONE : View.VISIBLE, v(R.id.imageview_topbar_logo).getVisibility());
			assertEquals(pages[i] == 0 ? View.VISIBLE : View.GONE, v(R.id.search_view).getVisibility());
			assertEquals(View.GONE, v(R.id.imageview_topbar_more).getVisibility());
		}
		// Changing the page directly must check the matching radio button, so tabs and swipes stay
		// in step.
		pager.setCurrentItem(3);
		assertTrue(((RadioButton) v(R.id.tab_rb_4)).isChecked());
		pager.setCurrentItem(1);
		assertTrue(((RadioButton) v(R.id.tab_rb_1)).isChecked());
	}

	@Test
	public void pageZeroKeepsTheStoredCustomerAndTheTopBarShowsIt() throws Exception {
		signIn("u1");
		// Stored before start so page 0 finds 1002 among the certified customers and keeps it
		// instead of taking the first one.
		settings().edit().putString("customerId", "1002").commit();
		loaded();
		assertEquals(2, Constants.certificationCustoms.size());
		assertEquals("1002", pref("customerId"));
		assertEquals("第二学院", pref("customerName"));
		Intent fresh = last(FRESH);
		assertEquals("1002", fresh.getStringExtra("customerId"));
		assertEquals("第二学院详细介绍", fresh.getStringExtra("customerDetails"));
		assertEquals("第二学院", text(R.id.textview_customer_name));
		assertEquals(View.VISIBLE, v(R.id.textview_topbar_title).getVisibility());
		assertEquals(home.getString(R.string.app_goods), text(R.id.textview_topbar_title));
		assertEquals(View.VISIBLE, v(R.id.imageview_topbar_logo).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.imageview_topbar_more).getVisibility());
		// The title must end at or before the more button's left edge, so the two never overlap.
		assertTrue(v(R.id.textview_topbar_title).getRight() <= v(R.id.imageview_topbar_more).getLeft());
	}

	@Test
	public void withNoUserTheAppsOwnCustomerIsAnnounced() throws Exception {
		loaded();
		// With nobody signed in, page 0 falls back to customer 1001 and hides the customer picker.
		assertEquals("1001", last(FRESH).getStringExtra("customerId"));
		assertEquals("示例学院", pref("customerName"));
		assertEquals(View.GONE, v(R.id.imageview_topbar_more).getVisibility());
	}

	@Test
	public void moreSwitchesTheCustomerAndTheTabsReloadForIt() throws Exception {
		signIn("u1");
		loaded();
		assertEquals("1001", pref("customerId"));
		v(R.id.imageview_topbar_more).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		View content = pop.getContentView();
		// The wheel is the first child of the datapicker layout. Its value is the index into the
		// certified customers, with 0 = 1001 and 1 = 1002.
		NumberPicker wheel = (NumberPicker) ((ViewGroup) content.findViewById(R.id.datapicker)).getChildAt(0);
		assertEquals(0, wheel.getValue());
		wheel.setValue(1);
		// title_r_tv confirms the choice. It closes the popup and stores, tags and broadcasts the
		// new customer.
		content.findViewById(R.id.title_r_tv).performClick();
		assertFalse(pop.isShowing());
		assertEquals("1002", pref("customerId"));
		assertEquals("第二学院", pref("customerName"));
		assertEquals("1002", pref("default_customerid"));
		// The JPush alias is the user id and the tag set holds only the chosen customer id.
		assertEquals("u1", app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("alias", ""));
		assertEquals(Collections.singleton("1002"),
				app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getStringSet("tags", null));
		assertEquals(1, last(HomePageActivity.CUSTOMER_ACTION).getIntExtra("position", -1));
		// The CUSTOMER_ACTION broadcast is handled once the looper idles, and page 0 then
		// announces 1002.
		idle();
		assertEquals("1002", last(FRESH).getStringExtra("customerId"));
		assertEquals("第二学院", text(R.id.textview_customer_name));
		ViewPager data = v(R.id.viewpager_data);
		ViewPager news = v(R.id.viewpager_news);
		// Both tab pagers reload for the new customer; each ends with a single page.
		waitUntil(() -> data.getAdapter().getCount() == 1 && news.getAdapter() != null
				&& news.getAdapter().getCount() == 1);
		assertEquals("资料", data.getAdapter().getPageTitle(0));
		assertEquals("动态", news.getAdapter().getPageTitle(0));
		v(R.id.imageview_topbar_more).performClick();
		// Reopening the picker starts the wheel at the current customer's index.
		assertEquals(1, wheel.getValue());
	}

	@Test
	public void pageZeroRetriesAFailedLoadAndKeepsNoCustomersOfThePreviousUser() throws Exception {
		String address = Constants.SERVER_ADDRESS;
		// Port 1 on the loopback address refuses connections, so page 0's load fails and it
		// announces isHaveData false.
		Constants.SERVER_ADDRESS = "http://127.0.0.1:1/";
		signIn("u1");
		loaded();
		assertFalse(last(FRESH).getBooleanExtra("isHaveData", true));
		Constants.SERVER_ADDRESS = address;
		// Resuming retries the load now that the real address is back.
		ctl.pause().resume();
		waitUntil(() -> "1001".equals(last(FRESH).getStringExtra("customerId")));
		assertEquals(2, Constants.certificationCustoms.size());
		// u2 has no certified customers. The list left over from u1 must be emptied, not shown.
		signIn("u2");
		ctl.pause().resume();
		waitUntil(() -> !last(FRESH).getBooleanExtra("isHaveData", true));
		assertTrue(Constants.certificationCustoms.isEmpty());
		assertEquals("", text(R.id.textview_customer_name));
		ctl.pause().resume();
		assertEquals(View.GONE, v(R.id.imageview_topbar_more).getVisibility());
		// performClick still runs the listener on a GONE view. With no customers loaded it only
		// toasts and opens no popup.
		v(R.id.imageview_topbar_more).performClick();
		assertEquals("正在加载数据~请稍后！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getLatestPopupWindow());
	}

	@Test
	public void newerVersionShowsTheUpdateDialogAndUpdateInstallsTheDownload() throws Exception {
		addVersion("0");
		start(new Intent());
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("3.00MB", text(d, R.id.dialog_apk_size));
		assertEquals("最新版本：2.0", text(d, R.id.dialog_apk_version_code));
		assertEquals("修复问题", text(d, R.id.dialog_apk_update_content));
		assertEquals("稍后更新", text(d, R.id.update_c));
		d.findViewById(R.id.update_ok).performClick();
		assertFalse(d.isShowing());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		// Runs the service's command by hand (flags 0, start id 1), because Robolectric only
		// records the service start.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file's bytes match the server's content text, so the download was saved
		// unchanged.
		assertEquals("julp 2.0 update package", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void equalVersionShowsNothingAndForcedUpdateCancelExits() throws Exception {
		HomePageActivity first = loaded();
		// Gives the background version check time to answer. With only the equal version on the
		// server, no dialog may appear.
		Thread.sleep(500);
		idle();
		assertNull(ShadowDialog.getLatestDialog());
		addVersion("1");
		start(new Intent());
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("取消", text(d, R.id.update_c));
		d.findViewById(R.id.update_c).performClick();
		// A forced update's cancel closes every open home page, including the one started earlier.
		assertTrue(first.isFinishing());
		assertTrue(home.isFinishing());
	}

	@Test
	public void backTwiceWithinThreeSecondsExits() throws Exception {
		start(new Intent());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// 3.3 s is past the three-second window, so the next press counts as a first press again
		// and only toasts.
		Thread.sleep(3300);
		home.dispatchKeyEvent(back);
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(back);
		assertTrue(home.isFinishing());
	}

	@Test
	public void withoutUserTopBarButtonsAskForLogin() {
		start(new Intent());
		for (int id : new int[] {R.id.search_view, R.id.imageview_send_link, R.id.imageview_send_circle}) {
			v(id).performClick();
			assertEquals("请先登录~", ShadowToast.getTextOfLatestToast());
			// started consumes each login start, so each button's own start is checked.
			started(LoginActivity.class);
		}
	}

	@Test
	public void withUserTopBarButtonsOpenSearchAndPostsByCircleStatus() {
		signIn("u1");
		// CircleStatus "2" allows posting to the circle; "1" does not.
		settings().edit().putString("CircleStatus", "2").commit();
		start(new Intent());
		v(R.id.search_view).performClick();
		started(SearchActivity.class);
		v(R.id.imageview_send_link).performClick();
		assertEquals("1", started(PostLinkMessageActivity.class).getStringExtra("sendType"));
		v(R.id.imageview_send_circle).performClick();
		assertEquals("0", started(PostMessageActivity.class).getStringExtra("sendType"));
		settings().edit().putString("CircleStatus", "1").commit();
		// The pause and resume make the page read the new status before the next tap.
		ctl.pause().resume();
		v(R.id.imageview_send_circle).performClick();
		assertEquals("对不起~您还木有发圈子的权限吆", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void conflictShowsTheLoginDialogWhoseButtonClearsTheSession() {
		signIn("u1");
		settings().edit().putBoolean("isCertification", true).putString("default_customerid", "1001").commit();
		// A stored student number stops the binding dialog, so the latest dialog is the conflict
		// one.
		app.getSharedPreferences("apptag", Context.MODE_PRIVATE).edit().putString("stuNo", "s1").commit();
		start(new Intent().putExtra("conflict", true));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(ShadowToast.showedToast("您的账号已在其它设备上登录，请重新登录"));
		// The button signs the user out: ids and the default customer are cleared, certification
		// is reset, isreqtui is set and login opens.
		d.findViewById(R.id.btn_dialog_buy_confirm).performClick();
		assertFalse(d.isShowing());
		assertEquals("", pref("userid"));
		assertEquals("", pref("username"));
		assertEquals("", pref("default_customerid"));
		assertFalse(settings().getBoolean("isCertification", true));
		assertTrue(settings().getBoolean("isreqtui", false));
		started(LoginActivity.class);
		// An account_removed start builds and shows a new dialog instead of reusing the earlier
		// one.
		start(new Intent().putExtra("account_removed", true));
		assertTrue(ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing());
		// Recreated from a saved state that carries the conflict, it shows the dialog and closes cleanly.
		Bundle saved = new Bundle();
		saved.putBoolean("isConflict", true);
		ctl = Robolectric.buildActivity(HomePageActivity.class).create(saved).start().resume();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ctl.pause().stop().destroy();
	}

	@Test
	public void bindingDialogShowsOncePerVersionAndOpensTheBindingPage() {
		signIn("u1");
		start(new Intent());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.btn_dialog_buy_confirm).performClick();
		assertFalse(d.isShowing());
		Intent web = started(AppWebActivity.class);
		assertEquals("http://ezb.example/cas/index_b.jsp?userId=u1", web.getStringExtra("httpUrl"));
		assertEquals("绑定学号/职工号", web.getStringExtra("linkTitle"));
		ctl.pause().resume();
		assertFalse(d.isShowing());
		start(new Intent());
		// A second home page creates no new dialog, so the binding prompt appears only once.
		assertSame(d, ShadowDialog.getLatestDialog());
	}

	@Test
	public void bindingDialogIsNotShownWithAStoredStudentNumber() {
		signIn("u1");
		app.getSharedPreferences("apptag", Context.MODE_PRIVATE).edit().putString("stuNo", "s1").commit();
		start(new Intent());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void pushLightsTheDotsForTheCurrentCustomerOnly() throws Exception {
		signIn("u1");
		loaded();
		View dot = v(R.id.topbar).findViewById(R.id.img_reddot);
		View person = null;
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof WKYPersonalCenterFragment) {
				person = f.getView();
			}
		}
		// A push for a customer other than the current one (1001) lights nothing and stores
		// nothing.
		push("1002", "0");
		assertEquals(View.GONE, dot.getVisibility());
		assertEquals(View.GONE, person.findViewById(R.id.img_reddot_02).getVisibility());
		assertFalse(settings().getBoolean("redDot", false));
		push("1001", "0");
		assertEquals(View.VISIBLE, dot.getVisibility());
		assertTrue(settings().getBoolean("redDot", false));
		// The pushed customer id is stored with the redDot flag, so the dot comes back after a
		// resume.
		assertEquals("1001", pref("jpushcustomerid"));
		assertEquals(View.VISIBLE, person.findViewById(R.id.img_reddot).getVisibility());
		assertEquals(View.VISIBLE, person.findViewById(R.id.img_reddot_02).getVisibility());
		ctl.pause().resume();
		assertEquals(View.VISIBLE, dot.getVisibility());
	}

	@Test
	public void circlePushAndChatUnreadLightTheCircleDot() throws Exception {
		signIn("u1");
		start(new Intent());
		View dot = v(R.id.circle_reddot);
		push("", "circle");
		assertEquals(View.VISIBLE, dot.getVisibility());
		// Opening the circle tab clears its dot. Circle pushes that arrive while that tab is shown
		// don't light it again.
		v(R.id.tab_rb_4).performClick();
		assertEquals(View.GONE, dot.getVisibility());
		push("", "circle");
		assertEquals(View.GONE, dot.getVisibility());
		EMGroupManager.getInstance().createGroup("g1");
		// An unread group chat message lights the circle dot on the next resume, and logging out
		// of chat clears it.
		EMChatManager.getInstance().getConversation("g1").receiveMessage();
		ctl.pause().resume();
		assertEquals(View.VISIBLE, dot.getVisibility());
		HXSDKHelper.getInstance().logout(true, null);
		ctl.pause().resume();
		assertEquals(View.GONE, dot.getVisibility());
	}

	@Test
	public void otherFunctionsPopupTogglesAndOpensItsScreens() {
		start(new Intent());
		View button = v(R.id.btn_else_function);
		button.performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		GridView grid = pop.getContentView().findViewById(R.id.gridview_else_function);
		assertEquals(3, grid.getAdapter().getCount());
		// Items 0, 1 and 2 open the document, audio and video screens; only the document screen
		// gets a functionName.
		grid.performItemClick(null, 0, 0);
		assertEquals("文档", started(HomeMainDocumentActivity.class).getStringExtra("functionName"));
		grid.performItemClick(null, 1, 1);
		started(HomeMainAudioActivity.class);
		grid.performItemClick(null, 2, 2);
		started(HomeMainVedioActivity.class);
		button.performClick();
		assertFalse(pop.isShowing());
		button.performClick();
		assertTrue(pop.isShowing());
		// Tapping the popup's content also dismisses it.
		pop.getContentView().performClick();
		assertFalse(pop.isShowing());
	}

	@Test
	public void loginStoresTheAccountAndAnEmptyFieldWarns() throws Exception {
		start(new Intent());
		v(R.id.search_view).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(LoginActivity.class)).setup().get();
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		((EditText) login.findViewById(R.id.edittext_account)).setText(" u1 ");
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(login.isFinishing());
		assertEquals("u1", pref("userid"));
		assertEquals("u1", pref("username"));
		ctl.pause().resume();
		// Once resumed with a user, the home page loads that user's two certified customers.
		waitUntil(() -> Constants.certificationCustoms.size() == 2);
	}
}
