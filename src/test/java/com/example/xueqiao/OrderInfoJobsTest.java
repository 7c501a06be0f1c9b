/*
 * Follows orders from the me tab into their info screens. The poster cancels a send order and pays
 * a buy order. The courier finishes buy and bring orders, calls the passenger and confirms a
 * delivery with the receiver's SMS code. Lists are also checked for row reuse, recreation and
 * error replies. myList and open walk the UI to an info screen, and confirm must run before submit
 * because they share the started request in the static field request.
 */
package com.example.xueqiao;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.xueqiao.Activity.BringOrderInfoActivity;
import com.example.xueqiao.Activity.BuyOrderInfoActivity;
import com.example.xueqiao.Activity.MainActivity;
import com.example.xueqiao.Activity.MySendInfoActivity;
import com.example.xueqiao.Activity.MySendListActivity;
import com.example.xueqiao.Activity.SendOrderInfoActivity;
import com.example.xueqiao.Application.GlobalVarApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.example.xueqiao.OrdersTabTest.POSTER;
import static com.example.xueqiao.OrdersTabTest.RECEIVER;
import static com.example.xueqiao.OrdersTabTest.tap;
import static com.example.xueqiao.TestApp.COURIER;
import static com.example.xueqiao.TestApp.fill;
import static com.example.xueqiao.TestApp.id;
import static com.example.xueqiao.TestApp.next;
import static com.example.xueqiao.TestApp.post;
import static com.example.xueqiao.TestApp.row;
import static com.example.xueqiao.TestApp.taken;
import static com.example.xueqiao.TestApp.text;
import static com.example.xueqiao.TestApp.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoJobsTest {
	/**
	 * Holds the intent confirm started for a result, so submit can return the confirm screen's
	 * result code through it.
	 */
	static Intent request;

	@BeforeClass
	public static void up() throws Exception {
		OrdersTabTest.up();
	}

	/** Me tab, then the row (trSend: my posted orders, trRec: orders I took) that opens a list screen. */
	static Activity myList(String user, int tr) throws Exception {
		MainActivity main = TestApp.start(user, "123456");
		tap(main.findViewById(R.id.me_layout));
		TestApp.idle(1);
		tap(main.findViewById(tr));
		Activity list = next(main);
		TestApp.idle(2);
		return list;
	}

	/**
	 * Selects the tab whose button id is tab, waits for it to load, clicks the row of ListView lv
	 * showing text, and returns the screen that click started.
	 */
	static Activity open(Activity list, int tab, int lv, String text) throws Exception {
		tap(list.findViewById(tab));
		TestApp.idle(2);
		row((ListView) list.findViewById(lv), text).performClick();
		return next(list);
	}

	static Activity confirm(Activity info) throws Exception {
		tap(info.findViewById(R.id.btnConfirm));
		// Peeking leaves the request queued, so next(info) can still build the confirm screen from
		// it.
		request = shadowOf(info).peekNextStartedActivityForResult().intent;
		return next(info);
	}

	static void submit(Activity info, Activity confirm, String code) {
		fill(confirm, R.id.etVerify, code);
		tap(confirm.findViewById(R.id.btnOver));
		assertTrue(confirm.isFinishing());
		// The confirm screen's result code is delivered to the info screen by hand, using the
		// saved request.
		shadowOf(info).receiveResult(request, shadowOf(confirm).getResultCode(), null);
	}

	static void yes() {
		// Presses OK on the latest dialog and idles so the reply to its action is handled.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.idle(0);
	}

	@Test
	public void posterOpensPostedOrdersCancelsSendAndPaysBuy() throws Exception {
		String tag = "T3发" + System.nanoTime();
		OrdersTabTest.send(tag, "南京市");
		taken("BuyRecv", OrdersTabTest.buy(tag));
		OrdersTabTest.bring(tag, "1");
		Activity list = myList(POSTER, R.id.trSend);

		// One list screen serves all three kinds; each tab has its own ListView, searched by the
		// tag.
		Activity send = open(list, R.id.btnSend, R.id.mySendList, tag);
		assertEquals(MySendInfoActivity.class, send.getClass());
		assertEquals("未接单", text(send, R.id.tvStatus));
		// Cancel asks first; after yes, the status changes in place on the open screen.
		tap(send.findViewById(R.id.btnCancel));
		yes();
		assertEquals("取消成功", toast());
		assertEquals("已取消", text(send, R.id.tvStatus));

		Activity buy = open(list, R.id.btnBuy, R.id.myBuyList, tag);
		assertEquals(BuyOrderInfoActivity.class, buy.getClass());
		assertEquals("配送中", text(buy, R.id.tvStatus));
		tap(buy.findViewById(R.id.btnPay));
		assertEquals("确认付款成功", toast());
		assertEquals("已付款", text(buy, R.id.tvStatusPay));

		Activity bring = open(list, R.id.btnBring, R.id.myBringList, tag);
		assertEquals(BringOrderInfoActivity.class, bring.getClass());
		assertEquals("未接单", text(bring, R.id.tvStatus));
	}

	@Test
	public void courierOpensTakenOrdersFinishesBuyAndBringAndCallsPassenger() throws Exception {
		String tag = "T3接" + System.nanoTime();
		taken("AddConfirm", OrdersTabTest.send(tag, "南京市"));
		// Marking the buy order paid first makes its button offer completion to the courier.
		post("BuyEditStatusPay", "id", id(taken("BuyRecv", OrdersTabTest.buy(tag))), "statusPay", "1");
		taken("BringRecv", OrdersTabTest.bring(tag, "1"));
		Activity list = myList(COURIER, R.id.trRec);

		Activity send = open(list, R.id.btnSend, R.id.mySendList, tag);
		assertEquals(MySendInfoActivity.class, send.getClass());
		assertEquals("已接单", text(send, R.id.tvStatus));
		assertTrue(send.findViewById(R.id.btnConfirm).isShown());

		Activity buy = open(list, R.id.btnBuy, R.id.myBuyList, tag);
		assertEquals("确认完成", text(buy, R.id.btnPay));
		tap(buy.findViewById(R.id.btnPay));
		assertEquals("确认成功", toast());
		assertEquals("已完成", text(buy, R.id.tvStatus));

		Activity bring = open(list, R.id.btnBring, R.id.myBringList, tag);
		tap(bring.findViewById(R.id.ivPassengerCall));
		Intent call = shadowOf(bring).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + POSTER, call.getDataString());
		tap(bring.findViewById(R.id.btnOk));
		assertEquals("完结成功", toast());
		assertEquals("已完结", text(bring, R.id.tvStatus));
	}

	@Test
	public void courierConfirmsDeliveryWithReceiversCodeAndSeesIncome() throws Exception {
		String tag = "T3收" + System.nanoTime();
		taken("AddConfirm", OrdersTabTest.send(tag, "南京市"));
		Activity info = open(myList(COURIER, R.id.trRec), R.id.btnSend, R.id.mySendList, tag);
		Activity confirm = confirm(info);
		assertEquals(RECEIVER, text(confirm, R.id.etPhone));
		tap(confirm.findViewById(R.id.btnVerifyCode));
		// sentCode reads the code the test server recorded for the receiver after the send-code
		// tap.
		String code = TestApp.server.sentCode(RECEIVER);
		// An empty code, a wrong code and an unreachable server are each refused with their own
		// toast; none of them closes the screen or changes the info status.
		tap(confirm.findViewById(R.id.btnOver));
		assertEquals("验证码不能为空!", toast());
		fill(confirm, R.id.etVerify, "000000");
		tap(confirm.findViewById(R.id.btnOver));
		assertEquals("验证码错误", toast());
		GlobalVarApp app = (GlobalVarApp) confirm.getApplication();
		String url = app.getUrl();
		app.setUrl("http://127.0.0.1:1/xueqiao");
		tap(confirm.findViewById(R.id.btnOver));
		// The URL comes back right after the one failed tap, so the later submit reaches the
		// server.
		app.setUrl(url);
		assertEquals("提交失败!", toast());
		assertFalse(confirm.isFinishing());
		assertEquals("已接单", text(info, R.id.tvStatus));
		submit(info, confirm, code);
		assertEquals("提交成功!", toast());
		assertEquals("已完成", text(info, R.id.tvStatus));
		tap(info.findViewById(R.id.btnIncome));
		Activity income = next(info);
		assertEquals(SendOrderInfoActivity.class, income.getClass());
		assertEquals("你的订单以完成!你本次的收入为 12元.", text(income, R.id.tvContent));
	}

	/** A bring row that a list reuses for a seat offer (bus status 0) shows its pick-up address again. */
	@Test
	public void reusedBringRowShowsThePickUpAddress() throws Exception {
		String tag = "T3复" + System.nanoTime();
		// Two bring orders with bus status 1 and 0 share a tag; both appear in the poster's list
		// and the courier's taken list.
		taken("BringRecv", OrdersTabTest.bring(tag + "车", "1"));
		taken("BringRecv", OrdersTabTest.bring(tag + "座", "0"));
		for (int tr : new int[] {R.id.trSend, R.id.trRec}) {
			Activity list = myList(tr == R.id.trSend ? POSTER : COURIER, tr);
			tap(list.findViewById(R.id.btnBring));
			TestApp.idle(2);
			ListView lv = (ListView) list.findViewById(R.id.myBringList);
			// The status 1 row hides its pick-up address; giving that view as convertView to the
			// status 0 row checks the field turns visible again.
			View reused = lv.getAdapter().getView(TestApp.position(lv, tag + "车"), null, lv);
			assertEquals(View.GONE, reused.findViewById(R.id.tvByAddress).getVisibility());
			View row = lv.getAdapter().getView(TestApp.position(lv, tag + "座"), reused, lv);
			assertEquals(View.VISIBLE, row.findViewById(R.id.tvByAddress).getVisibility());
		}
	}

	/** The system rebuilds my posted orders screen (e.g. on rotation): the tab it restores loads without a crash. */
	@Test
	public void postedOrdersStillLoadAfterTheScreenIsRecreated() throws Exception {
		String tag = "T3重" + System.nanoTime();
		OrdersTabTest.send(tag, "南京市");
		MainActivity main = TestApp.start(POSTER, "123456");
		tap(main.findViewById(R.id.me_layout));
		TestApp.idle(1);
		tap(main.findViewById(R.id.trSend));
		ActivityController<MySendListActivity> list = Robolectric.buildActivity(MySendListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// recreate tears the screen down and rebuilds it from saved state, as a rotation would.
		list.recreate();
		TestApp.idle(2);
		assertTrue(TestApp.position((ListView) list.get().findViewById(R.id.mySendList), tag) > 0);
	}

	/** The server answers an error message instead of the rows: every tab of both order lists says so. */
	@Test
	public void orderListsSayWhenTheServerAnswersAnError() throws Exception {
		// Lists are opened against the real test server and only then pointed at this error page,
		// so only the tab fetches see the error.
		HttpServer http = TestApp.page("{\"code\":\"FAIL\",\"desc\":\"服务器错误\"}");
		GlobalVarApp global = (GlobalVarApp) RuntimeEnvironment.getApplication();
		try {
			for (int tr : new int[] {R.id.trSend, R.id.trRec}) {
				// Each pass restores the real URL from the system property before logging in
				// again.
				global.setUrl(System.getProperty("xueqiao.url"));
				Activity list = myList(COURIER, tr);
				global.setUrl(TestApp.url(http));
				for (int tab : new int[] {R.id.btnBuy, R.id.btnBring, R.id.btnSend}) {
					// Clearing toasts before each tap makes sure the checked toast comes from this
					// tab.
					ShadowToast.reset();
					tap(list.findViewById(tab));
					TestApp.idle(2);
					assertEquals("获取数据失败", toast());
				}
			}
		} finally {
			http.stop(0);
		}
	}
}
