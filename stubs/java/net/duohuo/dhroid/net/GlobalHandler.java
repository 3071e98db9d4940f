// Stand-in for the in-house framework net.duohuo.dhroid: runs on the main thread for every network answer, before the task's doInUI.
package net.duohuo.dhroid.net;

import android.content.Context;

public class GlobalHandler {
	public void doInUI(Context context, Response response, Integer transfer) {
	}
}
