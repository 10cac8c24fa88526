/*
 * Checks the information tab (home page 2), which builds one title tab and one NewsFragment per
 * news column of the announced customer. It covers column order, reloading after the fragment's
 * view is rebuilt, the empty-columns reload prompt, and answers that arrive after the activity is
 * destroyed. Tabs and the reload layout are found through the home page's views each time, so they
 * stay current after a view rebuild.
 */
package com.alvotia.julp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvotia.julp.activity.HomePageActivity;
import com.alvotia.julp.fragment.mainpage.WKYInfoFragment;
import com.alvotia.julp.fragment.news.NewsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home page 2: one tab per news column of the announced customer. */
public class InfoTabTest extends AppTestCase {

	private HomePageActivity home;

	private ViewGroup tabs() {
		// The tab strip's first child holds one TextView per column.
		return (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs_news_title)).getChildAt(0);
	}

	private View reload() {
		// The reload layout is a sibling of the news pager, so it is looked up from the pager's
		// parent.
		return ((View) home.findViewById(R.id.viewpager_news).getParent()).findViewById(R.id.layout_reload);
	}

	private ActivityController<HomePageActivity> ctl;

	private void start() {
		signIn("u1");
		ctl = Robolectric.buildActivity(HomePageActivity.class).setup();
		home = ctl.get();
	}

	private WKYInfoFragment tab() {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof WKYInfoFragment) {
				return (WKYInfoFragment) f;
			}
		}
		return null;
	}

	@Test
	public void announcedCustomerGetsOneTabPerColumn() throws Exception {
		start();
		waitUntil(() -> tabs().getChildCount() == 2);
		assertEquals("新闻", ((TextView) tabs().getChildAt(0)).getText().toString());
		assertEquals("公告", ((TextView) tabs().getChildAt(1)).getText().toString());
		List<String> ids = new ArrayList<>();
		for (Fragment f : tab().getChildFragmentManager().getFragments()) {
			if (f instanceof NewsFragment) {
				ids.add(f.getArguments().getString("columId"));
			}
		}
		// Fragment arguments carry each column id in server order.
		assertEquals(Arrays.asList("c1", "c2"), ids);

		// With its view made again, a reload shows each column once.
		WKYInfoFragment info = tab();
		// Detaching and attaching rebuilds the fragment's view. The reload must then show each
		// column once, not add to tabs that are already there.
		home.getSupportFragmentManager().beginTransaction().detach(info).commitNow();
		home.getSupportFragmentManager().beginTransaction().attach(info).commitNow();
		reload().performClick();
		waitUntil(() -> tabs().getChildCount() > 0 && reload().getVisibility() == View.GONE
				&& !tab().getView().findViewById(R.id.error_layout).isShown());
		assertEquals(2, tabs().getChildCount());

		// Columns that arrive after the home page has closed are dropped.
		Handler answers = ReflectionHelpers.getField(tab(), "handler");
		reload().performClick();
		ctl.pause().stop().destroy();
		// Polls for up to 1000 × 10 ms for message 1000. Idling then delivers it to the destroyed
		// page, and the test passes if that raises no exception.
		for (int i = 0; i < 1000 && !answers.hasMessages(1000); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void noColumnsShowReloadThatAsksAgain() throws Exception {
		// Without customer 1001's columns the tab has nothing to show and offers a reload.
		Object kept = server.data().getJSONObject("columns").remove("1001");
		start();
		TextView text = reload().findViewById(R.id.reload_text);
		waitUntil(() -> "暂无数据，点击重新加载".equals(text.getText().toString()) && reload().isShown());
		// Locks the server's data while changing it, as the other tests here do, because the
		// server reads it on its own threads.
		synchronized (server.data()) {
			server.data().getJSONObject("columns").put("1001", kept);
		}
		reload().performClick();
		waitUntil(() -> tabs().getChildCount() == 2);
		assertEquals(View.GONE, reload().getVisibility());
	}
}
