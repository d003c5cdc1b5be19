package standin;

import cn.mivanix.android.mpn.Constant;

import com.qualazo.mpn.commons.MD5Util;
import com.qualazo.mpn.nio.constant.MpnConstant;
import com.qualazo.mpn.nio.constant.MpnConstant.IoSessionAttributeName;
import com.qualazo.mpn.nio.filter.MessageCodecFactory;
import com.qualazo.mpn.nio.handle.ActiveHandler;
import com.qualazo.mpn.nio.handle.RequestHandler;
import com.qualazo.mpn.nio.mutual.DeliverChatMessage;
import com.qualazo.mpn.nio.mutual.DeliverChatResMessage;
import com.qualazo.mpn.nio.mutual.DeliverNoticeMessage;
import com.qualazo.mpn.nio.mutual.DeliverNoticeResMessage;
import com.qualazo.mpn.nio.mutual.InitMessage;
import com.qualazo.mpn.nio.mutual.InitResMessage;
import com.qualazo.mpn.nio.mutual.LoginMessage;
import com.qualazo.mpn.nio.mutual.LoginResMessage;
import com.qualazo.mpn.nio.mutual.LogoutResMessage;
import com.qualazo.mpn.nio.mutual.MinaMessage;
import com.qualazo.mpn.nio.mutual.SubmitChatMessage;
import com.qualazo.mpn.nio.mutual.SubmitChatResMessage;
import com.qualazo.mpn.nio.session.SessionManager;
import com.qualazo.mpn.nio.session.User;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * Stand-in for the MPN push server that the app's MainService reaches through
 * com.qualazo.mpn.android.MpnConnectorManager (the README's "Stand-ins"). A MINA
 * acceptor on loopback with the app's own codec, message classes and server pieces (RequestHandler,
 * ActiveHandler, SessionManager, User): init checks the device's hash, login checks the password
 * with the HTTP stand-in's accounts and issues a token, a chat goes to its
 * receivers as dc, and the school side (console lines or a test's calls) pushes news, school notices
 * and bbt messages as dn. Nothing is kept for users who are offline; unacknowledged ids die with
 * their connection.
 */
public class MpnStandIn extends IoHandlerAdapter {
	private static final String UNACKED = "unacked";
	private static final String USER = IoSessionAttributeName.USER_INFO;

	private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
	private final SessionManager sessions = new MpnSessions();
	private final Map<String, RequestHandler> handlers = new HashMap<String, RequestHandler>();
	private final AtomicInteger ids = new AtomicInteger();
	private final String apiKey;
	private final HttpStandIn accounts;

	private MpnStandIn(String apiKey, HttpStandIn accounts) {
		this.apiKey = apiKey;
		this.accounts = accounts;
		handlers.put("init", this::init);
		handlers.put("login", this::login);
		handlers.put("act", new ActiveHandler());
		handlers.put("logout", this::logout);
		handlers.put("sc", this::chat);
		handlers.put("dcRes", this::acknowledged);
		handlers.put("dnRes", this::acknowledged);
	}

	public static MpnStandIn start(int port, String apiKey, HttpStandIn accounts) throws Exception {
		MpnStandIn mpn = new MpnStandIn(apiKey, accounts);
		mpn.acceptor.setReuseAddress(true);
		mpn.acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new MessageCodecFactory()));
		mpn.acceptor.setHandler(mpn);
		mpn.acceptor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		return mpn;
	}

	@Override
	public void messageReceived(IoSession session, Object message) {
		MinaMessage msg = (MinaMessage) message;
		RequestHandler handler = handlers.get(msg.getType());
		List<MinaMessage> replies = handler == null ? null : handler.process(session, msg);
		if (replies != null) {
			for (MinaMessage reply : replies) {
				session.write(reply);
			}
		}
	}

	@Override
	public void sessionClosed(IoSession session) {
		sessions.removeSession(session);
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		System.out.println("MPN: " + cause + "; closing " + session.getRemoteAddress());
		session.closeNow();
	}

	private List<MinaMessage> init(IoSession session, MinaMessage message) {
		InitMessage init = (InitMessage) message;
		String did = init.getDid();
		boolean ok = did != null && MD5Util.MD5(did, init.getTimestamp(), apiKey).equals(init.getHash());
		InitResMessage res = new InitResMessage();
		res.setResult(ok ? MpnConstant.MessageResultOption.OK : MpnConstant.MessageResultOption.FAILED);
		if (ok) {
			IoSession old = sessions.getSession(did);
			if (old != null && old != session) {
				old.closeNow();
			}
			sessions.addSession(did, session);
			session.setAttribute(IoSessionAttributeName.PLATFORM, init.getPlatform());
		} else {
			res.setInfo("bad hash");
		}
		return Collections.<MinaMessage>singletonList(res);
	}

	private List<MinaMessage> login(IoSession session, MinaMessage message) {
		LoginMessage login = (LoginMessage) message;
		String did = sessions.getDeviceId(session);
		LoginResMessage res = new LoginResMessage();
		if (did == null || login.getUid() == null
				|| !accounts.checkPassword(login.getUid(), login.getPwd())) {
			res.setResult(MpnConstant.MessageResultOption.FAILED);
			res.setInfo(did == null ? "init first" : "wrong user or password");
		} else {
			User user = new User(login.getUid(), login.getUs(), login.getOids(), login.getGids(), Tokens.issue(did), null);
			user.setLgoinTime(System.currentTimeMillis());
			user.setHead(login.getHead());
			user.setNickname(login.getSname());
			session.setAttribute(USER, user);
			res.setResult(MpnConstant.MessageResultOption.OK);
			res.setToken(user.getToken());
		}
		return Collections.<MinaMessage>singletonList(res);
	}

	private List<MinaMessage> logout(IoSession session, MinaMessage message) {
		session.removeAttribute(USER);
		LogoutResMessage res = new LogoutResMessage();
		res.setResult(MpnConstant.MessageResultOption.OK);
		return Collections.<MinaMessage>singletonList(res);
	}

	/** sc: scRes to the sender, then one dc (one new id) to the receiving sessions. */
	private List<MinaMessage> chat(IoSession session, MinaMessage message) {
		SubmitChatMessage sc = (SubmitChatMessage) message;
		User from = (User) session.getAttribute(USER);
		SubmitChatResMessage res = new SubmitChatResMessage();
		res.setParam("sn", String.valueOf(sc.getSn()));
		if (from == null || sc.getRid() == null || sc.getCtype() == null) {
			res.setResult(MpnConstant.MessageResultOption.FAILED);
			res.setInfo(from == null ? "login first" : "no receiver");
			return Collections.<MinaMessage>singletonList(res);
		}
		boolean group = MpnConstant.ChatTypeOption.GROUP.equals(sc.getCtype());
		DeliverChatMessage dc = new DeliverChatMessage();
		dc.setMsgId((long) ids.incrementAndGet());
		dc.setSubmitTimestamp(sc.getTimestamp());
		dc.setSid(from.getUserId());
		dc.setSname(from.getNickname());
		dc.setHead(from.getHead());
		dc.setUs(from.getUserStyle());
		dc.setCtype(sc.getCtype());
		dc.setGid(group ? sc.getRid() : null);
		dc.setInfo(sc.getInfo());
		dc.setFormat(sc.getFormat() == null ? MpnConstant.FormatOption.TEXT : sc.getFormat());
		dc.setThumb(sc.getThumb());
		dc.setFileUrl(sc.getFileUrl());
		String classId = (String) sc.getParamValue("classId");
		dc.setParam("classId", classId != null ? classId : group ? sc.getRid() : "0");
		for (IoSession to : sessions.getSessions()) {
			User user = (User) to.getAttribute(USER);
			if (user != null && to != session
					&& (group ? user.isInGroup(sc.getRid()) : user.getUserId().equals(sc.getRid()))) {
				deliver(to, dc, dc.getMsgId());
			}
		}
		res.setMsgId(dc.getMsgId());
		res.setResult(MpnConstant.MessageResultOption.OK);
		return Collections.<MinaMessage>singletonList(res);
	}

	private List<MinaMessage> acknowledged(IoSession session, MinaMessage message) {
		unacked(session).remove(message instanceof DeliverChatResMessage ? ((DeliverChatResMessage) message).getMsgId()
				: ((DeliverNoticeResMessage) message).getMsgId());
		return null;
	}

	private void deliver(IoSession to, MinaMessage message, Long msgId) {
		unacked(to).add(msgId);
		to.write(message);
	}

	@SuppressWarnings("unchecked")
	private Set<Long> unacked(IoSession session) {
		session.setAttributeIfAbsent(UNACKED, ConcurrentHashMap.<Long>newKeySet());
		return (Set<Long>) session.getAttribute(UNACKED);
	}

	/** The logged-in sessions of userId, or all logged-in sessions when userId is null. */
	private List<IoSession> loggedIn(String userId) {
		List<IoSession> out = new ArrayList<IoSession>();
		for (IoSession s : sessions.getSessions()) {
			User user = (User) s.getAttribute(USER);
			if (user != null && (userId == null || userId.equals(user.getUserId()))) {
				out.add(s);
			}
		}
		return out;
	}

	/** Pushes frames of one item (same orid) to userId's sessions, or to all logged-in when null. */
	private int push(String userId, String cid, String sname, String[] titles, String[] infos, String[] urls,
			String[] imgUrls) {
		int orid = ids.incrementAndGet();
		String ordate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		List<IoSession> to = loggedIn(userId);
		for (int i = 0; i < titles.length; i++) {
			DeliverNoticeMessage dn = new DeliverNoticeMessage();
			dn.setMsgId((long) ids.incrementAndGet());
			dn.setSubmitTimestamp(System.currentTimeMillis());
			dn.setMode(MpnConstant.MessageModeOption.ONLINE);
			dn.setOrid(String.valueOf(orid));
			dn.setOrdate(ordate);
			dn.setSid("0");
			dn.setUs(Constant.UserStyle.ORGAN_MANAGER);
			dn.setSname(sname);
			dn.setCid(cid);
			dn.setTitle(titles[i]);
			dn.setInfo(infos[i]);
			dn.setUrl(urls[i]);
			dn.setImgUrl(imgUrls[i]);
			if (cid.equals("news")) {
				dn.setParam("index", String.valueOf(i + 1));
			}
			for (IoSession s : to) {
				deliver(s, dn, dn.getMsgId());
			}
		}
		System.out.println("MPN: " + cid + " " + orid + " pushed to " + to.size() + " session(s)");
		return orid;
	}

	/** One news item: three dn frames (index 1..3) from three titles, page urls and image urls. Returns its orid. */
	public int news(String userId, String[] titles, String[] urls, String[] imgUrls) {
		return push(userId, "news", null, titles, new String[3], urls, imgUrls);
	}

	/** A school notice from sname. Returns its orid. */
	public int schoolNotice(String userId, String sname, String info) {
		return push(userId, "school", sname, new String[] { info }, new String[] { info }, new String[1], new String[1]);
	}

	/** A bbt message. Returns its orid. */
	public int bbt(String userId, String info) {
		return push(userId, "bbt", null, new String[] { info }, new String[] { info }, new String[1], new String[1]);
	}

	/** Closes userId's connections (every connection when userId is null), as a network drop would. */
	public void drop(String userId) {
		for (IoSession s : acceptor.getManagedSessions().values()) {
			User user = (User) s.getAttribute(USER);
			if (userId == null || user != null && userId.equals(user.getUserId())) {
				s.closeNow();
			}
		}
	}

	/** User ids of the logged-in connections, one per connection. */
	public List<String> loggedIn() {
		List<String> out = new ArrayList<String>();
		for (IoSession s : loggedIn(null)) {
			out.add(((User) s.getAttribute(USER)).getUserId());
		}
		return out;
	}

	/** Open connections, logged in or not. */
	public int connections() {
		return acceptor.getManagedSessionCount();
	}

	/** dc/dn frames sent to userId's connections and not yet acknowledged. */
	public int unacknowledged(String userId) {
		int n = 0;
		for (IoSession s : loggedIn(userId)) {
			n += unacked(s).size();
		}
		return n;
	}

	public String help() {
		return "MPN push ([@uid] = one user, else everyone logged in):\n"
				+ "  who | drop [@uid]\n"
				+ "  news [@uid] title|url|imgUrl ; title|url|imgUrl ; title|url|imgUrl\n"
				+ "  school [@uid] text   (a school notice) | bbt [@uid] text";
	}

	public boolean command(String line) {
		String[] words = line.trim().split("\\s+", 2);
		String rest = words.length > 1 ? words[1] : "";
		String userId = null;
		if (rest.startsWith("@")) {
			String[] r = rest.split("\\s+", 2);
			userId = r[0].substring(1);
			rest = r.length > 1 ? r[1] : "";
		}
		switch (words[0]) {
		case "who":
			System.out.println(connections() + " connection(s); logged in: " + loggedIn());
			return true;
		case "drop":
			drop(userId != null || rest.isEmpty() ? userId : rest);
			return true;
		case "school":
			schoolNotice(userId, "学校", rest);
			return true;
		case "bbt":
			bbt(userId, rest);
			return true;
		case "news":
			String[] items = rest.split(";");
			if (items.length != 3) {
				System.out.println("news takes three items separated by ';'");
				return true;
			}
			String[][] parts = new String[3][3];
			for (int i = 0; i < 3; i++) {
				String[] p = items[i].split("\\|");
				for (int j = 0; j < p.length && j < 3; j++) {
					parts[j][i] = p[j].trim().isEmpty() ? null : p[j].trim();
				}
			}
			news(userId, parts[0], parts[1], parts[2]);
			return true;
		default:
			return false;
		}
	}
}
