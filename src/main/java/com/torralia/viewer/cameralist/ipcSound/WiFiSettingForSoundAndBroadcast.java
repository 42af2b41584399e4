/*
 * Pushes Wi-Fi credentials to a camera by playing them as sound through PlayThread while also
 * broadcasting them through WifiSettingAndAddCid, then waits for a session-state broadcast showing
 * the camera with the given cid connected. A tap on click_msg toggles sending, and a one-second
 * countdown on handler stops everything after 120 ticks. The fields isSendBroadcase, count and
 * playThread are shared by the click handler, the countdown handler, stopSound and the lifecycle
 * methods. The receiver is registered during onCreate and unregistered in onDestroy, so the two
 * must stay paired.
 */
package com.torralia.viewer.cameralist.ipcSound;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ichano.athome.camera.WifiSettingAndAddCid;
import com.ichano.rvs.viewer.Viewer;
import com.ichano.rvs.viewer.constant.RvsSessionState;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.utils.NetWorkUtil;
import com.torralia.viewer.utils.SdkLog;
import com.torralia.viewer.video.BaseActivity;

public class WiFiSettingForSoundAndBroadcast extends BaseActivity {

	/**
	 * Message code for the one-second countdown ticks posted to handler.
	 */
	private static final int MSG_COUNTDOWN = 899;
	Handler mTimeHandler;

	ImageView send_img;
	String content, wifiname, wifipwd;
	PlayThread playThread;
	Long soundTime;
	/**
	 * Seconds left in the send attempt, read by both handlers; reset to 120 when sending starts
	 * and in stopSound.
	 */
	int count = 120;
	ProgressBar setting_progress;
	LinearLayout back_linlayout;
	private LinearLayout bottom_layout;
	private Button click_msg;
	private ProgressDialog mWaitingDialog;
	private TextView mNewTips;
	private TextView mCountDown_txt;

	boolean isAdd = false;

	/**
	 * True while the credential broadcast is running; it decides whether a tap starts or stops
	 * sending and whether leaving asks for confirmation.
	 */
	boolean isSendBroadcase = false;
	String cid, username, password;

	static {
		// Runs once when the class is initialized, before any instance exists.
		System.loadLibrary("alink");
	}

