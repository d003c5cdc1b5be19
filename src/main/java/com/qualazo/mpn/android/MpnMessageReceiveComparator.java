/*
 * Comparator that sorts message listeners by rank. The activity at the top of the current task
 * ranks 0, other activities rank 1, and any listener that is not an Activity ranks 2. The rank is
 * looked up again on every comparison.
 */
package com.qualazo.mpn.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.Comparator;
import java.util.List;

/**
 * Orders listeners: the activity on top of the task first, then other activities, then the rest
 * (the service).
 */
public class MpnMessageReceiveComparator implements Comparator<OnMpnMessageListener> {
	private final Context context;

	public MpnMessageReceiveComparator(Context context) {
		this.context = context;
	}

	@Override
	public int compare(OnMpnMessageListener a, OnMpnMessageListener b) {
		// Ranks lie in 0..2, so the subtraction cannot overflow.
		return rank(a) - rank(b);
	}

	private int rank(OnMpnMessageListener listener) {
		if (!(listener instanceof Activity)) {
			return 2;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The top activity is matched by class name, so every instance of that activity class
		// ranks 0.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty() && tasks.get(0).topActivity != null
				&& listener.getClass().getName().equals(tasks.get(0).topActivity.getClassName())) {
			return 0;
		}
		return 1;
	}
}
