/*
 * Mutable record for one lesson entry: lesson, organisation, student, contact, class, teacher and
 * manager fields as strings, with ids, a code and a user id as ints. Each setter stores its
 * argument as given, including null, and nothing is validated or derived. Each getter returns the
 * field unchanged, so the object only carries values between the code that fills it and the code
 * that reads it.
 */
package cn.mivanix.android.tool;

public class AddLessonItem{
    private String lessonname;
    private String orgname;
    private String stuname;
    private String contactname;
    /**
     * Start and end times are plain strings; no format is checked or parsed here.
     */
    private String endtime;
    private String starttime;
    private String classname;
    private String teachertel;
    private String teachername;
    private String managername;
    private String managertel;
    /**
     * The id fields start at 0, so an unset id reads the same as an id explicitly set to 0.
     */
    private int lessonId;
    private int classId;
    private int studentid;
    private String headname;
    /**
     * The field order differs from the constructor's assignment order, which has no effect because
     * each field is assigned by name.
     */
    private int orgid ;
    private int teacherid;
    private String teacherhead;
    /**
     * code is stored and returned unchanged; this class gives it no meaning and no range.
     */
    private int code;
    private int user_id;
    
    /**
     * Sets the same null and zero values Java gives fields by default.
     */
    public AddLessonItem(){
        lessonname=null;
        orgname=null;
        stuname=null;
        contactname=null;
        endtime=null;
        starttime=null;
        classname=null;
        teachertel=null;
        managertel=null;
        teachername=null;
        managername=null;
        lessonId=0;
        classId=0;
        studentid=0;
        headname=null;
        orgid=0;
        teacherid=0;
        teacherhead=null;
        code=0;
        user_id = 0;
    }      
    public void setCode(int code){
        this.code = code;
    }
    public int getCode(){
        return this.code;
    }
    /**
     * teacherhead and headname are separate fields with their own accessors; setting one does not
     * touch the other.
     */
    public void setTeacherhead(String teacherhead){
        this.teacherhead = teacherhead;
    }
    public String getTeacherhead(){
        return this.teacherhead;
    }
    public void setTeacherid(int teacherid){
        this.teacherid = teacherid;
    }
    public int getTeacherid(){
        return this.teacherid;
    }
    public void setOrgid(int orgid){
        this.orgid = orgid;
    }
    public int getOrgid(){
        return this.orgid;
    }
    public void setHeadname(String headname){
        this.headname = headname;
    }
    public String getHeadname(){
        return this.headname;
    }
    public void setStudentid(int studentid){
        this.studentid = studentid;
    }
    public int getStudentid(){
        return this.studentid;
    }
    public void setLessonname(String lessonname){
        this.lessonname = lessonname;
    }
    public String getLessonname(){
        return this.lessonname;
    }
    public void setOrgname(String orgname){
        this.orgname = orgname;
    }
    public String getOrgname(){
        return this.orgname;
    }
    public void setStuname(String stuname){
        this.stuname = stuname;
    }
    public String getStuname(){
        return this.stuname;
    }
    public void setContactname(String contactname){
        this.contactname = contactname;
    }
    public String getContactname(){
        return this.contactname;
    }
    public void setEndtime(String endtime){
        this.endtime = endtime;
    }
    public String getEndtime(){
        return this.endtime;
    }
    public void setStarttime(String starttime){
        this.starttime = starttime;
    }
    public String getStarttime(){
        return this.starttime;
    }
    public void setClassname(String classname){
        this.classname = classname;
    }
    public String getClassname(){
        return this.classname;
    }
    public void setTeachertel(String teachertel){
        this.teachertel = teachertel;
    }
    public String getTeachertel(){
        return this.teachertel;
    }
    public void setTeachername(String teachername){
        this.teachername = teachername;
    }
    public String getTeachername(){
        return this.teachername;
    }
    public void setManagername(String managername){
        this.managername = managername;
    }
    public String getManagername(){
        return this.managername;
    }
    public void setManagertel(String managertel){
        this.managertel = managertel;
    }
    public String getManagertel(){
        return this.managertel;
    }
    public void setLessonId(int lessonId){
        this.lessonId = lessonId;
    }
    public int getLessonId(){
        return this.lessonId;
    }
    public void setClassId(int classId){
        this.classId = classId;
    }
    public int getClassId(){
        return this.classId;
    }
    /**
     * The accessors are named UserId while the field is user_id.
     */
    public void setUserId(int user_id){
        this.user_id = user_id;
    }
    public int getUserId(){
        return this.user_id;
    }
}
