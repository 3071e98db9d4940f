/*
 * Home feed of shared posts shown as tabbed grid pages. loadNavi fetches the tab list, and each
 * page's grid is built lazily, backed by an adapter that getAdapter creates once per position and
 * keeps in the adapters map. Position 0 lists newest posts and carries a header gallery, filled
 * from the "jump_16" array of its first page. Position 1 lists hot posts, and any later position
 * lists posts of that tab's label id taken from navis. The camera action asks for login and then
 * opens the posting popup.
 */
package net.duohuo.magapp.activity.showself;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import net.duohuo.dhroid.adapter.BeanAdapter;
import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.util.DhUtil;
import net.duohuo.magapp.VF;
import net.duohuo.magapp.activity.adapter.SimplePageAdapter;
import net.duohuo.magapp.activity.base.MagBaseFragment;
import net.duohuo.magapp.activity.login.LoginActivity;
import net.duohuo.magapp.activity.showself.adapter.ShowPicAdapter;
import net.duohuo.magapp.activity.showself.view.ShowPostPopWindow;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.magapp.util.JumpUtil;
import net.duohuo.magapp.view.MagGridView;
import net.duohuo.magapp.view.SecTabView;
import net.duohuo.uikit.util.IUtil;
import net.duohuo.uikit.view.MyGallery;
import net.duohuo.uikit.view.PageDotView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowselfIndexFragment extends MagBaseFragment {

	@InjectView(id = R.id.page)
	ViewPager pageV;
	
	@InjectView(layout = R.layout.g_head_gallery)
	View headV;

	@InjectView(id = R.id.gallery, inView = "headV", itemClick = "toGalleryDetail")
	MyGallery galleryV;
	/**
	 * Created with an empty url and filled only by the first-page callback of the position 0
	 * adapter.
	 */
	NetJSONAdapter galleryAdapter;

	@InjectView(id = R.id.dots, inView = "headV")
	PageDotView dotV;
	
	@InjectView(id = R.id.sec_tab_view)
	SecTabView secTabView;

	SimplePageAdapter pageAdapter;
	JSONArray navis;
	/**
	 * Created in the loadNavi callback. getAdapter relies on it, so getAdapter may only run after
	 * the tab list has loaded.
	 */
	Map<Integer, NetJSONAdapter> adapters;

	/**
	 * Kept so that createViewAt can inflate pages later.
	 */
	LayoutInflater inflater;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.g_tab_page, null);
		this.inflater = inflater;
		return view;
	}

	@SuppressLint("NewApi")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(getResources().getString(R.string.tab_show_title));
		findViewById(R.id.navi_back).setVisibility(View.GONE);

		secTabView.bindPage(pageV);
		loadNavi();
		setNaviAction(R.drawable.navi_icon_camera, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The posting popup is shown only after login succeeds. A failed login does
				// nothing.
				UserPerference.checkLogin(getActivity(),
						new LoginActivity.LoginCallBack() {

							@Override
							public void onLoginSuccess() {
								ShowPostPopWindow postwin = new ShowPostPopWindow(
										getActivity());
								postwin.showAtLocation(getActivity()
										.getWindow().getDecorView(),
										Gravity.BOTTOM, 0, 0);

							}

							@Override
							public void onLoginFail() {

							}
						});

			}
		});
		galleryAdapter = new NetJSONAdapter("", getActivity(),
				R.layout.show_self_head_item) {

			// The height is computed once per adapter. For example, with a 1080px-wide display and
			// 20dp = 60px: (1080 - 60) * 0.5 = 510, plus 60 gives 570px.
			int height = (int) ((IUtil.getDisplayWidth() - DhUtil.dip2px(
					getActivity(), 20)) * 0.5)
					+ DhUtil.dip2px(getActivity(), 20);

			@Override
			public void bindView(View itemV, int position,
					JSONObject item) {
				super.bindView(itemV, position, item);

				ImageView picV = (ImageView) BeanAdapter.ViewHolder
						.getHolder(itemV).getView(R.id.pic);
				ViewGroup.LayoutParams params = picV.getLayoutParams();
				params.height = height;
				picV.setLayoutParams(params);
			}

		};
		galleryAdapter.addField("picurl",R.id.pic,VF.op_write);
		galleryV.setAdapter(galleryAdapter);
		// At this point the gallery has no items, so the dots are bound to them again after the
		// first page arrives.
		dotV.bindGallery(galleryV, galleryAdapter.getCount());
	}

	
	public void loadNavi() {
		DhNet net = new DhNet("http://app.showcase.example/s_wshare_headerlist");
		net.useCache(CachePolicy.POLICY_CACHE_AndRefresh);
		net.doPost(new NetTask(getActivity()) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				// A tab's position in navis is also its page index, and getAdapter reads a label
				// id by that same index. Each time this callback runs, the adapter map and the
				// pager are rebuilt, which drops the lists loaded before.
				navis = response.jSONArrayFrom("data");
				secTabView.addTabs(navis);
				adapters = new HashMap<Integer, NetJSONAdapter>();
				pageAdapter = new SimplePageAdapter(getActivity(),
						new SimplePageAdapter.ViewCreater() {
							@SuppressLint("NewApi")
							@Override
							public View createViewAt(int po) {
								View v = inflater.inflate(
										R.layout.show_self_grid_view, null);
								
								final MagGridView gridV = (MagGridView)v.findViewById(R.id.grid_view);
								gridV.setAutoLoad();
								
								NetJSONAdapter adapter = getAdapter(po);
								// Loads only when the list is empty, so a page that is made again
								// reuses data already loaded.
								if (adapter.getCount() == 0) {
									adapter.refresh();
								}
								// Only the first page carries the gallery header.
								if(po==0){
									gridV.addHeaderView(headV);
								}
								 
								gridV.setAdapter(adapter);
								return v;

							}

							public int getCount() {
								return navis.length();
							}

						});
				pageV.setAdapter(pageAdapter);
			}

		});

	}

	

	public NetJSONAdapter getAdapter(int po) {
		NetJSONAdapter result;
		if (adapters.containsKey(po)) {
			result = adapters.get(po);
		} else {
			ShowPicAdapter adapter = new ShowPicAdapter(
					po > 1 ? "http://app.showcase.example/s_wshare_contentlabellist"
							: "http://app.showcase.example/s_wshare_contentlist",
					getActivity());

			if (po == 0) {
				adapter.addParam("order", "new");
				adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {

					@Override
					public void callBack(Response response) {
						// Only page 1 of the newest list updates the gallery, and later pages
						// leave it as it is. An empty or missing "jump_16" hides the header box.
						if (adapters.get(0).getPageNo() == 1) {
							JSONArray array = response.jSONArrayFrom("jump_16");
							if (array == null || array.length() == 0) {
								headV.findViewById(R.id.headbox).setVisibility(View.GONE);
								return;
							}
							galleryAdapter.clear();
							galleryAdapter.addAll(array);
							dotV.bindGallery(galleryV, galleryAdapter.getCount());
							headV.findViewById(R.id.headbox).setVisibility(View.VISIBLE);

						}
					}
				});
			} else if (po == 1) {

				adapter.addParam("order", "hot");
			} else {
				adapter.addParam("labelid",
						JSONUtil.getString(JSONUtil.getJSONObjectAt(navis, po),
								"id"));
			}
			// Stored before returning, so the next call for this position returns the same adapter
			// and keeps its pages.
			adapter.showProgressOnFrist(false);
			adapters.put(po, adapter);
			result = adapter;
		}
		return result;
		
	}

	public void toGalleryDetail(AdapterView<?> parent, View view, int position,
			long id) {
		JSONObject jo = galleryAdapter.getTItem(position);
		JumpUtil.jump(getActivity(), jo);
	}
	
	public void refreshGallery(){
		// Moves the gallery one item forward and wraps at the end. For example, with 3 items and
		// item 2 selected, 3 >= 3, so it goes back to 0.
		int po = galleryV.getSelectedItemPosition() + 1;
		if (po >= galleryAdapter.getCount()) {
			po = 0;
		}
		galleryV.setSelection(po, true);
	}

}
