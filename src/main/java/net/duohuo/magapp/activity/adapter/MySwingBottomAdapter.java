/*
 * Wraps a NetJSONAdapter in a slide-in-from-bottom list animation. Through INetAdapter it still
 * offers the tag, paging and load-callback calls, each forwarded unchanged to the wrapped adapter.
 */
package net.duohuo.magapp.activity.adapter;

import android.widget.BaseAdapter;

import com.haarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;

public class MySwingBottomAdapter extends SwingBottomInAnimationAdapter  implements INetAdapter{

	NetJSONAdapter adapter;
	
	public MySwingBottomAdapter(BaseAdapter adapter) {
		super(adapter);
		// The cast means only a NetJSONAdapter or a subclass works here; any other BaseAdapter
		// throws ClassCastException as soon as the object is built.
		this.adapter = (NetJSONAdapter) adapter;
	}
	
	/**
	 * Returns the same instance that was passed to the constructor, so callers can reach the data
	 * adapter behind the animation.
	 */
	public NetJSONAdapter getAdapter() {
		return adapter;
	}

	@Override
	public String getTag() {
		return adapter.getTag();
	}

	@Override
	public Boolean hasMore() {
		return adapter.hasMore();
	}

	@Override
	public void refresh() {
		adapter.refresh();
	}

	@Override
	public void removeOnLoadSuccess(LoadSuccessCallBack call) {
		adapter.removeOnLoadSuccess(call);
	}

	@Override
	public void setOnLoadSuccess(LoadSuccessCallBack call) {
		adapter.setOnLoadSuccess(call);
	}

	@Override
	public void setOnTempLoadSuccess(LoadSuccessCallBack call) {
		adapter.setOnTempLoadSuccess(call);
	}

	@Override
	public void showNext() {
		adapter.showNext();
	}

	@Override
	public void showNextInDialog() {
		adapter.showNextInDialog();
	}

	
}
