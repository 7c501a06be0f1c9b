/*
 * Fills in and submits the send, buy and bring order forms as a logged-in user. It checks each
 * form's validation toasts, the send fee and insurance arithmetic, and the info screen opened
 * after posting. The helpers open a form from the home tab, set time fields through the date and
 * time pickers, and hand address fields a map result intent. Two tests point the app's URL at an
 * unreachable port to check how a failed request is handled.
 */
package com.example.xueqiao;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.example.xueqiao.Activity.ApplyActivity;
import com.example.xueqiao.Activity.BringOrderActivity;
import com.example.xueqiao.Activity.BringOrderInfoActivity;
import com.example.xueqiao.Activity.BuyOrderActivity;
import com.example.xueqiao.Activity.BuyOrderInfoActivity;
import com.example.xueqiao.Activity.MySendInfoActivity;
import com.example.xueqiao.Activity.SendOrderActivity;
import com.example.xueqiao.Application.GlobalVarApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.example.xueqiao.TestApp.fill;
import static com.example.xueqiao.TestApp.next;
import static com.example.xueqiao.TestApp.text;
import static com.example.xueqiao.TestApp.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostOrderJobsTest {
	@BeforeClass
	public static void up() {
		TestApp.up();
	}

	/** Logs the user in, taps a home-tab button and builds the screen it opens. */
	static <T extends Activity> T open(String user, int button, Class<T> cls) {
		return TestApp.open(TestApp.start(user, "123456"), button, cls);
	}

	/** Taps a time field and picks 2030-05-06 at the given hour and ten past. */
	static void pickTime(Activity a, int id, int hour) {
		// Month 4 is May because the picker month is zero-based, which buyOrder confirms by
		// reading back 2030-05-06 12:10.
		TestApp.pickDateTime(a, id, 2030, 4, 6, hour, 10);
	}

	/** Taps an address field and returns to the form what MapActivity returns for the place. */
	static void pickPlace(Activity a, int id, String location, double lat, double lng) {
		a.findViewById(id).performClick();
		// The field's click starts the map screen; its intent is captured here so the result can
		// be delivered as that screen's reply.
		Intent map = shadowOf(a).getNextStartedActivity();
		// Latitude and longitude travel as strings, and the send form derives its distance fee
		// from them.
		shadowOf(a).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("location", location)
				.putExtra("city", "南京市").putExtra("dLatitude", String.valueOf(lat))
				.putExtra("dLongitude", String.valueOf(lng)));
	}

	@Test
	public void sendOrderWithFeeAndInsurance() {
		SendOrderActivity send = open("13900000002", R.id.btnSend, SendOrderActivity.class);
		// The empty form is refused first for the missing pickup time.
		send.findViewById(R.id.btnOK).performClick();
		assertEquals("取货时间不能为空!", toast());
		// Hour 23 puts the pickup at night, which adds the 5 in the fee below.
		pickTime(send, R.id.etGetDate, 23);
		fill(send, R.id.etName, "字典");
		fill(send, R.id.etPrice, "300");
		pickPlace(send, R.id.tvSouAddress, "大学城图书馆|南京市栖霞区大学城文苑路1号", 32.1102, 118.9301);
		pickPlace(send, R.id.tvTarAddress, "南京火车站|南京市玄武区站前路1号", 32.0946, 118.8041);
		// 12008 m: 8 + 10 km * 2 + night 5
		assertEquals("33", text(send, R.id.tvGuaranteeCost));
		// Ticking insurance on a declared price of 300 shows a premium of 3.00 and relabels the
		// box.
		send.findViewById(R.id.cbPremium).performClick();
		assertEquals("3.00", text(send, R.id.tvPremium));
		assertEquals("已投保", text(send, R.id.cbPremium));
		fill(send, R.id.etSouName, "小雪");
		fill(send, R.id.etSouTel, "13900000002");
		fill(send, R.id.etRecieveName, "老李");
		fill(send, R.id.etReciceveTel, "13911112222");
		send.findViewById(R.id.btnOK).performClick();
		assertEquals("发单成功!", toast());
		MySendInfoActivity info = next(send, MySendInfoActivity.class);
		// Send order numbers start with S, while buy and bring ones start with B and D.
		assertTrue(text(info, R.id.tvOrderNumber).startsWith("S"));
		// Pay is the fee plus the premium: 33 + 3.00 = 36.00.
		assertEquals("36.00", text(info, R.id.tvPay));
		assertEquals("大学城图书馆|南京市栖霞区大学城文苑路1号", text(info, R.id.tvSouAddress));
	}

	@Test
	public void buyOrder() {
		BuyOrderActivity buy = open("13900000002", R.id.btnBuy, BuyOrderActivity.class);
		fill(buy, R.id.etName, "两杯奶茶");
		buy.findViewById(R.id.btnOk).performClick();
		assertEquals("请输入购买地点!", toast());
		fill(buy, R.id.etBuyAddress, "大学城第一食堂");
		fill(buy, R.id.etTarAddress, "大学城北门");
		fill(buy, R.id.etBuyRequire, "少冰");
		pickTime(buy, R.id.etSendTime, 12);
		fill(buy, R.id.etPay, "6");
		fill(buy, R.id.etLinkman, "小雪");
		fill(buy, R.id.etTelephone, "13900000002");
		buy.findViewById(R.id.btnOk).performClick();
		assertEquals("发单成功!", toast());
		BuyOrderInfoActivity info = next(buy, BuyOrderInfoActivity.class);
		assertTrue(text(info, R.id.tvOrderNumber).startsWith("B"));
		assertEquals("两杯奶茶", text(info, R.id.tvName));
		assertEquals("2030-05-06 12:10", text(info, R.id.tvSendTime));
	}

	@Test
	public void bringOrderAsPassenger() {
		BringOrderActivity bring = open("13900000002", R.id.btnBring, BringOrderActivity.class);
		// This user is not a courier, so asking to drive closes the form and opens ApplyActivity.
		bring.findViewById(R.id.btnOwner).performClick();
		assertEquals("请先申请成为配送员", toast());
		assertTrue(bring.isFinishing());
		next(bring, ApplyActivity.class);

		bring = open("13900000002", R.id.btnBring, BringOrderActivity.class);
		// The start address is the first field checked.
		bring.findViewById(R.id.btnOk).performClick();
		assertEquals("起始地址不能为空!", toast());
		pickPlace(bring, R.id.etTarAddress, "大学城北门|南京市栖霞区大学城学林路88号", 32.1151, 118.9310);
		pickPlace(bring, R.id.etEndAddress, "南京火车站|南京市玄武区站前路1号", 32.0946, 118.8041);
		pickTime(bring, R.id.etBegin, 8);
		fill(bring, R.id.etPay, "20");
		fill(bring, R.id.etLinkman, "小雪");
		fill(bring, R.id.etTelephone, "13900000002");
		// Sending fails: the form stays open for another try.
		GlobalVarApp app = (GlobalVarApp) bring.getApplication();
		String url = app.getUrl();
		// Points the app at port 1 on localhost, where the post fails.
		app.setUrl("http://127.0.0.1:1/xueqiao");
		bring.findViewById(R.id.btnOk).performClick();
		assertEquals("添加出错!", toast());
		assertFalse(bring.isFinishing());
		// Restoring the URL lets the same form succeed on its second submit.
		app.setUrl(url);
		bring.findViewById(R.id.btnOk).performClick();
		assertEquals("发单成功!", toast());
		BringOrderInfoActivity info = next(bring, BringOrderInfoActivity.class);
		assertTrue(text(info, R.id.tvOrderNumber).startsWith("D"));
		assertEquals("我要用车", text(info, R.id.tvStatusBus));
		assertEquals("大学城北门|南京市栖霞区大学城学林路88号", text(info, R.id.tvTarAddress));
	}

	@Test
	public void bringOrderAsDriver() {
		BringOrderActivity bring = open("13800000001", R.id.btnBring, BringOrderActivity.class);
		bring.findViewById(R.id.btnOwner).performClick();
		// This user may drive: btnOwner shows the vehicle section, and the vehicle field then
		// becomes required.
		assertEquals(View.VISIBLE, bring.findViewById(R.id.lLayoutVeichle).getVisibility());
		pickPlace(bring, R.id.etTarAddress, "大学城地铁站|南京市栖霞区学林路与文苑路交叉口", 32.1063, 118.9355);
		pickPlace(bring, R.id.etEndAddress, "新街口购物中心|南京市秦淮区中山路100号", 32.0430, 118.7844);
		pickTime(bring, R.id.etBegin, 17);
		fill(bring, R.id.etPay, "15");
		fill(bring, R.id.etLinkman, "王师傅");
		fill(bring, R.id.etTelephone, "13800000001");
		bring.findViewById(R.id.btnOk).performClick();
		assertEquals("交通工具不能为空!", toast());
		fill(bring, R.id.etVeichle, "电动车");
		bring.findViewById(R.id.btnOk).performClick();
		BringOrderInfoActivity info = next(bring, BringOrderInfoActivity.class);
		assertEquals("开始接单", text(info, R.id.tvStatusBus));
		assertEquals("电动车", text(info, R.id.tvVeichle));
	}

	@Test
	public void sendOrderFeeFollowsTimeAndPrice() {
		SendOrderActivity send = open("13900000002", R.id.btnSend, SendOrderActivity.class);
		pickTime(send, R.id.etGetDate, 12);
		fill(send, R.id.etPrice, "300");
		pickPlace(send, R.id.tvSouAddress, "大学城图书馆|南京市栖霞区大学城文苑路1号", 32.1102, 118.9301);
		pickPlace(send, R.id.tvTarAddress, "南京火车站|南京市玄武区站前路1号", 32.0946, 118.8041);
		// By day the same 12008 m costs 8 + 10 km * 2 = 28, without the night 5.
		assertEquals("28", text(send, R.id.tvGuaranteeCost));
		pickTime(send, R.id.etGetDate, 23);
		// Changing the time clears the fee until btnComputeGuarantee computes it again.
		assertEquals("", text(send, R.id.tvGuaranteeCost));
		send.findViewById(R.id.btnComputeGuarantee).performClick();
		assertEquals("33", text(send, R.id.tvGuaranteeCost));
		fill(send, R.id.etPrice, "500");
		// Changing the declared price clears the fee as well.
		assertEquals("", text(send, R.id.tvGuaranteeCost));
	}

	@Test
	public void goodsTypesUnreachable() {
		SendOrderActivity send = open("13900000002", R.id.btnSend, SendOrderActivity.class);
		((GlobalVarApp) send.getApplication()).setUrl("http://127.0.0.1:1/xueqiao");
		// Tapping the type field fetches the goods types; when that fails, the form shows a toast
		// and finishes.
		send.findViewById(R.id.etType).performClick();
		assertEquals("获取数据失败", toast());
		assertTrue(send.isFinishing());
	}
}
