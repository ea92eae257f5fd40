/*
 * Stand-in for the app's server (the vendor's web API, which cannot be reached from here), together with
 * the SMS gateway behind it (codes are printed on one line instead of sent) and the WeChat number lookup.
 * Plain JDK (com.sun.net.httpserver), state in memory, listening on 127.0.0.1.
 *
 * Every call is a POST of an url-encoded form to "/" + name; every answer is JSON
 * {"result": true|false, "errMsg": "...", "data": ...} in the shapes the app parses.
 * The licence calls (useractive, qquseractive, re-enabling a device) always refuse: every account stays
 * unpaid (isvalid 0, maxDevice 0, activeDevice 0), whatever the arguments, settings or date.
 *
 * Run: java stubs/server/StubServer.java [port (18380)] [latest app version for isUpdate (1.0)]
 * In process: StubServer.start(port) ... stop(); lastCode(telephone, type) reads the last printed code.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StubServer {

	public static final int DEFAULT_PORT = 18380;
	public static final String APP_VERSION = "1.0";
	public static final int DAILY_QUOTA = 500;
	/** Numbers handed out per request (less when the quota or the block runs short). */
	public static final int BATCH = 30;

	/** Number segments: first 7 digits, province, city, carrier. */
	static final String[][] SEGMENTS = {
			{"1380100", "北京", "北京", "中国移动"}, {"1391012", "北京", "北京", "中国移动"},
			{"1301066", "北京", "北京", "中国联通"}, {"1861012", "北京", "北京", "中国联通"},
			{"1330100", "北京", "北京", "中国电信"}, {"1891100", "北京", "北京", "中国电信"},
			{"1381620", "上海", "上海", "中国移动"}, {"1302170", "上海", "上海", "中国联通"},
			{"1331620", "上海", "上海", "中国电信"},
			{"1380240", "广东", "广州", "中国移动"}, {"1592000", "广东", "广州", "中国移动"},
			{"1302000", "广东", "广州", "中国联通"}, {"1332000", "广东", "广州", "中国电信"},
			{"1382650", "广东", "深圳", "中国移动"}, {"1862650", "广东", "深圳", "中国联通"},
			{"1892650", "广东", "深圳", "中国电信"},
			{"1385710", "浙江", "杭州", "中国移动"}, {"1305710", "浙江", "杭州", "中国联通"},
			{"1335710", "浙江", "杭州", "中国电信"},
			{"1382500", "江苏", "南京", "中国移动"}, {"1302500", "江苏", "南京", "中国联通"},
			{"1332500", "江苏", "南京", "中国电信"},
			{"1388000", "四川", "成都", "中国移动"}, {"1308000", "四川", "成都", "中国联通"},
			{"1338000", "四川", "成都", "中国电信"},
			{"1387100", "湖北", "武汉", "中国移动"}, {"1307100", "湖北", "武汉", "中国联通"},
			{"1337100", "湖北", "武汉", "中国电信"},
	};
	static final String[] INDUSTRIES = {"餐饮美食", "教育培训", "房产中介", "汽车服务", "美容美发", "装修建材", "母婴用品", "服装鞋帽"};
	static final String[] CARRIER_KEYS = {"移动", "联通", "电信"};
	static final String SURNAMES = "王李张刘陈杨黄赵吴周徐孙马朱胡郭何高林罗";
	static final String GIVEN = "伟芳娜敏静丽强磊军洋勇艳杰娟涛明超秀霞平刚英华";
	/** A 1x1 PNG served as every account's avatar. */
	static final byte[] AVATAR = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	/** The calls that act for the account whose token they carry. */
	static final List<String> TOKEN_CALLS = Arrays.asList("changePassword", "bindPhone", "changePhone",
			"checkVerifyCode", "useractive", "qquseractive", "all_devices", "optDevice", "getIndustryList", "getNotice",
			"getAreaTels", "getNumPartTels", "GetCuteTels", "getIndustryTels", "updateTelInfo", "yunlists",
			"yunDetail", "updateYunInfo");

	private static final Map<Integer, StubServer> RUNNING = new HashMap<Integer, StubServer>();

	static class Device {
		int id;
		String code, info, type, createtime;
		int isvalid;
	}

	static class YunList {
		int id;
		String type, cond, createtime;
		List<String[]> tels = new ArrayList<String[]>(); // {name, tel}
		Set<String> imported = new LinkedHashSet<String>();
	}

	static class Account {
		int id;
		String guid, mobile, password, countryCode;
		String quotaDay = "";
		int powerCount;
		List<Device> devices = new ArrayList<Device>();
		List<String[]> notices = new ArrayList<String[]>(); // {content, createtime}
		List<YunList> yuns = new ArrayList<YunList>();
		Map<String, String> lastCond = new HashMap<String, String>(); // import type -> its last condition
	}

	private final int port;
	private final String latest;
	private final HttpServer server;
	private final Random random = new Random();
	private final List<Account> accounts = new ArrayList<Account>();
	private final Map<String, Account> tokens = new HashMap<String, Account>();
	private final Map<String, String> codes = new HashMap<String, String>(); // telephone#type -> code
	private int nextId = 1;

	private StubServer(int port, String latest) throws IOException {
		this.port = port;
		this.latest = latest;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		}));
		server.start();
	}

	/** Starts the stand-in on 127.0.0.1:port, or returns the one this JVM already runs there. */
	public static StubServer start(int port) throws IOException {
		return start(port, APP_VERSION);
	}

	public static synchronized StubServer start(int port, String latestVersion) throws IOException {
		StubServer running = RUNNING.get(port);
		if (running == null) {
			running = new StubServer(port, latestVersion);
			RUNNING.put(port, running);
		}
		return running;
	}

	public void stop() {
		synchronized (StubServer.class) {
			RUNNING.remove(port);
		}
		server.stop(0);
	}

	/** The last code "sent" to this number for this type (1 register/bind, 2 password, 3 current, 4 new), or null. */
	public synchronized String lastCode(String telephone, int type) {
		return codes.get(telephone + "#" + type);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		String version = args.length > 1 ? args[1] : APP_VERSION;
		start(port, version);
		System.out.println("StubServer listening on http://127.0.0.1:" + port + " (latest version " + version + ")");
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(1);
		byte[] bytes;
		String type = "application/json;charset=utf-8";
		int status = 200;
		if ("avatar.png".equals(name)) {
			bytes = AVATAR;
			type = "image/png";
		} else {
			Map<String, String> form = new HashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), form);
			parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"), form);
			Object answer;
			synchronized (this) {
				answer = call(name, form);
			}
			if (answer == null) {
				status = 404;
				answer = fail("未知接口：" + name);
			}
			bytes = json(answer).getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	private static void parseForm(String s, Map<String, String> form) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(decode(key), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	// ---------------------------------------------------------------- calls

	/** The answer for one call, or null when no such call exists. */
	private Object call(String name, Map<String, String> f) {
		if ("sendsms".equals(name)) {
			return sendsms(f);
		} else if ("register".equals(name)) {
			return register(f);
		} else if ("login".equals(name)) {
			return login(f);
		} else if ("forgetPassword".equals(name)) {
			return forgetPassword(f);
		} else if ("isUpdate".equals(name)) {
			return isUpdate(f);
		} else if ("checkWx".equals(name)) {
			return ok(hasWx(p(f, "mobile")));
		} else if (!TOKEN_CALLS.contains(name)) {
			return null;
		}
		Account a = tokens.get(p(f, "token"));
		if (a == null) {
			return fail("登录已失效，请重新登录");
		}
		if ("changePassword".equals(name)) {
			return changePassword(a, f);
		} else if ("bindPhone".equals(name)) {
			return bindPhone(a, f);
		} else if ("changePhone".equals(name)) {
			return changePhone(a, f);
		} else if ("checkVerifyCode".equals(name)) {
			return checkCode(a.mobile, 3, p(f, "verifyCode")) ? ok(null) : fail("验证码错误");
		} else if ("useractive".equals(name)) {
			return fail(p(f, "activeCode").isEmpty() ? "账号未购买激活，没有可用的设备名额" : "激活码无效或已被使用");
		} else if ("qquseractive".equals(name)) {
			return fail("该账号没有可用的激活名额");
		} else if ("all_devices".equals(name)) {
			return ok(devices(a));
		} else if ("optDevice".equals(name)) {
			return optDevice(a, f);
		} else if ("getIndustryList".equals(name)) {
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < INDUSTRIES.length; i++) {
				list.add(obj("id", i + 1, "name", INDUSTRIES[i]));
			}
			return ok(list);
		} else if ("getNotice".equals(name)) {
			List<Object> list = new ArrayList<Object>();
			for (int i = a.notices.size() - 1; i >= 0; i--) {
				list.add(obj("content", a.notices.get(i)[0], "createtime", a.notices.get(i)[1]));
			}
			return ok(list);
		} else if ("getAreaTels".equals(name)) {
			return areaTels(a, f);
		} else if ("getNumPartTels".equals(name)) {
			return numPartTels(a, f);
		} else if ("GetCuteTels".equals(name)) {
			return cuteTels(a, f);
		} else if ("getIndustryTels".equals(name)) {
			return industryTels(a, f);
		} else if ("updateTelInfo".equals(name)) {
			return updateTelInfo(a, f);
		} else if ("yunlists".equals(name)) {
			List<Object> list = new ArrayList<Object>();
			for (int i = a.yuns.size() - 1; i >= 0; i--) {
				YunList y = a.yuns.get(i);
				list.add(obj("id", y.id, "type", y.type, "type_name", typeName(y.type), "cond", y.cond,
						"all_count", y.tels.size(), "yidaoru_count", y.imported.size(), "createtime", y.createtime));
			}
			return ok(list);
		} else if ("yunDetail".equals(name)) {
			YunList y = yun(a, p(f, "yun_id"));
			if (y == null) {
				return fail("该列表不存在");
			}
			List<Object> list = new ArrayList<Object>();
			for (String[] t : y.tels) {
				if (!y.imported.contains(t[1])) {
					list.add(obj("name", t[0], "tel", t[1]));
				}
			}
			return ok(list);
		} else {
			// updateYunInfo
			YunList y = yun(a, p(f, "yun_id"));
			if (y == null) {
				return fail("该列表不存在");
			}
			for (String tel : numbersIn(p(f, "tels"))) {
				for (String[] t : y.tels) {
					if (t[1].equals(tel)) {
						y.imported.add(tel);
					}
				}
			}
			return ok(obj("yidaoru_count", y.imported.size()));
		}
	}

	private Object sendsms(Map<String, String> f) {
		String tel = p(f, "telephone");
		String type = p(f, "type");
		if (!tel.matches("\\d{5,15}")) {
			return fail("请输入正确的手机号");
		}
		if ("1".equals(type) || "4".equals(type)) {
			if (byMobile(tel) != null) {
				return fail("该手机号已被注册");
			}
		} else if ("2".equals(type) || "3".equals(type)) {
			if (byMobile(tel) == null) {
				return fail("该手机号未注册");
			}
		} else {
			return fail("验证码类型错误");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(tel + "#" + type, code);
		System.out.println("[StubServer] SMS to " + tel + " (+" + p(f, "country_code") + ", type " + type + "): code " + code);
		return ok(null);
	}

	private Object register(Map<String, String> f) {
		String tel = p(f, "telephone");
		if (byMobile(tel) != null) {
			return fail("该手机号已被注册");
		}
		if (!checkCode(tel, 1, p(f, "verifyCode"))) {
			return fail("验证码错误");
		}
		if (p(f, "password").isEmpty()) {
			return fail("请输入密码");
		}
		Account a = new Account();
		a.id = nextId++;
		a.guid = String.valueOf(10086000 + a.id);
		a.mobile = tel;
		a.password = p(f, "password");
		a.countryCode = p(f, "country_code");
		accounts.add(a);
		notice(a, "注册成功，欢迎使用！您的用户编号是" + a.guid + "。");
		return ok(user(a, device(a, f), newToken(a)));
	}

	private Object login(Map<String, String> f) {
		Account a = byMobile(p(f, "username"));
		if (a == null || !a.password.equals(p(f, "password"))) {
			return fail("账号或密码错误");
		}
		return ok(user(a, device(a, f), newToken(a)));
	}

	private Object forgetPassword(Map<String, String> f) {
		String tel = p(f, "telephone");
		Account a = byMobile(tel);
		if (a == null) {
			return fail("该手机号未注册");
		}
		if (!checkCode(tel, 2, p(f, "verifyCode"))) {
			return fail("验证码错误");
		}
		if (p(f, "password").isEmpty() || !p(f, "password").equals(p(f, "password2"))) {
			return fail("两次输入的密码不一致");
		}
		a.password = p(f, "password");
		notice(a, "您的密码已通过短信验证重置。");
		return ok(null);
	}

	private Object changePassword(Account a, Map<String, String> f) {
		if (!a.password.equals(p(f, "oldPassword"))) {
			return fail("原密码错误");
		}
		if (p(f, "newPassword").isEmpty()) {
			return fail("请输入新密码");
		}
		a.password = p(f, "newPassword");
		notice(a, "您的登录密码已修改。");
		return ok(null);
	}

	private Object bindPhone(Account a, Map<String, String> f) {
		String tel = p(f, "telephone");
		Account other = byMobile(tel);
		if (other != null && other != a) {
			return fail("该手机号已被注册");
		}
		if (!checkCode(tel, 1, p(f, "verifyCode"))) {
			return fail("验证码错误");
		}
		if (p(f, "password").isEmpty()) {
			return fail("请输入密码");
		}
		a.mobile = tel;
		a.password = p(f, "password");
		a.countryCode = p(f, "country_code");
		notice(a, "已绑定手机号" + tel + "。");
		return ok(user(a, device(a, f), p(f, "token")));
	}

	private Object changePhone(Account a, Map<String, String> f) {
		String tel = p(f, "telephone");
		if (byMobile(tel) != null) {
			return fail("该手机号已被注册");
		}
		if (!checkCode(tel, 4, p(f, "verifyCode"))) {
			return fail("验证码错误");
		}
		String old = a.mobile;
		a.mobile = tel;
		a.countryCode = p(f, "country_code");
		notice(a, "手机号已由" + old + "更换为" + tel + "。");
		return ok(null);
	}

	private Object optDevice(Account a, Map<String, String> f) {
		Device d = null;
		for (Device x : a.devices) {
			if (String.valueOf(x.id).equals(p(f, "device_id"))) {
				d = x;
			}
		}
		if (d == null) {
			return fail("设备不存在");
		}
		if (!"0".equals(p(f, "isvalid"))) {
			return fail("账号未购买激活，无法激活设备");
		}
		d.isvalid = 0;
		return ok(devices(a));
	}

	private Object isUpdate(Map<String, String> f) {
		boolean newer = compareVersions(latest, p(f, "v")) > 0;
		Map<String, Object> m = obj("result", true, "errMsg", "", "isUpdate", newer,
				"remark", newer ? "发现新版本" + latest + "，建议立即升级。" : "当前已是最新版本",
				"updateUrl", newer ? "http://127.0.0.1:" + port + "/download/wyx-" + latest + ".apk" : "");
		return m;
	}

	// ---------------------------------------------------------------- numbers

	private Object areaTels(Account a, Map<String, String> f) {
		String province = p(f, "province");
		String city = p(f, "city");
		String carrier = carrierKey(p(f, "telcom"));
		List<String[]> segs = new ArrayList<String[]>();
		for (String[] s : SEGMENTS) {
			if (matches(province, s[1]) && (city.isEmpty() || matches(city, s[2])) && (carrier == null || s[3].contains(carrier))) {
				segs.add(s);
			}
		}
		if (segs.isEmpty()) {
			return fail("该地区暂无号码");
		}
		int n = take(a, BATCH);
		if (n == 0) {
			return fail("今日取号额度已用完");
		}
		Set<String> nums = new LinkedHashSet<String>();
		while (nums.size() < n) {
			String[] s = segs.get(random.nextInt(segs.size()));
			nums.add(s[0] + digits(4));
		}
		a.lastCond.put("1", (p(f, "province") + " " + p(f, "city") + " " + p(f, "telcom")).trim());
		return numbers(a, new ArrayList<String>(nums));
	}

	private Object numPartTels(Account a, Map<String, String> f) {
		String foot = p(f, "telfoot").matches("\\d*") ? p(f, "telfoot") : "";
		String head = p(f, "telhead") + foot;
		if (!p(f, "telhead").matches("\\d{7}") || head.length() > 11) {
			return fail("号段格式错误");
		}
		int free = 11 - head.length();
		int n = take(a, (int) Math.min(BATCH, Math.pow(10, free)));
		if (n == 0) {
			return fail("今日取号额度已用完");
		}
		Set<String> nums = new LinkedHashSet<String>();
		while (nums.size() < n) {
			nums.add(head + digits(free));
		}
		a.lastCond.put("2", head);
		return numbers(a, new ArrayList<String>(nums));
	}

	private Object cuteTels(Account a, Map<String, String> f) {
		String head = p(f, "telhead");
		if (!head.matches("\\d{7}")) {
			return fail("号段格式错误");
		}
		List<String> endings = new ArrayList<String>();
		for (int x = 0; x < 10; x++) {
			endings.add("" + x + x + x + x); // AAAA
			for (int y = 0; y < 10; y++) {
				if (x != y) {
					endings.add("" + x + y + x + y); // ABAB
					endings.add("" + x + x + y + y); // AABB
				}
			}
			if (x <= 6) {
				endings.add("" + x + (x + 1) + (x + 2) + (x + 3)); // ABCD
				endings.add("" + (x + 3) + (x + 2) + (x + 1) + x); // DCBA
			}
		}
		Collections.shuffle(endings, random);
		int n = take(a, BATCH);
		if (n == 0) {
			return fail("今日取号额度已用完");
		}
		List<String> nums = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			nums.add(head + endings.get(i));
		}
		a.lastCond.put("4", head);
		return numbers(a, nums);
	}

	private Object industryTels(Account a, Map<String, String> f) {
		String industry = null;
		for (int i = 0; i < INDUSTRIES.length; i++) {
			if (INDUSTRIES[i].equals(p(f, "industry_id"))) {
				industry = INDUSTRIES[i];
			}
		}
		if (industry == null) {
			return fail("该行业不存在");
		}
		int n = take(a, BATCH);
		if (n == 0) {
			return fail("今日取号额度已用完");
		}
		Set<String> nums = new LinkedHashSet<String>();
		while (nums.size() < n) {
			nums.add(SEGMENTS[random.nextInt(SEGMENTS.length)][0] + digits(4));
		}
		List<Object> list = new ArrayList<Object>();
		for (String tel : nums) {
			list.add(obj("name", industry + "-" + SURNAMES.charAt(random.nextInt(SURNAMES.length())) + "总", "tel", tel));
		}
		a.lastCond.put("3", industry);
		Map<String, Object> m = ok(list);
		m.put("power_count", a.powerCount);
		return m;
	}

	/** {num, province, city, telecom} for each number, placed by its segment, plus the quota left. */
	private Map<String, Object> numbers(Account a, List<String> nums) {
		List<Object> list = new ArrayList<Object>();
		for (String num : nums) {
			String[] s = segment(num);
			list.add(obj("num", num, "province", s == null ? "未知" : s[1], "city", s == null ? "未知" : s[2],
					"telecom", s == null ? "未知" : s[3]));
		}
		Map<String, Object> m = ok(list);
		m.put("power_count", a.powerCount);
		return m;
	}

	/** Takes up to want from the account's daily quota (renewed each day); returns what was granted. */
	private int take(Account a, int want) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (!today.equals(a.quotaDay)) {
			a.quotaDay = today;
			a.powerCount = DAILY_QUOTA;
		}
		int n = Math.min(want, a.powerCount);
		a.powerCount -= n;
		return n;
	}

	private Object updateTelInfo(Account a, Map<String, String> f) {
		List<String> nums = numbersIn(p(f, "telinfo"));
		if (nums.isEmpty()) {
			return fail("没有可上传的号码");
		}
		YunList y = new YunList();
		y.id = nextId++;
		y.type = p(f, "type");
		y.cond = a.lastCond.containsKey(y.type) ? a.lastCond.get(y.type) : "手动上传";
		y.createtime = now();
		for (String tel : nums) {
			y.tels.add(new String[]{"ss$" + randName(), tel});
		}
		a.yuns.add(y);
		notice(a, "已上传" + nums.size() + "个号码到云端（" + typeName(y.type) + "）。");
		return ok(null);
	}

	// ---------------------------------------------------------------- helpers

	private static String p(Map<String, String> f, String key) {
		String v = f.get(key);
		return v == null ? "" : v.trim();
	}

	private Account byMobile(String tel) {
		for (Account a : accounts) {
			if (!tel.isEmpty() && tel.equals(a.mobile)) {
				return a;
			}
		}
		return null;
	}

	private boolean checkCode(String tel, int type, String code) {
		return !code.isEmpty() && code.equals(codes.get(tel + "#" + type));
	}

	private String newToken(Account a) {
		String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Integer.toHexString(a.id);
		tokens.put(token, a);
		return token;
	}

	/** This request's device on the account (by deviceCode, else deviceCode2, else deviceInfo), added when new. */
	private Device device(Account a, Map<String, String> f) {
		String code = p(f, "deviceCode");
		if (code.isEmpty()) {
			code = p(f, "deviceCode2");
		}
		if (code.isEmpty()) {
			code = p(f, "deviceInfo");
		}
		for (Device d : a.devices) {
			if (d.code.equals(code)) {
				return d;
			}
		}
		Device d = new Device();
		d.id = nextId++;
		d.code = code;
		d.info = p(f, "deviceInfo").isEmpty() ? "未知设备" : p(f, "deviceInfo");
		String lower = d.info.toLowerCase();
		d.type = lower.contains("iphone") || lower.contains("ipad") ? "ios" : "android";
		d.createtime = now();
		d.isvalid = 0;
		a.devices.add(d);
		return d;
	}

	private List<Object> devices(Account a) {
		List<Object> list = new ArrayList<Object>();
		for (Device d : a.devices) {
			list.add(obj("id", d.id, "device_info", d.info, "device_type", d.type, "isvalid", d.isvalid,
					"dateactive", "", "createtime", d.createtime));
		}
		return list;
	}

	/** The user object, with exactly the keys SPUtils.putuserinfo stores. */
	private Map<String, Object> user(Account a, Device d, String token) {
		take(a, 0);
		return obj("username", a.mobile, "guid", a.guid, "mobile", a.mobile, "token", token,
				"img", "http://127.0.0.1:" + port + "/avatar.png", "province", "", "city", "", "isvalid", 0, "status", 1,
				"power_count", a.powerCount, "maxDevice", 0, "activeDevice", 0, "device_id", d.id, "isBindMobile", a.mobile.isEmpty() ? 0 : 1);
	}

	private YunList yun(Account a, String id) {
		for (YunList y : a.yuns) {
			if (String.valueOf(y.id).equals(id)) {
				return y;
			}
		}
		return null;
	}

	private void notice(Account a, String content) {
		a.notices.add(new String[]{content, now()});
	}

	private static String[] segment(String num) {
		for (String[] s : SEGMENTS) {
			if (num.startsWith(s[0])) {
				return s;
			}
		}
		return null;
	}

	/** The fixed WeChat rule: a number has WeChat unless its digits add up to a multiple of 3. */
	static boolean hasWx(String mobile) {
		int sum = 0;
		for (char c : mobile.toCharArray()) {
			if (Character.isDigit(c)) {
				sum += c - '0';
			}
		}
		return sum % 3 != 0;
	}

	/** "移动"/"联通"/"电信" for a carrier label, or null for none (any carrier). */
	private static String carrierKey(String label) {
		for (String k : CARRIER_KEYS) {
			if (label.contains(k)) {
				return k;
			}
		}
		return null;
	}

	private static boolean matches(String asked, String name) {
		return !asked.isEmpty() && (asked.startsWith(name) || name.startsWith(asked));
	}

	private static String typeName(String type) {
		String[] names = {"区域导入", "号段导入", "行业导入", "靓号导入", "", "", "本地导入"};
		return type.matches("[1-47]") ? names[Integer.parseInt(type) - 1] : "快速导入";
	}

	/** Every run of 5 or more digits in s (numbers from a JSON array or a comma list). */
	private static List<String> numbersIn(String s) {
		List<String> nums = new ArrayList<String>();
		for (String part : s.split("[^0-9]+")) {
			if (part.length() >= 5 && !nums.contains(part)) {
				nums.add(part);
			}
		}
		return nums;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(i < x.length ? x[i] : "0") - num(i < y.length ? y[i] : "0");
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int num(String s) {
		String d = s.replaceAll("[^0-9]", "");
		return d.isEmpty() ? 0 : Integer.parseInt(d);
	}

	private String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	private String randName() {
		String name = "" + SURNAMES.charAt(random.nextInt(SURNAMES.length())) + GIVEN.charAt(random.nextInt(GIVEN.length()));
		return random.nextBoolean() ? name + GIVEN.charAt(random.nextInt(GIVEN.length())) : name;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---------------------------------------------------------------- JSON

	private static Map<String, Object> ok(Object data) {
		return obj("result", true, "errMsg", "", "data", data);
	}

	private static Map<String, Object> fail(String errMsg) {
		return obj("result", false, "errMsg", errMsg, "data", null);
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		writeJson(o, sb);
		return sb.toString();
	}

	private static void writeJson(Object o, StringBuilder sb) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Object e : ((Map<?, ?>) o).entrySet()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) e;
				if (!first) {
					sb.append(',');
				}
				first = false;
				writeJson(String.valueOf(entry.getKey()), sb);
				sb.append(':');
				writeJson(entry.getValue(), sb);
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			List<?> list = (List<?>) o;
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				writeJson(list.get(i), sb);
			}
			sb.append(']');
		} else {
			String s = o.toString();
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}
}
