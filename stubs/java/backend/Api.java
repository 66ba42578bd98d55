// A stand-in of the app's backend (not the real server): the API's state in memory and its answers, worked out from the app's callers; Backend serves it.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Every method runs under the instance's lock (Backend takes it). */
final class Api {

	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static final class User {
		final String memberId, inviteCode;
		String mobile, password, name, avatar = "";
		int point, exp;
		final Map<String, String> openids = new HashMap<>(); // "qq" / "wx" / "sina" -> id
		final Map<String, String> tasksDone = new HashMap<>(); // rule_type -> time of the last completion
		final List<JsonObject> messages = new ArrayList<>(), favorites = new ArrayList<>(), addresses = new ArrayList<>();

		User(String memberId, String inviteCode) {
			this.memberId = memberId;
			this.inviteCode = inviteCode;
		}
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String MOBILE = "1\\d{10}";
	/** Daily tasks: rule_type, rule_name, rule_points. */
	private static final String[][] TASKS = {{"signed", "每日签到", "10"}, {"login", "每日登录", "5"}, {"share", "分享应用", "10"}, {"show_hibi", "晒Hi币", "10"}};
	private static final String[] GRADES = {"LV1", "LV2", "LV3", "LV4", "LV5"};
	private static final int[] GRADE_EXP = {0, 100, 500, 2000, 5000};
	/** City areas for reverse geocoding: name, city code, south, north, west, east. */
	private static final Object[][] CITIES = {
			{"长沙市", 158, 27.95, 28.60, 112.55, 113.60},
			{"株洲市", 222, 27.35, 27.95, 113.00, 113.60},
			{"湘潭市", 313, 27.60, 28.10, 112.40, 112.99},
			{"衡阳市", 159, 26.50, 27.20, 112.20, 113.00},
			{"岳阳市", 220, 28.90, 29.60, 112.80, 113.70},
			{"常德市", 219, 28.70, 29.40, 111.30, 112.10},
			{"张家界市", 312, 28.90, 29.50, 110.20, 110.90}};
	/** Weather kinds and the colour of their icon. */
	private static final String[] WEATHER = {"qing", "duoyun", "yin", "yu"};
	private static final int[] WEATHER_RGB = {0xF5A623, 0x9DB4C8, 0x7A7A7A, 0x3A7BD5};

	private final SecureRandom random = new SecureRandom();
	private final Map<String, User> users = new HashMap<>(); // by mobile
	private final Map<String, User> sessions = new HashMap<>(); // by key
	private final Map<String, String[]> codes = new HashMap<>(); // mobile -> {code, expiry in epoch ms}; valid until used
	private final Map<String, String> outbox = new HashMap<>(); // mobile -> last code sent
	private final Map<String, String> weather = new HashMap<>(); // day + area code -> kind
	private final Map<String, byte[]> avatars = new HashMap<>(); // path under the API prefix -> image
	private final List<String> visits = new ArrayList<>();
	private final Map<String, String> broken = new HashMap<>(); // action, op or last path part -> the body of its next reply
	private String version = "2.0.5", description = "", forbidVersions = "";
	private int nextMemberId = 1001, nextId = 1;

	// ---- test-facing operations (Backend's static methods land here)

	Object admin(String op, String[] a) {
		switch (op) {
		case "lastCode":
			return outbox.get(a[0]);
		case "addUser": {
			User u = users.get(a[0]);
			if (u == null) u = newUser(a[0], a[1], a[2]);
			u.password = a[1];
			u.name = a[2];
			return newSession(u);
		}
		case "addMessage": {
			JsonObject m = obj("id", nextId++, "title", a[1], "content", a[2], "read_Status", "0", "create_time", now());
			user(a[0]).messages.add(0, m);
			return null;
		}
		case "addFavorite": {
			User u = user(a[0]);
			String id = String.valueOf(nextId++);
			u.favorites.add(0, obj("favorites_id", id, "member_id", u.memberId, "favorites_type", a[3], "favorites_title", a[1],
					"favorites_comment", "", "favorites_image", "", "favorites_url", a[2], "favorites_date", now()));
			return id;
		}
		case "setVersion":
			version = a[0];
			description = a[1] == null ? "" : a[1];
			forbidVersions = a[2] == null ? "" : a[2];
			return null;
		case "visits":
			return new ArrayList<>(visits);
		case "replyOnce":
			broken.put(a[0], a[1]);
			return null;
		default:
			throw new IllegalArgumentException(op);
		}
	}

	private User user(String mobile) {
		User u = users.get(mobile);
		if (u == null) throw new IllegalArgumentException("no user " + mobile);
		return u;
	}

	// ---- routing by port and path (the host is whatever placeholder the app named)

	Reply handle(int port, String path, Map<String, String> p, Map<String, byte[]> files, String host) {
		String body = broken.remove(p.getOrDefault("action", p.getOrDefault("op", path.substring(path.lastIndexOf('/') + 1))));
		if (body != null) return new Reply(200, "text/html;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
		List<String> seg = new ArrayList<>();
		for (String s : path.split("/")) if (!s.isEmpty()) seg.add(s);
		String prefix = seg.isEmpty() ? "" : seg.remove(0);
		String rest = String.join("/", seg);
		switch (port) {
		case 28080: // /andlife/, /life/ and /api/ are one API
			if (!List.of("andlife", "life", "api").contains(prefix)) break;
			if (rest.equals("base")) return base(p.getOrDefault("action", ""), p, host);
			if (rest.equals("base/updateUserInfo")) return updateUserInfo(p, files, host, prefix);
			if (rest.equals("stream/giveH")) return signed(p) ? giveH(p) : flag(0, "签名错误");
			if (avatars.containsKey(rest)) return new Reply(200, "image/jpeg", avatars.get(rest));
			break;
		case 29080: // /hihunan/ and /portal/ likewise
			if (!List.of("hihunan", "portal").contains(prefix)) break;
			if (rest.equals("webservice/rest/localActivityRest/deleteCollect")) return deleteCollect(p);
			if (rest.equals("webservice/rest/indexRest/findWeatherByAreaCode")) return weather(p.get("areaCode"), host, prefix);
			for (int i = 0; i < WEATHER.length; i++)
				if (rest.equals("static/weather/" + WEATHER[i] + ".png")) return new Reply(200, "image/png", png(24, WEATHER_RGB[i]));
			break;
		case 30080:
			if (prefix.equals("mobile") && rest.equals("index.php") && "member_address".equals(p.get("act"))) return address(p);
			break;
		case 10080:
			if (prefix.equals("update") && rest.equals("version.xml")) return versionFile(host);
			if (prefix.equals("update") && rest.equals("hunanmobile.apk")) return new Reply(200, "application/vnd.android.package-archive", apk());
			break;
		case 80:
			if (prefix.equals("geocoder") && rest.equals("v2")) return geocode(p.get("location"));
			break;
		}
		return new Reply(404, "text/plain;charset=UTF-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
	}

	// ---- port 28080: base?action=

	private Reply base(String action, Map<String, String> p, String host) {
		if (!signed(p)) return flag(0, "签名错误");
		String key = p.getOrDefault("key", "");
		User u = sessions.get(key);
		switch (action) {
		case "getAuthCode":
			return sendCode(p.get("mobile"));
		case "register":
			return register(p);
		case "login":
			return login(p);
		case "bund":
			return bind(p);
		case "forgetPassword":
			return forgetPassword(p);
		case "addVisit":
			if (blank(p.get("url"))) return flag(0, "输入参数不能为空");
			visits.add(p.get("url"));
			return flag(1, "记录成功");
		case "daily_task": // the rules are public; done marks need a session
			return !key.isEmpty() && u == null ? flag(0, "请先登录") : flag(1, tasks(u));
		}
		if (u == null) return flag(action.equals("updatePassword") ? 4 : 0, "请先登录");
		switch (action) {
		case "updatePassword": {
			String oldPassword = p.get("oldPassword"), newPassword = p.get("newPassword");
			if (blank(oldPassword) || blank(newPassword)) return flag(0, "输入参数不能为空");
			if (!u.password.equals(oldPassword)) return flag(3, "原密码错误");
			u.password = newPassword;
			return flag(1, "密码更新成功");
		}
		case "logout":
			if (!u.memberId.equals(p.get("member_id"))) return flag(0, "注销失败");
			sessions.remove(key);
			return flag(1, "注销成功");
		case "signin":
			return doTask(u, "signed");
		case "share_app":
			return doTask(u, "share");
		case "show_hibi":
			return doTask(u, "show_hibi");
		case "getMsgList": {
			JsonArray page = page(u.messages, p);
			return page.isEmpty() ? flag(2, "暂无消息") : flag(1, page);
		}
		case "readMsg":
			for (JsonObject m : u.messages)
				if (m.get("id").getAsString().equals(p.get("id"))) {
					m.addProperty("read_Status", "1");
					return flag(1, "已读");
				}
			return flag(0, "消息不存在");
		case "getUnreadMsgNum": {
			int unread = 0;
			for (JsonObject m : u.messages) if (!"1".equals(m.get("read_Status").getAsString())) unread++;
			return flag(1, unread);
		}
		case "getInviteCode":
			return flag(1, u.inviteCode);
		case "show_hibi_url_02":
			return flag(1, obj("point", u.point, "url", "http://" + hostName(host) + ":10080/download?inviteCode=" + u.inviteCode));
		case "index_data":
			return flag(1, obj("point", u.point, "level", GRADES[grade(u)], "flow_change", u.point / 10));
		case "queryExppoint": {
			int next = Math.min(grade(u) + 1, GRADES.length - 1);
			return flag(1, obj("member_exppoints", String.valueOf(u.exp), "finish_exppoints", String.valueOf(GRADE_EXP[next]),
					"grade_name", GRADES[grade(u)]));
		}
		case "getPointFlow":
			return flag(1, obj("point", u.point));
		case "getFavoritesList": {
			String type = p.getOrDefault("type", ""), search = p.getOrDefault("search", "").trim();
			List<JsonObject> found = new ArrayList<>();
			for (JsonObject f : u.favorites)
				if ((type.isEmpty() || type.equals(f.get("favorites_type").getAsString()))
						&& f.get("favorites_title").getAsString().contains(search)) found.add(f);
			JsonArray page = page(found, p);
			return page.isEmpty() ? flag(2, "暂无收藏") : flag(1, page);
		}
		default:
			return flag(0, "未知的接口: " + action);
		}
	}

	private Reply sendCode(String mobile) {
		if (mobile == null || !mobile.matches(MOBILE)) return flag(2, "手机号格式不正确");
		String code = String.format("%06d", random.nextInt(1_000_000));
		codes.put(mobile, new String[]{code, String.valueOf(Instant.now().toEpochMilli() + 10 * 60_000)});
		outbox.put(mobile, code);
		System.out.println("[backend] SMS code for " + mobile + ": " + code);
		return flag(1, "发送成功");
	}

	/** The code last sent to the mobile, unexpired; it is used up by the caller on success. */
	private boolean codeOk(String mobile, String code) {
		String[] c = codes.get(mobile);
		return c != null && c[0].equals(code) && Instant.now().toEpochMilli() < Long.parseLong(c[1]);
	}

	private Reply register(Map<String, String> p) {
		String mobile = p.get("mobile"), password = p.get("password"), nickname = p.get("nickname"), invite = p.get("inviteCode");
		if (blank(mobile) || blank(password) || blank(nickname)) return flag(0, "输入参数不能为空");
		if (!mobile.matches(MOBILE)) return flag(0, "手机号格式不正确");
		if (users.containsKey(mobile)) return flag(2, "此手机已经注册");
		if (!blank(invite) && users.values().stream().noneMatch(u -> u.inviteCode.equals(invite))) return flag(0, "邀请码不存在");
		String[] openid = openid(p);
		if (openid != null && owner(openid) != null) return flag(5, "此账号已经绑定");
		if (!codeOk(mobile, p.get("smsCode"))) return flag(4, "短信验证码错误或者已过期");
		codes.remove(mobile);
		User u = newUser(mobile, password, nickname);
		if (openid != null) u.openids.put(openid[0], openid[1]);
		return flag(1, "注册成功");
	}

	private Reply login(Map<String, String> p) {
		String mobile = p.get("mobile");
		User u = mobile == null ? null : users.get(mobile);
		switch (p.getOrDefault("type", "")) {
		case "1":
			if (u == null || !u.password.equals(p.get("password"))) return flag(2, "手机号或密码错误");
			break;
		case "2":
			if (u == null) return flag(2, "手机号未注册");
			if (!codeOk(mobile, p.get("smsCode"))) return flag(4, "短信验证码错误或者已过期");
			codes.remove(mobile);
			break;
		case "3": case "4": case "5": {
			String[] openid = openid(p);
			if (openid == null) return flag(0, "输入参数不能为空");
			u = owner(openid);
			if (u == null) return flag(3, "用户不存在");
			break;
		}
		default:
			return flag(0, "登录方式不正确");
		}
		return flag(1, loginInfo(u, newSession(u)));
	}

	private Reply bind(Map<String, String> p) {
		String[] openid = openid(p);
		if (openid == null) return flag(2, "绑定失败");
		String mobile = p.get("mobile");
		User u = mobile == null ? null : users.get(mobile);
		if (u == null) return flag(3, "手机号未注册");
		if (!codeOk(mobile, p.get("smsCode"))) return flag(4, "短信验证码错误或者已过期");
		if (u.openids.containsKey(openid[0]) || owner(openid) != null) return flag(5, "此账号已经绑定");
		codes.remove(mobile);
		u.openids.put(openid[0], openid[1]);
		return flag(1, loginInfo(u, newSession(u)));
	}

	private Reply forgetPassword(Map<String, String> p) {
		String phone = p.get("phone"), password = p.get("password");
		if (blank(phone) || blank(password)) return flag(0, "输入参数不能为空");
		User u = users.get(phone);
		if (u == null) return flag(3, "手机号未注册");
		if (!codeOk(phone, p.get("code"))) return flag(4, "短信验证码错误或者已过期");
		codes.remove(phone);
		u.password = password;
		return flag(1, "密码更新成功");
	}

	/** Login bonus, once a day. */
	private Reply giveH(Map<String, String> p) {
		User u = sessions.get(p.getOrDefault("key", ""));
		return u == null ? flag(0, "请先登录") : doTask(u, "login");
	}

	/** The multipart form of the profile screen: a new nickname (and avatar), or a new mobile confirmed by a code sent to the old one. */
	private Reply updateUserInfo(Map<String, String> p, Map<String, byte[]> files, String host, String prefix) {
		User u = sessions.get(p.getOrDefault("key", ""));
		if (u == null) return flag(0, "请先登录");
		String newMobile = p.get("new_mobile");
		if (newMobile != null) {
			if (!u.mobile.equals(p.get("mobile"))) return flag(2, "原手机号不正确");
			if (!newMobile.matches(MOBILE)) return flag(2, "手机号格式不正确");
			if (users.containsKey(newMobile)) return flag(2, "此手机已经注册");
			if (!codeOk(u.mobile, p.get("smsCode"))) return flag(2, "短信验证码错误或者已过期");
			codes.remove(u.mobile);
			users.remove(u.mobile);
			u.mobile = newMobile;
			users.put(newMobile, u);
		} else {
			if (blank(p.get("member_name"))) return flag(0, "昵称不能为空");
			u.name = p.get("member_name").trim();
			byte[] image = files.get("member_avatar");
			if (image != null && image.length > 0) {
				String path = "upload/avatar/" + u.memberId + "-" + nextId++ + ".jpg";
				avatars.put(path, image);
				u.avatar = "http://" + host + "/" + prefix + "/" + path;
			}
		}
		return flag(1, obj("member_mobile", u.mobile, "member_name", u.name, "member_avatar", u.avatar));
	}

	private User newUser(String mobile, String password, String name) {
		String code;
		do {
			code = Long.toString(60_466_176L + random.nextInt(2_000_000_000), 36).toUpperCase(); // 6 characters
		} while (inviteCodeTaken(code));
		User u = new User(String.valueOf(nextMemberId++), code);
		u.mobile = mobile;
		u.password = password;
		u.name = name;
		users.put(mobile, u);
		return u;
	}

	private boolean inviteCodeTaken(String code) {
		for (User u : users.values()) if (u.inviteCode.equals(code)) return true;
		return false;
	}

	private String newSession(User u) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		String key = HexFormat.of().formatHex(b);
		sessions.put(key, u);
		return key;
	}

	private static JsonObject loginInfo(User u, String key) {
		return obj("member_mobile", u.mobile, "member_id", u.memberId, "key", key, "member_name", u.name, "point", u.point,
				"member_avatar", u.avatar);
	}

	/** The third-party id a request names: {"qq"|"wx"|"sina", id}, or null. */
	private static String[] openid(Map<String, String> p) {
		for (String type : new String[]{"qq", "wx", "sina"})
			if (!blank(p.get(type + "openid"))) return new String[]{type, p.get(type + "openid")};
		return null;
	}

	private User owner(String[] openid) {
		for (User u : users.values()) if (openid[1].equals(u.openids.get(openid[0]))) return u;
		return null;
	}

	private static String[] rule(String type) {
		for (String[] t : TASKS) if (t[0].equals(type)) return t;
		throw new IllegalArgumentException(type);
	}

	private static boolean doneToday(User u, String type) {
		String at = u == null ? null : u.tasksDone.get(type);
		return at != null && at.startsWith(LocalDate.now().toString());
	}

	/** A daily task: its points once a day (flag 1), flag 2 when already done today. */
	private Reply doTask(User u, String type) {
		if (doneToday(u, type)) return flag(2, "今日已经完成");
		u.tasksDone.put(type, now());
		int points = Integer.parseInt(rule(type)[2]);
		u.point += points;
		u.exp += points;
		return flag(1, obj("point", u.point));
	}

	private static JsonArray tasks(User u) {
		JsonArray a = new JsonArray();
		for (String[] t : TASKS) {
			boolean done = doneToday(u, t[0]);
			a.add(obj("rule_type", t[0], "rule_name", t[1], "rule_points", t[2], "done", done ? 1 : 0,
					"execute_task_time", done ? u.tasksDone.get(t[0]) : ""));
		}
		return a;
	}

	private static int grade(User u) {
		int g = 0;
		while (g + 1 < GRADE_EXP.length && u.exp >= GRADE_EXP[g + 1]) g++;
		return g;
	}

	private static JsonArray page(List<JsonObject> rows, Map<String, String> p) {
		int page = Math.max(1, num(p.get("currentPage"), 1)), size = num(p.get("everyPage"), 10);
		if (size <= 0) size = 10;
		JsonArray a = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) a.add(rows.get(i));
		return a;
	}

	// ---- port 29080

	private Reply deleteCollect(Map<String, String> p) {
		if (!signed(p)) return json(obj("result", 0, "msg", "签名错误"));
		User u = sessions.get(p.getOrDefault("key", ""));
		if (u == null) return json(obj("result", 0, "msg", "请先登录"));
		boolean removed = u.favorites.removeIf(f -> f.get("favorites_id").getAsString().equals(p.get("id")));
		return json(removed ? obj("result", 1, "msg", "取消收藏成功") : obj("result", 0, "msg", "收藏不存在"));
	}

	/** Today's weather of a city area, drawn the first time it is asked that day: the icon's URL. */
	private Reply weather(String areaCode, String host, String prefix) {
		boolean known = false;
		for (Object[] c : CITIES) known |= String.valueOf(c[1]).equals(areaCode);
		if (!known) return json(obj("result", 0, "msg", "没有该地区的天气"));
		String kind = weather.computeIfAbsent(LocalDate.now() + "/" + areaCode, k -> WEATHER[random.nextInt(WEATHER.length)]);
		return json(obj("result", 1, "msg", "http://" + host + "/" + prefix + "/static/weather/" + kind + ".png"));
	}

	/** A size x size PNG of one colour. */
	private static byte[] png(int size, int rgb) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0); // filter: none
			for (int x = 0; x < size; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			raw.writeTo(d);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array()); // 8-bit RGB
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---- port 30080: the shop's addresses, {"datas": ...}

