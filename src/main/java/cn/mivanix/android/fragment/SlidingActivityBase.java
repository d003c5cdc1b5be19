package cn.mivanix.android.fragment;

import android.view.View;
import android.view.ViewGroup;

/**
 *
 * SlideMenu抽象接口
 */
public interface SlidingActivityBase {

	/**
	 * 切换
	 */
	public void toggle();

	/**
	 * 显示含有内容的视图
	 */
	public void showContent();

	/**
	 * 显示包含 menu的视图
	 */
	public void showMenu();

	/**
	 * 显示次菜单视图
	 */
	public void showSecondaryMenu();

	/**
	 * 设置内容视图
	 */
	public void setBehindContentView(View view);

	/**
     * Set the content view to an explicit view. If the content view is to be
     * SlidingMenu's behind view, it gets set to this view.
     *
     * @param view The desired content to display.
     * @param layoutParams Layout parameters for the view.
     */
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);
	
	/**
     * Set the content view to an explicit view. If the content view is to be
     * SlidingMenu's behind view, it gets set to this view.
     *
     * @param layoutResID The desired content layout resource to display.
     */
	public void setBehindContentView(int layoutResID);

	/**
     * Returns the SlidingMenu object.
     *
     * @return The SlidingMenu, null if the SlidingActivityHelper hasn't been
     *         initialized yet.
     */
	public SlidingMenu getSlidingMenu();

	/**
	 * 启用顶栏：允许从 the
	 * ActionBar区域滑动
	 * @param b
	 */
	public void setSlidingActionBarEnabled(boolean b);

}
