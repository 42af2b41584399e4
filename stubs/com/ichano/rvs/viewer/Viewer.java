// Stand-in for the camera SDK's viewer, which can't be had here: it connects to no camera and
// only logs what it was asked to connect to.
package com.ichano.rvs.viewer;

import android.util.Log;

public class Viewer {

	private static final Viewer VIEWER = new Viewer();

	public static Viewer getViewer() {
		return VIEWER;
	}

	public void connectStreamer(long cid, String user, String password) {
		Log.i("Viewer", "connectStreamer cid " + cid + " as " + user);
	}
}
