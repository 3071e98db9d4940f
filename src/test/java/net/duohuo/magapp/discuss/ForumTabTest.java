package net.duohuo.magapp.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.discuss.DiscussFavListActivity;
import net.duohuo.magapp.activity.discuss.DiscussListActivity;
import net.duohuo.magapp.activity.discuss.DiscussPostActivity;
import net.duohuo.magapp.activity.login.LoginActivity;
import net.duohuo.magapp.activity.main.IndexTabActivity;
import net.duohuo.magapp.aidangjia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ForumTabTest {
	IndexTabActivity tab;
	ListView list;

	@Before
	public void setUp() {
		Backend.reset();
		tab = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
		list = (ListView) tab.findViewById(R.id.listview);
		Waits.until(() -> list.getAdapter().getCount() > 3);
	}

	@Test
	public void followedForumsShowTodayCountsAndOpenTheirThreads() {
		View row = (View) Forum.text(list, "二手市场").getParent().getParent().getParent();
		assertTrue(((TextView) row.findViewById(R.id.todayposts)).getText().toString().matches("今日更新:\\d+"));
		assertEquals("1", ((TextView) row.findViewById(R.id.threads)).getText().toString());
		shadowOf(list).performItemClick(list.getPositionForView(row));
		Intent it = Forum.next(tab);
		assertEquals(DiscussListActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("2", it.getStringExtra("fid"));
		assertEquals("二手市场", it.getStringExtra("title"));
	}

	@Test
	public void postAndSubscriptionsAskForLoginFirst() {
		tab.findViewById(R.id.navi_action_text).performClick();
		Intent login = Forum.next(tab);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Forum.loginOnScreen(login);
		assertEquals(DiscussPostActivity.class.getName(), Forum.next(tab).getComponent().getClassName());
		Forum.text(list, "订阅管理").performClick();
		assertEquals(DiscussFavListActivity.class.getName(), Forum.next(tab).getComponent().getClassName());
	}
}
