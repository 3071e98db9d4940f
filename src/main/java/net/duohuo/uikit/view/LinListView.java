/*
 * Renders every item of a ListAdapter as a child of this LinearLayout and rebuilds all children
 * whenever the adapter reports a change. Each rebuild pushes the old children onto a stack and
 * hands them back to getView as convert views. Item clicks go through one shared listener, which
 * reads the position stored in each child's tag and passes it to an AdapterView item-click
 * listener.
 */
package net.duohuo.uikit.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.Stack;

public class LinListView extends LinearLayout {
	ListAdapter adapter;
	Stack<View> reuseview ;
	OnClickListener clickListener;
	AdapterView.OnItemClickListener itemClickListener;
	
	LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	public LinListView(Context context,AttributeSet attributeSet) {
		super(context,attributeSet);
		init();
	}
	public LinListView(Context context) {
		super(context);
		init();
		
	}
	private void init(){
		reuseview = new Stack<View>();
		clickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the position that layoutChild stored under the same tag key. The
				// item-click listener receives a null parent view.
				int position = (Integer) v.getTag(-1000098);
				if(itemClickListener!=null){
					itemClickListener.onItemClick(null,v, position, adapter.getItemId(position));
				}
			}
		};
		
	}
	public void setAdapter(ListAdapter adapter){
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				layoutChild();
			}
		});
		layoutChild();
	}
	
	/**
	 * Applies only to children added by the next layoutChild call.
	 */
	public void setChildLayoutParams(LinearLayout.LayoutParams params){
		this.params = params;
	}
	/**
	 * Needs an adapter, so it must not run before setAdapter.
	 */
	public void layoutChild(){
		// current children are recycled as convert views
		for (int i = 0; i <getChildCount(); i++) {
			View v = getChildAt(i);
			reuseview.push(v);
		}
		this.removeAllViews();
		for(int j = 0;j<adapter.getCount();j++){
			View veiw = null;
			// Stack order reverses reuse. With old children A, B and C, item 0 gets C, item 1 gets
			// B and item 2 gets A. If there are fewer items, the spare views stay on the stack.
			if(!reuseview.isEmpty()){
				veiw = adapter.getView(j, reuseview.pop(), null);
			}else{
				veiw = adapter.getView(j, null, null);
			}
			veiw.setTag(-1000098, j);
			veiw.setOnClickListener(clickListener);
			addView(veiw,params);
		}
	}
	
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
		this.itemClickListener = onItemClickListener;
	}
	
	
}
