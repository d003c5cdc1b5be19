/*
 * Gathers fixed settings for a WebSocket connection and WebRTC calls: the server URI, JSON strings
 * for the ICE server list and for peer-connection and media constraints, and the string values
 * used to tell message types apart.
 */
package cn.mivanix.android.tool;

public final class WsConstants {

    public static final String WS_URI = "ws://203.0.113.10:8080/testserver/WSServlet";
    // TURN服务器使用numb.viagenie.ca
    public static final String RTC_ICE_SERVERS = "{\"iceServers\": [{\"url\": \"stun:stun.l.google.com:19302\"},"
            + "{\"url\": \"turn:user%40mail.example@numb.viagenie.ca:3478\",\"credential\": \"YOUR_TURN_CREDENTIAL\"}]}";
    /**
     * JSON optional constraint that turns on DTLS-SRTP key agreement for the peer connection.
     */
    public static final String RTC_PC_CONSTRAINTS = "{\"optional\": [{\"DtlsSrtpKeyAgreement\": true}]}";
    /**
     * Media constraints asking for audio and for video with empty mandatory and optional lists.
     */
    public static final String RTC_VIDEO_CONSTRAINTS = "{\"audio\": true, \"video\": {\"mandatory\": {}, \"optional\": []}}";
    
    public static final String VIDEO_SER_KEY = "cn.mivanix.android.video.SiteVideo";//SiteVideo的key

    public static final String MSG_TYPE_CALL = "call";
    public static final String MSG_TYPE_UID = "uid";
    public static final String MSG_TYPE_LIST = "list";
    public static final String MSG_TYPE_BYE = "bye";
    public static final String MSG_TYPE_OFFER = "offer";
    public static final String MSG_TYPE_JOIN = "join";
    public static final String MSG_TYPE_ANSWER = "answer";
    public static final String MSG_TYPE_CANDIDATE = "candidate";
    public static final String MSG_TYPE_ACTIVETEST = "activetest";
    public static final String MSG_TYPE_HOOK = "hook";
}
