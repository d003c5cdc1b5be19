/*
 * Repeats a callback on the main thread. startTimer posts tick after one period, and each tick
 * passes the tracker a fresh Message, then reposts itself. Pausing or stopping clears running and
 * removes the pending tick.
 */
package cn.mivanix.android.tool;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 定时器: 每隔 period 毫秒在主线程调用一次 tracker.OnDoTimerTaskHandle
 */
public class TaskTimer {
	private final IDoTimerTaskTracker tracker;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int period = 1000;
	private boolean running = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// If the tracker pauses the timer inside its callback, the repost below still happens.
			// This check makes that next tick end the chain.
			if (!running) {
				return;
			}
			tracker.OnDoTimerTaskHandle(Message.obtain());
			handler.postDelayed(this, period);
		}
	};

	public TaskTimer(IDoTimerTaskTracker tracker) {
		this.tracker = tracker;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	/**
	 * 第一次在一个周期之后触发
	 */
	public void startTimer() {
		if (!running) {
			running = true;
			handler.postDelayed(tick, period);
		}
	}

	public void pauseTimer() {
		running = false;
		handler.removeCallbacks(tick);
	}

	public void stopTimer() {
		pauseTimer();
	}
}
