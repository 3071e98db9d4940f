/*
 * Shows a forum's thread list in three swipeable tabs and lets a logged-in user start a new post
 * in that forum. Each tab has its own network list adapter, differing only in the order parameter,
 * wrapped in an animation adapter and attached to a list view when the pager creates that page.
 * The first tab's load callback stores the forum object, renames the screen, may hide the post
 * action and fills the shared ad header views. The header array must be filled before the pager
 * adapter is set, because page creation and that callback both read it.
 */
package net.duohuo.magapp.activity.discuss;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.adapter.BeanAdapter;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.magapp.VF;
import net.duohuo.magapp.activity.adapter.MySwingBottomAdapter;
import net.duohuo.magapp.activity.adapter.SimplePageAdapter;
import net.duohuo.magapp.activity.base.MagBaseActivity;
import net.duohuo.magapp.activity.login.LoginActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.magapp.util.JumpUtil;
import net.duohuo.magapp.util.TextFaceUtil;
import net.duohuo.magapp.view.MagListView;
import net.duohuo.magapp.view.SecTabView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussListActivity extends MagBaseActivity {

	@InjectExtra(name = "fid")
	String fid;
	@InjectExtra(name = "title", def = "列表")
	String title;
	@InjectView(id = R.id.sec_tab_view)
	SecTabView secTabView;
	@InjectView(id = R.id.page)
	ViewPager pageV;
	JSONObject forum;
	View[] headVs;

	LayoutInflater inflater;

	List<MySwingBottomAdapter> adapters;

	SimplePageAdapter pageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_tab_page);
		setTitle(title);
		// Posting requires login; the new screen gets this forum's fid and the loaded forum name,
		// or the intent title if the forum has not loaded yet.
		setNaviAction("发帖", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserPerference.checkLogin(getActivity(),
						new LoginActivity.LoginCallBack() {

							@Override
							public void onLoginSuccess() {
								Intent it = new Intent(getActivity(),
										DiscussPostActivity.class);
								it.putExtra("fid", fid);
								if (forum != null) {
									it.putExtra("title",
											JSONUtil.getString(forum, "name"));
								} else {
									it.putExtra("title", title);
								}
								startActivity(it);
							}

							@Override
							public void onLoginFail() {
							}
						});
			}
		});

		inflater = LayoutInflater.from(this);
		// Tab labels, in the same order as the order values used for each page's request.
		JSONArray array = new JSONArray();
		JSONObject jo = new JSONObject();
		try {
			jo.put("name", "全部");
			array.put(jo);
			JSONObject jo1 = new JSONObject();
			jo1.put("name", "最新");
			array.put(jo1);
			JSONObject jo2 = new JSONObject();
			jo2.put("name", "热门");
			array.put(jo2);
		} catch (Exception e1) {
		}
		secTabView.addTabs(array);
		secTabView.bindPage(pageV);
		adapters = new ArrayList<MySwingBottomAdapter>();
		// Empty, "new" and "hot" are sent as the order parameter for tabs 0, 1 and 2.
		final String order[] = { "", "new", "hot" };
		// Only the adapter at this position registers the load callback, so forum details and ads
		// are read from the first tab's response alone.
		final int index = 0;
		for (int i = 0; i < 3; i++) {
			NetJSONAdapter adapter = new NetJSONAdapter("http://app.forum.example/s_bbs_contentlist", this,
					R.layout.discuss_list_item) {
				@Override
				public void bindView(View itemV, final int position, JSONObject item) {
					super.bindView(itemV, position, item);
					TextView content = (TextView) BeanAdapter.ViewHolder.getHolder(itemV)
							.getView(R.id.content);
					try {
						// The cast relies on the data builder below having replaced every title
						// string with a SpannableString.
						content.setText((SpannableString) item.get("title"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			adapter.setDataBulider(new NetJSONAdapter.DataBulider() {

				@Override
				public JSONArray onDate(Response response) {
					// Pinned threads (istop == 1) get their title decorated by spanDiscussTop;
					// every other title is wrapped as a plain SpannableString so bindView can cast
					// it either way.
					JSONArray list = response.jSONArrayFrom("list");
					for (int j = 0; j < list.length(); j++) {
						try {
							JSONObject jo = list.getJSONObject(j);
							if (JSONUtil.getInt(jo, "istop") == 1) {
								jo.put("title",
										TextFaceUtil.spanDiscussTop(JSONUtil
												.getString(jo, "title")));
							} else {
								SpannableString ss = new SpannableString(jo
										.getString("title"));
								jo.put("title", ss);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					return list;
				}
			});
			adapter.addField("pubdate", R.id.time, VF.neartime);
			adapter.addparam("fid", fid);
			adapter.addparam("order", order[i]);
			adapter.addField("faceurl", R.id.head);
			adapter.addField("username", R.id.name);
			adapter.addField("click", R.id.renqi);
			adapter.fromWhat("list");
			adapter.showProgressOnFrist(false);
			MySwingBottomAdapter swingBottomInAnimationAdapter = new MySwingBottomAdapter(
					adapter);
			adapters.add(swingBottomInAnimationAdapter);
			if (i == index) {
				adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {

					@Override
					public void callBack(Response response) {
						// The forum == null check makes the title, action visibility and ad setup
						// run once, on the first successful load, not on every refresh or page
						// load.
						if (response.isSuccess() && forum == null) {
							JSONObject jo = response.jSON();
							try {
								forum = jo.getJSONObject("forum");
								if (forum != null) {
									setTitle(forum.getString("name"));

									if (JSONUtil.getInt(forum,
											"notallowcreate", 0) == 1) {
										findViewById(R.id.navi_action_text)
												.setVisibility(View.GONE);
									}
								}

								JSONArray array = jo.getJSONArray("jump_j13");
								if (array != null && array.length() > 0) {
									// pick a time-based starting ad for each page header
									long time = System.currentTimeMillis();
									for (int j = 0; j < headVs.length; j++) {
										View v = headVs[j];
										// Offsetting by the current time varies the starting ad
										// per load, and adding j gives neighbouring pages
										// consecutive ads: with 3 ads and time % 3 == 1, pages 0,
										// 1, 2 get ads 1, 2, 0.
										JSONObject ad = array.getJSONObject((int) ((j + time) % array.length()));
										// The ad object is stored as the tag so adclick can read
										// it when the header is tapped.
										v.setTag(ad);
										v.findViewById(R.id.layout).setVisibility(View.VISIBLE);
										ViewUtil.bindView(v.findViewById(R.id.img), ad.getString("picurl"), VF.op_write);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}

		}
		pageAdapter = new SimplePageAdapter(getActivity(),
				new SimplePageAdapter.ViewCreater() {

					@Override
					public int getCount() {
						return 3;
					}

					@Override
					public View createViewAt(int po) {
						// Called by the pager whenever a page view is needed, so a page may be
						// built more than once.
						MagListView v = (MagListView) inflater.inflate(
								R.layout.g_single_listview, null);
						View headV = headVs[po];
						// A header recreated for a new list may still belong to the old one;
						// Android refuses to add a view that already has a parent, so it is
						// detached first.
						ViewGroup paraentV = (ViewGroup) headV.getParent();
						if (paraentV != null) {
							paraentV.removeView(headV);
						}
						v.addHeaderView(headVs[po]);
						MySwingBottomAdapter  adapter = adapters.get(po);
						// Creating the page starts its first load; for page 0 this fires the forum
						// and ad callback.
						adapter.refresh();
						adapter.setListView(v);
						JumpUtil.jumpAdapter(getActivity(),v,adapter.getAdapter());
						v.setHeaderDividersEnabled(false);
						v.setAutoLoad();
						v.setAdapter(adapter);
						return v;
					}
				});
		
		// Filled before setAdapter so createViewAt and the load callback never see a null array;
		// its length follows the page count of 3.
		headVs = new View[pageAdapter.getCount()];
		for (int i = 0; i < headVs.length; i++) {
			View headV = inflater.inflate(R.layout.discuss_head_ad, null);
			headVs[i] = headV;
			headVs[i].setOnClickListener(adclick);
		}
		pageV.setAdapter(pageAdapter);
	}

	View.OnClickListener adclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Headers keep a null tag until ads arrive, so taps before then, or when the response
			// has no ads, do nothing.
			JSONObject jo = (JSONObject) v.getTag();
			if(jo!=null){
				JumpUtil.jump(getActivity(),jo);
			}
		}
	};
}
