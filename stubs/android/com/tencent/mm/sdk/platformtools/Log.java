/*
 * Stand-in for the log class of the WeChat open SDK (com.tencent.mm.sdk.platformtools.Log), which
 * has no registry package. It passes each call on to android.util.Log; a null message is logged
 * as "null".
 */
package com.tencent.mm.sdk.platformtools;

public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, String.valueOf(msg));
	}
}
