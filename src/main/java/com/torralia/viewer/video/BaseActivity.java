/*
 * Common base for the app's screens. It fills a custom window title, shows one-button dialogs and
 * short toasts, and sets isDestory before super.onDestroy runs. It registers itself as the click
 * listener of the title's next button; onClick does nothing here, so subclasses override it to
 * react.
 */
package com.torralia.viewer.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.torralia.viewer.R;

public class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * True from onDestroy on.
	 */
	protected boolean isDestory = false;
	protected boolean isExit = false;

	/**
	 * Puts titleLayout in the window's custom title and fills it. The last argument has no reader
	 * here.
	 */
	protected void customTitleBar(int titleLayout, int titleText, int backText, int nextText, int type) {
		// Android needs FEATURE_CUSTOM_TITLE requested before setContentView and this call made
		// after it. The title views looked up below only exist once this call has inflated
		// titleLayout.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleLayout);
		((TextView) findViewById(R.id.title_txt)).setText(titleText);
		((TextView) findViewById(R.id.back_txt)).setText(backText);
		TextView next = findViewById(R.id.next);
		next.setOnClickListener(this);
		// A zero nextText leaves the next button with the text and visibility its layout gives it.
		if (nextText != 0) {
			next.setText(nextText);
			next.setVisibility(View.VISIBLE);
		}
	}

	protected void openDialogMessage(int title, int message, final boolean finish) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The OK button always dismisses the dialog; finish only decides whether
						// the screen closes as well.
						if (finish) {
							finish();
						}
					}
				}).show();
	}

	/**
	 * The main screen is the one that led here, so closing this one goes back to it.
	 */
	protected void backToMainActivity() {
		finish();
	}

	protected void setCid(String cid) {
	}

	protected void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onDestroy() {
		isDestory = true;
		super.onDestroy();
	}
}
