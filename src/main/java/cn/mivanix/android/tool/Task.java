package cn.mivanix.android.tool;

/**
 * MainService 任务队列中的一个任务, taskID 即 Handler 的 what
 */
public class Task {
	private int taskID;

	public Task(int taskID) {
		this.taskID = taskID;
	}

	public int getTaskID() {
		return taskID;
	}
}
