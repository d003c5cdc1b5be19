/*
 * Holds one bbt record: an int id, date and content strings, a row id for the list database table,
 * and a timestamp. Setters store values as given and getters return them unchanged.
 */
package cn.mivanix.android.tool;

public class BbtInfo{
    private int bbt_id = 0;
    private String bbt_date = null;
    private String bbt_content = null;
    /**
     * rowid and timestamp are boxed, so null means unset, whereas bbt_id falls back to 0.
     */
    private Integer rowid;//列表数据库表的id
    private Long timestamp;//时间戳
    
    public Integer getRowid() {
        return rowid;
    }

    public void setRowid(Integer rowid) {
        this.rowid = rowid;
    }
    
    public void setBbt_id(int bbt_id){
        this.bbt_id = bbt_id;
    }
    
    public int getBbt_id(){
        return this.bbt_id;
    }
    
    public void setBbt_date(String bbt_date){
        this.bbt_date = bbt_date;
    }
    
    
    
    public String getBbt_date(){
        return this.bbt_date;//这里的 bbt_date类型已经变成了 string
    }
    
    
    public void setBbt_content(String bbt_content){
        this.bbt_content = bbt_content;
    }
    
    public String getBbt_content(){
        return this.bbt_content;
    }
    
    public Long getTimestamp() {
        return this.timestamp;
    }
    
    public void setTimestamp(Long time) {
        this.timestamp = time;
    }
    
}
