/*
 * Opens MenuFragmentActivity with a "SystemMessage" extra whenever it receives a broadcast whose
 * action is not "android.alarm.demo.action". onReceive keeps the context and opens the database
 * helper and preferences. A short-lived thread then posts to a handler that builds and starts the
 * intent.
 */
package cn.mivanix.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.mivanix.android.debug.Debug;
import cn.mivanix.android.sqlite.DataBaseHelper;
import cn.mivanix.android.view.MenuFragmentActivity;

public class PushReceiver extends BroadcastReceiver {
	
	private Context context;
	private static final String TAG = PushReceiver.class.getSimpleName();
	/**
	 * Static, so one player instance is shared by all receiver instances.
	 */
	public static MediaPlayer mp = new MediaPlayer(); 
	private SharedPreferences mDefaultPrefs;
	private DataBaseHelper mDataBaseHelper;
	
	private SharedPreferences.Editor editor;
	
	private int class_id;
	private String class_name;
	private String lesson_name;
	private PushReceiver instance = this;
	
	/**
	 * 用于启动MenuFragmentActivity
	 */
	Handler pushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Reads the context field that onReceive sets before posting, so this handler must
			// only run after onReceive.
			Intent intent = new Intent(context, MenuFragmentActivity.class);

			Bundle b = new Bundle();
			b.putString("SystemMessage", "Ok");
			intent.putExtras(b);
			
			// A data URI built from the current time makes each intent differ from earlier ones.
			intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
			
			// started from a receiver context, so a new task is needed
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}

	};
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored because the handler reads it later, outside onReceive.
		this.context = context;
		mDataBaseHelper = new DataBaseHelper(context);
		mDefaultPrefs = context.getSharedPreferences("sysconfig", Context.MODE_PRIVATE);
		String action = intent.getAction();
		if (!"android.alarm.demo.action".equals(action)) {
			// The worker thread only posts a message. pushHandler was created with the no-argument
			// constructor, so the activity starts on the thread that built this receiver.
			// Exceptions are ignored.
			new Thread() {
				public void run() {
					try {
						Debug.println("到一分钟了");
						pushHandler.sendMessage(pushHandler.obtainMessage());
					} catch (Exception e) {
					}
				};
			}.start();
		}
	}

	

}
