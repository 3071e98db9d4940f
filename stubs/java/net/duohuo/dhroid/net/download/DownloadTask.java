// Stand-in for the in-house framework net.duohuo.dhroid: one download (what it fetches, where to, how far).
package net.duohuo.dhroid.net.download;

import java.util.Map;

public class DownloadTask {
	public final String key;
	public final String url;
	public final String path;
	/** Percent done, 0-100. */
	public volatile float persent;
	final Map<String, String> headers;
	volatile boolean stopped;

	DownloadTask(String key, String url, String path, Map<String, String> headers) {
		this.key = key;
		this.url = url;
		this.path = path;
		this.headers = headers;
	}
}
