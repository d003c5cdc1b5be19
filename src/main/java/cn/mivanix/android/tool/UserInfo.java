/*
 * Holds one account's profile: id, name, password, head string, phone, age, sex, nickname, real
 * name, points and email, each with a get_ and set_ accessor. Values are stored exactly as passed,
 * with no checks and no links between fields.
 */
package cn.mivanix.android.tool;

//用户的账号的信息
public class UserInfo {
	
	private int user_id;
	private  String user_name;
	private  String user_password;
	private  String user_head;
	private  String  user_tel;
	/**
	 * user_age, user_sex and user_point are plain ints that start at 0 and accept any value, so 0
	 * cannot be told apart from a value that was never set.
	 */
	private  int user_age;
	private  int user_sex;
	private  String user_nickname;
	private  String user_realname;
	private  int user_point;
	private  String user_email;
	public void set_user_id(int user_id) {
		this.user_id = user_id;
	}
	public int get_user_id() {
		return user_id;
	}
	public void set_user_name(String user_name) {
		this.user_name = user_name;
	}
	public String get_user_name() {
		return user_name;
	}
	public void set_user_password(String user_password) {
		this.user_password = user_password;
	}
	public String get_user_password() {
		return user_password;
	}
	public void set_user_head(String user_head) {
		this.user_head = user_head;
	}
	public String get_user_head() {
		return user_head;
	}
	public void set_user_tel(String user_tel) {
		this.user_tel = user_tel;
	}
	public String get_user_tel() {
		return user_tel;
	}
	public void set_user_age(int user_age) {
		this.user_age = user_age;
	}
	public int get_user_age() {
		return user_age;
	}
	public void set_user_sex(int user_sex) {
		this.user_sex = user_sex;
	}
	public int get_user_sex() {
		return user_sex;
	}
	public void set_user_nickname(String user_nickname) {
		this.user_nickname = user_nickname;
	}
	public String get_user_nickname() {
		return user_nickname;
	}
	public void set_user_realname(String user_realname) {
		this.user_realname = user_realname;
	}
	public String get_user_realname() {
		return user_realname;
	}
	public void set_user_point(int user_point) {
		this.user_point = user_point;
	}
	public int get_user_point() {
		return user_point;
	}
	public void set_user_email(String user_email) {
		this.user_email = user_email;
	}
	public String get_user_email() {
		return user_email;
	}
}
