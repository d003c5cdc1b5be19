/*
 * Holds the signed-in user's account and profile fields. ClassInfoActivity reads userId through
 * BaseApplication.getLoginInfo() to leave the user out of the member list.
 */
package cn.mivanix.android.tool;

/**
 * 登录用户信息
 */
public class LoginInfo {
	private int code;
	private String tel;
	/**
	 * May be a full address; Util.getHeadFromUrl reduces such a value to its file name.
	 */
	private String head_icon_url;
	private int age;
	private String name;
	private String nickname;
	private int sex;
	private int point;
	private int userId;
	private String username;
	/**
	 * Passed bare as the cookie argument, Utility.getJSONData sends a value like this as a
	 * JSESSIONID cookie.
	 */
	private String sessionid;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getHead_icon_url() {
		return head_icon_url;
	}

	public void setHead_icon_url(String head_icon_url) {
		this.head_icon_url = head_icon_url;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}
}
