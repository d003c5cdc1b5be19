/*
 * Shows a web page full screen in a WebView, starting from the "url" extra that the news list puts
 * in the intent. Links tapped inside the page go through loadurl, which sends message 0 to show a
 * spinner, and the page's progress reaching 100 sends message 1 to hide it. The back key steps
 * through the WebView's history before it finishes the activity. Analytics page tracking and a
 * static flag follow the lifecycle callbacks.
 */
package cn.mivanix.android.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.mivanix.android.R;
import cn.mivanix.android.custom.Constants;

import com.umeng.analytics.MobclickAgent;

public class NewsWebViewActivity extends Activity  {

	ProgressDialog pd;
	Handler handler;
	WebView wv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.news_webview);
		// init has to follow setContentView, because it finds the WebView in that layout.
		init();
		Bundle extras = this.getIntent().getExtras();
		String url = extras.getString("url");
		// A URL with "http:" or "https:" anywhere in it loads unchanged. Any other URL, such as
		// "news/1.html", is loaded as Constants.HTTP + "news/1.html".
		if (url.contains("http:") || url.contains("https:")) {
            wv.loadUrl(url);
        } else {
            wv.loadUrl(Constants.HTTP + url);
        }
	}

	public void init() {
		pd = new ProgressDialog(NewsWebViewActivity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("正在加载,请稍后...");
		// The handler is created on the main thread, so the dialog is touched only there. Any what
		// value other than 0 or 1 is ignored.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();

						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		wv = (WebView) findViewById(R.id.wv);

		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true tells the WebView the app has handled the link, so the link loads
				// only through loadurl.
				loadurl(view, url);
				return true;
			}

		});
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		WebSettings webSettings = wv.getSettings();
        wv.getSettings();
        // 设置 缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);    
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back moves to the previous page while any remain, then finishes the activity. Other keys
		// get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			wv.goBack(); // goBack()表示返回WebView的上一页面

		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				ConfirmExit();// 按退出键时退出

			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		}

		return ret;
	}

	/**
	 * 按退出键时退出
	 */
	public void ConfirmExit() {
		finish();
	}


	/**
	 * The worker thread only sends message 0, then posts the load back to the view's thread,
	 * because WebView calls must run there.
	 */
	public void loadurl(final WebView view, final String url) {
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(0);
				// WebView 只能在主线程中调用
				view.post(new Runnable() {
					public void run() {
						view.loadUrl(url);
					}
				});

			}

		}.start();
	}

	/**
	 * This is true from onResume until onStop.
	 */
	public static boolean oncreat = false;

	@Override
	protected void onStop() {
		super.onStop();
		oncreat = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AddContact");
		MobclickAgent.onResume(this);
		oncreat = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddContact");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog before destruction keeps its window from outliving the activity.
		pd.dismiss();
		super.onDestroy();
	}
}
