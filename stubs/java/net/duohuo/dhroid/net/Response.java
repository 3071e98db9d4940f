// Stand-in for the in-house framework net.duohuo.dhroid: one answer of the backend (a JSON object with success, msg, data...).
package net.duohuo.dhroid.net;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.Const;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Response {
	public boolean success;
	public String msg = "";
	/** True when the answer came from the cache, not from the network. */
	public boolean isCache;
	private final String plain;
	private JSONObject jo;
	private final Map<String, Object> bundle = new HashMap<String, Object>();

	public Response(String plain) {
		this.plain = plain;
		if (plain == null) {
			return;
		}
		try {
			jo = new JSONObject(plain);
		} catch (JSONException e) {
			return;
		}
		Object s = jo.opt("success");
		success = s instanceof Boolean ? (Boolean) s : s instanceof Number ? ((Number) s).intValue() != 0
				: s != null && ("true".equalsIgnoreCase(s.toString()) || "1".equals(s.toString()));
		msg = JSONUtil.getString(jo, "msg");
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	/** The whole body, or null when it was not a JSON object. */
	public JSONObject jSON() {
		return jo;
	}

	public JSONObject jSONFrom(String key) {
		return JSONUtil.getJSONObject(jo, key);
	}

	public JSONObject jSONFromData() {
		return JSONUtil.getJSONObject(jo, Const.response_data);
	}

	public JSONArray jSONArrayFrom(String key) {
		return JSONUtil.getJSONArray(jo, key);
	}

	public String plain() {
		return plain;
	}

	public Object getBundle(String key) {
		return bundle.get(key);
	}

	public void addBundle(String key, Object value) {
		bundle.put(key, value);
	}
}
