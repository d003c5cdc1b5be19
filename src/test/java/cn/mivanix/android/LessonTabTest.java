/*
 * Robolectric tests that drive the lesson tab of MenuFragmentActivity. Each test seeds data
 * through Fixture, builds the menu and clicks its buttons or lists, then checks adapter rows,
 * started intents, toasts and database rows. The three static lists on LessonFargment outlive any
 * one activity, so tests clear them or call Fixture.uiLists before building the menu. Time-driven
 * behaviour, such as the status poll, is advanced by idling the main looper for a set duration
 * rather than by waiting in real time. Started screens are not run; their intents are read back
 * from the shadow of the activity that started them.
 */
package cn.mivanix.android;

import static cn.mivanix.android.Fixture.applied;
import static cn.mivanix.android.Fixture.collect;
import static cn.mivanix.android.Fixture.joinedClass;
import static cn.mivanix.android.Fixture.lessonTab;
import static cn.mivanix.android.Fixture.open;
import static cn.mivanix.android.Fixture.row;
import static cn.mivanix.android.Fixture.signIn;
import static cn.mivanix.android.Fixture.text;
import static cn.mivanix.android.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.Util;
import cn.mivanix.android.view.AddInfoActivity;
import cn.mivanix.android.view.ApplyInfoActivity;
import cn.mivanix.android.view.ComDelItemActivity;
import cn.mivanix.android.view.LessonFargment;
import cn.mivanix.android.view.LessonVideoActivity;
import cn.mivanix.android.view.LessonWebActivity;
import cn.mivanix.android.view.MenuFragmentActivity;
import cn.mivanix.android.view.VideoActivity;

import com.huyi.zxing.CaptureActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The Lesson tab: its three lists, sync, the status poll, a joined class with its videos, the scanner. */
@RunWith(RobolectricTestRunner.class)
public class LessonTabTest {

	/**
	 * setup() runs the create, start and resume steps, so the tab's views exist and have been
	 * filled before a test looks them up.
	 */
	static MenuFragmentActivity menu() {
		return Robolectric.buildActivity(MenuFragmentActivity.class).setup().get();
	}

