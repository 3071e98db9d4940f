/*
 * Keeps an AlertDialog.Builder holding the item list; each show() builds and shows a new dialog
 * from it.
 */
package net.duohuo.magapp.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import net.duohuo.dhroid.dialog.DialogCallBack;

/**
 * A menu of items; the callback gets the index of the tapped item.
 */
public class MenuDialog {

	AlertDialog.Builder builder;

	public MenuDialog(Activity activity, String[] items, final DialogCallBack callBack) {
		builder = new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// callBack is called without a null check, so the constructor needs a non-null
				// one.
				callBack.onClick(which);
			}
		});
	}

	public void show() {
		builder.show();
	}
}
