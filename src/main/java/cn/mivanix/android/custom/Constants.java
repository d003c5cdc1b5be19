package cn.mivanix.android.custom;

/**
 * 服务器地址. 以 "/" 结尾; 运行时可由系统属性 mivanix.http 指定
 */
public final class Constants {

	public static final String HTTP = System.getProperty("mivanix.http", "http://server.example/dclass/");
}
