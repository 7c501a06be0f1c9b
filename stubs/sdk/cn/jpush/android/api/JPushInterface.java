// Stand-in for the JPush SDK class cn.jpush.android.api.JPushInterface: no push server can be reached, so the state
// (debug flag, init, resumed, alias) is only kept in memory.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static boolean debugMode;
	private static boolean initialized;
	private static boolean resumed;
	private static String alias;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		initialized = true;
	}

	/** Keeps the alias; a callback, if given, is told it was set (code 0). */
	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		alias = newAlias;
		if (callback != null) {
			// Calls back at once, always with 0; the SDK answers after its server replies.
			callback.gotResult(0, newAlias, null);
		}
	}

	public static void onResume(Context context) {
		resumed = true;
	}

	public static void onPause(Context context) {
		resumed = false;
	}
}
