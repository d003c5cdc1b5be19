/*
 * Robolectric tests of the profile jobs on the More tab. Each test registers and logs in a fresh
 * user through Fixture, opens MenuFragmentActivity on that tab and acts as the user would.
 * viaScreen replays a start-for-result round trip: it clicks a row, builds the screen the menu
 * started, lets a lambda act on it, then hands its result back while the menu is paused. Outcomes
 * are checked in three places: the server's profile read through server(PROFILE), the user's local
 * row from DataBaseHelper, and the menu's text views. Failure paths post to app/test/logout and
 * expect the next server-backed action to fail with a toast.
 */
package cn.mivanix.android;

import static cn.mivanix.android.Fixture.next;
import static cn.mivanix.android.Fixture.server;
import static cn.mivanix.android.Fixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.regions.RegionsCityListActivity;
import cn.mivanix.android.regions.RegionsProvinceListActivity;
import cn.mivanix.android.regions.RegionsSectionListActivity;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.PictureUtil;
import cn.mivanix.android.tool.UserInfo;
import cn.mivanix.android.tool.Util;
import cn.mivanix.android.view.MenuFragmentActivity;
import cn.mivanix.android.view.SetHeadPhotoActivity;
import cn.mivanix.android.view.SetupStuInfoEditActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The More tab's profile jobs, logged in, against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

	private static final String PROFILE = "app/user/getUserInfo";
	/**
	 * Set by loginAndOpenMore, which every test calls first; viaScreen and the refresh checks
	 * pause and resume the menu through it.
	 */
	private ActivityController<MenuFragmentActivity> controller;
	private MenuFragmentActivity menu;

	@Before
	public void loggedOut() throws Exception {
		Fixture.start();
	}

	/** A new user logged in through the login screen, then the More tab. */
	private void loginAndOpenMore(String mobile, String name) throws Exception {
		Fixture.login(mobile, Fixture.register(mobile, name));
		// The selectTab extra of "2" opens the menu on the More tab, and setup runs it through
		// resume.
		controller = Robolectric.buildActivity(MenuFragmentActivity.class, new Intent().putExtra("selectTab", "2")).setup();
		menu = controller.get();
	}

	private static UserInfo localRow() {
		int id = BaseApplication.getLoginInfo().getUserId();
		// get(0) throws IndexOutOfBoundsException when no local row exists for the logged-in user.
		return new DataBaseHelper(BaseApplication.getBBTContactApplication()).getUserInfoListByUserId(id).get(0);
	}

	/** Opens the screen a row starts for its result, lets edit fill it, hands its result back and resumes, as a user's return does. */
	private <T extends Activity> void viaScreen(int row, Class<T> cls, Edit<T> edit) throws Exception {
		menu.findViewById(row).performClick();
		Intent started = next(menu, cls);
		T screen = Robolectric.buildActivity(cls, started).setup().get();
		edit.on(screen);
		// The edit must end by finishing the screen; otherwise its result would not be the one the
		// menu receives.
		assertTrue(screen.isFinishing());
		// The menu is paused before the result is delivered and resumed after, matching Android's
		// order on a real return, where onActivityResult runs before onResume.
		controller.pause();
		shadowOf(menu).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		controller.resume();
	}

	/**
	 * A lambda target that, unlike Consumer, may throw checked exceptions.
	 */
	interface Edit<T> {
		void on(T screen) throws Exception;
	}

	/** Types value into the one-field editor a profile row opens and saves it. */
	private void editRow(int row, String value) throws Exception {
		viaScreen(row, SetupStuInfoEditActivity.class, edit -> {
			((TextView) edit.findViewById(R.id.set_stu_info_detail_edit_layout_edit_edittext)).setText(value);
			// The save action sits on the view with the text_name id.
			edit.findViewById(R.id.set_stu_info_detail_edit_layout_text_name).performClick();
		});
	}

	private static void pick(Activity list, int id, int position) {
		ListView view = (ListView) list.findViewById(id);
		// The row view is built fresh from the adapter and handed to performItemClick, with 0 as
		// its id.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, 0);
	}

	@Test
	public void theProfileShowsAfterLoginAndIsRefreshedFromTheServer() throws Exception {
		loginAndOpenMore("13960000001", "郭靖");
		assertEquals("郭靖", text(menu, R.id.more_fargment_layout_parents_name_text));
		assertEquals("13960000001", text(menu, R.id.more_fargment_layout_parents_tel_text));
		assertEquals("男", text(menu, R.id.more_fargment_layout_parents_sex_text));
		// The new user is expected to start with 1000 points.
		assertEquals("1000", text(menu, R.id.more_fargment_layout_point));

		// Posting sendPoint with type 3 adds points on the server only. Pausing and resuming makes
		// the tab refresh, and the shown points go from 1000 to 1020.
		Fixture.post("app/test/sendPoint", "sendPoint", "{\"type\":3}");
		controller.pause().resume();
		Fixture.idleUntil(() -> text(menu, R.id.more_fargment_layout_point).equals("1020"));

		// After the test logout endpoint, the next resume's refresh is expected to fail with a
		// toast.
		Fixture.post("app/test/logout", "logout", "{\"type\":0}");
		controller.pause().resume();
		Fixture.toast("刷新失败，请重新再试");
	}

	@Test
	public void nameNicknameAgeAndSexAreSavedOnTheServerAndLocally() throws Exception {
		loginAndOpenMore("13960000002", "黄蓉");
		// An empty real name is expected to be refused with a toast.
		editRow(R.id.more_fargment_layout_parents_name_btn, "");
		Fixture.toast("真实姓名为空,请检查");

		editRow(R.id.more_fargment_layout_parents_name_btn, "黄药师");
		// The local row is checked repeatedly, since the save may complete only after the editor
		// has closed and its result was handed back.
		Fixture.idleUntil(() -> localRow().get_user_realname().equals("黄药师"));
		editRow(R.id.more_fargment_layout_set_nickname_btn, "taohua");
		Fixture.idleUntil(() -> localRow().get_user_name().equals("taohua"));
		editRow(R.id.more_fargment_layout_parents_age_btn, "36");
		Fixture.idleUntil(() -> localRow().get_user_age() == 36);
		// Sex is edited on the same editor screen by clicking the check box with the nv id before
		// saving; the local value expected afterwards is 1.
		viaScreen(R.id.more_fargment_layout_parents_sex_btn, SetupStuInfoEditActivity.class, edit -> {
			edit.findViewById(R.id.set_stu_info_detail_edit_layout_check_box_nv).performClick();
			edit.findViewById(R.id.set_stu_info_detail_edit_layout_text_name).performClick();
		});
		Fixture.idleUntil(() -> localRow().get_user_sex() == 1);

		JSONObject p = server(PROFILE);
		// The four server fields are joined with | into one string, so a mismatch in any of them
		// shows all four at once.
		assertEquals("黄药师|taohua|36|1", p.getString("realname") + "|" + p.getString("username") + "|" + p.getInt("age") + "|" + p.getInt("sex"));
		// The new nickname is also written to the username preference.
		assertEquals("taohua", Util.getPreference("username"));
		Fixture.idleUntil(() -> text(menu, R.id.more_fargment_layout_parents_sex_text).equals("女"));
		assertEquals("黄药师|taohua|36", text(menu, R.id.more_fargment_layout_parents_name_text) + "|"
				+ text(menu, R.id.more_fargment_layout_set_nickname_text) + "|" + text(menu, R.id.more_fargment_layout_parents_age_text));

		Fixture.post("app/test/logout", "logout", "{\"type\":0}");
		// With the server session ended, saving age 37 is expected to fail with a toast.
		editRow(R.id.more_fargment_layout_parents_age_btn, "37");
		Fixture.toast("修改用户信息失败");
	}

	@Test
	public void aPickedHeadPhotoIsCompressedUploadedAndShown() throws Exception {
		loginAndOpenMore("13960000003", "杨过");
		File photo = new File(BaseApplication.getBBTContactApplication().getCacheDir(), "me.jpg");
		// A blank 960 by 1600 JPEG in the app's cache directory serves as the photo the gallery
		// returns.
		ImageIO.write(new BufferedImage(960, 1600, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// Kept so the wait below ends only once the server holds a different head URL.
		String oldHead = server(PROFILE).getString("head");

		viaScreen(R.id.more_fargment_layout_parents_img, SetHeadPhotoActivity.class, screen -> {
			screen.findViewById(R.id.set_head_photo_layout_btn_photo).performClick();
			Intent pick = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			// The gallery pick is answered with the file's URI. The photo screen is then expected
			// to set result code 101, which viaScreen passes back to the menu.
			shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
			assertEquals(101, shadowOf(screen).getResultCode());
		});
		Fixture.idleUntil(() -> !server(PROFILE).getString("head").equals(oldHead));
		String head = server(PROFILE).getString("head");
		Fixture.idleUntil(() -> head.equals(localRow().get_user_head()));
		// A compressed copy whose name carries a small_ prefix is expected in the album directory.
		assertTrue(new File(PictureUtil.getAlbumDir(), "small_me.jpg").length() > 0);
		// The uploaded head is fetched over HTTP and decoded, showing that the server stores a
		// real image.
		assertTrue(ImageIO.read(new URL(head)).getWidth() > 0);
		// Done when the login info holds the new URL and Universal Image Loader's memory cache
		// holds a bitmap for it.
		Fixture.idleUntil(() -> head.equals(BaseApplication.getLoginInfo().getHead_icon_url())
				&& !MemoryCacheUtils.findCachedBitmapsForImageUri(head, ImageLoader.getInstance().getMemoryCache()).isEmpty());
	}

	@Test
	public void theDailySignInAddsPointsOnceADay() throws Exception {
		loginAndOpenMore("13960000004", "小龙女");
		menu.findViewById(R.id.more_fargment_layout_set_sign_btn).performClick();
		// The first sign-in of the day adds 20 points, from 1000 to 1020, on screen, on the server
		// and in the local row.
		Fixture.toast("通过每日签到您已经获得20积分");
		assertEquals("1020", text(menu, R.id.more_fargment_layout_point));
		assertEquals(1020, server(PROFILE).getInt("point"));
		assertEquals(1020, localRow().get_user_point());

		menu.findViewById(R.id.more_fargment_layout_set_sign_btn).performClick();
		// A second click on the same day is refused, and the server total stays 1020.
		Fixture.toast("您今日已经签到了！");
		assertEquals(1020, server(PROFILE).getInt("point"));

		Fixture.post("app/test/logout", "logout", "{\"type\":0}");
		menu.findViewById(R.id.more_fargment_layout_set_sign_btn).performClick();
		Fixture.toast("签到失败，请重新再试");
	}

	@Test
	public void theRegionIsChosenProvinceCitySectionAndKept() throws Exception {
		loginAndOpenMore("13960000005", "欧阳锋");
		viaScreen(R.id.more_fargment_layout_set_regions_btn, RegionsProvinceListActivity.class, province -> {
			// Positions 2, 1 and 0 pick a province, a city from a list of three entries, and a
			// section.
			pick(province, R.id.regions_province_list_view, 2);
			Intent toCity = next(province, RegionsCityListActivity.class);
			RegionsCityListActivity city = Robolectric.buildActivity(RegionsCityListActivity.class, toCity).setup().get();
			assertEquals(3, ((ListView) city.findViewById(R.id.regions_city_list_view)).getAdapter().getCount());
			pick(city, R.id.regions_city_list_view, 1);
			Intent toSection = next(city, RegionsSectionListActivity.class);
			RegionsSectionListActivity section = Robolectric.buildActivity(RegionsSectionListActivity.class, toSection).setup().get();
			pick(section, R.id.regions_section_list_view, 0);
			// Results are handed back innermost first, section to city and then city to province,
			// so each level's result can carry the choice below it. The province screen must then
			// have finished for viaScreen's check.
			shadowOf(city).receiveResult(toSection, shadowOf(section).getResultCode(), shadowOf(section).getResultIntent());
			shadowOf(province).receiveResult(toCity, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		});
		assertEquals("河北省唐山市路南区", text(menu, R.id.more_fargment_layout_set_regions_text));
		// The same region code is expected in the regionsCode preference and in the static field
		// on MenuFragmentActivity.
		assertEquals("130202", Util.getPreference("regionsCode"));
		assertEquals("130202", MenuFragmentActivity.regionsCode);
	}
}
