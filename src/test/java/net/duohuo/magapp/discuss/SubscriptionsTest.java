package net.duohuo.magapp.discuss;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import backend.Backend;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.discuss.DiscussFavListActivity;
import net.duohuo.magapp.activity.discuss.DiscussListActivity;
import net.duohuo.magapp.activity.main.IndexTabActivity;
import net.duohuo.magapp.aidangjia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class SubscriptionsTest {
	@Before
	public void setUp() {
		Backend.reset();
	}

	@Test
	public void toggleTellsServerRowOpensForumAndLeavingReloadsTab() {
		IndexTabActivity tab = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
		final ListView index = (ListView) tab.findViewById(R.id.listview);
		Forum.login(tab, "xiaoming", "123456");
		Forum.text(index, "订阅管理").performClick();
		DiscussFavListActivity fav = Forum.open(Forum.next(tab));
		final ListView list = (ListView) fav.findViewById(R.id.listview);
		Waits.until(() -> Forum.text(list, "二手市场") != null);
		View row = (View) Forum.text(list, "二手市场").getParent().getParent();
		ImageView check = (ImageView) row.findViewById(R.id.checkbox);
		assertEquals(R.drawable.btn_subcribe_f, shadowOf(check.getDrawable()).getCreatedFromResId());
		row.findViewById(R.id.dingyue).performClick();
		Waits.until(() -> !Forum.server(Backend.state().users, 1).getJSONArray("forums").toString().contains("2"));
		row = (View) Forum.text(list, "二手市场").getParent().getParent();
		check = (ImageView) row.findViewById(R.id.checkbox);
		assertEquals(R.drawable.btn_subcribe_n, shadowOf(check.getDrawable()).getCreatedFromResId());

		shadowOf(list).performItemClick(list.getPositionForView(row));
		Intent it = Forum.next(fav);
		assertEquals(DiscussListActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("2", it.getStringExtra("fid"));

		fav.finish();
		Waits.until(() -> Forum.text(index, "站务公告") != null);
		assertEquals(null, Forum.text(index, "二手市场"));
	}
}