	private AlertDialog waitSuccessDialog = null;
	private AlertDialog.Builder waitAlertDialogBuilder = null;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// Tears down any running player before creating a new one, so at most one
				// PlayThread plays the content.
				if (playThread != null) {
					playThread.desory();
					playThread.interrupt();
					playThread = null;
				}
				playThread = new PlayThread(WiFiSettingForSoundAndBroadcast.this, content, handler);
				send_img.setClickable(false);
				send_img.setImageResource(R.drawable.send_sound_pressed);
				break;
			case MSG_COUNTDOWN:
				// Starting from 120, the first tick shows "119s"; when count reaches 0, stopSound
				// cancels all pending ticks and resets count to 120 before the failure toast.
				count--;
				if (count > 0) {
					mNewTips.setVisibility(View.VISIBLE);
					mCountDown_txt.setVisibility(View.VISIBLE);
					mCountDown_txt.setText(count + "s");
					// Each tick schedules the next, so the chain ends only through stopSound's
					// removeCallbacksAndMessages.
					handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
				} else {
					stopSound();
					Toast.makeText(WiFiSettingForSoundAndBroadcast.this, R.string.wifi_connect_failer, Toast.LENGTH_SHORT)
							.show();
				}

				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, which is why this
		// comes before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		MyViewerHelper.getInstance(null);
		MyViewerHelper.setInWatchActivity(true);
		setContentView(R.layout.wifisettingforsoundandbroadcast);
		customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.app_name, R.string.back_nav_item, 0, 2);

		send_img = findViewById(R.id.send_img);
		click_msg = findViewById(R.id.click_msg);
		click_msg.setOnClickListener(this);
		wifiname = getIntent().getStringExtra("wifiname");
		wifipwd = getIntent().getStringExtra("wifipwd");
		TextView tips = findViewById(R.id.tips);
		tips.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tips.getPaint().setAntiAlias(true);
		bottom_layout = findViewById(R.id.bottom_layout);
		bottom_layout.setVisibility(View.GONE);
		back_linlayout = findViewById(R.id.back_linlayout);
		mTimeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Ticks that arrive after the activity is destroyed are ignored.
				if (!isDestory) {
					if (msg.what == 0) {
						count--;
						if (count == 0) {
							WifiSettingAndAddCid.alinkStop();
							isSendBroadcase = false;
							Toast.makeText(WiFiSettingForSoundAndBroadcast.this, R.string.wifi_settting_fail_warn,
									Toast.LENGTH_LONG).show();
						} else {
							// The bar shows elapsed seconds; with count at 90 it shows 30 of the
							// maximum set below.
							setting_progress.setProgress(120 - count);
							mTimeHandler.sendEmptyMessageDelayed(0, 1000);
						}
					}
				}
			}
		};

		waitAlertDialogBuilder = new AlertDialog.Builder(this).setTitle(R.string.tips_title)
				.setMessage(R.string.wifiSetting_wait_message).setCancelable(false)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						backToMainActivity();
					}
				});
		setting_progress = findViewById(R.id.setting_progress);

		back_linlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDlg();
			}
		});

		// count is still 120 here, so the bar's maximum matches the full countdown.
		setting_progress.setMax(count);
		setting_progress.setVisibility(View.GONE);
		isExit = false;

		mNewTips = findViewById(R.id.new_tips);
		mCountDown_txt = findViewById(R.id.countdown_txt);
		mNewTips.setVisibility(View.GONE);
		mCountDown_txt.setVisibility(View.GONE);

		// Registers the receiver that onDestroy unregisters, and reads the camera identity used to
		// match broadcasts.
		getIntentStr();
		mUserInfo = UserInfo.getUserInfo(this);
	}

	private void getIntentStr() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("torralia.viewer.ser_online_state");
		filter.addAction("torralia.viewer.session_state");

		// High priority puts this receiver ahead of lower-priority receivers for ordered
		// broadcasts of these actions.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		registerReceiver(broadReceiver, filter);

		Bundle bundle = getIntent().getExtras();

		cid = bundle.getString("cid");
		username = bundle.getString("username");
		password = bundle.getString("password");

		// A streamer connection is opened only when both credentials are present and non-empty;
		// its session-state broadcast later ends this screen.
		if (username != null && !username.isEmpty() && password != null && !password.isEmpty()) {
			Viewer.getViewer().connectStreamer(Long.valueOf(cid), username, password);

		}

		// Any network type other than 1 triggers the warning dialog, but the screen stays usable.
		if (NetWorkUtil.getNetType(this) != 1) {

			openDialogMessage(R.string.alert_title, R.string.warnning_try_after_wifi_connect, false);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.next:
			startActivity(new Intent(this, WiFiSettingToWait.class).putExtras(getIntent().getExtras()));
			break;
		case R.id.click_msg:
			if (isSendBroadcase) {
				stopSound();
			} else {
				// The payload is "S", the network name, a newline, then the password; for example
				// "home" and "abc" give "Shome\nabc". With the no_pwd extra, a carriage return
				// stands in for the password.
				if (!getIntent().getBooleanExtra("no_pwd", false)) {
					content = "S" + wifiname + "\n" + wifipwd;
				} else {
					content = "S" + wifiname + "\n" + "\r";
				}
				if (!isSendBroadcase) {

					isSendBroadcase = true;
					// The broadcast is given the raw name and password, even when the no_pwd extra
					// is set.
					WifiSettingAndAddCid.alinkStart(wifiname, wifipwd);
					count = 120;

				}
				playThread = new PlayThread(this, content, handler);
				send_img.setClickable(false);
				send_img.setImageResource(R.drawable.send_sound_pressed);
				click_msg.setText(R.string.has_click_send_broadcast_sound);
				click_msg.setBackgroundResource(R.drawable.gray_btn_selector);
				mNewTips.setVisibility(View.VISIBLE);
				mCountDown_txt.setVisibility(View.VISIBLE);
				mCountDown_txt.setText(count + "s");

				// The first countdown tick fires one second after sending starts.
				handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Can be called repeatedly: it stops whatever is running, restores the idle button and image,
	 * and hides the countdown views.
	 */
	private void stopSound() {
		if (isSendBroadcase) {
			WifiSettingAndAddCid.alinkStop();
			isSendBroadcase = false;
		}
		if (playThread != null) {
			playThread.desory();
			playThread.interrupt();
			playThread = null;
		}
		send_img.setClickable(true);
		send_img.setImageResource(R.drawable.send_sound);
		click_msg.setText(R.string.click_send_broadcast_sound);
		click_msg.setBackgroundResource(R.drawable.red_btn_selector);
		count = 120;
		mNewTips.setVisibility(View.GONE);
		mCountDown_txt.setVisibility(View.GONE);

		// Clears every queued message on handler, including pending countdown ticks and player
		// restarts, so nothing resumes after stopping.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sending stops whenever the screen loses the foreground, so returning to it requires
		// another tap.
		stopSound();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyViewerHelper.getInstance(null);
		MyViewerHelper.setInWatchActivity(false);
		// Stops the broadcast if it is still active at destruction, since onPause may not have run
		// stopSound in every path.
		if (isSendBroadcase) {
			WifiSettingAndAddCid.alinkStop();
		}

		if (playThread != null) {
			playThread.desory();
			playThread.interrupt();
			playThread = null;
		}
		waitSuccessDialog = null;
		waitAlertDialogBuilder = null;

		// Matches the registration made in getIntentStr during onCreate.
		unregisterReceiver(broadReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Online-state broadcasts are only logged; a session-state broadcast reporting CONNECTED for
	 * this cid ends the screen.
	 */
	private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("torralia.viewer.ser_online_state")) {
				Log.i("SoundWifiRev", "CONNECTIVITY_SER_ONLINE_STATE:" + intent.getStringExtra("cid") + "--online:"
						+ intent.getBooleanExtra("online", false));
				if (intent.getStringExtra("cid").equals(cid)) {
					if (intent.getBooleanExtra("online", false)) {
						Log.i("SoundWifiRev", "CONNECTIVITY_SER_ONLINE_STATE online");
					}
				}

			} else if (intent.getAction().equals("torralia.viewer.session_state")) {
				SdkLog.Logger("WiFiSettingForSoundAndBroadcast",
						"CONNECTIVITY_SESSION_STATE:" + intent.getStringExtra("cid") + "--current cid:" + cid);
				if (intent.getStringExtra("cid").equals(cid)) {
					if (intent.getIntExtra("connected", 0) == RvsSessionState.CONNECTED.intValue()) {
						// If the wait dialog is up, it is dismissed before returning; otherwise
						// sending is stopped first so no player or broadcast outlives the screen.
						if (waitSuccessDialog != null && waitSuccessDialog.isShowing()) {
							SdkLog.Logger("WiFiSettingForSoundAndBroadcast", "CONNECTIVITY_SESSION_STATE:1");
							waitSuccessDialog.dismiss();
							backToMainActivity();
						} else {
							SdkLog.Logger("WiFiSettingForSoundAndBroadcast", "CONNECTIVITY_SESSION_STATE:2");
							stopSound();
							backToMainActivity();
						}
					}
				}

			}
		}
	};

	@Override
	protected void setCid(String cid) {
	}

	/**
	 * Marks the camera as added, stops sending, and shows the success prompt whose OK button
	 * returns to the main activity.
	 */
	private void requestStr() {
		isAdd = true;
		stopSound();
		openDialogMessagesTosetName();
	}

	/**
	 * Creates the progress dialog once and reuses it on later calls.
	 */
	private void showWaitDialog() {
		if (mWaitingDialog == null) {
			mWaitingDialog = new ProgressDialog(this);
			mWaitingDialog.setMessage(getString(R.string.waiting));
			mWaitingDialog.setIndeterminate(true);
			mWaitingDialog.setCancelable(true);
		}
		mWaitingDialog.show();
	}

	private void openDialogMessagesTosetName() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips_title);
		builder.setMessage(R.string.wifi_settting_sucess_warn);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
				backToMainActivity();
			}
		});

		builder.show();
	}

	private void openDialogMessages() {
		// Showing a dialog on a finishing or destroyed activity fails, so the call returns without
		// one.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_title);
		builder.setMessage(R.string.add_cid_fail_when_set_wifi_with_audio);
		builder.setCancelable(false);
		builder.setNeutralButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
			}
		});

		builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
				// Confirming the failure dialog goes through the same success path as requestStr.
				requestStr();
			}
		});
		builder.show();
	}

	private Dialog mExitDialog;

	/**
	 * Leaving asks for confirmation only if sending is active when the dialog is first built.
	 * After that, the cached dialog is shown on every exit request.
	 */
	private void showExitDlg() {
		if (mExitDialog != null) {
			mExitDialog.show();
		} else if (isSendBroadcase) {
			mExitDialog = new AlertDialog.Builder(this).setTitle(R.string.not_complete_broadcast_sound)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			mExitDialog.show();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The back key follows the same confirmation path as the title bar's back area.
		showExitDlg();
	}

	private UserInfo mUserInfo;

	/**
	 * Maps add-result codes to UI: 2001 and 2002 show the failure dialog, 2003 reports an existing
	 * camera and returns, and 2004 reports a binding to another account. Each case first dismisses
	 * the waiting dialog if it is showing.
	 */
	Handler addhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2001:
			case 2002:
				if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
					mWaitingDialog.dismiss();
				}
				openDialogMessages();
				break;
			case 2003:
				if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
					mWaitingDialog.dismiss();
				}
				showToast(R.string.warnning_cid_already_exist);
				backToMainActivity();
				break;
			case 2004:
				if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
					mWaitingDialog.dismiss();
				}
				Toast.makeText(WiFiSettingForSoundAndBroadcast.this, R.string.warnning_add_failed_by_otheraccount_binded, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};



}
