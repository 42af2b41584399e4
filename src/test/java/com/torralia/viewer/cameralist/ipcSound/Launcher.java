/*
 * Opens the sound-and-broadcast Wi-Fi screen once under Robolectric so it can be inspected by
 * hand. An unset property gives an empty extra, and no_pwd is true only when its property is
 * "true". After opening, it prints the text of every visible text view, then the latest open
 * dialog and the latest toast.
 */
package com.torralia.viewer.cameralist.ipcSound;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The screen's start, with Robolectric as its host: starts it with the extras given as system
 * properties (-Dwifiname=home ...) and prints what it shows. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		// Sends log output to standard out so it appears among the printed views.
		ShadowLog.stream = System.out;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WiFiSettingForSoundAndBroadcast.class);
		for (String key : new String[] { "wifiname", "wifipwd", "cid", "username", "password" }) {
			intent.putExtra(key, System.getProperty(key, ""));
		}
		intent.putExtra("no_pwd", Boolean.getBoolean("no_pwd"));
		// setup runs create, start and resume, so everything the screen shows on opening is in
		// place before printing.
		print(Robolectric.buildActivity(WiFiSettingForSoundAndBroadcast.class, intent).setup().get().getWindow()
				.getDecorView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// getLatestAlertDialog can return a dialog that has already been dismissed, so isShowing
		// keeps only one that is still open.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void print(View view) {
		// isShown is false when the view or any parent is hidden, so hidden branches print
		// nothing. Buttons are TextViews too, so their labels are printed.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("text: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup && view.isShown()) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
