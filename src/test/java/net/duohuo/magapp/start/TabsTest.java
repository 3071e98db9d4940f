package net.duohuo.magapp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentManager;

import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.base.DetailWebActivity;
import net.duohuo.magapp.activity.discuss.DiscussIndexFragment;
import net.duohuo.magapp.activity.main.IndexTabActivity;
import net.duohuo.magapp.activity.showself.ShowselfIndexFragment;
import net.duohuo.magapp.activity.user.UserIndexFragment;
import net.duohuo.magapp.aidangjia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class TabsTest {
	@Before
	public void setUp() {
		Steps.fresh();
	}

	@Test
	public void theJumpUrlIsOpenedAndEachTabShowsItsFragment() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), IndexTabActivity.class)
				.putExtra("jumpurl", "http://app.portal.example/page?id=activity");
		IndexTabActivity tabs = Robolectric.buildActivity(IndexTabActivity.class, it).setup().get();
		Intent opened = shadowOf(tabs).getNextStartedActivity();
		assertEquals(DetailWebActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("http://app.portal.example/page?id=activity", opened.getStringExtra("url"));

		assertTrue(shown(tabs, DiscussIndexFragment.class));
		tabs.findViewById(R.id.tab_show).performClick();
		Waits.idle();
		assertTrue(shown(tabs, ShowselfIndexFragment.class));
		assertFalse(shown(tabs, DiscussIndexFragment.class));
		tabs.findViewById(R.id.tab_me).performClick();
		Waits.idle();
		assertTrue(shown(tabs, UserIndexFragment.class));
		assertFalse(shown(tabs, ShowselfIndexFragment.class));
	}

	static boolean shown(IndexTabActivity tabs, Class<?> tab) {
		FragmentManager fm = tabs.getSupportFragmentManager();
		return fm.findFragmentByTag(tab.getName()) != null && fm.findFragmentByTag(tab.getName()).isVisible();
	}
}
