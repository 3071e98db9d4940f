/*
 * Pull-to-refresh and load-more list built on ScrollListView, with the same drag-progress display
 * and item-click jump as the grid view in this package. The header is added in the constructor but
 * the footer only in setAdapter, so setAdapter must run before any bottom hook touches footBox.
 * The release hooks return whether loading started. The bottom hook triggers at progress 0.8 and
 * requests a page only while the adapter has more. Any INetAdapter's load-success callback
 * collapses both boxes.
 */
package net.duohuo.magapp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import net.duohuo.dhroid.activity.ActivityTack;
import net.duohuo.dhroid.adapter.BeanAdapter;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.DhUtil;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.uikit.view.ScrollListView;

import org.json.JSONObject;

public class MagListView extends ScrollListView {

	/**
	 * Set only outside the layout editor; setAdapter uses it to inflate the footer.
	 */
	Context mContext;
	ListAdapter adapter;

	boolean isbottomAnim = false;

	ViewGroup topBox;

	ViewGroup footBox;

	public MagListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			mContext = context;
			View headV = LayoutInflater.from(mContext).inflate(R.layout.list_refresh_head, null);
			topBox = (ViewGroup) headV.findViewById(R.id.box);
			addHeaderView(headV);
		}
	}

	public INetAdapter getNetAdapter() {
		return (INetAdapter) adapter;
	}

	public void setAutoLoad() {
		this.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Same end-of-list test as the grid; 1.0 clears the 0.8 bottom threshold, so the
				// footer shows loading and the next page is requested.
				if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 10 && getNetAdapter() != null && getNetAdapter().hasMore()) {
					isbottomAnim = true;
					onBottomUp((float) 1.0);
				}
			}
		});
	}

 
	@Override
	@SuppressWarnings("deprecation")
	public void setAdapter(ListAdapter adapter) {
		// Each setAdapter call inflates and adds a footer and points footBox at it. The collapse
		// calls below need footBox set, and onUpdateTop needs the header from the constructor.
		View footV = LayoutInflater.from(mContext).inflate(R.layout.list_more_view, null);
		footBox = (ViewGroup) footV.findViewById(R.id.box);
		addFooterView(footV);
		onUpdateTop(0);
		onUpdaetBottom(0);
		super.setAdapter(adapter);
		this.adapter = adapter;
		if (adapter instanceof BeanAdapter) {
			final BeanAdapter beanadapter = (BeanAdapter) adapter;
			if (beanadapter.getJumpClazz() != null) {
				setOnItemClickListener(new OnItemClickListener() {
					@Override
					@SuppressLint("NewApi")
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						BeanAdapter adapter = beanadapter;
						Intent it = new Intent(getContext(), adapter.getJumpClazz());
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						adapter.getJumpKey();

						// The header count is subtracted to get the adapter index; a tap on the
						// header gives a negative index and is ignored.
						if (position - getHeaderViewsCount() >= 0) {
							JSONObject jo = (JSONObject) adapter.getTItem(position - getHeaderViewsCount());
							if (jo != null) {
								// A failure reading the JSON field is swallowed, so the activity
								// still starts without that extra.
								try {
									it.putExtra(adapter.getJumpAs(), JSONUtil.getString(jo, adapter.getJumpKey()));
								} catch (Exception e) {
								}
								// Starts from this view's context when it is an Activity or no
								// activities are tracked; otherwise starts from the most recently
								// tracked activity.
								if (getContext() instanceof Activity || ActivityTack.getInstanse().activityList.size() <= 0) {
									getContext().startActivity(it);
								} else {
									if (ActivityTack.getInstanse().activityList.size() > 0) {
										Activity ac = ActivityTack.getInstanse().activityList.get(ActivityTack.getInstanse().activityList.size() - 1);
										ac.startActivity(it);
									}
								}
							}
						}
					}
				});
			}
		}

		// Unlike the grid, any INetAdapter gets the collapse-on-success callback, not only
		// NetJSONAdapter.
		if (adapter instanceof INetAdapter) {
			INetAdapter netadapter = (INetAdapter) adapter;
			netadapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {

				@Override
				public void callBack(Response response) {
					onUpdateTop(0);
					onUpdaetBottom(0);
				}
			});
		}
	}

	@Override
	public void onUpdateTop(float process) {
		if (process > 1) {
			process = 1;
		}

		// Height reaches twice 60dp at full progress; e.g. process 0.25 gives 30dp.
		float height = DhUtil.dip2px(getContext(), 60) * process * 2;
		ViewGroup.LayoutParams params = topBox.getLayoutParams();
		params.height = (int) height;
		topBox.setLayoutParams(params);
		topBox.findViewById(R.id.array).setVisibility(View.VISIBLE);
		topBox.findViewById(R.id.progressBar).setVisibility(View.GONE);

		// After scaling by 1.2, raw progress of about 0.83 or more turns the arrow a full 180° and
		// shows the release tip; e.g. 0.5 rotates 108°.
		process = process * 1.2f;
		if (process > 1) {
			process = 1f;
		}

		ViewHelper.setRotation(topBox.findViewById(R.id.array), 180 * process);
		TextView textV = (TextView) topBox.findViewById(R.id.tips);
		textV.setText(process >= 1 ? "松开刷新" : "下拉刷新");
	}

	@Override
	public void onUpdaetBottom(float process) {
		if (process > 1) {
			process = 1;
		}

		// Same sizing, rotation and tip logic as onUpdateTop, applied to the footer box with its
		// own tip texts.
		float height = DhUtil.dip2px(getContext(), 60) * process * 2;
		ViewGroup.LayoutParams params = footBox.getLayoutParams();
		params.height = (int) height;
		footBox.setLayoutParams(params);
		footBox.findViewById(R.id.array).setVisibility(View.VISIBLE);
		footBox.findViewById(R.id.progressBar).setVisibility(View.GONE);

		process = process * 1.2f;
		if (process > 1) {
			process = 1f;
		}

		ViewHelper.setRotation(footBox.findViewById(R.id.array), 180 * process);
		TextView textV = (TextView) footBox.findViewById(R.id.tips);
		textV.setText(process >= 1 ? "松开加载更多" : "上拉加载更多");
	}

	@Override
	public boolean onTopUp(float process) {
		boolean isloading = false;
		// Release loads at the same 1/1.2 point where the tip switched; below it the header
		// collapses.
		if (process * (float) 1.2 >= 1) {
			isloading = true;
			topBox.findViewById(R.id.array).setVisibility(View.GONE);
			topBox.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			float height = DhUtil.dip2px(getContext(), 60);
			ViewGroup.LayoutParams params = topBox.getLayoutParams();
			params.height = (int) height;
			topBox.setLayoutParams(params);
			((TextView) topBox.findViewById(R.id.tips)).setText("加载中...");
			getNetAdapter().refresh();
		} else {
			onUpdateTop(0);
		}
		// True only when a refresh was requested and the header was left in its loading state.
		return isloading;
	}

	@Override
	public boolean onBottomUp(float process) {
		boolean isloading = false;
		// Threshold is raw progress 0.8, slightly below the roughly 0.83 at which the footer tip
		// switches to its release text.
		if (process >= 0.8) {
			isloading = true;
			footBox.findViewById(R.id.array).setVisibility(View.GONE);
			footBox.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			float height = DhUtil.dip2px(getContext(), 60);
			ViewGroup.LayoutParams params = footBox.getLayoutParams();
			params.height = (int) height;
			footBox.setLayoutParams(params);
			((TextView) footBox.findViewById(R.id.tips)).setText("加载中...");


			// With no more pages the footer collapses at once instead of staying in its loading
			// state, yet isloading is still returned as true.
			if (getNetAdapter().hasMore()) {
				getNetAdapter().showNext();
			} else {
				onUpdaetBottom(0);
			}
 
		} else {
			onUpdaetBottom(0);
		}
		return isloading;
	}
}
