/*
 * Drives the student, lesson, application, deposit, evaluation and deletion screens through
 * Robolectric. Most tests call Fixture.signIn to register a parent, seed students and server data
 * as that user, then log in. Each check then looks at the screens, at the static lists of
 * LessonFargment and SetupStuActivity, at the local database, and at the server's view through
 * SYNC. Screens built one by one are not linked, so a result goes back to the caller by hand with
 * receiveResult. The helpers edit, apply and delete wrap these multi-screen gestures.
 */
package cn.mivanix.android;

import static cn.mivanix.android.Fixture.applied;
import static cn.mivanix.android.Fixture.collect;
import static cn.mivanix.android.Fixture.joinedClass;
import static cn.mivanix.android.Fixture.lessonTab;
import static cn.mivanix.android.Fixture.open;
import static cn.mivanix.android.Fixture.row;
import static cn.mivanix.android.Fixture.server;
import static cn.mivanix.android.Fixture.signIn;
import static cn.mivanix.android.Fixture.text;
import static cn.mivanix.android.Fixture.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.StuListItem;
import cn.mivanix.android.tool.Util;
import cn.mivanix.android.view.AddInfoActivity;
import cn.mivanix.android.view.ApplyActivity;
import cn.mivanix.android.view.ApplyInfoActivity;
import cn.mivanix.android.view.ComDelItemActivity;
import cn.mivanix.android.view.EvaluateActivity;
import cn.mivanix.android.view.LessonFargment;
import cn.mivanix.android.view.LessonWebActivity;
import cn.mivanix.android.view.MenuFragmentActivity;
import cn.mivanix.android.view.SetupStuActivity;
import cn.mivanix.android.view.SetupStuInfoActivity;
import cn.mivanix.android.view.SetupStuInfoEditActivity;

