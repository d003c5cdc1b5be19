/*
 * A class member shown as a conversation row, with msg, msgType and date taken from the last
 * message. ClassInfoActivity shows "[图片]" instead of msg when msgType is the image format.
 */
package cn.mivanix.android.chat;

/**
 * 班级成员与其最后一条消息
 */
public class ClassInfoItem {
	private int id;
	private String name;
	/**
	 * May be a full address or a bare file name. The list reduces it to the file name, and null
	 * shows the default head.
	 */
	private String head;
	private int msgId;
	private String date;
	private String msg;
	private int msgType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getDate() {
		return date;
	}

	public void setdate(String date) {
		this.date = date;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
}
