/*
 * Handles a broadcast by starting a background thread that, when the "sysconfig" preferences hold
 * both a cookie and a password, posts the stored region code to the getNewInfo endpoint and caches
 * any returned carousel ads. The ad entries are copied into an AdInfo, which is Java-serialized,
 * Base64-encoded and committed under "dclass::AdInfo" in the "base64" preferences. onReceive sets
 * the context, database helper and preferences fields before starting the thread, and the thread
 * reads them afterwards. A notification that opens MenuFragmentActivity is posted only when the
 * info field holds non-empty text.
 */
package cn.mivanix.android.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import cn.mivanix.android.R;
import cn.mivanix.android.custom.Constants;
import cn.mivanix.android.debug.Debug;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.tool.AdInfo;
import cn.mivanix.android.tool.Util;
import cn.mivanix.android.view.MenuFragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerReceiver extends BroadcastReceiver {
    private static final String TAG = TimerReceiver.class.getSimpleName();
    private TimerReceiver instance = this;
    private Context mContext;
    
    /**
     * Full endpoint address, built by appending the path to the shared Constants.HTTP prefix; the
     * POST in onReceive targets it.
     */
    private final String GET_NEW_INFO = Constants.HTTP+"app/test/getNewInfo";
    /**
     * Notification text; when it is null or empty the worker only logs that there is no update.
     */
    String info = null;
    private DataBaseHelper mDataBaseHelper;
    /**
     * The private "sysconfig" preferences, read for the cookie, password and region code.
     */
    private SharedPreferences mDefaultPrefs;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
            // These fields are written before Thread.start, so the language guarantees the worker
            // sees them as set here.
            mContext = context;
            mDataBaseHelper = new DataBaseHelper(mContext);
            mDefaultPrefs = context.getSharedPreferences("sysconfig", Activity.MODE_PRIVATE);
            Debug.println("mNewsInfoList.size(): ++++++++++++++++++++++++++");
            // The network work runs off the calling thread; onReceive returns right after start
            // and does not wait for it.
            new Thread() {
                @Override
                public void run() {
                    // The request and the notification step both sit inside this check and the
                    // password check below, so a missing or empty cookie or password skips all of
                    // them.
                    if(!"".equals(mDefaultPrefs.getString("cookie", ""))){
                        // The password is only tested for presence; its value is not sent in the
                        // request.
                        if ("".equals(mDefaultPrefs.getString("password", ""))) {
                            Debug.println("没有密码");
                        }
                        else {
                            try {
                                HttpParams parms = new BasicHttpParams();
                                parms.setParameter("charset", HTTP.UTF_8);
                                // Connect and read each time out after 18000 ms, that is 18
                                // seconds.
                                HttpConnectionParams.setConnectionTimeout(parms, 18000);
                                HttpConnectionParams.setSoTimeout(parms, 18000);
                                HttpClient httpclient = new DefaultHttpClient(parms);
                                HttpPost httppost = new HttpPost(GET_NEW_INFO);
                                // The saved cookie string goes out as the Cookie header; no login
                                // credentials are put in the body.
                                String cook = mDefaultPrefs.getString("cookie", "");
                                httppost.setHeader("Cookie", cook);
                                httppost.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                                httppost.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "utf-8");
                                JSONObject obj = new JSONObject();
                                // Without a stored region code the section code "0" is sent, so
                                // the JSON becomes {"sectioncode":"0"}.
                                if (mDefaultPrefs.getString("regionsCode", null) == null) {
                                    obj.put("sectioncode", "0");
                                }
                                else {
                                    obj.put("sectioncode", mDefaultPrefs.getString("regionsCode", null));
                                }
                                List<NameValuePair> params = new ArrayList<NameValuePair>();
                                // The JSON travels as a single form field named getNewInfo,
                                // URL-encoded as UTF-8, so the body is getNewInfo= followed by the
                                // encoded JSON text.
                                params.add(new BasicNameValuePair("getNewInfo", obj.toString()));
                                httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                                HttpResponse response = httpclient.execute(httppost);
                                int code = response.getStatusLine().getStatusCode();
                                // Any status other than 200 skips parsing and goes straight to
                                // shutting the client down.
                                if (code == 200) {
                                    String strResult = EntityUtils.toString(response.getEntity()).trim();
                                    Debug.println("strResult: " + strResult);
                                    // A trimmed body of exactly "0" means nothing new; any other
                                    // body must parse as a JSON object, or the JSONException
                                    // reaches the outer catch.
                                    if (!"0".equals(strResult)) {
                                        JSONObject jsonObj = new JSONObject(strResult);
                                            try {
                                                // A missing "ad" key throws JSONException, which is
                                                // caught, so the cached ads stay as they were.
                                                JSONArray jsonArrayAd = jsonObj.getJSONArray("ad");
                                                try {
                                                    // An empty array also leaves the "base64" preference
                                                    // untouched, keeping the previously cached AdInfo.
                                                    if (jsonArrayAd.length() > 0) {
                                                        AdInfo adInfo = new AdInfo();
                                                        // Indexes 0 to 7 are read as far as the array
                                                        // goes; slots of a shorter array keep their
                                                        // defaults. Entries past index 7 are ignored.
                                                        for (int i = 0; i < 8 && i < jsonArrayAd.length(); i++) {
                                                            // Each entry must carry img, url and type; one
                                                            // missing key throws and drops the whole batch
                                                            // before anything is saved.
                                                            JSONObject jsonAd = jsonArrayAd.getJSONObject(i);
                                                            String img = jsonAd.getString("img");
                                                            String url = jsonAd.getString("url");
                                                            int type = jsonAd.getInt("type");
                                                            // Both values get the Constants.HTTP prefix, so they
                                                            // are read as paths relative to it; for example img
                                                            // "upload/a.png" becomes Constants.HTTP +
                                                            // "upload/a.png".
                                                            img = Constants.HTTP + img;
                                                            url = Constants.HTTP + url;
                                                            Debug.println("img = "+img);
                                                            Debug.println("url = "+url);
                                                            adInfo.setAdImg(i, img);//图片url
                                                            adInfo.setAdUrl(i, url);//跳转Url
                                                            adInfo.setAdType(i, type);//类型
                                                        }                       
                                                        // Java serialization writes the three AdInfo arrays;
                                                        // whatever reads the value back must use an AdInfo
                                                        // with the same serialVersionUID.
                                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                        ObjectOutputStream oos = new ObjectOutputStream(baos);
                                                        oos.writeObject(adInfo);
                                                        oos.flush();
                                                        // The encoded object goes into a separate "base64"
                                                        // preferences file, not into "sysconfig".
                                                        SharedPreferences.Editor editor = mContext.getSharedPreferences("base64", Activity.MODE_PRIVATE).edit();
                                                        // Base64.DEFAULT wraps lines, so
                                                        // the value has to be decoded with
                                                        // android.util.Base64.
                                                        String adInfoBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
                                                        // flush has already pushed the object bytes into
                                                        // baos before toByteArray, so closing here does not
                                                        // change what was encoded.
                                                        oos.close();
                                                        //轮番图
                                                        editor.putString("dclass::AdInfo", adInfoBase64);                           
                                                        // commit writes to storage synchronously, which
                                                        // happens on this worker thread.
                                                        editor.commit();
                                                    }
                                                } catch (JSONException e) {                             
                                                    e.printStackTrace();
                                                }
                                            } catch (JSONException e) {                     
                                                e.printStackTrace();
                                            }
                                    }
                                }
                                // Releases the client's connections; reached only when nothing
                                // above throws.
                                httpclient.getConnectionManager().shutdown();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                    // This step runs after the request whether or not the request succeeded, as
                    // long as info is non-empty.
                    if (info!=null && !"".equals(info)) {
                        try {
                            NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            // Uses the app icon, info as the ticker text, and the current time as
                            // the event time.
                            Notification notification = new Notification(R.drawable.haolaoshi, info, System.currentTimeMillis());
                            Intent intent = new Intent(mContext, MenuFragmentActivity.class);
                            intent.putExtra("selectTab", "0");
                            // A data URI unique to the current millisecond makes each Intent
                            // distinct under Intent.filterEquals, so PendingIntent.getActivity
                            // with request code 0 and flags 0 does not return an older
                            // PendingIntent that carries stale extras.
                            intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
                            // NEW_TASK is needed because the activity is started from a receiver
                            // context rather than from an activity; CLEAR_TOP reuses an existing
                            // instance and drops the activities above it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
                            notification.setLatestEventInfo(mContext, "提醒", info, contentIntent);
                            // The notification is removed when tapped and plays the default sound.
                            notification.flags |= Notification.FLAG_AUTO_CANCEL;
                            notification.defaults |= Notification.DEFAULT_SOUND;
                            // The fixed id 0 means each new notification replaces the previous one
                            // posted here.
                            nm.notify(0, notification);
                        } catch (Exception e) {}
                    }
                    else {
                        Debug.println("getNewInfo: 没有更新");
                    }
                        }
                    }   
                }
            }.start();
    }
    /**
     * Returns 1 when Util.getPreference("cookie") gives a non-null value and 0 when it gives null;
     * it reads through Util, not through mDefaultPrefs.
     */
    public int isCookieNull(){
        int num = 0;
        if (Util.getPreference("cookie") == null) {
            num = 0;
        }
        else {
            num = 1;
        }
        return num;
    }
}
