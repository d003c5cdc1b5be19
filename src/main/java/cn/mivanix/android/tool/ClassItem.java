/*
 * Holds one class's data in memory: its id, name and teacher fields, a list of ClassUser and
 * ClassStu records, and two separate lists of plain integer ids. Users and students added by their
 * fields take whatever classId is set at the time of the call, so SetClassId has to come before
 * those adds. Lookups and deletions scan the lists in order and act on the first match only. The
 * id lists are kept apart from the record lists, and nothing here keeps the two in step.
 */
package cn.mivanix.android.tool;

import java.util.ArrayList;
import java.util.List;

public class ClassItem {
	private List<ClassUser> userList = new ArrayList<ClassUser>();
	private List<ClassStu> stuList = new ArrayList<ClassStu>();
	private ArrayList<Integer> userIdList = new ArrayList<Integer>();
	private ArrayList<Integer> stuIdList = new ArrayList<Integer>();
	private int classId = 0;
    private String className = null;
	private int teacherId = 0;
	private String teacherName = null;
	private String teacherTel = null;
	private String teacherHead = null;
	
	/**
	 * Both the field initializers and this constructor create the lists, so each new ClassItem
	 * starts with four empty lists and the list getters never return null.
	 */
	public ClassItem()
	{
		this.userList = new ArrayList<ClassUser>();
		this.stuList = new ArrayList<ClassStu>();
		this.userIdList = new ArrayList<Integer>();
		this.stuIdList = new ArrayList<Integer>();
		this.classId = 0;
		this.className = null;
		this.teacherId = 0;
		this.teacherName = null;
		this.teacherTel = null;
		this.teacherHead = null;
	}
	
	public void AddClassUser(ClassUser user)
	{
		// Builds a new ClassUser instead of storing the argument, and replaces its classId with
		// this item's current classId; later changes to the caller's object do not reach the list.
		ClassUser classuser = new ClassUser(this.classId,user.getUserId(),
				user.getUserName(),user.getUserHead());
		this.userList.add(classuser);
	}
	public void AddClassUser(int userId,String userName,String userHead)
	{
		ClassUser classuser = new ClassUser(this.classId,userId,userName,userHead);
		this.userList.add(classuser);
	}
	public void AddClassStu(ClassStu stu)
	{
		// Unlike AddClassUser, this copy keeps the classId of the given student, not this item's
		// classId.
		ClassStu classstu = new ClassStu(stu.getclassId(),stu.getStudentId(),
				stu.getStudentName(),stu.getContactName());
		this.stuList.add(classstu);
	}
	public void AddClassStu(int studentId,String studentName,String contactName)
	{
		ClassStu classstu = new ClassStu(this.classId,studentId,studentName,contactName);
		this.stuList.add(classstu);
	}
	public void AddClassUserId(int userId)
	{
		// Duplicates are accepted; DeleteClassUserId later removes only the first occurrence.
		this.userIdList.add(userId);
	}
	public void AddClassStuId(int stuId)
	{
		this.stuIdList.add(stuId);
	}
	public boolean DeleteClassUserId(int userId)
	{
		for(int i = 0;i < this.userIdList.size();i++)
		{
			// The Integer from the list is unboxed for ==, so values are compared, not references.
			if(this.userIdList.get(i) == userId)
			{
				// remove(i) uses the int-index overload, so it removes by position; returning at
				// once avoids skipping the element that shifts into index i.
				this.userIdList.remove(i);
				return true;
			}
				
		}
		return false;
	}
	public boolean DeleteClassStuId(int stuId)
	{
		for(int i = 0;i < this.stuIdList.size();i++)
		{
			if(this.stuIdList.get(i) == stuId)
			{
				this.stuIdList.remove(i);
				return true;
			}
				
		}
		return false;
	}
	public void DeleteClassUserIdAll()
	{
		this.userIdList.clear();
	}
	public void DeleteClassStuIdAll()
	{
		this.stuIdList.clear();
	}
	/**
	 * Returns the internal list itself, so a caller that edits it changes this item's ids
	 * directly.
	 */
	public ArrayList<Integer> GetClassUserIdList()
	{
		return this.userIdList;
	}
	public ArrayList<Integer> GetClassStuIdList()
	{
		return this.stuIdList;
	}
	/**
	 * Returns the first user whose id matches, or null when none does, including when the list is
	 * empty.
	 */
	public ClassUser GetClassUserById(int userId)
	{
		for(int i = 0; i < this.userList.size(); i++)
		{
			if(this.userList.get(i).getUserId() == userId)
			{
				return this.userList.get(i);
			}
		}
		return null;
	}
	public ClassUser GetClassUserByPosition(int position)
	{
		// Throws IndexOutOfBoundsException for a position outside 0 to GetClassUserCount() - 1.
		return this.userList.get(position);
	}
	public int GetClassUserCount()
	{
		return this.userList.size();
	}
	public boolean DeleteClassUser(int userId)
	{
		boolean flag = false;
		for(int i = 0 ; i < this.userList.size(); i++)
		{
			if(this.userList.get(i).getUserId() == userId)
			{
				// The break stops after the first match, so other entries with the same userId
				// stay in the list.
				this.userList.remove(i);
				flag = true;
				break;
			}
		}
		return flag;
	}
	public ClassStu GetClassStuById(int studentId)
	{
		for(int i = 0; i < this.stuList.size(); i++)
		{
			if(this.stuList.get(i).getStudentId() == studentId)
			{
				return this.stuList.get(i);
			}
		}
		return null;
	}
	public ClassStu GetClassStuByPosition(int position)
	{
		return this.stuList.get(position);
	}
	public int GetClassStuCount()
	{
		return this.stuList.size();
	}
	public boolean DeleteClassStu(int studentId)
	{
		boolean flag = false;
		for(int i = 0 ; i < this.stuList.size(); i++)
		{
			if(this.stuList.get(i).getStudentId() == studentId)
			{
				this.stuList.remove(i);
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	public void SetClassId(int classId)
	{
		// Records already in userList or stuList keep their old classId; only users added
		// afterwards, and students added by their fields, pick up the new value.
		this.classId = classId;
	}
	public int getClassId()
	{
		return this.classId;
	}
	public void SetClassName(String className)
	{
		this.className = className;
	}
	public String getClassName()
	{
		return this.className;
	}
	public void SetTeacherId(int teacherId)
	{
		this.teacherId = teacherId;
	}
	public int getTeacherId()
	{
		return this.teacherId;
	}
	public void SetTeacherName(String teacherName)
	{
		this.teacherName = teacherName;
	}
	public String getTeacherName()
	{
		return this.teacherName;
	}
	public void SetTeacherTel(String teacherTel)
	{
		this.teacherTel = teacherTel;
	}
	public String getTeacherTel()
	{
		return this.teacherTel;
	}
	public void SetTeacherHead(String teacherHead)
	{
		this.teacherHead = teacherHead;
	}
	public String getTeacherHead()
	{
		return this.teacherHead;
	}
}
