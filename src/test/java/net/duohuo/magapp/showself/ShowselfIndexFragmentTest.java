/*
 * Tests the shares tab of the main screen. openShares builds IndexTabActivity, switches to the
 * shares tab and waits until the fragment's ViewPager has an adapter and its first page shows
 * cells. page finds a pager page by its left offset, and cells collects the ShareItemView children
 * of that page's grid. The tests change the backend seed before opening, then check the label
 * tabs, the newest and hot grids, the gallery and its links, a label page, and the login-first
 * path of the camera button.
 */
package net.duohuo.magapp.showself;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.base.DetailWebActivity;
import net.duohuo.magapp.activity.login.LoginActivity;
import net.duohuo.magapp.activity.main.IndexTabActivity;
import net.duohuo.magapp.activity.showself.ShowDetailActivity;
import net.duohuo.magapp.activity.showself.ShowPostActivity;
import net.duohuo.magapp.activity.showself.ShowselfIndexFragment;
import net.duohuo.magapp.activity.showself.adapter.ShowPicAdapter.ShareItemView;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.uikit.view.MyGallery;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ShowselfIndexFragmentTest {
	IndexTabActivity tabs;
	View root;
	ViewPager pager;

	@Before
	public void setUp() {
		Backend.reset();
	}

	void openShares() {
		tabs = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
		tabs.findViewById(R.id.tab_show).performClick();
		// Letting the main looper idle commits the tab's fragment before it is looked up by its
		// class-name tag.
		Waits.idle();
		root = tabs.getSupportFragmentManager().findFragmentByTag(ShowselfIndexFragment.class.getName()).getView();
		pager = (ViewPager) root.findViewById(R.id.page);
		// Pages are built lazily, so the wait covers both the adapter and the first page's cells.
		Waits.until(() -> pager.getAdapter() != null && cells(0).size() > 0);
	}

	/** Page po of the pager (pages lie side by side, one width apart). */
	View page(int po) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pager children are not kept in page order, so page po is matched by its left edge:
			// with width 480, page 2 sits at 960. A page that has not been built yet gives null.
			if (pager.getChildAt(i).getLeft() == po * pager.getWidth()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	List<ShareItemView> cells(int po) {
		List<ShareItemView> cells = new ArrayList<ShareItemView>();
		ViewGroup grid = page(po) == null ? null : (ViewGroup) page(po).findViewById(R.id.grid_view);
		for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
			// Only ShareItemView children count; any other child of the grid is skipped.
			if (grid.getChildAt(i) instanceof ShareItemView) {
				cells.add((ShareItemView) grid.getChildAt(i));
			}
		}
		return cells;
	}

	@Test
	public void sharesTabShowsLabelTabsGridsAndGallery() throws Exception {
		// The third share gets 12000 clicks before the tab loads, so the hot grid shows it as
		// 10k+.
		Shows.put(Backend.state().shares, 2, "click", 12000);
		openShares();
		ViewGroup tabsV = (ViewGroup) root.findViewById(R.id.sec_tab_view);
		assertEquals(5, tabsV.getChildCount());
		assertEquals("美食", ((TextView) tabsV.getChildAt(2)).getText().toString());
		List<ShareItemView> newest = cells(0);
		assertEquals("我家的猫", newest.get(0).contentV.getText().toString());
		assertEquals("4小时前", newest.get(1).timeV.getText().toString());
		// Page 1 is the hot grid, and it loads separately from the newest grid.
		Waits.until(() -> cells(1).size() == 4);
		List<ShareItemView> hot = cells(1);
		assertEquals("10k+", hot.get(0).commentV.getText().toString());
		assertEquals("120", hot.get(1).commentV.getText().toString());
		for (ShareItemView cell : hot) {
			JSONObject pic = ((JSONObject) cell.picV.getTag()).getJSONArray("slidepicurl").getJSONObject(0);
			// Each picture keeps its aspect ratio within 1 px: width 300 with a 400x600 picture
			// gives 300 * 600 / 400 = 450.
			assertEquals(cell.picV.getWidth() * pic.getInt("height") / pic.getInt("width"), cell.picV.getHeight(), 1);
		}

		assertEquals(View.VISIBLE, root.findViewById(R.id.headbox).getVisibility());
		// One dot for each of the three gallery items.
		assertEquals(3, ((ViewGroup) root.findViewById(R.id.dots)).getChildCount());
		MyGallery gallery = (MyGallery) root.findViewById(R.id.gallery);
		gallery.performItemClick(null, 2, 2);
		assertTrue(Shows.started(tabs, DetailWebActivity.class).getStringExtra("url").contains("page?id=activity"));
		newest.get(0).picV.performClick();
		assertEquals("4", Shows.started(tabs, ShowDetailActivity.class).getStringExtra("id"));
	}

	@Test
	public void labelTabListsItsSharesAndEmptyGalleryIsHidden() throws Exception {
		Object seed = Backend.state().getClass().getField("seed").get(Backend.state());
		// With gallery removed from the backend seed, the head box is hidden.
		seed.getClass().getMethod("remove", String.class).invoke(seed, "gallery");
		openShares();
		assertEquals(View.GONE, root.findViewById(R.id.headbox).getVisibility());
		((ViewGroup) root.findViewById(R.id.sec_tab_view)).getChildAt(3).performClick();
		Waits.until(() -> cells(3).size() > 0);
		assertEquals(1, cells(3).size());
		assertEquals("西湖的傍晚，听听风声", cells(3).get(0).contentV.getText().toString());
		// 美食, created after 旅行's page
		((ViewGroup) root.findViewById(R.id.sec_tab_view)).getChildAt(2).performClick();
		Waits.until(() -> cells(2).size() > 0);
		assertTrue(cells(2).get(0).contentV.getText().toString().startsWith("今天的午饭"));
	}

	@Test
	public void cameraAsksLoginThenOffersCameraOrAlbum() {
		openShares();
		// The camera button asks a logged-out user to log in first.
		root.findViewById(R.id.navi_action).performClick();
		// The started intent is run as a real LoginActivity so that its own button logs in.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, Shows.started(tabs, LoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.name)).setText("xiaoming");
		((EditText) login.findViewById(R.id.pswd)).setText("123456");
		login.findViewById(R.id.login).performClick();
		Waits.until(login::isFinishing);
		// Only after login does the camera-or-album popup appear.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.pop_album).performClick();
		assertFalse(pop.isShowing());
		// Choosing album closes the popup and opens the form with type 2.
		assertEquals(2, Shows.started(tabs, ShowPostActivity.class).getIntExtra("type", 0));
	}
}
