/*
 * Tests DiscussDetailActivity against the backend's reply records: open builds it and keeps its
 * web view and reply box, reply types text, clears the toast record and taps send, and replies
 * counts the backend's replies, five after a reset. Robolectric's WebView runs no script, so the
 * page's reply link is reached by calling the object the app registered as androidclient.
 */
package net.duohuo.magapp.discuss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import java.lang.reflect.Method;

import backend.Backend;
import net.duohuo.dhroid.ioc.Ioc;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.base.SimpleEditActivity;
import net.duohuo.magapp.activity.discuss.*;
import net.duohuo.magapp.activity.login.LoginActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.perference.UserPerference;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A thread's page (DiscussDetailActivity): the page in the web view and the reply box below it. */
@RunWith(AppTestRunner.class)
public class ThreadPageTest {
	DiscussDetailActivity page;
	WebView web;
	EditText input;

	@Before
	public void setUp() {
		Backend.reset();
	}

	void open(Intent it) throws Exception {
		page = Forum.open(it);
		web = (WebView) page.findViewById(R.id.webview);
		input = (EditText) page.findViewById(R.id.content);
	}

	void reply(String text) {
		input.setText(text);
		ShadowToast.reset();
		page.findViewById(R.id.postComment).performClick();
	}

	static int replies() throws Exception {
		return Forum.server(Backend.state().replies).length();
	}

	@Test
	public void pageWithTokenReplyPostsAndReloadsAndReplyLinkTargetsComment() throws Exception {
		DiscussListActivity list = Robolectric.buildActivity(DiscussListActivity.class, new Intent().putExtra("fid", "1")).setup().get();
		Forum.login(list);
		Forum.jumpTable();
		// Child 0 of the pager is the first tab's list; position 3 is the thread with id 2, as the
		// loaded URL shows.
		final ListView rows = (ListView) ((ViewGroup) list.findViewById(R.id.page)).getChildAt(0);
		Waits.until(() -> rows.getCount() > 4);
		shadowOf(rows).performItemClick(3);
		open(Forum.next(list));
		// A logged-in user's token is appended to the thread URL after clienttype.
		assertEquals("http://app.portal.example/thread?id=2&clienttype=1&_token=" + Ioc.get(UserPerference.class).token,
				shadowOf(web).getLastLoadedUrl());

		reply("顶一下");
		// After a reply the page reloads once and the box is cleared.
		Waits.until(() -> replies() == 6 && shadowOf(web).getReloadInvocations() == 1);
		assertEquals("", input.getText().toString());
		JSONObject r = Forum.last(Backend.state().replies);
		assertEquals("顶一下", r.getString("content"));
		assertEquals(2, r.getInt("tid"));
		assertEquals(0, r.getInt("commentid"));

		// the page's "回复" link under meimei's reply, called as the page calls it
		Object js = shadowOf(web).getJavascriptInterface("androidclient");
		// getMethod finds only public methods; setAccessible lets the call through even when the
		// bridge's class is not public.
		Method hook = js.getClass().getMethod("onReplyBtnClick", String.class);
		hook.setAccessible(true);
		hook.invoke(js, "{\"commentid\":\"2\",\"username\":\"meimei\"}");
		Waits.idle();
		assertEquals("@meimei:", input.getText().toString());
		reply("@meimei:同感");
		Waits.until(() -> replies() == 7);
		// A reply after the link targets comment 2 and the next one is back at 0, so the target
		// lasts one reply.
		assertEquals(2, Forum.last(Backend.state().replies).getInt("commentid"));
		reply("再顶");
		Waits.until(() -> replies() == 8);
		assertEquals(0, Forum.last(Backend.state().replies).getInt("commentid"));
	}

	@Test
	public void menuReportsOrSharesEmptyReplyRefusedReplyAsksLogin() throws Exception {
		open(new Intent(RuntimeEnvironment.getApplication(), DiscussDetailActivity.class).putExtra("id", "2")
				.putExtra("url", "http://app.portal.example/thread?id=2"));
		page.findViewById(R.id.navi_action).performClick();
		Forum.choose(1);
		Intent it = Forum.next(page, SimpleEditActivity.class);
		assertEquals("http://app.portal.example/s_index_userreport", it.getStringExtra("url"));
		// The report form gets the page's current URL inside its extraParams JSON.
		assertEquals(web.getUrl(), new JSONObject(it.getStringExtra("extraParams")).getString("value"));
		page.findViewById(R.id.navi_action).performClick();
		Forum.choose(0);
		assertEquals("javascript:window.androidclient.onSharePage(document.body.innerHTML);", shadowOf(web).getLastLoadedUrl());

		reply("");
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		reply("路过");
		// Replying while logged out opens login; after it closes, the pending reply is sent as the
		// sixth record, from user 1.
		Forum.loginOnScreen(Forum.next(page, LoginActivity.class));
		Waits.until(() -> replies() == 6);
		assertEquals(1, Forum.last(Backend.state().replies).getInt("userid"));
	}
}
