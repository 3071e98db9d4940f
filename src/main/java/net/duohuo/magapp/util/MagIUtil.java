/*
 * Shows a gender icon from the JSON field "sex".
 */
package net.duohuo.magapp.util;

import android.view.View;
import android.widget.ImageView;

import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.magapp.aidangjia.R;

import org.json.JSONObject;

public class MagIUtil {
	/**
	 * 1 shows the male icon and 2 the female icon. Any other value, including a missing one, hides
	 * the view. sexV must be an ImageView for the cast on 1 or 2.
	 */
	public static void setSexView(View sexV, JSONObject jo) {
		int sex = JSONUtil.getInt(jo, "sex");
		if (sex == 1) {
			((ImageView) sexV).setImageResource(R.drawable.icon_male);
			sexV.setVisibility(View.VISIBLE);
		} else if (sex == 2) {
			((ImageView) sexV).setImageResource(R.drawable.icon_female);
			sexV.setVisibility(View.VISIBLE);
		} else {
			sexV.setVisibility(View.GONE);
		}
	}
}
