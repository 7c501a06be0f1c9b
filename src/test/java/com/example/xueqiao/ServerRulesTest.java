/*
 * Calls the server's actions directly, without any activity, to pin down its rules. Login succeeds
 * only with the right password, a phone registers once, and an order is taken once. A buy order
 * finishes only after payment, a send order is confirmed only with the code texted to the phone,
 * and every value in a reply is a JSON string. Orders are posted by user 2 and taken by user 1
 * through the shared helpers.
 */
package com.example.xueqiao;

import com.example.xueqiao.Bean.BuyBean;
import com.example.xueqiao.Bean.ConfirmBean;
import com.example.xueqiao.Bean.SendBean;
import com.example.xueqiao.Bean.UserBean;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Map;

import static com.example.xueqiao.TestApp.call;
import static com.example.xueqiao.TestApp.detail;
import static com.example.xueqiao.TestApp.raw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The server's rules, reached as the app reaches them: Connect.GetServerData with "REG=" + json. */
public class ServerRulesTest {
	@BeforeClass
	public static void up() {
		TestApp.up();
	}

	private static String code(JsonObject reply) {
		// Every action's reply carries its result in code as OK or FAIL.
		return reply.get("code").getAsString();
	}

	private static JsonObject login(String pwd) throws Exception {
		UserBean bean = new UserBean();
		bean.setUserName("13900000002");
		bean.setUserPwd(pwd);
		bean.setTypeLogin("0");
		return call("GetLogin", bean);
	}

	/**
	 * Source and status are the same for every confirm; tests pass null for the fields an action
	 * is called without.
	 */
	private static ConfirmBean confirm(String id, String sendId, String userId, String verifyNo) {
		ConfirmBean c = new ConfirmBean();
		c.setId(id);
		c.setSendId(sendId);
		c.setUserId(userId);
		c.setSource("118.93,32.11");
		c.setStatus("1");
		c.setVerifyNo(verifyNo);
		return c;
	}

	/** A send order posted by user 2 and taken by the courier; returns its detail. */
	private static JsonObject takenSendOrder() throws Exception {
		SendBean s = new SendBean();
		s.setUserId("2");
		s.setName("t1文件");
		s.setSource("118.93,32.11");
		s.setTarget("118.94,32.12");
		s.setPay("10");
		String number = call("AddSend", s).get("desc").getAsString();
		// The AddSend reply gives the order number, detail turns that into the row id, and user 1
		// takes the order by that id.
		assertEquals("OK", code(call("AddConfirm", confirm(null, detail(number).get("id").getAsString(), "1", null))));
		// The detail is read again after taking, so it carries the new status and the confirm id
		// Cid.
		return detail(number);
	}

	@Test
	public void loginRightAndWrong() throws Exception {
		JsonObject ok = login("123456");
		// The login result sits in info as a JSON string, so it is parsed a second time; user id 2
		// is the account the orders below are posted under.
		assertEquals("OK", code(JsonParser.parseString(ok.get("info").getAsString()).getAsJsonObject()));
		assertEquals("2", ok.getAsJsonObject("user").get("id").getAsString());
		JsonObject wrong = login("654321");
		assertEquals("FAIL", code(JsonParser.parseString(wrong.get("info").getAsString()).getAsJsonObject()));
		assertFalse(wrong.has("user"));
	}

	@Test
	public void aPhoneRegistersOnce() throws Exception {
		UserBean bean = new UserBean();
		bean.setUserName("13300000201");
		bean.setUserPwd("123456");
		bean.setTel("13300000201");
		assertEquals("OK", code(call("RegisterUser", bean)));
		// Registering the same bean again must fail with the duplicate-phone message.
		JsonObject again = call("RegisterUser", bean);
		assertEquals("FAIL", code(again));
		assertEquals("该手机号已注册", again.get("desc").getAsString());
	}

	@Test
	public void anOrderIsTakenOnce() throws Exception {
		JsonObject d = takenSendOrder();
		assertEquals("1", d.get("status").getAsString());
		// Taking the same order a second time fails.
		JsonObject again = call("AddConfirm", confirm(null, d.get("id").getAsString(), "1", null));
		assertEquals("FAIL", code(again));
		assertEquals("订单已被抢", again.get("desc").getAsString());
	}

	@Test
	public void aBuyOrderFinishesOnlyWhenPaid() throws Exception {
		BuyBean b = new BuyBean();
		b.setSendUserID("2");
		b.setName("t1牛奶");
		b.setPay("6");
		String id = detail(call("AddBuy", b).get("desc").getAsString()).get("id").getAsString();
		b = new BuyBean();
		b.setId(id);
		b.setReceiveUserID("1");
		b.setStatus("1");
		assertEquals("OK", code(call("BuyRecv", b)));
		assertEquals("FAIL", code(call("BuyOver", b)));
		// The bean is reused, so id, receiver and status stay the same and only statusPay differs
		// between the two BuyOver calls.
		b.setStatusPay("1");
		assertEquals("OK", code(call("BuyEditStatusPay", b)));
		assertEquals("OK", code(call("BuyOver", b)));
	}

	@Test
	public void aSendOrderIsConfirmedOnlyWithTheTextedCode() throws Exception {
		JsonObject d = takenSendOrder();
		String cid = d.get("Cid").getAsString();
		String sendId = d.get("id").getAsString();
		// GetMessage texts a code for this confirm to the phone, and the test server keeps what it
		// sent so sentCode can read it back.
		assertEquals("OK", code(call("GetMessage", confirm(cid, null, null, "13300000299"))));
		String sent = TestApp.server.sentCode("13300000299");
		// Picks a six-digit code that is sure to differ from the one sent.
		String wrong = sent.equals("123456") ? "654321" : "123456";
		JsonObject bad = call("ConfirmOver", confirm(cid, sendId, null, wrong));
		assertEquals("FAIL", code(bad));
		assertEquals("验证码错误", bad.get("desc").getAsString());
		assertEquals("OK", code(call("ConfirmOver", confirm(cid, sendId, null, sent))));
		// After the right code the order's status is 2.
		assertEquals("2", detail(d.get("orderNumber").getAsString()).get("status").getAsString());
	}

	@Test
	public void numbersInRepliesAreStrings() throws Exception {
		JsonObject d = takenSendOrder();
		SendBean q = new SendBean();
		q.setUserId("2");
		q.setSource("118.94,32.12");
		// The list is queried from the taken order's target point, and only its first row is
		// checked.
		JsonObject row = raw("GetSendData", q).getAsJsonArray().get(0).getAsJsonObject();
		JsonObject task = JsonParser.parseString(call("GetMyTaskInfo", "{\"uid\":\"1\"}").get("desc")
				.getAsString()).getAsJsonObject();
		// Covers an order detail, a list row, the task info decoded from desc, and the logged-in
		// user.
		for (JsonObject o : new JsonObject[] {d, row, task, login("123456").getAsJsonObject("user")}) {
			for (Map.Entry<String, JsonElement> e : o.entrySet()) {
				// getAsJsonPrimitive throws for objects, arrays and null, so any of those fails
				// the test just as a number does.
				assertTrue(e.getKey(), e.getValue().getAsJsonPrimitive().isString());
			}
		}
		// The list's distance and the detail's distribution must carry the same value.
		assertEquals(d.get("distribution").getAsString(), row.get("distance").getAsString());
	}
}
