package net.duohuo.magapp.discuss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import net.duohuo.magapp.AppTestRunner;
import net.duohuo.magapp.Waits;
import net.duohuo.magapp.activity.main.IndexTabActivity;
import net.duohuo.magapp.aidangjia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ScratchTest {
	@Before
	public void setUp() {
		Backend.reset();
	}

	static void dump(View v, String ind) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(ind + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
	}

	@Test
	public void threadList() throws Exception {
		Intent it = new Intent().putExtra("fid", "1").putExtra("title", "x");
		final net.duohuo.magapp.activity.discuss.DiscussListActivity a = Robolectric.buildActivity(net.duohuo.magapp.activity.discuss.DiscussListActivity.class, it).setup().get();
		final android.support.v4.view.ViewPager pv = (android.support.v4.view.ViewPager) a.findViewById(R.id.page);
		System.out.println("pager children " + pv.getChildCount());
		Waits.until(() -> pv.getChildCount() > 0 && ((ListView) pv.getChildAt(0)).getAdapter().getCount() > 3);
		Waits.pass(java.time.Duration.ofSeconds(2));
		dump(a.getWindow().getDecorView(), "");
		ListView lv = (ListView) pv.getChildAt(0);
		System.out.println("hdr " + lv.getHeaderViewsCount() + " count " + lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(2);
		Intent next = shadowOf(a).getNextStartedActivity();
		System.out.println("next " + next + " " + (next == null ? null : next.getExtras()));
	}

	@Test
	public void forumTab() throws Exception {
		final IndexTabActivity a = Robolectric.buildActivity(IndexTabActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.listview);
		Waits.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 3);
		Waits.pass(java.time.Duration.ofSeconds(2));
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 2000);
		System.out.println("count " + lv.getAdapter().getCount() + " children " + lv.getChildCount());
		dump(a.getWindow().getDecorView(), "");
		shadowOf(lv).performItemClick(2);
		Intent next = shadowOf(a).getNextStartedActivity();
		System.out.println("next " + next + " " + next.getExtras());
	}
}
