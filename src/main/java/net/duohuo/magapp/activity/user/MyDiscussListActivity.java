/*
 * Shows a user's threads and replies on two swipeable tabs. Two list adapters, one per endpoint,
 * are built up front and share the same field bindings. The pager's view creator hands each page
 * its adapter by index and starts that adapter's first load when the page is built.
 */
package net.duohuo.magapp.activity.user;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.magapp.VF;
import net.duohuo.magapp.activity.adapter.SimplePageAdapter;
import net.duohuo.magapp.activity.base.MagBaseActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.magapp.util.JumpUtil;
import net.duohuo.magapp.view.SecTabView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDiscussListActivity extends MagBaseActivity {

	@InjectExtra(def = "列表", name = "title")
	String title;
	LayoutInflater inflater;
	@InjectView(id = R.id.sec_tab_view)
	SecTabView secTabView;
	
	@InjectView(id=R.id.page)
	ViewPager pageV;
	@Inject
	UserPerference perference;
	@InjectExtra(name="userid")
	String userid;
	SimplePageAdapter pageAdapter;
	List<NetJSONAdapter> adapters;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_tab_page);
		// An empty userid, or one equal to the signed-in uid, gets the own-posts title.
		if(TextUtils.isEmpty(userid)||userid.equals(perference.uid)){
			setTitle("我的帖子");
		}else{
			setTitle("TA的帖子");
		}
		
		inflater = LayoutInflater.from(this);
		JSONArray array = new JSONArray();
		JSONObject jo = new JSONObject();
		try {
			jo.put("name", "最新发布");
			array.put(jo);
			JSONObject jo1 = new JSONObject();
			jo1.put("name", "最新回复");
			array.put(jo1);
		} catch (Exception e) {
		}
		secTabView.addTabs(array);
		
		secTabView.bindPage(pageV);
		
		adapters = new ArrayList<NetJSONAdapter>();
		// Index 0 reads the threads list and index 1 the replies list, and the page creator looks
		// adapters up by this same index.
		for(int i=0;i<2;i++){
			NetJSONAdapter adapter = new NetJSONAdapter(i==0?"http://app.sample.example/s_user_threadslist":"http://app.sample.example/s_user_postslist", MyDiscussListActivity.this, R.layout.discuss_list_item);
			adapter.addParam("userid", userid);
			adapter.addField("pubdate", R.id.time,VF.neartime);
			adapter.addField("faceurl", R.id.head);
			adapter.addField("username", R.id.name);
			adapter.addField("title", R.id.content);
			adapter.addField("click", R.id.renqi);
			adapter.fromWhat("list");
			adapter.showProgressOnFrist(false);
			adapters.add(adapter);
		}
		pageAdapter = new SimplePageAdapter(getActivity(),adapters);
		pageAdapter = new SimplePageAdapter(getActivity(), new SimplePageAdapter.ViewCreater() {
			@Override
			public View createViewAt(int po) {
				ViewGroup v = (ViewGroup) inflater.inflate(R.layout.include_listview, null);
				NetJSONAdapter adapter = adapters.get(po);
				// The load starts here, so a page's data is fetched only once the pager creates
				// that page.
				adapter.refresh();
				ListView listv = (ListView)v.findViewById(R.id.listview);
				listv.setHeaderDividersEnabled(false);
				// The empty view with its text shows while the adapter holds no rows.
				listv.setEmptyView(v.findViewById(R.id.listview_empty));
				ViewUtil.bindView(v.findViewById(R.id.list_empty_text), "暂无帖子");
				listv.setAdapter(adapter);
				JumpUtil.jumpAdapter(getActivity(), listv, adapter);
				return v;
			}

			@Override
			public int getCount() {
				// Must equal both the size of adapters and the two tabs added above.
				return 2;
			}
		});
		pageV.setAdapter(pageAdapter);
	}
}
