package net.duohuo.magapp.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.base.SimpleEditActivity;
import net.duohuo.magapp.activity.discuss.DiscussDetailActivity;
import net.duohuo.magapp.activity.discuss.DiscussListActivity;
import net.duohuo.magapp.activity.login.LoginActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.perference.UserPerference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ThreadPageTest {
	DiscussDetailActivity page;
	WebView web;

	@Before
	public void setUp() {
		Backend.reset();
	}

	void open(Intent it) {
		page = Forum.open(it);
		web = (WebView) page.findViewById(R.id.webview);
	}

	void reply(String text) {
		EditText contentV = (EditText) page.findViewById(R.id.content);
		contentV.setText(text);
		ShadowToast.reset();
		page.findViewById(R.id.postComment).performClick();
	}

	/** Server-side replies to thread 2. */
	static int replies() {
		int n = 0;
		JSONArray all = Forum.server(Backend.state().replies);
		for (int i = 0; i < all.length(); i++) {
			n += all.optJSONObject(i).optInt("tid") == 2 ? 1 : 0;
		}
		return n;
	}

	static JSONObject lastReply() {
		JSONArray all = Forum.server(Backend.state().replies);
		return all.optJSONObject(all.length() - 1);
	}

	@Test
	public void pageWithTokenReplyPostsAndReloadsAndReplyLinkTargetsComment() throws Exception {
		DiscussListActivity list = Robolectric.buildActivity(DiscussListActivity.class, new Intent().putExtra("fid", "1")).setup().get();
		Forum.login(list, "xiaoming", "123456");
		Forum.jumpTable();
		final android.widget.ListView rows = (android.widget.ListView) ((android.view.ViewGroup) list.findViewById(R.id.page)).getChildAt(0);
		Waits.until(() -> rows.getAdapter().getCount() > 4);
		shadowOf(rows).performItemClick(3);
		open(Forum.next(list));
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://app.portal.example/thread?id=2&clienttype=1&_token=" + Ioc.get(UserPerference.class).token, url);

		reply("顶一下");
		Waits.until(() -> replies() == 3);
		Waits.until(() -> shadowOf(web).getReloadInvocations() == 1);
		assertEquals("", ((EditText) page.findViewById(R.id.content)).getText().toString());
		assertEquals("顶一下", lastReply().optString("content"));
		assertEquals(0, lastReply().optInt("commentid"));

		// the page's "回复" link on meimei's comment, as the page calls it
		Matcher m = Pattern.compile("onReplyBtnClick\\('([^']*)'\\)").matcher(Forum.call(url));
		m.find();
		m.find();
		Object js = shadowOf(web).getJavascriptInterface("androidclient");
		java.lang.reflect.Method hook = js.getClass().getMethod("onReplyBtnClick", String.class);
		hook.setAccessible(true);
		hook.invoke(js, m.group(1).replace("&quot;", "\""));
		Waits.idle();
		EditText contentV = (EditText) page.findViewById(R.id.content);
		assertEquals("@meimei:", contentV.getText().toString());
		reply("@meimei:同感");
		Waits.until(() -> replies() == 4);
		assertEquals(2, lastReply().optInt("commentid"));
	}

	@Test
	public void emptyReplyRefusedAndReplyAsksLoginFirst() {
		open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DiscussDetailActivity.class)
				.putExtra("id", "2").putExtra("url", "http://app.portal.example/thread?id=2"));
		reply("");
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		reply("路过");
		Intent login = Forum.next(page);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Forum.loginOnScreen(login);
		Waits.until(() -> replies() == 3);
		assertEquals(1, lastReply().optInt("userid"));
	}

	@Test
	public void menuSharesPageOrOpensReport() throws Exception {
		open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DiscussDetailActivity.class)
				.putExtra("id", "2").putExtra("url", "http://app.portal.example/thread?id=2"));
		page.findViewById(R.id.navi_action).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent it = Forum.next(page);
		assertEquals(SimpleEditActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("http://app.portal.example/s_index_userreport", it.getStringExtra("url"));
		assertEquals("content", it.getStringExtra("name"));
		assertEquals(web.getUrl(), new JSONObject(it.getStringExtra("extraParams")).getString("value"));
		page.findViewById(R.id.navi_action).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertEquals("javascript:window.androidclient.onSharePage(document.body.innerHTML);", shadowOf(web).getLastLoadedUrl());
	}
}
