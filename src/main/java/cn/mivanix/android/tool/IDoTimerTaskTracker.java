package cn.mivanix.android.tool;

import android.os.Message;

/**
 * One implementer both schedules a timed task, returning its id, and handles the Message for it.
 */
public interface IDoTimerTaskTracker {

	/**
	 * 设置定时任务，返回调定时任务的ID
	 * 
	 * @param message
	 * @param params
	 * @return taskId
	 */
	int DoTimerTask(Message message, String... params);
	
	/**
	 * 处理定时事件
	 * 
	 * @param message
	 */
	void OnDoTimerTaskHandle(Message message);
}