import com.alipay.android.msp.demo.ExternalPartner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** Students, the lesson page, applying, deposits, evaluating and deleting, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {
	/** The server's view of the logged-in user. */
	static final String SYNC = "app/test/syncInfo";

	/** Changes a row of the student screen through the edit screen. */
	static void edit(SetupStuInfoActivity info, int rowId, String text) {
		// The row click starts the edit screen, which is then built from that very intent, so it
		// gets the extras the student screen sent.
		info.findViewById(rowId).performClick();
		Intent request = shadowOf(info).getNextStartedActivity();
		SetupStuInfoEditActivity edit = Robolectric.buildActivity(SetupStuInfoEditActivity.class, request).setup().get();
		((EditText) edit.findViewById(R.id.set_stu_info_detail_edit_layout_edit_edittext)).setText(text);
		// Clicking the name text on the edit screen sets its result; it is then handed back to the
		// student screen with the original request, as a finished child screen would.
		edit.findViewById(R.id.set_stu_info_detail_edit_layout_text_name).performClick();
		shadowOf(info).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	@Test
	public void addAndEditAStudent() throws Exception {
		// A parent with no students and no seeded data.
		signIn("13900000701", null);
		SetupStuActivity stus = Robolectric.buildActivity(SetupStuActivity.class).setup().get();
		// The add button starts SetupStuInfoActivity; it is built from the started intent and
		// filled through the edit helper.
		stus.findViewById(R.id.set_stu_info_layout_add_stu_btn).performClick();
		Intent request = shadowOf(stus).getNextStartedActivity();
		SetupStuInfoActivity info = Robolectric.buildActivity(SetupStuInfoActivity.class, request).setup().get();
		edit(info, R.id.set_stu_info_detail_layout_set_name_btn, "小明");
		edit(info, R.id.set_stu_info_detail_layout_set_age_btn, "9");
		// Saving goes to the server first, so the test waits for the screen to finish before
		// passing its result code back; there is no result data.
		info.findViewById(R.id.set_stu_info_detail_layout_btn_apply).performClick();
		Fixture.idleUntil(info::isFinishing);
		shadowOf(stus).receiveResult(request, shadowOf(info).getResultCode(), null);

		AdapterView<?> grid = (AdapterView<?>) stus.findViewById(R.id.set_stu_info_layout_stu_gridview);
		// The new student shows once in the grid, on the server with the typed name and age, and
		// in the local database under the logged-in user.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("小明", text(row(grid, 0), R.id.set_stu_info_layout_gridview_item_layout_name_text));
		JSONObject stu = server(SYNC).getJSONArray("studentinfo").getJSONObject(0);
		assertEquals("小明", stu.getString("name"));
		assertEquals(9, stu.getInt("age"));
		int userId = BaseApplication.getLoginInfo().getUserId();
		assertEquals("小明", new DataBaseHelper(stus).getStuInfoListByStuId(stu.getInt("studentid"), userId).get(0).getName());
		// Applying with the new student (no ticks given, so the first row stays as the screen sets
		// it) earns the 50-point toast.
		apply(102);
		toast("通过预约您已经获得50积分");

		// Clicking the grid row reopens the student screen for this student. After the age edit,
		// the server, the single entry of mDataArrays and the database all read 10.
		grid.performItemClick(row(grid, 0), 0, 0);
		request = shadowOf(stus).getNextStartedActivity();
		info = Robolectric.buildActivity(SetupStuInfoActivity.class, request).setup().get();
		edit(info, R.id.set_stu_info_detail_layout_set_age_btn, "10");
		info.findViewById(R.id.set_stu_info_detail_layout_btn_apply).performClick();
		Fixture.idleUntil(info::isFinishing);
		assertEquals(10, server(SYNC).getJSONArray("studentinfo").getJSONObject(0).getInt("age"));
		assertEquals(1, SetupStuActivity.mDataArrays.size());
		assertEquals(10, SetupStuActivity.mDataArrays.get(0).getAge());
		assertEquals(10, new DataBaseHelper(stus).getStuInfoListByStuId(stu.getInt("studentid"), userId).get(0).getAge());

		// a stored row with an empty head is found again, not added twice
		DataBaseHelper db = new DataBaseHelper(stus);
		// The row is re-added twice with a null head and its other fields unchanged.
		StuListItem s = db.getStuInfoListByStuId(stu.getInt("studentid"), userId).get(0);
		for (int i = 0; i < 2; i++) {
			db.addStuInfo(s.getId(), s.getName(), null, s.getSex(), s.getAge(), s.getRel(), s.getTel(), userId);
		}
		assertEquals(1, db.getStuInfoListByStuId(s.getId(), 0).size());
	}

	@Test
	public void theLessonPageShowsTheLessonCollectsItAndLeadsToApplying() throws Exception {
		signIn("13900000702", null);
		// The page is opened with an empty orgId and lesson 102, and the web view must load the
		// lesson page for id 102.
		Intent intent = new Intent().putExtra("orgId", "").putExtra("lessonId", 102).putExtra("lessonName", "新概念英语一册");
		LessonWebActivity page = Robolectric.buildActivity(LessonWebActivity.class, intent).setup().get();
		WebView web = page.findViewById(R.id.webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("mobile/lesson.jsp?id=102"));

		// Collecting shows "收藏成功", disables the button, and records lesson 102 on the server, at
		// the head of the static collect list and in the database.
		page.findViewById(R.id.lesson_details_layout_collect_btn).performClick();
		toast("收藏成功");
		assertFalse(page.findViewById(R.id.lesson_details_layout_collect_btn).isEnabled());
		assertEquals(102, server(SYNC).getJSONArray("collectinfo").getJSONObject(0).getInt("lessonid"));
		assertEquals(102, LessonFargment.mItemArraysCollect.get(0).getLessonId());
		assertEquals(1, new DataBaseHelper(page).getCollectLessonListByLessonId(102, BaseApplication.getLoginInfo().getUserId()).size());

		// The apply button starts ApplyActivity for lesson 102. When that screen returns 100, the
		// page passes the code on as its own result and finishes.
		page.findViewById(R.id.lesson_details_layout_apply_btn).performClick();
		Intent apply = shadowOf(page).getNextStartedActivity();
		assertEquals(ApplyActivity.class.getName(), apply.getComponent().getClassName());
		assertEquals(102, apply.getIntExtra("lessonId", 0));
		shadowOf(page).receiveResult(apply, 100, null);
		assertEquals(100, shadowOf(page).getResultCode());
		assertTrue(page.isFinishing());
	}

	/** Applies for the lesson on the apply screen, with the students ticked as given (else the first one). */
	static ApplyActivity apply(int lessonId, boolean... ticked) throws Exception {
		// Each student row is built through Fixture.row and its box set as given. With no values
		// given, the loop does nothing and the ticks stay as the screen set them.
		ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, new Intent().putExtra("lessonId", lessonId)).setup().get();
		ListView list = apply.findViewById(R.id.lesson_apply_layout_listview_stu);
		for (int i = 0; i < ticked.length; i++) {
			CheckBox box = row(list, i).findViewById(R.id.lesson_apply_item_check_box);
			box.setChecked(ticked[i]);
		}
		// The apply button is pressed and the screen is returned without waiting; callers then
		// wait for the toast or check the result.
		apply.findViewById(R.id.lesson_apply_layout_btn_apply).performClick();
		return apply;
	}

	@Test
	public void applyingForACourseListsTheApplication() throws Exception {
		// logged out, the screen opens (with no student to tick)
		Fixture.start();
		Robolectric.buildActivity(ApplyActivity.class, new Intent().putExtra("lessonId", 101)).setup();
		int[] stus = signIn("13900000703", null, "小红", "小刚");
		// With both boxes cleared, the screen asks for a student and makes no application.
		apply(101, false, false);
		assertEquals("请您先选择需要报名的学生信息", ShadowToast.getTextOfLatestToast());

		// Only the second student is ticked, so the one server application names stus[1]. The
		// points show 1050, and the database holds one application for that student.
		ApplyActivity apply = apply(101, false, true);
		toast("通过预约您已经获得50积分");
		assertEquals(100, shadowOf(apply).getResultCode());
		JSONArray onServer = server(SYNC).getJSONArray("apply");
		assertEquals(1, onServer.length());
		assertEquals(stus[1], onServer.getJSONObject(0).getInt("studentid"));
		assertEquals(1050, BaseApplication.getLoginInfo().getPoint());
		assertEquals(1, new DataBaseHelper(apply).getApplyLessonListByStuId(stus[1]).size());

		// The applied list on the Lesson tab shows the one application, labelled with the ticked
		// student's name.
		MenuFragmentActivity menu = lessonTab(R.id.lesson_fragment_layout_has_apply_btn);
		ListView list = menu.findViewById(R.id.lesson_fragment_layout_listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("学员 ：小刚", text(row(list, 0), R.id.lesson_details_item_has_apply_item_layout_stu_name));
	}

	@Test
	public void applicationDetailsShowAndTakeTheDeposit() throws Exception {
		int[] stus = signIn("13900000704", null, "小丽");
		apply(101);
		toast("通过预约您已经获得50积分");
		MenuFragmentActivity menu = lessonTab(R.id.lesson_fragment_layout_has_apply_btn);
		ListView list = menu.findViewById(R.id.lesson_fragment_layout_listview);
		// The applied row opens ApplyInfoActivity, which shows the 200 deposit.
		list.performItemClick(row(list, 0), 0, 0);
		ApplyInfoActivity info = open(menu, ApplyInfoActivity.class);
		assertEquals("订金200元", text(info, R.id.lesson_details_has_apply_contant_textview_free));

		TextView pay = info.findViewById(R.id.lesson_details_has_apply_contant_btn_pay);
		// The pay button starts the payment screen after a server call, hence the wait. That
		// screen's result is handed back, and the button must not yet read as paid.
		pay.performClick();
		Fixture.idleUntil(() -> shadowOf(info).peekNextStartedActivity() != null);
		Intent request = shadowOf(info).getNextStartedActivity();
		ExternalPartner partner = Robolectric.buildActivity(ExternalPartner.class, request).setup().get();
		shadowOf(info).receiveResult(request, shadowOf(partner).getResultCode(), shadowOf(partner).getResultIntent());
		assertFalse("已经支付订金".equals(pay.getText().toString()));

		// Once the server marks the deposit paid, pressing pay again gives the "already paid"
		// toast. The button text and the pay flag of the first static application both change.
		StandIns.http().markPaid(stus[0], 101);
		pay.performClick();
		toast("已支付订金,无需再次支付");
		assertEquals("已经支付订金", pay.getText().toString());
		assertEquals(1, LessonFargment.mItemArraysApply.get(0).getPay());
	}

	@Test
	public void evaluatingAJoinedLessonSendsTheRatingsAndUpdatesThePoints() throws Exception {
		// The setup places the only student in a class for lesson 102, so the joined list has a
		// row to open.
		signIn("13900000705", stus -> applied(stus[0], 102, true), "小强");
		AddInfoActivity joined = joinedClass();
		joined.findViewById(R.id.lesson_details_has_add_contant_btn_eva).performClick();
		EvaluateActivity eva = open(joined, EvaluateActivity.class);
		// Sending with no rating set is refused with a toast, and the screen stays open.
		eva.findViewById(R.id.lesson_my_evaluate_layout_right_btn).performClick();
		assertEquals("请您选择评价", ShadowToast.getTextOfLatestToast());
		assertFalse(eva.isFinishing());

		((RatingBar) eva.findViewById(R.id.lesson_my_evaluate_layout_quality_star)).setRating(4);
		((EditText) eva.findViewById(R.id.lesson_my_evaluate_layout_advice_edittext)).setText("老师很耐心");
		// With a quality rating and advice, sending earns 200 points and closes the screen. The
		// lesson page, fetched by POST with id 102, then carries the advice after its rating
		// figures.
		eva.findViewById(R.id.lesson_my_evaluate_layout_right_btn).performClick();
		toast("通过评论您已经获得200积分");
		assertTrue(eva.isFinishing());
		assertTrue(Fixture.post("mobile/lesson.jsp", "id", "102").contains("(5/8/5): 老师很耐心"));
		// The app's point total matches the server's, 1650.
		int point = server(SYNC).getJSONObject("userinfo").getInt("point");
		assertEquals(point, BaseApplication.getLoginInfo().getPoint());
		assertEquals(1650, point);
	}

	/** Long-presses a row, then taps delete on the dialog that opens, and waits for it to close. */
	static void delete(Activity host, AdapterView<?> list, int position) throws Exception {
		// The long-click listener is called directly with the row's view; position is passed as
		// both position and id.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
		ComDelItemActivity del = open(host, ComDelItemActivity.class);
		del.findViewById(R.id.common_delete_item_btn_del).performClick();
		Fixture.idleUntil(del::isFinishing);
	}

	@Test
	public void deletingAStudentACollectionAnApplicationAndAClass() throws Exception {
		// Three students: the first is in a class for 102, the second has a pending application
		// for 101, and the third has nothing attached. Lesson 102 is also collected.
		int[] stus = signIn("13900000706", ids -> {
			collect(102);
			applied(ids[1], 101, false);
			applied(ids[0], 102, true);
		}, "小甲", "小乙", "小丙");
		// The tracking lists go in before any screen fills them, so every later change to them is
		// checked for the thread it ran on.
		Fixture.uiLists();
		MenuFragmentActivity menu = lessonTab(R.id.lesson_fragment_layout_has_add_btn);
		DataBaseHelper db = new DataBaseHelper(menu);
		int userId = BaseApplication.getLoginInfo().getUserId();

		SetupStuActivity stuScreen = Robolectric.buildActivity(SetupStuActivity.class).setup().get();
		// The third student is deleted from the grid, leaving two on the server, in mDataArrays
		// and none under its id in the database.
		delete(stuScreen, (AdapterView<?>) stuScreen.findViewById(R.id.set_stu_info_layout_stu_gridview), 2);
		assertEquals("删除学生成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server(SYNC).getJSONArray("studentinfo").length());
		assertEquals(2, SetupStuActivity.mDataArrays.size());
		assertEquals(0, db.getStuInfoListByStuId(stus[2], userId).size());

		ListView list = menu.findViewById(R.id.lesson_fragment_layout_listview);
		// The collect, applied and joined lists share one list view; each button switches what it
		// shows before the first row is deleted and the server, database and adapter are checked
		// empty.
		menu.findViewById(R.id.lesson_fragment_layout_has_collect_btn).performClick();
		delete(menu, list, 0);
		assertEquals("课程已经删除", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server(SYNC).getJSONArray("collectinfo").length());
		assertEquals(0, db.getCollectLessonListByLessonId(0, userId).size());
		assertEquals(0, list.getAdapter().getCount());

		menu.findViewById(R.id.lesson_fragment_layout_has_apply_btn).performClick();
		delete(menu, list, 0);
		assertEquals("您选择的报名信息已经删除", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server(SYNC).getJSONArray("apply").length());
		assertEquals(0, db.getApplyLessonListByLessonId(0, userId).size());
		assertEquals(0, list.getAdapter().getCount());

		menu.findViewById(R.id.lesson_fragment_layout_has_add_btn).performClick();
		// Only one row appears in the joined list, the class of the first student, before it is
		// deleted.
		assertEquals(1, list.getAdapter().getCount());
		delete(menu, list, 0);
		assertEquals("您选择的班级信息已经删除", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server(SYNC).getJSONArray("classes").length());
		assertEquals(0, db.getAddLessonListByClassId(0, userId).size());
		assertEquals(0, list.getAdapter().getCount());
		// None of the deletions changed the tracked lists off the main thread.
		assertFalse(Fixture.changedOffMain);
	}

	@Test
	public void refusalsFromTheServerShowTheirMessagesAndKeepTheItems() throws Exception {
		// The first student is in a class for 102; the second has applied for 101 and the server
		// marks that deposit paid.
		signIn("13900000707", ids -> {
			applied(ids[0], 102, true);
			applied(ids[1], 101, false);
			StandIns.http().markPaid(ids[1], 101);
		}, "小戊", "小己");
		// Applying again for the second student is refused with a toast, and the screen stays
		// open.
		ApplyActivity again = apply(101, false, true);
		toast("您选择的学生已经报名该课程");
		assertFalse(again.isFinishing());

		MenuFragmentActivity menu = lessonTab(R.id.lesson_fragment_layout_has_apply_btn);
		ListView list = menu.findViewById(R.id.lesson_fragment_layout_listview);
		// The paid application is at the head of the applied list; its deletion is refused with a
		// toast, and both the list and the server keep it.
		delete(menu, list, 0);
		assertEquals("您选择的报名信息已经交完订金，暂时无法删除", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, server(SYNC).getJSONArray("apply").length());

		SetupStuActivity stuScreen = Robolectric.buildActivity(SetupStuActivity.class).setup().get();
		AdapterView<?> grid = stuScreen.findViewById(R.id.set_stu_info_layout_stu_gridview);
		// Deleting the first student is refused with "删除失败,请检查", and both the static list and the
		// server still hold two students.
		delete(stuScreen, grid, 0);
		assertEquals("删除失败,请检查", ShadowToast.getTextOfLatestToast());
		assertEquals(2, SetupStuActivity.mDataArrays.size());
		assertEquals(2, server(SYNC).getJSONArray("studentinfo").length());

		// a session that ran out: no success is shown
		Util.savePreference("cookie", "JSESSIONID=gone;");
		ShadowToast.reset();
		// With an unknown session cookie, the delete must show no toast at all, so the reset
		// before it makes any toast visible.
		delete(stuScreen, grid, 0);
		assertNull(ShadowToast.getTextOfLatestToast());
		// none at all: the relogin keeps the password out of the log
		Util.savePreference("cookie", null);
		ShadowLog.clear();
		// With no cookie saved, the app logs in again and saves a new one. No log line written
		// since the clear may contain the saved password.
		delete(stuScreen, grid, 0);
		Fixture.idleUntil(() -> Util.getPreference("cookie") != null);
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(Util.getPreference("password")));
		}
	}
}
