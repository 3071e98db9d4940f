// Stand-in for the app's backend server: the web pages the app opens in its web view (thread pages and the plain pages the seed links to).
package backend;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.Backend.Reply;

/** Minimal HTML. Reply links call window.androidclient.onReplyBtnClick, the hook DiscussDetailActivity adds. */
class Pages {

	static String threadUrl(JSONObject t) {
		return Store.BASE + "thread?id=" + t.optInt("id");
	}

	static String shareUrl(JSONObject share) {
		return Store.BASE + "share?id=" + share.optInt("id");
	}

	/** A thread with its replies, oldest first; each reply has a "回复" link. */
	static Reply thread(Store s, JSONObject t) throws JSONException {
		if (t == null) {
			return Reply.html(404, message("帖子不存在或已删除"));
		}
		t.put("click", t.optInt("click") + 1);
		JSONObject author = s.find(s.users, t.optInt("userid"));
		StringBuilder b = new StringBuilder();
		b.append("<h3 id=\"title\">").append(esc(t.optString("title"))).append("</h3>\n<p class=\"author\">")
				.append(esc(author.optString("name"))).append(" · ").append(date(t.optLong("time"))).append(" · 浏览 ")
				.append(t.optInt("click")).append("</p>\n<div id=\"dataHtml\">").append(text(t.optString("content")));
		JSONArray pics = t.optJSONArray("pics");
		for (int i = 0; pics != null && i < pics.length(); i++) {
			b.append("<p><img src=\"").append(esc(pics.getString(i))).append("\" style=\"max-width:100%\"></p>");
		}
		b.append("</div>\n<ul id=\"replies\">\n");
		int floor = 0;
		for (JSONObject r : s.replies) {
			JSONObject u = s.find(s.users, r.optInt("userid"));
			if (r.optInt("tid") != t.optInt("id") || u == null) {
				continue;
			}
			String hook = new JSONObject().put("commentid", String.valueOf(r.getInt("id"))).put("username", u.optString("name"))
					.toString().replace("\\", "\\\\").replace("'", "\\'");
			b.append("<li id=\"reply-").append(r.getInt("id")).append("\"><b>").append(esc(u.optString("name")))
					.append("</b> <small>").append(++floor).append("楼 ").append(date(r.optLong("time"))).append("</small><p>")
					.append(text(r.optString("content"))).append("</p><a class=\"reply\" onclick=\"window.androidclient.onReplyBtnClick('")
					.append(esc(hook)).append("')\">回复</a></li>\n");
		}
		b.append("</ul>");
		return Reply.html(200, html(t.optString("title"), b.toString()));
	}

	/** One of the seed's plain pages, by id. */
	static Reply page(Store s, String id) {
		JSONArray pages = s.seed.optJSONArray("pages");
		for (int i = 0; pages != null && i < pages.length(); i++) {
			JSONObject p = pages.optJSONObject(i);
			if (p.optString("id").equals(id)) {
				return Reply.html(200, html(p.optString("title"), "<h3>" + esc(p.optString("title")) + "</h3>\n<div id=\"dataHtml\">"
						+ text(p.optString("content")) + "</div>"));
			}
		}
		return Reply.html(404, message("页面不存在"));
	}

	static String message(String text) {
		return html(text, "<p>" + esc(text) + "</p>");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head>\n<body>\n" + body + "\n</body></html>\n";
	}

	private static String date(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	/** Escaped text with its line breaks kept. */
	private static String text(String s) {
		return esc(s).replace("\n", "<br>");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
