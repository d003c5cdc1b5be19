/*
 * Holds one news item: a date, an id, and parallel summary, url and picture slots indexed from
 * zero. The default constructor allocates three slots for each; the four-argument one stores the
 * given arrays as they are. The indexed accessors check the position against count and return null
 * or false when it is too large.
 */
package cn.mivanix.android.news;

public class NewsMsgEntity {

	private static final String TAG = NewsMsgEntity.class.getSimpleName();

	private String date;
	private String[] summary;
	private String[] url;
	private String[] pic;
	/**
	 * Upper bound for the indexed accessors and the slot count of the default constructor.
	 */
	private int count = 3 ;
	private int news_id;

	private boolean isComMeg = true;

	private int type = 0;

	public NewsMsgEntity() {
		summary = new String[count];
		url = new String[count];
		pic = new String[count];
	}

	/**
	 * count stays 3 here, whatever the lengths of the given arrays.
	 */
	public NewsMsgEntity(String date, String[] Summary, String[] Url, String[] Pic) {
		this.date = date;
		this.summary = Summary;
		this.url= Url;
		this.pic = Pic;
	}
	
	public int getNews_id() {
		return news_id;
	}

	public void setNews_id(int news_id) {
		this.news_id = news_id;
	}
	
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	

	public String[] getSummary() {
		return summary;
	}

	/**
	 * With the default count, getSummary(3) returns null instead of reading the array.
	 */
	public String getSummary(int position) {
		if (position >= count)
			return null;		
		return summary[position];
	}

	public void setSummary(String[] Summary) {
		this.summary = Summary;
	}
	
	/**
	 * Returns false and leaves the array unchanged when position is at least count, so a fourth
	 * piece set by processNewNews is dropped.
	 */
	public boolean setSummary(int position,String Summary) {
		
		if (position >= count)
			return false;		
		this.summary[position] = Summary;	
		return true;
	}
	
	public String[] getUrl() {
		return url;
	}

	public String getUrl(int position) {
		if (position >= count)
			return null;
		return url[position];
	}

	public void setUrl(String[] url) {
		this.url = url;
	}
	
	public boolean setUrl(int position,String Url) {
		
		if (position >= count)
			return false;
		
		this.url[position] = Url;	
		return true;
	}
	
	public String[] getPic() {
		return pic;
	}

	public String getPic(int position) {
		if (position >= count)
			return null;
		return pic[position];
	}

	public void setPic(String[] pic) {
		this.pic = pic;
	}
	
	public boolean setPic(int position,String Pic) {
		
		if (position >= count)
			return false;
		
		this.pic[position] = Pic;	
		return true;
	}

	/**
	 * Returns isComMeg, which is true unless setMsgType changed it.
	 */
	public boolean getMsgType() {
		return isComMeg;
	}

	public void setMsgType(boolean isComMsg) {
		isComMeg = isComMsg;
	}

	public int getType() {
		return type;
	}

	public void setType(int nType) {
		this.type = nType;
	}

}