	private Reply address(Map<String, String> p) {
		User u = sessions.get(p.getOrDefault("key", ""));
		if (u == null) return datas(obj("error", "请登录"));
		String op = p.getOrDefault("op", ""), id = p.get("address_id");
		JsonObject a = null;
		for (JsonObject x : u.addresses) if (x.get("address_id").getAsString().equals(id)) a = x;
		switch (op) {
		case "address_list": {
			JsonArray list = new JsonArray();
			u.addresses.forEach(list::add);
			return datas(obj("address_list", list));
		}
		case "address_del":
			if (a == null) return datas(obj("error", "地址不存在"));
			u.addresses.remove(a);
			return datas(obj("address_id", id));
		case "address_add":
		case "address_edit": {
			String[][] fields = {{"true_name", "收货人"}, {"mob_phone", "手机号"}, {"area_info", "所在地区"}, {"address", "详细地址"},
					{"city_id", "城市"}, {"area_id", "地区"}};
			for (String[] f : fields) if (blank(p.get(f[0]))) return datas(obj("error", f[1] + "不能为空"));
			if (op.equals("address_add")) {
				a = obj("address_id", String.valueOf(nextId++), "member_id", u.memberId, "tel_phone", "");
				u.addresses.add(a);
			} else if (a == null) {
				return datas(obj("error", "地址不存在"));
			}
			for (String[] f : fields) a.addProperty(f[0], p.get(f[0]));
			boolean isDefault = "1".equals(p.get("is_default"));
			if (isDefault) for (JsonObject x : u.addresses) x.addProperty("is_default", "0");
			a.addProperty("is_default", isDefault ? "1" : "0");
			return datas(obj("address_id", a.get("address_id").getAsString()));
		}
		default:
			return datas(obj("error", "未知的操作: " + op));
		}
	}

