package cn.mivanix.android.tool;

/**
 * Plain record linking a user id to a lesson, with the lesson's id, name, organisation name and
 * head string, each read and written through its own getter and setter. Fields start at Java
 * defaults, 0 for ids and null for strings, and nothing here checks or fills them.
 */
public class CollectLessonItem {
	private int userId;
	private String lessonname;
	private String orgname;
	private int lessonId;
	private String lessonhead;
	
	public void setLessonname(String lessonname)
	{
		this.lessonname = lessonname;
	}
	
	public String getLessonname()
	{
		return this.lessonname;
	}
	
	public void setOrgname(String orgname)
	{
		this.orgname = orgname;
	}
	
	public String getOrgname()
	{
		return this.orgname;
	}
	
	public void setLessonId(int lessonId)
	{
		this.lessonId = lessonId;
	}
	
	public int getLessonId()
	{
		return this.lessonId;
	}
	
	public void setLessonHead(String lessonhead)
	{
		this.lessonhead = lessonhead;
	}
	
	public String getLessonHead()
	{
		return this.lessonhead;
	}
	
	public void setUserId(int userId)
	{
		this.userId = userId;
	}
	
	public int getUserId()
	{
		return this.userId;
	}
}
