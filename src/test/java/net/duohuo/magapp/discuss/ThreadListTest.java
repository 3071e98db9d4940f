package net.duohuo.magapp.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.discuss.DiscussDetailActivity;
import net.duohuo.magapp.activity.discuss.DiscussListActivity;
import net.duohuo.magapp.activity.discuss.DiscussPostActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.view.MagListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ThreadListTest {
	DiscussListActivity ac;
	ViewPager pager;

	@Before
	public void setUp() {
		Backend.reset();
	}

	void open(String fid, final int rows) {
		ac = Robolectric.buildActivity(DiscussListActivity.class, new Intent().putExtra("fid", fid).putExtra("title", "x")).setup().get();
		pager = (ViewPager) ac.findViewById(R.id.page);
		Waits.until(() -> page(0).getAdapter().getCount() - 3 >= rows);
	}

	MagListView page(int i) {
		return (MagListView) pager.getChildAt(i);
	}

	/** The thread titles of a tab, top down. */
	String titles(int i) {
		StringBuilder sb = new StringBuilder();
		for (int p = page(i).getHeaderViewsCount(); p < page(i).getAdapter().getCount() - 1; p++) {
			sb.append(((JSONObject) page(i).getAdapter().getItem(p)).optString("title").replace("top【置顶】", "【置顶】")).append('|');
		}
		return sb.toString();
	}

	@Test
	public void tabsOrderThreadsPinnedMarkedAndRowsAndAdsJump() throws Exception {
		open("1", 3);
		assertEquals("生活杂谈", ((TextView) ac.findViewById(R.id.navi_title)).getText().toString());
		assertEquals("【置顶】生活杂谈版规|周末去西湖边走走，天气真好|求推荐附近好吃的面馆|", titles(0));
		Spanned pinned = (Spanned) ((JSONObject) page(0).getAdapter().getItem(2)).get("title");
		assertEquals(1, pinned.getSpans(0, 3, ImageSpan.class).length);
		((ViewGroup) ac.findViewById(R.id.sec_tab_view)).getChildAt(2).performClick();
		Waits.until(() -> pager.getChildCount() == 3 && page(2).getAdapter().getCount() > 5);
		assertEquals("周末去西湖边走走，天气真好|求推荐附近好吃的面馆|【置顶】生活杂谈版规|", titles(1));
		assertEquals("【置顶】生活杂谈版规|求推荐附近好吃的面馆|周末去西湖边走走，天气真好|", titles(2));

		Forum.jumpTable();
		shadowOf(page(0)).performItemClick(3);
		Intent it = Forum.next(ac);
		assertEquals(DiscussDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("2", it.getStringExtra("id"));
		shadowOf(page(0)).performItemClick(page(0).getCount() - 1);
		assertEquals(null, shadowOf(ac).getNextStartedActivity());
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
		Forum.login(ac, "xiaoming", "123456");
		ac.findViewById(R.id.navi_action_text).performClick();
		Intent it = Forum.next(ac);
		assertEquals(DiscussPostActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("2", it.getStringExtra("fid"));
		assertEquals("二手市场", it.getStringExtra("title"));
	}

	@Test
	public void pullRefreshesAndBottomLoadsNextPageWhileThereIsOne() throws Exception {
		String token = new JSONObject(Forum.call("http://app.portal.example/s_user_login?name=laowang&pswd=654321")).optString("token");
		for (int i = 0; i < 21; i++) {
			Forum.call("http://app.forum.example/s_bbs_add?forumid=2&content=c&title=t" + i + "&_token=" + token);
		}
		open("2", 20);
		final MagListView list = page(0);
		assertEquals(20, list.getAdapter().getCount() - 3);
		list.setSelection(list.getAdapter().getCount() - 1);
		Waits.until(() -> list.getAdapter().getCount() - 3 == 22);
		assertFalse(list.getNetAdapter().hasMore());

		// a pull short of the threshold does nothing; past it the list starts again from page 1
		list.setSelection(0);
		Waits.idle();
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10 + list.getWidth() / 3, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10 + list.getWidth() / 3, 0));
		TextView tips = (TextView) list.getChildAt(0).findViewById(R.id.tips);
		assertEquals("下拉刷新", tips.getText().toString());
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10 + list.getWidth() / 2, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10 + list.getWidth() / 2, 0));
		assertEquals("加载中...", tips.getText().toString());
		Waits.until(() -> list.getAdapter().getCount() - 3 == 20);
	}
}
