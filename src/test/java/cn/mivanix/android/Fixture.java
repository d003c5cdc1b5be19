package cn.mivanix.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.mivanix.android.view.WelcomeActivity;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * What the tests share: the app started as a user starts it, and waiting for work that crosses
 * threads (HTTP, push) while the main looper runs.
 */
public class Fixture {

	/** The stand-in servers, then the launcher screen (which makes the local database). */
	public static WelcomeActivity start() throws Exception {
		standin.StandIns.ensureStarted();
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	/** Runs the main looper until done is true; fails after 15 s. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
