/*
 * up must run before anything reads xueqiao.url or the location.* properties: raw reads the
 * address on each request, and LocationClient reads the position on each fix. The screen helpers
 * work through Robolectric's shadows, and next takes the started intent off the queue, so each
 * started screen is built once. The server helpers are layered: post builds a bean map, call
 * insists on an object reply, raw sends REG through Connect.GetServerData, and user, detail, id
 * and taken are built on those. page starts separate HTTP servers whose replies a test controls.
 */
package com.example.xueqiao;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xueqiao.Activity.MainActivity;
import com.example.xueqiao.Util.Connect;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the server replacement once, points the app's address and location settings at this
 * machine (call it from @BeforeClass, before the app is created), and starts the app as its launcher does.
 * Also the helpers several test classes share: reading and filling views, opening the next screen, and
 * talking to the server as the app's screens do.
 */
public class TestApp {
	/** The seed data's only courier (id "1"). */
	public static final String COURIER = "13800000001";

	public static StandInServer server;

	public static StandInServer up() {
		// The server starts only once; later calls reuse it but still set every property again, so
		// a property a test changed is put back.
		if (server == null) {
			server = StandInServer.start(0);
		}
		System.setProperty("xueqiao.url", "http://127.0.0.1:" + server.getPort() + "/xueqiao");
		// LocationClient reports these four values as the device's fix; with latitude or longitude
		// cleared, it reports a failed fix instead.
		System.setProperty("location.latitude", "32.1100");
		System.setProperty("location.longitude", "118.9300");
		System.setProperty("location.city", "南京市");
		System.setProperty("location.address", "南京市大学城");
		return server;
	}

	/** Starts MainActivity; with a user name, the saved login makes the app log in by itself. */
	public static MainActivity start(String userName, String userPwd) {
		if (userName != null) {
			// commit writes synchronously, so the saved login is already there when MainActivity
			// reads it during setup below.
			RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
					.putBoolean("auto", true).putString("userName", userName).putString("userPwd", userPwd).commit();
		}
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs what the app posted on the main thread for the next given seconds. */
	public static void idle(int seconds) {
		// The main looper's clock moves on by that many seconds and the tasks due meanwhile run;
		// idle(0) runs only what is due now.
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks the view showing this text that has a click handler (buttons bound in the layout). */
	public static void tap(Activity activity, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches any view whose text contains the label, ignoring case, so "确认"
		// also finds a "确认完成" button; the first match in tree order that has a click listener
		// wins.
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.hasOnClickListeners()) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Checks that the given activity started cls last and builds and sets up that screen. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// With nothing started, the intent is null and getComponent below throws a
		// NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Builds and sets up the activity the given one started last, whatever its class. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) throws Exception {
		return next(from, (Class<Activity>) Class.forName(shadowOf(from).peekNextStartedActivity().getComponent()
				.getClassName()));
	}

	/** Taps the view and builds the screen it opened. */
	public static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		return next(from, cls);
	}

	/** Taps a time field and answers the date dialog (month counted from 0), then the time dialog. */
	public static void pickDateTime(Activity activity, int id, int year, int month, int day, int hour, int minute) {
		activity.findViewById(id).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the date answer's posted work run, so the time dialog it opens is the latest dialog
		// when fetched below.
		idle(0);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	/** Opens the me tab, taps the log-out row and confirms in the popup. */
	public static void logOutOnMeTab(MainActivity main) {
		main.findViewById(R.id.me_layout).performClick();
		idle(0);
		main.findViewById(R.id.logout).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_Exit).performClick();
	}

