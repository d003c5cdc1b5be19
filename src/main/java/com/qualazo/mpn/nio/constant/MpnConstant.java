/*
 * Shared protocol constants for the push messaging code. They cover the byte that ends each frame,
 * the short JSON key names, the string values of the type key, the numeric option codes carried in
 * messages, and the attribute names kept on a network session. MessageDecoder uses the separator
 * to split frames and the type values to dispatch them. Every message class uses the key names
 * both to read its fields and to write them back, so a change here changes the wire format in both
 * directions.
 */
package com.qualazo.mpn.nio.constant;

public interface MpnConstant {
    /**
     * Interface fields are implicitly public static final. The separator byte ends each frame on
     * the wire, and MessageDecoder drops it rather than putting it into the JSON text.
     */
    int USER_STYLE_UNKNOW = 0;
    /**
     * 消息分隔符
     */
    byte MESSAGE_SEPARATE = 8;
    /**
     * 通知、聊天消息，多值分隔符
     */
    String MULTI_VALUE_SEPARATE = ",";
    /**
     * 消息序号默认值
     */
    int MPN_DEFAULT_MESSAGE_ORDER = 1;

    class SessionStatus {
        public static int STATUS_OK = 0;
        public static int STATUS_CLOSED = 1;
    }

    /**
     * Keys for values stored on a MINA IoSession, not in JSON; ActiveHandler, for example, stores
     * the heartbeat time in milliseconds under LAST_ACTION as a boxed long.
     */
    class IoSessionAttributeName {
        public static final String APNS_TOKEN = "apnsToken";
        public static final String DEVICE_ID = "deviceId";
        public static final String HASH_CODE = "hashCode";
        public static final String INIT_TIME = "initTime";
        public static final String LAST_ACTION = "lastAction";
        public static final String LOGIN_TIME = "loginTime";
        public static final String PLATFORM = "platform";
        public static final String USER_INFO = "userInfo";
    }

    /*
    * mpn消息基本属性名
    * */
    class MessageParamName {
        /**
         * Incoming keys are matched against these strings with equals, and the same strings are
         * written back out, so renaming one breaks reading and writing alike.
         */
        public static final String APNS_TOKEN = "apnsToken";
        public static final String CHANNEL_ID = "cid";
        public static final String CHAT_TYPE = "ctype";
        public static final String DEVICE_ID = "did";
        public static final String FILE_URL = "fileUrl";
        public static final String FORMAT = "format";
        public static final String GROUP_ID = "gid";
        public static final String GROUP_ID_LIST = "gids";
        public static final String HASHCODE = "hash";
        public static final String HEAD_PIC = "head";
        public static final String IMAGE_URL = "imgUrl";
        public static final String INTERNAL_LEVEL = "lev";
        public static final String INFO = "info";
        public static final String LIVE_HOURS = "live";
        public static final String MESSAGE_ID = "msgId";
        public static final String MESSAGE_MODE = "mode";
        public static final String MESSAGE_SN = "sn";
        public static final String NOTICE_SCOPE = "ns";
        public static final String ORGAN_ID_LIST = "oids";
        public static final String ORIGIN_DATE = "ordate";
        public static final String ORIGIN_ID = "orid";
        public static final String PASSWORD = "pwd";
        public static final String PLATFORM = "platform";
        public static final String RECEIVER_ID = "rid";
        public static final String RESULT = "result";
        public static final String SENDER_ID = "sid";
        public static final String SENDER_NAME = "sname";
        public static final String SENDER_TYPE = "stype";
        public static final String SUBMIT_TIMESTAMP = "st";
        public static final String THUMB = "thumb";
        public static final String TIMESTAMP = "timestamp";
        public static final String TITLE = "title";
        public static final String TOKEN = "token";
        public static final String TYPE = "type";
        public static final String URL = "url";
        public static final String USER_ID = "uid";
        public static final String USER_STYLE = "us";
    }

    /**
     * The option classes hold small numeric codes that travel as JSON values under the keys above.
     */
    class MessageModeOption {
        public static final int OFFLINE = 0;
        public static final int ONLINE = 1;
    }

    /**
     * Unlike the other option groups these are boxed Integer constants, so compare them with
     * equals or after unboxing.
     */
    class ChatTypeOption {
        public static final Integer PRIVATE = 0;
        public static final Integer GROUP = 1;
    }

    /**
     * DeliverChatMessage uses these to pick URL keys: TEXT writes none, IMAGE writes thumb and
     * fileUrl, and the other codes write only fileUrl.
     */
    class FormatOption {
        public static final int TEXT = 0;
        public static final int IMAGE = 1;
        public static final int AUDIO = 2;
        public static final int VIDEO = 3;
        public static final int FILE = 4;
    }

    class ReceiveScopeOption {
        public static final int ALL = 0;
        public static final int PERSON = 1;
        public static final int GROUP = 2;
        public static final int ORGAN = 3;
    }

    class InternalLevelOption {
        public static final int NOTICE = 0;
        public static final int WARN = 1;
        public static final int ERROR = 2;
    }

    /**
     * DeliverChatResMessage writes its info text only when the result differs from OK.
     */
    class MessageResultOption {
        public static final int OK = 0;
        public static final int FAILED = 1;
    }

    /**
     * Each value is written under the type key and drives dispatch in MessageDecoder; a response
     * type is its request type with a Res suffix.
     */
    class MessageType {
        public static final String ACTIVE = "act";
        public static final String ACTIVE_RES = "actRes";
        public static final String DELIVER_CHAT = "dc";
        public static final String DELIVER_CHAT_RES = "dcRes";
        public static final String DELIVER_NOTICE = "dn";
        public static final String DELIVER_NOTICE_RES = "dnRes";
        public static final String INIT = "init";
        public static final String INIT_RES = "initRes";
        public static final String INTERNAL = "internal";
        public static final String LOGIN = "login";
        public static final String LOGIN_RES = "loginRes";
        public static final String LOGOUT = "logout";
        public static final String LOGOUT_RES = "logoutRes";
        public static final String SUBMIT_CHAT = "sc";
        public static final String SUBMIT_CHAT_RES = "scRes";
        /**
         * The string sn is also the MESSAGE_SN key name, but here it is a value of the type key
         * and there it is a key, so they do not collide. MessageDecoder has no branch for this
         * type, SUBMIT_NOTICE_RES or UPLOAD_RES, so it skips frames of these types.
         */
        public static final String SUBMIT_NOTICE = "sn";
        public static final String SUBMIT_NOTICE_RES = "snRes";
        public static final String UPLOAD_RES = "upRes";
    }

    class Platform {
        public static int ANDROID = 0;
        public static int IOS = 1;

    }
}
