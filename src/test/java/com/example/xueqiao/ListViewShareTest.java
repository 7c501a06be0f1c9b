package com.example.xueqiao;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xueqiao.Activity.BringListActivity;
import com.example.xueqiao.Activity.BringOrderInfoActivity;
import com.example.xueqiao.Activity.MainActivity;
import com.example.xueqiao.Activity.MyBringListActivity;
import com.example.xueqiao.Util.Connect;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListViewShareTest {
	private static final String PHONE = "13300000101";
	private static final Map<String, String> numbers = new HashMap<String, String>();
	private static String userId;

	@BeforeClass
	public static void up() throws Exception {
		TestApp.up();
		post("RegisterUser", "{\"userName\":\"" + PHONE + "\",\"userPwd\":\"123456\",\"nickName\":\"t1\"}");
		userId = JsonParser.parseString(post("GetLogin", "{\"userName\":\"" + PHONE + "\",\"userPwd\":\"123456\"}"))
				.getAsJsonObject().getAsJsonObject("user").get("id").getAsString();
		for (int i = 1; i <= 7; i++) {
			addBring("t1楼" + i, userId, "0");
		}
	}

	private static String post(String action, String json) throws Exception {
		return Connect.GetServerData(System.getProperty("xueqiao.url") + "/AndroidSend_Android" + action
				+ ".action", "REG=" + json);
	}

	private static void addBring(String tarAddress, String sendUserID, String statusBus) throws Exception {
		Map<String, String> b = new LinkedHashMap<String, String>();
		b.put("sendUserID", sendUserID);
		b.put("tarAddress", tarAddress);
		b.put("endAddress", "图书馆");
		b.put("pay", "5");
		b.put("statusBus", statusBus);
		String reply = post("AddBring", new Gson().toJson(b));
		numbers.put(tarAddress, JsonParser.parseString(reply).getAsJsonObject().get("desc").getAsString());
	}

	private static Activity openMyBrings() {
		MainActivity main = TestApp.start(PHONE, "123456");
		main.findViewById(R.id.me_layout).performClick();
		TestApp.idle(0);
		main.findViewById(R.id.trBri).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MyBringListActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MyBringListActivity.class, intent).setup().get();
	}

	private static String shown(ListView lv, int row, int id) {
		int pos = lv.getHeaderViewsCount() + row;
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	private static int rows(ListView lv) {
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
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
		float pull = 2 * 60 * screen.getResources().getDisplayMetrics().density;
		touch(lv, MotionEvent.ACTION_DOWN, 10);
		touch(lv, MotionEvent.ACTION_MOVE, 10 + pull / 2);
		touch(lv, MotionEvent.ACTION_MOVE, 10 + pull);
		touch(lv, MotionEvent.ACTION_UP, 10 + pull);
		TestApp.idle(1);
		assertEquals("t1楼新", shown(lv, 0, R.id.tvTarAddress));
		lv.getAdapter().getView(lv.getCount() - 1, null, lv).findViewById(R.id.tvFooterHint).performClick();
		TestApp.idle(1);
		assertEquals(8, rows(lv));
		lv.getAdapter().getView(lv.getCount() - 1, null, lv).findViewById(R.id.tvFooterHint).performClick();
		TestApp.idle(1);
		assertEquals("已拉至最底部", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowClickOpensThatRowsOrder() {
		Activity screen = openMyBrings();
		ListView lv = (ListView) screen.findViewById(R.id.xListView);
		int pos = lv.getHeaderViewsCount() + 2;
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getItemIdAtPosition(pos));
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(BringOrderInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(numbers.get(shown(lv, 2, R.id.tvTarAddress)), intent.getStringExtra("orderNumber"));
	}

	@Test
	public void bringRowShowsStatusBusAsWords() throws Exception {
		addBring("t1车站", "2", "0");
		addBring("t1机场", "2", "1");
		Activity screen = Robolectric.buildActivity(BringListActivity.class).setup().get();
		ListView lv = (ListView) screen.findViewById(R.id.xListView);
		assertEquals("t1机场", shown(lv, 0, R.id.tvTarAddress));
		assertEquals("我要用车", shown(lv, 0, R.id.tvStatusBus));
		assertEquals("图书馆", shown(lv, 0, R.id.tvEndAddress));
		assertEquals("开始接单", shown(lv, 1, R.id.tvStatusBus));
	}
}
