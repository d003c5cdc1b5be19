/*
 * Robolectric tests of the Recommend tab and the web screen it opens, run against the server that
 * StandIns.http() controls. Each test starts with Fixture.start() and logs a user in through
 * Fixture.login, with the phone number and the result of Fixture.register for that number; the
 * second test logs in only after checking that login is required. The tests build screens with
 * Robolectric and check the intents those screens start and the URLs their WebViews load. here()
 * sets the platform's last known fix, which is where the screens' coordinates come from.
 * RecommendWebActivity.mWebView is static, so each check reads the WebView of the screen built
 * last.
 */
package cn.mivanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Gallery;

import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.map.MarkerActivity;
import cn.mivanix.android.news.NewsWebViewActivity;
import cn.mivanix.android.service.MainService;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.view.ApplyInfoActivity;
import cn.mivanix.android.view.LessonWebActivity;
import cn.mivanix.android.view.LoginActivity;
import cn.mivanix.android.view.MenuFragmentActivity;
import cn.mivanix.android.view.RecommendWebActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** The Recommend tab against the HTTP stand-in: ads, category pages, the pages' calls, the scratch card. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

	@Test
	public void theTimerFetchesTheAdsAndTheBannerOpensThem() throws Exception {
		Fixture.start();
		Fixture.login("13900000901", Fixture.register("13900000901", "赵敏"));
		Context app = RuntimeEnvironment.getApplication();
		// The alarm read below is expected to exist once MainService is created. The service is
		// destroyed in finally so that a failed wait does not leave it running while the later
		// screens are built.
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
		try {
			ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
					.getNextScheduledAlarm();
			// 300000 ms is a five-minute repeat.
			assertEquals(300000L, alarm.getIntervalMs());
			// send() fires the alarm's PendingIntent now instead of after five minutes.
			alarm.operation.send();
			// The fetch counts as done once a value under "dclass::AdInfo" is stored in the
			// "base64" preferences.
			Fixture.idleUntil(() -> app.getSharedPreferences("base64", 0).getString("dclass::AdInfo", null) != null);
			// fewer than eight ads: the five that came are cached (the banner below shows the fifth first)
			StandIns.http().fewerAds(5);
			// Clearing the cached value first means the wait below passes only when the five-ad
			// reply has been written, not on the value left by the first round.
			app.getSharedPreferences("base64", 0).edit().clear().commit();
			alarm.operation.send();
			Fixture.idleUntil(() -> app.getSharedPreferences("base64", 0).getString("dclass::AdInfo", null) != null);
		} finally {
			service.destroy();
		}
		MenuFragmentActivity menu = Robolectric.buildActivity(MenuFragmentActivity.class, new Intent().putExtra("selectTab", "1"))
				.setup().get();
		// Runs the main-thread work posted during setup so the banner has its items before it is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		Gallery banner = (Gallery) menu.findViewById(R.id.ad_image);
		// Clicks position 0, the selected item. The page opened must carry the ad whose lesson id
		// is 102.
		banner.performItemClick(banner.getSelectedView(), 0, 0);
		Intent page = shadowOf(menu).getNextStartedActivity();
		assertEquals(NewsWebViewActivity.class.getName(), page.getComponent().getClassName());
		// Building the started activity from the same intent shows that the ad's address reaches
		// the page's WebView unchanged.
		NewsWebViewActivity web = Robolectric.buildActivity(NewsWebViewActivity.class, page).setup().get();
		assertEquals(Constants.HTTP + "mobile/lesson.jsp?id=102",
				shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
	}

	/** The fix the platform's LocationManager gives, as a test sets it through Robolectric. */
	private static void here(double lat, double lng) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		// Only the GPS provider gets a fix. A screen that asks for updates receives it as the last
		// known location.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/**
	 * Clicks the recommend_type_lang button and lets one second of posted main-looper work run, so
	 * delayed handlers fire. It then returns the next started intent, or null when nothing was
	 * started.
	 */
	private static Intent tapCategory(MenuFragmentActivity menu) {
		menu.findViewById(R.id.recommend_type_lang).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void aCategoryNeedsLoginAndNetworkThenOpensItsPageAtTheUsersPlace() throws Exception {
		Fixture.start();
		here(39.12, 117.2);
		Context app = RuntimeEnvironment.getApplication();
		// This region code reappears as sectioncode=120101 in the page URL checked at the end.
		app.getSharedPreferences("sysconfig", 0).edit().putString("regionsCode", "120101").commit();
		MenuFragmentActivity menu = Robolectric.buildActivity(MenuFragmentActivity.class, new Intent().putExtra("selectTab", "1"))
				.setup().get();
		// With nobody logged in, the category sends the user to LoginActivity.
		assertEquals(LoginActivity.class.getName(), tapCategory(menu).getComponent().getClassName());

		Fixture.login("13900000902", Fixture.register("13900000902", "周芷若"));
		// Drops the login intent so that it cannot answer the next tapCategory.
		shadowOf(menu).clearNextStartedActivities();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so that it can be restored after the offline check.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network, no screen opens and a toast asks for a connection instead.
		assertNull(tapCategory(menu));
		assertEquals("请先打开网络连接！", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);

		Intent page = tapCategory(menu);
		assertEquals(RecommendWebActivity.class.getName(), page.getComponent().getClassName());
		Robolectric.buildActivity(RecommendWebActivity.class, page).setup();
		// lat and lng come from here(), type=1 and channelid=12 are what this category passes, and
		// sectioncode comes from the regionsCode preference.
		assertEquals(Constants.HTTP + "mobile/recommend.jsp?lat=39.12&lng=117.2&type=1&channelid=12&sectioncode=120101",
				shadowOf(RecommendWebActivity.mWebView).getLastLoadedUrl());
	}

	@Test
	public void thePagesCallsAnswerTheUserOpenALessonAndAMapAndSetThePoints() throws Exception {
		Fixture.start();
		Fixture.login("13900000903", Fixture.register("13900000903", "殷离"));
		// The "data" extra becomes type=5 in the URL. The screen is paused before the fix exists,
		// to cover a fix arriving while it is not in front.
		ActivityController<RecommendWebActivity> screen = Robolectric.buildActivity(RecommendWebActivity.class, new Intent().putExtra("data", "5"))
				.setup().pause();
		here(39.12, 117.2); // the first fix comes while the screen is paused
		// The URL checked next carries 39.12 and 117.2, so the fix set while paused must reach the
		// page by the time the screen is resumed.
		RecommendWebActivity web = screen.resume().get();
		WebView view = RecommendWebActivity.mWebView;
		String page = shadowOf(view).getLastLoadedUrl();
		assertTrue(page, page.startsWith(Constants.HTTP + "mobile/recommend.jsp?lat=39.12&lng=117.2&type=5&"));
		// a link to another site goes to the system; the app's own pages open here
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/page.html");
		// The outside link is not loaded in the view; an ACTION_VIEW intent is started instead.
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, Constants.HTTP + "mobile/recommend.jsp?type=4");
		assertEquals(Constants.HTTP + "mobile/recommend.jsp?type=4", shadowOf(view).getLastLoadedUrl());
		int userId = BaseApplication.getLoginInfo().getUserId();

		web.showGetLoginInfo();
		// The screen answers the page's call by running setLoginInfo in the page with the
		// logged-in user's id.
		assertEquals("javascript:setLoginInfo(" + userId + ")", shadowOf(RecommendWebActivity.mWebView).getLastLoadedUrl());

		web.showLesson("13", 201, 1, "少儿美术", Constants.HTTP + "mobile/lesson.jsp?id=201", "L201.png");
		Intent lesson = shadowOf(web).getNextStartedActivity();
		assertEquals(LessonWebActivity.class.getName(), lesson.getComponent().getClassName());
		// lessonId comes from the second argument and lessonUrl from the fifth.
		assertEquals(201, lesson.getIntExtra("lessonId", 0));
		assertEquals(Constants.HTTP + "mobile/lesson.jsp?id=201", lesson.getStringExtra("lessonUrl"));

		web.showMap("青苗艺术培训中心", "39.0935", "117.2143");
		MarkerActivity map = Robolectric.buildActivity(MarkerActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
		// The marker text joins the place name and both coordinates, as passed in as strings.
		assertEquals("青苗艺术培训中心\n纬度 39.0935  经度 117.2143", Fixture.text(map, R.id.marker_demo));

		web.showPoint(userId, 1230);
		// showPoint must update both the logged-in user held in memory and that user's row in the
		// database.
		assertEquals(1230, BaseApplication.getLoginInfo().getPoint());
		assertEquals(1230, new DataBaseHelper(web).getUserInfoListByUserNameOrPhone("13900000903").get(0).get_user_point());
	}

	/** The way from the application list to this screen is CoursesTest's; here the card page is the user's. */
	@Test
	public void theScratchCardOfAnApplicationLoadsAsTheUser() throws Exception {
		Fixture.start();
		Fixture.login("13900000904", Fixture.register("13900000904", "小昭"));
		here(39.12, 117.2);
		// lessonId 101 reappears as id=101 in the scratch card URL.
		Intent application = new Intent().putExtra("lessonId", 101).putExtra("lessonname", "少儿英语口语班");
		ApplyInfoActivity apply = Robolectric.buildActivity(ApplyInfoActivity.class, application).setup().get();
		apply.findViewById(R.id.lesson_details_has_apply_contant_btn_guaguaka).performClick();
		Robolectric.buildActivity(RecommendWebActivity.class, shadowOf(apply).getNextStartedActivity()).setup();
		String url = shadowOf(RecommendWebActivity.mWebView).getLastLoadedUrl();
		assertEquals(Constants.HTTP + "/mobile/scratchcard.jsp?src=dclass&id=101", url);
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		// Sending the WebView's cookies for that URL makes the server answer as the logged-in
		// user. The page should then contain the card's scratch text.
		page.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
		assertTrue(new String(page.getInputStream().readAllBytes(), "UTF-8").contains("刮开涂层"));
	}
}
