/*
 * Opens single screens straight from an intent and drives them through their views and callbacks.
 * It covers the in-app web page, the auth card and its switch to another customer, the paged
 * agency list, the function switches, the points explanation pager and the submit-order buttons.
 * Every screen is built by open, which points the intent at the class and runs the full setup.
 * Customer switches are checked through stored prefs, JPush prefs and the last broadcast. Network
 * failure comes either from an unreachable server address or from no active network.
 */
package com.alvotia.julp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotia.julp.activity.AppWebActivity;
import com.alvotia.julp.activity.AuthDetailsActivity;
import com.alvotia.julp.activity.HelpCenterActivity;
import com.alvotia.julp.activity.PaymentOrderActivity;
import com.alvotia.julp.activity.ServiceCustomBriefActivity;
import com.alvotia.julp.activity.ServiceCustomsAllActivity;
import com.alvotia.julp.activity.SettingFunctionActivity;
import com.alvotia.julp.activity.StandardActivity;
import com.alvotia.julp.activity.SubmitOrderActivity;
import com.alvotia.julp.bean.MyAuthCards;
import com.alvotia.julp.bean.ServiceCustom;
import com.alvotia.julp.widget.button.SwitchButtons;
import com.alvotia.julp.widget.utils.Constants;
import com.alvotia.julp.widget.xlistview.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

/** Screens started by intent: web page, auth card, agencies, switches, points explanation, submit order. */
public class IntentScreensTest extends AppTestCase {
	private static final String URL = "http://127.0.0.1/page.html";

