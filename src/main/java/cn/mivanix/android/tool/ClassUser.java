package cn.mivanix.android.tool;

/**
 * Holds one user's place in a class: class id, user id, user name and user head string, filled by
 * the four-argument constructor or the setters. The no-argument constructor leaves ids at 0 and
 * strings null. ClassItem.AddClassUser reads only the user fields of a passed ClassUser and
 * substitutes its own class id.
 */
public class ClassUser {
	private int classId;
    private int userId;
    private String userName;
    private String userHead;

    public void SetUserId(int userId)
    {
    	this.userId = userId;
    }
    
    public int getUserId()
    {
    	return this.userId;
    }
    
    public void SetUserName(String userName)
    {
    	this.userName = userName;
    }
    
    public String getUserName()
    {
    	return this.userName;
    }
    
    public void SetUserHead(String userHead)
    {
    	this.userHead = userHead;
    }
    
    public String getUserHead()
    {
    	return this.userHead;
    }
    
    public void SetClassId(int classId)
    {
    	this.classId = classId;
    }
    
    public int getclassId()
    {
    	return this.classId;
    }
    
	public ClassUser(int classId, int userId, String userName, String userHead) {
		this.classId = classId;
		this.userId = userId;
		this.userName = userName;
		this.userHead = userHead;
	}
	
	public ClassUser()
	{
		this.classId = 0;
		this.userId = 0;
		this.userName = null;
		this.userHead = null;
	}
}
