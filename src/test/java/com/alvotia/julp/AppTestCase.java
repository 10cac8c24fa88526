/*
 * Base for the Robolectric tests: before each one it starts a BackendServer, points
 * Constants.SERVER_ADDRESS at it and replaces the shared customer list; afterwards it stops the
 * server. The helpers drive the main looper until a condition holds and write a signed-in user
 * into the "settings" preferences.
 */
package com.alvotia.julp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.alvotia.julp.widget.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;

/**
 * Runs each test against a fresh backend stand-in with fresh shared state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected BackendServer server;

	@Before
	public void startBackend() {
		server = BackendServer.start(0);
		// Constants fields are static and outlive a single test within the JVM, so each test
		// resets them here.
		Constants.SERVER_ADDRESS = server.address();
		Constants.certificationCustoms = new ArrayList<>();
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the app's requests run on threads). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each round drains queued main-thread work first, so results posted back from the
			// app's worker threads reach the UI before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Gives up after 10 s of wall-clock time; fail throws, which ends the loop.
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}

	protected static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	protected static void signIn(String userId) {
		// commit writes synchronously, so an activity built right after reads the user.
		settings().edit().putString("userid", userId).putString("username", userId).commit();
	}
}
