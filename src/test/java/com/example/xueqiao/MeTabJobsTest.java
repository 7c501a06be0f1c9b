/*
 * Tests the me tab and the screens it opens: courier income, order count and avatar, one-time
 * withdrawal, FAQ, feedback, about and the double back-press exit. Orders are set up directly on
 * the test server with TestApp.post and taken. meTab then logs in, switches tabs and idles so the
 * data has loaded. The courier account keeps its earnings across tests, so checks compare against
 * values read beforehand rather than fixed totals.
 */
package com.example.xueqiao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.xueqiao.Activity.AboutMeActivity;
import com.example.xueqiao.Activity.FeedBackActivity;
import com.example.xueqiao.Activity.MainActivity;
import com.example.xueqiao.Activity.QuestionActivity;
import com.example.xueqiao.Activity.SubmitMoneyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import static com.example.xueqiao.TestApp.COURIER;
import static com.example.xueqiao.TestApp.fill;
import static com.example.xueqiao.TestApp.id;
import static com.example.xueqiao.TestApp.open;
import static com.example.xueqiao.TestApp.post;
import static com.example.xueqiao.TestApp.raw;
import static com.example.xueqiao.TestApp.rows;
import static com.example.xueqiao.TestApp.tap;
import static com.example.xueqiao.TestApp.taken;
import static com.example.xueqiao.TestApp.text;
import static com.example.xueqiao.TestApp.toast;
import static com.example.xueqiao.TestApp.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class MeTabJobsTest {
	static final String ME = "13500000401";

	@BeforeClass
	public static void up() throws Exception {
		TestApp.up();
		user(ME, "t4");
	}

	/** A buy order of ME, taken, paid and finished by the courier, who earns its pay (9). */
	static void finishedByCourier() throws Exception {
		// The new order number goes through taken and id to get the id that the pay and finish
		// posts below address.
		String id = id(taken("BuyRecv", post("AddBuy", "sendUserID", user(ME, "t4"), "name", "t4买", "pay", "9")
				.get("desc").getAsString()));
		post("BuyEditStatusPay", "id", id, "statusPay", "1");
		// Status 2 with the courier as receiver finishes the order, adding its pay of 9 to the
		// courier's income.
		post("BuyOver", "id", id, "receiveUserID", "1", "receiveTel", COURIER, "status", "2");
	}

	static MainActivity meTab(String user, String pwd) {
		MainActivity main = TestApp.start(user, pwd);
		main.findViewById(R.id.me_layout).performClick();
		TestApp.idle(1);
		return main;
	}

	/**
	 * Builds a square one-colour JPEG at quality 90 and returns it as Base64 without line breaks.
	 */
	static String jpeg(int size) {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** Waits for the picture the app loads in the background and returns its width. */
	static int picture(ImageView iv) throws InterruptedException {
		// Polls up to 50 times 100 ms, about five seconds, idling the looper so the background
		// load can set the drawable; if it never does, the cast below throws a
		// NullPointerException.
		for (int i = 0; i < 50 && iv.getDrawable() == null; i++) {
			Thread.sleep(100);
			TestApp.idle(0);
		}
		return ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void summaryShowsIncomeCountAndAvatar() throws Exception {
		// Gives account 1 a 48-pixel picture through the EditPwd call; the avatar check at the end
		// reads that width back.
		raw("EditPwd", "{\"id\":\"1\"}", Collections.singletonMap("img1", jpeg(48)));
		MainActivity main = meTab(COURIER, "123456");
		// Totals are read before one more order is finished, so income must rise by exactly 9 and
		// count by 1 whatever earlier tests left.
		double sum = Double.parseDouble(text(main, R.id.tvSumMoney));
		int count = Integer.parseInt(text(main, R.id.tvCountOrderNum));
		finishedByCourier();
		main = meTab(COURIER, "123456");
		assertEquals(COURIER, text(main, R.id.tvUserName));
		assertEquals(sum + 9, Double.parseDouble(text(main, R.id.tvSumMoney)), 0.001);
		assertEquals(String.valueOf(count + 1), text(main, R.id.tvCountOrderNum));
		assertEquals(View.VISIBLE, main.findViewById(R.id.lvCourierLayout).getVisibility());
		assertEquals(48, picture((ImageView) main.findViewById(R.id.ivHead)));
	}

	@Test
	public void withdrawOnceThenNothingLeft() throws Exception {
		finishedByCourier();
		MainActivity main = meTab(COURIER, "123456");
		SubmitMoneyActivity money = open(main, R.id.btnSubMon, SubmitMoneyActivity.class);
		// The first withdrawal succeeds and disables the button; a second screen's attempt then
		// fails.
		money.findViewById(R.id.btnSubMon).performClick();
		assertEquals("恭喜，提现申请成功!", toast());
		assertFalse(money.findViewById(R.id.btnSubMon).isEnabled());
		open(main, R.id.btnSubMon, SubmitMoneyActivity.class).findViewById(R.id.btnSubMon).performClick();
		assertEquals("申请失败!", toast());
	}

	@Test
	public void faqListsTheQuestions() {
		QuestionActivity faq = open(meTab(ME, "123456"), R.id.trQue, QuestionActivity.class);
		ListView lv = (ListView) faq.findViewById(R.id.xListView);
		// Three questions; the last one is checked for its number label, question and answer.
		assertEquals(3, rows(lv));
		View last = lv.getAdapter().getView(lv.getHeaderViewsCount() + 2, null, lv);
		assertEquals("3.", text(last, R.id.Number));
		assertEquals("配送费怎么计算？", text(last, R.id.tvAsk));
		assertEquals("起步价8元含3公里，超出部分每公里2元，夜间22点至次日6点加收5元。", text(last, R.id.tvAnswer));
	}

	@Test
	public void feedbackNeedsText() {
		FeedBackActivity feedback = open(meTab(ME, "123456"), R.id.trSug, FeedBackActivity.class);
		// Empty content is refused and the screen stays; once filled, it submits and closes.
		tap(feedback, "提交");
		assertEquals("请输入反馈内容!", toast());
		assertFalse(feedback.isFinishing());
		fill(feedback, R.id.etContent, "晚上也能接单就好了");
		tap(feedback, "提交");
		assertEquals("提交成功!", toast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void aboutShowsNameVersionAndServicePhone() {
		AboutMeActivity about = open(meTab(ME, "123456"), R.id.trHome, AboutMeActivity.class);
		ArrayList<View> name = new ArrayList<View>();
		// The app name may be in any view, so the whole window is searched by text.
		about.getWindow().getDecorView().findViewsWithText(name, "雪橇", View.FIND_VIEWS_WITH_TEXT);
		assertFalse(name.isEmpty());
		assertEquals("版本 1.0", text(about, R.id.tvVersion));
		assertEquals("4008000000", text(about, R.id.tvServicePhone));
	}

	@Test
	public void backTwiceGoesHomeAndExits() {
		MainActivity main = TestApp.start(null, null);
		// The first back press only warns with a toast and keeps the screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		// The app ends the process with System.exit; this test's JVM refuses it and sees the attempt.
		System.setSecurityManager(new SecurityManager() {
			// Allowing every other permission keeps Robolectric working while this manager is
			// installed.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("the second back press must exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removing the manager in finally keeps it from blocking exits in later tests.
			System.setSecurityManager(null);
		}
		assertTrue(main.isFinishing());
		// Before exiting, the app finishes and starts the home screen.
		assertTrue(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void withdrawScreenClosedWithNothingLeft() throws Exception {
		finishedByCourier();
		MainActivity main = meTab(COURIER, "123456");
		View button = open(main, R.id.btnSubMon, SubmitMoneyActivity.class).findViewById(R.id.btnSubMon);
		assertTrue(button.isEnabled());
		button.performClick();
		assertEquals("恭喜，提现申请成功!", toast());
		// A fresh screen opened after a successful withdrawal already has its button disabled.
		assertFalse(open(main, R.id.btnSubMon, SubmitMoneyActivity.class).findViewById(R.id.btnSubMon).isEnabled());
	}
}
