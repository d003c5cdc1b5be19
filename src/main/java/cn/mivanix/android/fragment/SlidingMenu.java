/*
 * Stacks a menu under a content view. showMenu makes the menu visible and slides the content right
 * by three quarters of this view's width. showContent hides the menu and slides the content back,
 * and toggle picks whichever applies.
 */
package cn.mivanix.android.fragment;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单: 菜单在后, 内容在前. 显示菜单时内容向右滑开, 露出菜单.
 */
public class SlidingMenu extends FrameLayout {

	private View menu;
	private View content;
	private boolean menuShowing = false;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// A menu set later takes the current state, so setMenu and showMenu work in either order.
		menu.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		menuShowing = true;
		if (menu != null) {
			menu.setVisibility(VISIBLE);
		}
		if (content != null) {
			// Uses the width at call time; for example, 0.75 × 1080 gives 810 px. Before layout
			// the width is 0 and the content does not move.
			content.setTranslationX(getWidth() * 0.75f);
		}
	}

	public void showContent() {
		menuShowing = false;
		if (menu != null) {
			menu.setVisibility(INVISIBLE);
		}
		if (content != null) {
			content.setTranslationX(0);
		}
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}
}
