package cn.mivanix.android;

import static org.junit.Assert.assertEquals;

import cn.mivanix.android.parser.LoginParser;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.LoginInfo;
import cn.mivanix.android.tool.NewsInfo;
import cn.mivanix.android.tool.StuListItem;
import cn.mivanix.android.view.WelcomeActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

	@Test
	public void welcomeCreatesTheDatabaseThatStoresStudentsAndNews() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		DataBaseHelper db = new DataBaseHelper(welcome);

		db.addStuInfo(7, "小明", "boy.png", 0, 9, "父亲", "13800000000", 3);
		List<StuListItem> students = db.getStuInfoListByStuId(0, 3);
		assertEquals(1, students.size());
		assertEquals("小明", students.get(0).getName());
		assertEquals(9, students.get(0).getAge());

		db.appendNews(1, 40, "2026-12-01", "开学通知", "http://h/n1", "http://h/p1.png", 100L);
		db.appendNews(2, 40, "2026-12-01", "放假安排", "http://h/n2", "http://h/p2.png", 100L);
		List<NewsInfo> news = db.getLastNewsList(0, 10);
		assertEquals(1, news.size());
		assertEquals("开学通知", news.get(0).getNews_sum1());
		assertEquals("放假安排", news.get(0).getNews_sum2());
	}

	@Test
	public void loginParserReadsALoginReply() {
		LoginInfo info = new LoginParser("{\"mobile\":\"13800000000\",\"code\":0,\"head\":\"http://h/upload/head/a.png\","
				+ "\"age\":35,\"realname\":\"王芳\",\"nickname\":\"芳\",\"sex\":1,\"point\":20,\"userid\":3,"
				+ "\"username\":\"13800000000\",\"sessionid\":\"S1\"}").getLoginInfo();
		assertEquals(0, info.getCode());
		assertEquals(3, info.getUserId());
		assertEquals("王芳", info.getName());
		assertEquals(1, info.getSex());
		assertEquals("S1", info.getSessionid());
	}

	@Test
	public void loginParserStopsAtTheFirstBadField() {
		LoginInfo info = new LoginParser("{\"code\":0,\"age\":\"x\",\"userid\":3}").getLoginInfo();
		assertEquals(0, info.getCode());
		assertEquals(0, info.getUserId());
	}
}
