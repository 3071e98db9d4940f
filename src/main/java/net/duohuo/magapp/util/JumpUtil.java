/*
 * Turns server-supplied links into screen navigation. initJumpAction fills the static map from a
 * server list that pairs normalized URLs with a native activity class and a parameter mapping.
 * jumpIn first asks jumpR for a native match and falls back to DetailWebActivity with the URL.
 * Both paths require login when the query has access=1. Until initJumpAction's response arrives,
 * nothing matches, and every link opens as a web page.
 */
package net.duohuo.magapp.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.magapp.activity.base.DetailWebActivity;
import net.duohuo.magapp.activity.login.LoginActivity;
import net.duohuo.magapp.net.API;
import net.duohuo.magapp.perference.UserPerference;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JumpUtil {
	/**
	 * Maps a URL run through API.fixUrl, with its query removed, to the server JSON entry that
	 * describes the native page.
	 */
	static Map<String, JSONObject> map = new HashMap<String, JSONObject>();

	public static void jumpAdapter(final Activity ac, final ListView listView, final NetJSONAdapter adapter) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions include header views, so subtracting the header count gives the
				// adapter index. Clicks on headers or footers fall outside 0..getCount()-1 and are
				// ignored.
				int m = position - listView.getHeaderViewsCount();
				if (m < 0 || m >= adapter.getCount()) {
					return;
				} else {
					JSONObject jo = adapter.getTItem(position - listView.getHeaderViewsCount());
					jump(ac, jo);
				}
			}
		});
	}

	public static void jump(Activity ac, JSONObject jo) {
		try {
			// Prefers "jump_url" and falls back to "demourl". If neither exists, the JSONException
			// is printed and nothing opens.
			if (jo.has("jump_url")) {
				String jump_url = jo.getString("jump_url");
				jumpIn(ac, jump_url);
			} else {
				String jump_url = jo.getString("demourl");
				jumpIn(ac, jump_url);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void initJumpAction() {
		DhNet net = new DhNet("http://app.site.example/s_index_appaction");
		net.useCache(CachePolicy.POLICY_CACHE_AndRefresh);
		net.doGet(new NetTask(Ioc.getApplicationContext()) {
			@Override
			public void doInUI(Response response, Integer transfers) {
				JSONArray array = response.jSONArrayFrom("data");
				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject jo = array.getJSONObject(i);
						try {
							// Entries whose "page_and" is missing or empty have no native target
							// and are not stored, so their URLs open as web pages.
							String page = jo.getString("page_and");
							if (TextUtils.isEmpty(page)) {
								continue;
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							continue;
						}
						// The key passes through API.fixUrl, just as jumpR normalizes before
						// lookup, so the two forms of a URL match.
						JumpUtil.map.put(API.fixUrl(jo.getString("url")), jo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	public static void jumpIn(Activity ac, String url) {
		// Empty links and "#" anchors, including one wrapped as "/dh/wap?url=#", open nothing.
		if (!TextUtils.isEmpty(url) && !url.startsWith("#") && !url.startsWith("/dh/wap?url=#")) {
			if (!jumpR(ac, url)) {
				String acc = getParamMap(url).get("access");
				if ("1".equals(acc)) {
					boolean login = UserPerference.checkLogin(ac, new LoginActivity.LoginCallBack() {

						@Override
						public void onLoginSuccess() {
						}

						@Override
						public void onLoginFail() {
						}
					});
					// With access=1 and no token, the login screen opens instead, and the web page
					// is not opened afterward.
					if (login) {
						Intent it = new Intent(ac, DetailWebActivity.class);
						it.putExtra("url", url);
						ac.startActivity(it);
					}
				} else {
					Intent it = new Intent(ac, DetailWebActivity.class);
					it.putExtra("url", url);
					ac.startActivity(it);
				}
			}
		}
	}

	public static boolean jumpR(Activity ac, String url) {
		// Returns true whenever a mapping exists, even if login blocked the jump, so jumpIn won't
		// also open the web page. It returns false only for a non-empty URL with no mapping.
		boolean ret = true;
		if (!TextUtils.isEmpty(url)) {
			url = API.fixUrl(url);
			String jumpurl = StringUtils.substringBefore(url, "?");
			JSONObject jo = JumpUtil.map.get(jumpurl);
			if (jo != null) {
				Map<String, String> map = getParamMap(url);
				String acc = map.get("access");
				if ("1".equals(acc)) {
					boolean login = UserPerference.checkLogin(ac, new LoginActivity.LoginCallBack() {

						@Override
						public void onLoginSuccess() {
						}

						@Override
						public void onLoginFail() {
						}
					});
					if (login) {
						jumpToActivity(ac, jo, url, map);
					}
				} else {
					jumpToActivity(ac, jo, url, map);
				}
			} else {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * "parms_and" is a JSON array of {key, sourcekey}. Each entry copies the URL query value for
	 * sourcekey into the intent extra named key, or null if the query lacks it. Any failure, such
	 * as an unknown class in "page_and" or bad JSON, is swallowed, and no activity starts.
	 */
	private static void jumpToActivity(Activity ac, JSONObject jo, String url, Map<String, String> map) {
		try {
			String paramsstr = JSONUtil.getString(jo, "parms_and");
			Intent it = new Intent(ac, Class.forName(jo.getString("page_and")));
			boolean hasurl = false;
			if (!TextUtils.isEmpty(paramsstr)) {
				JSONArray params = new JSONArray(paramsstr);
				for (int i = 0; params != null && i < params.length(); i++) {
					JSONObject param = params.getJSONObject(i);
					String key = param.getString("key");
					if ("url".equals(key)) {
						hasurl = true;
					}
					it.putExtra(key, map.get(param.getString("sourcekey")));
				}
			}
			String navititle = map.get("navititle");
			if (!TextUtils.isEmpty(navititle)) {
				navititle = URLDecoder.decode(navititle);
				it.putExtra("navititle", navititle);
			}
			// The full URL is passed as "url" unless the mapping already supplied an extra under
			// that name.
			if (!hasurl) {
				it.putExtra("url", url);
			}
			ac.startActivity(it);
		} catch (Exception e) {
		}
	}

	private static Map<String, String> getParamMap(String url) {
		// A URL without "?" yields one empty piece, which is skipped, so the map is empty. Values
		// are not URL-decoded here.
		String[] params = StringUtils.substringAfter(url, "?").split("&");
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < params.length; i++) {
			String param = params[i];
			if (!TextUtils.isEmpty(param)) {
				String[] kv = param.split("=");
				// 参数可能没有值，如 "a=" 或 "a"
				map.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
		}
		return map;
	}
}
