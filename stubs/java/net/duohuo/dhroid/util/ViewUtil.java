// Stand-in for the in-house framework net.duohuo.dhroid: shows a value in a TextView or ImageView.
package net.duohuo.dhroid.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.duohuo.dhroid.adapter.ValueFix;
import net.duohuo.dhroid.ioc.Ioc;

public class ViewUtil {
	public static void bindView(View view, Object value) {
		bindView(view, value, null);
	}

	/**
	 * A TextView shows ValueFix.fix(value, type) (spans kept, null as ""); an ImageView loads the
	 * value as an image URL with ValueFix.imageOptions(type). Other views are left alone.
	 */
	public static void bindView(View view, Object value, String type) {
		if (view == null) {
			return;
		}
		ValueFix fix = Ioc.get(ValueFix.class);
		if (view instanceof TextView) {
			Object shown = fix.fix(value, type);
			((TextView) view).setText(shown instanceof CharSequence ? (CharSequence) shown
					: shown == null ? "" : shown.toString());
		} else if (view instanceof ImageView) {
			ImageLoader.getInstance().displayImage(value == null ? null : value.toString(), (ImageView) view,
					fix.imageOptions(type));
		}
	}
}
