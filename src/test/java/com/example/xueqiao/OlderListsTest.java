/*
 * Checks the four order lists behind the me tab: the poster's own buy and bring lists and the
 * courier's buy and bring history. One order of each kind gets a nanoTime tag, and each is posted
 * and then taken. check finds the tagged row, taps it and verifies the intent extras and the info
 * screen. A second test cuts the server after login, so each list opens empty and load-more only
 * reports the bottom.
 */
package com.example.xueqiao;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.example.xueqiao.Activity.MainActivity;
import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Activity.BringOrderInfoActivity;
import com.example.xueqiao.Activity.BuyOrderInfoActivity;
import com.example.xueqiao.Activity.MyBringHisListActivity;
import com.example.xueqiao.Activity.MyBringListActivity;
import com.example.xueqiao.Activity.MyBuyHisListActivity;
import com.example.xueqiao.Activity.MyBuyListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.example.xueqiao.MeTabJobsTest.meTab;
import static com.example.xueqiao.TestApp.COURIER;
import static com.example.xueqiao.TestApp.open;
import static com.example.xueqiao.TestApp.position;
import static com.example.xueqiao.TestApp.rows;
import static com.example.xueqiao.TestApp.post;
import static com.example.xueqiao.TestApp.taken;
import static com.example.xueqiao.TestApp.text;
import static com.example.xueqiao.TestApp.toast;
import static com.example.xueqiao.TestApp.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OlderListsTest {
	static final String POSTER = "13500000404";

	@BeforeClass
	public static void up() {
		TestApp.up();
	}

	/** Opens the list behind a me-tab row, taps the row showing the tag and checks what the info screen gets and shows. */
	static void check(String user, int tr, Class<? extends Activity> list, String tag, String number,
			Class<? extends Activity> info, String kind, String type) {
		ListView lv = (ListView) open(meTab(user, "123456"), tr, list).findViewById(R.id.xListView);
		// A negative position means no row shows the tag, reported by name instead of failing
		// later on a bad index.
		int i = position(lv, tag);
		if (i < 0) {
			throw new AssertionError(tag + " not listed");
		}
		// The same position feeds getView, the click and getItemId, so the fake tap matches a real
		// one.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
		// The list's context is its activity, whose next started intent is the info screen
		// request.
		Intent intent = shadowOf((Activity) lv.getContext()).getNextStartedActivity();
		assertEquals(info.getName(), intent.getComponent().getClassName());
		assertEquals(number, intent.getStringExtra("orderNumber"));
		assertEquals(kind, intent.getStringExtra("orderKind"));
		assertEquals(type, intent.getStringExtra("type"));
		// Building the info screen from that same intent proves its extras alone are enough to
		// show the order.
		Activity shown = Robolectric.buildActivity(info, intent).setup().get();
		assertEquals(number, text(shown, R.id.tvOrderNumber));
	}

	@Test
	public void olderListsOpenTheTappedOrder() throws Exception {
		// nanoTime makes the tag unique, so rows from earlier runs on the same server never match.
		String tag = "t4旧" + System.nanoTime(), poster = user(POSTER, "t4");
		String buy = post("AddBuy", "sendUserID", poster, "name", tag, "buyAddress", "超市", "tarAddress", "宿舍",
				"pay", "9").get("desc").getAsString();
		String bring = post("AddBring", "sendUserID", poster, "tarAddress", tag, "endAddress", "机场", "pay", "30",
				"statusBus", "1").get("desc").getAsString();
		taken("BuyRecv", buy);
		taken("BringRecv", bring);
		// Poster lists send type 0 and courier history lists type 1; bring rows add orderKind
		// Order or Billing, while buy rows leave it null.
		check(POSTER, R.id.trBuy, MyBuyListActivity.class, tag, buy, BuyOrderInfoActivity.class, null, "0");
		check(POSTER, R.id.trBri, MyBringListActivity.class, tag, bring, BringOrderInfoActivity.class, "Order", "0");
		check(COURIER, R.id.trBuyhis, MyBuyHisListActivity.class, tag, buy, BuyOrderInfoActivity.class, null, "1");
		check(COURIER, R.id.trBrihis, MyBringHisListActivity.class, tag, bring, BringOrderInfoActivity.class, "Billing", "1");
	}

	/** With the server gone after login, each older list opens empty and load-more only says it is at the bottom. */
	@Test
	public void olderListsLoadMoreAfterFailedFetch() throws Exception {
		MainActivity main = meTab(COURIER, "123456");
		GlobalVarApp app = (GlobalVarApp) main.getApplication();
		String url = app.getUrl();
		// Changing the URL after login keeps the session but makes every list fetch fail; finally
		// restores it.
		app.setUrl("http://127.0.0.1:1/xueqiao");
		try {
			int[] trs = { R.id.trBuy, R.id.trBri, R.id.trBuyhis, R.id.trBrihis };
			Class<?>[] lists = { MyBuyListActivity.class, MyBringListActivity.class, MyBuyHisListActivity.class,
					MyBringHisListActivity.class };
			for (int k = 0; k < trs.length; k++) {
				ListView lv = (ListView) open(main, trs[k], lists[k].asSubclass(Activity.class)).findViewById(R.id.xListView);
				loadMoreShowsBottom(lv);
			}
		} finally {
			app.setUrl(url);
		}
	}

	/** Checks the list is empty, taps its load-more footer and checks it says it is at the bottom. */
	static void loadMoreShowsBottom(ListView lv) {
		// Even with zero rows the footer is the last adapter position, and its hint is still
		// clickable.
		assertEquals(0, rows(lv));
		lv.getAdapter().getView(lv.getCount() - 1, null, lv).findViewById(R.id.tvFooterHint).performClick();
		TestApp.idle(1);
		assertEquals("已拉至最底部", toast());
	}
}
