/*
 * Plays the video whose address arrives as the "uri" extra, shows a buffering dialog while
 * playback stalls, and lets the user keep their place on exit. onCreate registers prepared,
 * completion and error listeners, starts playback, and seeks to a position saved in the
 * "sysconfig" preferences under the URL. onStart opens a progress dialog and starts a Runnable
 * that checks the playback position once a second; an unchanged position shows the dialog and a
 * moved one hides it. isError and isStop end that loop: the next run shows the dialog and posts
 * nothing further. The back key asks for confirmation and, on confirm, saves the current position
 * before finishing.
 */
package cn.mivanix.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseActivity;
import cn.mivanix.android.interfaces.IBaseActivity;

import com.umeng.analytics.MobclickAgent;

public class VideoActivity extends BaseActivity implements IBaseActivity {  

	private VideoView videoView;                       //声明VideoView对象，用于播放视频文件  
	private String videoUrl;							//传递过来的视频地址
	private Dialog dialog;
	private SharedPreferences mDefaultPrefs;
	private SharedPreferences.Editor editor;
	private final Handler handler = new Handler();
	/**
	 * -1 means no position has been sampled yet, which keeps the watchdog from dismissing the
	 * dialog on its first sample.
	 */
	private int lastPosition = 0;
	private boolean isError = false;
	private boolean isStop = false;
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.activity_video);  
		MobclickAgent.onError(this);
		
		// Requires a non-null extras bundle holding "uri"; the string also serves as the
		// preference key for the saved position.
		videoUrl = getIntent().getExtras().getString("uri");
		
		videoView = (VideoView) findViewById(R.id.videoView1);  
		
		MediaController controller = new MediaController(VideoActivity.this);
		videoView.setMediaController(controller);  
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {//预处理时取消等待框
			
			@Override
			public void onPrepared(MediaPlayer mp) {
				if(dialog!=null){
					dialog.dismiss();
				}
				
			}
		}); 
	
		// Playback ending closes the screen; the saved position for this URL is left as it was.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {//播放完成取消等待款并提示信息
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				if(dialog!=null){
					dialog.dismiss();
				}
				
				Toast.makeText(VideoActivity.this, "亲,视频已经结束了!", Toast.LENGTH_LONG).show();
				VideoActivity.this.finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {//异常处理
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and the completion listener is not called; the flag makes the watchdog
				// keep the buffering dialog up.
				isError = true;
				
				return true;
			}
		});
		
		Uri uri = Uri.parse(videoUrl);
		videoView.setVideoURI(uri);  
	
		videoView.requestFocus();  
		// Reset before start so each new playback begins with no sampled position and no error.
		lastPosition = -1;
		isError = false;
		videoView.start();  

		mDefaultPrefs = this.getSharedPreferences("sysconfig",Context.MODE_PRIVATE);
		// 恢复上次保存的播放位置
		if(mDefaultPrefs.getInt(videoUrl, 0) != 0){
			int time = mDefaultPrefs.getInt(videoUrl, 0);
			 videoView.seekTo(time);
		}
	}  
	
	@Override
	protected void onStart() {//开始创建等待框
		super.onStart();
		// onStop ended the watchdog loop; it runs again from here
		isStop = false;
		// A delay of 0 runs the first check on the next pass of the main loop.
		handler.postDelayed(runnable, 0);//启动判断
		dialog = ProgressDialog.show(VideoActivity.this, "加载中...", "正在缓冲......请稍候！");
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {//等待框界面按返回键关闭
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back on the dialog closes only the dialog; returning true keeps the key from
				// reaching onKeyDown's exit prompt.
				if(keyCode ==   KeyEvent. KEYCODE_BACK   ){   
					dialog.dismiss();
					return true;
			    }else{
			    	return false;
			    }
			}
		});
		
	}
	//检测播放是否卡住，卡住时显示等待框
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// videoView becomes null in onDestroy, which ends the loop without posting again.
			if(videoView!=null){
				if(isError || isStop){
					if(dialog!=null&&!dialog.isShowing()){
						dialog.show();
					}
				}else{
					// While the player is not yet playing, only the next check is scheduled and
					// the dialog is left as it is.
					if(!videoView.isPlaying() ){//等待播放器初始化完成
						handler.postDelayed(this, 1000);
					}else{
						int position = videoView.getCurrentPosition();
						// Example: with lastPosition 5000 and position still 5000 a second later,
						// playback is stuck and the dialog shows. At 6000 the dialog is dismissed
						// and 6000 is stored. On the first sample, lastPosition is -1, so the
						// position is only stored.
						if(lastPosition ==position){
							if(dialog!=null&&!dialog.isShowing()){
								dialog.show();
							}
						}else{
							if(lastPosition>-1 && dialog!=null){
								dialog.dismiss();
							}
							lastPosition = position;
						}
						//每隔1秒执行
					handler.postDelayed(this, 1000);
					}
				}
			}
		}
	};
	
	protected void onResume() {
        super.onResume();
        // 设置播放界面常亮
		this.getWindow().getDecorView().setKeepScreenOn(true);
        if (videoView != null) {
            videoView.resume();
            // onPause paused the video and onStop stopped it: play on
            videoView.start();
        }

        MobclickAgent.onPageStart("VideoActivity");
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        this.getWindow().getDecorView().setKeepScreenOn(false);
        if (videoView != null) {
            videoView.pause();
        }

        MobclickAgent.onPageEnd("VideoActivity");
        MobclickAgent.onPause(this);
    }

    @Override  
    protected void onStop() {  
    	if(dialog!=null){
			dialog.dismiss();
		}
    	if(videoView!=null){
    		// Releases the media player; onResume calls resume and start to bring playback back.
    		videoView.stopPlayback();
    	}
    	isStop = true;
        super.onStop();  
    }  
  
    protected void onDestroy() {  
    	isStop = true;
    	if(dialog!=null){
			dialog.dismiss();
		}
    	// Cleared so late callbacks find null and skip the dialog and the player.
    	dialog = null;
    	if(videoView!=null){
    		videoView.stopPlayback();
    	}
    	videoView = null;
        super.onDestroy();  
    }  
    @Override  
    public void onConfigurationChanged(Configuration newConfig) {//横向纵向屏幕切换
        super.onConfigurationChanged(newConfig);  
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {  
        } else {  
        }  
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {  
        } else {  
        }  
  
    }  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {//退出时判断 
   
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	// Hides the buffering dialog so the confirmation prompt is not covered.
        	if(dialog!=null && dialog.isShowing()){
        		dialog.dismiss();
        	}
        	new AlertDialog.Builder(VideoActivity.this).setTitle("提示").setMessage("确定终止播放吗?")
        	//点退出时保存当前播放位置以便下次进入后可以恢复
        	.setPositiveButton("确认", new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int which) {
        			editor = mDefaultPrefs.edit();
        			// Stores the position in milliseconds under the video URL; onCreate seeks to
        			// it on the next open of the same URL.
        			editor.putInt(videoUrl, videoView.getCurrentPosition());
        			editor.commit();
        			isStop = true;
        			VideoActivity.this.finish();
        		}
        	}).setNegativeButton("取消", null).create().show();
        	// The key is not passed to super, so the activity stays open until the user confirms.
        	return false;  
        } else {  
            return super.onKeyDown(keyCode, event);  
        }  
    }  
  
	@Override
	public void init() {
		
	}
	@Override
	public void refresh(Object... param) {
		
	}  
}
