// Stand-in for the in-house framework net.duohuo.dhroid: the callbacks of one DhNet request.
package net.duohuo.dhroid.net;

import android.content.Context;

public abstract class NetTask {
	// package-private, so it never shadows names in the app's anonymous subclasses
	Context context;

	public NetTask(Context context) {
		this.context = context;
	}

	/** Runs on the worker thread with a parsed answer, before doInUI. */
	public void doInBackground(Response response) {
	}

	/** Runs on the main thread with each answer. */
	public abstract void doInUI(Response response, Integer transfer);

	/** Runs on the main thread after a network error or a body that is not a JSON object. */
	public void onErray(Response response) {
	}
}
