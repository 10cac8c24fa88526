package com.alvotia.julp;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvotia.julp.activity.HomePageActivity;
import com.alvotia.julp.fragment.news.NewsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home page 2: one tab per news column of the announced customer. */
public class InfoTabTest extends AppTestCase {

	private HomePageActivity home;

	private ViewGroup tabs() {
		return (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs_news_title)).getChildAt(0);
	}

	private View reload() {
		return ((View) home.findViewById(R.id.viewpager_news).getParent()).findViewById(R.id.layout_reload);
	}

	private void start() {
		signIn("u1");
		home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
	}

	@Test
	public void announcedCustomerGetsOneTabPerColumn() throws Exception {
		start();
		waitUntil(() -> tabs().getChildCount() == 2);
		assertEquals("新闻", ((TextView) tabs().getChildAt(0)).getText().toString());
		assertEquals("公告", ((TextView) tabs().getChildAt(1)).getText().toString());
		List<String> ids = new ArrayList<>();
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof NewsFragment) {
				ids.add(f.getArguments().getString("columId"));
			}
		}
		assertEquals(Arrays.asList("c1", "c2"), ids);
	}

	@Test
	public void noColumnsShowReloadThatAsksAgain() throws Exception {
		Object kept = server.data().getJSONObject("columns").remove("1001");
		start();
		TextView text = reload().findViewById(R.id.reload_text);
		waitUntil(() -> "暂无数据，点击重新加载".equals(text.getText().toString()) && reload().isShown());
		synchronized (server.data()) {
			server.data().getJSONObject("columns").put("1001", kept);
		}
		reload().performClick();
		waitUntil(() -> tabs().getChildCount() == 2);
		assertEquals(View.GONE, reload().getVisibility());
	}
}
