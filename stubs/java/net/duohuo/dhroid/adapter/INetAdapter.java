// Stand-in for the in-house framework net.duohuo.dhroid: an adapter that loads its items page by page from the network.
package net.duohuo.dhroid.adapter;

import net.duohuo.dhroid.net.Response;

public interface INetAdapter {
	String getTag();

	Boolean hasMore();

	void refresh();

	void removeOnLoadSuccess(LoadSuccessCallBack callBack);

	void setOnLoadSuccess(LoadSuccessCallBack callBack);

	void setOnTempLoadSuccess(LoadSuccessCallBack callBack);

	void showNext();

	void showNextInDialog();

	/** Called after every load, successful or not. */
	interface LoadSuccessCallBack {
		void callBack(Response r);
	}
}
