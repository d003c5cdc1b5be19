package com.huyi.zxing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the camera QR scanner (a device): a plain screen that says so. Back returns to the
 * caller with no result.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("QR scanner stand-in: no camera here");
		setContentView(text);
	}
}
