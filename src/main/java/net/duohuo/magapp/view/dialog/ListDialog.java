/*
 * Wraps a ListView holding the given adapter and click listener in a titleless dialog that closes
 * on an outside touch.
 */
package net.duohuo.magapp.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A dialog listing an adapter's rows. The list has no header, so item clicks carry plain adapter
 * positions.
 */
public class ListDialog extends Dialog {

	public ListDialog(Activity activity, ListAdapter adapter, AdapterView.OnItemClickListener onItemClick) {
		super(activity);
		// The title feature has to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ListView listV = new ListView(activity);
		listV.setAdapter(adapter);
		listV.setOnItemClickListener(onItemClick);
		setContentView(listV);
		setCanceledOnTouchOutside(true);
	}
}
