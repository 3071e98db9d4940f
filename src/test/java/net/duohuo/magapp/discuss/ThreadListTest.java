/*
 * Tests DiscussListActivity, whose ViewPager holds one MagListView per tab: open builds it for a
 * forum id and waits until the first tab has the wanted number of data rows. rows subtracts the
 * three fixed non-data entries, so counts compare directly with the backend's threads. The
 * load-more test seeds threads by calling the backend's HTTP endpoints as another user before
 * opening the list.
 */
package net.duohuo.magapp.discuss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.*;
import android.widget.*;

import backend.Backend;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.discuss.*;
import net.duohuo.magapp.activity.main.IndexTabActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.util.JumpUtil;
import net.duohuo.magapp.view.MagListView;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** A forum's thread list, its MagListView's pull to refresh and load more, and the help questions. */
@RunWith(AppTestRunner.class)
public class ThreadListTest {
	DiscussListActivity ac;
	ViewPager pager;

	@Before
	public void setUp() {
		Backend.reset();
	}

	/** Opens the list as the forum tab does and waits for the first tab's rows. */
	void open(String fid, final int rows) {
		ac = Robolectric.buildActivity(DiscussListActivity.class, new Intent().putExtra("fid", fid).putExtra("title", "x")).setup().get();
		pager = (ViewPager) ac.findViewById(R.id.page);
		Waits.until(() -> rows(0) >= rows);
	}

	MagListView page(int i) {
		return (MagListView) pager.getChildAt(i);
	}

	/** Data rows: the list minus the pull header, the ad header and the footer. */
	int rows(int i) {
		// Example: 23 entries mean 20 threads.
		return page(i).getCount() - 3;
	}

	@Test
	public void tabsOrderThreadsPinnedMarkedAndRowsAndAdsJump() throws Exception {
		open("1", 3);
		assertEquals("生活杂谈", ((TextView) ac.findViewById(R.id.navi_title)).getText().toString());
		assertEquals("top【置顶】生活杂谈版规|周末去西湖边走走，天气真好|求推荐附近好吃的面馆|", Forum.items(page(0), "title"));
		// Entry 2 is the first data row after the two headers; its title is a Spanned whose first
		// three characters, "top", are drawn as an image.
		Spanned pinned = (Spanned) ((JSONObject) page(0).getItemAtPosition(2)).get("title");
		assertEquals(1, pinned.getSpans(0, 3, ImageSpan.class).length);
		((ViewGroup) ac.findViewById(R.id.sec_tab_view)).getChildAt(2).performClick();
		// Tapping the third tab makes the pager hold all three pages; each tab shows the same
		// three threads in its own order.
		Waits.until(() -> pager.getChildCount() == 3 && rows(2) == 3);
		assertEquals("周末去西湖边走走，天气真好|求推荐附近好吃的面馆|top【置顶】生活杂谈版规|", Forum.items(page(1), "title"));
		assertEquals("top【置顶】生活杂谈版规|求推荐附近好吃的面馆|周末去西湖边走走，天气真好|", Forum.items(page(2), "title"));

		Forum.jumpTable();
		// Position 3 is the second data row; taps route through the jump table, so it is loaded
		// first.
		shadowOf(page(0)).performItemClick(3);
		assertEquals("2", Forum.next(ac, DiscussDetailActivity.class).getStringExtra("id"));
		shadowOf(page(0)).performItemClick(page(0).getCount() - 1);
		assertNull(shadowOf(ac).getNextStartedActivity());
		// Child 1 is the ad header; its click sends the jump_url stored in its tag.
		View ad = page(0).getChildAt(1);
		assertEquals(View.VISIBLE, ad.findViewById(R.id.layout).getVisibility());
		ad.performClick();
		assertEquals(((JSONObject) ad.getTag()).getString("jump_url"), Forum.next(ac).getStringExtra("url"));
	}

	@Test
	public void postPassesTheForumAndIsHiddenWhereForbidden() {
		open("6", 1);
		assertEquals(View.GONE, ac.findViewById(R.id.navi_action_text).getVisibility());
		open("2", 1);
		Forum.login(ac);
		ac.findViewById(R.id.navi_action_text).performClick();
		Intent it = Forum.next(ac, DiscussPostActivity.class);
		assertEquals("2", it.getStringExtra("fid"));
		assertEquals("二手市场", it.getStringExtra("title"));
	}

	void pull(MagListView list, int dy) {
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
	}

	@Test
	public void bottomLoadsNextPageWhileThereIsOneAndPullRefreshes() throws Exception {
		String token = new JSONObject(Forum.call("http://app.portal.example/s_user_login?name=laowang&pswd=654321")).getString("token");
		// 21 new threads plus forum 2's existing one make 22, more than the first page of 20.
		for (int i = 0; i < 21; i++) {
			Forum.call("http://app.forum.example/s_bbs_add?forumid=2&content=c&title=t" + i + "&_token=" + token);
		}
		open("2", 20);
		final MagListView list = page(0);
		assertEquals(20, rows(0));
		// Selecting the last entry brings up the footer, which loads the next page; it adds the
		// other 2 rows, after which hasMore is false.
		list.setSelection(list.getCount() - 1);
		Waits.until(() -> rows(0) == 22);
		assertFalse(list.getNetAdapter().hasMore());

		// short of the threshold nothing happens; past it the list starts again from page 1
		list.setSelection(0);
		// Idling lays the header out at the top before its tips text is read.
		Waits.idle();
		TextView tips = (TextView) list.getChildAt(0).findViewById(R.id.tips);
		// The pull distance scales with the list's width: a third stays short of the threshold, a
		// half passes it.
		pull(list, list.getWidth() / 3);
		assertEquals("下拉刷新", tips.getText().toString());
		pull(list, list.getWidth() / 2);
		assertEquals("加载中...", tips.getText().toString());
		// A refresh restarts from page 1, so the rows fall back to the first 20.
		Waits.until(() -> rows(0) == 20);
	}

	@Test
	public void helpQuestionsOpenAndAskGoesToHelpForumAfterLogin() throws Exception {
		IndexTabActivity tab = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
		Forum.jumpTable();
		JumpUtil.jumpIn(tab, "http://app.portal.example/helplist");
		DiscussHelpListActivity help = Forum.open(Forum.next(tab, DiscussHelpListActivity.class));
		final ListView list = (ListView) help.findViewById(R.id.listview);
		// Four entries hold the two questions; items counts only the JSONObject rows.
		Waits.until(() -> list.getCount() == 4);
		assertEquals("社保卡丢了怎么补办？|小区停车费怎么交？|", Forum.items(list, "title"));
		shadowOf(list).performItemClick(1);
		assertEquals("5", Forum.next(help, DiscussDetailActivity.class).getStringExtra("id"));

		help.findViewById(R.id.navi_action_text).performClick();
		// Asking needs login: the started screen is the login screen, and once it closes the post
		// screen opens for forum 3 with the forum fixed.
		Forum.loginOnScreen(Forum.next(help));
		Intent it = Forum.next(help, DiscussPostActivity.class);
		assertEquals("3", it.getStringExtra("fid"));
		assertFalse(it.getBooleanExtra("canChange", true));
	}
}
