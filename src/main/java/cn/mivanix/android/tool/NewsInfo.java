/*
 * Mirrors one news record: an id, a date, three numbered summary, url and picture strings, a row
 * id and a timestamp. Each value has its own getter and setter and nothing checks or links them,
 * so a summary without its url or picture is stored as given.
 */
package cn.mivanix.android.tool;

public class NewsInfo {
	//news info maper
	private int news_id;
	private String news_date;
	/**
	 * The sum, url and pic fields come in three numbered groups; the index ties a summary to its
	 * url and picture only by naming, and each is set separately.
	 */
	private String news_sum1;
	private String news_sum2;
	private String news_sum3;
	private String news_url1;
	private String news_url2;
	private String news_url3;
	private String news_pic1;
	private String news_pic2;
	private String news_pic3;
	/**
	 * rowid and timestamp are boxed types, so they stay null until set, unlike news_id, which
	 * starts at 0; unboxing a null value into int or long throws NullPointerException.
	 */
	private Integer rowid;
	private Long timestamp;
	
	public Integer getRowid() {
		return rowid;
	}
	public void setRowid(Integer rowid) {
		this.rowid = rowid;
	}
	/**
	 * The accessors for news_id are named setNew_id and getNew_id, without the s, and callers must
	 * use those names.
	 */
	public void setNew_id(int news_id)
	{
		this.news_id = news_id;
	}
	public int getNew_id()
	{
		return this.news_id;
	}
	public void setNews_date(String news_date)
	{
		this.news_date = news_date;
	}
	public String getNews_date()
	{
		return this.news_date;
	}
	public void setNews_sum1(String news_sum1)
	{
		this.news_sum1 = news_sum1;
	}
	public String getNews_sum1()
	{
		return this.news_sum1;
	}
	public void setNews_sum2(String news_sum2)
	{
		this.news_sum2 = news_sum2;
	}
	public String getNews_sum2()
	{
		return this.news_sum2;
	}
	public void setNews_sum3(String news_sum3)
	{
		this.news_sum3 = news_sum3;
	}
	public String getNews_sum3()
	{
		return this.news_sum3;
	}
	public void setNews_url1(String news_url1)
	{
		this.news_url1 = news_url1;
	}
	public String getNews_url1()
	{
		return this.news_url1;
	}
	public void setNews_url2(String news_url2)
	{
		this.news_url2 = news_url2;
	}
	public String getNews_url2()
	{
		return this.news_url2;
	}
	public void setNews_url3(String news_url3)
	{
		this.news_url3 = news_url3;
	}
	public String getNews_url3()
	{
		return this.news_url3;
	}
	public void setNews_pic1(String news_pic1)
	{
		this.news_pic1 = news_pic1;
	}
	public String getNews_pic1()
	{
		return this.news_pic1;
	}
	public void setNews_pic2(String news_pic2)
	{
		this.news_pic2 = news_pic2;
	}
	public String getNews_pic2()
	{
		return this.news_pic2;
	}
	public void setNews_pic3(String news_pic3)
	{
		this.news_pic3 = news_pic3;
	}
	public String getNews_pic3()
	{
		return this.news_pic3;
	}
	public Long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
}
