// Stand-in for the in-house framework net.duohuo.dhroid: the app's toasts and dialogs (implemented by MagDialogImp).
package net.duohuo.dhroid.dialog;

import android.app.Dialog;
import android.content.Context;

public interface IDialog {
	void showToastShort(Context context, String msg);

	void showToastLong(Context context, String msg);

	Dialog showProgressDialog(Context context, String msg);

	Dialog showProgressDialog(Context context);

	/** which is DialogInterface.BUTTON_POSITIVE (-1) for OK. */
	Dialog showDialog(Context context, String title, String msg, DialogCallBack callback);

	/** which is the chosen item's index. */
	Dialog showItemDialog(Context context, String title, String[] items, DialogCallBack callback);
}
