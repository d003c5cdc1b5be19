/*
 * Lets the user take a photo or pick one from the gallery, and returns it as a file path with
 * result code 101. The camera writes directly to a new file in PictureUtil's album directory. A
 * gallery pick of content type is copied into that directory first. A cancelled or failed pick
 * leaves this page open, so the user can try again.
 */
package cn.mivanix.android.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import cn.mivanix.android.R;
import cn.mivanix.android.base.BaseActivity;
import cn.mivanix.android.tool.PictureUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片: 拍照或从相册选取. id 为 1 时是头像, 2 时是聊天图片. 以 resultCode 101 带回图片文件的 path.
 */
public class SetHeadPhotoActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private File mPhotoFile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_head_photo_layout);
		findViewById(R.id.set_head_photo_layout_btn_camera).setOnClickListener(this);
		findViewById(R.id.set_head_photo_layout_btn_photo).setOnClickListener(this);
		findViewById(R.id.set_head_photo_layout_btn_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The id extra defaults to 1. Any value other than 1 gives the "chat_" file prefix.
		int id = getIntent().getIntExtra("id", 1);
		if (v.getId() == R.id.set_head_photo_layout_btn_camera) {
			// File name: the prefix, then the current milliseconds, then ".jpg". The File is kept
			// in mPhotoFile so onActivityResult knows where the camera wrote.
			mPhotoFile = new File(PictureUtil.getAlbumDir(), (id == 1 ? "head_" : "chat_") + System.currentTimeMillis() + ".jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
			startActivityForResult(intent, REQUEST_CAMERA);
		} else if (v.getId() == R.id.set_head_photo_layout_btn_photo) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_GALLERY);
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel returns without finishing, which leaves the choice screen in place.
		if (resultCode != RESULT_OK) {
			return;
		}
		String path = null;
		if (requestCode == REQUEST_CAMERA) {
			path = mPhotoFile.getAbsolutePath();
		} else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
			path = copyToAlbum(data.getData());
		}
		if (path != null) {
			Intent result = new Intent();
			result.putExtra("path", path);
			setResult(101, result);
			finish();
		}
	}

	/**
	 * 相册返回的是内容地址, 复制成文件以便压缩和上传
	 */
	private String copyToAlbum(Uri uri) {
		// A file: uri is already a file, so its path is used as is. Other schemes are copied into
		// a new "pick_" file.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		File file = new File(PictureUtil.getAlbumDir(), "pick_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at end of stream. The loop also stops on a zero-length read.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure null is returned, so onActivityResult neither sets a result nor finishes.
			return null;
		}
	}
}
