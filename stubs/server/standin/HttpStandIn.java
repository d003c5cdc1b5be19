/*
 * Each request passes through handle: Req gathers query, urlencoded or multipart fields and the
 * JSESSIONID cookie. The path, with repeated slashes collapsed, picks appUser, appTest,
 * chatUpload, page or file by its prefix, and the type of the returned value sets the status and
 * content type. Accounts, students, applications, classes, sessions and SMS codes sit in maps
 * keyed by id or mobile. The public methods that read or change them are synchronized, so the HTTP
 * thread and console or test calls (openClass, markPaid, fewerAds, dropNext) share one state.
 * user() finds the session and refreshes its idle time, and every app/test call except regist
 * needs a session.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's HTTP side, which these machines lack: the API server (app/user/*,
 * app/test/*; the README's "Stand-ins"), the SMS gateway (it prints the code it "sends"), the static
 * files (stubs/www, plus heads and chat images uploaded here), the chat upload (mpns/chatUpload),
 * the pages mobile/recommend.jsp, lesson.jsp and scratchcard.jsp, and the school's side (console
 * commands, or calls from a test). Organisations, lessons and ads come from stubs/seed.json; all
 * else lives in memory for the life of the process.
 */
public class HttpStandIn implements HttpHandler {
	private static final long SESSION_MS = 30 * 60 * 1000L;
	private static final long SMS_MS = 5 * 60 * 1000L;
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

	static class User {
		int id, sex, age, point;
		String mobile, username, password, realname, nickname, head = "boy.png", signedOn;
		Set<Integer> collects = new LinkedHashSet<Integer>();
	}

	static class Student {
		int id, userId, sex, age;
		String name, relation, phone, head = "boy.png";
	}

	static class Apply {
		int studentId, lessonId;
		String time;
		boolean paid;
	}

	static class Klass {
		int id, lessonId;
		List<Integer> students = new ArrayList<Integer>();
	}

	static class Sms {
		String code;
		long expires;
	}

