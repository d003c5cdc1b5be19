/*
 * Holds a student's status in a lesson and class: student, lesson and class ids, an int code, and
 * contact, student and head name strings. Each field has its own getter and setter; the ints start
 * at 0 and the strings at null, and nothing checks them.
 */
package cn.mivanix.android.tool;

/*
 * 临时学生状态信息
 */
public class TempStuStatus {
	private int studentid;
	private int lessonid;
	private int classid;
	/**
	 * code is a plain int with no fixed set of values here; callers decide what each number means.
	 */
	private int code;
	private String contactname;
	private String stuname;
	private String headname;

	public void setStudentid(int studentid) {
		this.studentid = studentid;
	}

	public int getStudentid() {
		return studentid;
	}
	
	public void setLessonid(int lessonid) {
		this.lessonid = lessonid;
	}

	public int getLessonid() {
		return lessonid;
	}
	
	public void setClassid(int classid) {
		this.classid = classid;
	}

	public int getClassid() {
		return classid;
	}
	
	public void setCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
	
	public void setContactname(String contactname) {
		this.contactname = contactname;
	}

	public String getContactname() {
		return contactname;
	}
	
	public void setStuname(String stuname) {
		this.stuname = stuname;
	}

	public String getStuname() {
		return stuname;
	}
	
	public void setHeadname(String headname) {
		this.headname = headname;
	}

	public String getHeadname() {
		return headname;
	}
}
