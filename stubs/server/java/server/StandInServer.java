/*
 * Stand-in for the app's backend server, the one GlobalVarApp.getUrl() points at and every screen
 * reaches as <url>/AndroidSend_<Name>.action; that server cannot be had here. This one serves the
 * same actions on 127.0.0.1 under the context path /xueqiao, keeps users, orders, acceptances,
 * applications, withdrawals, feedback and uploaded pictures in memory for the life of the process,
 * and starts from the seed data in stubs/server/seed.json (path relative to the project root).
 * It sends no SMS: each text it would send is printed on standard output.
 */
package server;

import com.example.xueqiao.Util.BaiduMap;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Every request passes through the synchronized handle, which sends AndroidSend_<Name>.action to
 * action(Name, form) and serves any other path from the stored pictures. action turns the JSON in
 * the form field REG into a string map r and dispatches by name to handlers that read and change
 * the in-memory lists. Most replies are a {code, desc} map from err; others are lists of row
 * copies, or maps whose values are JSON strings. Send orders go from status 0 (open) to 1
 * (accepted through a confirms row) to 2 (finished once the receipt code matches), and bring and
 * buy orders go from 0 to 1 through take and then to 2. Any open order can instead become 3 when
 * it is cancelled.
 */
public class StandInServer implements HttpHandler {

	/**
	 * handle strips this context and the slash after it, so a request for /xueqiao/banner/1.png
	 * looks up the key banner/1.png.
	 */
	private static final String CONTEXT = "/xueqiao";
	/**
	 * Fields copied into a user row from a seed user or a registration. The keys are matched
	 * exactly against the request JSON and come back unchanged in replies.
	 */
	private static final String[] USER_KEYS = {"userName", "userPwd", "nickName", "name", "tel",
			"identity", "status", "contact", "contactTel", "idCardNo"};
	/**
	 * The only user fields AndroidEditPwd may overwrite, so that action cannot change identity,
	 * status or userName.
	 */
	private static final String[] EDIT_KEYS = {"userPwd", "nickName", "name", "tel", "contact", "contactTel"};
	private static final String[] APPLY_KEYS = {"name", "idCardNo", "tel", "contact", "contactTel"};
	/**
	 * Request fields kept on a send order; pick drops every other key. source and target must be
	 * "longitude,latitude" for the distance columns to be filled.
	 */
	private static final String[] SEND_KEYS = {"userId", "name", "price", "premium", "guaranteeCost", "pay",
			"remark", "getTime", "souAddress", "source", "tarAddress", "target", "city", "realName",
			"telephone", "recieveName", "reciceveTel", "markup"};
	/**
	 * If statusBus is "1", the user who takes the order is the driver and must be a courier.
	 * Otherwise the creator is the driver (see take and income).
	 */
	private static final String[] BRING_KEYS = {"sendUserID", "tarAddress", "byAddress", "endAddress",
			"beginTime", "endTime", "veichle", "pay", "detail", "linkman", "telephone", "statusBus"};
	private static final String[] BUY_KEYS = {"sendUserID", "name", "buyAddress", "tarAddress", "buyRequire",
			"sendTime", "pay", "telephone", "linkman", "remark", "account"};

	private final HttpServer http;
	private final String base;
	private final Gson gson = new Gson();
	private final Random random = new Random();
	/**
	 * Used by both newRow and picture, so row ids and upload file numbers come from one sequence
	 * and do not collide.
	 */
	private int nextId = 1;
	/**
	 * Four-digit suffix of order numbers, shared by all three order kinds and never reset. After
	 * 9999, %04d just prints more digits.
	 */
	private int nextNumber = 1;
	/**
	 * Sent back as a JSON string inside desc rather than as a nested object.
	 */
	private Map<String, String> settings;
	private Map<String, String> pricing;
	private final List<Map<String, String>> banners = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> questions = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> goodsTypes = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> users = new ArrayList<Map<String, String>>();
	// Order and acceptance lists keep the newest first.
	private final List<Map<String, String>> sends = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> brings = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> buys = new ArrayList<Map<String, String>>();
	/**
	 * One row per acceptance of a send order, linking sendId to the courier's userId. status is 1
	 * while delivering and 2 after confirmOver, and verifyNo holds the last receipt code.
	 */
	private final List<Map<String, String>> confirms = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> applications = new ArrayList<Map<String, String>>();
	/**
	 * balance subtracts every recorded amount, so after a withdrawal only income from later
	 * finished orders can be withdrawn.
	 */
	private final List<Map<String, String>> withdrawals = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	// Pictures by path under the context, e.g. "upload/7.jpg" or "banner/1.png".
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	/**
	 * Maps each phone to the last code texted to it; a new code replaces the old one.
	 */
	private final Map<String, String> sentCodes = new HashMap<String, String>();

