// Stand-in for the old com.haarman package name of listviewanimations: the served com.nhaarman SwingLeftInAnimationAdapter plus setListView.
package com.haarman.listviewanimations.swinginadapters.prepared;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

public class SwingLeftInAnimationAdapter extends com.nhaarman.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter {
	public SwingLeftInAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}

	public void setListView(AbsListView listView) {
		setAbsListView(listView);
	}
}
