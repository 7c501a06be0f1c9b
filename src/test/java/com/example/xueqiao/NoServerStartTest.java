/*
 * Starts the app with its server URL set to a closed local port. It then checks that the app still
 * opens on the home tab, shows the no-connection toast and the login button, and has auto-login
 * switched off in userInfo.
 */
package com.example.xueqiao;

import android.content.Context;
import android.view.View;

import com.example.xueqiao.Activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoServerStartTest {
	@BeforeClass
	public static void up() {
		TestApp.up();
		System.setProperty("xueqiao.url", "http://127.0.0.1:1/xueqiao");
	}

	@AfterClass
	public static void down() {
		// Repeats the shared setup after the class, so later test classes do not start from the
		// unreachable URL set above.
		TestApp.up();
	}

	@Test
	public void startsWithoutServer() {
		MainActivity main = TestApp.start("13900000002", "123456");
		assertTrue(ShadowToast.showedToast("当前网络不给力,无法连接到服务器！"));
		assertEquals("首页", TestApp.text(main, R.id.barText));
		assertEquals(View.VISIBLE, main.findViewById(R.id.bLogin).getVisibility());
		assertFalse(main.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("auto", true));
	}
}
