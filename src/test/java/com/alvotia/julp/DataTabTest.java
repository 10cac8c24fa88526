/*
 * Robolectric tests of the home page's data tab, WKYDataFragment, and of the DataFragment for each
 * folder inside it, run against BackendServer data that some tests edit. Helpers find folder pages
 * by their "forderId" argument, drive the PullToRefreshListView with synthetic finger drags,
 * switch the active network off and on, and fake mounted storage and an installed WPS package.
 * They also wait for toasts and started intents.
 */
package com.alvotia.julp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotia.julp.activity.HomePageActivity;
import com.alvotia.julp.bean.FileBean;
import com.alvotia.julp.fragment.data.DataFragment;
import com.alvotia.julp.fragment.mainpage.WKYDataFragment;
import com.alvotia.julp.widget.refresh.PullToRefreshListView;
import com.alvotia.julp.widget.utils.Constants;

import cn.bidaround.youtui_template.YtTemplate;
import cn.bidaround.ytcore.data.ShareData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** Home page 1: folder tabs and each folder's file list (paging, search, open, share). */
public class DataTabTest extends AppTestCase {

	private HomePageActivity home;

	private void start() {
		home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
	}

	private WKYDataFragment tab() {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof WKYDataFragment) {
				return (WKYDataFragment) f;
			}
		}
		return null;
	}

	private ViewGroup tabs() {
		// The tab strip's first child is the container of the title views, one per folder.
		return (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs_data_title)).getChildAt(0);
	}

	private View reload() {
		return tab().getView().findViewById(R.id.layout_reload);
	}

	private String reloadText() {
		return ((TextView) reload().findViewById(R.id.reload_text)).getText().toString();
	}

	private DataFragment folder(String id) throws Exception {
		// A one-slot array lets the lambda store what it finds, since captured locals must be
		// effectively final; the search repeats until the folder's fragment exists.
		DataFragment[] found = new DataFragment[1];
		waitUntil(() -> {
			for (Fragment f : tab().getChildFragmentManager().getFragments()) {
				if (id.equals(f.getArguments().getString("forderId"))) {
					found[0] = (DataFragment) f;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Signs in, starts the home page and waits for the folder's first page. */
	private ListView files(String folderId, int count) throws Exception {
		signIn("u1");
		start();
		// The list and its adapter can exist before data arrives, so waiting for the exact count
		// confirms the first page has been bound (ten rows for f1).
		ListView l = pullView(folderId).getRefreshableView();
		waitUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() == count);
		return l;
	}

	private PullToRefreshListView pullView(String folderId) throws Exception {
		return folder(folderId).getView().findViewById(R.id.data_listview);
	}

	private static String name(ListView l, int i) {
		return ((FileBean) l.getAdapter().getItem(i)).getFilesName();
	}

	/** A finger drag on the list, up (dir 1) or down (-1). */
	private static void drag(View v, int dir) {
		long t = SystemClock.uptimeMillis();
		// Direction 1 starts at y=300 and moves the finger up 28 px per step, down to y=20,
		// scrolling toward the end; direction -1 starts at y=20 and moves down to y=300. Ten moves
		// span 1 s, and the up event lands 280 px from the start.
		int from = dir > 0 ? 300 : 20;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, from - dir * 28 * i, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 100, from - dir * 280, 0));
	}

	/** Scrolls to the end in that direction, then pulls past it. */
	private static void pullList(PullToRefreshListView p, int dir) {
		// canScrollList stays true while rows remain in that direction. Each drag is followed by
		// idling the looper so layout catches up, and one last drag then pulls past the end.
		while (p.getRefreshableView().canScrollList(dir)) {
			drag(p, dir);
			shadowOf(Looper.getMainLooper()).idle();
		}
		drag(p, dir);
	}

	private static void tap(ListView l, int i) {
		// The child index is used as both position and id, which matches the adapter position
		// while the list shows its first row.
		l.performItemClick(l.getChildAt(i), i, i);
	}

	private static void toast(String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private NetworkInfo net;

	private void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved when going offline, so going online restores that same
		// NetworkInfo; null makes the app see no connection.
		if (!online) {
			net = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(online ? net : null);
	}

	private static void mountWithWps(boolean wps) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (wps) {
			// A bare PackageInfo under the WPS package name is enough for the package manager to
			// report it installed.
			PackageInfo p = new PackageInfo();
			p.packageName = "cn.wps.moffice_eng";
			p.applicationInfo = new ApplicationInfo();
			p.applicationInfo.packageName = p.packageName;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
		}
	}

	private Intent started() throws Exception {
		Intent[] i = new Intent[1];
		// The assignment inside the condition keeps the intent found, because
		// getNextStartedActivity removes it from the queue.
		waitUntil(() -> (i[0] = shadowOf(home).getNextStartedActivity()) != null);
		return i[0];
	}

	@Test
	public void announcedCustomerGetsOneTabPerFolder() throws Exception {
		signIn("u1");
		start();
		waitUntil(() -> tabs().getChildCount() == 2);
		assertEquals("课件", ((TextView) tabs().getChildAt(0)).getText().toString());
		assertEquals("文档", ((TextView) tabs().getChildAt(1)).getText().toString());
		assertEquals("1001", folder("f1").getArguments().getString("customerId"));
		assertEquals("1001", folder("f2").getArguments().getString("customerId"));
	}

	@Test
	public void withoutUserAsksToSignIn() throws Exception {
		start();
		// The stored customerId shows the customer request has finished even without a user; the
		// sign-in message and an empty tab strip are then checked.
		waitUntil(() -> "1001".equals(settings().getString("customerId", "")));
		assertEquals("亲~您还没有登录呢~快去登录吧", reloadText());
		assertTrue(reload().isShown());
		assertEquals(0, tabs().getChildCount());
	}

	@Test
	public void noFoldersOrNetworkShowReloadThatAsksAgain() throws Exception {
		signIn("u1");
		// Removing customer 1001's folders makes the first load find nothing; the removed value is
		// kept so it can be put back.
		Object kept = server.data().getJSONObject("folders").remove("1001");
		start();
		waitUntil(() -> "暂无数据，点击重新加载".equals(reloadText()));
		// With no active network, a tap on reload shows the offline message and the reload view
		// stays shown.
		setOnline(false);
		reload().performClick();
		waitUntil(() -> "网络不是很好，点击重新加载".equals(reloadText()) && reload().isShown());
		setOnline(true);
		// The write is made under the data object's lock, since the app's requests reach the
		// server from other threads.
		synchronized (server.data()) {
			server.data().getJSONObject("folders").put("1001", kept);
		}
		reload().performClick();
		waitUntil(() -> tabs().getChildCount() == 2);
		assertFalse(reload().isShown());
	}

	@Test
	public void pullUpAppendsNextPageAndPullDownReloadsFirst() throws Exception {
		// f1 has twelve files. The first page holds ten, a pull up appends the other two, and a
		// second pull up gets none and shows the no-more toast. A pull down reloads only the first
		// page, so the count drops back to ten.
		ListView l = files("f1", 10);
		assertEquals("讲义1.pdf", name(l, 0));
		pullList(pullView("f1"), 1);
		waitUntil(() -> l.getAdapter().getCount() == 12);
		assertEquals("文档.doc", name(l, 11));
		pullList(pullView("f1"), 1);
		toast("没有更多数据");
		assertEquals(12, l.getAdapter().getCount());
		pullList(pullView("f1"), -1);
		waitUntil(() -> l.getAdapter().getCount() == 10);
	}

	@Test
	public void failedRequestKeepsPageAndSaysServerBusyOrOffline() throws Exception {
		ListView l = files("f1", 10);
		Object all;
		synchronized (server.data()) {
			// Without the "files" entry the refresh fails; the busy toast is expected and the ten
			// rows are kept.
			all = server.data().remove("files");
		}
		pullList(pullView("f1"), -1);
		toast("服务器正忙~请稍后重试！");
		assertEquals(10, l.getAdapter().getCount());
		synchronized (server.data()) {
			server.data().put("files", all);
		}
		pullList(pullView("f1"), 1);
		waitUntil(() -> l.getAdapter().getCount() == 12);
		setOnline(false);
		pullList(pullView("f1"), -1);
		toast("亲~网络不给力~稍后重新加载~");
	}

	@Test
	public void queryFiltersNamesAndClearRestores() throws Exception {
		ListView l = files("f1", 10);
		View view = folder("f1").getView();
		EditText query = view.findViewById(R.id.query);
		View clear = view.findViewById(R.id.search_clear);
		// Filtering happens as the text changes, with no wait. One name matches and the clear
		// button appears; clearing brings back all ten rows and makes the button INVISIBLE rather
		// than GONE.
		query.setText("图片");
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("图片.png", name(l, 0));
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals(10, l.getAdapter().getCount());
		assertEquals(View.INVISIBLE, clear.getVisibility());
	}

	@Test
	public void tapDownloadsToCacheThenOpensByEnding() throws Exception {
		mountWithWps(true);
		ListView l = files("f1", 10);
		DataFragment page = folder("f1");
		// The page looks for WPS on a thread of its own.
		waitUntil(() -> ReflectionHelpers.<Boolean>getField(page, "isHaveWPS"));
		tap(l, 0);
		// The progress dialog shows during the download and is gone once the WPS intent has
		// started.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Intent wps = started();
		// The download lands in weikeJulp/Cache/TEXT on external storage under the file name with
		// a leading dot, and holds the content the server has for that file.
		File file = new File(Environment.getExternalStorageDirectory(), "weikeJulp/Cache/TEXT/.讲义1.pdf");
		assertEquals("内容 讲义1.pdf", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("cn.wps.moffice.documentmanager.PreStartActivity2", wps.getComponent().getClassName());
		assertEquals(Uri.fromFile(file), wps.getData());
		// A second tap finds the cached file and starts an intent at once, with no wait.
		tap(l, 0);
		assertEquals(Uri.fromFile(file), shadowOf(home).getNextStartedActivity().getData());
		// A file left empty by a broken download is fetched again before it opens.
		Files.write(file.toPath(), new byte[0]);
		tap(l, 0);
		assertEquals(Uri.fromFile(file), started().getData());
		assertEquals("内容 讲义1.pdf", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		tap(l, 8);
		assertEquals("image/*", started().getType());
	}

	@Test
	public void nameLeavingCacheIsRefused() throws Exception {
		mountWithWps(true);
		// A second f2 file whose name steps up a directory is added. Tapping it must give the
		// not-a-file toast and create no file in the Cache folder, where the step up would lead.
		server.data().getJSONObject("files").getJSONArray("f2")
				.put(new JSONObject().put("filesId", "299").put("filesName", "/../x.pdf").put("content", "x"));
		ListView l = files("f2", 2);
		tap(l, 1);
		toast("对不起，这不是文件！");
		assertFalse(new File(Environment.getExternalStorageDirectory(), "weikeJulp/Cache/x.pdf").exists());
	}

	@Test
	public void tapNeedsWpsAndStorage() throws Exception {
		mountWithWps(false);
		ListView l = files("f1", 10);
		tap(l, 0);
		toast("请先安装WPS Office官方普通版~");
		// After unmounting, the latest toast after the tap is the storage one, and neither tap
		// starts an activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		tap(l, 0);
		toast("抱歉，您的SD卡不可用");
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void longPressSharesTheFile() throws Exception {
		ListView l = files("f1", 10);
		// Long-pressing row 1 shares file 102: the title, text and the share link built on
		// WEB_BASE_URL are read back from YtTemplate's last share.
		l.getChildAt(1).performLongClick();
		ShareData shared = YtTemplate.getLastShared();
		assertEquals("推荐您查看《讲义2.pdf》", shared.getTitle());
		assertEquals("讲义2.pdf", shared.getText());
		assertEquals(Constants.WEB_BASE_URL + "h5/h5_shareFiles.action?filesId=102", shared.getTargetUrl());
		toast("分享成功咯~");
	}
}