	/** One request: query and form fields, uploaded files, the session id sent as cookie. */
	static class Req {
		final HttpExchange ex;
		final String base;
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		String sid;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			String host = ex.getRequestHeaders().getFirst("Host");
			base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
			String uri = ex.getRequestURI().toString();
			form(uri.contains("?") ? uri.substring(uri.indexOf('?') + 1) : null);
			byte[] body = readAll(ex.getRequestBody());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/")) {
				multipart(new String(body, StandardCharsets.ISO_8859_1), type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
			} else {
				form(new String(body, StandardCharsets.ISO_8859_1));
			}
			for (String c : String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("JSESSIONID")) {
					sid = kv[1];
				}
			}
		}

		private void form(String s) throws IOException {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String kv : s.split("&")) {
				String[] a = kv.split("=", 2);
				p.put(URLDecoder.decode(a[0], "UTF-8"), a.length > 1 ? URLDecoder.decode(a[1], "UTF-8") : "");
			}
		}

		/** Parts are split on the boundary in ISO-8859-1, which keeps every byte as it came. */
		private void multipart(String body, String boundary) {
			for (String part : body.split(Pattern.quote("--" + boundary))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher m = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
				if (!m.find()) {
					continue;
				}
				byte[] data = part.substring(h + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0))
						.getBytes(StandardCharsets.ISO_8859_1);
				if (part.substring(0, h).contains("filename=")) {
					files.put(m.group(1), data);
				} else {
					p.put(m.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
		}

		String get(String name) {
			return p.containsKey(name) ? p.get(name).trim() : "";
		}
	}

	private final HttpServer server;
	private final File www = new File("stubs/www");
	private final Random random = new Random();
	private final Map<Integer, JSONObject> orgs = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, JSONObject> lessons = new LinkedHashMap<Integer, JSONObject>();
	private final JSONArray ads;
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private final Map<Integer, Student> students = new LinkedHashMap<Integer, Student>();
	private final List<Apply> applies = new ArrayList<Apply>();
	private final Map<Integer, Klass> classes = new LinkedHashMap<Integer, Klass>();
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private final Map<String, Long> sessionUsed = new HashMap<String, Long>();
	private final Map<String, Sms> sms = new HashMap<String, Sms>();
	private final Map<String, String> lastSms = new HashMap<String, String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Map<Integer, JSONArray> evaluations = new HashMap<Integer, JSONArray>();
	private final Map<String, Integer> scratched = new HashMap<String, Integer>();
	private int userSeq = 1, studentSeq = 1, classSeq = 1, fileSeq = 1;
	private String drop;
	private int adsNext = 8;

	private HttpStandIn(int port) throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/seed.json").toPath()), "UTF-8"));
		for (int i = 0; i < seed.getJSONArray("orgs").length(); i++) {
			orgs.put(seed.getJSONArray("orgs").getJSONObject(i).getInt("id"), seed.getJSONArray("orgs").getJSONObject(i));
		}
		for (int i = 0; i < seed.getJSONArray("lessons").length(); i++) {
			lessons.put(seed.getJSONArray("lessons").getJSONObject(i).getInt("id"), seed.getJSONArray("lessons").getJSONObject(i));
		}
		ads = seed.getJSONArray("ads");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public static HttpStandIn start(int port) throws Exception {
		return new HttpStandIn(port);
	}

	/** True when userId's password is this one (the push login checks it). */
	public synchronized boolean checkPassword(String userId, String password) {
		try {
			User u = users.get(Integer.parseInt(userId));
			return u != null && u.password.equals(password);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The last SMS code sent to this mobile, or null. */
	public synchronized String lastSmsCode(String mobile) {
		return lastSms.get(mobile);
	}

	/**
	 * The school accepts a pending application: the student joins the lesson's class (opened now if
	 * the lesson has none) and its parent gains 400 points. Returns the class id, 0 if no such
	 * application.
	 */
	public synchronized int openClass(int studentId, int lessonId) {
		Apply a = apply(studentId, lessonId);
		if (a == null) {
			return 0;
		}
		applies.remove(a);
		Klass k = classOf(0, lessonId);
		if (k == null) {
			k = new Klass();
			k.id = classSeq++;
			k.lessonId = lessonId;
			classes.put(k.id, k);
		}
		k.students.add(studentId);
		users.get(students.get(studentId).userId).point += 400;
		return k.id;
	}

	/** The next request to path (as "app/user/login") gets no reply: its connection closes, as when the network fails. */
	public synchronized void dropNext(String path) {
		drop = path;
	}

	/** The deposit of a pending application comes in (payment has no other way here). */
	public synchronized boolean markPaid(int studentId, int lessonId) {
		Apply a = apply(studentId, lessonId);
		if (a != null) {
			a.paid = true;
		}
		return a != null;
	}

	/** The next getNewInfo answers with only n ads, as a server with fewer than eight does. */
	public synchronized void fewerAds(int n) {
		adsNext = n;
	}

	public String help() {
		return "HTTP stand-in (school side):\n"
				+ "  open <studentId> <lessonId>  accept an application: the student joins the lesson's class\n"
				+ "  users                        accounts and their students\n"
				+ "  apps                         pending applications";
	}

	public synchronized boolean command(String line) {
		String[] w = line.trim().split("\\s+");
		if (w[0].equals("users")) {
			for (User u : users.values()) {
				StringBuilder sb = new StringBuilder();
				for (Student s : students.values()) {
					sb.append(s.userId == u.id ? " " + s.id + ":" + s.name : "");
				}
				System.out.println(u.id + " " + u.mobile + " " + u.username + " " + u.realname + " point " + u.point
						+ " students" + sb);
			}
		} else if (w[0].equals("apps")) {
			for (Apply a : applies) {
				System.out.println("student " + a.studentId + " " + students.get(a.studentId).name + ", lesson "
						+ a.lessonId + " " + lessons.get(a.lessonId).optString("name") + ", " + a.time
						+ (a.paid ? ", deposit paid" : ""));
			}
		} else if (w[0].equals("open") && w.length == 3 && w[1].matches("\\d+") && w[2].matches("\\d+")) {
			int id = openClass(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			System.out.println(id == 0 ? "no such pending application" : "student " + w[1] + " is in class " + id);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Replies are a JSONObject or String (200), byte[] (a file), an Integer (that status, no body)
	 * or null (404).
	 */
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex);
			// The raw text: the app's "base + /path" sends "//path", which URI would read as a host
			String path = ex.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/+", "/").replaceFirst("^/", "");
			if (path.equals(drop)) {
				drop = null;
				return;
			}
			Object out;
			if (path.startsWith("app/user/")) {
				out = appUser(path.substring(9), r);
			} else if (path.startsWith("app/test/")) {
				out = appTest(path.substring(9), r);
			} else if (path.equals("mpns/chatUpload")) {
				out = chatUpload(r);
			} else if (path.startsWith("mobile/")) {
				out = page(path.substring(7), r);
			} else {
				out = file(path);
			}
			if (out instanceof Integer || out == null) {
				send(ex, out == null ? 404 : (Integer) out, "text/plain", new byte[0]);
			} else if (out instanceof byte[]) {
				send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", (byte[]) out);
			} else {
				String type = out instanceof JSONObject ? "application/json" : out.toString().startsWith("<") ? "text/html" : "text/plain";
				send(ex, 200, type + ";charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	private Object appUser(String name, Req r) throws Exception {
		User u = user(r);
		String mobile = r.get("mobile");
		JSONObject o = new JSONObject();
		if (name.equals("sendSMS")) {
			return o.put("code", sendSms(mobile, r.get("type")));
		} else if (name.equals("register")) {
			String nm = r.get("name");
			int c = nm.isEmpty() || nm.length() > 20 ? -1 : !mobile.matches("1\\d{10}") ? -2 : byLogin(mobile) != null ? -3
					: new int[] { 0, -4, -5 }[checkSms(mobile, 0, r.get("password"))];
			if (c != 0) {
				return o.put("code", c);
			}
			sms.remove(mobile + "/0");
			u = new User();
			u.id = userSeq++;
			u.mobile = u.username = mobile;
			u.password = r.get("password");
			u.realname = u.nickname = nm;
			u.point = 1000;
			users.put(u.id, u);
			return o.put("code", 0).put("userid", u.id).put("username", u.username).put("logined", 1)
					.put("sessionid", newSession(r, u));
		} else if (name.equals("login")) {
			u = byLogin(r.get("username"));
			if (u == null || !u.password.equals(r.p.get("password"))) {
				return o.put("code", u == null ? -1 : -2);
			}
			return userJson(u, r).put("sessionid", newSession(r, u));
		} else if (name.equals("forgetPwd")) {
			u = byMobile(mobile);
			int c = u == null ? -1 : new int[] { 0, -2, -3 }[checkSms(mobile, 2, r.get("verifycode"))];
			if (c == 0 && !validPassword(r.p.get("password"))) {
				c = -4;
			} else if (c == 0) {
				sms.remove(mobile + "/2");
				u.password = r.p.get("password");
			}
			return o.put("callBackValue", c);
		} else if (name.equals("updatePwd")) {
			int c = u == null ? -3 : !u.password.equals(r.p.get("oldpwd")) ? -1 : !validPassword(r.p.get("newpwd")) ? -2 : 0;
			if (c == 0) {
				u.password = r.p.get("newpwd");
			}
			return o.put("code", c);
		} else if (name.equals("updateMobile")) {
			int c = u == null ? -5 : !mobile.matches("1\\d{10}") ? -1 : byLogin(mobile) != null ? -2
					: new int[] { 0, -3, -4 }[checkSms(mobile, 1, r.get("verifycode"))];
			if (c == 0) {
				sms.remove(mobile + "/1");
				u.mobile = mobile;
			}
			return o.put("callBackValue", c);
		} else if (name.equals("getUserInfo")) {
			return u == null ? o.put("code", -1) : userJson(u, r).put("sessionid", r.sid);
		} else if (name.equals("isLogined")) {
			return o.put("logind", u == null ? 0 : 1);
		}
		return null;
	}

	private Object appTest(String name, Req r) throws Exception {
		if (name.equals("regist")) {
			JSONObject in = new JSONObject(r.p.containsKey("registerinfo") ? r.p.get("registerinfo") : r.get("regist"));
			User u = byLogin(in.optString("username"));
			if (u == null || !u.password.equals(in.optString("password"))) {
				return 401;
			}
			newSession(r, u);
			return new JSONObject().put("code", 0);
		}
		User u = user(r);
		if (u == null) {
			return "0";
		}
		JSONObject in = r.get(name).isEmpty() ? new JSONObject() : new JSONObject(r.get(name));
		JSONObject o = new JSONObject();
		if (name.equals("syncInfo")) {
			JSONArray stus = new JSONArray(), collects = new JSONArray(), apps = new JSONArray(), join = new JSONArray(), cls = new JSONArray();
			for (Student s : students.values()) {
				if (s.userId == u.id) {
					stus.put(new JSONObject().put("studentid", s.id).put("name", s.name).put("sex", s.sex).put("age", s.age)
							.put("phone", s.phone).put("relation", s.relation).put("head", s.head));
				}
			}
			for (int id : u.collects) {
				collects.put(collectJson(id));
			}
			for (Apply a : applies) {
				if (students.get(a.studentId).userId == u.id) {
					apps.put(applyJson(a));
				}
			}
			for (Klass k : classes.values()) {
				for (int sid : k.students) {
					if (students.get(sid).userId == u.id) {
						join.put(new JSONObject().put("studentid", sid).put("lessonid", k.lessonId).put("classid", k.id)
								.put("contactname", u.realname).put("stuname", students.get(sid).name).put("headname", students.get(sid).head));
					}
				}
				if (!stusOf(k, u).isEmpty()) {
					cls.put(classJson(k, u));
				}
			}
			return o.put("userinfo", userJson(u, r)).put("studentinfo", stus).put("collectinfo", collects).put("apply", apps)
					.put("join", join).put("classes", cls).put("video", videos(u, r));
		} else if (name.equals("findStatus")) {
			JSONArray q = in.optJSONArray("data"), data = new JSONArray(), cls = new JSONArray();
			Set<Klass> seen = new LinkedHashSet<Klass>();
			for (int i = 0; q != null && i < q.length(); i++) {
				Student s = own(q.getJSONObject(i).optInt("studentid"), u);
				int lessonId = q.getJSONObject(i).optInt("lessonid");
				Klass k = s == null ? null : classOf(s.id, lessonId);
				data.put(new JSONObject().put("studentid", q.getJSONObject(i).optInt("studentid")).put("lessonid", lessonId)
						.put("classid", k == null ? 0 : k.id).put("code", s != null && k == null && apply(s.id, lessonId) != null ? 1 : 0)
						.put("contactname", u.realname).put("stuname", s == null ? "" : s.name).put("headname", s == null ? "" : s.head));
				if (k != null && seen.add(k)) {
					cls.put(classJson(k, u));
				}
			}
			return o.put("type", in.optInt("type")).put("video", videos(u, r)).put("data", data).put("classes", cls);
		} else if (name.equals("applyCourse")) {
			int lessonId = in.optInt("lessonid");
			JSONArray ids = in.optJSONArray("studentids"), out = new JSONArray();
			boolean any = false;
			for (int i = 0; ids != null && i < ids.length(); i++) {
				Student s = own(ids.optInt(i), u);
				int type = s == null ? 1 : !lessons.containsKey(lessonId) ? 2
						: apply(s.id, lessonId) != null || classOf(s.id, lessonId) != null ? 3 : 0;
				JSONObject e = new JSONObject().put("studentid", ids.optInt(i)).put("lessonid", lessonId);
				if (type == 0) {
					Apply a = new Apply();
					a.studentId = s.id;
					a.lessonId = lessonId;
					a.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
					applies.add(a);
					e = applyJson(a);
					any = true;
				}
				out.put(e.put("type", type));
			}
			u.point += any ? 50 : 0;
			return o.put("point", u.point).put("applyCourse", out);
		} else if (name.equals("pay")) {
			Student s = own(in.optInt("studentid"), u);
			int lessonId = in.optInt("lessonid");
			Apply a = s == null ? null : apply(s.id, lessonId);
			return o.put("code", s != null && classOf(s.id, lessonId) != null ? 3 : a == null ? 2 : a.paid ? 1 : 0);
		} else if (name.equals("delStudent")) {
			Student s = own(in.optInt("studentid"), u);
			int c = s == null ? 1 : 0;
			for (Apply a : applies) {
				c = s != null && a.studentId == s.id && a.paid ? 2 : c;
			}
			for (Klass k : classes.values()) {
				c = s != null && k.students.contains(s.id) ? 2 : c;
			}
			if (c == 0) {
				students.remove(s.id);
				for (Apply a : new ArrayList<Apply>(applies)) {
					if (a.studentId == s.id) {
						applies.remove(a);
					}
				}
			}
			return o.put("code", c);
		} else if (name.equals("collectCourse")) {
			int lessonId = in.optInt("lessonid");
			o.put("lessonid", lessonId);
			if (in.optInt("type") == 0) {
				return o.put("code", u.collects.remove(lessonId) ? 1 : 0);
			} else if (!lessons.containsKey(lessonId)) {
				return o.put("code", 0);
			}
			u.collects.add(lessonId);
			JSONObject c = collectJson(lessonId);
			return o.put("code", 1).put("lessonname", c.get("lessonname")).put("lessonhead", c.get("lessonhead")).put("orgname", c.get("orgname"));
		} else if (name.equals("delLesson")) {
			int type = in.optInt("type"), lessonId = in.optInt("lessonid"), stuId = in.optInt("stuid"), classId = in.optInt("classid");
			int c = 0;
			if (type == 0) {
				Apply a = own(stuId, u) == null ? null : apply(stuId, lessonId);
				c = a == null ? 0 : a.paid ? 2 : 1;
				if (c == 1) {
					applies.remove(a);
				}
			} else if (classes.containsKey(classId)) {
				List<Integer> mine = stusOf(classes.get(classId), u);
				classes.get(classId).students.removeAll(mine);
				c = mine.isEmpty() ? 0 : 1;
			}
			return o.put("type", type).put("lessonid", lessonId).put("stuid", stuId).put("classid", classId).put("code", c);
		} else if (name.equals("sendEvaMsg")) {
			int lessonId = in.optInt("lessonid");
			boolean joined = false;
			for (Klass k : classes.values()) {
				joined |= k.lessonId == lessonId && !stusOf(k, u).isEmpty();
			}
			String[] stars = { in.optString("starEnvironment"), in.optString("starQuality"), in.optString("starServe") };
			boolean ok = joined && !in.optString("evaluateContent").trim().isEmpty();
			for (String s : stars) {
				ok &= s.matches("\\d+") && Integer.parseInt(s) <= 10;
			}
			if (!ok) {
				return o.put("code", -1);
			}
			if (!evaluations.containsKey(lessonId)) {
				evaluations.put(lessonId, new JSONArray());
			}
			JSONArray list = evaluations.get(lessonId);
			boolean first = true;
			for (int i = 0; i < list.length(); i++) {
				first &= list.getJSONObject(i).getInt("userid") != u.id;
			}
			list.put(new JSONObject().put("userid", u.id).put("nickname", u.nickname).put("stars", stars[0] + "/" + stars[1] + "/" + stars[2])
					.put("content", in.optString("evaluateContent")));
			u.point += first ? 200 : 0;
			return o.put("code", 0).put("point", u.point);
		} else if (name.equals("sendPoint")) {
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			if (today.equals(u.signedOn)) {
				return o.put("point", -1);
			}
			u.signedOn = today;
			u.point += 20;
			return o.put("point", u.point);
		} else if (name.equals("updateUserInfo")) {
			return updateUserInfo(r, u);
		} else if (name.equals("logout")) {
			sessions.remove(r.sid);
			return o.put("code", 0);
		} else if (name.equals("getNewInfo")) {
			JSONArray out = new JSONArray();
			int most = adsNext;
			adsNext = 8;
			for (boolean local : new boolean[] { true, false }) {
				for (int i = 0; i < ads.length() && out.length() < most; i++) {
					JSONObject ad = ads.getJSONObject(i);
					if (local ? ad.optString("section").equals(in.optString("sectioncode")) : !ad.has("section")) {
						out.put(new JSONObject().put("img", ad.get("img")).put("url", ad.get("url")).put("type", ad.get("type")));
					}
				}
			}
			return out.length() < most ? "0" : o.put("ad", out);
		} else if (name.equals("addStudent")) {
			int id = in.optInt("studentid"), sex = in.optInt("sex", -1), age = in.optInt("age", -1);
			Student s = id == 0 ? new Student() : own(id, u);
			if (s == null || in.optString("name").trim().isEmpty() || sex < 0 || sex > 1 || age < 0 || age > 120) {
				return o.put("code", 1);
			}
			if (id == 0) {
				s.id = studentSeq++;
				s.userId = u.id;
				students.put(s.id, s);
			}
			s.name = in.optString("name").trim();
			s.sex = sex;
			s.age = age;
			s.relation = in.optString("relation");
			s.phone = in.optString("phone");
			return o.put("code", 0).put("studentid", s.id).put("head", s.head);
		}
		return null;
	}

	/** Codes: 0 ok, 1 user name format, 2 name taken, 3 no real name, 4 no nickname, 5 head upload, 6 bad sex/age. */
	private JSONObject updateUserInfo(Req r, User u) throws Exception {
		String username = r.get("username"), realname = r.get("realname"), nickname = r.get("nickname");
		byte[] head = r.files.get("cbfile");
		User other = byLogin(username);
		int c = !username.matches("\\S{2,20}") ? 1 : other != null && other != u ? 2 : realname.isEmpty() ? 3
				: nickname.isEmpty() ? 4 : head != null && head.length == 0 ? 5
				: !r.get("sex").matches("[01]") || !r.get("age").matches("\\d{1,3}") ? 6 : 0;
		if (c != 0) {
			return new JSONObject().put("code", c);
		}
		u.username = username;
		u.realname = realname;
		u.nickname = nickname;
		u.sex = Integer.parseInt(r.get("sex"));
		u.age = Integer.parseInt(r.get("age"));
		if (head != null) {
			u.head = "U" + u.id + "_" + fileSeq++ + ".jpg";
			uploads.put("upload/head/" + u.head, head);
		}
		return new JSONObject().put("code", 0).put("userid", u.id).put("username", u.username).put("realname", u.realname)
				.put("nickname", u.nickname).put("sex", u.sex).put("age", u.age).put("head", r.base + "upload/head/" + u.head);
	}

	/** Multipart did, token, format, sn, cbfile; only a device holding its push token may upload. */
	private JSONObject chatUpload(Req r) throws Exception {
		JSONObject o = new JSONObject().put("type", "upRes").put("sn", Long.parseLong("0" + r.get("sn").replaceAll("\\D", "")))
				.put("format", r.get("format").isEmpty() ? 1 : Integer.parseInt(r.get("format")));
		byte[] file = r.files.get("cbfile");
		if (!Tokens.valid(r.get("did"), r.get("token"))) {
			return o.put("result", 1).put("info", "token invalid");
		} else if (file == null || file.length == 0) {
			return o.put("result", 2).put("info", "no file");
		}
		String name = "upload/chat/" + fileSeq++;
		uploads.put(name + ".jpg", file);
		uploads.put(name + "_s.jpg", thumbnail(file));
		return o.put("fileUrl", r.base + name + ".jpg").put("thumb", r.base + name + "_s.jpg").put("result", 0).put("info", "");
	}

	/** A copy 120 pixels wide, or the image itself when it cannot be read. */
	private static byte[] thumbnail(byte[] image) {
		try {
			BufferedImage in = ImageIO.read(new ByteArrayInputStream(image));
			if (in == null) {
				return image;
			}
			BufferedImage out = new BufferedImage(120, Math.max(1, in.getHeight() * 120 / in.getWidth()), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = out.createGraphics();
			g.drawImage(in, 0, 0, out.getWidth(), out.getHeight(), null);
			g.dispose();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(out, "jpg", b);
			return b.toByteArray();
		} catch (IOException e) {
			return image;
		}
	}

	private Object file(String path) throws IOException {
		if (uploads.containsKey(path)) {
			return uploads.get(path);
		}
		File f = new File(www, path);
		return path.startsWith("upload/") && !path.contains("..") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	private Object page(String name, Req r) throws Exception {
		User u = user(r);
		if (name.equals("recommend.jsp")) {
			double lat = number(r.get("lat")), lng = number(r.get("lng"));
			int type = (int) number(r.get("type"));
			boolean bySection = false;
			for (JSONObject o : orgs.values()) {
				bySection |= o.optString("section").equals(r.get("sectioncode"));
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject l : lessons.values()) {
				if ((type == 0 || l.optInt("type") == type) && (!bySection || org(l).optString("section").equals(r.get("sectioncode")))) {
					list.add(l);
				}
			}
			final double[] at = { lat, lng };
			list.sort((a, b) -> Double.compare(km(at, org(a)), km(at, org(b))));
			StringBuilder h = new StringBuilder("<p id='login'>").append(u == null ? "" : esc(u.nickname) + ", 积分 " + u.point).append("</p>");
			for (JSONObject l : list) {
				JSONObject o = org(l);
				h.append("<div><a href='#' onclick=\"").append(esc("js2Java.showLesson(" + js(o.optString("id")) + "," + l.getInt("id") + ","
						+ o.optInt("type") + "," + js(l.getString("name")) + "," + js(r.base + "mobile/lesson.jsp?id=" + l.getInt("id")) + ","
						+ js(l.getString("head")) + ")")).append(";return false\">").append(esc(l.getString("name"))).append("</a> ")
						.append(l.getInt("price")).append("元<br><a href='#' onclick=\"")
						.append(esc("js2Java.showMap(" + js(o.getString("name")) + "," + js(o.optString("lat")) + "," + js(o.optString("lng")) + ")"))
						.append(";return false\">").append(esc(o.getString("name"))).append("</a> ")
						.append(String.format("%.1f", km(at, o))).append(" 公里</div>");
			}
			h.append(list.isEmpty() ? "<p>此类暂无课程</p>" : "").append("<script>function setLoginInfo(uid){if(uid==0)")
					.append("document.getElementById('login').innerHTML='未登录';}if(window.js2Java)js2Java.showGetLoginInfo();</script>");
			return html("推荐课程", h.toString());
		}
		JSONObject l = lessons.get((int) number(r.get("id")));
		if (l == null) {
			return null;
		} else if (name.equals("lesson.jsp")) {
			JSONObject o = org(l);
			StringBuilder h = new StringBuilder("<img src='").append(r.base).append("upload/head/").append(l.getString("head"))
					.append("'><p>机构: ").append(esc(o.getString("name"))).append("<br>地址: ").append(esc(o.getString("address")))
					.append("<br>电话: ").append(o.getString("tel")).append("<br>老师: ").append(esc(l.getString("teacher")))
					.append("<br>上课: ").append(l.getString("starttime")).append(" 至 ").append(l.getString("endtime"))
					.append("<br>学费: ").append(l.getInt("price")).append("元, 订金: ").append(l.getInt("deposit")).append("元</p>");
			JSONArray list = evaluations.containsKey(l.getInt("id")) ? evaluations.get(l.getInt("id")) : new JSONArray();
			for (int i = 0; i < list.length(); i++) {
				JSONObject e = list.getJSONObject(i);
				h.append("<p>").append(esc(e.getString("nickname"))).append(" (").append(e.getString("stars")).append("): ")
						.append(esc(e.getString("content"))).append("</p>");
			}
			return html(l.getString("name"), h.toString());
		} else if (name.equals("scratchcard.jsp")) {
			String link = "scratchcard.jsp?src=dclass&id=" + l.getInt("id") + "&scratch=1";
			if (u == null) {
				return html("刮刮卡", "<p>请先登录</p>");
			}
			String key = u.id + "/" + l.getInt("id");
			String script = "";
			if (!scratched.containsKey(key) && r.get("scratch").equals("1")) {
				scratched.put(key, 10 * (1 + random.nextInt(10)));
				u.point += scratched.get(key);
				script = "<script>js2Java.showPoint(" + u.id + "," + u.point + ");</script>";
			}
			return html("刮刮卡", (scratched.containsKey(key) ? "<p>恭喜获得 " + scratched.get(key) + " 积分, 现有 " + u.point + " 积分</p>"
					: "<p><a href='" + esc(link) + "'>刮开涂层</a></p>") + script);
		}
		return null;
	}

	/** 0 sent, -1 bad number (or unknown, to reset a password), -2 already registered, -3 bad type. */
	private int sendSms(String mobile, String type) {
		if (!type.matches("[012]")) {
			return -3;
		}
		if (!mobile.matches("1\\d{10}") || type.equals("2") && byMobile(mobile) == null) {
			return -1;
		} else if (!type.equals("2") && byLogin(mobile) != null) {
			return -2;
		}
		Sms s = new Sms();
		s.code = String.format("%06d", random.nextInt(1000000));
		s.expires = System.currentTimeMillis() + SMS_MS;
		sms.put(mobile + "/" + type, s);
		lastSms.put(mobile, s.code);
		System.out.println("SMS to " + mobile + ": " + s.code);
		return 0;
	}

	/** 0 right, 1 right but expired, 2 wrong or none sent. */
	private int checkSms(String mobile, int type, String code) {
		Sms s = sms.get(mobile + "/" + type);
		return s == null || !s.code.equals(code) ? 2 : s.expires < System.currentTimeMillis() ? 1 : 0;
	}

	private static boolean validPassword(String s) {
		return s != null && s.matches("\\S{6,16}");
	}

	private String newSession(Req r, User u) {
		String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		sessions.put(sid, u.id);
		sessionUsed.put(sid, System.currentTimeMillis());
		r.ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		return sid;
	}

	/** The session's user (cookie, or the pages' cookie parameter); a session ends after 30 idle minutes. */
	private User user(Req r) {
		String sid = r.sid != null ? r.sid : r.p.get("cookie");
		Long used = sessionUsed.get(sid);
		if (used == null || !sessions.containsKey(sid) || used + SESSION_MS < System.currentTimeMillis()) {
			sessions.remove(sid);
			return null;
		}
		sessionUsed.put(sid, System.currentTimeMillis());
		return users.get(sessions.get(sid));
	}

	private User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	/** The user whose user name, or else mobile, this is. */
	private User byLogin(String name) {
		for (User u : users.values()) {
			if (u.username.equals(name)) {
				return u;
			}
		}
		return byMobile(name);
	}

	private Student own(int studentId, User u) {
		Student s = students.get(studentId);
		return s != null && s.userId == u.id ? s : null;
	}

	private Apply apply(int studentId, int lessonId) {
		for (Apply a : applies) {
			if (a.studentId == studentId && a.lessonId == lessonId) {
				return a;
			}
		}
		return null;
	}

	/** The lesson's class holding this student (any class of the lesson for student 0). */
	private Klass classOf(int studentId, int lessonId) {
		for (Klass k : classes.values()) {
			if (k.lessonId == lessonId && (studentId == 0 || k.students.contains(studentId))) {
				return k;
			}
		}
		return null;
	}

	private List<Integer> stusOf(Klass k, User u) {
		List<Integer> mine = new ArrayList<Integer>();
		for (int sid : k.students) {
			if (students.get(sid).userId == u.id) {
				mine.add(sid);
			}
		}
		return mine;
	}

	private JSONObject org(JSONObject lesson) {
		return orgs.get(lesson.optInt("org"));
	}

	private JSONObject userJson(User u, Req r) throws Exception {
		return new JSONObject().put("mobile", u.mobile).put("code", 0).put("head", r.base + "upload/head/" + u.head).put("age", u.age)
				.put("realname", u.realname).put("nickname", u.nickname).put("sex", u.sex).put("point", u.point).put("userid", u.id)
				.put("username", u.username);
	}

	private JSONObject collectJson(int lessonId) throws Exception {
		JSONObject l = lessons.get(lessonId);
		return new JSONObject().put("lessonid", lessonId).put("lessonname", l.getString("name")).put("lessonhead", l.getString("head"))
				.put("orgname", org(l).getString("name"));
	}

	private JSONObject applyJson(Apply a) throws Exception {
		JSONObject l = lessons.get(a.lessonId), o = org(l);
		Student s = students.get(a.studentId);
		int deposit = l.optInt("deposit");
		return new JSONObject().put("studentid", s.id).put("lessonid", a.lessonId).put("lessonname", l.getString("name"))
				.put("lessonhead", l.getString("head")).put("stuname", s.name).put("headname", s.head).put("orgname", o.getString("name"))
				.put("contactname", users.get(s.userId).realname).put("applytime", a.time).put("endtime", l.getString("starttime"))
				.put("free", deposit == 0 ? "免费试听" : "订金" + deposit + "元").put("money", l.getInt("price") + "元")
				.put("address", o.getString("address")).put("tel", o.getString("tel")).put("teachername", l.getString("teacher"))
				.put("price", String.valueOf(deposit)).put("pay", a.paid ? 1 : 0);
	}

	/** A class as u sees it: members are the teacher and every parent; stus are u's students. */
	private JSONObject classJson(Klass k, User u) throws Exception {
		JSONObject l = lessons.get(k.lessonId), o = org(l);
		JSONArray members = new JSONArray().put(new JSONObject().put("userid", l.getInt("teacherid")).put("nickname", l.getString("teacher"))
				.put("head", "boy.png"));
		Set<Integer> parents = new LinkedHashSet<Integer>();
		for (int sid : k.students) {
			parents.add(students.get(sid).userId);
		}
		for (int id : parents) {
			members.put(new JSONObject().put("userid", id).put("nickname", users.get(id).nickname).put("head", users.get(id).head));
		}
		JSONArray stus = new JSONArray();
		for (int sid : stusOf(k, u)) {
			stus.put(new JSONObject().put("studentid", sid).put("stuname", students.get(sid).name).put("contactname", u.realname));
		}
		return new JSONObject().put("orgid", o.getInt("id")).put("orgname", o.getString("name")).put("lessonid", k.lessonId)
				.put("lessonname", l.getString("name")).put("classid", k.id).put("classname", l.getString("name") + k.id + "班")
				.put("classhead", l.getString("head")).put("starttime", l.getString("starttime")).put("endtime", l.getString("endtime"))
				.put("teacherid", l.getInt("teacherid")).put("teachername", l.getString("teacher")).put("teacherhead", "boy.png")
				.put("teachertel", l.getString("teachertel")).put("managername", l.getString("manager"))
				.put("managertel", l.getString("managertel")).put("users", members).put("stus", stus);
	}

	/** The videos of the lessons u's students are in; thumb is a URL, icon a file in upload/head (the list adds the path). */
	private JSONArray videos(User u, Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (Klass k : classes.values()) {
			JSONObject l = lessons.get(k.lessonId);
			JSONArray v = l.optJSONArray("videos");
			for (int i = 0; v != null && !stusOf(k, u).isEmpty() && i < v.length(); i++) {
				String thumb = r.base + "upload/head/" + l.getString("head");
				out.put(new JSONObject().put("videoid", v.getJSONObject(i).getInt("id")).put("lessonid", k.lessonId).put("thumb", thumb)
						.put("icon", l.getString("head")).put("videoUrl", v.getJSONObject(i).getString("url"))
						.put("title", v.getJSONObject(i).getString("title")).put("descr", v.getJSONObject(i).getString("descr")));
			}
		}
		return out;
	}

	private static double km(double[] at, JSONObject org) {
		double a = Math.toRadians(at[0]), b = Math.toRadians(org.optDouble("lat"));
		double h = Math.pow(Math.sin((b - a) / 2), 2)
				+ Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(org.optDouble("lng") - at[1]) / 2), 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String js(String s) {
		return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset='UTF-8'><meta name='viewport' content='width=device-width'><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
