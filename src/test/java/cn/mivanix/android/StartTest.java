/*
 * Robolectric tests of start-up and of the main screen's tabs and back key. The first runs the
 * WelcomeActivity from Fixture.start(), lets time pass so its delayed hand-off fires, and builds
 * the MenuFragmentActivity it started. The second opens the main screen with selectTab "2",
 * switches tabs and presses back twice.
 */
package cn.mivanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import cn.mivanix.android.view.LessonFargment;
import cn.mivanix.android.view.MenuFragmentActivity;
import cn.mivanix.android.view.MoreFragment;
import cn.mivanix.android.view.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void welcomeOpensTheMainScreenOnTheLessonTab() throws Exception {
		WelcomeActivity welcome = Fixture.start();
		// Three seconds of main-looper time is enough for the welcome screen's delayed start to
		// fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MenuFragmentActivity.class.getName(), next.getComponent().getClassName());
		// The welcome screen finishes itself, so back does not return to it.
		assertTrue(welcome.isFinishing());
		MenuFragmentActivity menu = Robolectric.buildActivity(MenuFragmentActivity.class, next).setup().get();
		// mTabHost is static and holds the tab host of the screen built last.
		assertEquals("lesson", MenuFragmentActivity.mTabHost.getCurrentTabTag());
		assertTrue(menu.getSupportFragmentManager().findFragmentByTag("lesson") instanceof LessonFargment);
	}

	@Test
	public void tabsSwitchAndBackOpensTheMenuThenLeaves() throws Exception {
		Fixture.start();
		Intent intent = new Intent().putExtra("selectTab", "2");
		MenuFragmentActivity menu = Robolectric.buildActivity(MenuFragmentActivity.class, intent).setup().get();
		// With selectTab "2", the screen opens with the "more" fragment attached.
		assertTrue(menu.getSupportFragmentManager().findFragmentByTag("more") instanceof MoreFragment);
		menu.findViewById(R.id.tab_2).performClick();
		// The tab change is applied only once the posted work runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("recommend", MenuFragmentActivity.mTabHost.getCurrentTabTag());

		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back opens the sliding menu and leaves the screen running; the second back,
		// with the menu showing, finishes it.
		assertTrue(menu.getSlidingMenu().isMenuShowing());
		assertFalse(menu.isFinishing());
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(menu.isFinishing());
	}
}
