// Stand-in for the Java side of the native alink Wi-Fi broadcast library; its native side is
// stubs/alink.c.
package com.ichano.athome.camera;

public class WifiSettingAndAddCid {

	public static native void alinkStart(String ssid, String password);

	public static native void alinkStop();
}
