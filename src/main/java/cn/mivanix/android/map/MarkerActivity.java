/*
 * Shows a location as text: the title extra, then the latitude and longitude from the lat and lng
 * extras. It throws without extras; missing keys print null and 0.0.
 */
package cn.mivanix.android.map;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.mivanix.android.R;

/**
 * 机构位置. 地图是渲染器, 这里是它的简单替身: 只写出名称和经纬度 (extras title, lat, lng).
 */
public class MarkerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marker_activity);
		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.marker_demo)).setText(extras.getString("title") + "\n"
				+ "纬度 " + extras.getDouble("lat") + "  经度 " + extras.getDouble("lng"));
	}
}
