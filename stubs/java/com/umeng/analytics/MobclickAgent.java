package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK (an outside analytics service): the app's calls are
 * accepted and nothing is recorded or sent.
 */
public class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void openActivityDurationTrack(boolean enabled) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
