/*
 * Tests the label grid screen: it seeds 21 extra shares under the label, then checks that the
 * screen shows the server's label name, changes its pull tips with the pull distance, loads a
 * second page from the bottom, refreshes from the top back to one page, and opens a share on tap.
 * The adapter count includes two extra views, a header first and a footer last.
 */
package net.duohuo.magapp.showself;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import java.util.List;

import backend.Backend;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.showself.ShowDetailActivity;
import net.duohuo.magapp.activity.showself.ShowListActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.view.MagGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class ShowListActivityTest {
	@Before
	public void setUp() {
		Backend.reset();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Test
	public void labelGridIsTitledByTheServerPagesOnAndRefreshes() throws Exception {
		List shares = Backend.state().shares;
		// Record 3 is copied through its own class's String constructor because the backend's JSON
		// classes are not the test's own; ids 101 to 121 add 21 shares.
		for (int id = 101; id <= 121; id++) {
			Object share = shares.get(3);
			shares.add(share.getClass().getConstructor(String.class).newInstance(
					Shows.rec(shares, 3).put("id", id).put("des", "猫" + id).put("time", id).toString()));
		}
		ShowListActivity list = Robolectric.buildActivity(ShowListActivity.class,
				new Intent().putExtra("labelid", "3").putExtra("title", "标签")).setup().get();
		MagGridView grid = (MagGridView) list.findViewById(R.id.grid_view);
		ListAdapter shown = grid.getAdapter();
		INetAdapter net = grid.getNetAdapter();
		// A first page of 20 shares plus the two extra views.
		Waits.until(() -> shown.getCount() == 20 + 2);
		// The title comes from the server, not from the title extra.
		assertEquals("萌宠", Shows.text(list.getWindow().getDecorView(), R.id.navi_title));

		// A pull of 0.5 shows the pull tip; 0.9 is past the point where letting go refreshes.
		grid.onUpdateTop(0.5f);
		assertEquals("下拉刷新", Shows.text(grid.getChildAt(0), R.id.tips));
		grid.onUpdateTop(0.9f);
		assertEquals("松开刷新", Shows.text(grid.getChildAt(0), R.id.tips));
		View foot = shown.getView(shown.getCount() - 1, null, grid).findViewById(R.id.box);
		grid.onUpdaetBottom(0.3f);
		grid.onBottomUp(0.3f);
		// Letting go at 0.3 collapses the footer without loading.
		assertEquals(0, foot.getLayoutParams().height);
		grid.onBottomUp(1f);
		// A full pull loads the rest: 22 shares in all, so there is no further page.
		Waits.until(() -> shown.getCount() == 22 + 2);
		assertFalse(net.hasMore());
		grid.onTopUp(1f);
		assertEquals("加载中...", Shows.text(grid.getChildAt(0), R.id.tips));
		Waits.until(() -> shown.getCount() == 20 + 2);
		// After the refresh the list is back to 20 and the header has collapsed.
		assertEquals(0, grid.getChildAt(0).findViewById(R.id.box).getLayoutParams().height);

		// Position 1 is the first share, just after the header.
		grid.performItemClick(null, 1, shown.getItemId(1));
		assertEquals("4", Shows.started(list, ShowDetailActivity.class).getStringExtra("id"));
	}
}
