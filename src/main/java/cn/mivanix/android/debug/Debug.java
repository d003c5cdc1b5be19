package cn.mivanix.android.debug;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 错误及调试信息输出类
 *
 */
public class Debug {

	/**
	 * Gates every log and console method below; tip() does not check it and always shows its
	 * toast.
	 */
	private static boolean DEBUG_MODEL = true;

	/**
	 * 记录数据信息
	 * @param tag
	 * @param msg
	 */
	public static void i(String tag, String msg) {
		if (DEBUG_MODEL)
			Log.i(tag, msg);
	}
	
	/**
	 * 记录異常信息
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		if (DEBUG_MODEL)
			Log.e(tag, msg);
	}
	
	/**
	 * 记录異常信息
	 * @param tag
	 * @param msg
	 * @param tr
	 */
	public static void e(String tag, String msg, Throwable tr) {
		if (DEBUG_MODEL)
			Log.e(tag, msg, tr);
	}
	
	/**
	 * 記錄詳細信息
	 * @param tag
	 * @param msg
	 */
	public static void v(String tag, String msg) {
		if (DEBUG_MODEL)
			Log.v(tag, msg);
	}
	
	/**
	 * 記錄一般信息
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg) {
		if (DEBUG_MODEL)
			Log.d(tag, msg);
	}
	
	/**
	 * printInfo
	 * @param msg
	 */
	public static void print(String msg){
		if(DEBUG_MODEL)
			System.out.print(msg);
	}
	
	/**
	 * printlnInfo
	 * @param msg
	 */
	public static void println(String msg){
		if(DEBUG_MODEL)
			System.out.println(msg);
	}
	
	/**
	 * Object
	 * @param objMsg
	 */
	public static void println(Object objMsg){
		if(DEBUG_MODEL)
			System.out.println(objMsg);
	}
	
	/**
	 * Toast
	 * @param context
	 * @param text
	 * @param duration
	 */
	public static void tip(Context context, CharSequence text, int duration) {
		// Shows regardless of DEBUG_MODEL. Toast needs a thread with a Looper, usually the main
		// thread.
		Toast.makeText(context, text, duration).show();
	}
}
