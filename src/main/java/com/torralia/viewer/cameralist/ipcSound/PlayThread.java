/*
 * Turns a string into sound on its own thread. The constructor encodes the text as UTF-8 and
 * starts the thread, so the fields are set before run reads them. run writes one tone per half
 * byte to a streaming AudioTrack and releases it. After a one-second pause it posts message 100,
 * unless desory was called or the sleep was interrupted.
 */
package com.torralia.viewer.cameralist.ipcSound;

import java.nio.charset.StandardCharsets;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

/**
 * Plays the payload as sound once, then asks the handler (message 100) to play it again. Each
 * byte is two 50 ms tones, its high then its low four bits n at 1000 + 200 * n Hz.
 */
public class PlayThread extends Thread {

	private static final int RATE = 44100;
	/**
	 * 2205 samples, which is 50 ms at 44100 Hz; one tone is 4410 bytes of 16-bit PCM.
	 */
	private static final int TONE_SAMPLES = RATE / 20;

	private final byte[] data;
	private final Handler handler;
	private volatile boolean stopped = false;

	public PlayThread(Context context, String content, Handler handler) {
		this.data = content.getBytes(StandardCharsets.UTF_8);
		this.handler = handler;
		start();
	}

	@Override
	public void run() {
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, TONE_SAMPLES * 2, AudioTrack.MODE_STREAM);
		track.play();
		byte[] tone = new byte[TONE_SAMPLES * 2];
		for (int i = 0; i < data.length * 2 && !stopped; i++) {
			// Even i takes the high half of byte i / 2 and odd i the low half. The mask drops the
			// sign bits that >> keeps for negative bytes. For example 'S' (0x53) gives n = 5 and
			// then n = 3.
			int n = (i % 2 == 0 ? data[i / 2] >> 4 : data[i / 2]) & 0x0F;
			double step = 2 * Math.PI * (1000 + 200 * n) / RATE;
			for (int s = 0; s < TONE_SAMPLES; s++) {
				// Full-scale sine, stored low byte first as little-endian 16-bit PCM; the tone
				// buffer is reused for every half byte.
				short sample = (short) (Math.sin(step * s) * Short.MAX_VALUE);
				tone[2 * s] = (byte) sample;
				tone[2 * s + 1] = (byte) (sample >> 8);
			}
			track.write(tone, 0, tone.length);
		}
		track.release();
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			return;
		}
		if (!stopped) {
			handler.sendEmptyMessage(100);
		}
	}

	/**
	 * Stops playing at the next tone; no message 100 follows.
	 */
	public void desory() {
		stopped = true;
	}
}
