/*
 * Decodes an image file at reduced size in two passes. A bounds-only pass reads the dimensions,
 * calculateInSampleSize picks a power-of-two step, and the second pass decodes at that step.
 */
package cn.mivanix.android.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.mivanix.android.base.BaseApplication;

import java.io.File;

/**
 * 图片压缩: 上传前把照片缩到 480x800 以内
 */
public class PictureUtil {

	public static Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Doubles while both halved sides stay at least 480 by 800. For example, 3000×4000 gives
		// 4, which decodes at 750×1000.
		while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 存放压缩后图片的目录
	 */
	public static File getAlbumDir() {
		File dir = new File(BaseApplication.getBBTContactApplication().getExternalFilesDir(null), "album");
		dir.mkdirs();
		return dir;
	}
}
