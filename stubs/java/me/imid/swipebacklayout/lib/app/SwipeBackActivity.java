// Stand-in for SwipeBackLayout's SwipeBackActivity: a support-v4 FragmentActivity; the swipe-to-close gesture is not rebuilt, only its switch is kept.
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

public class SwipeBackActivity extends FragmentActivity {
	private boolean swipeBackEnable = true;

	public void setSwipeBackEnable(boolean enable) {
		swipeBackEnable = enable;
	}
}
