/*
 * One message in a chat list. ChatMsgViewAdapter picks its layout from format and isSelf, and adds
 * a sending note to the date while isWait is set. It shows text, or for images shows thumb,
 * falling back to text as the image address.
 */
package cn.mivanix.android.chat;

/**
 * 聊天消息, format 0 文本, 1 图片
 */
public class ChatMsgEntity {
	private boolean isSelf;
	private String name;
	private String head;
	private String date;
	/**
	 * Compared with MpnConstant.FormatOption.IMAGE; any other value is shown as text.
	 */
	private int format;
	private String text;
	private String thumb;
	private int id;
	/**
	 * Counts only on the user's own messages; the adapter ignores it for received ones.
	 */
	private boolean isWait;
	private long timestamp;

	public boolean getIsSelf() {
		return isSelf;
	}

	public void setIsSelf(boolean isSelf) {
		this.isSelf = isSelf;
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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean getIsWait() {
		return isWait;
	}

	public void setIsWait(boolean isWait) {
		this.isWait = isWait;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
