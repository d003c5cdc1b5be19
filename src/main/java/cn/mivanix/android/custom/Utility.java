/*
 * Posts forms over HTTP and keeps one shared progress dialog. getJSONData sends a Cookie header
 * taken from the caller or the saved "cookie" preference, then stores the cookies the response
 * sets for the next call. showProgressDialog closes any previous dialog first, so at most one is
 * open through these methods.
 */
package cn.mivanix.android.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import cn.mivanix.android.tool.Util;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络请求与进度框
 */
public class Utility {

	private static ProgressDialog progressDialog;

	/**
	 * 以保存的 cookie 提交表单
	 */
	public static String getJSONData(String url, List<NameValuePair> params) throws Exception {
		return getJSONData(url, null, params);
	}

	/**
	 * POST 表单, 返回应答正文, 非 200 时返回 null. cookie 为 "n=v;" 形式, 或只有会话 id;
	 * 为空时 (例如重启后还没有会话 id) 用保存的 cookie.
	 * 应答带来的 cookie 以 "n=v;" 存入 "sysconfig" 的 "cookie".
	 */
	public static String getJSONData(String url, String cookie, List<NameValuePair> params) throws Exception {
		// A null or empty cookie falls back to the saved one; if none is saved, no Cookie header
		// is sent.
		cookie = TextUtils.isEmpty(cookie) ? Util.getPreference("cookie") : cookie;
		HttpParams httpParams = new BasicHttpParams();
		// The connect wait and the read wait are both 8 seconds; a timeout throws to the caller.
		HttpConnectionParams.setConnectionTimeout(httpParams, 8000);
		HttpConnectionParams.setSoTimeout(httpParams, 8000);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost post = new HttpPost(url);
		if (!TextUtils.isEmpty(cookie)) {
			// A bare value is treated as a session id, so "abc" becomes "JSESSIONID=abc", while
			// "a=1;b=2;" is sent as given.
			post.setHeader("Cookie", cookie.contains("=") ? cookie : "JSESSIONID=" + cookie);
		}
		if (params != null) {
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		}
		HttpResponse response = httpClient.execute(post);
		// Any status other than 200 returns null and leaves the saved cookie untouched.
		if (response.getStatusLine().getStatusCode() != 200) {
			return null;
		}
		String body = EntityUtils.toString(response.getEntity(), "UTF-8").trim();
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		if (!cookies.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Cookie c : cookies) {
				// Each call uses a new client, so only this response's cookies are stored. If the
				// response sets none, the saved value stays.
				sb.append(c.getName()).append('=').append(c.getValue()).append(';');
			}
			Util.savePreference("cookie", sb.toString());
		}
		return body;
	}

	public static void showProgressDialog(Context context, String message) {
		closeProgressDialog();
		progressDialog = ProgressDialog.show(context, null, message, true, true);
	}

	public static void closeProgressDialog() {
		if (progressDialog != null) {
			try {
				// Any exception from dismiss is ignored, so the reference below is still cleared.
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			progressDialog = null;
		}
	}
}