	@Test
	public void theThreeListsComeFromTheDatabaseAndOpenTheirScreens() throws Exception {
		// The names after the callback become children whose ids reach the callback as stus, in
		// order. One lesson is collected, one application is left pending and one, flagged true,
		// takes the child into lesson 102's class, so each of the three lists is expected to show
		// exactly one row.
		signIn("13900000801", stus -> {
			collect(301);
			applied(stus[0], 201, false);
			applied(stus[1], 102, true);
		}, "小一", "小二");
		// These lists are static, so rows left by an earlier test in the same JVM would push the
		// counts checked below above one.
		LessonFargment.mItemArraysAdd.clear();
		LessonFargment.mItemArraysApply.clear();
		LessonFargment.mItemArraysCollect.clear();
		MenuFragmentActivity menu = menu();
		ListView list = menu.findViewById(R.id.lesson_fragment_layout_listview);
		// The five arrays run in parallel by tab index i: joined, applied, collected. The
		// collected tab's row is read through the same name view id as the joined tab's.
		int[] buttons = { R.id.lesson_fragment_layout_has_add_btn, R.id.lesson_fragment_layout_has_apply_btn,
				R.id.lesson_fragment_layout_has_collect_btn };
		int[] names = { R.id.lesson_details_item_has_add_item_layout_lesson_name, R.id.lesson_details_item_has_apply_item_layout_lesson_name,
				R.id.lesson_details_item_has_add_item_layout_lesson_name };
		String[] lessons = { "新概念英语一册", "儿童创意美术", "少儿编程入门" };
		// The delete screen is expected to receive type 3 from the joined tab, 2 from the applied
		// tab and 1 from the collected tab.
		int[] deleteTypes = { 3, 2, 1 };
		Class<?>[] screens = { AddInfoActivity.class, ApplyInfoActivity.class, LessonWebActivity.class };
		for (int i = 0; i < 3; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(1, list.getAdapter().getCount());
			assertEquals(lessons[i], text(row(list, 0), names[i]));
			// The long-press listener is called directly, as a long press on row 0 would call it.
			list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
			// getNextStartedActivity removes the intent it returns, so the read after the tap
			// below sees the detail screen's intent and not this one.
			Intent del = shadowOf(menu).getNextStartedActivity();
			assertEquals(ComDelItemActivity.class.getName(), del.getComponent().getClassName());
			assertEquals(deleteTypes[i], del.getIntExtra("type", -1));
			list.performItemClick(row(list, 0), 0, 0);
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void syncRefillsTheDatabaseAndTheLists() throws Exception {
		// With a null callback nothing is seeded before the menu is built; the returned array
		// holds the one child's id.
		int[] stus = signIn("13900000802", null, "小六");
		Fixture.uiLists();
		MenuFragmentActivity menu = menu();
		// Seeded only after the menu has loaded, so the collect list starts empty and only the
		// sync can bring these rows in.
		collect(302);
		applied(stus[0], 201, false);
		menu.findViewById(R.id.lesson_fragment_layout_has_collect_btn).performClick();
		ListView list = menu.findViewById(R.id.lesson_fragment_layout_listview);
		assertEquals(0, list.getAdapter().getCount());
		// Cleared so the toast check that follows cannot match a toast shown before the sync.
		ShadowToast.reset();
		menu.findViewById(R.id.lesson_fragment_layout_sync_btn).performClick();
		toast("同步完成");
		assertEquals("办公软件速成", text(row(list, 0), R.id.lesson_details_item_has_add_item_layout_lesson_name));
		int userId = BaseApplication.getLoginInfo().getUserId();
		// Read back through DataBaseHelper to show that the sync wrote rows, not only the adapter.
		DataBaseHelper db = new DataBaseHelper(menu);
		assertEquals(1, db.getCollectLessonListByLessonId(302, userId).size());
		assertEquals(1, LessonFargment.mItemArraysApply.size());
		// the application's row shows the lesson's picture, also when read back from the database
		assertEquals("L201.png", db.getApplyLessonListByStuId(stus[0]).get(0).getHeadname());
		// a joined class stored without a manager's phone is found again, not added twice
		for (int i = 0; i < 2; i++) {
			// Inserted twice with the same class id 9 and a null manager phone; the size check
			// below expects the second call to match the first row rather than add another.
			db.addAddLesson("小六", 201, "儿童创意美术", 1, "启航", "家长", "2024-03-01", "2024-06-30", 9, "一班", 5, "王老师", "139", "t.png", "李", null, "c.png", userId);
		}
		assertEquals(1, db.getAddLessonListByClassId(9, userId).size());
		assertFalse(Fixture.changedOffMain);

		// a session that ran out: the sync says it failed and the list stays
		Util.savePreference("cookie", "JSESSIONID=gone;");
		// The saved cookie now names a session the server does not know, so this second sync is
		// expected to fail and leave the one row in place.
		menu.findViewById(R.id.lesson_fragment_layout_sync_btn).performClick();
		toast("同步失败,请稍后重试");
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void theStatusPollMovesAcceptedApplicationsToTheJoinedList() throws Exception {
		// Both children apply to lesson 301 and neither is accepted yet, so both start in the
		// applied list.
		int[] stus = signIn("13900000803", s -> {
			applied(s[0], 301, false);
			applied(s[1], 301, false);
		}, "小三", "小五");
		Fixture.uiLists();
		MenuFragmentActivity menu = lessonTab(R.id.lesson_fragment_layout_has_apply_btn);
		// The server opens a class for the first child only; the returned id appears in the
		// class-opened toast.
		int classId = StandIns.http().openClass(stus[0], 301);
		// After 24 seconds of looper time both applications are still listed, and one more second
		// brings the poll's result. The poll's effect therefore lands between 24 and 25 seconds
		// after openClass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(24));
		assertEquals(2, LessonFargment.mItemArraysApply.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		toast("通过成功开办您已经获得400积分");
		assertTrue(ShadowToast.showedToast("少儿编程入门" + classId + "班已经开班"));
		ListView list = menu.findViewById(R.id.lesson_fragment_layout_listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("小三", text(row(list, 0), R.id.lesson_details_item_has_add_item_layout_stu_name));
		assertEquals(1, LessonFargment.mItemArraysApply.size());
		// The accepted application is also deleted from the database, not only from the static
		// list.
		assertEquals(0, new DataBaseHelper(menu).getApplyLessonListByStuId(stus[0]).size());

		// the second child joins the same class: one row naming both
		StandIns.http().openClass(stus[1], 301);
		ShadowToast.reset();
		// 25 seconds covers the whole poll interval measured above, so the second child's
		// acceptance is picked up within this idle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		toast("通过成功开办您已经获得400积分");
		assertEquals(1, list.getAdapter().getCount());
		// Joining the same class merges into the existing row, with the children's names joined by
		// a comma, and the stored row carries the same merged name.
		assertEquals("小三,小五", text(row(list, 0), R.id.lesson_details_item_has_add_item_layout_stu_name));
		int userId = BaseApplication.getLoginInfo().getUserId();
		assertEquals("小三,小五", new DataBaseHelper(menu).getAddLessonListByLessonId(301, userId).get(0).getStuname());
		assertEquals(0, LessonFargment.mItemArraysApply.size());
		assertFalse(Fixture.changedOffMain);
	}

	@Test
	public void aJoinedClassShowsItsDetailsCallsItsTeacherAndPlaysItsVideo() throws Exception {
		// One child is taken into lesson 101's class before joinedClass is called.
		signIn("13900000804", stus -> applied(stus[0], 101, true), "小四");
		AddInfoActivity info = joinedClass();
		assertEquals("李晓梅", text(info, R.id.lesson_details_has_add_contant_textview_teachername));
		assertEquals("小四", text(info, R.id.lesson_details_has_add_contant_textview_stuname));
		// The teacher-phone button is expected to start a direct ACTION_CALL with a tel: URI.
		info.findViewById(R.id.lesson_details_has_add_contant_btn_teachertel).performClick();
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13600009001", call.getDataString());

		// The video-list button reveals the list view on the same screen rather than starting a
		// new one.
		info.findViewById(R.id.lesson_details_has_add_contant_video_list_btn).performClick();
		ListView videos = info.findViewById(R.id.lesson_details_has_add_contant_listview);
		assertEquals(View.VISIBLE, videos.getVisibility());
		assertEquals("英语口语第一课", text(row(videos, 0), R.id.lesson_video_list_item_title_tv));
		videos.performItemClick(row(videos, 0), 0, 0);
		LessonVideoActivity video = open(info, LessonVideoActivity.class);
		assertEquals("字母与问候", text(video, R.id.lesson_video_info_layout_desc_tv));
		video.findViewById(R.id.lesson_video_info_layout_play_btn).performClick();
		// VideoActivity is built from the intent the video screen started, so it receives the
		// extras a real tap would pass.
		ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class, Fixture.next(video, VideoActivity.class)).setup();
		VideoView view = player.get().findViewById(R.id.videoView1);
		assertEquals("http://v.youku.com/v_show/id_XNjYzMTI3MzQ0.html", shadowOf(view).getVideoURIString());
		// away (home key) and back: the video plays on
		player.pause().stop().restart().start().resume();
		assertTrue(view.isPlaying());
	}

	@Test
	public void theScanButtonOpensTheScanner() throws Exception {
		Fixture.start();
		MenuFragmentActivity menu = menu();
		// The button with the refresh id is expected to start the scanner's CaptureActivity.
		menu.findViewById(R.id.lesson_fragment_layout_refresh_btn).performClick();
		assertEquals(CaptureActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
