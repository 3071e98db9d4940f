package net.duohuo.magapp.discuss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import backend.Backend;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.discuss.DiscussDetailActivity;
import net.duohuo.magapp.activity.discuss.DiscussHelpListActivity;
import net.duohuo.magapp.activity.discuss.DiscussPostActivity;
import net.duohuo.magapp.activity.main.IndexTabActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.util.JumpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class HelpListTest {
	@Before
	public void setUp() {
		Backend.reset();
	}

	@Test
	public void questionsOpenAndAskPostsIntoHelpForumAfterLogin() {
		IndexTabActivity tab = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
		Forum.jumpTable();
		JumpUtil.jumpIn(tab, "http://app.portal.example/helplist");
		Intent it = Forum.next(tab);
		assertEquals(DiscussHelpListActivity.class.getName(), it.getComponent().getClassName());
		DiscussHelpListActivity help = Forum.open(it);
		final ListView list = (ListView) help.findViewById(R.id.listview);
		Waits.until(() -> list.getAdapter().getCount() == 4);
		assertEquals("社保卡丢了怎么补办？", ((JSONObject) list.getAdapter().getItem(1)).optString("title"));
		shadowOf(list).performItemClick(1);
		it = Forum.next(help);
		assertEquals(DiscussDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("5", it.getStringExtra("id"));

		help.findViewById(R.id.navi_action_text).performClick();
		Forum.loginOnScreen(Forum.next(help));
		it = Forum.next(help);
		assertEquals(DiscussPostActivity.class.getName(), it.getComponent().getClassName());
		final DiscussPostActivity post = Forum.open(it);
		assertEquals(View.GONE, post.findViewById(R.id.navi_array).getVisibility());
		((EditText) post.findViewById(R.id.title)).setText("公积金怎么提取？");
		((EditText) post.findViewById(R.id.content)).setText("租房可以提吗");
		post.findViewById(R.id.navi_action_text).performClick();
		Waits.until(() -> post.isFinishing());
		JSONArray threads = Forum.server(Backend.state().threads);
		assertEquals(3, threads.optJSONObject(threads.length() - 1).optInt("fid"));
	}
}