	/** How many data rows the list shows (headers and footers left out). */
	public static int rows(ListView list) {
		// getCount includes headers and footers: a count of 5 with one header and one footer gives
		// 3 rows.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The position of the list's row that shows this text; -1 if none does. */
	public static int position(ListView list, String text) {
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			ArrayList<View> found = new ArrayList<View>();
			// Each row is built fresh with no view to reuse, so rows scrolled out of sight are
			// searched too; getAdapter wraps the adapter when headers exist, which is why i counts
			// them.
			list.getAdapter().getView(i, null, list).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				return i;
			}
		}
		return -1;
	}

	/** The row of the list that shows this text, built as the list builds it; null if not shown. */
	public static View row(ListView list, String text) {
		int i = position(list, text);
		return i < 0 ? null : list.getAdapter().getView(i, null, list);
	}

	/**
	 * Posts REG (a JSON text as it is, or a bean or map turned into JSON) and the pictures to the server as the
	 * app does, with Connect.GetServerData, and returns the parsed reply.
	 */
	public static JsonElement raw(String action, Object reg, Map<String, String> pictures) throws Exception {
		String param = "REG=" + (reg instanceof String ? reg : new Gson().toJson(reg));
		// For action GetLogin the request goes to the xueqiao.url address followed by
		// /AndroidSend_AndroidGetLogin.action; that address is read on each call, so up() must
		// have run.
		return JsonParser.parseString(Connect.GetServerData(System.getProperty("xueqiao.url")
				+ "/AndroidSend_Android" + action + ".action", param, pictures));
	}

	public static JsonElement raw(String action, Object reg) throws Exception {
		return raw(action, reg, Collections.<String, String>emptyMap());
	}

	public static JsonObject call(String action, Object reg) throws Exception {
		return raw(action, reg).getAsJsonObject();
	}

	/** Posts REG = the JSON of a bean with these fields and values, as the app's screens do. */
	public static JsonObject post(String action, String... fieldsAndValues) throws Exception {
		Map<String, String> bean = new LinkedHashMap<String, String>();
		// Arguments go in field-value pairs; the LinkedHashMap keeps their order in the JSON, and
		// an odd count throws ArrayIndexOutOfBoundsException on the last field.
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			bean.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		return call(action, bean);
	}

	/** Starts a server on this machine that answers each request through the handler. */
	public static HttpServer page(HttpHandler handler) throws IOException {
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", handler);
		page.start();
		return page;
	}

	/** Starts a server on this machine that answers every request with reply[0], which the test may change. */
	public static HttpServer page(final String... reply) throws IOException {
		// reply is read on each request, so a test can change reply[0] between calls; called with
		// no argument, every request fails on reply[0].
		return page(new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				answer(ex, 200, reply[0]);
			}
		});
	}

	public static void answer(HttpExchange ex, int status, String text) throws IOException {
		// The length is counted in UTF-8 bytes, not characters: "成功" is 2 characters but 6 bytes,
		// and the declared length must match what is written.
		byte[] body = text.getBytes("UTF-8");
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** The address the app takes for that server. */
	public static String url(HttpServer page) {
		return "http://127.0.0.1:" + page.getAddress().getPort();
	}

	/** Registers the phone with password 123456 (once) and returns the user's id. */
	public static String user(String phone, String nickName) throws Exception {
		// The registration reply is not checked, so the call goes on to log in whatever the server
		// answers, e.g. for a phone already registered.
		post("RegisterUser", "userName", phone, "tel", phone, "userPwd", "123456", "nickName", nickName);
		return post("GetLogin", "userName", phone, "userPwd", "123456").getAsJsonObject("user").get("id").getAsString();
	}

	/** The order as the server's detail query gives it. */
	public static JsonObject detail(String orderNumber) throws Exception {
		// The order number is sent as the REG text itself, and the reply's detail field holds JSON
		// inside a string, so it is parsed a second time.
		return JsonParser.parseString(call("SelectOrderInfo", orderNumber).get("detail").getAsString())
				.getAsJsonObject();
	}

	public static String id(String orderNumber) throws Exception {
		return detail(orderNumber).get("id").getAsString();
	}

	/** What the courier's accept button sends for this kind of order; returns the order number. */
	public static String taken(String action, String orderNumber) throws Exception {
		// Both branches name the courier as user "1", COURIER's id in the seed data, with status
		// "1"; source is up()'s latitude and longitude written longitude first.
		if ("AddConfirm".equals(action)) {
			post(action, "sendId", id(orderNumber), "userId", "1", "source", "118.93,32.11", "status", "1");
		} else {
			post(action, "id", id(orderNumber), "receiveUserID", "1", "receiveTel", COURIER, "status", "1");
		}
		return orderNumber;
	}
}
