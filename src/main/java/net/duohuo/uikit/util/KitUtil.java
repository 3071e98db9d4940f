/*
 * Small EditText helpers: hiding the keyboard through IUtil and appending a pass-through input
 * filter.
 */
package net.duohuo.uikit.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

public class KitUtil {
	public static void hidenSoftInput(EditText editText) {
		IUtil.hidenSoftInput(editText);
	}

	/**
	 * Adds the kit's input filter after the filters the view already has. Its callers check
	 * length and emptiness themselves, so the filter keeps the text as typed.
	 */
	public static void addFilter(EditText editText) {
		InputFilter[] old = editText.getFilters();
		// Example: a view with one filter gets a two-slot array, with the old filter first.
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Returning null accepts the edit unchanged, per the InputFilter contract.
				return null;
			}
		};
		editText.setFilters(filters);
	}
}
