/*
 * Stand-in for the campaign's HTTP server, which cannot be had here: a small working replacement
 * written from what the app sends and reads. It listens on 127.0.0.1, keeps its state in memory
 * (sign-ins, posts, comments, likes, uploaded files, votes, quiz and carbon results, visit and
 * click counts, one-time tokens) and computes every answer from that state and from seed data
 * (seed.json beside this class: units, which are also the "provinces" users pick, vote candidates
 * with their avatars, daily topics). Answers are {"code": N, "message": "...", "data": ...}.
 *
 * Standalone: java -cp <classes>:<gson.jar> stubserver.CampaignServer [port]   (default 8080)
 * In a test:  CampaignServer s = CampaignServer.start(0); ... s.base() ... s.stop();
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers each request in one pass: handle serves paths under /files/ from the in-memory file map,
 * sends 404 for names outside ROUTES, merges query and body fields through Forms, then runs route
 * while holding the single lock, so requests change the shared state one at a time. A Refusal
 * becomes a 200 answer with code 1, and any other exception a 500. Calls carrying encode_info pass
 * through decode, which accepts each token from GET_TOKEN only once, so a client needs a new token
 * before every such call. Posts and comments share the lastId counter, and list routes cut results
 * by offset and per_page (default 20).
 */
public class CampaignServer {

	/** AES key shared with the app's AESCrypt. */
	private static final byte[] KEY = "PelrovioCampaign".getBytes(StandardCharsets.US_ASCII);
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Set<String> ROUTES = new HashSet<String>(Arrays.asList("statisticsDay",
			"addSignRecord", "provinces", "daily_activities", "hotexchange", "contentLaud", "discussContent",
			"discussContentList", "publish", "GET_TOKEN", "calculation_carbon", "GETUNIT", "inputEnergy",
			"green_footprint", "UNSWER", "winnersrank", "REWARD", "Lottery", "RANK", "SEARTCH", "VOTE"));

	/** A refusal: answered as code 1 with the message. */
	@SuppressWarnings("serial")
	private static final class Refusal extends Exception {
		Refusal(String message) { super(message); }
	}

	// seed data, read by Gson from seed.json
	private static final class Seed {
		List<Unit> units; List<Candidate> candidates; List<Topic> topics;
		Map<String, Integer> signs; // mobile -> sign-ins on as many days before the start
	}
	private static final class Unit { String id, name; int type; }
	private static final class Topic { String title, explain; }
	private static final class Candidate {
		String id, username, company, unit_id, classid, type_id, mobile, content, image, createtime;
		transient int number; // votes so far
	}

	// state
	private static final class Post {
		long id, sourceId;
		String mobile, content, image = "", video = ""; // image/video: names under /files/
		LocalDateTime time;
		int discuss, laud, relay;
	}
	private static final class Comment { long id, fbId; String mobile, content; LocalDateTime time; }
	private static final class Quiz { String mobile, province; int nums; LocalDate day; }
	private static final class Vote { String mobile, toMobile; LocalDate day; }

	private final Seed seed;
	private final Object lock = new Object();
	private final Map<String, Boolean> tokens = new HashMap<String, Boolean>(); // token -> used
	private final Map<String, List<LocalDate>> signs = new HashMap<String, List<LocalDate>>();
	private final List<Post> posts = new ArrayList<Post>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final Set<String> likes = new HashSet<String>(); // postId + "/" + mobile
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final List<Vote> votes = new ArrayList<Vote>();
	private final List<Quiz> quizzes = new ArrayList<Quiz>();
	private final List<Double> carbonTotals = new ArrayList<Double>();
	private final Map<String, Integer> clicks = new TreeMap<String, Integer>();
	private int visits;
	private long lastId;

	private final HttpServer server;
	private final ExecutorService pool;

