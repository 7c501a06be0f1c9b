/*
 * Robolectric tests that drive the account flows through the real activities: logging in
 * automatically and by hand, registering with a verification code, logging out, and the home
 * banner pager with good and malformed replies. Each test starts MainActivity through
 * TestApp.start and checks views, toasts, preferences and the application's user bean. Robolectric
 * does not deliver a child activity's result by itself, so the tests hand each result to the
 * parent with receiveResult, passing the child's own intent and result code. Two tests serve fixed
 * replies from a local HttpServer and point the application at it with setUrl.
 */
package com.example.xueqiao;

import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.example.xueqiao.Activity.LoginActivity;
import com.example.xueqiao.Activity.MainActivity;
import com.example.xueqiao.Activity.RegistActivity;
import com.example.xueqiao.Application.GlobalVarApp;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.example.xueqiao.TestApp.fill;
import static com.example.xueqiao.TestApp.next;
import static com.example.xueqiao.TestApp.open;
import static com.example.xueqiao.TestApp.tap;
import static com.example.xueqiao.TestApp.text;
import static com.example.xueqiao.TestApp.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	@BeforeClass
	public static void up() {
		TestApp.up();
	}

	/**
	 * The running application cast to GlobalVarApp, whose user bean and server URL the tests read
	 * and change.
	 */
	private static GlobalVarApp app() {
		return (GlobalVarApp) RuntimeEnvironment.getApplication();
	}

	@Test
	public void autoLoginFromSavedLogin() {
		// When started with these credentials the main screen hides bLogin at once; the me tab
		// then shows the user name and must show lvCourierLayout for this account.
		MainActivity main = TestApp.start("13800000001", "123456");
		assertEquals(View.GONE, main.findViewById(R.id.bLogin).getVisibility());
		main.findViewById(R.id.me_layout).performClick();
		TestApp.idle(0);
		assertEquals("我", text(main, R.id.barText));
		assertEquals("13800000001", text(main, R.id.tvUserName));
		assertEquals(View.VISIBLE, main.findViewById(R.id.lvCourierLayout).getVisibility());
	}

	@Test
	public void logIn() {
		MainActivity main = TestApp.start(null, null);
		// Backing out of the first login screen and handing its result to main must leave the me
		// tab still able to open LoginActivity again.
		LoginActivity login = open(main, R.id.me_layout, LoginActivity.class);
		login.onBackPressed();
		shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
		login = open(main, R.id.me_layout, LoginActivity.class);
		fill(login, R.id.etUserName, "13900000002");
		fill(login, R.id.etUserPwd, "654321");
		// A wrong password shows "登录失败" and keeps the login screen open for another try.
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("登录失败", toast());
		assertFalse(login.isFinishing());
		fill(login, R.id.etUserPwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("登陆成功", toast());
		assertTrue(login.isFinishing());
		// bLogin is hidden only after main receives login's result; the user bean then holds id
		// "2" for this account.
		shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
		assertEquals(View.GONE, main.findViewById(R.id.bLogin).getVisibility());
		assertEquals("2", app().getuBean().getId());
	}

	@Test
	public void registerWithCode() {
		MainActivity main = TestApp.start(null, null);
		LoginActivity login = open(main, R.id.bLogin, LoginActivity.class);
		RegistActivity reg = open(login, R.id.tv_reg, RegistActivity.class);
		// Submitting the empty form stops at the phone check, before any code is needed.
		tap(reg, "注册");
		assertEquals("请输入手机号", toast());
		String phone = "13700000201";
		fill(reg, R.id.etPhone, phone);
		// Requesting a code makes the test server record it, and sentCode reads it back further
		// down.
		tap(reg, "获取验证码");
		fill(reg, R.id.etNickName, "新同学");
		fill(reg, R.id.etPwd, "abc123");
		fill(reg, R.id.etCPwd, "abc123");
		// A code that differs from the one sent is refused, and no account is made, since the same
		// phone registers successfully afterwards.
		fill(reg, R.id.etVerification, "000000");
		tap(reg, "注册");
		assertEquals("验证码输入有误", toast());
		fill(reg, R.id.etVerification, TestApp.server.sentCode(phone));
		tap(reg, "注册");
		assertEquals("登陆成功", toast());
		// Registering also logs in, so the results go up in order: reg's to login, then login's to
		// main, which then hides bLogin.
		shadowOf(login).receiveResult(reg.getIntent(), shadowOf(reg).getResultCode(), null);
		shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
		assertEquals(View.GONE, main.findViewById(R.id.bLogin).getVisibility());
		assertEquals(phone, app().getuBean().getTel());
	}

	@Test
	public void logOut() {
		MainActivity main = TestApp.start("13900000002", "123456");
		TestApp.logOutOnMeTab(main);
		assertEquals(View.VISIBLE, main.findViewById(R.id.bLogin).getVisibility());
		next(main, LoginActivity.class);
		// getBoolean's default of true makes this fail if the key is missing, so logout must write
		// false itself.
		assertFalse(main.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("auto", true));
		// With a default of null, the check passes only if logout wrote an empty string for the
		// password.
		assertEquals("", main.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userPwd", null));
	}

	@Test
	public void homeBanners() throws InterruptedException {
		MainActivity main = TestApp.start(null, null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		// The test server sends three banners; indicator dots past the page count are hidden, so
		// dot 2 shows and dot 3 is gone.
		assertEquals(3, pager.getAdapter().getCount());
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.llIndicate);
		assertEquals(View.VISIBLE, dots.getChildAt(2).getVisibility());
		assertEquals(View.GONE, dots.getChildAt(3).getVisibility());
		Set<Integer> colours = new HashSet<Integer>();
		// Images load on background threads, so the loop polls up to 50 times, 100 ms apart, until
		// the distinct top-left colours are as many as the pager's child views.
		for (int i = 0; i < 50 && colours.size() < pager.getChildCount(); i++) {
			Thread.sleep(100);
			TestApp.idle(0);
			colours.clear();
			for (int c = 0; c < pager.getChildCount(); c++) {
				if (pager.getChildAt(c).getBackground() instanceof BitmapDrawable) {
					colours.add(((BitmapDrawable) pager.getChildAt(c).getBackground()).getBitmap().getPixel(0, 0));
				}
			}
		}
		// The set must equal exactly these two ARGB values read from pixel (0,0) of the loaded
		// page backgrounds.
		assertEquals(new HashSet<Integer>(Arrays.asList(0xFFF08C28, 0xFF3C9BE6)), colours);
		// A tap on the first banner must end in the "敬请期待!" toast.
		pager.getChildAt(0).performClick();
		assertEquals("敬请期待!", toast());
	}

	@Test
	public void homeBannersFromOtherReplies() throws IOException {
		// A one-element array lets the test change what the local server replies between starts.
		final String[] reply = {"<html>系统维护中</html>"};
		HttpServer page = TestApp.page(reply);
		try {
			// A reply that is no JSON: no pages and the failure toast; a tap on the empty pager flips
			// nothing.
			app().setUrl(TestApp.url(page));
			MainActivity main = TestApp.start(null, null);
			assertEquals("连接服务器失败！", toast());
			ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
			assertEquals(0, pager.getAdapter().getCount());
			tapPager(pager, 1);
			TestApp.idle(5);
			// Three banners with a link, on a device without the stock browser. Taps that catch the
			// pager while it scrolls keep one page flip every 4 s.
			String link = "http://127.0.0.1/activity.html";
			String banner = "{\"img\":\"\",\"url\":\"" + link + "\",\"status\":\"1\"}";
			reply[0] = "[" + banner + "," + banner + "," + banner + "]";
			main = TestApp.start(null, null);
			pager = (ViewPager) main.findViewById(R.id.viewPager);
			TestApp.idle(8);
			tapPager(pager, 2);
			TestApp.idle(4);
			assertEquals(2, pager.getCurrentItem());
			// Registers a browser activity for http VIEW intents and turns on Robolectric's
			// activity check, so the banner click must produce an intent that some activity can
			// handle.
			ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
			IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
			view.addCategory(Intent.CATEGORY_DEFAULT);
			view.addDataScheme("http");
			shadowOf(main.getPackageManager()).addActivityIfNotPresent(browser);
			shadowOf(main.getPackageManager()).addIntentFilterForActivity(browser, view);
			shadowOf(app()).checkActivities(true);
			pager.getChildAt(0).performClick();
			// The started intent carries the banner's url unchanged as its data.
			assertEquals(link, shadowOf(main).getNextStartedActivity().getDataString());
			// Pages no longer shown stop flipping.
			app().setUrl(System.getProperty("xueqiao.url"));
			main.findViewById(R.id.receive_layout).performClick();
			TestApp.idle(0);
			// The page is read after switching to the receive tab, and after 8 s, two 4 s flip
			// periods, it must not have changed.
			int left = pager.getCurrentItem();
			TestApp.idle(8);
			assertEquals(left, pager.getCurrentItem());
		} finally {
			// stop(0) shuts the page server down without waiting, even when an assertion failed.
			page.stop(0);
		}
	}

	/** Touches the banner pager and lifts the finger without dragging, this many times. */
	private static void tapPager(ViewPager pager, int times) {
		for (int i = 0; i < times; i++) {
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
				// A DOWN then an UP at the same point and time counts as a tap without a drag, so
				// the pager gets a touch but is not scrolled.
				pager.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
			}
		}
	}

	@Test
	public void failedRegistrationKeepsTheForm() {
		MainActivity main = TestApp.start(null, null);
		// The form must still register after MapAndApplyTest.cancelCrop has been run on the avatar
		// button.
		RegistActivity reg = open(open(main, R.id.bLogin, LoginActivity.class), R.id.tv_reg, RegistActivity.class);
		MapAndApplyTest.cancelCrop(reg, R.id.ibImg);
		// logIn signs in with 13900000002, so the phone is taken: even a valid code ends in the
		// duplicate-phone toast, and the form stays open.
		fill(reg, R.id.etPhone, "13900000002");
		tap(reg, "获取验证码");
		fill(reg, R.id.etVerification, TestApp.server.sentCode("13900000002"));
		fill(reg, R.id.etNickName, "又一个");
		fill(reg, R.id.etPwd, "abc123");
		fill(reg, R.id.etCPwd, "abc123");
		tap(reg, "注册");
		assertEquals("注册失败，请输入新的手机号！", toast());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void loginReplyThatIsNoJson() throws IOException {
		HttpServer page = TestApp.page("<html>系统维护中</html>");
		try {
			LoginActivity login = open(TestApp.start(null, null), R.id.bLogin, LoginActivity.class);
			// The URL is switched only after LoginActivity opens, so start-up requests reach the
			// usual server and only the login request gets the HTML page.
			app().setUrl(TestApp.url(page));
			fill(login, R.id.etUserName, "13900000002");
			fill(login, R.id.etUserPwd, "123456");
			login.findViewById(R.id.btn_login).performClick();
			assertEquals("登录失败", toast());
			// After the failed parse, the most recent dialog must no longer be showing.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			page.stop(0);
		}
	}
}