	/**
	 * The server binds first because base, and so the banner URLs, need the real port. The handler
	 * is registered and the server started only after the seed has loaded, so no request sees
	 * half-filled lists.
	 */
	private StandInServer(int port) throws IOException {
		// A backlog of 0 tells HttpServer to use the system default.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + CONTEXT;
		loadSeed();
		http.createContext(CONTEXT + "/", this);
		http.start();
	}

	/**
	 * Wraps the checked IOException from binding or reading the seed in a RuntimeException.
	 */
	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Differs from the requested port when 0 was asked for.
	 */
	public int getPort() {
		return http.getAddress().getPort();
	}

	/**
	 * Stops with no delay for exchanges in progress; all in-memory data is lost.
	 */
	public void stop() {
		http.stop(0);
	}

	/** The last code texted to this phone (registration or receipt code), or null. */
	public synchronized String sentCode(String phone) {
		return sentCodes.get(phone);
	}

	public static void main(String[] args) {
		// The port is the first argument, else 8080; a non-numeric argument throws
		// NumberFormatException.
		StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("StandInServer: " + server.base);
	}

	/**
	 * The seed path is resolved against the working directory. Seed users get fresh ids in file
	 * order, starting at 1, because banners use no ids and USER_KEYS contains no id, so any id in
	 * the file is dropped.
	 */
	private void loadSeed() throws IOException {
		InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/server/seed.json"), "UTF-8");
		JsonObject seed;
		try {
			// parseReader is lenient, so the comment at the top of the file is allowed.
			seed = JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
		settings = strings(seed.getAsJsonObject("settings"));
		pricing = strings(seed.getAsJsonObject("pricing"));
		for (JsonElement e : seed.getAsJsonArray("banners")) {
			Map<String, String> b = strings(e.getAsJsonObject());
			// remove takes color out of the banner row so it is never sent to the client. The
			// picture is stored under the relative img path before img is made absolute.
			pictures.put(b.get("img"), png(b.remove("color")));
			b.put("img", base + "/" + b.get("img"));
			banners.add(b);
		}
		for (JsonElement e : seed.getAsJsonArray("questions")) {
			questions.add(strings(e.getAsJsonObject()));
		}
		for (JsonElement e : seed.getAsJsonArray("goodsTypes")) {
			Map<String, String> t = new LinkedHashMap<String, String>();
			t.put("name", e.getAsString());
			goodsTypes.add(t);
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			Map<String, String> u = newRow();
			u.putAll(pick(strings(e.getAsJsonObject()), USER_KEYS));
			// headImg is not in USER_KEYS, so every seed user starts with no picture.
			u.put("headImg", "");
			users.add(u);
		}
	}

	/**
	 * color must be "#RRGGBB": the first character is dropped and the rest is parsed as hex, so
	 * "#3366cc" fills all 480x200 pixels with 0x3366CC.
	 */
	private static byte[] png(String color) throws IOException {
		BufferedImage img = new BufferedImage(480, 200, BufferedImage.TYPE_INT_RGB);
		int rgb = Integer.parseInt(color.substring(1), 16);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/**
	 * Being synchronized, this runs all actions one at a time, so the plain lists and maps need no
	 * other locking; sentCode takes the same lock.
	 */
	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		// The path after "/xueqiao/", such as AndroidSend_AndroidGetLogin.action or upload/7.jpg.
		String path = ex.getRequestURI().getPath().substring(CONTEXT.length() + 1);
		byte[] body;
		String type = "application/json; charset=UTF-8";
		int status = 200;
		if (path.startsWith("AndroidSend_") && path.endsWith(".action")) {
			Object reply;
			try {
				// 12 is the length of "AndroidSend_" and 7 the length of ".action", so
				// AndroidSend_AndroidGetLogin.action yields AndroidGetLogin.
				reply = action(path.substring(12, path.length() - 7), readForm(ex));
			} catch (Exception e) {
				e.printStackTrace();
				reply = err("FAIL", "服务器错误");
			}
			// action returns null only for an unknown name.
			if (reply == null) {
				status = 404;
				reply = err("FAIL", "没有这个接口");
			}
			body = gson.toJson(reply).getBytes("UTF-8");
		} else if (pictures.containsKey(path)) {
			body = pictures.get(path);
			// Uploads are always stored under .jpg keys, whatever their bytes.
			type = path.endsWith(".png") ? "image/png" : "image/jpeg";
		} else {
			status = 404;
			body = "Not Found".getBytes("UTF-8");
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * REG carries the request as a JSON object, and the other form fields carry base64 pictures
	 * (img1 to img4). If REG is absent or does not start with {, r stays empty and every lookup
	 * gives null. AndroidSelectOrderInfo and AndroidCancelOrder instead read REG itself as a bare
	 * order number.
	 */
	private Object action(String name, Map<String, String> form) {
		String reg = form.get("REG");
		Map<String, String> r = new HashMap<String, String>();
		if (!empty(reg) && reg.trim().startsWith("{")) {
			r = strings(JsonParser.parseString(reg).getAsJsonObject());
		}
		if ("AndroidGetServerSetData".equals(name)) {
			// desc holds the map as a JSON string.
			return err("OK", gson.toJson(settings));
		} else if ("AndroidGetGlobal".equals(name)) {
			return err("OK", gson.toJson(pricing));
		} else if ("AndroidGetGoodsType".equals(name)) {
			return goodsTypes;
		} else if ("AndroidGetRoundImgage".equals(name)) {
			return banners;
		} else if ("AndroidCommonQuestion".equals(name)) {
			// type is the only filter; without it every question is returned.
			return filter(questions, r, "type");
		} else if ("AndroidGetVerificationCode".equals(name)) {
			if (empty(r.get("mobile"))) {
				return err("FAIL", "请输入手机号");
			}
			Map<String, String> d = new LinkedHashMap<String, String>();
			d.put("mobile", r.get("mobile"));
			// The code goes back to the caller as vercode and is also kept for sentCode.
			d.put("vercode", text(r.get("mobile"), "注册验证码"));
			return err("OK", gson.toJson(d));
		} else if ("AndroidRegisterUser".equals(name)) {
			return register(r, form);
		} else if ("AndroidGetLogin".equals(name)) {
			return login(r);
		} else if ("AndroidEditPwd".equals(name)) {
			Map<String, String> u = find(users, "id", r.get("id"));
			if (u == null) {
				return err("FAIL", "用户不存在");
			}
			// Any EDIT_KEYS field present in r is overwritten, whatever the action's name says,
			// and a non-empty img1 replaces the head picture.
			u.putAll(pick(r, EDIT_KEYS));
			String img = picture(form.get("img1"));
			if (img != null) {
				u.put("headImg", img);
			}
			return err("OK", "修改成功");
		} else if ("AndroidAppleCourier".equals(name)) {
			Map<String, String> u = find(users, "id", r.get("id"));
			if (u == null) {
				return err("FAIL", "用户不存在");
			}
			Map<String, String> a = newRow();
			a.put("userId", u.get("id"));
			a.putAll(pick(r, APPLY_KEYS));
			for (String k : new String[] {"img1", "img3", "img4"}) {
				String img = picture(form.get(k));
				// A missing picture is stored as "", so the key is always present.
				a.put(k, img == null ? "" : img);
			}
			a.put("state", "0");
			applications.add(0, a);
			// Nothing in this server sets identity to 1, so this status change alone does not let
			// the applicant accept orders.
			u.put("status", "2");
			return err("OK", "申请已提交");
		} else if ("AndroidGetMyTaskInfo".equals(name)) {
			// Counts only finished jobs. Without a uid, income is empty, so sum is "0" and count
			// is "0".
			List<BigDecimal> income = income(r.get("uid"));
			Map<String, String> d = new LinkedHashMap<String, String>();
			d.put("sum", sum(income).toPlainString());
			d.put("count", String.valueOf(income.size()));
			return err("OK", gson.toJson(d));
		} else if ("AndroidGetAccountStatus".equals(name)) {
			BigDecimal amount = balance(r.get("userId"));
			// code is OK only for a positive balance; desc carries the amount either way.
			return err(amount.signum() > 0 ? "OK" : "FAIL", amount.toPlainString());
		} else if ("AndroidAddAccount".equals(name)) {
			// Withdraws the whole balance at once. For example, income of 8 and 15 records a
			// withdrawal of 23, and the balance is then 0 until more work is finished.
			BigDecimal amount = balance(r.get("userId"));
			if (find(users, "id", r.get("userId")) == null || amount.signum() <= 0) {
				return err("FAIL", "没有可提现的金额");
			}
			Map<String, String> w = newRow();
			w.put("userId", r.get("userId"));
			w.put("userName", r.get("userName"));
			w.put("amount", amount.toPlainString());
			w.put("status", "0");
			withdrawals.add(0, w);
			return err("OK", amount.toPlainString());
		} else if ("AndroidAddSend".equals(name)) {
			if (find(users, "id", r.get("userId")) == null) {
				return err("FAIL", "用户不存在");
			}
			Map<String, String> o = newOrder("S", r, SEND_KEYS);
			for (String k : new String[] {"img1", "img2", "img3", "img4"}) {
				String img = picture(form.get(k));
				o.put(k, img == null ? "" : img);
			}
			o.put("statusPay", "0");
			// Straight-line metres from source to target, or "" when either is missing or
			// malformed.
			o.put("distribution", distance(o.get("source"), o.get("target")));
			sends.add(0, o);
			return err("OK", o.get("orderNumber"));
		} else if ("AndroidGetSendData".equals(name)) {
			// Rows are filtered and paged first, and only then does each page row get its distance
			// from the requester's source. filter returns copies, so the distance is never stored
			// on the orders.
			List<Map<String, String>> rows = page(filter(sends, r, "status", "city", "userId"), r);
			if (!empty(r.get("source"))) {
				for (Map<String, String> row : rows) {
					row.put("distance", distance(r.get("source"), row.get("source")));
				}
			}
			return rows;
		} else if ("AndroidGetMySendData".equals(name)) {
			return page(filter(sends, r, "userId", "status"), r);
		} else if ("AndroidGetMyConfirm".equals(name)) {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : filter(confirms, r, "userId")) {
				// Each acceptance appears as a copy of its send order. If no send row has the
				// acceptance's sendId, copying null throws and handle answers FAIL.
				rows.add(new LinkedHashMap<String, String>(find(sends, "id", c.get("sendId"))));
			}
			return page(rows, r);
		} else if ("AndroidAddConfirm".equals(name)) {
			return addConfirm(r);
		} else if ("AndroidGetMessage".equals(name)) {
			// id is the acceptance id and verifyNo is the phone to text. That field is then
			// overwritten with the new code, which confirmOver compares, so asking again replaces
			// the code.
			Map<String, String> c = find(confirms, "id", r.get("id"));
			if (c == null || empty(r.get("verifyNo"))) {
				return err("FAIL", "发送失败");
			}
			c.put("verifyTel", r.get("verifyNo"));
			c.put("verifyNo", text(r.get("verifyNo"), "收货验证码"));
			return err("OK", "验证码已发送");
		} else if ("AndroidConfirmOver".equals(name)) {
			return confirmOver(r);
		} else if ("AndroidSelectOrderInfo".equals(name)) {
			// REG is trimmed and used as the order number, with an S, D or B prefix.
			return orderInfo(reg == null ? "" : reg.trim());
		} else if ("AndroidCancelOrder".equals(name)) {
			Map<String, String> o = order(reg == null ? "" : reg.trim());
			// An order of any kind can be cancelled, but only while it is still open (status 0).
			if (o == null || !"0".equals(o.get("status"))) {
				return err("FAIL", "订单不能取消");
			}
			o.put("status", "3");
			return err("OK", "取消成功");
		} else if ("AndroidAddBring".equals(name) || "AndroidAddBuy".equals(name)) {
			if (find(users, "id", r.get("sendUserID")) == null) {
				return err("FAIL", "用户不存在");
			}
			boolean bring = "AndroidAddBring".equals(name);
			// The prefix D or B is the only part of an order number that shows the kind; order()
			// searches sends, then brings, then buys.
			Map<String, String> o = newOrder(bring ? "D" : "B", r, bring ? BRING_KEYS : BUY_KEYS);
			if (bring) {
				if (empty(o.get("statusBus"))) {
					// An absent or blank statusBus defaults to "0", which makes the creator the
					// driver.
					o.put("statusBus", "0");
				}
				brings.add(0, o);
			} else {
				o.put("statusPay", "0");
				buys.add(0, o);
			}
			return err("OK", o.get("orderNumber"));
		} else if ("AndroidGetBring".equals(name) || "AndroidGetBringHistory".equals(name)) {
			// Both names run the same query; only the filters in r change the result.
			return page(filter(brings, r, "status", "sendUserID", "receiveUserID"), r);
		} else if ("AndroidGetBuy".equals(name) || "AndroidGetBuyHistory".equals(name)) {
			return page(filter(buys, r, "status", "sendUserID", "receiveUserID"), r);
		} else if ("AndroidBringRecv".equals(name) || "AndroidBuyRecv".equals(name)) {
			return take("AndroidBringRecv".equals(name) ? brings : buys, r);
		} else if ("AndroidBringOver".equals(name)) {
			Map<String, String> o = find(brings, "id", r.get("id"));
			// Only a taken bring order (status 1) can be finished, and no receipt code is checked,
			// unlike a send order.
			if (o == null || !"1".equals(o.get("status"))) {
				return err("FAIL", "完结失败");
			}
			o.put("status", "2");
			o.put("finishTime", now());
			return err("OK", "完结成功");
		} else if ("AndroidBuyEditStatusPay".equals(name)) {
			Map<String, String> o = find(buys, "id", r.get("id"));
			// Payment needs the order to be taken and not yet paid, so a second call fails instead
			// of paying twice.
			if (o == null || !"1".equals(o.get("status")) || "1".equals(o.get("statusPay"))) {
				return err("FAIL", "付款失败");
			}
			o.put("statusPay", "1");
			return err("OK", "付款成功");
		} else if ("AndroidBuyOver".equals(name)) {
			Map<String, String> o = find(buys, "id", r.get("id"));
			// A buy order finishes only after it is paid; status 1 with statusPay 0 fails here.
			if (o == null || !"1".equals(o.get("status")) || !"1".equals(o.get("statusPay"))) {
				return err("FAIL", "订单未付款或不在配送中");
			}
			o.put("status", "2");
			o.put("finishTime", now());
			return err("OK", "确认成功");
		} else if ("AndroidAddFeedBack".equals(name)) {
			if (empty(r.get("content"))) {
				return err("FAIL", "请输入反馈内容");
			}
			Map<String, String> f = newRow();
			f.put("userId", r.get("userId"));
			f.put("content", r.get("content"));
			feedback.add(0, f);
			return err("OK", "感谢您的反馈");
		}
		return null;
	}

	/**
	 * userName is the login key and must be unused, compared by exact match. identity and status
	 * from the request are overwritten with 0 and 1, so registering never makes a courier.
	 */
	private Object register(Map<String, String> r, Map<String, String> form) {
		if (empty(r.get("userName")) || empty(r.get("userPwd"))) {
			return err("FAIL", "请输入手机号和密码");
		}
		if (find(users, "userName", r.get("userName")) != null) {
			return err("FAIL", "该手机号已注册");
		}
		Map<String, String> u = newRow();
		for (String k : USER_KEYS) {
			// Every USER_KEYS key is present on a registered user, as "" when the request lacks
			// it.
			u.put(k, r.containsKey(k) ? r.get(k) : "");
		}
		u.put("identity", "0");
		u.put("status", "1");
		String img = picture(form.get("img1"));
		u.put("headImg", img == null ? "" : img);
		users.add(u);
		return err("OK", "注册成功");
	}

	private Object login(Map<String, String> r) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		Map<String, String> u = find(users, "userName", r.get("userName"));
		// An unknown user and a wrong password give the same reply.
		if (u == null || !u.get("userPwd").equals(r.get("userPwd"))) {
			// The info value is itself a JSON string of {code, desc}; on success the user row and
			// tel are added beside it.
			reply.put("info", gson.toJson(err("FAIL", "用户名或密码错误")));
		} else {
			reply.put("info", gson.toJson(err("OK", "登录成功")));
			reply.put("user", u);
			reply.put("tel", u.get("tel"));
		}
		return reply;
	}

	/**
	 * The checks run in this order: the order and user exist, the taker is a courier (identity 1),
	 * the taker is not the owner, and the order is still open. Because handle is synchronized, two
	 * couriers cannot both pass the open check for the same order.
	 */
	private Object addConfirm(Map<String, String> r) {
		Map<String, String> o = find(sends, "id", r.get("sendId"));
		Map<String, String> u = find(users, "id", r.get("userId"));
		if (o == null || u == null) {
			return err("FAIL", "订单不存在");
		}
		if (!"1".equals(u.get("identity"))) {
			return err("FAIL", "您还不是配送员");
		}
		if (u.get("id").equals(o.get("userId"))) {
			return err("FAIL", "您不能接受您自己的订单！");
		}
		if (!"0".equals(o.get("status"))) {
			return err("FAIL", "订单已被抢");
		}
		Map<String, String> c = newRow();
		c.put("sendId", o.get("id"));
		c.put("userId", u.get("id"));
		c.put("source", r.containsKey("source") ? r.get("source") : "");
		// distr is the courier's distance from the pickup point when accepting, or "" when no
		// source was sent.
		c.put("distr", distance(c.get("source"), o.get("source")));
		c.put("status", "1");
		confirms.add(0, c);
		o.put("status", "1");
		return err("OK", "接单成功");
	}

	/**
	 * Finds the acceptance by its own id, or by sendId when no id matches; find returns the newest
	 * such acceptance. With no receipt code sent yet, verifyNo is absent, so this always fails. On
	 * success, the acceptance and the order get the same finishTime.
	 */
	private Object confirmOver(Map<String, String> r) {
		Map<String, String> c = find(confirms, "id", r.get("id"));
		if (c == null && !empty(r.get("sendId"))) {
			c = find(confirms, "sendId", r.get("sendId"));
		}
		if (c == null) {
			return err("FAIL", "订单不存在");
		}
		if (!"1".equals(c.get("status"))) {
			return err("FAIL", "订单已完成");
		}
		if (empty(c.get("verifyNo")) || !c.get("verifyNo").equals(r.get("verifyNo"))) {
			return err("FAIL", "验证码错误");
		}
		Map<String, String> o = find(sends, "id", c.get("sendId"));
		c.put("status", "2");
		c.put("finishTime", now());
		o.put("status", "2");
		o.put("finishTime", c.get("finishTime"));
		return err("OK", "提交成功");
	}

	/**
	 * This reply uses code and detail instead of desc, with detail a JSON string of a copy of the
	 * order. A send order gains its acceptance's id, time, distance and status. A bring or buy
	 * order gains the taker's name as Uname, or nickName when name is blank.
	 */
	private Object orderInfo(String number) {
		Map<String, String> o = order(number);
		if (o == null) {
			return err("FAIL", "订单编号错误");
		}
		Map<String, String> d = new LinkedHashMap<String, String>(o);
		// contains compares maps by their entries. Every row has a distinct id, so only the send
		// row itself can match.
		if (sends.contains(o)) {
			Map<String, String> c = find(confirms, "sendId", o.get("id"));
			if (c != null) {
				d.put("Cid", c.get("id"));
				d.put("CcreateTime", c.get("createTime"));
				d.put("Cdistr", c.get("distr"));
				d.put("cStatus", c.get("status"));
			}
		} else {
			Map<String, String> u = find(users, "id", o.get("receiveUserID"));
			if (u != null) {
				d.put("Uname", empty(u.get("name")) ? u.get("nickName") : u.get("name"));
			}
		}
		Map<String, String> reply = new LinkedHashMap<String, String>();
		reply.put("code", "OK");
		reply.put("detail", gson.toJson(d));
		return reply;
	}

	/** Bring or buy order taken by receiveUserID; a courier is needed except for a driver's offer. */
	private Object take(List<Map<String, String>> orders, Map<String, String> r) {
		Map<String, String> o = find(orders, "id", r.get("id"));
		Map<String, String> u = find(users, "id", r.get("receiveUserID"));
		if (o == null || u == null) {
			return err("FAIL", "订单不存在");
		}
		if (u.get("id").equals(o.get("sendUserID"))) {
			return err("FAIL", "您不能接受您自己的订单！");
		}
		// A non-courier can take only a bring order whose statusBus is not "1". Every buy order,
		// and any bring order with statusBus "1", needs identity 1.
		if (!"1".equals(u.get("identity")) && (orders == buys || "1".equals(o.get("statusBus")))) {
			return err("FAIL", "您还不是配送员");
		}
		if (!"0".equals(o.get("status"))) {
			return err("FAIL", "订单已被接");
		}
		o.put("receiveUserID", u.get("id"));
		// A non-blank receiveTel from the request is used; otherwise the taker's own tel.
		o.put("receiveTel", empty(r.get("receiveTel")) ? u.get("tel") : r.get("receiveTel"));
		o.put("status", "1");
		return err("OK", "接单成功");
	}

	/** What the user earned on each finished order: courier of a send or buy order, driver of a bring order. */
	private List<BigDecimal> income(String userId) {
		List<BigDecimal> list = new ArrayList<BigDecimal>();
		if (empty(userId)) {
			return list;
		}
		for (Map<String, String> c : confirms) {
			if (userId.equals(c.get("userId")) && "2".equals(c.get("status"))) {
				BigDecimal cost = money(find(sends, "id", c.get("sendId")).get("guaranteeCost"));
				// A courier earns 80% of the send order's guaranteeCost, rounded half up to whole
				// units: 12 gives 9.6, which rounds to 10, and 15 gives 12. A cost that is not a
				// number counts as 0.
				list.add(cost.multiply(new BigDecimal("0.8")).setScale(0, RoundingMode.HALF_UP));
			}
		}
		for (Map<String, String> o : buys) {
			if (userId.equals(o.get("receiveUserID")) && "2".equals(o.get("status"))) {
				list.add(money(o.get("pay")));
			}
		}
		for (Map<String, String> o : brings) {
			// With statusBus "1" the taker drove; otherwise the creator, who offered the ride, is
			// paid.
			String driver = "1".equals(o.get("statusBus")) ? o.get("receiveUserID") : o.get("sendUserID");
			if (userId.equals(driver) && "2".equals(o.get("status"))) {
				list.add(money(o.get("pay")));
			}
		}
		return list;
	}

	/**
	 * Income from finished orders minus every recorded withdrawal. For example, earnings of 10 and
	 * 12 with one earlier withdrawal of 10 leave 12.
	 */
	private BigDecimal balance(String userId) {
		BigDecimal b = sum(income(userId));
		for (Map<String, String> w : withdrawals) {
			if (w.get("userId").equals(userId)) {
				b = b.subtract(money(w.get("amount")));
			}
		}
		return b;
	}

	private static BigDecimal sum(List<BigDecimal> list) {
		BigDecimal s = BigDecimal.ZERO;
		for (BigDecimal b : list) {
			s = s.add(b);
		}
		return s;
	}

	/**
	 * Null, blank or non-numeric text gives 0 instead of an error, so a bad price counts as
	 * nothing and a bad page bound turns paging off.
	 */
	private static BigDecimal money(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	/** Makes a random code, "sends" it (prints the text) and remembers it as the phone's last code. */
	private String text(String phone, String what) {
		// Always six digits: 100000 plus 0 to 899999 gives 100000 to 999999.
		String code = String.valueOf(100000 + random.nextInt(900000));
		sentCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + what + " " + code);
		return code;
	}

	/**
	 * The MIME decoder ignores line breaks and other characters outside the base64 alphabet. The
	 * bytes go under a fresh upload/<n>.jpg key, and the method returns the absolute URL, or null
	 * when there is no picture. An invalid base64 scheme throws IllegalArgumentException, which
	 * handle turns into FAIL.
	 */
	private String picture(String base64) {
		if (empty(base64)) {
			return null;
		}
		String key = "upload/" + (nextId++) + ".jpg";
		pictures.put(key, Base64.getMimeDecoder().decode(base64));
		return base + "/" + key;
	}

	private Map<String, String> newRow() {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("id", String.valueOf(nextId++));
		// createTime is local time formatted as yyyy-MM-dd HH:mm:ss.
		row.put("createTime", now());
		return row;
	}

	private Map<String, String> newOrder(String prefix, Map<String, String> r, String[] keys) {
		Map<String, String> o = newRow();
		// The number is the prefix, the current date as yyyyMMdd, then the shared counter, so the
		// third order of any kind ends in 0003.
		o.put("orderNumber", prefix + new SimpleDateFormat("yyyyMMdd").format(new Date())
				+ String.format("%04d", nextNumber++));
		o.putAll(pick(r, keys));
		// status is set after pick, so every new order starts open.
		o.put("status", "0");
		return o;
	}

	/**
	 * Order numbers differ by prefix, so at most one list can match.
	 */
	private Map<String, String> order(String number) {
		Map<String, String> o = find(sends, "orderNumber", number);
		if (o == null) {
			o = find(brings, "orderNumber", number);
		}
		return o != null ? o : find(buys, "orderNumber", number);
	}

	/**
	 * Returns the first row whose value under key equals value, so on lists kept newest first it
	 * returns the newest match. A null value matches nothing.
	 */
	private static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
		for (Map<String, String> row : rows) {
			if (value != null && value.equals(row.get(key))) {
				return row;
			}
		}
		return null;
	}

	/** Copies of the rows matching every filter key the request carries (empty values are not filters). */
	private static List<Map<String, String>> filter(List<Map<String, String>> rows, Map<String, String> r,
			String... keys) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows) {
			boolean match = true;
			for (String k : keys) {
				if (!empty(r.get(k)) && !r.get(k).equals(row.get(k))) {
					match = false;
				}
			}
			if (match) {
				// Copies let callers add columns, such as distance, without changing the stored
				// rows.
				out.add(new LinkedHashMap<String, String>(row));
			}
		}
		return out;
	}

	/** Rows [begin, end) when the request asks for a non-empty range, else all. */
	private static List<Map<String, String>> page(List<Map<String, String>> rows, Map<String, String> r) {
		// Bounds go through money, so "10" and "10.7" both give 10, and a missing bound gives 0.
		// With 15 rows, begin 10 and end 20 return rows 10 to 14, while begin 20 and end 30 return
		// none.
		int begin = (int) money(r.get("begin")).doubleValue();
		int end = (int) money(r.get("end")).doubleValue();
		if (end <= begin || begin < 0) {
			return rows;
		}
		return new ArrayList<Map<String, String>>(rows.subList(Math.min(begin, rows.size()),
				Math.min(end, rows.size())));
	}

	private static Map<String, String> pick(Map<String, String> r, String[] keys) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		for (String k : keys) {
			if (r.containsKey(k)) {
				// Absent keys stay absent rather than becoming "", and the listed keys keep their
				// order.
				out.put(k, r.get(k));
			}
		}
		return out;
	}

	/** Whole metres between two "longitude,latitude" points, by the app's own BaiduMap.GetDistance, or "". */
	private static String distance(String from, String to) {
		try {
			String[] a = from.split(",");
			String[] b = to.split(",");
			// Passes each point's latitude before its longitude. A missing part, null input or
			// exception from GetDistance gives "".
			return new BaiduMap().GetDistance(a[1].trim(), a[0].trim(), b[1].trim(), b[0].trim());
		} catch (Exception e) {
			return "";
		}
	}

	private static Map<String, String> err(String code, String desc) {
		Map<String, String> e = new LinkedHashMap<String, String>();
		e.put("code", code);
		e.put("desc", desc);
		return e;
	}

	/**
	 * Keeps primitive members only, as strings: 3 becomes "3" and true becomes "true". JSON nulls,
	 * arrays and objects are dropped.
	 */
	private static Map<String, String> strings(JsonObject o) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			if (e.getValue().isJsonPrimitive()) {
				m.put(e.getKey(), e.getValue().getAsString());
			}
		}
		return m;
	}

	/**
	 * Reads the whole body, splits it on &, and URL-decodes each name and value as UTF-8. Reading
	 * the bytes as ISO-8859-1 first keeps each byte as one char, so the percent escapes decode to
	 * the right UTF-8 text. Pairs with no = or an empty name are skipped, and a repeated name
	 * keeps its last value.
	 */
	private static Map<String, String> readForm(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			body.write(buf, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("ISO-8859-1").split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
						URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * A whitespace-only string also counts as empty.
	 */
	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}
}