	private CampaignServer(int port) throws IOException {
		seed = new Gson().fromJson(new String(resource("seed.json"), StandardCharsets.UTF_8), Seed.class);
		for (Candidate c : seed.candidates) {
			if (c.image != null && !c.image.isEmpty() && !files.containsKey(c.image)) {
				files.put(c.image, resource(c.image)); // avatars are served like uploads
			}
		}
		for (Map.Entry<String, Integer> s : seed.signs.entrySet()) {
			List<LocalDate> days = new ArrayList<LocalDate>();
			for (int i = s.getValue(); i > 0; i--) {
				days.add(LocalDate.now().minusDays(i));
			}
			signs.put(s.getKey(), days);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "campaign-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	private static byte[] resource(String name) throws IOException {
		InputStream in = CampaignServer.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException(name + " not on the class path");
		}
		try {
			return Forms.readAll(in);
		} finally {
			in.close();
		}
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port). */
	public static CampaignServer start(int port) {
		try {
			return new CampaignServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("campaign stand-in server did not start", e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:&lt;port&gt;/", the value for the app's campaign.server setting. */
	public String base() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		CampaignServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.base());
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = host == null || host.isEmpty() ? base() : "http://" + host + "/";
			if (path.startsWith("/files/")) {
				byte[] bytes;
				synchronized (lock) {
					bytes = files.get(path.substring("/files/".length()));
				}
				if (bytes == null) {
					send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, contentType(path), bytes);
				}
				return;
			}
			String name = path.substring(1);
			if (!ROUTES.contains(name)) {
				send(ex, 404, "application/json;charset=UTF-8", answer(1, "no such address: " + path, null));
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			Map<String, Forms.Upload> uploads = new HashMap<String, Forms.Upload>();
			Forms.parseUrlEncoded(ex.getRequestURI().getRawQuery(), "UTF-8", params);
			Forms.parseBody(ex.getRequestHeaders().getFirst("Content-Type"), Forms.readAll(ex.getRequestBody()),
					params, uploads);
			JsonObject answer;
			synchronized (lock) { // one request at a time on the state
				try {
					answer = route(name, params, uploads, base);
				} catch (Refusal r) {
					answer = answer(1, r.getMessage(), null);
				}
			}
			send(ex, 200, "application/json;charset=UTF-8", answer);
		} catch (Exception e) {
			send(ex, 500, "application/json;charset=UTF-8", answer(1, "server error: " + e, null));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, JsonObject json) throws IOException {
		send(ex, status, type, json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		switch (ext) {
		case "png": return "image/png";
		case "jpg": case "jpeg": return "image/jpeg";
		case "gif": return "image/gif";
		case "webp": return "image/webp";
		case "mp4": return "video/mp4";
		case "3gp": return "video/3gpp";
		default: return "application/octet-stream";
		}
	}

	private static JsonObject answer(int code, String message, Object data) {
		return obj("code", code, "message", message, "data", data);
	}

	private static JsonObject ok(Object data) {
		return answer(0, "成功", data);
	}

	/** A JSON object from name, value, name, value, ... */
	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
					: v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
		}
		return o;
	}

	// ---------------------------------------------------------------- routes