	private static Reply datas(JsonObject d) {
		return json(obj("datas", d));
	}

	// ---- port 10080: the version file and the APK it points to

	private Reply versionFile(String host) {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info><version>" + esc(version) + "</version><description>"
				+ esc(description) + "</description><url>http://" + (host == null ? "app.example:10080" : esc(host))
				+ "/update/hunanmobile.apk</url><forbidVersion>" + esc(forbidVersions) + "</forbidVersion></info>\n";
		return new Reply(200, "text/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** A tiny archive naming the current version (a package the tests only download). */
	private byte[] apk() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(version.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- port 80: reverse geocoding, location "lat,lng" -> the city area holding it (nearest centre when areas overlap)

	private static Reply geocode(String location) {
		double lat, lng;
		try {
			String[] ll = location.split(",");
			lat = Double.parseDouble(ll[0].trim());
			lng = Double.parseDouble(ll[1].trim());
		} catch (RuntimeException e) {
			return json(obj("status", 2, "message", "参数非法"));
		}
		Object[] best = null;
		double bestDistance = 0;
		for (Object[] c : CITIES) {
			double s = (double) c[2], n = (double) c[3], w = (double) c[4], e = (double) c[5];
			if (lat < s || lat > n || lng < w || lng > e) continue;
			double d = Math.hypot(lat - (s + n) / 2, lng - (w + e) / 2);
			if (best == null || d < bestDistance) {
				best = c;
				bestDistance = d;
			}
		}
		if (best == null) return json(obj("status", 1, "message", "不在已知城市内"));
		JsonObject component = obj("country", "中国", "province", "湖南省", "city", best[0]);
		return json(obj("status", 0, "result", obj("location", obj("lng", lng, "lat", lat), "formatted_address", "湖南省" + best[0],
				"addressComponent", component, "cityCode", best[1])));
	}

	// ---- the request sign, computed as the app's SignCheckUtil.getDigest does (key "" before login)

	static boolean signed(Map<String, String> p) {
		String version = p.get("version"), timestamp = p.get("timestamp"), sign = p.get("sign");
		if (version == null || timestamp == null || sign == null) return false;
		try {
			return sign.equals(digest(p.getOrDefault("key", ""), version, Long.parseLong(timestamp)));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	static String digest(String key, String version, long ts) {
		StringBuilder odd = new StringBuilder();
		for (int i = 1; i < key.length(); i += 2) odd.append(key.charAt(i));
		char[] chars = (odd + "v" + version + ts + ts % 9).toCharArray();
		Arrays.sort(chars);
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(new String(chars).getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().withUpperCase().formatHex(md5);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- small helpers

	private static Reply flag(int flag, Object message) {
		return json(obj("flag", flag, "message", message));
	}

	private static Reply json(JsonObject o) {
		return new Reply(200, "application/json;charset=UTF-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject obj(Object... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			Object v = keyValues[i + 1];
			o.add((String) keyValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
		}
		return o;
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	private static String hostName(String host) {
		if (host == null) return "app.example";
		int colon = host.lastIndexOf(':');
		return colon < 0 ? host : host.substring(0, colon);
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static int num(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}
}
