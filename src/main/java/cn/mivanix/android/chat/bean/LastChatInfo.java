/*
 * Holds the last message with one user in a class, for a private-chat list. It carries the other
 * user (userId, nickname, userHead, userStyle), the message (msgId, info, timestamp) and classId,
 * plus myId and income, which have setters only.
 */
package cn.mivanix.android.chat.bean;

/**
 * 私聊列表中与一个用户的最后一条消息
 */
public class LastChatInfo {
	private int classId;
	private int myId;
	private int income;
	private String info;
	private int msgId;
	private String nickname;
	private long timestamp;
	private String userHead;
	private int userId;
	private int userStyle;

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public void setMyId(int myId) {
		this.myId = myId;
	}

	public void setIncome(int income) {
		this.income = income;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getUserHead() {
		return userHead;
	}

	public void setUserHead(String userHead) {
		this.userHead = userHead;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserStyle() {
		return userStyle;
	}

	public void setUserStyle(int userStyle) {
		this.userStyle = userStyle;
	}
}
