// Stand-in for the app's backend server: the endpoints the app calls, answered from the in-memory state.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Backend.Reply;
import backend.Backend.Req;

/** One request's answer. Runs with the store locked, so it may change the state freely. */
class Api {

	private final Store s;
	private Req req;
	private JSONObject user;

	Api(Store s) {
		this.s = s;
	}

	Reply answer(Req req, String path) throws JSONException {
		this.req = req;
		user = s.userByToken(req.get("_token"));
		if (user != null) {
			touch(user, req.get("ulat"), req.get("ulng"));
		}
		if (path.startsWith("/media/") || path.startsWith("/upload/")) {
			byte[] data = s.media(Store.BASE + path.substring(1));
			return data == null ? Reply.html(404, Pages.message("文件不存在")) : new Reply(200, contentType(path), data);
		}
		if ("thread".equals(req.name)) {
			return Pages.thread(s, s.find(s.threads, req.get("id")));
		}
		if ("page".equals(req.name)) {
			return Pages.page(s, req.get("id"));
		}
		JSONObject out = endpoint(req.name);
		if (out == null) {
			return Reply.html(404, Pages.message("页面不存在"));
		}
		if (user != null) {
			out.put("msgcount", s.unread(user));
		}
		return Reply.json(out);
	}

	/** Endpoints that act for the token user: without a known _token they answer "请先登录". */
	private static final java.util.Set<String> LOGIN = new java.util.HashSet<String>(java.util.Arrays.asList("s_user_detail",
			"s_user_edit", "s_user_visitlist", "s_user_attentiondnamic", "s_msg_remindlist", "s_index_bindphone", "s_bbs_follow",
			"s_bbs_add", "s_bbs_commentadd", "s_wshare_applaud", "s_wshare_comment", "s_wshare_add"));

	private JSONObject endpoint(String name) throws JSONException {
		if (user == null && LOGIN.contains(name)) {
			return needLogin();
		}
		switch (name) {
		// users
		case "s_user_login": return login();
		case "s_user_regist": return register();
		case "s_user_detail": return detail();
		case "s_user_edit": return edit();
		case "s_user_info": return info();
		case "s_user_threadslist": return userThreads();
		case "s_user_postslist": return userReplies();
		case "s_user_attentionlist": return follows(true);
		case "s_user_fanslist": return follows(false);
		case "s_user_visitlist": return visits();
		case "s_user_nearlist": return nearby();
		case "s_user_attentiondnamic": return feed();
		case "s_wshare_contentuserlist": return userShares();
		case "s_msg_remindlist": return reminds();
		// index
		case "s_index_config": return ok().put("welcome_first", s.seed.optJSONArray("welcome_first"));
		case "s_index_appaction": return page(ok(), "data", items(s.seed.optJSONArray("actions")));
		case "s_index_userreport": return report();
		case "s_index_mobilecode": return mobileCode();
		case "s_index_bindphone": return bindPhone();
		// forum
		case "s_bbs_followlist": return forumFollows();
		case "s_bbs_follow": return follow();
		case "s_bbs_foruminfo": return forumTree();
		case "s_bbs_contentlist": return threadList();
		case "s_bbs_add": return addThread();
		case "s_bbs_commentadd": return addReply();
		case "s_cms_helplist": return helpList();
		// shares
		case "s_wshare_headerlist": return headerTabs();
		case "s_wshare_contentlist": return shareList();
		case "s_wshare_contentlabellist": return labelShares();
		case "s_wshare_lablelist": return page(ok(), "data", labelItems());
		case "s_wshare_view": return viewShare();
		case "s_wshare_applaud": return applaud();
		case "s_wshare_commentlist": return commentList();
		case "s_wshare_comment": return addComment();
		case "s_wshare_add": return addShare();
		case "s_attachment_uploadatt": return upload(true);
		case "s_attachment_uploadpictrue": return upload(false);
		default: return null;
		}
	}

