/*
 * Grid with a pull-to-refresh header and a load-more footer, built on ScrollGridView. The
 * overridden update hooks take a progress value that sizes the header or footer box, rotates its
 * arrow and switches its tip text. The release hooks check the same threshold: past it the box
 * locks at 60dp with a spinner and the adapter's refresh or showNext runs, and below it the box
 * collapses. When a NetJSONAdapter reports a successful load, both boxes collapse to zero.
 * setAdapter also wires item clicks to open the adapter's jump activity carrying one JSON field.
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
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.DhUtil;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.uikit.view.ScrollGridView;

import org.json.JSONObject;

public class MagGridView extends ScrollGridView {

	ListAdapter adapter;

	boolean isbottomAnim = false;

	ViewGroup topBox;

	ViewGroup footBox;

	public MagGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Header and footer are inflated only outside the layout editor and then collapsed to zero
		// height; every hook below depends on topBox and footBox being set here.
		if (!isInEditMode()) {
			View headV = LayoutInflater.from(context).inflate(R.layout.list_refresh_head, null);
			topBox = (ViewGroup) headV.findViewById(R.id.box);
			addHeaderView(headV);
			View footV = LayoutInflater.from(context).inflate(R.layout.list_more_view, null);
			footBox = (ViewGroup) footV.findViewById(R.id.box);
			addFooterView(footV);
			onUpdateTop(0);
			onUpdaetBottom(0);
		}
 
	}

	/**
	 * Precondition: the adapter must implement INetAdapter, or the cast throws ClassCastException;
	 * it returns null before setAdapter.
	 */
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
				// Fires when the last item is visible, there are more than 10 items and the
				// adapter reports more pages. Passing 1.0 clears the release threshold, so the
				// footer shows loading and the next page is requested.
				if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 10 && getNetAdapter() != null && getNetAdapter().hasMore()) {
					onBottomUp((float) 1.0);
				}
			}
		});
	}

	@Override
	@SuppressWarnings("deprecation")
	public void setAdapter(ListAdapter adapter) {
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

						// Positions count header views, so the header count is subtracted to get
						// the adapter index; a tap on the header gives a negative index and is
						// ignored.
						if (position - getHeaderViewsCount() >= 0) {
							JSONObject jo = (JSONObject) adapter.getTItem(position - getHeaderViewsCount());
							if (jo != null) {
								// Any failure reading the JSON field is swallowed, so the activity
								// still starts, only without that extra.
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

		if (adapter instanceof NetJSONAdapter) {
			NetJSONAdapter netadapter = (NetJSONAdapter) adapter;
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

		// Height reaches twice 60dp at full progress; e.g. process 0.5 gives 60dp.
		float height = DhUtil.dip2px(getContext(), 60) * process * 2;
		ViewGroup.LayoutParams params = topBox.getLayoutParams();
		params.height = (int) height;
		topBox.setLayoutParams(params);
		topBox.findViewById(R.id.array).setVisibility(View.VISIBLE);
		topBox.findViewById(R.id.progressBar).setVisibility(View.GONE);
	   
		// Scaling by 1.2 makes the arrow finish its 180° turn, and the tip switch to the release
		// text, once raw progress reaches 1/1.2, about 0.83; e.g. 0.5 rotates 108°.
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
		textV.setText(process >= 1 ? "松开加载更多" : "下拉加载更多");
 
	}

 

	protected void setSelectionInt(int position){
		throw new AbstractMethodError();
	}
	@Override
	public void onTopUp(float process) {
		// Same 1/1.2 threshold as the arrow, so releasing loads exactly when the release tip was
		// showing; below it the header collapses.
		if (process * (float) 1.2 >= 1) {
			topBox.findViewById(R.id.array).setVisibility(View.GONE);
			topBox.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			float height = DhUtil.dip2px(getContext(), 60);
			ViewGroup.LayoutParams params = topBox.getLayoutParams();
			params.height = (int) height;
			topBox.setLayoutParams(params);
			((TextView) topBox.findViewById(R.id.tips)).setText("加载中...");
			// Needs an INetAdapter; the header stays in its loading state until the load-success
			// callback collapses it.
			getNetAdapter().refresh();
		} else {
			onUpdateTop(0);
		}
	}

	@Override
	public void onBottomUp(float process) {
		if (process * 1.2f >= 1) {
			footBox.findViewById(R.id.array).setVisibility(View.GONE);
			footBox.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
			float height = DhUtil.dip2px(getContext(), 60);
			ViewGroup.LayoutParams params = footBox.getLayoutParams();
			params.height = (int) height;
			footBox.setLayoutParams(params);
			((TextView) footBox.findViewById(R.id.tips)).setText("加载中...");
			// Requests the next page; only a NetJSONAdapter's success callback resets the footer
			// afterwards.
			getNetAdapter().showNext();
		} else {
			onUpdaetBottom(0);
		}
	}

}
