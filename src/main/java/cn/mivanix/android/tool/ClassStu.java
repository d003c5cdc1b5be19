package cn.mivanix.android.tool;

/**
 * Holds one student's place in a class: class id, student id, student name and contact name,
 * filled by the four-argument constructor or the setters. The no-argument constructor leaves the
 * ids at 0 and the names null. ClassItem copies these records field by field instead of keeping
 * the caller's object.
 */
public class ClassStu {
	private int classId;
    private int studentId;
    private String studentName;
    private String contactName;

    public void SetStudentId(int studentId)
    {
    	this.studentId = studentId;
    }
    
    public int getStudentId()
    {
    	return this.studentId;
    }
    
    public void SetStudentName(String studentName)
    {
    	this.studentName = studentName;
    }
    
    public String getStudentName()
    {
    	return this.studentName;
    }
    
    public void SetContactName(String contactName)
    {
    	this.contactName = contactName;
    }
    
    public String getContactName()
    {
    	return this.contactName;
    }
    
    public void SetClassId(int classId)
    {
    	this.classId = classId;
    }
    
    /**
     * The lower-case c in getclassId is the name ClassItem.AddClassStu calls, so renaming it means
     * changing that caller too.
     */
    public int getclassId()
    {
    	return this.classId;
    }
    
	public ClassStu(int classId, int studentId, String studentName, String contactName) {
		this.classId = classId;
		this.studentId = studentId;
		this.studentName = studentName;
		this.contactName = contactName;
	}
	
	public ClassStu()
	{
		this.classId = 0;
		this.studentId = 0;
		this.studentName = null;
		this.contactName = null;
	}
}
