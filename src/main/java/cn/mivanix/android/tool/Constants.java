/*
 * Gathers fixed strings shared by the app: message type names, a WebSocket server address, JSON
 * text for WebRTC peer-connection constraints, media constraints and ICE servers, and one key
 * string. Every member is a static final String on a final class, so nothing here can change at
 * run time.
 */
package cn.mivanix.android.tool;

/**
 * 
 * Constants
 * 保存了一些常量(例如，消息类型的字符串常量)
 */
public final class Constants {
	
	/**
	 * Invite msg type
	 */
	public static final String MSG_TYPE_JOIN = "join";
	public static final String MSG_TYPE_LIST = "list";
	public static final String MSG_TYPE_BYE = "bye";
	public static final String MSG_TYPE_HOOK = "hook";
	public static final String MSG_TYPE_UID = "uid";
	public static final String MSG_TYPE_ACTIVETEST = "activetest";
	/**
	 * Video invite message type
	 */
	public static final String MSG_TYPE_OFFER = "offer";
	public static final String MSG_TYPE_ANSWER = "answer";
	public static final String MSG_TYPE_CANDIDATE = "candidate";
	public static final String MSG_TYPE_CALL = "call";
	
	/*
	 * Web socket server
	 */
	public static final String WS_URI = "ws://203.0.113.10:8080/testserver/WSServlet";

	/*
	 * RTC config parament
	 */
	public static final String RTC_PC_CONSTRAINTS = "{\"optional\": [{\"DtlsSrtpKeyAgreement\": true}]}";
	/**
	 * JSON text asking for both audio and video, with empty mandatory and optional video
	 * constraints; edits must stay valid JSON for whatever parses it.
	 */
	public static final String RTC_VIDEO_CONSTRAINTS = "{\"audio\": true, \"video\": {\"mandatory\": {}, \"optional\": []}}";
	/**
	 * JSON text holding an iceServers array of two entries, a STUN url and a TURN url that carries
	 * a credential field.
	 */
	public static final String RTC_ICE_SERVERS = "{\"iceServers\": [{\"url\": \"stun:stun.l.google.com:19302\"},{\"url\": \"turn:turnuser%40mail.example@numb.viagenie.ca:3478\",\"credential\": \"YOUR_TURN_CREDENTIAL\"}]}";
	public static final String VIDEO_SER_KEY = "cn.mivanix.android.video.SiteVideo";
}
