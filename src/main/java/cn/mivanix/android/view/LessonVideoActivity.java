/*
 * Shows a lesson's name, description and cover image, all taken from the launching intent's
 * extras. The play button opens VideoActivity and passes on the intent's "uri" extra unchanged,
 * and any other registered click closes the page.
 */
package cn.mivanix.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 课程视频介绍: 标题、封面和简介, 播放时把 uri 交给 VideoActivity
 */
public class LessonVideoActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lesson_video_info_layout);
		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.lesson_video_info_layout_lessonname_tv)).setText(extras.getString("lessonname"));
		((TextView) findViewById(R.id.lesson_video_info_layout_desc_tv)).setText(extras.getString("desc"));
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader is initialised again with the default configuration on each onCreate, before
		// the cover image is displayed.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		imageLoader.displayImage(extras.getString("img"), (ImageView) findViewById(R.id.lesson_video_info_layout_img_iv));
		findViewById(R.id.lesson_video_info_layout_btn_back).setOnClickListener(this);
		findViewById(R.id.lesson_video_info_layout_play_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only two views have this listener, so every click that is not on play comes from the
		// back button and finishes the activity.
		if (v.getId() == R.id.lesson_video_info_layout_play_btn) {
			Intent intent = new Intent(this, VideoActivity.class);
			intent.putExtra("uri", getIntent().getExtras().getString("uri"));
			startActivity(intent);
		} else {
			finish();
		}
	}
}
