/*
 * Runs small app helpers under Robolectric after a one-time TestApp.up(). Connect posts a form to
 * a local HTTP server, and the test checks the exact request it sends. ComputingMethod fee rules
 * are loaded from the server's global settings. The file also covers BaiduMap distance, the login
 * gate on posting a buy order, and the text the date-time picker writes.
 */
package com.example.xueqiao;

import com.example.xueqiao.Activity.BuyOrderActivity;
import com.example.xueqiao.Activity.LoginActivity;
import com.example.xueqiao.Activity.MainActivity;
import com.example.xueqiao.Application.GlobalVarApp;
import com.example.xueqiao.Util.BaiduMap;
import com.example.xueqiao.Util.ComputingMethod;
import com.example.xueqiao.Util.Connect;
import com.example.xueqiao.Util.Login;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	@BeforeClass
	public static void up() {
		TestApp.up();
	}

	@Test
	public void connectPostsTheFormAndReturnsTheReply() throws Exception {
		final String[] got = new String[2];
		// Port 0 lets the OS choose a free port, read back later with getAddress().getPort().
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				for (int b; (b = in.read()) != -1; ) {
					body.write(b);
				}
				// The handler stores path, method and raw body in got, so the assertions can check
				// exactly what Connect sent.
				got[0] = ex.getRequestURI().getPath() + " " + ex.getRequestMethod();
				got[1] = body.toString("UTF-8");
				byte[] reply = "{\"code\":\"OK\",\"desc\":\"注册成功\"}".getBytes("UTF-8");
				ex.sendResponseHeaders(200, reply.length);
				ex.getResponseBody().write(reply);
				ex.close();
			}
		});
		http.start();
		try {
			// The nickname holds '&', '=' and a space, so the expected body proves each value is
			// URL-encoded in UTF-8 and the map entries follow as extra name=value pairs.
			String json = "{\"nickName\":\"小雪 & =\"}";
			Map<String, String> map = new HashMap<String, String>();
			map.put("img1", "/9j/+A==");
			String reply = Connect.GetServerData("http://127.0.0.1:" + http.getAddress().getPort()
					+ "/x/AndroidSend_AndroidRegisterUser.action", "REG=" + json, map);
			assertEquals("{\"code\":\"OK\",\"desc\":\"注册成功\"}", reply);
			assertEquals("/x/AndroidSend_AndroidRegisterUser.action POST", got[0]);
			assertEquals("REG=" + URLEncoder.encode(json, "UTF-8") + "&img1=%2F9j%2F%2BA%3D%3D", got[1]);
		} finally {
			http.stop(0);
		}
	}

	@Test
	public void expressFeeFollowsDistanceAndHour() throws Exception {
		GlobalVarApp global = (GlobalVarApp) RuntimeEnvironment.getApplication();
		Gson gson = new Gson();
		Type type = new TypeToken<HashMap<String, String>>() {}.getType();
		HashMap<String, String> reply = gson.fromJson(Connect.GetServerData(global.getUrl()
				+ "/AndroidSend_AndroidGetGlobal.action", ""), type);
		// desc is itself a JSON object string, so it is parsed a second time into the map
		// ComputingMethod takes.
		ComputingMethod comput = new ComputingMethod(gson.<HashMap<String, String>>fromJson(reply.get("desc"), type));
		// Arguments are hour then metres: 3000 m costs 8 and 3001 m already 10, so each started
		// kilometre past 3 adds 2 (5500 m is 8+3×2=14). Hours 22 to 5 add 5 but hour 6 does not,
		// so 23h at 4200 m is 8+2×2+5=17.
		assertEquals("8", comput.ExpressFormula(12, 3000));
		assertEquals("10", comput.ExpressFormula(12, 3001));
		assertEquals("14", comput.ExpressFormula(12, 5500));
		assertEquals("13", comput.ExpressFormula(22, 100));
		assertEquals("13", comput.ExpressFormula(5, 100));
		assertEquals("8", comput.ExpressFormula(6, 100));
		assertEquals("17", comput.ExpressFormula(23, 4200));
		assertEquals("1.50", comput.GuaranteeCost(150));
	}

	@Test
	public void distanceIsWholeMetresLatitudeFirst() {
		// Arguments run latitude, longitude, latitude, longitude. One degree of longitude is
		// 111319 m at the equator, and about half that at latitude 60; 55659 rather than 55660
		// shows the metres are truncated.
		assertEquals("111319", new BaiduMap().GetDistance("0", "0", "0", "1"));
		assertEquals("55659", new BaiduMap().GetDistance("60", "0", "60", "1"));
	}

	@Test
	public void postingNeedsLoginAgainAfterLogout() {
		MainActivity main = TestApp.start("13900000002", "123456");
		GlobalVarApp global = (GlobalVarApp) main.getApplication();
		assertTrue(Login.IFLogin(global.getuBean()));
		main.findViewById(R.id.btnBuy).performClick();
		assertEquals(BuyOrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		TestApp.logOutOnMeTab(main);
		assertFalse(Login.IFLogin(global.getuBean()));
		main.findViewById(R.id.home_layout).performClick();
		TestApp.idle(0);
		// Clearing the queue drops intents started while switching tabs, so the next check sees
		// only this click's target.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.btnBuy).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pickedDateTimeIsWrittenInChinese() {
		BuyOrderActivity buy = Robolectric.buildActivity(BuyOrderActivity.class).setup().get();
		// The month is zero-based as the picker passes it, so 2 shows as 03; every field is padded
		// to two digits.
		TestApp.pickDateTime(buy, R.id.etSendTime, 2025, 2, 5, 9, 7);
		assertEquals("2025年03月05日 09:07", TestApp.text(buy, R.id.etSendTime));
	}
}
