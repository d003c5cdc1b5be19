/*
 * Application subclass with a static Context slot; this class never assigns it, so it stays null
 * until other code sets it.
 */
package cn.mivanix.android.tool;

import android.content.Context;

import cn.mivanix.android.base.BaseApplication;

public class App extends BaseApplication {
	
	public static Context mContext = null;

}
