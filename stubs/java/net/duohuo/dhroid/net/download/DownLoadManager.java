// Stand-in for the in-house framework net.duohuo.dhroid: file downloads over HTTP with callbacks by key.
package net.duohuo.dhroid.net.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DownLoadManager {
	/** Called on the main thread. */
	public interface DownLoadCallBack {
		void onPersent(DownloadTask task, float persent);

		void onEnd(DownloadTask task);

		void onStop(DownloadTask task);
	}

	private final Map<String, DownLoadCallBack> callbacks = new HashMap<String, DownLoadCallBack>();
	private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

	public synchronized void regeisterCallBack(String key, DownLoadCallBack callBack) {
		callbacks.put(key, callBack);
	}

	public synchronized void unregeisterCallBack(String key) {
		callbacks.remove(key);
	}

	/** Stops the key's download; its partial file is dropped. */
	public synchronized void stopTask(String key) {
		DownloadTask task = tasks.remove(key);
		if (task != null) {
			task.stopped = true;
		}
	}

	/**
	 * Fetches url into path on a background thread, sending the headers if any. The file appears at
	 * path only once complete. A key already downloading is left to finish.
	 */
	public void download(String key, String url, Map<String, String> headers, String path) {
		final DownloadTask task = new DownloadTask(key, url, path, headers);
		synchronized (this) {
			if (tasks.containsKey(key)) {
				return;
			}
			tasks.put(key, task);
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = fetch(task);
				synchronized (DownLoadManager.this) {
					if (tasks.get(task.key) == task) {
						tasks.remove(task.key);
					}
				}
				post(task, ok ? 1 : 2);
			}
		}, "DownLoadManager");
		thread.setDaemon(true);
		thread.start();
	}

	private boolean fetch(DownloadTask task) {
		File target = new File(task.path);
		File temp = new File(task.path + ".part");
		HttpURLConnection conn = null;
		try {
			target.getAbsoluteFile().getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(task.url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (task.headers != null) {
				for (Map.Entry<String, String> h : task.headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			if (conn.getResponseCode() >= 400) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			long total = conn.getContentLength();
			long done = 0;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					if (task.stopped) {
						return false;
					}
					out.write(buf, 0, n);
					done += n;
					if (total > 0 && (int) (done * 100 / total) != (int) task.persent) {
						task.persent = done * 100f / total;
						post(task, 0);
					}
				}
			}
			task.persent = 100;
			return !task.stopped && temp.renameTo(target);
		} catch (IOException e) {
			Log.e("DownLoadManager", "download " + task.url, e);
			return false;
		} finally {
			temp.delete();
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** what: 0 progress, 1 end, 2 stop. */
	private void post(final DownloadTask task, final int what) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				DownLoadCallBack cb;
				synchronized (DownLoadManager.this) {
					cb = callbacks.get(task.key);
				}
				if (cb == null) {
					return;
				}
				if (what == 0) {
					cb.onPersent(task, task.persent);
				} else if (what == 1) {
					cb.onEnd(task);
				} else {
					cb.onStop(task);
				}
			}
		});
	}
}
