/*
 * Drives the orders tab of MainActivity under Robolectric against the test server. Helpers post
 * send, buy and bring orders for one poster. The tests then open the tab, switch between its send,
 * buy, bring and all lists, page and pull those lists, and open a row's detail screen. Shared
 * state is the poster id set once in up(), JVM system properties such as location.city and
 * location.latitude, and the app's server URL, which several tests point at a stub HttpServer from
 * TestApp.page. Tests that change a system property put it back in finally.
 */
package com.example.xueqiao;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.example.xueqiao.Activity.BringOrderDetailActivity;
import com.example.xueqiao.Activity.BuyOrderDetailActivity;
import com.example.xueqiao.Activity.MainActivity;
import com.example.xueqiao.Application.GlobalVarApp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import static com.example.xueqiao.TestApp.next;
import static com.example.xueqiao.TestApp.post;
import static com.example.xueqiao.TestApp.row;
import static com.example.xueqiao.TestApp.text;
import static com.example.xueqiao.TestApp.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrdersTabTest {
	/**
	 * POSTER is both the account every order here is posted under and its telephone; RECEIVER
	 * appears only as the receiver's telephone in send().
	 */
	static final String POSTER = "13600000301", RECEIVER = "13600000302";
	/**
	 * Holds what user() returns for POSTER, which is sent as the poster id of every order; it is
	 * set in up(), so the order helpers work only after that has run.
	 */
	static String poster;

	@BeforeClass
	public static void up() throws Exception {
		TestApp.up();
		poster = user(POSTER, "t3");
	}

	/**
	 * Posts a send order for the poster with fixed addresses, fees and contacts and returns the
	 * reply's desc, the order number. The city argument lets a test keep its order apart from
	 * everyone else's.
	 */
	static String send(String name, String city) throws Exception {
		return post("AddSend", "userId", poster, "name", name, "price", "100", "getTime", "2030-01-01 10:00",
				"souAddress", "南京大学", "source", "118.93,32.11", "tarAddress", "南京站", "target", "118.80,32.09",
				"city", city, "realName", "张三", "telephone", POSTER, "recieveName", "李四", "reciceveTel", RECEIVER,
				"guaranteeCost", "15", "premium", "1", "pay", "16", "remark", "轻放").get("desc").getAsString();
	}

	/**
	 * Posts a buy order for the poster and returns the reply's desc; name is the text the buy list
	 * and the detail screen show.
	 */
	static String buy(String name) throws Exception {
		return post("AddBuy", "sendUserID", poster, "name", name, "buyAddress", "超市", "tarAddress", "宿舍",
				"buyRequire", "要新鲜", "sendTime", "2030-01-01 10:00", "pay", "9", "telephone", POSTER,
				"linkman", "张三").get("desc").getAsString();
	}

	/**
	 * Posts a bring order whose start address is from, so a test can find it through tvTarAddress;
	 * bus is sent as statusBus.
	 */
	static String bring(String from, String bus) throws Exception {
		return post("AddBring", "sendUserID", poster, "tarAddress", from, "endAddress", "机场",
				"beginTime", "2030-01-01 10:00", "endTime", "2030-01-01 12:00", "pay", "30", "detail", "两人",
				"linkman", "张三", "telephone", POSTER, "statusBus", bus).get("desc").getAsString();
	}

	/** Pulls the list down from a row to refresh it; the list takes over the touch from the first move. */
	static void pull(ListView lv) {
		// The step is in pixels and scales with screen density, so the pull covers the same
		// distance in dp on any configured screen.
		float pull = 2 * 60 * lv.getResources().getDisplayMetrics().density;
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		// With density 1 the step is 120 px: the touch goes down at y 10, moves to 70, 130 and
		// 250, and lifts at 250.
		float[] ys = {10, 10 + pull / 2, 10 + pull, 10 + 2 * pull, 10 + 2 * pull};
		for (int k = 0; k < 5; k++) {
			// Down time and event time are both the current uptime and x stays at 10, so only y
			// changes between events.
			lv.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), actions[k], 10, ys[k], 0));
		}
		// Callers check toasts and rows right after pull returns, relying on this idle step.
		TestApp.idle(1);
	}

	/** Taps a view the user can see. */
	static void tap(View v) {
		// performClick fires the listener even for a hidden view, so the visibility check keeps a
		// test from passing through a control the user could not reach.
		assertTrue(v.isShown());
		v.performClick();
	}

	static MainActivity ordersTab(String user) {
		// Logs in with the given user and the shared test password, then taps receive_layout to
		// switch MainActivity to the orders tab.
		MainActivity main = TestApp.start(user, "123456");
		tap(main.findViewById(R.id.receive_layout));
		TestApp.idle(2);
		return main;
	}

	@Test
	public void showsSendAndAllMerged() throws Exception {
		// nanoTime makes the tag unique, so rows left on the server by earlier runs cannot satisfy
		// the row lookups.
		String tag = "T3全部" + System.nanoTime();
		// The order's city and the location.city property get the same tag; the finally puts the
		// property back to the city the other tests post in.
		System.setProperty("location.city", tag);
		try {
			send(tag + "送", tag);
			buy(tag + "买");
			MainActivity main = ordersTab(null);
			// The send list is checked first; the all list must then carry both the send order and
			// the buy order.
			assertNotNull(row((ListView) main.findViewById(R.id.mySendList), tag + "送"));
			tap(main.findViewById(R.id.btnAll));
			TestApp.idle(1);
			ListView all = (ListView) main.findViewById(R.id.myAllList);
			assertNotNull(row(all, tag + "送"));
			assertNotNull(row(all, tag + "买"));
		} finally {
			System.setProperty("location.city", "南京市");
		}
	}

	@Test
	public void buyAndBringTabsPageAndOpenTheTappedRow() throws Exception {
		String tag = "T3翻页" + System.nanoTime();
		// Seven of each kind are posted, and the oldest, index 0, is looked for only after a
		// load-more from the footer.
		for (int i = 0; i < 7; i++) {
			buy(tag + "买" + i);
			bring(tag + "起" + i, "1");
		}
		MainActivity main = ordersTab(null);
		// Each row holds a tab button, its list, and the detail field that shows the order's text:
		// the buy name, or the bring start address that bring() sets to from.
		int[][] tabs = {{R.id.btnBuy, R.id.myBuyList, R.id.tvName}, {R.id.btnBring, R.id.myBringList, R.id.tvTarAddress}};
		String[] oldest = {tag + "买0", tag + "起0"};
		Class<?>[] details = {BuyOrderDetailActivity.class, BringOrderDetailActivity.class};
		for (int k = 0; k < 2; k++) {
			tap(main.findViewById(tabs[k][0]));
			TestApp.idle(2);
			ListView lv = (ListView) main.findViewById(tabs[k][1]);
			// The footer is looked up inside the list so the one clicked belongs to the tab just
			// shown.
			lv.findViewById(R.id.tvFooterHint).performClick();
			TestApp.idle(1);
			row(lv, oldest[k]).performClick();
			// next(main) yields the screen the row click started; its class and field prove the
			// right order was opened.
			Activity detail = next(main);
			assertEquals(details[k], detail.getClass());
			assertEquals(oldest[k], text(detail, tabs[k][2]));
		}
	}

	@Test
	public void firstFixAfterAPause() {
		// Starts with no location.latitude; the finally calls TestApp.up() again for later tests.
		System.clearProperty("location.latitude");
		try {
			// Built directly instead of through TestApp.start, so the controller stays at hand for
			// pause and resume.
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity main = c.get();
			tap(main.findViewById(R.id.receive_layout));
			TestApp.idle(1);
			// Without a fix the all list is empty, and loading more reaches its end.
			tap(main.findViewById(R.id.btnAll));
			TestApp.idle(0);
			// findViewById on the activity returns the first footer hint found in the view tree.
			main.findViewById(R.id.tvFooterHint).performClick();
			TestApp.idle(1);
			assertEquals("已拉至最底部", TestApp.toast());
			// With no fix the send list has not been created yet.
			assertNull(main.findViewById(R.id.mySendList));
			// The first fix comes while the app is paused.
			c.pause();
			TestApp.up();
			c.resume();
			TestApp.idle(2);
			// After resume the send list must exist, so the fix received while paused was not
			// lost.
			assertNotNull(main.findViewById(R.id.mySendList));
		} finally {
			TestApp.up();
		}
	}

	@Test
	public void recreatedWhileAListLoads() {
		// The system recreates the screen while a list's refresh or load-more is pending.
		for (int tab : new int[] {R.id.btnSend, R.id.btnBuy, R.id.btnBring, R.id.btnAll}) {
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			tap(c.get().findViewById(R.id.receive_layout));
			TestApp.idle(0);
			c.get().findViewById(tab).performClick();
			TestApp.idle(0);
			// The load-more is clicked and the activity recreated before any idle, so the pending
			// reply arrives after the old screen is gone.
			c.get().findViewById(R.id.tvFooterHint).performClick();
			c.recreate();
			TestApp.idle(2);
			// The recreated activity opens on the home tab, with the same bar text StartTest
			// expects.
			assertEquals("首页", text(c.get(), R.id.barText));
		}
	}

	@Test
	public void listsOnAReplyThatIsNoJson() throws Exception {
		// A real order makes sure the send list has rows before the server URL is swapped.
		send("T3坏页" + System.nanoTime(), "南京市");
		// The stub answers every request with an HTML page, which cannot be parsed as JSON.
		HttpServer page = TestApp.page("<html>系统维护中</html>");
		GlobalVarApp app = (GlobalVarApp) RuntimeEnvironment.getApplication();
		try {
			MainActivity main = ordersTab(null);
			ListView sends = (ListView) main.findViewById(R.id.mySendList);
			assertTrue(TestApp.rows(sends) > 0);
			// The URL is switched only after the first load, so the rows checked above came from
			// the real server.
			app.setUrl(TestApp.url(page));
			pull(sends);
			assertEquals("获取数据失败", TestApp.toast());
			// A failed refresh empties the list instead of keeping the old rows.
			assertEquals(0, TestApp.rows((ListView) main.findViewById(R.id.mySendList)));
			int[][] tabs = {{R.id.btnBuy, R.id.myBuyList}, {R.id.btnBring, R.id.myBringList}};
			for (int[] tab : tabs) {
				tap(main.findViewById(tab[0]));
				TestApp.idle(0);
				// The list exists right after the tab switch, before its failed load shows the
				// toast.
				assertNotNull(main.findViewById(tab[1]));
				TestApp.idle(1);
				assertEquals("获取数据失败", TestApp.toast());
			}
			// The orders tab's first load.
			main = ordersTab(null);
			assertEquals("获取数据失败", TestApp.toast());
		} finally {
			// Stops the stub at once; the argument is the number of seconds to wait for open
			// exchanges.
			page.stop(0);
		}
	}

	@Test
	public void allListAfterAFailedSendRequest() throws Exception {
		send("T3全部" + System.nanoTime(), "南京市");
		final String name = "T3只有买" + System.nanoTime();
		// Send requests get status 500, buy requests get a one-row list holding name, and every
		// other request gets an empty list.
		HttpServer page = TestApp.page(new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String action = ex.getRequestURI().getPath();
				TestApp.answer(ex, action.contains("GetSendData") ? 500 : 200,
						action.contains("GetBuy") ? "[{\"name\":\"" + name + "\",\"status\":\"0\"}]" : "[]");
			}
		});
		try {
			MainActivity main = ordersTab(null);
			tap(main.findViewById(R.id.btnAll));
			TestApp.idle(0);
			ListView all = (ListView) main.findViewById(R.id.myAllList);
			// The first pull runs against the real server; the second, after the URL switch, runs
			// against the stub.
			pull(all);
			((GlobalVarApp) main.getApplication()).setUrl(TestApp.url(page));
			pull(all);
			// The buy row must still be listed and open even though the send request failed.
			row(all, name).performClick();
			assertEquals(name, text(next(main), R.id.tvName));
		} finally {
			page.stop(0);
		}
	}
}
