package cn.mivanix.android.tool;

/**
 * Pairs a class id with an integer msg value; both start at 0 and change only through the setters.
 */
public class ClassMsgItem {
	private int classId;
	private int msg;
	
	public ClassMsgItem()
	{
		
	}
	public void setClassId(int classId)
	{
		this.classId = classId;
	}
	
	public int getClassId()
	{
		return classId;
	}
	
	public void setMsg(int msg)
	{
		this.msg = msg;
	}
	
	public int getMsg()
	{
		return msg;
	}
}
