/*
 * Checks that the app starts on the home tab and that the application holds the service phone.
 */
package com.example.xueqiao;

import com.example.xueqiao.Activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@BeforeClass
	public static void up() {
		TestApp.up();
	}

	@Test
	public void startsOnHomeTab() {
		// Starts with no user and no password.
		MainActivity main = TestApp.start(null, null);
		assertEquals("首页", TestApp.text(main, R.id.barText));
		assertEquals("4008000000", ((com.example.xueqiao.Application.GlobalVarApp) main.getApplication()).getServicePhone());
	}
}
