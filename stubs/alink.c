/* Stand-in for the native alink Wi-Fi broadcast library: it sends nothing, and only tells on
 * stderr that a broadcast was started or stopped. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_ichano_athome_camera_WifiSettingAndAddCid_alinkStart(JNIEnv *env, jclass cls,
		jstring ssid, jstring password) {
	const char *name = ssid ? (*env)->GetStringUTFChars(env, ssid, NULL) : NULL;
	fprintf(stderr, "alink: start %s\n", name ? name : "");
	if (name)
		(*env)->ReleaseStringUTFChars(env, ssid, name);
}

JNIEXPORT void JNICALL Java_com_ichano_athome_camera_WifiSettingAndAddCid_alinkStop(JNIEnv *env, jclass cls) {
	fprintf(stderr, "alink: stop\n");
}
