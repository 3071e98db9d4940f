/*
 * Implements IDialog with the platform's Toast, ProgressDialog and AlertDialog; every callback may
 * be null, and each returned Dialog is already showing.
 */
package net.duohuo.magapp.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import net.duohuo.dhroid.dialog.DialogCallBack;
import net.duohuo.dhroid.dialog.IDialog;

/**
 * The app's dialogs: toasts, a progress dialog, a confirm dialog and an item dialog. The confirm
 * dialog reports DialogInterface.BUTTON_POSITIVE (-1) for OK and BUTTON_NEGATIVE for cancel, back
 * included; the item dialog reports the item index.
 */
public class MagDialogImp implements IDialog {

	@Override
	public void showToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public Dialog showProgressDialog(Context context, String msg) {
		// Null title, indeterminate and cancelable, so the back key closes it; the dialog is
		// returned for the caller to dismiss.
		return ProgressDialog.show(context, null, msg, true, true);
	}

	@Override
	public Dialog showProgressDialog(Context context) {
		// Falls back to the default loading message.
		return showProgressDialog(context, "加载中...");
	}

	@Override
	public Dialog showDialog(Context context, String title, String msg, final DialogCallBack callBack) {
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callBack != null) {
					callBack.onClick(which);
				}
			}
		};
		// Both buttons share one listener, so the callback tells them apart only by which.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("确定", onClick)
				.setNegativeButton("取消", onClick).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (callBack != null) {
							// A cancel by back or outside touch reaches the callback as a negative
							// button press, so callers handle a single cancel path.
							callBack.onClick(DialogInterface.BUTTON_NEGATIVE);
						}
					}
				}).show();
	}

	@Override
	public Dialog showItemDialog(Context context, String title, String[] items, final DialogCallBack callBack) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// An empty or null title leaves the dialog without a title.
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		return builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callBack != null) {
					// which is the tapped item's index in items.
					callBack.onClick(which);
				}
			}
		}).show();
	}
}
