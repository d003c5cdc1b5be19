/*
 * Base for every screen: it caches the application object and wraps how other screens are started,
 * with optional extras.
 */
package cn.mivanix.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 所有页面的父类
 */
public class BaseActivity extends Activity {

	protected BaseApplication mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses may read mApplication only after calling super.onCreate. The cast throws if
		// the running application is not a BaseApplication.
		mApplication = (BaseApplication) getApplication();
	}

	/**
	 * 打开页面并等待结果, 结果回到本页面的 onActivityResult
	 */
	public void startActivityForResultBase(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 带参数打开页面, bundle 可为 null
	 */
	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}
