/*
 * Walks from the splash's close button to the guide, a three-page ViewPager with one dot per page.
 * Moving to the last page must light its dot and show the go button. The go button opens the tabs
 * and finishes the guide. The pager is moved without animation and the looper idled so the
 * page-change listener has run before the dots are read.
 */
package net.duohuo.magapp.start;

import static net.duohuo.magapp.start.Steps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.login.HelpActivity;
import net.duohuo.magapp.activity.login.WelcomeActivity;
import net.duohuo.magapp.activity.main.IndexTabActivity;
import net.duohuo.magapp.aidangjia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class GuideTest {
	@Before
	public void setUp() {
		Steps.fresh();
	}

	@Test
	public void threePagesWithDotsAndTheLastPageOpensTheTabs() {
		WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		splash.findViewById(R.id.close).performClick();
		// On the first run the close click leads to the guide, so the intent it started is used to
		// build HelpActivity.
		HelpActivity guide = Robolectric.buildActivity(HelpActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		ViewPager pager = guide.findViewById(R.id.pager);
		ViewGroup dots = guide.findViewById(R.id.dots);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// On the first page none of the pages the pager holds shows the go button.
		assertEquals(null, goButton(pager));

		// Jumping to the last page without smooth scrolling, then idling, lets the page listener
		// swap the dot drawables: the third dot turns focused and the first goes back to normal.
		pager.setCurrentItem(2, false);
		Waits.idle();
		assertEquals(R.drawable.dot_page_light_f, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.dot_page_light_n, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		goButton(pager).performClick();
		assertEquals(IndexTabActivity.class.getName(), next(guide));
		assertTrue(guide.isFinishing());
	}

	/** The button of the pages the pager holds, where it is shown. */
	private static View goButton(ViewPager pager) {
		// Looks only at pages the pager currently holds as child views and returns the first go
		// view that is VISIBLE, or null when none is shown.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View go = pager.getChildAt(i).findViewById(R.id.go);
			if (go.getVisibility() == View.VISIBLE) {
				return go;
			}
		}
		return null;
	}
}
