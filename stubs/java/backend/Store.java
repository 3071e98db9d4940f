// Stand-in for the app's backend server: its in-memory state, loaded from the seed data file /backend/seed.json.
package backend;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records are JSON objects shaped like the seed's. Times are unix seconds: the seed gives "ago"
 * (minutes before loading) and "activeago" for users, turned into "time" and "active" on load.
 * Media URLs in records are absolute.
 */
public class Store {

	public static final String BASE = "http://app.portal.example/";

	public final JSONObject seed;
	public final List<JSONObject> users, forums, threads, replies, labels, shares, comments, messages, visits;
	public final List<JSONObject> reports = new ArrayList<JSONObject>();
	/** token -> user id */
	public final Map<String, Integer> tokens = new HashMap<String, Integer>();
	/** phone -> {code, expiry in unix seconds}; the code is also written to the log when issued */
	public final Map<String, String[]> codes = new HashMap<String, String[]>();
	/** uploaded files by their served name ("1001.jpg") */
	public final Map<String, Upload> uploads = new HashMap<String, Upload>();
	private final Map<String, int[]> sizes = new HashMap<String, int[]>();
	int nextUpload = 1001;

	public static class Upload {
		public int id;
		public String file;
		public String url;
		public byte[] data;
		public int time;
		public String userid;
	}

	private Store(JSONObject seed) throws JSONException {
		this.seed = seed;
		users = list("users");
		forums = list("forums");
		threads = list("threads");
		replies = list("replies");
		labels = list("labels");
		shares = list("shares");
		comments = list("comments");
		messages = list("messages");
		visits = list("visits");
	}

	static Store load() {
		try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
			return new Store(new JSONObject(new String(Backend.readAll(in), StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException("backend seed /backend/seed.json unreadable", e);
		}
	}

	private List<JSONObject> list(String key) throws JSONException {
		long now = now();
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray array = seed.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.getJSONObject(i);
			if (jo.has("ago")) {
				jo.put("time", now - jo.getLong("ago") * 60);
			}
			if (jo.has("activeago")) {
				jo.put("active", now - jo.getLong("activeago") * 60);
			}
			out.add(jo);
		}
		return out;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public JSONObject find(List<JSONObject> records, Object id) {
		if (id == null) {
			return null;
		}
		for (JSONObject jo : records) {
			if (jo.optString("id").equals(id.toString().trim())) {
				return jo;
			}
		}
		return null;
	}

	int newId(List<JSONObject> records) {
		int max = 0;
		for (JSONObject jo : records) {
			max = Math.max(max, jo.optInt("id"));
		}
		return max + 1;
	}

	public JSONObject userByName(String name) {
		for (JSONObject u : users) {
			if (u.optString("name").equals(name)) {
				return u;
			}
		}
		return null;
	}

	public JSONObject userByToken(String token) {
		if (token == null || token.isEmpty() || "null".equals(token)) {
			return null;
		}
		return find(users, tokens.get(token));
	}

	public int unread(JSONObject user) {
		int n = 0;
		for (JSONObject m : messages) {
			if (m.optInt("userid") == user.optInt("id") && !m.optBoolean("read")) {
				n++;
			}
		}
		return n;
	}

	/** A new system message to a user, e.g. when someone replies to their thread. */
	void remind(int userid, String content, String jumpUrl) throws JSONException {
		JSONObject m = new JSONObject();
		m.put("id", newId(messages));
		m.put("userid", userid);
		m.put("content", content);
		m.put("jump_url", jumpUrl);
		m.put("time", now());
		m.put("read", false);
		messages.add(m);
	}

	static boolean contains(JSONArray ids, int id) {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (ids.optInt(i) == id) {
				return true;
			}
		}
		return false;
	}

	/** Adds or removes an id; true when it is in the array afterwards. */
	static boolean toggle(JSONArray ids, int id) {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.optInt(i) == id) {
				ids.remove(i);
				return false;
			}
		}
		ids.put(id);
		return true;
	}

	Upload addUpload(byte[] data, String fileName, String userid, int time) {
		String ext = fileName == null || fileName.lastIndexOf('.') < 0 ? "bin"
				: fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase().replaceAll("[^a-z0-9]", "");
		Upload up = new Upload();
		up.id = nextUpload++;
		up.file = up.id + "." + ext;
		up.url = BASE + "upload/" + up.file;
		up.data = data;
		up.time = time;
		up.userid = userid;
		uploads.put(up.file, up);
		return up;
	}

	Upload upload(String idOrUrl) {
		for (Upload up : uploads.values()) {
			if (String.valueOf(up.id).equals(idOrUrl) || up.url.equals(idOrUrl)) {
				return up;
			}
		}
		return null;
	}

	/** Bytes of a file this server serves: seed media from the class path, uploads from memory. */
	byte[] media(String url) {
		try {
			if (url.startsWith(BASE + "media/")) {
				String name = url.substring((BASE + "media/").length());
				if (!name.matches("[A-Za-z0-9._-]+")) {
					return null;
				}
				try (InputStream in = Store.class.getResourceAsStream("/backend/" + name)) {
					return in == null ? null : Backend.readAll(in);
				}
			}
			if (url.startsWith(BASE + "upload/")) {
				Upload up = uploads.get(url.substring((BASE + "upload/").length()));
				return up == null ? null : up.data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Pixel size of a served picture (read once from the file); 100x100 when it cannot be read. */
	int[] size(String url) {
		int[] wh = sizes.get(url);
		if (wh == null) {
			wh = new int[] { 100, 100 };
			byte[] data = media(url);
			try {
				java.awt.image.BufferedImage img = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
				if (img != null) {
					wh = new int[] { img.getWidth(), img.getHeight() };
				}
			} catch (Exception e) {
				// not a picture this JVM can read: keep the square default
			}
			sizes.put(url, wh);
		}
		return wh;
	}
}
