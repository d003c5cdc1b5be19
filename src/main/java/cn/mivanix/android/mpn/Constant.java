/*
 * Holds shared constants for the push connection: the server host, port and upload URL, each read
 * from a system property with a built-in fallback, plus the broadcast action name, channel ids,
 * connection status codes and user type codes.
 */
package cn.mivanix.android.mpn;

public interface Constant {
	
	/* 推送服务器与聊天上传地址, 可由系统属性 mpn.host, mpn.port, mpn.url 指定 */
	public static final String MPN_SERVER_HOST = System.getProperty("mpn.host", "server.example");
	/**
	 * Integer.getInteger falls back to 23456 when mpn.port is unset or not a parsable integer.
	 */
	public static final int MPN_SERVER_PORT = Integer.getInteger("mpn.port", 23456);
	public final static String SERVER_URL = System.getProperty("mpn.url", "http://server.example/mpns/");
	public final static String MPN_MSG_ACTION = "com.qualazo.mpn.message.RECEIVED";
	
	/* 频道ID */
	public static final String CHANNEL_ID_NEWS = "news";
	public static final String CHANNEL_ID_SCHOOL = "school";
	public static final String CHANNEL_ID_BBT = "bbt";
	
	//mpn连接状态
	public static final int MPN_STATUS_DISCONNECTED = 0;
    public static final int MPN_STATUS_CONNECTED = 1;
    public static final int MPN_STATUS_INITED = 2;
    public static final int MPN_STATUS_LOGINED = 3;
	
	/**
	 * 用户类型
	 */
	class UserStyle {
		/**
		 * A class nested in an interface is implicitly public and static, so these are reached as
		 * Constant.UserStyle.ALL and so on.
		 */
		public static final int ALL = 0; // 所有人
		public static final int CUSTOM = 1; // 自定义
		public static final int TEACHER = 2; // 老师
		public static final int ORGAN_MANAGER = 3; // 机构管理人员
		public static final int PLATFORM_MANAGER = 4; // 平台管理人员
	}
}
