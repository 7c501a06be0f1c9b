/*
 * Robolectric tests for accepting an order from its detail screen. Each test creates an order
 * through OrdersTabTest under a name made unique with System.nanoTime, and opens the orders tab as
 * the courier or the poster. It then finds that order's row through detail, taps the accept button
 * and checks the toast and the screen that follows. The courier's cases cover send, buy and bring
 * orders; the last case checks that the poster is refused.
 */
package com.example.xueqiao;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.xueqiao.Activity.BringOrderInfoActivity;
import com.example.xueqiao.Activity.BuyOrderInfoActivity;
import com.example.xueqiao.Activity.MySendInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.example.xueqiao.OrdersTabTest.POSTER;
import static com.example.xueqiao.OrdersTabTest.tap;
import static com.example.xueqiao.TestApp.COURIER;
import static com.example.xueqiao.TestApp.next;
import static com.example.xueqiao.TestApp.text;
import static com.example.xueqiao.TestApp.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TakeOrderJobsTest {
	@BeforeClass
	public static void up() throws Exception {
		// Shares OrdersTabTest's set-up, run once before any test here.
		OrdersTabTest.up();
	}

	/** The courier opens the row showing text on the given sub-tab of the orders tab. */
	static Activity detail(String user, int tab, int list, String text) throws Exception {
		return OrderInfoJobsTest.open(OrdersTabTest.ordersTab(user), tab, list, text);
	}

	@Test
	public void courierTakesSendOrder() throws Exception {
		// The nanoTime suffix keeps the name unique, so the row found by this text is this test's
		// order, not one left by an earlier test.
		String name = "T3接送" + System.nanoTime();
		OrdersTabTest.send(name, "南京市");
		Activity detail = detail(COURIER, R.id.btnSend, R.id.mySendList, name);
		// Runs up to one second of work the detail screen posted to the main thread before its
		// confirm button is tapped.
		TestApp.idle(1);
		tap(detail.findViewById(R.id.btnConfirm));
		assertEquals("接单成功！", toast());
		Activity info = next(detail);
		assertEquals(MySendInfoActivity.class, info.getClass());
		assertNull(info.getIntent().getStringExtra("type"));
		assertEquals(name, text(info, R.id.tvName));
		assertEquals("已接单", text(info, R.id.tvStatus));
		assertTrue(info.findViewById(R.id.btnConfirm).isShown());
	}

	@Test
	public void courierCallsPosterAndTakesBuyOrder() throws Exception {
		String name = "T3接买" + System.nanoTime();
		OrdersTabTest.buy(name);
		Activity detail = detail(COURIER, R.id.btnBuy, R.id.myBuyList, name);
		TextView tel = (TextView) detail.findViewById(R.id.tvTelephone);
		assertEquals(POSTER, tel.getText().toString());
		// The call control is found by position, as the third child of the row holding the
		// telephone text, so reordering that row breaks this step.
		tap(((ViewGroup) tel.getParent()).getChildAt(2));
		// getNextStartedActivity takes the call intent off the queue, so next(detail) below builds
		// the screen the accept tap started, not the dialer.
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + POSTER, call.getDataString());
		tap(detail.findViewById(R.id.btnOK));
		// This toast ends in an ASCII "!", unlike the full-width one on the send and bring
		// screens; the comparison is exact.
		assertEquals("接单成功!", toast());
		Activity info = next(detail);
		assertEquals(BuyOrderInfoActivity.class, info.getClass());
		assertEquals("配送中", text(info, R.id.tvStatus));
		assertEquals("确认完成", text(info, R.id.btnPay));
	}

	@Test
	public void courierTakesBringOrder() throws Exception {
		String from = "T3接捎" + System.nanoTime();
		OrdersTabTest.bring(from, "1");
		Activity detail = detail(COURIER, R.id.btnBring, R.id.myBringList, from);
		tap(detail.findViewById(R.id.btnOk));
		assertEquals("接单成功！", toast());
		Activity info = next(detail);
		assertEquals(BringOrderInfoActivity.class, info.getClass());
		assertEquals(from, text(info, R.id.tvTarAddress));
		assertEquals("已接单", text(info, R.id.tvStatus));
	}

	@Test
	public void posterCannotTakeOwnOrder() throws Exception {
		String from = "T3自己" + System.nanoTime();
		OrdersTabTest.bring(from, "0");
		Activity detail = detail(POSTER, R.id.btnBring, R.id.myBringList, from);
		tap(detail.findViewById(R.id.btnOk));
		assertEquals("您不能接受您自己的订单！", toast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
