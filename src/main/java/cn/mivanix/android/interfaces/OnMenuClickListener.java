package cn.mivanix.android.interfaces;

/**
 *
 * 监听菜单响应事件接口
 */
public interface OnMenuClickListener {

	/**
	 * 处理菜单item被点击时需要完成的操作
	 */
	public void onMenuClick();
	
}
