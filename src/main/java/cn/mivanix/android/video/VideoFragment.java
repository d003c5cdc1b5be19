/*
 * Serializable holder for one video segment: seconds, url, index and size are each set through a
 * setter, and seconds, url and index are read back through getters.
 */
package cn.mivanix.android.video;

/**
 * 视频分段
 */
public class VideoFragment implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private int seconds;
	private String url;
	private int index;
	private int size;

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
