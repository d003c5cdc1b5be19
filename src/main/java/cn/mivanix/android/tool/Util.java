/*
 * Static helpers: string reads and writes in the private "sysconfig" preferences, a connectivity
 * check, trimming an address to its file name, and a TreeMap factory ordered by key.
 */
package cn.mivanix.android.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.mivanix.android.base.BaseApplication;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * 公共工具: 配置文件 "sysconfig" 的读写、网络状态、头像文件名
 */
public class Util {

	private static SharedPreferences prefs() {
		return BaseApplication.getBBTContactApplication().getSharedPreferences("sysconfig", Context.MODE_PRIVATE);
	}

	/**
	 * 没有保存过时返回 null
	 */
	public static String getPreference(String key) {
		return prefs().getString(key, null);
	}

	public static void savePreference(String key, String value) {
		// commit writes before returning, so the value is stored when the call ends.
		prefs().edit().putString(key, value).commit();
	}

	public static boolean isInternetConnectionActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 取地址最后一个 '/' 之后的文件名, 例如 ".../upload/head/a.png" 得 "a.png"; 已是文件名时原样返回
	 */
	public static String getHeadFromUrl(String url) {
		if (url == null) {
			return null;
		}
		// With no '/', lastIndexOf gives -1, so substring(0) returns the whole string.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * 按 key 排序的 Map, reverse 为 true 时倒序
	 */
	public static Map<String, Object> keysortMap(boolean reverse) {
		// Reverse order sorts keys descending, so "b" comes before "a".
		return reverse ? new TreeMap<String, Object>(Collections.<String>reverseOrder()) : new TreeMap<String, Object>();
	}
}
