package com.example.xueqiao;

import android.content.Context;

import com.example.xueqiao.Activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.StandInServer;

/**
 * Test helper: starts the server replacement once, points the app's address and location settings at this
 * machine (call it from @BeforeClass, before the app is created), and starts the app as its launcher does.
 */
public class TestApp {
	public static StandInServer server;

	public static StandInServer up() {
		if (server == null) {
			server = StandInServer.start(0);
		}
		System.setProperty("xueqiao.url", "http://127.0.0.1:" + server.getPort() + "/xueqiao");
		System.setProperty("location.latitude", "32.1100");
		System.setProperty("location.longitude", "118.9300");
		System.setProperty("location.city", "南京市");
		System.setProperty("location.address", "南京市大学城");
		return server;
	}

	/** Starts MainActivity; with a user name, the saved login makes the app log in by itself. */
	public static MainActivity start(String userName, String userPwd) {
		if (userName != null) {
			RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
					.putBoolean("auto", true).putString("userName", userName).putString("userPwd", userPwd).commit();
		}
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs what the app posted on the main thread for the next given seconds. */
	public static void idle(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}
}
