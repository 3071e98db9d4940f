/*
 * Caches the display size read from an activity and wraps the input method manager for showing and
 * hiding the keyboard.
 */
package net.duohuo.uikit.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class IUtil {
	/**
	 * Both stay 0 until init runs, so the getters return 0 before that.
	 */
	static int displayWidth;
	static int displayHeight;

	/**
	 * Keeps the display size of the activity's screen for later size calculations.
	 */
	public static void init(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
	}

	public static int getDisplayWidth() {
		return displayWidth;
	}

	public static int getDisplayHeight() {
		return displayHeight;
	}

	public static void showSoftInput(EditText editText) {
		// The keyboard is shown for the focused view, so focus is requested first.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hidenSoftInput(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so it hides the keyboard whichever view of that window has
		// focus.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
