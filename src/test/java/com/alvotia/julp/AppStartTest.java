/*
 * Robolectric tests of app start: they resolve the launcher intent, check it targets
 * AppGuideActivity, build that activity and follow the guide pager to a HomePageActivity intent.
 * One test taps the open button after the pager advances; the other signs in, waits for the guide
 * to finish by itself, then builds the home page from the captured intent.
 */
package com.alvotia.julp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alvotia.julp.activity.AppGuideActivity;
import com.alvotia.julp.activity.HomePageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

/** The start job: the launcher intent through the guide to the home page. */
public class AppStartTest extends AppTestCase {

	private AppGuideActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.alvotia.julp");
		// Fails early if the launcher entry points at any screen other than the guide, so the
		// later steps test the right activity.
		assertEquals(AppGuideActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(AppGuideActivity.class, launcher).setup().get();
	}

	@Test
	public void guideMovesOnAndTapOpensOneHomePage() throws Exception {
		AppGuideActivity guide = launch();
		ViewPager pager = guide.findViewById(R.id.viewpager_app_guide);
		RadioGroup dots = guide.findViewById(R.id.radiogroup_app_guide_dot);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		assertTrue(((RadioButton) dots.getChildAt(0)).isChecked());

		// Advancing the main looper's clock by 1.5 s lets the guide's timed page change run; the
		// pager then shows its second page and the second dot is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(1, pager.getCurrentItem());
		assertTrue(((RadioButton) dots.getChildAt(1)).isChecked());

		guide.findViewById(R.id.open).performClick();
		Intent home = shadowOf(guide).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
		// The tap passes flag=1, while the self-finishing path in the next test sends no extras at
		// all.
		assertEquals(1, home.getIntExtra("flag", 0));
		assertTrue(guide.isFinishing());
		// Sleeps 5.5 s of real time, then checks that no second activity start was recorded.
		Thread.sleep(5500);
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void guideLeftAloneOpensHomeWithUserAndHomeBuildsAllPages() throws Exception {
		signIn("u1");
		final AppGuideActivity guide = launch();
		waitUntil(() -> guide.isFinishing());
		Intent home = shadowOf(guide).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
		assertNull(home.getExtras());
		assertNull(shadowOf(guide).getNextStartedActivity());

		ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class, home).setup();
		HomePageActivity page = controller.get();
		ViewPager pager = page.findViewById(R.id.viewpager_main);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(((RadioButton) page.findViewById(R.id.tab_rb_2)).isChecked());
		// Fragments 0 to 4 must each have a view; get(i) throws if fewer than five fragments are
		// registered.
		for (int i = 0; i < 5; i++) {
			assertNotNull(page.getSupportFragmentManager().getFragments().get(i).getView());
		}
	}
}
