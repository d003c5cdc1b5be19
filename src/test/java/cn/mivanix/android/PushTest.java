/*
 * Robolectric tests of the push features, run against a push server reached through StandIns.mpn()
 * and an HTTP server reached through Fixture. Before each test the app and MainService start, and
 * the test waits for push status 2. login() then logs in through the login screen, hands the
 * service the start intent that follows and waits for status 3. Phone is a second push client on
 * Apache MINA using the app's own codec; it acts as the other parent, sending private or class
 * chats and receiving what the app sends. classId is static and set by inClass, and Phone reads it
 * for its login and every chat, so inClass must run before a Phone is built.
 */
package cn.mivanix.android;

import static cn.mivanix.android.Fixture.row;
import static cn.mivanix.android.Fixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import cn.mivanix.android.base.BaseApplication;
import cn.mivanix.android.bbt.BbtListActivity;
import cn.mivanix.android.chat.ChatActivity;
import cn.mivanix.android.chat.ChatMsgEntity;
import cn.mivanix.android.chat.ClassInfoActivity;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.mpn.Constant;
import cn.mivanix.android.news.NewsActivity;
import cn.mivanix.android.news.NewsMsgEntity;
import cn.mivanix.android.news.NewsMsgViewAdapter;
import cn.mivanix.android.news.NewsWebViewActivity;
import cn.mivanix.android.notice.NoticeListActivity;
import cn.mivanix.android.service.MainService;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.view.AddInfoActivity;
import cn.mivanix.android.view.SetHeadPhotoActivity;

