/*
 * Draws a horizontal row of page-indicator dots, one ImageView per page, with the current page's
 * dot using the selected drawable and every other dot the unselected one.
 */
package cn.mivanix.android.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mivanix.android.R;

public class PageControlView  extends LinearLayout{
	private Context context;
	public int count;//页面个数
	public int[] image = {
			R.drawable.index_page_control_u,
			R.drawable.index_page_control_s};//页面图片资源（未选中/选中）
	public PageControlView(Context context) {
		super(context);
		this.context = context;
	}
	
	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	/**
	 * 创建页面控制分割点
	 * @param index 当前页面序号（从0开始）
	 */
	public void generatePageControl(int index) {
		// Clears the old dots first so that repeated calls rebuild the row instead of appending to
		// it. count must be set before calling, and an index outside 0..count-1 leaves every dot
		// unselected.
		this.removeAllViews();
		for(int i=0; i<this.count; i++){
			ImageView pageControl = new ImageView(context);
			if(i != index){
				pageControl.setImageResource(image[0]);
			}else{
				pageControl.setImageResource(image[1]);
			}
 
			LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			pa.setMargins(0, 0, 10, 0);
			pageControl.setLayoutParams(pa);
			this.addView(pageControl);
		}
	}
	
}
