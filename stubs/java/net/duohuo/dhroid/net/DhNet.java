// Stand-in for the in-house framework net.duohuo.dhroid: HTTP requests (GET, POST, multipart upload) on a thread pool, with cookies and a cache.
package net.duohuo.dhroid.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.util.MD5;

public class DhNet {
	private static ExecutorService pool;

	private final String url;
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();
	private CachePolicy policy;

	public DhNet(String url) {
		this.url = url;
	}

	/** Numbers are sent through String.valueOf; a null value is not sent. */
	public DhNet addParam(String key, Object value) {
		params.put(key, value);
		return this;
	}

	public DhNet useCache(CachePolicy policy) {
		this.policy = policy;
		return this;
	}

	public void doGet(NetTask task) {
		execute(false, null, task, null, null);
	}

	public void doGet(boolean showDialog, String msg, NetTask task) {
		execute(false, showDialog ? dialogText(msg) : null, task, null, null);
	}

	public void doGetInDialog(NetTask task) {
		execute(false, dialogText(null), task, null, null);
	}

	public void doPost(NetTask task) {
		execute(true, null, task, null, null);
	}

	public void doPostInDialog(NetTask task) {
		execute(true, dialogText(null), task, null, null);
	}

	/** A multipart/form-data POST of the params and the file under field. */
	public void upload(String field, File file, NetTask task) {
		execute(true, null, task, field, file);
	}

	public static void clearCookies() {
		cookies().getCookieStore().removeAll();
	}

	private static synchronized java.net.CookieManager cookies() {
		CookieHandler handler = CookieHandler.getDefault();
		if (handler instanceof java.net.CookieManager) {
			return (java.net.CookieManager) handler;
		}
		java.net.CookieManager manager = new java.net.CookieManager(null, CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(manager);
		return manager;
	}

	private static synchronized ExecutorService pool() {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(Math.max(1, Const.net_pool_size), r -> {
				Thread t = new Thread(r, "DhNet");
				t.setDaemon(true);
				return t;
			});
		}
		return pool;
	}

	private static String dialogText(String msg) {
		return msg == null || msg.length() == 0 ? "加载中..." : msg;
	}

	private void execute(final boolean post, String dialogMsg, final NetTask task, final String field, final File file) {
		cookies();
		final Handler ui = new Handler(Looper.getMainLooper());
		Dialog dialog = null;
		if (dialogMsg != null && task.context instanceof Activity) {
			IDialog dialoger = bound(IDialog.class);
			if (dialoger != null) {
				dialog = dialoger.showProgressDialog(task.context, dialogMsg);
			}
		}
		final Dialog shown = dialog;
		final String key = policy == null ? null : MD5.encryptMD5(url + "?" + encode(sendable(params)));
		Map<String, String> all = new LinkedHashMap<String, String>();
		GlobalParams global = bound(GlobalParams.class);
		Map<String, String> globals = global == null ? null : global.getGlobalParams();
		if (globals != null) {
			all.putAll(sendable(globals));
		}
		all.putAll(sendable(params));
		final String query = encode(all);
		final Map<String, String> form = all;
		pool().execute(() -> {
			String cached = key == null ? null : readCache(key);
			if (policy == CachePolicy.POLICY_CACHE_AndRefresh && cached != null) {
				answer(ui, task, fromCache(cached), null, false);
			}
			if (file != null) {
				ui.post(() -> {
					Response r = new Response(null);
					r.addBundle("uploading", Boolean.TRUE);
					task.doInUI(r, 0);
				});
			}
			String body = null;
			try {
				body = post ? send(url, query, form, field, file) : send(url + (query.length() == 0 ? "" : (url.contains("?") ? "&" : "?") + query), null, null, null, null);
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
			}
			Response r = new Response(body);
			if (r.jSON() == null && policy == CachePolicy.POLICY_ON_NET_ERROR && cached != null) {
				r = fromCache(cached);
			} else if (r.success && key != null) {
				writeCache(key, body);
			}
			answer(ui, task, r, shown, file != null);
		});
	}

	/** The bound instance, or null when nothing is bound to an abstract type. */
	private static <T> T bound(Class<T> type) {
		try {
			return Ioc.get(type);
		} catch (IllegalStateException e) {
			return null;
		}
	}

	private static Response fromCache(String body) {
		Response r = new Response(body);
		r.isCache = true;
		return r;
	}

	private void answer(Handler ui, final NetTask task, final Response r, final Dialog dialog, boolean upload) {
		if (upload) {
			r.addBundle("uploading", Boolean.FALSE);
		}
		if (r.jSON() != null) {
			try {
				task.doInBackground(r);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		ui.post(() -> {
			if (dialog != null) {
				try {
					dialog.dismiss();
				} catch (RuntimeException e) {
					// its window is already gone
				}
			}
			if (r.jSON() == null) {
				task.onErray(r);
				return;
			}
			if (!r.isCache) {
				GlobalHandler handler = Ioc.get(GlobalHandler.class);
				if (handler != null) {
					handler.doInUI(task.context, r, 0);
				}
			}
			task.doInUI(r, 0);
		});
	}

	/** Sends one request; a POST has a form body, or a multipart body when file is set. */
	private static String send(String address, String query, Map<String, String> form, String field, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(60000);
		if (query != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			String boundary = "----dhnet" + System.nanoTime();
			conn.setRequestProperty("Content-Type", file == null ? "application/x-www-form-urlencoded; charset=UTF-8"
					: "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			if (file == null) {
				out.write(query.getBytes(StandardCharsets.UTF_8));
			} else {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> e : form.entrySet()) {
					sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(e.getKey())
							.append("\"\r\n\r\n").append(e.getValue()).append("\r\n");
				}
				sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(field)
						.append("\"; filename=\"").append(file.getName()).append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			}
			out.close();
		}
		int code = conn.getResponseCode();
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		if (in == null) {
			throw new IOException("HTTP " + code + " " + address);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			copy(in, bytes);
		} finally {
			in.close();
			conn.disconnect();
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}

	private static Map<String, String> sendable(Map<String, ?> map) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (Map.Entry<String, ?> e : map.entrySet()) {
			if (e.getKey() != null && e.getValue() != null) {
				result.put(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		return result;
	}

	private static String encode(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : map.entrySet()) {
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static File cacheFile(String key) {
		Context context = Ioc.getApplicationContext();
		return context == null ? null : new File(new File(context.getCacheDir(), "dhnet"), key);
	}

	private static String readCache(String key) {
		String body = null;
		File f = cacheFile(key);
		if (f != null && f.isFile()) {
			try {
				body = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return body;
	}

	private static void writeCache(String key, String body) {
		File f = cacheFile(key);
		if (f != null) {
			try {
				f.getParentFile().mkdirs();
				Files.write(f.toPath(), body.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
