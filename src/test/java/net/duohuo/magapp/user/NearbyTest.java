/*
 * Checks the nearby-users screen that the app opens when it routes a URL through JumpUtil. setUp
 * logs in, routes the URL and builds the screen, then keeps the activity and its list for both
 * tests. A location is delivered through Robolectric's LocationManager shadow, and the list stays
 * empty until one arrives. Filters are picked in the popup that the title action opens, by child
 * index within each option group. Reordering the popup's children breaks the indices used here.
 */
package net.duohuo.magapp.user;

import static net.duohuo.magapp.user.UserSteps.loggedIn;
import static net.duohuo.magapp.user.UserSteps.next;
import static net.duohuo.magapp.user.UserSteps.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import backend.Backend;

import java.util.Arrays;
import java.util.Collections;

import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.main.IndexTabActivity;
import net.duohuo.magapp.activity.user.NearUserActivity;
import net.duohuo.magapp.activity.user.UserHomeActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.util.JumpUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Nearby users (NearUserActivity), opened by its URL in the app's table. */
@RunWith(AppTestRunner.class)
public class NearbyTest {
	Activity near;
	ListView list;

	@Before
	public void setUp() {
		Backend.reset();
		IndexTabActivity tabs = loggedIn("xiaoming", "123456").get();
		// The assertion requires jumpR to report that the URL was routed, which needs an entry for
		// it in the app's URL table.
		assertTrue(JumpUtil.jumpR(tabs, "http://app.portal.example/nearby"));
		near = next(tabs, NearUserActivity.class).get();
		list = (ListView) near.findViewById(R.id.listview);
	}

	@Test
	public void nearbyUsersLoadWhenTheLocationArrivesAndOpenTheirHome() {
		Waits.idle();
		// Before any location arrives, the list shows only its empty view.
		assertEquals(View.VISIBLE, near.findViewById(R.id.listview_empty).getVisibility());
		// Any location starts the load; the rows come back in the backend's order.
		locate(30.2741, 120.1551);
		Waits.until(() -> rowTexts(list, R.id.name).equals(Arrays.asList("xiaohong", "meimei")));
		// the pull header and the footer open nothing
		list.performItemClick(null, 0, 0);
		// The two rows sit at positions 1 and 2, so 0 is the pull header and 3 the footer.
		list.performItemClick(null, 3, 0);
		assertNull(shadowOf(near).getNextStartedActivity());
		list.performItemClick(null, 2, 0);
		// The second row is user 4.
		assertEquals("4", next(near, UserHomeActivity.class).get().getIntent().getStringExtra("userid"));
	}

	@Test
	public void filterChoicesReplaceTheirParametersAndNullClearsOne() throws Exception {
		// xiaohong has no sex set, so her row shows no icon
		Object xiaohong = Backend.state().users.get(1);
		// Index 1 of the backend's user list is user 2. Its objects are of classes outside the
		// test's class loader, so put is called through reflection.
		xiaohong.getClass().getMethod("put", String.class, Object.class).invoke(xiaohong, "sex", 0);
		// a place far from the seed users' stored ones: the distances come from the lat/lng sent
		locate(30.30, 120.20);
		Waits.until(() -> rowTexts(list, R.id.name).equals(Arrays.asList("xiaohong", "meimei")));
		// These distances are computed from the position sent, and are shown with one decimal in
		// km.
		assertEquals(Arrays.asList("4.5km", "8.7km"), rowTexts(list, R.id.juli));
		// 男 and 不限: laowang, active ten days ago, only shows without the default activetime
		filter(R.id.sexbox, 2, R.id.activetimebox, 6);
		Waits.until(() -> rowTexts(list, R.id.name).equals(Collections.singletonList("laowang")));
		// 全部 for sex, 1天 for activetime
		filter(R.id.sexbox, 0, R.id.activetimebox, 2);
		Waits.until(() -> rowTexts(list, R.id.name).equals(Arrays.asList("xiaohong", "meimei")));
		// Child 1 is the first row after the header. The sex icon is gone because sex 0 was set
		// above.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.sex).getVisibility());
		// 女: meimei in the row xiaohong had, with her icon
		filter(R.id.sexbox, 4, R.id.activetimebox, 2);
		Waits.until(() -> rowTexts(list, R.id.name).equals(Collections.singletonList("meimei")));
		// The same row view now holds a user with a sex set, so the icon is shown again.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.sex).getVisibility());
	}

	private void locate(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// Hands the fix to the listeners registered on the shadowed system LocationManager, which
		// starts the screen's load.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/** Picks a choice (child index) in two groups of the filter popup, then 确定. */
	private void filter(int box1, int choice1, int box2, int choice2) {
		near.findViewById(R.id.navi_action_text).performClick();
		// The popup is not in the activity's view tree, so it is taken from the application shadow
		// as the latest popup shown.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) pop.findViewById(box1)).getChildAt(choice1).performClick();
		((ViewGroup) pop.findViewById(box2)).getChildAt(choice2).performClick();
		// The choices take effect only through this button, which reloads the list with the new
		// parameters.
		pop.findViewById(R.id.yes).performClick();
	}
}
