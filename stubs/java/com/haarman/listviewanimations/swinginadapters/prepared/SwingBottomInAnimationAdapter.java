// Stand-in for the old com.haarman package name of listviewanimations: the served com.nhaarman SwingBottomInAnimationAdapter plus setListView.
package com.haarman.listviewanimations.swinginadapters.prepared;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

public class SwingBottomInAnimationAdapter extends com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter {
	public SwingBottomInAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}

	public void setListView(AbsListView listView) {
		setAbsListView(listView);
	}
}