	// ---- envelope and paging ----

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("success", true).put("msg", "");
	}

	private static JSONObject ok(String msg) throws JSONException {
		return ok().put("msg", msg);
	}

	private static JSONObject fail(String msg) throws JSONException {
		return new JSONObject().put("success", false).put("msg", msg);
	}

	private static JSONObject needLogin() throws JSONException {
		return fail("请先登录");
	}

	/** Puts one page (p from 1, step items) of the list under key; without p the whole list; past the end []. */
	private JSONObject page(JSONObject out, String key, List<JSONObject> items) throws JSONException {
		int step = num("step", 20);
		int p = num("p", 0);
		int from = p <= 0 ? 0 : (p - 1) * (step <= 0 ? 20 : step);
		int to = p <= 0 ? items.size() : Math.min(items.size(), from + (step <= 0 ? 20 : step));
		JSONArray array = new JSONArray();
		for (int i = from; i < to; i++) {
			array.put(items.get(i));
		}
		return out.put(key, array);
	}

	private int num(String key, int def) {
		try {
			return Integer.parseInt(req.get(key).trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static List<JSONObject> items(JSONArray array) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			out.add(array.optJSONObject(i));
		}
		return out;
	}

	/** Drops a field that only served for sorting. */
	private static List<JSONObject> strip(List<JSONObject> items, String key) {
		for (JSONObject jo : items) {
			jo.remove(key);
		}
		return items;
	}

	private static List<JSONObject> newest(List<JSONObject> records) {
		List<JSONObject> out = new ArrayList<JSONObject>(records);
		Collections.sort(out, Comparator.comparingLong((JSONObject jo) -> jo.optLong("time"))
				.thenComparingInt((JSONObject jo) -> jo.optInt("id")).reversed());
		return out;
	}

	/** The user named by the "userid" parameter, else the token user. */
	private JSONObject target() {
		return req.has("userid") ? s.find(s.users, req.get("userid")) : user;
	}

	/** The answer when target() finds no one: an unknown userid, or no user logged in. */
	private JSONObject noTarget() throws JSONException {
		return req.has("userid") ? fail("用户不存在") : needLogin();
	}

	private void touch(JSONObject u, String lat, String lng) throws JSONException {
		u.put("active", Store.now());
		try {
			if (lat != null && lng != null) {
				double la = Double.parseDouble(lat), ln = Double.parseDouble(lng);
				u.put("lat", la).put("lng", ln);
			}
		} catch (NumberFormatException e) {
			// not a position: keep the last one
		}
	}

	// ---- record views ----

	private JSONObject userItem(JSONObject u, String idKey) throws JSONException {
		return new JSONObject().put(idKey, u.optInt("id")).put("username", u.optString("name"))
				.put("faceurl", u.optString("faceurl")).put("signature", u.optString("signature"))
				.put("sex", u.optInt("sex"));
	}

	private JSONObject threadItem(JSONObject t) throws JSONException {
		JSONObject u = s.find(s.users, t.optInt("userid"));
		return new JSONObject().put("id", t.optInt("id")).put("title", t.optString("title")).put("istop", t.optInt("istop"))
				.put("pubdate", t.optLong("time")).put("click", t.optInt("click")).put("username", u.optString("name"))
				.put("faceurl", u.optString("faceurl")).put("jump_url", Pages.threadUrl(t));
	}

	private JSONObject shareItem(JSONObject sh) throws JSONException {
		JSONObject u = s.find(s.users, sh.optInt("userid"));
		JSONObject label = s.find(s.labels, sh.optInt("labelid"));
		JSONArray pics = new JSONArray();
		JSONArray urls = sh.optJSONArray("pics");
		for (int i = 0; urls != null && i < urls.length(); i++) {
			int[] wh = s.size(urls.getString(i));
			pics.put(new JSONObject().put("url", urls.getString(i)).put("tburl", urls.getString(i))
					.put("width", wh[0]).put("height", wh[1]));
		}
		JSONArray applaud = sh.optJSONArray("applaud");
		StringBuilder names = new StringBuilder();
		for (int i = 0; applaud != null && i < applaud.length(); i++) {
			JSONObject a = s.find(s.users, applaud.optInt(i));
			if (a != null) {
				names.append(names.length() > 0 ? "," : "").append(a.optString("name"));
			}
		}
		int comments = 0;
		for (JSONObject c : s.comments) {
			comments += c.optInt("sid") == sh.optInt("id") ? 1 : 0;
		}
		return new JSONObject().put("id", sh.optInt("id")).put("des", sh.optString("des")).put("click", sh.optInt("click"))
				.put("comment", comments).put("pubdate", sh.optLong("time")).put("userid", sh.optInt("userid"))
				.put("username", u.optString("name")).put("faceurl", u.optString("faceurl"))
				.put("labelid", label == null ? 0 : label.optInt("id")).put("laeblname", label == null ? "" : label.optString("name"))
				.put("slidepicurl", pics).put("slideatt", sh.optJSONArray("att") == null ? new JSONArray() : sh.getJSONArray("att"))
				.put("isapplaud", user != null && Store.contains(applaud, user.optInt("id")) ? 1 : 0)
				.put("applauduser", names.toString());
	}

	// ---- users ----

	private JSONObject login() throws JSONException {
		JSONObject u = s.userByName(req.get("name"));
		if (u == null || !u.optString("pswd").equals(req.get("pswd"))) {
			return fail("用户名或密码错误");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		s.tokens.put(token, u.getInt("id"));
		user = u;
		touch(u, req.get("ulat"), req.get("ulng"));
		return ok("登录成功").put("id", u.getInt("id")).put("name", u.optString("name")).put("faceurl", u.optString("faceurl"))
				.put("token", token).put("grouptitle", u.optString("grouptitle")).put("credits", u.optInt("credits"))
				.put("easemobpswd", Integer.toHexString((u.getInt("id") + ":" + u.optString("name")).hashCode()));
	}

	private JSONObject register() throws JSONException {
		String name = req.get("name") == null ? "" : req.get("name").trim();
		if (name.isEmpty() || !req.has("pswd")) {
			return fail("用户名和密码不能为空");
		}
		if (s.userByName(name) != null) {
			return fail("用户名已被注册");
		}
		JSONObject u = new JSONObject(s.seed.getJSONObject("newuser").toString());
		JSONArray forums = new JSONArray();
		for (JSONObject f : s.forums) {
			if (f.optBoolean("autofollow")) {
				forums.put(f.getInt("id"));
			}
		}
		u.put("id", s.newId(s.users)).put("name", name).put("pswd", req.get("pswd")).put("email", req.get("email"))
				.put("follows", new JSONArray()).put("forums", forums).put("active", Store.now());
		s.users.add(u);
		return ok("注册成功");
	}

	private JSONObject detail() throws JSONException {
		return ok().put("data", new JSONObject().put("id", user.getInt("id")).put("name", user.optString("name"))
				.put("faceurl", user.optString("faceurl")).put("signature", user.optString("signature"))
				.put("age", user.optInt("age")).put("sex", user.optInt("sex")).put("grouptitle", user.optString("grouptitle"))
				.put("credits", user.optInt("credits")).put("phone", user.optString("phone")));
	}

	private JSONObject edit() throws JSONException {
		boolean changed = false;
		if (req.has("sex")) {
			if (!req.get("sex").matches("[12]")) {
				return fail("性别不正确");
			}
			user.put("sex", Integer.parseInt(req.get("sex")));
			changed = true;
		}
		if (req.has("age")) {
			int age = num("age", -1);
			if (age < 0 || age > 150) {
				return fail("年龄不正确");
			}
			user.put("age", age);
			changed = true;
		}
		if (req.get("signature") != null) {
			user.put("signature", req.get("signature").trim());
			changed = true;
		}
		if (req.has("faceurl")) {
			user.put("faceurl", req.get("faceurl"));
			changed = true;
		}
		return changed ? ok("修改成功") : fail("没有要修改的内容");
	}

	private JSONObject info() throws JSONException {
		JSONObject u = target();
		if (u == null) {
			return noTarget();
		}
		int me = user == null ? 0 : user.getInt("id"), id = u.getInt("id");
		if (me != 0 && me != id) {
			for (int i = s.visits.size() - 1; i >= 0; i--) {
				if (s.visits.get(i).optInt("userid") == id && s.visits.get(i).optInt("visitor") == me) {
					s.visits.remove(i);
				}
			}
			s.visits.add(new JSONObject().put("userid", id).put("visitor", me).put("time", Store.now()));
		}
		int threads = 0;
		for (JSONObject t : s.threads) {
			threads += t.optInt("userid") == id ? 1 : 0;
		}
		JSONArray images = new JSONArray();
		for (JSONObject sh : newest(s.shares)) {
			JSONArray pics = sh.optJSONArray("pics");
			if (sh.optInt("userid") == id && pics != null && pics.length() > 0) {
				images.put(pics.getString(0));
			}
		}
		return ok().put("data", new JSONObject().put("id", id).put("name", u.optString("name"))
				.put("faceurl", u.optString("faceurl")).put("grouptitle", u.optString("grouptitle"))
				.put("signature", u.optString("signature")).put("sex", u.optInt("sex")).put("age", u.optInt("age"))
				.put("threads", threads).put("isfans", user != null && Store.contains(user.optJSONArray("follows"), id) ? 1 : 0)
				.put("wshare_images", images));
	}

	private JSONObject userThreads() throws JSONException {
		JSONObject u = target();
		if (u == null) {
			return noTarget();
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : newest(s.threads)) {
			if (t.optInt("userid") == u.getInt("id")) {
				out.add(threadItem(t));
			}
		}
		return page(ok(), "list", out);
	}

	/** A user's replies, each shown with its thread's title and leading to the thread's page. */
	private JSONObject userReplies() throws JSONException {
		JSONObject u = target();
		if (u == null) {
			return noTarget();
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : newest(s.replies)) {
			JSONObject t = s.find(s.threads, r.optInt("tid"));
			if (r.optInt("userid") == u.getInt("id") && t != null) {
				out.add(threadItem(t).put("id", r.getInt("id")).put("content", r.optString("content"))
						.put("pubdate", r.optLong("time")).put("username", u.optString("name")).put("faceurl", u.optString("faceurl")));
			}
		}
		return page(ok(), "list", out);
	}

	/** Whom the user follows (items keyed "userid") or who follows the user (items keyed "fansid"). */
	private JSONObject follows(boolean following) throws JSONException {
		JSONObject u = target();
		if (u == null) {
			return noTarget();
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		if (following) {
			JSONArray ids = u.optJSONArray("follows");
			for (int i = ids == null ? -1 : ids.length() - 1; i >= 0; i--) {
				JSONObject f = s.find(s.users, ids.optInt(i));
				if (f != null) {
					out.add(userItem(f, "userid"));
				}
			}
		} else {
			for (JSONObject f : s.users) {
				if (Store.contains(f.optJSONArray("follows"), u.getInt("id"))) {
					out.add(userItem(f, "fansid"));
				}
			}
		}
		return page(ok(), "list", out);
	}

	private JSONObject visits() throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject v : newest(s.visits)) {
			JSONObject who = s.find(s.users, v.optInt("visitor"));
			if (v.optInt("userid") == user.getInt("id") && who != null) {
				out.add(userItem(who, "userid").put("pubdate", v.optLong("time")));
			}
		}
		return page(ok(), "list", out);
	}

	/**
	 * Users near the sent lat/lng (else ulat/ulng, else the token user's place), nearest first, with the
	 * filters of user_near_pop.xml: sex 1/2, type 1 (whom I follow) / 2 (who follow me), activetime (minutes).
	 */
	private JSONObject nearby() throws JSONException {
		double lat = coord("lat", "ulat"), lng = coord("lng", "ulng");
		if (Double.isNaN(lat) || Double.isNaN(lng)) {
			return fail("无法获取您的位置");
		}
		String type = req.get("type");
		if (user == null && ("1".equals(type) || "2".equals(type))) {
			return needLogin();
		}
		long since = req.has("activetime") ? Store.now() - num("activetime", 0) * 60L : Long.MIN_VALUE;
		final List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject u : s.users) {
			if (!u.has("lat") || (user != null && user.getInt("id") == u.getInt("id"))
					|| (req.has("sex") && !req.get("sex").equals(u.optString("sex")))
					|| ("1".equals(type) && !Store.contains(user.optJSONArray("follows"), u.getInt("id")))
					|| ("2".equals(type) && !Store.contains(u.optJSONArray("follows"), user.getInt("id")))
					|| u.optLong("active") < since) {
				continue;
			}
			double m = meters(lat, lng, u.optDouble("lat"), u.optDouble("lng"));
			out.add(new JSONObject().put("userid", u.getInt("id")).put("name", u.optString("name"))
					.put("faceurl", u.optString("faceurl")).put("signature", u.optString("signature")).put("sex", u.optInt("sex"))
					.put("distance", m < 1000 ? Math.round(m) + "m" : String.format(java.util.Locale.ROOT, "%.1fkm", m / 1000)).put("meters", Math.round(m)));
		}
		Collections.sort(out, Comparator.comparingLong((JSONObject jo) -> jo.optLong("meters")));
		return page(ok(), "list", strip(out, "meters"));
	}

	private double coord(String key, String global) {
		for (String k : new String[] { key, global }) {
			try {
				return Double.parseDouble(req.get(k));
			} catch (Exception e) {
				// try the next source
			}
		}
		return user != null && user.has(key) ? user.optDouble(key) : Double.NaN;
	}

	private static double meters(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Shares by the users the token user follows. */
	private JSONObject feed() throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject sh : newest(s.shares)) {
			if (Store.contains(user.optJSONArray("follows"), sh.optInt("userid"))) {
				out.add(shareItem(sh));
			}
		}
		return page(ok(), "list", out);
	}

	private JSONObject userShares() throws JSONException {
		JSONObject u = target();
		if (u == null) {
			return noTarget();
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject sh : newest(s.shares)) {
			if (sh.optInt("userid") == u.getInt("id")) {
				out.add(shareItem(sh));
			}
		}
		return page(ok(), "list", out);
	}

	/** The token user's messages, newest first; the ones answered here are read from now on. */
	private JSONObject reminds() throws JSONException {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject m : newest(s.messages)) {
			if (m.optInt("userid") == user.getInt("id")) {
				mine.add(m);
			}
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : mine) {
			out.add(new JSONObject().put("id", m.getInt("id")).put("content", m.optString("content"))
					.put("pubdate", m.optLong("time")).put("status", m.optBoolean("read") ? 2 : 1)
					.put("jump_url", m.optString("jump_url")));
		}
		JSONObject answer = page(ok(), "list", out);
		JSONArray shown = answer.getJSONArray("list");
		for (int i = 0; i < shown.length(); i++) {
			s.find(s.messages, shown.getJSONObject(i).getInt("id")).put("read", true);
		}
		return answer;
	}

	// ---- index ----

	private JSONObject report() throws JSONException {
		if (!req.has("content")) {
			return fail("请输入举报内容");
		}
		s.reports.add(new JSONObject().put("userid", user == null ? 0 : user.getInt("id")).put("content", req.get("content"))
				.put("value", req.get("value")).put("time", Store.now()));
		return ok("举报成功，我们会尽快处理");
	}

	/** No SMS gateway: the code goes to the log (and the state's codes). */
	private JSONObject mobileCode() throws JSONException {
		String phone = req.get("phone") == null ? "" : req.get("phone").trim();
		if (!phone.matches("1\\d{10}")) {
			return fail("请输入正确的手机号");
		}
		String code = String.format("%06d", new Random().nextInt(1000000));
		s.codes.put(phone, new String[] { code, String.valueOf(Store.now() + num("limitsec", 300)) });
		Backend.log("phone code for " + phone + ": " + code);
		return ok("验证码已发送");
	}

	private JSONObject bindPhone() throws JSONException {
		String phone = req.get("phone") == null ? "" : req.get("phone").trim();
		String[] code = s.codes.get(phone);
		if (code == null || !code[0].equals(req.get("mobilecode")) || Long.parseLong(code[1]) < Store.now()) {
			return fail("验证码错误或已过期");
		}
		s.codes.remove(phone);
		user.put("phone", phone);
		return ok("绑定成功");
	}

	// ---- forum ----

	private JSONObject forumItem(JSONObject f) throws JSONException {
		int threads = 0, posts = 0, today = 0;
		long midnight = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
		for (JSONObject t : s.threads) {
			if (t.optInt("fid") == f.getInt("id")) {
				threads++;
				posts++;
				today += t.optLong("time") >= midnight ? 1 : 0;
				for (JSONObject r : s.replies) {
					if (r.optInt("tid") == t.getInt("id")) {
						posts++;
						today += r.optLong("time") >= midnight ? 1 : 0;
					}
				}
			}
		}
		return new JSONObject().put("id", f.getInt("id")).put("fid", f.getInt("id")).put("name", f.optString("name"))
				.put("icon", f.optString("icon")).put("des", f.optString("des")).put("threads", threads).put("posts", posts)
				.put("todayposts", today).put("notallowcreate", f.optInt("notallowcreate"));
	}

	/** The token user's followed forums (logged out: the default ones), all marked isfollow 1. */
	private JSONObject forumFollows() throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject f : s.forums) {
			if (user == null ? f.optBoolean("autofollow") : Store.contains(user.optJSONArray("forums"), f.getInt("id"))) {
				out.add(forumItem(f).put("isfollow", 1));
			}
		}
		return page(ok(), "data", out);
	}

	private JSONObject follow() throws JSONException {
		JSONObject f = s.find(s.forums, req.get("fid"));
		if (f == null) {
			return fail("版块不存在");
		}
		if (!user.has("forums")) {
			user.put("forums", new JSONArray());
		}
		boolean on = Store.toggle(user.getJSONArray("forums"), f.getInt("id"));
		return ok(on ? "订阅成功" : "已取消订阅").put("isfollow", on ? 1 : 2);
	}

	/** Forums one can post in, nested by "_child". */
	private JSONObject forumTree() throws JSONException {
		return page(ok(), "data", children(0));
	}

	private List<JSONObject> children(int parent) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject f : s.forums) {
			if (f.optInt("parent") == parent && f.optInt("notallowcreate") != 1) {
				JSONArray child = new JSONArray();
				for (JSONObject c : children(f.getInt("id"))) {
					child.put(c);
				}
				out.add(new JSONObject().put("fid", f.getInt("id")).put("name", f.optString("name")).put("_child", child));
			}
		}
		return out;
	}

	/** A forum's threads: "" pinned first then by last activity, "new" by date, "hot" by views and replies. */
	private JSONObject threadList() throws JSONException {
		JSONObject f = s.find(s.forums, req.get("fid"));
		if (f == null) {
			return fail("版块不存在");
		}
		String order = req.get("order") == null ? "" : req.get("order");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : s.threads) {
			if (t.optInt("fid") == f.getInt("id")) {
				long last = t.optLong("time");
				int replies = 0;
				for (JSONObject r : s.replies) {
					if (r.optInt("tid") == t.getInt("id")) {
						last = Math.max(last, r.optLong("time"));
						replies++;
					}
				}
				out.add(threadItem(t).put("lastpost", last).put("score", t.optInt("click") + 10L * replies));
			}
		}
		Comparator<JSONObject> by;
		if ("new".equals(order)) {
			by = Comparator.comparingLong((JSONObject jo) -> jo.optLong("pubdate")).reversed();
		} else if ("hot".equals(order)) {
			by = Comparator.comparingLong((JSONObject jo) -> jo.optLong("score")).reversed();
		} else {
			by = Comparator.comparingInt((JSONObject jo) -> jo.optInt("istop") == 1 ? 0 : 1)
					.thenComparing(Comparator.comparingLong((JSONObject jo) -> jo.optLong("lastpost")).reversed());
		}
		Collections.sort(out, by);
		JSONObject answer = page(ok(), "list", strip(strip(out, "lastpost"), "score")).put("forum", forumItem(f));
		return answer.put("jump_j13", f.optJSONArray("ads") == null ? new JSONArray() : f.getJSONArray("ads"));
	}

	private JSONObject addThread() throws JSONException {
		JSONObject f = s.find(s.forums, req.get("forumid"));
		if (f == null) {
			return fail("请选择版块");
		}
		if (f.optInt("notallowcreate") == 1) {
			return fail("该版块不允许发帖");
		}
		JSONArray pics = pictures(req.get("slidepic"));
		if (!req.has("title")) {
			return fail("标题不能为空");
		}
		if (!req.has("content") && pics.length() == 0) {
			return fail("内容不能为空");
		}
		JSONObject t = new JSONObject().put("id", s.newId(s.threads)).put("fid", f.getInt("id")).put("userid", user.getInt("id"))
				.put("title", req.get("title").trim()).put("content", req.get("content") == null ? "" : req.get("content"))
				.put("istop", 0).put("click", 0).put("time", Store.now()).put("pics", pics);
		s.threads.add(t);
		return ok("发布成功").put("id", t.getInt("id")).put("jump_url", Pages.threadUrl(t));
	}

	private JSONObject addReply() throws JSONException {
		JSONObject t = s.find(s.threads, req.get("contentid"));
		if (t == null) {
			return fail("帖子不存在");
		}
		if (!req.has("content")) {
			return fail("内容不能为空");
		}
		JSONObject to = req.has("commentid") ? s.find(s.replies, req.get("commentid")) : null;
		JSONObject r = new JSONObject().put("id", s.newId(s.replies)).put("tid", t.getInt("id")).put("userid", user.getInt("id"))
				.put("content", req.get("content")).put("commentid", to == null ? 0 : to.getInt("id")).put("time", Store.now());
		s.replies.add(r);
		String who = user.optString("name");
		if (t.optInt("userid") != user.getInt("id")) {
			s.remind(t.optInt("userid"), who + " 回复了你的帖子《" + t.optString("title") + "》", Pages.threadUrl(t));
		}
		if (to != null && to.optInt("userid") != user.getInt("id") && to.optInt("userid") != t.optInt("userid")) {
			s.remind(to.optInt("userid"), who + " 回复了你在《" + t.optString("title") + "》的回帖", Pages.threadUrl(t));
		}
		return ok("回复成功").put("id", r.getInt("id"));
	}

	/** The help forum's questions (fid "" means the forum marked "help"), with that forum as "forum". */
	private JSONObject helpList() throws JSONException {
		JSONObject f = req.has("fid") ? s.find(s.forums, req.get("fid")) : null;
		for (int i = 0; f == null && i < s.forums.size(); i++) {
			f = s.forums.get(i).optBoolean("help") ? s.forums.get(i) : null;
		}
		if (f == null) {
			return fail("版块不存在");
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject t : newest(s.threads)) {
			if (t.optInt("fid") == f.getInt("id")) {
				out.add(threadItem(t));
			}
		}
		return page(ok(), "list", out).put("forum", forumItem(f));
	}

	// ---- shares ----

	private List<JSONObject> labelItems() throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject l : s.labels) {
			out.add(new JSONObject().put("id", l.getInt("id")).put("name", l.optString("name")));
		}
		return out;
	}

	/** Tabs: the seed's fixed ones (newest, hot) followed by one per label. */
	private JSONObject headerTabs() throws JSONException {
		List<JSONObject> tabs = items(s.seed.optJSONArray("sharetabs"));
		tabs.addAll(labelItems());
		return page(ok(), "data", tabs);
	}

	private JSONObject shareList() throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject sh : newest(s.shares)) {
			JSONArray applaud = sh.optJSONArray("applaud");
			out.add(shareItem(sh).put("score", applaud == null ? 0 : applaud.length() * 10));
		}
		if ("hot".equals(req.get("order"))) {
			Collections.sort(out, Comparator.comparingLong((JSONObject jo) -> jo.optLong("click") + 10L * jo.optLong("comment")
					+ jo.optLong("score")).reversed());
		}
		JSONObject answer = page(ok(), "list", strip(out, "score"));
		if (num("p", 1) <= 1 && !"hot".equals(req.get("order"))) {
			answer.put("jump_16", s.seed.optJSONArray("gallery"));
		}
		return answer;
	}

	private JSONObject labelShares() throws JSONException {
		JSONObject l = s.find(s.labels, req.get("labelid"));
		if (l == null) {
			return fail("标签不存在");
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject sh : newest(s.shares)) {
			if (sh.optInt("labelid") == l.getInt("id")) {
				out.add(shareItem(sh));
			}
		}
		return page(ok(), "list", out).put("laeblname", l.optString("name"));
	}

	private JSONObject viewShare() throws JSONException {
		JSONObject sh = s.find(s.shares, req.get("id"));
		if (sh == null) {
			return fail("分享不存在或已删除");
		}
		sh.put("click", sh.optInt("click") + 1);
		return ok().put("data", shareItem(sh));
	}

	private JSONObject applaud() throws JSONException {
		JSONObject sh = s.find(s.shares, req.get("contentid"));
		if (sh == null) {
			return fail("分享不存在或已删除");
		}
		if (!sh.has("applaud")) {
			sh.put("applaud", new JSONArray());
		}
		boolean on = Store.toggle(sh.getJSONArray("applaud"), user.getInt("id"));
		return ok(on ? "已赞" : "已取消").put("isapplaud", on ? 1 : 0);
	}

	private JSONObject commentList() throws JSONException {
		JSONObject sh = s.find(s.shares, req.get("contentid"));
		if (sh == null) {
			return fail("分享不存在或已删除");
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : newest(s.comments)) {
			JSONObject u = s.find(s.users, c.optInt("userid"));
			if (c.optInt("sid") == sh.getInt("id") && u != null) {
				out.add(new JSONObject().put("id", c.getInt("id")).put("userid", u.getInt("id")).put("username", u.optString("name"))
						.put("faceurl", u.optString("faceurl")).put("pubdate", c.optLong("time")).put("content", c.optString("content"))
						.put("slideatt", c.optJSONArray("att") == null ? new JSONArray() : c.getJSONArray("att")));
			}
		}
		return page(ok(), "list", out);
	}

	private JSONObject addComment() throws JSONException {
		JSONObject sh = s.find(s.shares, req.get("contentid"));
		if (sh == null) {
			return fail("分享不存在或已删除");
		}
		JSONArray att = voices(req.get("slideatt"));
		if (!req.has("content") && att.length() == 0) {
			return fail("内容不能为空");
		}
		JSONObject to = req.has("commentid") ? s.find(s.comments, req.get("commentid")) : null;
		JSONObject c = new JSONObject().put("id", s.newId(s.comments)).put("sid", sh.getInt("id")).put("userid", user.getInt("id"))
				.put("content", req.get("content") == null ? "" : req.get("content")).put("att", att)
				.put("commentid", to == null ? 0 : to.getInt("id")).put("time", Store.now());
		s.comments.add(c);
		String url = Pages.shareUrl(sh);
		if (sh.optInt("userid") != user.getInt("id")) {
			s.remind(sh.optInt("userid"), user.optString("name") + " 评论了你的分享", url);
		}
		if (to != null && to.optInt("userid") != user.getInt("id") && to.optInt("userid") != sh.optInt("userid")) {
			s.remind(to.optInt("userid"), user.optString("name") + " 回复了你的评论", url);
		}
		return ok("评论成功").put("id", c.getInt("id"));
	}

	private JSONObject addShare() throws JSONException {
		JSONArray pics = pictures(req.get("slidepic"));
		JSONArray att = voices(req.get("slideatt"));
		if (!req.has("content") && pics.length() == 0 && att.length() == 0) {
			return fail("内容不能为空");
		}
		JSONObject l = req.has("labelid") ? s.find(s.labels, req.get("labelid")) : null;
		JSONObject sh = new JSONObject().put("id", s.newId(s.shares)).put("userid", user.getInt("id"))
				.put("des", req.get("content") == null ? "" : req.get("content")).put("labelid", l == null ? 0 : l.getInt("id"))
				.put("click", 0).put("time", Store.now()).put("pics", pics).put("att", att).put("applaud", new JSONArray())
				.put("fromtype", num("fromtype", 0));
		s.shares.add(sh);
		return ok("发布成功").put("id", sh.getInt("id"));
	}

	/** Stores "Filedata" and answers its id and the URL it is served at ("path"). */
	private JSONObject upload(boolean voice) throws JSONException {
		byte[] data = req.files.get("Filedata");
		if (data == null || data.length == 0) {
			return fail("没有上传文件");
		}
		Store.Upload up = s.addUpload(data, req.fileNames.get("Filedata"), req.get("userid"), voice ? num("time", 0) : 0);
		JSONObject out = ok("上传成功").put("id", up.id).put("path", up.url).put("url", up.url);
		if (voice) {
			out.put("time", up.time);
		} else {
			int[] wh = s.size(up.url);
			out.put("width", wh[0]).put("height", wh[1]);
		}
		return out;
	}

	/** "slidepic" as the app may send it: a JSON array of ids, URLs or {id,src|path|url} objects, or ids/URLs joined by commas. */
	private JSONArray pictures(String raw) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject ref : refs(raw)) {
			String url = resolve(ref);
			if (url != null) {
				out.put(url);
			}
		}
		return out;
	}

	/** "slideatt": [{id,src,time}] of uploaded clips, kept as [{url,time}]. */
	private JSONArray voices(String raw) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject ref : refs(raw)) {
			String url = resolve(ref);
			Store.Upload up = url == null ? null : s.upload(url);
			if (url != null) {
				out.put(new JSONObject().put("url", url).put("time", ref.optInt("time", up == null ? 0 : up.time)));
			}
		}
		return out;
	}

	private static List<JSONObject> refs(String raw) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		raw = raw == null ? "" : raw.trim();
		if (raw.startsWith("[")) {
			JSONArray array = new JSONArray(raw);
			for (int i = 0; i < array.length(); i++) {
				Object o = array.get(i);
				out.add(o instanceof JSONObject ? (JSONObject) o : new JSONObject().put("src", String.valueOf(o)));
			}
		} else if (!raw.isEmpty()) {
			for (String part : raw.split("[,|]")) {
				if (!part.trim().isEmpty()) {
					out.add(new JSONObject().put("src", part.trim()));
				}
			}
		}
		return out;
	}

	private String resolve(JSONObject ref) {
		for (String key : new String[] { "id", "src", "path", "url" }) {
			String v = ref.optString(key);
			Store.Upload up = v.isEmpty() ? null : s.upload(v);
			if (up != null) {
				return up.url;
			}
		}
		for (String key : new String[] { "src", "path", "url" }) {
			String v = ref.optString(key);
			if (v.startsWith("http://") || v.startsWith("https://")) {
				return v;
			} else if (v.startsWith("/")) {
				return "http://app.portal.example" + v;
			}
		}
		return null;
	}

	private static String contentType(String path) {
		switch (path.substring(path.lastIndexOf('.') + 1).toLowerCase()) {
		case "png": return "image/png";
		case "jpg": case "jpeg": return "image/jpeg";
		case "amr": return "audio/amr";
		case "mp3": return "audio/mpeg";
		default: return "application/octet-stream";
		}
	}
}
