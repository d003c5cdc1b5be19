package cn.mivanix.android.interfaces;

/**
 * 規範化BaseActivity
 * 将Activity中可能存在的操作归类
 *
 */
public interface IBaseActivity {
	
	/**
	 * 初始化
	 */
	public void init();
	
	/**
	 * 刷新
	 * @param param
	 */
	public void refresh(Object ...param);
}
