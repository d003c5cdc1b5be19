/*
 * Mutable record for one chat message: sender and receiver ids, names and head images, a class id,
 * date, type, content and a thumb. It also has a row id, a timestamp and a sender style. Setters
 * store values as given and getters return them unchanged. The int fields start at 0, and the
 * strings plus the boxed row id and timestamp start at null.
 */
package cn.mivanix.android.tool;

public class ChatInfo{
    private int msg_id = 0;
    private int send_id = 0;
    private String send_name = null;
    private String send_head = null;
    private int rece_id = 0;
    private String rece_name = null;
    private String rece_head = null;
    private int class_id = 0;
    /**
     * The message date is a plain string; no format is checked here.
     */
    private String msg_date = null;
    /**
     * msg_type is stored as given; this class maps it to nothing.
     */
    private int msg_type = 0;
    private String msg_content = null;
    private String thumb = null;
    /**
     * rowid and timestamp are boxed, so null marks them unset, unlike the int ids, which default
     * to 0.
     */
    private Integer rowid;
    private Long timestamp;//时间戳
    
    public ChatInfo(){
    }

    public Integer getRowid() {
        return rowid;
    }

    public void setRowid(Integer rowid) {
        this.rowid = rowid;
    }
    
    public void setMsg_id(int msg_id){
        this.msg_id = msg_id;
    }
    
    public int getMsg_id(){
        return this.msg_id;
    }
    
    public void setSend_id(int send_id){
        this.send_id = send_id;
    }
    
    public int getSend_id(){
        return this.send_id;
    }
    
    public void setSend_name(String send_name){
        this.send_name = send_name;
    }
    
    public String getSend_name(){
        return this.send_name;
    }
    
    public void setSend_head(String send_head){
        this.send_head = send_head;
    }
    
    public String getSend_head(){
        return this.send_head;
    }
    
    public void setRece_id(int rece_id){
        this.rece_id = rece_id;
    }
    
    
    
    public int getRece_id(){
        return this.rece_id;
    }
    
    public void setRece_name(String rece_name){
        this.rece_name = rece_name;
    }
    
    public String getRece_name(){
        return this.rece_name;
    }
    
    public void setRece_head(String rece_head){
        this.rece_head = rece_head;
    }
    
    public String getRece_head(){
        return this.rece_head;
    }
    
    public void setClass_id(int class_id){
        this.class_id = class_id;
    }
    
    public int getClass_id(){
        return this.class_id;
    }
    
    public void setMsg_date(String msg_date){
        this.msg_date = msg_date;
    }
    
    public String getMsg_date(){
        return this.msg_date;
    }
    
    public void setMsg_type(int msg_type){
        this.msg_type = msg_type;
    }
    
    public int getMsg_type(){
        return this.msg_type;
    }
    
    public void setMsg_content(String msg_content){
        this.msg_content = msg_content;
    }
    
    public String getMsg_content(){
        return this.msg_content;
    }
    
    public String getThumb() {
        return thumb;
    }
    
    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
    public Long getTimestamp() {
        return this.timestamp;
    }
    
    public void setTimestamp(Long time) {
        this.timestamp = time;
    }
    
    /**
     * senderStyle is declared at the end of the class but is an ordinary int field that starts at
     * 0.
     */
    public int getSenderStyle() {
        return this.senderStyle;
    }
    
    public void setSenderStyle(int senderStyle) {
        this.senderStyle = senderStyle;
    }

    private int senderStyle;
}
