/*
 * Mirrors one notice record: ids and flags as ints, date and content strings, the sending
 * organisation's and class's id, name and phone, a user id, a row id and a timestamp. Every field
 * has its own getter and setter, and none of them checks ranges or links fields together.
 */
package cn.mivanix.android.tool;

public class NoticeInfo {
	//notice info maper
	private int notice_id;
	/**
	 * is_confirm, ask_confirm and notice_type are plain ints that start at 0 and accept any value;
	 * nothing here limits them to a set of codes.
	 */
	private int is_confirm;
	private int ask_confirm;
	private int notice_type;
	private String notice_date;
	private String notice_content;
	/**
	 * The org and class groups each repeat id, name and phone, stored independently, so a class id
	 * with no class name set keeps a null name.
	 */
	private int org_id;
	private String org_name;
	private String org_tel;
	private int class_id;
	private String class_name;
	private String class_tel;
	private int user_id;
	/**
	 * rowid and timestamp are boxed, so they stay null until set; getTimestamp returns null in
	 * that case, and unboxing it into a long throws NullPointerException.
	 */
	private Integer rowid;
	private Long timestamp;
	
	public Integer getRowid() {
		return rowid;
	}
	public void setRowid(Integer rowid) {
		this.rowid = rowid;
	}
	public void setNotice_id(int notice_id)
	{
		this.notice_id = notice_id;
	}
	public int getNotice_id()
	{
		return this.notice_id;
	}
	public void setIs_confirm(int is_confirm)
	{
		this.is_confirm = is_confirm;
	}
	public int getIs_confirm()
	{
		return this.is_confirm;
	}
	public void setAsk_confirm(int ask_confirm)
	{
		this.ask_confirm = ask_confirm;
	}
	public int getAsk_confirm()
	{
		return this.ask_confirm;
	}
	public void setNotice_type(int notice_type)
	{
		this.notice_type = notice_type;
	}
	public int getNotice_type()
	{
		return this.notice_type;
	}
	public void setNotice_date(String notice_date)
	{
		this.notice_date = notice_date;
	}
	public String getNotice_date()
	{
		return this.notice_date;
	}
	public void setNotice_content(String notice_content)
	{
		this.notice_content = notice_content;
	}
	public String getNotice_content()
	{
		return this.notice_content;
	}
	public void setOrg_id(int org_id)
	{
		this.org_id = org_id;
	}
	public int getOrg_id()
	{
		return this.org_id;
	}
	public void setOrg_name(String org_name)
	{
		this.org_name = org_name;
	}
	public String getOrg_name()
	{
		return this.org_name;
	}
	public void setOrg_tel(String org_tel)
	{
		this.org_tel = org_tel;
	}
	public String getOrg_tel()
	{
		return this.org_tel;
	}
	public void setClass_id(int class_id)
	{
		this.class_id = class_id;
	}
	public int getClass_id()
	{
		return this.class_id;
	}
	public void setClass_name(String class_name)
	{
		this.class_name = class_name;
	}
	public String getClass_name()
	{
		return this.class_name;
	}
	public void setClass_tel(String class_tel)
	{
		this.class_tel = class_tel;
	}
	public String getClass_tel()
	{
		return this.class_tel;
	}
	public void setUser_id(int user_id)
	{
		this.user_id = user_id;
	}
	public int getUser_id()
	{
		return this.user_id;
	}
	public Long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
}
