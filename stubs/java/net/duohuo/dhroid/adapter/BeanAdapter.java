// Stand-in for the in-house framework net.duohuo.dhroid: a list adapter over a list of beans, one inflated layout per row.
package net.duohuo.dhroid.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BeanAdapter<T> extends BaseAdapter {
	protected Context mContext;
	// package-private state, so it never shadows names in the app's anonymous subclasses
	final List<T> values = new ArrayList<T>();
	final int layoutId;
	final LayoutInflater inflater;
	final SparseArray<InViewClickListener> inViewListeners = new SparseArray<InViewClickListener>();

	public BeanAdapter(Context context, int layoutId) {
		this.mContext = context;
		this.layoutId = layoutId;
		this.inflater = LayoutInflater.from(context);
	}

	public abstract void bindView(View itemV, int position, T item);

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View itemV = convertView != null ? convertView : inflater.inflate(layoutId, parent, false);
		final T item = getTItem(position);
		bindView(itemV, position, item);
		ViewHolder holder = ViewHolder.getHolder(itemV);
		for (int i = 0; i < inViewListeners.size(); i++) {
			final InViewClickListener listener = inViewListeners.valueAt(i);
			View v = holder.getView(inViewListeners.keyAt(i));
			if (v != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.OnClickListener(itemV, v, position, item);
					}
				});
			}
		}
		return itemV;
	}

	public void setOnInViewClickListener(int viewId, InViewClickListener listener) {
		inViewListeners.put(viewId, listener);
	}

	@Override
	public int getCount() {
		return values.size();
	}

	/** The item at position, or null outside the list. */
	public T getTItem(int position) {
		return position >= 0 && position < values.size() ? values.get(position) : null;
	}

	@Override
	public Object getItem(int position) {
		return getTItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void clear() {
		values.clear();
		notifyDataSetChanged();
	}

	public void addAll(List<T> list) {
		if (list != null) {
			values.addAll(list);
		}
		notifyDataSetChanged();
	}

	/** The activity a row tap opens; none is ever set. */
	public Class getJumpClazz() {
		return null;
	}

	public String getJumpKey() {
		return null;
	}

	public String getJumpAs() {
		return null;
	}

	public interface InViewClickListener {
		void OnClickListener(View parentV, View v, Integer position, Object values);
	}

	/** Child views of a row by id, cached in the row's tag. */
	public static class ViewHolder {
		private final View root;
		private final SparseArray<View> views = new SparseArray<View>();

		private ViewHolder(View root) {
			this.root = root;
		}

		public static ViewHolder getHolder(View itemV) {
			Object tag = itemV.getTag();
			if (tag instanceof ViewHolder) {
				return (ViewHolder) tag;
			}
			ViewHolder holder = new ViewHolder(itemV);
			if (tag == null) {
				itemV.setTag(holder);
			}
			return holder;
		}

		public View getView(int id) {
			View v = views.get(id);
			if (v == null) {
				v = root.findViewById(id);
				views.put(id, v);
			}
			return v;
		}
	}
}
