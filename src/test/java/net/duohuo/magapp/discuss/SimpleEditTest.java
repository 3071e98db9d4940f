/*
 * Tests SimpleEditActivity, the one-field form other screens open: open builds it from an intent
 * whose class is set here, and done types the text, clears the toast record and taps the action.
 * One test reaches the form through a web page's report menu; the other checks the local refusals,
 * a server refusal, a saved value, and the url-less mode that only hands the text back.
 */
package net.duohuo.magapp.discuss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.webkit.WebView;
import android.widget.*;

import backend.Backend;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.base.*;
import net.duohuo.magapp.aidangjia.R;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SimpleEditTest {
	SimpleEditActivity form;
	EditText input;

	@Before
	public void setUp() {
		Backend.reset();
	}

	void open(Intent it) throws Exception {
		// setClass makes the intent explicit, since Forum.open reads the component's class name.
		form = Forum.open(it.setClass(RuntimeEnvironment.getApplication(), SimpleEditActivity.class));
		input = (EditText) form.findViewById(R.id.content);
	}

	void done(String text) {
		input.setText(text);
		ShadowToast.reset();
		form.findViewById(R.id.navi_action_text).performClick();
	}

	@Test
	public void reportFromPagePostsTextWithPageUrlAndCloses() throws Exception {
		DetailWebActivity page = Forum.open(new Intent(RuntimeEnvironment.getApplication(), DetailWebActivity.class)
				.putExtra("url", "http://app.portal.example/page?id=rules"));
		page.findViewById(R.id.navi_action).performClick();
		Forum.choose(1);
		open(Forum.next(page));
		assertEquals("举报", ((TextView) form.findViewById(R.id.navi_title)).getText().toString());
		assertEquals("输入举报内容", input.getHint().toString());
		assertEquals(4, input.getMinLines());
		done("广告帖");
		Waits.until(() -> form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		JSONObject report = Forum.last(Backend.state().reports);
		assertEquals("广告帖", report.getString("content"));
		// The report carries the page's URL as the web view itself reports it.
		assertEquals(((WebView) page.findViewById(R.id.webview)).getUrl(), report.getString("value"));
	}

	@Test
	public void refusalsServerMessageNumberInputAndTextBackWithoutUrl() throws Exception {
		open(new Intent().putExtra("url", "http://app.sample.example/s_user_edit").putExtra("name", "age").putExtra("type", "num")
				.putExtra("content", "26").putExtra("max", 3));
		Forum.login(form);
		assertEquals("26", input.getText().toString());
		// Masking with TYPE_MASK_CLASS compares only the input class, ignoring variation and flag
		// bits.
		assertEquals(InputType.TYPE_CLASS_NUMBER, input.getInputType() & InputType.TYPE_MASK_CLASS);
		done("");
		assertEquals("输入内容不可为空", ShadowToast.getTextOfLatestToast());
		// Four characters exceed the max extra of 3, so the form refuses before sending.
		done("1000");
		assertEquals("输入内容过程,最多输入3个字符", ShadowToast.getTextOfLatestToast());
		done("200");
		// 200 passes the local checks; the server's refusal comes back as a toast only after the
		// request completes, hence the wait.
		Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("年龄不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		done("30");
		Waits.until(() -> form.isFinishing());
		assertEquals(30, Forum.server(Backend.state().users).getJSONObject(0).getInt("age"));

		// Without a url the form calls no server: done finishes at once and returns the text in
		// the result extra.
		open(new Intent().putExtra("content", "旧签名"));
		done("新签名");
		assertTrue(form.isFinishing());
		assertEquals("新签名", shadowOf(form).getResultIntent().getStringExtra("result"));
	}
}
