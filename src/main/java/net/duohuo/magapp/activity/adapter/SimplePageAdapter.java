/*
 * Supplies ViewPager pages from one of three sources, chosen by the constructor: a fixed view
 * array, a ViewCreater that builds pages on demand, or a list of NetJSONAdapters each shown in its
 * own inflated ListView. Each page is cached in tabs once it is created. destroyItem only detaches
 * a page, so a revisited page is re-added instead of rebuilt.
 */
package net.duohuo.magapp.activity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.magapp.aidangjia.R;

public class SimplePageAdapter extends PagerAdapter{
	Context mContext;
	View[] tabs;
	LayoutInflater inflater;
	List<NetJSONAdapter> adapters;
	ViewCreater viewCreater;
	
	public SimplePageAdapter(Context context, View[] views) {
		mContext = context;
		tabs = views;
	}
	
	public SimplePageAdapter(Context context, ViewCreater viewCreater) {
		// The array starts with every slot null, so each position is built on its first
		// instantiateItem call.
		tabs = new View[viewCreater.getCount()];
		mContext = context;
		this.viewCreater = viewCreater;
	}
	
	public SimplePageAdapter(Context context,List<NetJSONAdapter> adapters) {
		tabs = new View[adapters.size()];
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.adapters = adapters;
	}


	@Override
	public int getCount() {
		// The source is checked in the same order as instantiateItem: creator first, then adapter
		// list, then the fixed array.
		return viewCreater != null ? viewCreater.getCount() : (adapters != null ? adapters.size() : tabs.length);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity comparison is
		// enough.
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}	
	
	@Override
    public View instantiateItem(ViewGroup container, int position) {
		View v;
		// A cached page was removed from the container by destroyItem, so adding it back below is
		// valid.
		if(tabs[position] != null){
			v = tabs[position];
		}else if(viewCreater != null){
			v = viewCreater.createViewAt(position);		
			tabs[position] = v;
		}else{
			v = (ListView) inflater.inflate(R.layout.g_single_listview, null);
			NetJSONAdapter adapter = adapters.get(position);
			((ListView)v).setAdapter(adapter);
			// An adapter is loaded only if it holds no rows yet, so a page whose adapter already
			// has data does not fetch again.
			if(adapter.getCount() == 0){
				adapter.refresh();
			}
			tabs[position] = v;
		}
		container.addView(v);
		return v;
	}
	
	public interface ViewCreater {
		int getCount();

		View createViewAt(int index);
	}
	
	
}
