// Stand-in for the in-house framework net.duohuo.dhroid: null-safe JSON getters.
package net.duohuo.dhroid.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	/** The value as text; "" when the object or key is missing or the value is JSON null. */
	public static String getString(JSONObject jo, String key) {
		return getString(jo, key, "");
	}

	public static String getString(JSONObject jo, String key, String def) {
		if (jo == null || key == null || jo.isNull(key)) {
			return def;
		}
		return String.valueOf(jo.opt(key));
	}

	/** The value as int (numeric strings are parsed); 0 when missing or not a number. */
	public static int getInt(JSONObject jo, String key) {
		return getInt(jo, key, 0);
	}

	public static int getInt(JSONObject jo, String key, int def) {
		if (jo == null || key == null || jo.isNull(key)) {
			return def;
		}
		Object o = jo.opt(key);
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		try {
			return (int) Double.parseDouble(o.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The array under key (a JSON text is parsed); null when missing. */
	public static JSONArray getJSONArray(JSONObject jo, String key) {
		Object o = jo == null || key == null ? null : jo.opt(key);
		if (o instanceof JSONArray) {
			return (JSONArray) o;
		}
		try {
			return o instanceof String ? new JSONArray((String) o) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	/** The object under key (a JSON text is parsed); null when missing. */
	public static JSONObject getJSONObject(JSONObject jo, String key) {
		Object o = jo == null || key == null ? null : jo.opt(key);
		if (o instanceof JSONObject) {
			return (JSONObject) o;
		}
		try {
			return o instanceof String ? new JSONObject((String) o) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	public static JSONObject getJSONObjectAt(JSONArray array, int index) {
		return array == null ? null : array.optJSONObject(index);
	}
}
