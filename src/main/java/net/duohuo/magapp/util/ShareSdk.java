/*
 * Builds one ACTION_SEND text intent and shows it in a chooser titled with the share title.
 */
package net.duohuo.magapp.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares through Android's share sheet: the title as subject, the text followed by the link.
 * The picture stays on the server, so only the link is shared.
 */
public class ShareSdk {
	public static void share(Activity activity, String title, String content, String imgUrl, String url) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/plain");
		it.putExtra(Intent.EXTRA_SUBJECT, title);
		// Empty or null content leaves the link alone; for example, content "Hi" gives "Hi", a
		// newline, then the url.
		String text = TextUtils.isEmpty(content) ? url : content + "\n" + url;
		it.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(it, title));
	}
}