	private JsonObject route(String name, Map<String, String> p, Map<String, Forms.Upload> up, String base)
			throws Refusal {
		LocalDate today = LocalDate.now();
		switch (name) {
		case "GET_TOKEN": {
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, false);
			return ok(obj("token", token));
		}
		case "statisticsDay": {
			List<LocalDate> days = signs.get(p.get("mobile")); // no mobile yet: no sign-ins
			JsonObject a = ok(days == null ? 0 : days.size());
			a.addProperty("flag", days != null && days.contains(today) ? 1 : 0);
			return a;
		}
		case "addSignRecord": {
			String mobile = required(p, "mobile", "请先登录");
			List<LocalDate> days = signs.get(mobile);
			if (days == null) {
				days = new ArrayList<LocalDate>();
				signs.put(mobile, days);
			}
			if (days.contains(today)) {
				throw new Refusal("您今天已经签到过了");
			}
			days.add(today);
			return answer(0, "签到成功，已累计签到" + days.size() + "次", days.size());
		}
		case "provinces": {
			JsonArray a = new JsonArray();
			for (Unit u : seed.units) { // a user's "province" is the unit (company) they belong to
				a.add(obj("province", u.name));
			}
			return ok(a);
		}
		case "daily_activities": {
			Topic t = seed.topics.get((int) (today.toEpochDay() % seed.topics.size()));
			return ok(obj("title", t.title, "explain", t.explain));
		}
		case "hotexchange": {
			List<Post> list = new ArrayList<Post>(posts);
			Collections.reverse(list); // newest first (ids grow with time)
			if ("1".equals(p.get("flag"))) {
				list.sort((a, b) -> b.laud != a.laud ? b.laud - a.laud : Long.compare(b.id, a.id));
			}
			JsonArray a = new JsonArray();
			for (Post x : page(list, p)) {
				a.add(postJson(x, base));
			}
			return ok(a);
		}
		case "contentLaud": {
			String mobile = required(p, "mobile", "请先登录");
			Post x = post(number(p.get("id")), "要点赞的帖子不存在");
			if (!likes.add(x.id + "/" + mobile)) {
				throw new Refusal("您已经赞过了");
			}
			x.laud++;
			return answer(0, "点赞成功", x.laud);
		}
		case "discussContent": {
			JsonObject info = decode(p);
			String mobile = required(info, "mobile", "请先登录");
			Post x = post(number(str(info, "fb_id")), "要评论的帖子不存在");
			String content = str(info, "content");
			if (content.trim().isEmpty()) {
				throw new Refusal("评论内容不能为空");
			}
			Comment c = new Comment();
			c.id = ++lastId;
			c.fbId = x.id;
			c.mobile = mobile;
			c.content = content;
			c.time = LocalDateTime.now();
			comments.add(c);
			x.discuss++;
			return answer(0, "评论成功", commentJson(c));
		}
		case "discussContentList": {
			long id = number(p.get("id"));
			List<Comment> list = new ArrayList<Comment>();
			for (Comment c : comments) {
				if (c.fbId == id) {
					list.add(c);
				}
			}
			JsonArray a = new JsonArray();
			for (Comment c : page(list, p)) {
				a.add(commentJson(c));
			}
			return ok(a);
		}
		case "publish":
			return publish(p, up, base);
		case "calculation_carbon": {
			JsonObject info = decode(p);
			required(info, "mobile", "请先登录");
			double total = decimal(str(info, "total")); // the app sends String.valueOf(float)
			if (total < 0) {
				throw new Refusal("碳排放数值无效");
			}
			int lower = 0;
			for (double t : carbonTotals) {
				if (t < total) {
					lower++;
				}
			}
			int percent = carbonTotals.isEmpty() ? 0 : lower * 100 / carbonTotals.size();
			carbonTotals.add(total);
			String kg = BigDecimal.valueOf(total).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
			return answer(0, "您的碳排放为" + kg + "千克，超过了" + percent + "%的参与者",
					obj("share_message", "我算出了自己的碳排放：" + kg + "千克，一起来计算你的碳足迹，为节能减排出一份力吧！"));
		}
		case "GETUNIT": {
			String type = p.get("type_id");
			if (!"0".equals(type) && !"1".equals(type)) {
				throw new Refusal("单位类型无效");
			}
			JsonArray a = new JsonArray();
			for (Unit u : units(Integer.parseInt(type))) {
				a.add(obj("id", u.id, "name", u.name));
			}
			return ok(a);
		}
		case "inputEnergy":
			visits++;
			return answer(0, "访问已记录", visits);
		case "green_footprint": {
			String flag = p.get("flag");
			if (flag == null || !flag.matches("[1-5]")) {
				throw new Refusal("未知的栏目");
			}
			Integer n = clicks.get(flag);
			clicks.put(flag, n == null ? 1 : n + 1);
			return answer(0, "点击已记录", clicks.get(flag));
		}
		case "UNSWER": {
			JsonObject info = decode(p);
			String mobile = required(info, "mobile", "请先登录");
			long nums = number(str(info, "nums"));
			if (nums < 0 || nums > 10) {
				throw new Refusal("得分无效");
			}
			for (Quiz q : quizzes) {
				if (q.mobile.equals(mobile) && q.day.equals(today)) {
					throw new Refusal("您今天已经答过题了");
				}
			}
			Quiz q = new Quiz();
			q.mobile = mobile;
			q.province = str(info, "province");
			q.nums = (int) nums;
			q.day = today;
			quizzes.add(q);
			return answer(0, "答题成功，您的得分为" + nums + "分", null);
		}
		case "winnersrank": {
			String type = p.get("type_id");
			if (!"0".equals(type) && !"1".equals(type)) {
				throw new Refusal("单位类型无效");
			}
			List<Object[]> rows = new ArrayList<Object[]>(); // {unit name, count}
			for (Unit u : units(Integer.parseInt(type))) {
				int n = 0;
				for (Quiz q : quizzes) {
					if (u.name.equals(q.province)) {
						n++;
					}
				}
				if (n > 0) {
					rows.add(new Object[] { u.name, n });
				}
			}
			rows.sort((a, b) -> (Integer) b[1] - (Integer) a[1]); // stable: seed order on ties
			JsonArray a = new JsonArray();
			for (Object[] r : page(rows, p)) {
				a.add(obj("Province", r[0], "PassCount", r[1]));
			}
			return ok(a);
		}
		case "REWARD": {
			Map<String, Quiz> first = new LinkedHashMap<String, Quiz>(); // earliest full score per user
			for (Quiz q : quizzes) {
				if (q.nums == 10 && !first.containsKey(q.mobile)) {
					first.put(q.mobile, q);
				}
			}
			JsonArray a = new JsonArray();
			for (Quiz q : page(new ArrayList<Quiz>(first.values()), p)) {
				a.add(obj("name", q.province.isEmpty() ? mask(q.mobile) : q.province, "mobile", mask(q.mobile)));
			}
			return ok(a);
		}
		case "Lottery": {
			// stable draw: the distinct voters ordered by SHA-256 of their mobile; the first third
			// (at least one) are the winners
			Set<String> voters = new LinkedHashSet<String>();
			for (Vote v : votes) {
				voters.add(v.mobile);
			}
			List<String> drawn = new ArrayList<String>(voters);
			drawn.sort((a, b) -> sha256(a).compareTo(sha256(b)));
			drawn = drawn.subList(0, (drawn.size() + 2) / 3);
			int offset = intParam(p, "offset", 0);
			JsonArray a = new JsonArray();
			List<String> pg = page(drawn, p);
			for (int i = 0; i < pg.size(); i++) {
				a.add(obj("id", String.valueOf(offset + i + 1), "name", mask(pg.get(i)), "mobile", mask(pg.get(i))));
			}
			return ok(a);
		}
		case "SEARTCH": {
			String keyword = p.containsKey("keyword") ? p.get("keyword").trim() : "";
			List<Candidate> list = new ArrayList<Candidate>();
			for (Candidate c : candidates(p.get("type_id"), p.get("classid"))) {
				if (!all(p.get("unit_id")) && !p.get("unit_id").equals(c.unit_id)) {
					continue;
				}
				if (keyword.isEmpty() || c.username.contains(keyword) || c.company.contains(keyword)
						|| c.content.contains(keyword)) {
					list.add(c);
				}
			}
			JsonArray a = new JsonArray();
			for (Candidate c : page(list, p)) {
				a.add(obj("id", c.id, "username", c.username, "company", c.company, "unit_id", c.unit_id,
						"classid", c.classid, "mobile", c.mobile, "number", String.valueOf(c.number),
						"image", fileUrl(base, c.image), "content", c.content, "createtime", c.createtime));
			}
			return ok(a);
		}
		case "RANK": {
			String classid = p.containsKey("calssid") ? p.get("calssid") : p.get("classid");
			List<Candidate> list = candidates(p.get("type_id"), classid);
			list.sort((a, b) -> b.number - a.number); // stable: seed order on ties
			JsonArray a = new JsonArray();
			for (Candidate c : page(list, p)) {
				a.add(obj("username", c.username, "company", c.company, "unit_id", c.unit_id,
						"number", String.valueOf(c.number)));
			}
			return ok(a);
		}
		case "VOTE": {
			JsonObject info = decode(p);
			String mobile = required(info, "mobile", "请先登录");
			String to = str(info, "to_mobile");
			Candidate target = null;
			for (Candidate c : seed.candidates) {
				if (c.mobile.equals(to)) {
					target = c;
				}
			}
			if (target == null) {
				throw new Refusal("投票对象不存在");
			}
			for (Vote v : votes) {
				if (v.mobile.equals(mobile) && v.toMobile.equals(to) && v.day.equals(today)) {
					throw new Refusal("您今天已经给" + target.username + "投过票了，明天再来吧");
				}
			}
			Vote v = new Vote();
			v.mobile = mobile;
			v.toMobile = to;
			v.day = today;
			votes.add(v);
			target.number++;
			return answer(2, "投票成功，" + target.username + "当前得票" + target.number, null);
		}
		default:
			throw new IllegalStateException(name);
		}
	}

	/** A new post (flag 1) or a forward (flag 3, source_id), with optional image/video parts. */
	private JsonObject publish(Map<String, String> p, Map<String, Forms.Upload> up, String base) throws Refusal {
		JsonObject info = decode(p);
		Post x = new Post();
		x.mobile = required(info, "mobile", "请先登录");
		x.content = str(info, "content");
		String flag = str(info, "flag");
		if ("3".equals(flag)) {
			Post source = post(number(str(info, "source_id")), "要转发的帖子不存在");
			x.sourceId = source.id;
			source.relay++;
		} else if (!"1".equals(flag)) {
			throw new Refusal("未知的发布类型");
		} else if (x.content.trim().isEmpty() && up.get("image") == null && up.get("video") == null) {
			throw new Refusal("发表内容不能为空");
		}
		x.id = ++lastId;
		x.time = LocalDateTime.now();
		x.image = store(x.id, "image", up.get("image"));
		x.video = store(x.id, "video", up.get("video"));
		posts.add(x);
		return answer(0, "发表成功", postJson(x, base));
	}

	// ---------------------------------------------------------------- helpers

	/** Decrypts encode_info and spends its one-time token. */
	private JsonObject decode(Map<String, String> p) throws Refusal {
		String text = p.get("encode_info");
		if (text == null || text.isEmpty()) {
			throw new Refusal("缺少加密参数");
		}
		JsonObject info;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(text.replace(' ', '+')));
			info = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			throw new Refusal("加密参数无法解析");
		}
		String token = str(info, "token");
		if (!tokens.containsKey(token)) {
			throw new Refusal("令牌无效，请重试");
		}
		if (tokens.get(token)) {
			throw new Refusal("令牌已使用，请重试");
		}
		tokens.put(token, true);
		return info;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static String required(JsonObject o, String key, String message) throws Refusal {
		String v = str(o, key);
		if (v.trim().isEmpty()) {
			throw new Refusal(message);
		}
		return v;
	}

	private static String required(Map<String, String> p, String key, String message) throws Refusal {
		String v = p.get(key);
		if (v == null || v.trim().isEmpty() || "null".equals(v)) {
			throw new Refusal(message);
		}
		return v;
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** A non-negative finite number, else -1. */
	private static double decimal(String s) {
		try {
			double d = Double.parseDouble(s.trim());
			return d >= 0 && !Double.isInfinite(d) ? d : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static int intParam(Map<String, String> p, String key, int fallback) {
		long n = p.containsKey(key) ? number(p.get(key)) : -1;
		return n < 0 || n > Integer.MAX_VALUE ? fallback : (int) n;
	}

	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		int from = Math.min(intParam(p, "offset", 0), all.size());
		int count = intParam(p, "per_page", 20);
		return all.subList(from, (int) Math.min((long) from + count, all.size()));
	}

	private static boolean all(String filter) {
		return filter == null || filter.isEmpty() || "0".equals(filter);
	}

	private List<Unit> units(int type) {
		List<Unit> list = new ArrayList<Unit>();
		for (Unit u : seed.units) {
			if (u.type == type) {
				list.add(u);
			}
		}
		return list;
	}

	private List<Candidate> candidates(String typeId, String classid) {
		List<Candidate> list = new ArrayList<Candidate>();
		for (Candidate c : seed.candidates) {
			if (c.type_id.equals(typeId) && (all(classid) || classid.equals(c.classid))) {
				list.add(c);
			}
		}
		return list;
	}

	private Post post(long id, String missing) throws Refusal {
		for (Post x : posts) {
			if (x.id == id) {
				return x;
			}
		}
		throw new Refusal(missing);
	}

	/** Keeps an uploaded part as /files/p&lt;id&gt;_&lt;field&gt;.&lt;ext&gt;; "" when there is none. */
	private String store(long id, String field, Forms.Upload u) {
		if (u == null) {
			return "";
		}
		int dot = u.filename.lastIndexOf('.');
		String ext = dot < 0 ? "" : u.filename.substring(dot + 1).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
		String name = "p" + id + "_" + field + "." + (ext.isEmpty() ? "bin" : ext);
		files.put(name, u.bytes);
		return name;
	}

	private static String fileUrl(String base, String name) {
		return name == null || name.isEmpty() ? "" : base + "files/" + name;
	}

	private JsonObject postJson(Post x, String base) {
		JsonObject o = obj("id", x.id, "name", mask(x.mobile), "mobile", x.mobile, "content", x.content,
				"createtime", TIME.format(x.time), "discuss_num", x.discuss, "laud_num", x.laud,
				"relay_num", x.relay, "image", fileUrl(base, x.image), "thumbnail", fileUrl(base, x.image),
				"video", fileUrl(base, x.video), "emotion", "", "source_id", x.sourceId);
		for (Post s : posts) {
			if (x.sourceId > 0 && s.id == x.sourceId) {
				o.add("source_row", postJson(s, base));
			}
		}
		return o;
	}

	private static JsonObject commentJson(Comment c) {
		return obj("id", c.id, "fb_id", c.fbId, "mobile", c.mobile, "name", mask(c.mobile), "content", c.content,
				"createtime", TIME.format(c.time));
	}

	/** 13800000000 -> 138****0000 */
	static String mask(String mobile) {
		return mobile.length() < 8 ? "****" : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
	}

	private static String sha256(String s) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder b = new StringBuilder();
			for (byte x : d) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
