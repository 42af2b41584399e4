/*
 * Tests the sound-and-broadcast Wi-Fi setup screen under Robolectric, with fixed extras: network
 * home, password pass1234, camera 42. The tests cover the connection made on opening and the Wi-Fi
 * warning, and the send button starting and stopping the sound and a 120-second countdown. They
 * also cover session broadcasts, back handling, the add-result and progress handlers, and leaving
 * the screen. Delayed work runs only when idle advances the main looper's clock. Tests that leave
 * sending running pause the controller, which stops the sound and countdown. The last two tests
 * decode PlayThread's PCM through ShadowAudioTrack.
 */
package com.torralia.viewer.cameralist.ipcSound;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.ichano.rvs.viewer.constant.RvsSessionState;
import com.torralia.viewer.R;

@RunWith(RobolectricTestRunner.class)
public class WiFiSettingForSoundAndBroadcastTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<WiFiSettingForSoundAndBroadcast> controller;
	private WiFiSettingForSoundAndBroadcast screen;

	/**
	 * Builds a fresh intent on each call, so a test can override one extra without affecting other
	 * tests.
	 */
	private Intent intent() {
		return new Intent(app, WiFiSettingForSoundAndBroadcast.class).putExtra("wifiname", "home")
				.putExtra("wifipwd", "pass1234").putExtra("cid", "42").putExtra("username", "admin")
				.putExtra("password", "secret");
	}

	private void open(Intent intent) {
		// setup runs create, start and resume, so the screen's opening work is done by the time
		// open returns.
		controller = Robolectric.buildActivity(WiFiSettingForSoundAndBroadcast.class, intent).setup();
		screen = controller.get();
	}

	private void onWifi() {
		// Makes the shadow ConnectivityManager report a connected Wi-Fi network. Call it before
		// open, because the Wi-Fi warning is checked on opening.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
	}

	private TextView view(int id) {
		return screen.findViewById(id);
	}

	private String text(int id) {
		return view(id).getText().toString();
	}

	private void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private String dialogText() {
		// Throws a NullPointerException if no dialog has been shown yet.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs whatever the click posted, such as a follow-up dialog.
		idle(0);
	}

	private void session(String cid, int state) {
		// Broadcasts reach receivers through the main looper, so idle(0) is needed to deliver this
		// one before the test checks.
		app.sendBroadcast(new Intent("torralia.viewer.session_state").putExtra("cid", cid).putExtra("connected", state));
		idle(0);
	}

	/**
	 * The state before any click or after sending stops: no flag, no thread, the send label on the
	 * red button, the plain icon, and the countdown hidden and reset to 120.
	 */
	private void assertIdle() {
		assertFalse(screen.isSendBroadcase);
		assertNull(screen.playThread);
		assertEquals(app.getString(R.string.click_send_broadcast_sound), text(R.id.click_msg));
		assertEquals(R.drawable.red_btn_selector, shadowOf(view(R.id.click_msg).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.send_sound, shadowOf(screen.send_img.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, view(R.id.countdown_txt).getVisibility());
		assertEquals(120, screen.count);
	}

	@Test
	public void opensWithTitleBarAndLayoutAndAsksToConnect() {
		open(intent());
		assertEquals(app.getString(R.string.app_name), text(R.id.title_txt));
		assertEquals(app.getString(R.string.back_nav_item), text(R.id.back_txt));
		assertNotEquals(0, view(R.id.tips).getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);
		assertEquals(View.VISIBLE, screen.send_img.getVisibility());
		for (int id : new int[] { R.id.bottom_layout, R.id.setting_progress, R.id.new_tips, R.id.countdown_txt }) {
			assertEquals(View.GONE, screen.findViewById(id).getVisibility());
		}
		// Viewer logs under this tag on each connectStreamer call, so exactly one connection is
		// made on opening.
		assertEquals(1, ShadowLog.getLogsForTag("Viewer").size());
		// Without onWifi the shadow network is not Wi-Fi, so the screen warns the user to connect
		// to Wi-Fi first.
		assertEquals(app.getString(R.string.warnning_try_after_wifi_connect), dialogText());
	}

	@Test
	public void connectsOnlyWithBothCredentialsAndWarnsOnlyOffWifi() {
		onWifi();
		// Opens two screens, each missing one credential; neither may connect.
		open(intent().putExtra("username", ""));
		open(intent().putExtra("password", ""));
		assertTrue(ShadowLog.getLogsForTag("Viewer").isEmpty());
		// Wi-Fi is connected in this test, so no warning dialog should appear.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void clickSendsBySoundAndBroadcastAndCountsDown() {
		open(intent());
		view(R.id.click_msg).performClick();
		// The payload is S, then the network name, a newline and the password.
		assertEquals("Shome\npass1234", screen.content);
		assertTrue(screen.isSendBroadcase);
		assertTrue(screen.playThread.isAlive());
		assertEquals(R.drawable.send_sound_pressed, shadowOf(screen.send_img.getDrawable()).getCreatedFromResId());
		assertEquals(app.getString(R.string.has_click_send_broadcast_sound), text(R.id.click_msg));
		assertEquals(R.drawable.gray_btn_selector, shadowOf(view(R.id.click_msg).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, view(R.id.new_tips).getVisibility());
		// Counts down from 120, one step for each idled second.
		assertEquals("120s", text(R.id.countdown_txt));
		idle(1);
		assertEquals("119s", text(R.id.countdown_txt));
		// Stops the thread and countdown that this test left running.
		controller.pause();
	}

	@Test
	public void noPwdSendsCarriageReturnForThePassword() {
		open(intent().putExtra("no_pwd", true));
		view(R.id.click_msg).performClick();
		// With no_pwd set, the pass1234 extra is ignored and \r takes its place.
		assertEquals("Shome\n\r", screen.content);
		controller.pause();
	}

	@Test
	public void secondClickStopsEverything() throws Exception {
		open(intent());
		view(R.id.click_msg).performClick();
		// Kept here because the second click clears screen.playThread.
		PlayThread thread = screen.playThread;
		view(R.id.click_msg).performClick();
		assertIdle();
		thread.join(500);
		// run sleeps a second after its tones, so for the thread to be dead within 500 ms,
		// stopping must interrupt it, not only call desory.
		assertFalse(thread.isAlive());
		// Five idle seconds let any late message 100 arrive; playThread must stay null, so no new
		// pass starts after a stop.
		idle(5);
		assertNull(screen.playThread);
	}

	@Test
	public void countdownRunningOutStopsAndToasts() {
		open(intent());
		view(R.id.click_msg).performClick();
		// After 100 of the 120 seconds it is still sending; the next 25 seconds pass the end of
		// the countdown.
		idle(100);
		assertTrue(screen.isSendBroadcase);
		idle(25);
		assertIdle();
		assertEquals(app.getString(R.string.wifi_connect_failer), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void connectedSessionOfThisCameraStopsAndGoesBack() {
		open(intent());
		view(R.id.click_msg).performClick();
		// A connected state for cid 42, the camera in the extras, ends sending and closes the
		// screen.
		session("42", RvsSessionState.CONNECTED.intValue());
		assertIdle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void sessionOfAnotherCameraOrStateChangesNothing() {
		open(intent());
		view(R.id.click_msg).performClick();
		// The wrong camera, then the right camera with state 0, which is not CONNECTED (1 in the
		// stub); neither may stop sending.
		session("43", RvsSessionState.CONNECTED.intValue());
		session("42", 0);
		assertTrue(screen.isSendBroadcase);
		assertFalse(screen.isFinishing());
		controller.pause();
	}

	@Test
	public void backWhileNotSendingClosesAtOnce() {
		open(intent());
		screen.back_linlayout.performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backWhileSendingAsksFirst() {
		open(intent());
		view(R.id.click_msg).performClick();
		// While sending, back asks first: the negative button keeps the screen open and the
		// positive button closes it.
		screen.onBackPressed();
		assertEquals(app.getString(R.string.not_complete_broadcast_sound),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(screen.isFinishing());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		controller.pause();
	}

	@Test
	public void nextOpensTheWaitScreenWithTheSameExtras() {
		open(intent());
		view(R.id.next).performClick();
		// Gives the intent of the most recent startActivity call.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(WiFiSettingToWait.class.getName(), next.getComponent().getClassName());
		assertEquals("42", next.getStringExtra("cid"));
		assertEquals("home", next.getStringExtra("wifiname"));
	}

	@Test
	public void leavingStopsSendingAndUnregisters() {
		open(intent());
		view(R.id.click_msg).performClick();
		// Pausing alone must return the screen to idle; after destroy, no receiver may stay
		// registered.
		controller.pause();
		assertIdle();
		controller.stop().destroy();
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void addFailureLeadsToSuccessPromptThenMain() {
		open(intent());
		// The tests expect 2001 to show a fail dialog whose OK leads to a success prompt, and that
		// prompt's OK to finish the screen.
		screen.addhandler.sendEmptyMessage(2001);
		idle(0);
		assertEquals(app.getString(R.string.add_cid_fail_when_set_wifi_with_audio), dialogText());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.wifi_settting_sucess_warn), dialogText());
		assertFalse(screen.isFinishing());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void otherAddResults() {
		open(intent());
		// The tests expect 2002 to give the same dialog as 2001, 2004 to toast and stay, and 2003
		// to toast and finish.
		screen.addhandler.sendEmptyMessage(2002);
		idle(0);
		assertEquals(app.getString(R.string.add_cid_fail_when_set_wifi_with_audio), dialogText());
		screen.addhandler.sendEmptyMessage(2004);
		idle(0);
		assertEquals(app.getString(R.string.warnning_add_failed_by_otheraccount_binded), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		screen.addhandler.sendEmptyMessage(2003);
		idle(0);
		assertEquals(app.getString(R.string.warnning_cid_already_exist), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void progressTicksFillTheBarThenFail() {
		open(intent());
		// One tick fills one step of the bar; 119 more idled seconds are expected to bring the
		// failure toast, so ticks must repeat each second.
		screen.mTimeHandler.sendEmptyMessage(0);
		idle(0);
		assertEquals(1, screen.setting_progress.getProgress());
		idle(119);
		assertEquals(app.getString(R.string.wifi_settting_fail_warn), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void progressTickAfterDestroyIsDropped() {
		open(intent());
		controller.pause().stop().destroy();
		screen.mTimeHandler.sendEmptyMessage(0);
		idle(0);
		// A tick that arrives after destroy must leave count untouched at 120.
		assertEquals(120, screen.count);
	}

	/** Counts sign changes in one 50 ms tone of 16-bit little-endian PCM: a tone of f Hz has f / 10. */
	private static int frequency(byte[] pcm, int tone) {
		int changes = 0;
		// Starting at +1 compares each sample with the one before it inside the same 2205-sample
		// tone. For example, a 2000 Hz tone gives 200 sign changes, and 200 × 10 = 2000.
		for (int s = tone * 2205 + 1; s < (tone + 1) * 2205; s++) {
			if (sample(pcm, s) >= 0 != sample(pcm, s - 1) >= 0) {
				changes++;
			}
		}
		return changes * 10;
	}

	private static short sample(byte[] pcm, int s) {
		// The high byte keeps its sign through the shift; the low byte is masked so sign extension
		// cannot fill the high bits.
		return (short) ((pcm[2 * s + 1] << 8) | (pcm[2 * s] & 0xFF));
	}

	@Test
	public void playThreadPlaysEachHalfByteAsAToneThenAsksForReplay() throws Exception {
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		// Collects every byte written to any shadow AudioTrack while the listener is registered.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.write(data, 0,
				data.length);
		ShadowAudioTrack.addAudioDataListener(listener);
		Handler handler = new Handler(Looper.getMainLooper());
		// join(3000) waits past the one-second pause. Nothing idles the main looper here, so
		// message 100 stays queued for hasMessages.
		new PlayThread(app, "S", handler).join(3000);
		ShadowAudioTrack.removeAudioDataListener(listener);
		byte[] pcm = written.toByteArray();
		// 'S' is one UTF-8 byte, so there are two tones of 2205 samples at 2 bytes each: 8820
		// bytes.
		assertEquals(2 * 4410, pcm.length);
		// For 0x53, the high half 5 gives 2000 Hz and the low half 3 gives 1600 Hz; the count must
		// be within 20 Hz.
		assertEquals(1000 + 200 * 5, frequency(pcm, 0), 20);
		assertEquals(1000 + 200 * 3, frequency(pcm, 1), 20);
		assertTrue(handler.hasMessages(100));
	}

	@Test
	public void screenReplacesAFinishedPass() throws Exception {
		open(intent());
		view(R.id.click_msg).performClick();
		PlayThread first = screen.playThread;
		first.join(3000);
		// Waiting out the first pass lets its message 100 reach the screen, which must then start
		// a new thread in its place.
		idle(0);
		assertNotSame(first, screen.playThread);
		assertNotNull(screen.playThread);
		controller.pause();
	}
}
