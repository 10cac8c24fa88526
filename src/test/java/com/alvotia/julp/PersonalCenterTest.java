package com.alvotia.julp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotia.julp.activity.*;
import com.alvotia.julp.fragment.mainpage.WKYPersonalCenterFragment;
import com.alvotia.julp.widget.utils.Constants;
import com.alvotia.julp.widget.utils.StringUtils;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.karics.library.zxing.android.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Page 4 of the home page: points and level, menu rows, QR sign-in, share and log out. */
@GraphicsMode(GraphicsMode.Mode.LEGACY) // drawn text is read back from the canvas history
public class PersonalCenterTest extends AppTestCase {

	private ActivityController<HomePageActivity> controller;
	private HomePageActivity home;
	private View page;

	/** Starts the home page, taps tab 5 and, with a user, waits for the first points answer. */
	private void open() throws Exception {
		controller = Robolectric.buildActivity(HomePageActivity.class).setup();
		home = controller.get();
		home.findViewById(R.id.tab_rb_5).performClick();
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof WKYPersonalCenterFragment) {
				page = f.getView();
			}
		}
		if (settings().getString("userid", "").length() > 0) {
			waitUntil(() -> text(R.id.textview_integral).length() > 0);
		}
		while (shadowOf(home).getNextStartedActivity() != null) {
		}
	}

	private <V extends View> V v(int id) {
		return page.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	/** Resumes the page again and waits until the points line reads points. */
	private void resume(String points) throws Exception {
		((TextView) v(R.id.textview_integral)).setText("");
		controller.pause().resume();
		waitUntil(() -> points.equals(text(R.id.textview_integral)));
	}

	/** Keeps the canvas the image view is drawn into when its bitmap is made. */
	private Canvas[] capture(int id) {
		final Canvas[] c = new Canvas[1];
		((ImageView) v(id)).setForeground(new ColorDrawable() {
			@Override
			public void draw(Canvas canvas) {
				c[0] = canvas;
			}
		});
		return c;
	}

	private String drawn(int id) {
		Bitmap b = ((BitmapDrawable) ((ImageView) v(id)).getDrawable()).getBitmap();
		return shadowOf(b).getDescription();
	}

	private String next() {
		return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	/** Taps the sign-in row and answers the scanner with the content. */
	private void scan(String content) {
		v(R.id.layout_personal_Signin).performClick();
		Intent scanner = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), next()); // also drops it from the started list
		shadowOf(home).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("codedContent", content));
	}

	/** Waits for the web screen and gives its title and URL. */
	private String web() throws Exception {
		final Intent[] i = new Intent[1];
		waitUntil(() -> (i[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(AppWebActivity.class.getName(), i[0].getComponent().getClassName());
		return i[0].getStringExtra("linkTitle") + " " + i[0].getStringExtra("httpUrl");
	}

	private void waitDialog(String message) throws Exception {
		waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			TextView t = d == null ? null : d.findViewById(R.id.dialog_price);
			return t != null && d.isShowing() && message.equals(t.getText().toString());
		});
	}

	private void offline() {
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void pointsShowTotalLevelRankAndBar() throws Exception {
		signIn("u1");
		open();
		Canvas[] bar = capture(R.id.integral_iv);
		resume("350积分");
		assertEquals("350 积分", text(R.id.btn_points));
		Spanned s = (Spanned) ((TextView) v(R.id.textview_integral)).getText();
		ForegroundColorSpan span = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
		assertEquals(0xfffe871c, span.getForegroundColor());
		assertEquals(3, s.getSpanEnd(span));
		assertEquals("秀才 Lv3", text(R.id.text_rank));
		assertEquals(3, drawn(R.id.imageView_rank).split("drawable/star").length - 1);
		assertEquals("距下一级还需50分", shadowOf(bar[0]).getDrawnTextEvent(0).text);
		assertEquals("350", settings().getString("total_intergral", ""));

		synchronized (server.data()) {
			server.data().getJSONArray("users").getJSONObject(0).put("points", 6000);
		}
		resume("6000积分");
		assertEquals("圣贤 Lv12", text(R.id.text_rank));
		assertEquals("最高等级", shadowOf(bar[0]).getDrawnTextEvent(0).text);
		assertTrue(drawn(R.id.imageView_rank).contains("drawable/moon"));
	}

	@Test
	public void pointsFallBackToCacheOrZero() throws Exception {
		signIn("u9");
		open();
		// status 200 with nothing cached
		assertEquals("0积分", text(R.id.textview_integral));
		assertEquals("学童 Lv1(总积分0)", text(R.id.btn_points));

		// a failed answer
		settings().edit().putString("total_intergral", "120").commit();
		synchronized (server.data()) {
			server.data().remove("users");
		}
		resume("120积分");
		assertEquals("书生 Lv2(总积分120)", text(R.id.btn_points));

		offline();
		settings().edit().putString("total_intergral", "700").commit();
		resume("700积分");
		assertEquals("贡士 Lv5", text(R.id.text_rank));
	}

	@Test
	public void withoutUserRowsGoToLoginAndFreeRowsOpen() throws Exception {
		open();
		assertEquals(View.GONE, v(R.id.layout_personal_integral).getVisibility());
		assertEquals(View.VISIBLE, v(R.id.tv_load).getVisibility());
		assertEquals(View.GONE, v(R.id.btn_logout_exit).getVisibility());
		int[] gated = {R.id.layout_personal_offline_cache, R.id.layout_personal_history_videos,
				R.id.layout_personal_my_collections, R.id.layout_personal_my_comments, R.id.layout_personal_infos,
				R.id.btn_points, R.id.layout_personal_integral, R.id.layout_personal_my_cards,
				R.id.layout_personal_recent_videos, R.id.layout_personal_home_circle, R.id.layout_personal_relate_tome,
				R.id.layout_personal_order_history, R.id.layout_personal_message_center, R.id.layout_personal_setting,
				R.id.layout_personal_Signin, R.id.layout_personal_myworknum};
		for (int id : gated) {
			ShadowToast.reset();
			v(id).performClick();
			assertEquals("请先登录~", ShadowToast.getTextOfLatestToast());
			assertEquals(LoginActivity.class.getName(), next());
		}
		v(R.id.layout_setting_about_wky).performClick();
		assertEquals(AboutUsWebActivity.class.getName(), next());
		v(R.id.layout_more).performClick();
		assertEquals(MoreMineActivity.class.getName(), next());
		v(R.id.imageview_two_wei).performClick();
		Dialog qr = ShadowDialog.getLatestDialog();
		assertTrue(qr.isShowing());
		assertTrue(shadowOf(qr.getWindow().getDecorView()).innerText().contains("扫一扫，加关注"));
		assertEquals("SD卡可用" + StringUtils.getSDAvailableSize(home), text(R.id.textview_availablesize));
	}

	@Test
	public void withUserRowsOpenTheirScreens() throws Exception {
		signIn("u1");
		settings().edit().putString("userPhone", "13800000000").commit();
		open();
		int[] rows = {R.id.layout_personal_offline_cache, R.id.layout_personal_history_videos,
				R.id.layout_personal_my_collections, R.id.layout_personal_my_comments, R.id.layout_personal_infos,
				R.id.btn_points, R.id.layout_personal_integral, R.id.layout_personal_my_cards,
				R.id.layout_personal_recent_videos, R.id.layout_personal_home_circle, R.id.layout_personal_relate_tome,
				R.id.layout_personal_order_history, R.id.layout_personal_message_center, R.id.layout_personal_setting};
		Class<?>[] screens = {NativeVideoListActivity.class, HistoryViewedActivity.class, MyCollectionActivity.class,
				MyCommentsActivity.class, MyInfosActivity.class, IntegralHistoryActivity.class,
				IntegralHistoryTwoActivity.class, MyAuthCardActivity.class, MyAppointActivity.class,
				HomeCircleActivity.class, RelateToMeActivity.class, CourseOrderHistoryActivity.class,
				NotifyMessagesActivity.class, SettingActivity.class};
		for (int i = 0; i < rows.length; i++) {
			v(rows[i]).performClick();
			assertEquals(screens[i].getName(), next());
		}
		v(R.id.layout_personal_china_telecom).performClick();
		assertEquals("中国电信定向流量包 " + Constants.BRE_BASE_URL + "sys/about_combo.action?tel=13800000000", web());
		v(R.id.layout_personal_myworknum).performClick();
		assertEquals("学号/职工号 http://idportal.example/cas/index.jsp?userId=u1", web());
	}

	@Test
	public void signInPostsScanAndOpensResultPage() throws Exception {
		signIn("u1");
		open();
		String code = "P1_" + System.currentTimeMillis();
		String result = "签到结果 " + Constants.WEB_BASE_URL + "h5/h5_showSignUp.action?promotionID=";
		scan(code);
		assertEquals(result + "P1&userID=u1&flag=100", web());
		JSONObject signin = server.data().getJSONArray("signins").getJSONObject(0);
		assertEquals("u1 P1", signin.getString("userId") + " " + signin.getString("promotionId"));
	}

	@Test
	public void signInAnswersAndFailures() throws Exception {
		signIn("u1");
		open();
		String result = "签到结果 " + Constants.WEB_BASE_URL + "h5/h5_showSignUp.action?promotionID=";
		scan("");
		assertEquals(result + "&userID=u1&flag=200", web());
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));

		synchronized (server.data()) {
			server.data().getJSONArray("signins").put(new JSONObject("{userId:u1,promotionId:P1}"));
		}
		String code = "P1_" + System.currentTimeMillis();
		scan(code);
		assertEquals(result + "P1&userID=u1&flag=200", web());
		scan("P2_" + System.currentTimeMillis());
		assertEquals(result + "P2&userID=u1&flag=300", web());
		scan("X9_1");
		waitDialog("二维码错误~请扫描签到二维码");
		offline();
		scan(code);
		waitDialog("亲~网络不是很给力~请检查您的网络");
		assertEquals(1, server.data().getJSONArray("signins").length());
	}

	@Test
	public void shareToastsAndIsStored() throws Exception {
		signIn("u1");
		settings().edit().putString("customerId", "1001").commit();
		open();
		v(R.id.layout_setting_share).performClick();
		assertEquals("分享成功咯~", ShadowToast.getTextOfLatestToast());
		JSONArray shares = server.data().getJSONArray("shares");
		waitUntil(() -> shares.length() == 1);
		JSONObject share = shares.getJSONObject(0);
		assertEquals("u1 1001", share.getString("userId") + " " + share.getString("customerId"));
	}

	@Test
	public void logoutClearsSessionChatAndShowsLoggedOut() throws Exception {
		signIn("u1");
		settings().edit().putBoolean("isCertification", true).putString("default_customerid", "1001")
				.putString("userPhoto", "p.png").putBoolean("isload", true).commit();
		HXSDKHelper.getInstance().addContact(new User("u2"));
		open();
		v(R.id.btn_logout_exit).performClick();
		assertEquals("", settings().getString("userid", null));
		assertEquals("", settings().getString("username", null));
		assertEquals("", settings().getString("userPhoto", null));
		assertEquals("", settings().getString("default_customerid", null));
		assertFalse(settings().getBoolean("isCertification", true));
		assertFalse(settings().getBoolean("isload", true));
		assertTrue(settings().getBoolean("isreqtui", false));
		assertTrue(HXSDKHelper.getInstance().getContactList().isEmpty());
		assertFalse(settings().getBoolean("chatIsSuccess", true));
		assertEquals(LoginActivity.class.getName(), next());

		controller.pause().resume();
		assertEquals(View.VISIBLE, v(R.id.tv_load).getVisibility());
		assertEquals(View.GONE, v(R.id.btn_logout_exit).getVisibility());
		assertEquals(View.GONE, v(R.id.layout_personal_integral).getVisibility());
	}
}
