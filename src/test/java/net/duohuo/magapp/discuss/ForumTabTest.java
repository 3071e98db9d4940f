/*
 * Tests the forum tab against a freshly reset backend: setUp builds the tab and waits until its
 * list holds more than three entries, then each test finds rows by forum name. row climbs from the
 * matching text view to the list's direct child, so its position and sibling views can be used;
 * assertOpensForum taps that row and checks the thread list it starts.
 */
package net.duohuo.magapp.discuss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import backend.Backend;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.discuss.*;
import net.duohuo.magapp.activity.login.LoginActivity;
import net.duohuo.magapp.activity.main.IndexTabActivity;
import net.duohuo.magapp.aidangjia.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The forum tab and the subscriptions screen it opens. */
@RunWith(AppTestRunner.class)
public class ForumTabTest {
	IndexTabActivity tab;
	ListView index;

	@Before
	public void setUp() {
		Backend.reset();
		tab = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
		index = (ListView) tab.findViewById(R.id.listview);
		Waits.until(() -> index.getCount() > 3);
	}

	/** The list row holding a forum's name. */
	static View row(ListView list, String name) {
		View v = Forum.text(list, name);
		// Throws NullPointerException when no view shows the name, since text returns null; the
		// climb stops at the child whose parent is the list itself.
		while (v.getParent() != list) {
			v = (View) v.getParent();
		}
		return v;
	}

	static void assertOpensForum(ListView list, String name, String fid) {
		// getPositionForView maps the row view back to an adapter position, which counts any
		// header rows too.
		shadowOf(list).performItemClick(list.getPositionForView(row(list, name)));
		Intent it = Forum.next((Activity) list.getContext(), DiscussListActivity.class);
		assertEquals(fid, it.getStringExtra("fid"));
		assertEquals(name, it.getStringExtra("title"));
	}

	@Test
	public void followedForumsShowTodayCountsAndOpenTheirThreads() {
		View row = row(index, "二手市场");
		assertTrue(((TextView) row.findViewById(R.id.todayposts)).getText().toString().matches("今日更新:\\d+"));
		assertEquals("1", ((TextView) row.findViewById(R.id.threads)).getText().toString());
		assertOpensForum(index, "二手市场", "2");
	}

	@Test
	public void postAsksForLoginFirst() throws Exception {
		tab.findViewById(R.id.navi_action_text).performClick();
		Forum.loginOnScreen(Forum.next(tab, LoginActivity.class));
		Forum.next(tab, DiscussPostActivity.class);
	}

	@Test
	public void subscriptionToggleTellsServerAndLeavingReloadsTab() throws Exception {
		Forum.login(tab);
		Forum.text(index, "订阅管理").performClick();
		DiscussFavListActivity fav = Forum.open(Forum.next(tab, DiscussFavListActivity.class));
		final ListView list = (ListView) fav.findViewById(R.id.listview);
		Waits.until(() -> Forum.text(list, "二手市场") != null);
		ImageView check = (ImageView) row(list, "二手市场").findViewById(R.id.checkbox);
		assertEquals(R.drawable.btn_subcribe_f, shadowOf(check.getDrawable()).getCreatedFromResId());
		row(list, "二手市场").findViewById(R.id.dingyue).performClick();
		// The change is confirmed on the server side: the first user's forum ids must read exactly
		// [1,3,6], no longer holding 2.
		Waits.until(() -> Forum.server(Backend.state().users).getJSONObject(0).getJSONArray("forums").toString().equals("[1,3,6]"));
		// The row is looked up again because the list may have rebuilt its views after the change.
		check = (ImageView) row(list, "二手市场").findViewById(R.id.checkbox);
		assertEquals(R.drawable.btn_subcribe_n, shadowOf(check.getDrawable()).getCreatedFromResId());
		assertOpensForum(list, "二手市场", "2");

		// Finishing the subscriptions screen returns to the tab, which reloads; waiting for
		// another forum's name shows the reload has landed before 二手市场 is checked to be gone.
		fav.finish();
		Waits.until(() -> Forum.text(index, "站务公告") != null);
		assertNull(Forum.text(index, "二手市场"));
	}
}