	private static <T extends Activity> T open(Class<T> cls, Intent i) {
		// Sets the intent's component to cls, so callers pass intents that carry only extras.
		return Robolectric.buildActivity(cls, i.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static int resId(View v) {
		// Gives the resource id the view's background drawable was created from.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void offline() {
		// No active network makes the app's connectivity check report offline before it sends any
		// request.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Clears the web view stand-in's record of the last loaded URL, so that the next load shows. */
	private static void forget(ShadowWebView engine) {
		ReflectionHelpers.setField(engine, "lastUrl", null);
	}

	@Test
	public void webPageLoadsUrlShowsProgressAndKeepsLinksOnIt() {
		AppWebActivity a = open(AppWebActivity.class, new Intent().putExtra("httpUrl", URL).putExtra("linkTitle", "关于"));
		assertEquals("关于", text(a, R.id.textview_public_top_title));
		assertEquals(View.GONE, a.findViewById(R.id.title_right_tv).getVisibility());
		WebView web = a.findViewById(R.id.webView_app);
		ShadowWebView engine = shadowOf(web);
		assertEquals(URL, engine.getLastLoadedUrl());
		View progress = a.findViewById(R.id.error_layout);
		assertEquals(View.VISIBLE, progress.getVisibility());
		engine.getWebViewClient().onPageFinished(web, URL);
		idle();
		assertEquals(View.GONE, progress.getVisibility());

		// After clearing, getLastLoadedUrl is null unless a new load happens, so each assertion
		// below shows whether this step loaded anything.
		forget(engine);
		// A tapped link is consumed and the start URL is loaded again, so navigation stays on that
		// page.
		assertTrue(engine.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/other.html"));
		assertEquals(URL, engine.getLastLoadedUrl());
		// A server redirect is followed by the web view, not answered with the start page again.
		forget(engine);
		assertFalse(engine.getWebViewClient().shouldOverrideUrlLoading(web, redirect("http://127.0.0.1/moved.html")));
		assertNull(engine.getLastLoadedUrl());

		// The page's alert, confirm and prompt are answered at once, so its script goes on.
		boolean[] confirmed = new boolean[1];
		// Each JsResult reports to its lambda. The alert one records whether the result was
		// confirmed.
		JsResult alert = new JsResult(r -> confirmed[0] = r.getResult());
		JsResult confirm = new JsResult(r -> { });
		JsPromptResult prompt = new JsPromptResult(r -> { });
		WebChromeClient chrome = engine.getWebChromeClient();
		assertTrue(chrome.onJsAlert(web, URL, "a", alert) && chrome.onJsConfirm(web, URL, "c", confirm)
				&& chrome.onJsPrompt(web, URL, "p", "", prompt));
		// The alert is confirmed, while the confirm and prompt are cancelled.
		assertTrue(confirmed[0] && shadowOf(confirm).wasCancelled() && shadowOf(prompt).wasCancelled());
	}

	private static WebResourceRequest redirect(String url) {
		// Proxy request whose isRedirect returns true; every other method returns the parsed Uri,
		// so getUrl gives the redirect target.
		return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
				new Class<?>[] {WebResourceRequest.class},
				(proxy, method, args) -> method.getName().equals("isRedirect") ? (Object) true : Uri.parse(url));
	}

	@Test
	public void webPageLoadErrorOffersReload() {
		AppWebActivity a = open(AppWebActivity.class, new Intent().putExtra("httpUrl", URL).putExtra("linkTitle", "关于"));
		WebView web = a.findViewById(R.id.webView_app);
		ShadowWebView engine = shadowOf(web);
		engine.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", URL);
		idle();
		View reload = a.findViewById(R.id.layout_reload);
		assertEquals(View.VISIBLE, reload.getVisibility());
		assertEquals("加载错误，点击可重新加载", text(a, R.id.reload_text));

		forget(engine);
		// Reloading hides the error layout, shows the progress layout and loads the same URL
		// again.
		reload.performClick();
		idle();
		assertEquals(View.GONE, reload.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.error_layout).getVisibility());
		assertEquals(URL, engine.getLastLoadedUrl());
	}

	private static AuthDetailsActivity card(int position) {
		// Card for customer 1002, code A123, valid for one year.
		MyAuthCards card = new MyAuthCards("1002", "第二学院", "", "A123", "年度授权", "2024-01-01", "2025-01-01");
		return open(AuthDetailsActivity.class, new Intent().putExtra("curCard", card).putExtra("position", position));
	}

	/** The switch to customer 1002 at position 1 was stored, pushed and broadcast, and the screen closed. */
	private static void assertSwitched(Activity a, String userId) {
		SharedPreferences s = settings();
		// Joins the three prefs into one string so a single assertion shows all of them.
		assertEquals("第二学院 1002 1002", s.getString("customerName", "") + " "
				+ s.getString("default_customerid", "") + " " + s.getString("customerId", ""));
		SharedPreferences push = a.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		assertEquals(userId, push.getString("alias", null));
		assertEquals(Collections.singleton("1002"), push.getStringSet("tags", null));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.std.wky.CUSTOMER_ACTION", last.getAction());
		// Position 1 is 1002's index in the certified customer list.
		assertEquals(1, last.getIntExtra("position", -1));
		assertTrue(a.isFinishing());
	}

	@Test
	public void authCardShowsDetailsAndCardInUse() {
		// The card's customer is already the current one, so its button reads as in use and is
		// disabled.
		settings().edit().putString("customerId", "1002").commit();
		AuthDetailsActivity a = card(5);
		ImageView photo = a.findViewById(R.id.imageview_userimg);
		assertEquals(R.drawable.logo_default, shadowOf(photo.getDrawable()).getCreatedFromResId());
		assertEquals("第二学院", text(a, R.id.tv_username));
		assertEquals("NO:A123", text(a, R.id.tv_authCode));
		assertEquals("年度授权", text(a, R.id.tv_authTitle));
		assertEquals("授权日期：2024-01-01", text(a, R.id.tv_authTime));
		assertEquals("截止日期：2025-01-01", text(a, R.id.tv_authEffectiveTime));
		assertEquals(R.drawable.auth_shape_bg02, resId(a.findViewById(R.id.layout_)));
		Button use = a.findViewById(R.id.btn_auth_activity);
		assertEquals("正在使用", use.getText().toString());
		assertFalse(use.isEnabled());
	}

	@Test
	public void authSwitchWithCustomerAlreadyCertified() throws Exception {
		signIn("u2");
		// Fills the certified list from the server's customers array, wrapped under "result" as
		// toParse expects.
		Constants.certificationCustoms = new ServiceCustom().toParse(
				new JSONObject().put("result", server.data().getJSONArray("customers")).toString());
		// The card's own index differs from its customer's index in the list.
		AuthDetailsActivity a = card(0);
		a.findViewById(R.id.btn_auth_activity).performClick();
		assertSwitched(a, "u2");
	}

	@Test
	public void authSwitchLoadsCertifiedCustomersFirst() throws Exception {
		signIn("u1");
		// The certified list is empty here, so the switch loads it from the server first and
		// finishes asynchronously.
		AuthDetailsActivity a = card(3);
		a.findViewById(R.id.btn_auth_activity).performClick();
		waitUntil(a::isFinishing);
		assertSwitched(a, "u1");
		assertEquals(2, Constants.certificationCustoms.size());
	}

	@Test
	public void authSwitchFailsWithoutCertificationOrNetwork() throws Exception {
		signIn("u2");
		// u2 has no certified customers, so the switch is refused.
		AuthDetailsActivity a = card(1);
		a.findViewById(R.id.btn_auth_activity).performClick();
		waitUntil(() -> "对不起，暂不能切换".equals(toast()));
		offline();
		a.findViewById(R.id.btn_auth_activity).performClick();
		idle();
		assertEquals("网络不是很好，请稍后再试", toast());
		assertFalse(a.isFinishing());
		// Neither attempt stored a customer.
		assertEquals("", settings().getString("customerId", ""));
	}

	/** The load-more footer's text view. */
	private static View footer(XListView list) {
		HeaderViewListAdapter h = (HeaderViewListAdapter) list.getAdapter();
		// The adapter's last item is the load-more footer; its first child is the clickable view.
		return ((ViewGroup) h.getView(h.getCount() - 1, null, list)).getChildAt(0);
	}

	@Test
	public void agenciesPageLoadMoreRefreshAndOpen() throws Exception {
		ServiceCustomsAllActivity a = open(ServiceCustomsAllActivity.class, new Intent());
		assertEquals("更多机构", text(a, R.id.textview_public_top_title));
		XListView list = a.findViewById(R.id.listview_activity_service_customs);
		waitUntil(() -> list.getAdapter() != null);
		// 12 = 10 customers + the header + the footer, since the count includes both.
		assertEquals(12, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, footer(list).getVisibility());
		// A failed load-more asks for the same page the next time.
		Constants.SERVER_ADDRESS = "http://127.0.0.1:1/";
		footer(list).performClick();
		waitUntil(() -> "网络不是很好，请稍后再试".equals(toast()));
		// Restored before the retry; the 2 remaining customers then bring the count to 14.
		Constants.SERVER_ADDRESS = server.address();
		footer(list).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 14);
		footer(list).performClick();
		// The next page is empty, so a toast appears and the count stays at 14.
		waitUntil(() -> "没有更多数据".equals(toast()));
		assertEquals(14, list.getAdapter().getCount());

		long t = SystemClock.uptimeMillis();
		// A finger pulls down from the top: the first move scrolls the list home, the rest pull the header.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100},
				{MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 300}}) {
			// Arguments are down time, event time, action, x = 50 and y, so the finger moves from
			// y 10 to 300.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
		// The pull-to-refresh reloads only the first page: 10 customers plus header and footer.
		waitUntil(() -> list.getAdapter().getCount() == 12);

		// Position 2 follows the header at 0, so the second customer (index 1) opens with the
		// refreshed 10-item list.
		list.performItemClick(null, 2, 0);
		Intent brief = shadowOf(a).getNextStartedActivity();
		assertEquals(ServiceCustomBriefActivity.class.getName(), brief.getComponent().getClassName());
		assertEquals(1, brief.getIntExtra("position", -1));
		assertEquals("第二学院", brief.getStringExtra("customerName"));
		assertEquals(10, ((List<?>) brief.getSerializableExtra("customlist")).size());
	}

