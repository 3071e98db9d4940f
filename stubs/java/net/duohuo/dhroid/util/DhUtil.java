// Stand-in for the in-house framework net.duohuo.dhroid: display unit helpers.
package net.duohuo.dhroid.util;

import android.content.Context;

public class DhUtil {
	/** dp to whole pixels, rounded. */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
