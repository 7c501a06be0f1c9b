package com.example.xueqiao;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.example.xueqiao.Activity.LoginActivity;
import com.example.xueqiao.Activity.MainActivity;
import com.example.xueqiao.Activity.RegistActivity;
import com.example.xueqiao.Application.GlobalVarApp;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

	private static GlobalVarApp app() {
		return (GlobalVarApp) RuntimeEnvironment.getApplication();
	}

	@Test
	public void autoLoginFromSavedLogin() {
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
		LoginActivity login = open(main, R.id.me_layout, LoginActivity.class);
		login.onBackPressed();
		shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
		login = open(main, R.id.me_layout, LoginActivity.class);
		fill(login, R.id.etUserName, "13900000002");
		fill(login, R.id.etUserPwd, "654321");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("登录失败", toast());
		assertFalse(login.isFinishing());
		fill(login, R.id.etUserPwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals("登陆成功", toast());
		assertTrue(login.isFinishing());
		shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
		assertEquals(View.GONE, main.findViewById(R.id.bLogin).getVisibility());
		assertEquals("2", app().getuBean().getId());
	}

	@Test
	public void registerWithCode() {
		MainActivity main = TestApp.start(null, null);
		LoginActivity login = open(main, R.id.bLogin, LoginActivity.class);
		RegistActivity reg = open(login, R.id.tv_reg, RegistActivity.class);
		tap(reg, "注册");
		assertEquals("请输入手机号", toast());
		String phone = "13700000201";
		fill(reg, R.id.etPhone, phone);
		tap(reg, "获取验证码");
		fill(reg, R.id.etNickName, "新同学");
		fill(reg, R.id.etPwd, "abc123");
		fill(reg, R.id.etCPwd, "abc123");
		fill(reg, R.id.etVerification, "000000");
		tap(reg, "注册");
		assertEquals("验证码输入有误", toast());
		fill(reg, R.id.etVerification, TestApp.server.sentCode(phone));
		tap(reg, "注册");
		assertEquals("登陆成功", toast());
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
		assertFalse(main.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("auto", true));
		assertEquals("", main.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userPwd", null));
	}

	@Test
	public void homeBanners() throws InterruptedException {
		MainActivity main = TestApp.start(null, null);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.llIndicate);
		assertEquals(View.VISIBLE, dots.getChildAt(2).getVisibility());
		assertEquals(View.GONE, dots.getChildAt(3).getVisibility());
		Set<Integer> colours = new HashSet<Integer>();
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
		assertEquals(new HashSet<Integer>(Arrays.asList(0xFFF08C28, 0xFF3C9BE6)), colours);
		pager.getChildAt(0).performClick();
		assertEquals("敬请期待!", toast());
	}
}