	@Test
	public void agenciesNoneReloadFewOrOffline() throws Exception {
		JSONObject data = server.data();
		JSONArray all;
		synchronized (data) {
			all = data.getJSONArray("customers");
			data.put("customers", new JSONArray());
		}
		ServiceCustomsAllActivity a = open(ServiceCustomsAllActivity.class, new Intent());
		View reload = a.findViewById(R.id.layout_reload);
		waitUntil(() -> reload.getVisibility() == View.VISIBLE);
		assertEquals("暂无推荐机构，重新加载", text(a, R.id.reload_text));

		synchronized (data) {
			// Three customers fill less than a page, so the footer is hidden and the count is 3 +
			// 2 = 5.
			data.put("customers", new JSONArray().put(all.get(0)).put(all.get(1)).put(all.get(2)));
		}
		reload.performClick();
		XListView list = a.findViewById(R.id.listview_activity_service_customs);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(View.GONE, footer(list).getVisibility());
		assertEquals(View.GONE, reload.getVisibility());

		offline();
		a = open(ServiceCustomsAllActivity.class, new Intent());
		// Offline, the reload text shows straight after setup, without waiting for a request.
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_reload).getVisibility());
		assertEquals("网络不是很好，请稍后再试", text(a, R.id.reload_text));
	}

	@Test
	public void functionSwitchesShowInvertedKeysAndStoreTaps() {
		settings().edit().putBoolean("isFindMinemyjf", true).commit();
		SettingFunctionActivity a = open(SettingFunctionActivity.class, new Intent());
		int[] ids = {R.id.btn_switch_myjf, R.id.btn_switch_myykt, R.id.btn_switch_mygz, R.id.btn_switch_mygjj,
				R.id.btn_switch_mygts};
		String[] keys = {"isFindMinemyjf", "isFindMinemyykt", "isFindMinemygz", "isFindMinemygjj", "isFindMinemygts"};
		for (int i = 0; i < 5; i++) {
			SwitchButtons b = a.findViewById(ids[i]);
			// Each switch shows the opposite of its key. myjf's key is true, so it shows off,
			// while the unset keys show on.
			boolean on = i > 0;
			assertEquals(keys[i], on, b.isChoosed());
			b.performClick();
			// A tap flips the switch and stores the opposite of its new state. For example, myjf
			// turns on and stores false.
			assertEquals(keys[i], on, settings().getBoolean(keys[i], !on));
		}
	}

	private static void assertSelected(Button on, Button off) {
		// The selected button has the first text colour and the selected icon; the other button
		// has the unselected ones.
		assertEquals(0xfff6672a, on.getCurrentTextColor());
		assertEquals(0xff656565, off.getCurrentTextColor());
		assertEquals(R.drawable.icon_main_selected, resId(on));
		assertEquals(R.drawable.icon_main_unselected, resId(off));
	}

	@Test
	public void pointsExplanationButtonsAndSwipesStayInStep() {
		StandardActivity a = open(StandardActivity.class, new Intent());
		Button first = a.findViewById(R.id.button_my_notfinish), second = a.findViewById(R.id.button_my_finished);
		ViewPager pager = a.findViewById(R.id.viewpager_my_appoint);
		second.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertSelected(second, first);
		first.performClick();
		assertEquals(0, pager.getCurrentItem());
		assertSelected(first, second);

		pager.beginFakeDrag();
		// Dragging left by 70% of the width moves to page 1, and the buttons follow the swipe.
		pager.fakeDragBy(-pager.getWidth() * 0.7f);
		pager.endFakeDrag();
		idle();
		assertEquals(1, pager.getCurrentItem());
		assertSelected(second, first);
	}

	@Test
	public void submitOrderOpensPaymentAndHelp() {
		SubmitOrderActivity a = open(SubmitOrderActivity.class, new Intent());
		assertEquals("提交订单", text(a, R.id.textview_public_top_title));
		// Submitting opens payment, and the help link opens the help center.
		a.findViewById(R.id.btn_submit_order).performClick();
		assertEquals(PaymentOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.textview_to_help).performClick();
		assertEquals(HelpCenterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
