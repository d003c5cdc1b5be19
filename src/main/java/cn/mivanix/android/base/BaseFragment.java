/*
 * Base for the main screen's tab pages. A subclass sets mView, then implements findViewById() and
 * setListener() against it. The host's back and menu keys arrive through the two listener
 * interfaces. The sliding-menu helpers assume the host activity is a SlidingActivityBase.
 */
package cn.mivanix.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.mivanix.android.fragment.SlidingActivityBase;
import cn.mivanix.android.interfaces.OnBackClickListener;
import cn.mivanix.android.interfaces.OnMenuClickListener;

/**
 * 主界面各标签页的父类. 宿主页面的返回键和菜单键交给当前标签页处理.
 */
public abstract class BaseFragment extends Fragment implements OnBackClickListener, OnMenuClickListener {

	protected Context mContext;
	protected View mView;

	public BaseFragment() {
	}

	/**
	 * Only the context is kept. When the no-argument constructor is used, as the framework does
	 * when it recreates a fragment, mContext stays null.
	 */
	public BaseFragment(BaseApplication application, Activity activity, Context context) {
		mContext = context;
	}

	/**
	 * 找到 mView 中的控件
	 */
	protected abstract void findViewById();

	/**
	 * 设置控件的监听器
	 */
	protected abstract void setListener();

	protected View findViewById(int id) {
		// Throws a NullPointerException if called before the subclass has assigned mView.
		return mView.findViewById(id);
	}

	/**
	 * 侧滑菜单是否正在显示
	 */
	protected boolean isMenuShow() {
		return ((SlidingActivityBase) getActivity()).getSlidingMenu().isMenuShowing();
	}

	protected void showSlidingMenu() {
		((SlidingActivityBase) getActivity()).showMenu();
	}

	/**
	 * 带参数打开页面, bundle 可为 null
	 */
	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * 打开页面并等待结果, 结果回到本标签页的 onActivityResult
	 */
	public void startActivityForResultBase(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}
}
