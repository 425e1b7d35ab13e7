/*
 * Static info screen that shows a fixed title and two text resources about offline maps under a
 * transparent system bar. Its back button simply finishes the activity.
 */
package com.obterix.move.map.baidu;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obterix.move.BaseActivity;
import com.obterix.move.R;
import com.obterix.move.systembar.SystemBarHelper;

/**
 * 【离线地图】页面（设置页打开）：说明离线地图的用途和下载提示。
 */
public class BaiduOfflineActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window features requested
		// after content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_offline_map_header);
		SystemBarHelper.setSystemBarTransparent(this);
		// Pads the top view by the status bar height, since the bar is now transparent and drawn
		// over the content.
		SystemBarHelper.adjustTopHeight(findViewById(R.id.top));
		TextView nameLabel = (TextView) findViewById(R.id.name_label);
		nameLabel.setText("离线地图");
		findViewById(R.id.common_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.offline_description)).setText(R.string.offline_description);
		((TextView) findViewById(R.id.offline_hint)).setText(R.string.offline_hint);
	}
}
