package net.duohuo.magapp.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import backend.Backend;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.discuss.DiscussCatPickActivity;
import net.duohuo.magapp.activity.discuss.DiscussPostActivity;
import net.duohuo.magapp.aidangjia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ForumPickTest {
	@Before
	public void setUp() {
		Backend.reset();
	}

	static String names(GridView grid) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			sb.append(((org.json.JSONObject) grid.getAdapter().getItem(i)).optString("name")).append('|');
		}
		return sb.toString();
	}

	@Test
	public void nestedPickHandsLeafBackThroughEveryLevelAndCancelKeepsLevelOpen() {
		DiscussPostActivity post = Robolectric.buildActivity(DiscussPostActivity.class).setup().get();
		assertEquals("选择模块", ((TextView) post.findViewById(R.id.navi_title)).getText().toString());
		post.findViewById(R.id.navi_title).performClick();
		Intent pickIntent = Forum.next(post);
		DiscussCatPickActivity top = Forum.open(pickIntent);
		final GridView grid = (GridView) top.findViewById(R.id.gridview);
		Waits.until(() -> grid.getAdapter().getCount() > 0);
		assertEquals("生活杂谈|二手市场|帮帮|", names(grid));

		shadowOf(grid).performItemClick(0);
		Intent childIntent = Forum.next(top);
		shadowOf(top).receiveResult(childIntent, Activity.RESULT_CANCELED, null);
		assertFalse(top.isFinishing());

		shadowOf(grid).performItemClick(0);
		childIntent = Forum.next(top);
		DiscussCatPickActivity child = Forum.open(childIntent);
		GridView childGrid = (GridView) child.findViewById(R.id.gridview);
		assertEquals("生活杂谈", ((TextView) child.findViewById(R.id.navi_title)).getText().toString());
		assertEquals("美食天地|摄影分享|", names(childGrid));
		shadowOf(childGrid).performItemClick(0);
		assertTrue(child.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());

		shadowOf(top).receiveResult(childIntent, Activity.RESULT_OK, shadowOf(child).getResultIntent());
		assertTrue(top.isFinishing());
		Intent picked = shadowOf(top).getResultIntent();
		assertEquals("4", picked.getStringExtra("fid"));
		shadowOf(post).receiveResult(pickIntent, Activity.RESULT_OK, picked);
		assertEquals("美食天地", ((TextView) post.findViewById(R.id.navi_title)).getText().toString());
	}
}
