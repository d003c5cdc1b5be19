package cn.mivanix.android.interfaces;

/**
 *
 * 监听返回按钮响应事件接口
 */
public interface OnBackClickListener {

	/**
	 * 处理返回按钮被点击时需要完成的操作
	 */
	public void onBackClick();
	
}
