/*
 * Drives the app's pull-to-refresh list screens against the test server. One user with seven bring
 * orders is created once, and each order number is kept by its target address. Tests cover pulling
 * down, footer load-more, row clicks, the status words on bring rows and load-more after a failed
 * fetch. The first load shows six of the seven rows, so later rows arrive only through load-more.
 */
package com.example.xueqiao;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.example.xueqiao.Activity.BringListActivity;
import com.example.xueqiao.Activity.BringOrderInfoActivity;
import com.example.xueqiao.Activity.BuyListActivity;
import com.example.xueqiao.Activity.MainActivity;
import com.example.xueqiao.Activity.MyBringListActivity;
import com.example.xueqiao.Application.GlobalVarApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static com.example.xueqiao.TestApp.open;
import static com.example.xueqiao.TestApp.post;
import static com.example.xueqiao.TestApp.rows;
import static com.example.xueqiao.TestApp.text;
import static com.example.xueqiao.TestApp.toast;
import static com.example.xueqiao.TestApp.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListViewShareTest {
	private static final String PHONE = "13300000101";
	/**
	 * Maps each target address to the order number the server returned, so a row's shown address
	 * gives the number its click must carry.
	 */
	private static final Map<String, String> numbers = new HashMap<String, String>();
	private static String userId;

	@BeforeClass
	public static void up() throws Exception {
		TestApp.up();
		userId = user(PHONE, "t1");
		for (int i = 1; i <= 7; i++) {
			addBring("t1楼" + i, userId, "0");
		}
	}

	private static void addBring(String tarAddress, String sendUserID, String statusBus) throws Exception {
		// The reply's desc holds the new order number.
		numbers.put(tarAddress, post("AddBring", "sendUserID", sendUserID, "tarAddress", tarAddress,
				"endAddress", "图书馆", "pay", "5", "statusBus", statusBus).get("desc").getAsString());
	}

	private static Activity openMyBrings() {
		MainActivity main = TestApp.start(PHONE, "123456");
		main.findViewById(R.id.me_layout).performClick();
		TestApp.idle(0);
		return open(main, R.id.trBri, MyBringListActivity.class);
	}

	private static String shown(ListView lv, int row, int id) {
		// Adapter positions count header views first, so row is offset past them; null makes the
		// adapter build a fresh row view.
		return text(lv.getAdapter().getView(lv.getHeaderViewsCount() + row, null, lv), id);
	}

	private static void touch(ListView lv, int action, float y) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
		lv.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void pullRefreshesAndFooterLoadsMore() throws Exception {
		Activity screen = openMyBrings();
		ListView lv = (ListView) screen.findViewById(R.id.xListView);
		assertEquals(6, rows(lv));
		addBring("t1楼新", userId, "0");
		// Pull depth is 120 dp in pixels, sent as two MOVE steps and released at full depth, as a
		// finger drag would be.
		float pull = 2 * 60 * screen.getResources().getDisplayMetrics().density;
		touch(lv, MotionEvent.ACTION_DOWN, 10);
		touch(lv, MotionEvent.ACTION_MOVE, 10 + pull / 2);
		touch(lv, MotionEvent.ACTION_MOVE, 10 + pull);
		touch(lv, MotionEvent.ACTION_UP, 10 + pull);
		TestApp.idle(1);
		// After the refresh the order added above comes first.
		assertEquals("t1楼新", shown(lv, 0, R.id.tvTarAddress));
		// The footer is the last adapter position; clicking its hint loads the next page, bringing
		// the count to eight.
		lv.getAdapter().getView(lv.getCount() - 1, null, lv).findViewById(R.id.tvFooterHint).performClick();
		TestApp.idle(1);
		assertEquals(8, rows(lv));
		lv.getAdapter().getView(lv.getCount() - 1, null, lv).findViewById(R.id.tvFooterHint).performClick();
		TestApp.idle(1);
		// Loading again with nothing left shows the bottom-reached toast instead of adding rows.
		assertEquals("已拉至最底部", toast());
	}

	@Test
	public void rowClickOpensThatRowsOrder() {
		Activity screen = openMyBrings();
		ListView lv = (ListView) screen.findViewById(R.id.xListView);
		// Third data row past any headers; the same position supplies the view and item id, so the
		// click looks like a real tap.
		int pos = lv.getHeaderViewsCount() + 2;
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getItemIdAtPosition(pos));
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(BringOrderInfoActivity.class.getName(), intent.getComponent().getClassName());
		// The intent's number must be the one stored for the address this row shows, proving the
		// click maps position to the right order.
		assertEquals(numbers.get(shown(lv, 2, R.id.tvTarAddress)), intent.getStringExtra("orderNumber"));
	}

	@Test
	public void bringRowShowsStatusBusAsWords() throws Exception {
		// Two orders from sendUserID 2 with bus status 0 and 1; the later one is listed first, so
		// row 0 is the status 1 order.
		addBring("t1车站", "2", "0");
		addBring("t1机场", "2", "1");
		Activity screen = Robolectric.buildActivity(BringListActivity.class).setup().get();
		ListView lv = (ListView) screen.findViewById(R.id.xListView);
		assertEquals("t1机场", shown(lv, 0, R.id.tvTarAddress));
		assertEquals("我要用车", shown(lv, 0, R.id.tvStatusBus));
		assertEquals("图书馆", shown(lv, 0, R.id.tvEndAddress));
		assertEquals("开始接单", shown(lv, 1, R.id.tvStatusBus));
	}

	@Test
	public void buyListLoadMoreAfterFailedFetch() {
		GlobalVarApp app = (GlobalVarApp) RuntimeEnvironment.getApplication();
		String url = app.getUrl();
		// Nothing is expected to listen on port 1, so the fetch fails; finally restores the URL
		// for later tests sharing the application.
		app.setUrl("http://127.0.0.1:1/xueqiao");
		try {
			Activity screen = Robolectric.buildActivity(BuyListActivity.class).setup().get();
			OlderListsTest.loadMoreShowsBottom((ListView) screen.findViewById(R.id.xListView));
		} finally {
			app.setUrl(url);
		}
	}
}
