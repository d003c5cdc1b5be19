/*
 * Mutable record for one lesson application: lesson, organisation, student, contact, teacher,
 * address and price details, mostly as strings, with ids, a pay flag and a type as ints. Setters
 * store values as given and getters return them unchanged, with no parsing or validation. The
 * constructor sets most fields to null or zero, and the rest start at Java's defaults.
 */
package cn.mivanix.android.tool;

public class ApplyLessonItem {
    private int lessonid;
    private String lessonname;
    private String orgname;
    private String stuname;
    private String contactname;
    /**
     * Times are plain strings; nothing here checks or parses their format.
     */
    private String applytime;
    private String endtime;
    private String address;
    private String teachername;
    private String tel;
    /**
     * free, money and price are strings, so no arithmetic or number format is applied to them in
     * this class.
     */
    private String free;
    private String headname;
    private String money;
    private int user_id;
    private String price;
    /**
     * pay is an int with no range check; the constructor sets it to 0.
     */
    private int pay;
    /**
     * studentid and type are not set in the constructor but still start at 0 as int fields.
     */
    private int studentid; 
    private int type;
    
    public ApplyLessonItem(){
        this.lessonid = 0;
        this.lessonname = null;
        this.orgname = null;
        this.stuname = null;
        this.contactname = null;
        this.applytime = null;
        this.endtime = null;
        this.address = null;
        this.teachername = null;
        this.tel = null;
        this.free = null;
        this.headname = null;
        this.money = null;
        this.user_id = 0;
        this.price = null;
        this.pay = 0;
    }
    
    public void setType(int type){
        this.type = type;
    }
    
    public int getType(){
        return this.type;
    }
    
    public void setStudentid(int studentid){
        this.studentid = studentid;
    }
    
    public int getStudentid(){
        return this.studentid;
    }
    
    public void setLessonid(int lessonid){
        this.lessonid = lessonid;
    }
    
    public int getLessonid(){
        return this.lessonid;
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
    
    public void setApplytime(String applytime){
        this.applytime = applytime;
    }
    
    public String getApplytime(){
        return this.applytime;
    }
    
    public void setEndtime(String endtime){
        this.endtime = endtime;
    }
    
    public String getEndtime(){
        return this.endtime;
    }
    
    public void setAddress(String address){
        this.address = address;
    }
    
    public String getAddress(){
        return this.address;
    }
    
    /**
     * The parameter is named teacher but is stored in teachername.
     */
    public void setTeachername(String teacher){
        this.teachername = teacher;
    }
    
    public String getTeachername(){
        return this.teachername;
    }
    
    public void setTel(String tel){
        this.tel = tel;
    }
    
    public String getTel(){
        return this.tel;
    }
    
    public void setFree(String free){
        this.free = free;
    }
    
    public String getFree(){
        return this.free;
    }
    
    public void setHeadname(String headname){
        this.headname = headname;
    }
    
    public String getHeadname(){
        return this.headname;
    }

    public void setMoney(String money) {
        this.money = money;
    }
    public String getMoney() {
        return money;
    }
    
    /**
     * The accessors are named Userid while the field is user_id.
     */
    public void setUserid(int user_id) {
        this.user_id = user_id;
    }
    
    public int getUserid() {
        return user_id;
    }
    
    public void setPrice(String price) {
        this.price = price;
    }
    
    public String getPrice() {
        return price;
    }
    
    public void setPay(int pay) {
        this.pay = pay;
    }
    
    public int getPay() {
        return pay;
    }
    
}