import com.qualazo.mpn.android.MpnConnectorManager;
import com.qualazo.mpn.commons.MD5Util;
import com.qualazo.mpn.nio.constant.MpnConstant;
import com.qualazo.mpn.nio.filter.MessageCodecFactory;
import com.qualazo.mpn.nio.mutual.DeliverChatMessage;
import com.qualazo.mpn.nio.mutual.InitMessage;
import com.qualazo.mpn.nio.mutual.LoginMessage;
import com.qualazo.mpn.nio.mutual.MinaMessage;
import com.qualazo.mpn.nio.mutual.SubmitChatMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/** Push against the MPN and HTTP stand-ins: login, chat, news, school notices, bbt, notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private BaseApplication app;
	private ServiceController<MainService> service;
	/** The class of lesson 102, which inClass puts each child into. */
	private static int classId;
	/** The other parent's phone, when a test has one. */
	private Phone phone;

	@Before
	public void startTheAppAndItsPushService() throws Exception {
		app = (BaseApplication) Fixture.start().getApplication();
		// The service is built from the start intent the app asked for at launch, then created and
		// given that command, since Robolectric records started services rather than running them.
		service = Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Fixture.idleUntil(() -> app.getMpnStatus() == 2);
	}

	@After
	public void stop() {
		// phone is set only by twoParents, so other tests skip this step.
		if (phone != null) {
			phone.close();
		}
		service.destroy();
		// Login info is static, so it is cleared to keep it from reaching the next test.
		BaseApplication.setLoginInfo(null);
	}

	/** Logs in through the login screen, then hands the service the start the screen asked for. */
	private String login(String mobile, String password) throws Exception {
		Fixture.login(mobile, password);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(MainService.class.getName(), start.getComponent().getClassName());
		// The same service controller receives the new intent with start id 2, after the 1 used at
		// setup.
		service.withIntent(start).startCommand(0, 2);
		Fixture.idleUntil(() -> app.getMpnStatus() == 3);
		return String.valueOf(BaseApplication.getLoginInfo().getUserId());
	}

	/** Registers mobile with a child whom the school took into lesson 102's class; returns {password, user id}. */
	private static String[] inClass(String mobile, String name) throws Exception {
		String password = Fixture.register(mobile, name);
		// applied with true returns the class of lesson 102, which is kept in the static classId;
		// each call overwrites it, and both parents' children go into lesson 102.
		classId = Fixture.applied(Fixture.student("小" + name), 102, true);
		// The user id is read from the server's profile right after this register call.
		return new String[] { password, String.valueOf(Fixture.server("app/user/getUserInfo").getInt("userid")) };
	}

	/** Parent B on another phone and parent A logged in here, their children in one class; returns A's user id. */
	private String twoParents(String mobileB, String nameB, String mobileA, String nameA) throws Exception {
		// B is registered and B's Phone logged in first; A's registration runs inside the login
		// argument, after B's client is connected.
		String[] b = inClass(mobileB, nameB);
		phone = new Phone(b[1], b[0], nameB);
		return login(mobileA, inClass(mobileA, nameA)[0]);
	}

	/** Another parent's phone: a second push client with the app's codec and messages, logged in as that user. */
	static class Phone extends IoHandlerAdapter {
		/**
		 * messageReceived fills this queue on MINA's I/O thread; the blocking queue lets the test
		 * thread wait on it.
		 */
		final BlockingQueue<MinaMessage> received = new LinkedBlockingQueue<MinaMessage>();
		final NioSocketConnector connector = new NioSocketConnector();
		final IoSession session;
		final String uid;

		Phone(String uid, String password, String sname) throws Exception {
			this.uid = uid;
			// The codec filter goes in before connecting, so every frame in both directions passes
			// through the app's MessageCodecFactory.
			connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MessageCodecFactory()));
			connector.setHandler(this);
			// awaitUninterruptibly blocks until the connect attempt completes before the session
			// is taken.
			session = connector.connect(new InetSocketAddress(Constant.MPN_SERVER_HOST, Constant.MPN_SERVER_PORT)).awaitUninterruptibly().getSession();
			InitMessage init = new InitMessage();
			init.setDid("phone-" + uid);
			init.setTimestamp(System.currentTimeMillis());
			// The hash is computed by MD5Util from the did, the timestamp and StandIns.API_KEY.
			init.setHash(MD5Util.MD5(init.getDid(), init.getTimestamp(), StandIns.API_KEY));
			init.setPlatform(0);
			session.write(init);
			// The init reply is awaited before login; any other message that arrives first is
			// dropped by next.
			next("initRes");
			LoginMessage login = new LoginMessage();
			login.setTimestamp(System.currentTimeMillis());
			login.setUid(uid);
			login.setUs(1);
			login.setPwd(password);
			// gids carries the static classId, so it must already hold the class from inClass.
			login.setGids(String.valueOf(classId));
			login.setSname(sname);
			session.write(login);
			next("loginRes");
		}

		@Override
		public void messageReceived(IoSession s, Object message) {
			received.add((MinaMessage) message);
		}

		MinaMessage next(String type) throws InterruptedException {
			// Each poll waits up to 10 seconds and discards messages of other types, so the total
			// wait can run longer while unrelated messages keep arriving.
			for (MinaMessage m; (m = received.poll(10, TimeUnit.SECONDS)) != null;) {
				if (m.getType().equals(type)) {
					return m;
				}
			}
			// Reached only after a 10-second gap with nothing received, which fails the test.
			throw new AssertionError("no " + type);
		}

		/** A private text to the user uid. */
		void say(String uid, String text) {
			send(MpnConstant.ChatTypeOption.PRIVATE, uid, text);
		}

		/** A text to the whole class. */
		void sayToClass(String text) {
			send(MpnConstant.ChatTypeOption.GROUP, String.valueOf(classId), text);
		}

		/** A text of type ctype (private or group) to rid, a user or the class. */
		void send(Integer ctype, String rid, String text) {
			SubmitChatMessage sc = new SubmitChatMessage();
			sc.setTimestamp(System.currentTimeMillis());
			// Every submission from Phone uses sn 1.
			sc.setSn(1L);
			sc.setCtype(ctype);
			sc.setRid(rid);
			sc.setInfo(text);
			sc.setFormat(0);
			// The classId param is set on private messages too, not only on class messages.
			sc.setParam("classId", String.valueOf(classId));
			session.write(sc);
		}

		void close() {
			// dispose closes the connector and the session it manages.
			connector.dispose();
		}
	}

	@Test
	public void aLaterLoginLogsInToPushAndTheIdleConnectionKeepsAlive() throws Exception {
		String uid = login("13900001001", Fixture.register("13900001001", "张三丰"));
		assertTrue(StandIns.mpn().loggedIn().contains(uid));

		// The manager's private session field is read by reflection to reach the live MINA
		// session.
		Field f = MpnConnectorManager.class.getDeclaredField("session");
		f.setAccessible(true);
		IoSession session = (IoSession) f.get(MpnConnectorManager.getManager(app));
		// Taken before the idle time is shortened, so the wait below needs both a new write and a
		// read after this moment.
		long since = System.currentTimeMillis(), written = session.getWrittenMessages();
		session.getConfig().setBothIdleTime(1); // the heartbeat's 180 s, shortened
		// Once the session goes idle, both are expected: a message written beyond the earlier
		// count and a read after since.
		Fixture.idleUntil(() -> session.getWrittenMessages() > written && session.getLastReadTime() > since);
	}

	@Test
	public void theClassListsItsMembersWithTheirUnreadChatsAndOpensAChat() throws Exception {
		// a is parent A's user id; parent B is on phone.
		int a = Integer.parseInt(twoParents("13900001021", "杨过", "13900001022", "小龙女"));
		phone.say(String.valueOf(a), "明天见");
		// The private text is expected to count as one unread message from B to A in the class
		// before the screen opens.
		Fixture.idleUntil(() -> new DataBaseHelper(app).unreadPrivateChatCount(classId, Integer.parseInt(phone.uid), a) == 1);
		AddInfoActivity joined = Fixture.joinedClass();
		joined.findViewById(R.id.lesson_details_has_add_contant_btn_classcri).performClick();
		ClassInfoActivity members = Fixture.open(joined, ClassInfoActivity.class);
		ListView list = (ListView) members.findViewById(R.id.class_info_details_layout_listview);
		// The search starts at row 1 because row 0 is the class-wide entry, which opens a chat
		// with user id 0, as checked at the end.
		int i = 1;
		while (!text(row(list, i), R.id.class_info_item_name).startsWith("杨过")) {
			i++;
		}
		// The member's row shows the unread count in parentheses after the name, and the last
		// message beneath it.
		assertEquals("杨过 (1)", text(row(list, i), R.id.class_info_item_name));
		assertEquals("明天见", text(row(list, i), R.id.class_info_item_msg));

		shadowOf(list).performItemClick(i);
		Intent chat = shadowOf(members).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent carries B's user id.
		assertEquals(Integer.parseInt(phone.uid), chat.getIntExtra("userId", -1));
		ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		assertEquals("杨过", text(screen, R.id.chat_xiaohei_title));
		assertEquals("明天见", text(row((ListView) screen.findViewById(R.id.listview1), 0), R.id.tv_chatcontent));

		// Row 0 opens the class chat, whose intent carries user id 0.
		shadowOf(list).performItemClick(0);
		assertEquals(0, shadowOf(members).getNextStartedActivity().getIntExtra("userId", -1));
	}

	@Test
	public void aTextGoesToTheOtherParentAndBothSidesAreStoredAndShown() throws Exception {
		String a = twoParents("13900001031", "郭靖", "13900001032", "黄蓉");
		Intent open = new Intent().putExtra("classId", classId).putExtra("userId", Integer.parseInt(phone.uid)).putExtra("userName", "郭靖");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		chat.findViewById(R.id.btn_send).performClick();
		// Sending with an empty box is refused with a toast.
		assertEquals("请输入要发送的信息!", ShadowToast.getTextOfLatestToast());

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好");
		chat.findViewById(R.id.btn_send).performClick();
		// B's client receives the text as a dc message whose sid is A's user id.
		DeliverChatMessage dc = (DeliverChatMessage) phone.next("dc");
		assertEquals(a, dc.getSid());
		assertEquals("你好", dc.getInfo());
		phone.say(a, "你好呀");
		ListView list = (ListView) chat.findViewById(R.id.listview1);
		// Both the sent text and B's reply end up in the list, the sent one first.
		Fixture.idleUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("你好", text(row(list, 0), R.id.tv_chatcontent));
		assertEquals("你好呀", text(row(list, 1), R.id.tv_chatcontent));
		// Neither row still shows the sending marker in its time view.
		assertFalse(text(row(list, 0), R.id.tv_sendtime).contains("发送中") || text(row(list, 1), R.id.tv_sendtime).contains("发送中"));

		// A second screen with the same intent starts from storage, with both texts in order.
		ActivityController<ChatActivity> again = Robolectric.buildActivity(ChatActivity.class, open).setup();
		ListView stored = (ListView) again.get().findViewById(R.id.listview1);
		assertEquals(2, stored.getAdapter().getCount());
		assertEquals("你好", text(row(stored, 0), R.id.tv_chatcontent));
		assertEquals("你好呀", text(row(stored, 1), R.id.tv_chatcontent));

		// a frame of a type the decoder does not handle does not hold back the frame behind it
		phone.session.write(IoBuffer.wrap("{\"type\":\"sn\",\"timestamp\":0}\b{\"type\":\"act\",\"timestamp\":0}\b".getBytes("UTF-8")));
		phone.next("actRes");

		// sent after the connection dropped but before the app heard of it: the waiting entry goes
		StandIns.mpn().drop(a);
		// The loop waits at most 500 times 20 ms, or 10 seconds, until the app's manager stops
		// reporting a connection.
		for (int i = 0; i < 500 && MpnConnectorManager.getManager(app).isConnected(); i++) {
			Thread.sleep(20);
		}
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("在吗");
		chat.findViewById(R.id.btn_send).performClick();
		// Done once push is back at status 3 and the list holds only its two earlier rows, so the
		// unsent entry was removed.
		Fixture.idleUntil(() -> app.getMpnStatus() == 3 && list.getAdapter().getCount() == 2);

		// closing one of the two chat screens takes both off the push connection's listeners
		again.destroy();
		Field f = MpnConnectorManager.class.getDeclaredField("mpnListeners");
		f.setAccessible(true);
		// No ChatActivity may remain among mpnListeners, the first chat screen's included.
		assertFalse(((List<?>) f.get(MpnConnectorManager.getManager(app))).stream().anyMatch(l -> l instanceof ChatActivity));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPickedImageIsUploadedAndReachesTheClass() throws Exception {
		String a = twoParents("13900001041", "洪七公", "13900001042", "欧阳锋");
		// User id 0 opens the class chat, so the image goes to the class.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("classId", classId).putExtra("userId", 0))
				.setup().get();
		chat.findViewById(R.id.btn_img).performClick();
		// The image button starts SetHeadPhotoActivity for a result; the screen is built from that
		// request so its result can be handed back.
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		SetHeadPhotoActivity photo = Robolectric.buildActivity(SetHeadPhotoActivity.class, pick.intent).setup().get();
		photo.findViewById(R.id.set_head_photo_layout_btn_photo).performClick();
		File image = File.createTempFile("pick", ".png");
		// A PNG from the stubs directory is copied into a temp file so the pick has a real image.
		Files.copy(new File("stubs/www/upload/head/boy.png").toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The photo screen's gallery request is answered first, then its own result is passed to
		// the chat, as its return would pass it.
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		shadowOf(chat).receiveResult(pick.intent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());

		DeliverChatMessage dc = (DeliverChatMessage) phone.next("dc");
		// Format 1 marks the image, where Phone's own texts use 0. gid is the class because the
		// chat was opened with user id 0.
		assertEquals(1, dc.getFormat().intValue());
		assertEquals(String.valueOf(classId), dc.getGid());
		// The uploaded file's URL must answer with HTTP 200.
		assertEquals(200, ((HttpURLConnection) new URL(dc.getFileUrl()).openConnection()).getResponseCode());
		ListView list = (ListView) chat.findViewById(R.id.listview1);
		// The list's first entry stops waiting once the send completes, and its thumb then matches
		// the one B received.
		Fixture.idleUntil(() -> !((ChatMsgEntity) list.getAdapter().getItem(0)).getIsWait());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_chatimg).getVisibility());
		assertEquals(dc.getThumb(), ((ChatMsgEntity) list.getAdapter().getItem(0)).getThumb());

		// the next image, picked while the network went off, is not uploaded: the failure shows and its waiting entry goes
		chat.findViewById(R.id.btn_img).performClick();
		pick = shadowOf(chat).getNextStartedActivityForResult();
		// Network info is cleared and the server drops A. The wait lasts until the app's token is
		// gone, so the next pick arrives while offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		StandIns.mpn().drop(a);
		Fixture.idleUntil(() -> app.getToken() == null);
		// The earlier photo screen's result is reused as the answer to this new pick.
		shadowOf(chat).receiveResult(pick.intent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
		Fixture.toast("发送失败");
		// The failed image leaves no entry, so the list keeps its one row.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void threeNewsFramesBecomeOneStoredItemWhoseSlotsOpenTheirPages() throws Exception {
		String uid = login("13900001051", Fixture.register("13900001051", "郭襄"));
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView list = (ListView) news.findViewById(R.id.listview_news);
		// One page URL per slot; the third opens from the third slot below.
		String[] urls = { Constants.HTTP + "mobile/lesson.jsp?id=101", Constants.HTTP + "mobile/lesson.jsp?id=201",
				Constants.HTTP + "mobile/lesson.jsp?id=301" };
		// The three summaries, URLs and image URLs are pushed together and are expected to become
		// one list item.
		StandIns.mpn().news(uid, new String[] { "招生", "开学", "放假" }, urls,
				new String[] { Constants.HTTP + "upload/head/L101.png", Constants.HTTP + "upload/head/L201.png", Constants.HTTP + "upload/head/L301.png" });
		Fixture.idleUntil(() -> list.getAdapter().getCount() == 1);
		// The second summary shows in the second slot's text view.
		assertEquals("开学", text(row(list, 0), R.id.tv_news_2));

		// A fresh screen reads the item back from storage.
		NewsActivity again = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView stored = (ListView) again.findViewById(R.id.listview_news);
		assertEquals(1, stored.getAdapter().getCount());
		assertEquals("开学", text(row(stored, 0), R.id.tv_news_2));
		row(stored, 0).findViewById(R.id.rl_news_3).performClick();
		Intent page = shadowOf(again).getNextStartedActivity();
		NewsWebViewActivity web = Robolectric.buildActivity(NewsWebViewActivity.class, page).setup().get();
		// The page opened from slot 3 loads the third URL.
		assertEquals(urls[2], shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
		// the next item pushed to the open list goes below the older one, where the newest sits
		StandIns.mpn().news(uid, new String[] { "报名", "上课", "考试" }, urls, new String[] { "", "", "" });
		Fixture.idleUntil(() -> stored.getAdapter().getCount() == 2);
		assertEquals("上课", text(row(stored, 1), R.id.tv_news_2));

		// a row reused for an item of one slot shows that slot alone
		NewsMsgEntity one = new NewsMsgEntity();
		one.setCount(1);
		one.setSummary(0, "停课");
		// getView is given the list's three-slot row as its convertView, so the one-slot entity
		// must hide the third slot rather than inherit it.
		View reused = new NewsMsgViewAdapter(again, Collections.singletonList(one)).getView(0, row(stored, 0), stored);
		assertEquals(View.GONE, reused.findViewById(R.id.rl_news_3).getVisibility());
	}

	/** Two strokes of a finger down the list: the first scrolls it to its top, the second pulls. */
	private static void pullDown(View view) {
		// Each stroke presses at y 10, moves in 20-pixel steps from 30 to 410 and lifts at 410,
		// then idles the looper for one second so the list can settle and load.
		for (int stroke = 0; stroke < 2; stroke++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			for (int y = 30; y <= 410; y += 20) {
				view.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
			}
			view.dispatchTouchEvent(MotionEvent.obtain(0, 420, MotionEvent.ACTION_UP, 10, 410, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	@Test
	public void schoolNoticesAndBbtAreStoredShownAndOlderOnesLoadOnPull() throws Exception {
		String uid = login("13900001061", Fixture.register("13900001061", "张无忌"));
		// Six school notices and six bbt posts, numbered 1 to 6.
		for (int i = 1; i <= 6; i++) {
			StandIns.mpn().schoolNotice(uid, "启航外语学校", "通知" + i);
			StandIns.mpn().bbt(uid, "公告" + i);
		}
		// Waits until the push server has no unacknowledged messages left for this user, so all
		// twelve were received.
		Fixture.idleUntil(() -> StandIns.mpn().unacknowledged(uid) == 0);
		NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.listview_notice);
		// The first page shows five, oldest at top, with number 6 at row 4; number 1 is left for
		// the pull.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("通知6", text(row(list, 4), R.id.tv_notice_content));
		assertEquals("启航外语学校", text(row(list, 4), R.id.tv_notice_title));
		pullDown(notices.findViewById(R.id.notice_pull_refresh_view));
		// The pull loads the remaining older notice at row 0, making six.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("通知1", text(row(list, 0), R.id.tv_notice_content));

		BbtListActivity bbt = Robolectric.buildActivity(BbtListActivity.class).setup().get();
		ListView bbtList = (ListView) bbt.findViewById(R.id.listview_bbt);
		assertEquals(5, bbtList.getAdapter().getCount());
		assertEquals("公告6", text(row(bbtList, 4), R.id.tv_bbt_content));
		pullDown(bbt.findViewById(R.id.bbt_pull_refresh_view));
		assertEquals("公告1", text(row(bbtList, 0), R.id.tv_bbt_content));
		// All six bbt posts are in the database, not only the shown ones.
		assertEquals(6, new DataBaseHelper(bbt).getBbtInfoListByBbtId(0).size());

		StandIns.mpn().schoolNotice(uid, "启航外语学校", "通知7");
		Fixture.idleUntil(() -> list.getAdapter().getCount() == 7);
		// A notice pushed while the list is open joins at the bottom, at row 6.
		assertEquals("通知7", text(row(list, 6), R.id.tv_notice_content));
	}

	@Test
	public void aPushWhoseScreenIsNotInFrontShowsANotificationThatOpensIt() throws Exception {
		String a = twoParents("13900001071", "令狐冲", "13900001072", "任盈盈");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StandIns.mpn().bbt(a, "停课一天");
		// The bbt screen is not in front, so the push raises one notification, which opens
		// BbtListActivity.
		Fixture.idleUntil(() -> shadowOf(nm).size() == 1);
		Notification bbt = shadowOf(nm).getNotification(0);
		assertEquals(BbtListActivity.class.getName(), shadowOf(bbt.contentIntent).getSavedIntent().getComponent().getClassName());

		// A running task with NoticeListActivity on top is fed to the activity manager's shadow,
		// so the notice screen counts as in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, NoticeListActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		NoticeListActivity front = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
		ListView notices = (ListView) front.findViewById(R.id.listview_notice);
		StandIns.mpn().schoolNotice(a, "启航外语学校", "家长会");
		Fixture.idleUntil(() -> notices.getAdapter().getCount() == 1);
		// The notice went straight to the open list, so notification 0 is still the same bbt
		// object.
		assertSame(bbt, shadowOf(nm).getNotification(0));

		phone.say(a, "在吗");
		// B's private text replaces the notification; its intent opens the chat with B's user id
		// and the class id.
		Fixture.idleUntil(() -> shadowOf(nm).getNotification(0) != bbt);
		Intent chat = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(Integer.parseInt(phone.uid), chat.getIntExtra("userId", 0));
		assertEquals(classId, chat.getIntExtra("classId", 0));

		Notification privateChat = shadowOf(nm).getNotification(0);
		phone.sayToClass("开会了");
		Fixture.idleUntil(() -> shadowOf(nm).getNotification(0) != privateChat);
		// Sending the class chat notification's intent is expected to start ChatActivity with user
		// id 0 and the class id, the form that opens the class chat.
		shadowOf(nm).getNotification(0).contentIntent.send();
		Intent tapped = Fixture.next(front, ChatActivity.class);
		assertEquals(0, tapped.getIntExtra("userId", -1));
		assertEquals(classId, tapped.getIntExtra("classId", 0));
	}
}
