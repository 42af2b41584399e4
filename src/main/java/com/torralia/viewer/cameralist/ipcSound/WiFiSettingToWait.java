/*
 * Shows one line of waiting text as the whole screen, using a single TextView instead of a layout;
 * BaseActivity supplies everything else.
 */
package com.torralia.viewer.cameralist.ipcSound;

import android.os.Bundle;
import android.widget.TextView;

import com.torralia.viewer.R;
import com.torralia.viewer.video.BaseActivity;

public class WiFiSettingToWait extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView message = new TextView(this);
		message.setText(R.string.wifiSetting_wait_message);
		setContentView(message);
	}
}
