/*
 * Shows two paged lists of a user's network, follows and fans, as tabs in a ViewPager; with no
 * userid extra, the list is the logged-in user's own. onCreate builds the two tab labels, then one
 * NetJSONAdapter per endpoint with the same row layout and fields, then a SimplePageAdapter whose
 * ViewCreater inflates one list page per index. Each page's index is stored as its list's tag.
 * Both the row click listener and the in-row chat button read that tag to pick which item field
 * names the other user: "userid" on page 0 and "fansid" on page 1. The adapters list must be
 * filled before the pager gets its adapter, because createViewAt indexes into it.
 */
package net.duohuo.magapp.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.easemob.chatuidemo.activity.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import net.duohuo.dhroid.adapter.BeanAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.util.ViewUtil;
import net.duohuo.magapp.VF;
import net.duohuo.magapp.activity.adapter.SimplePageAdapter;
import net.duohuo.magapp.activity.base.MagBaseActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.perference.UserPerference;
import net.duohuo.magapp.util.MagIUtil;
import net.duohuo.magapp.view.MagListView;
import net.duohuo.magapp.view.SecTabView;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFriendListActivity extends MagBaseActivity {
	@InjectExtra(name = "userid")
	String userid;
	SimplePageAdapter pageAdapter;
	@InjectView(id = R.id.sec_tab_view)
	SecTabView secTabView;
	@InjectView(id = R.id.page)
	ViewPager pageV;
	@InjectExtra(name = "title", def = "列表")
	String title;
	@Inject
	UserPerference perference;

	List<NetJSONAdapter> adapters;

	LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_tab_page);
		// The title names someone else's network only when a non-empty userid differs from the
		// stored uid; a missing extra counts as the own account.
		setTitle(!TextUtils.isEmpty(userid)&&!userid.equals(perference.uid) ? "TA的人脉":"我的人脉");
		inflater = LayoutInflater.from(this);
		JSONArray array = new JSONArray();
		JSONObject jo = new JSONObject();
		// Any exception is swallowed, and the tab array keeps whatever entries were added before
		// the failure.
		try {
			jo.put("name", "关注");
			array.put(jo);
			JSONObject jo1 = new JSONObject();
			jo1.put("name", "粉丝");
			array.put(jo1);
		} catch (Exception e) {
		}
		secTabView.addTabs(array);
		secTabView.bindPage(pageV);
		adapters = new ArrayList<NetJSONAdapter>();

		// Array index i matches the tab order and the tag set in createViewAt: 0 is the follow
		// list and 1 is the fans list.
		String[] api = { "http://app.host.example/s_user_attentionlist", "http://app.host.example/s_user_fanslist" };

		NetJSONAdapter adapter;
		// The count of 2 must stay equal to the api array length and to getCount below, because
		// createViewAt calls adapters.get(po).
		for (int i = 0; i < 2; i++) {
			adapter = new NetJSONAdapter(api[i], this, R.layout.user_friend_item) {
				@Override
				public void bindView(View itemV, int position, JSONObject item) {
					
					super.bindView(itemV, position, item);
					BeanAdapter.ViewHolder holder = BeanAdapter.ViewHolder.getHolder(itemV);
					ImageView sexV = (ImageView) holder.getView(R.id.sex);
					MagIUtil.setSexView(sexV, item);
				}
			};

			adapter.addParam("userid", userid);
			adapter.addField("faceurl",R.id.head, VF.op_write);
			adapter.addField("username", R.id.name);
			adapter.addField("signature", R.id.des);
			//私聊
			adapter.setOnInViewClickListener(R.id.talk, new BeanAdapter.InViewClickListener() {
				@Override
				public void OnClickListener(View parentV, View v, Integer position, Object values) {
					// Reads the 0 or 1 page index that createViewAt stored on the list holding
					// this row, and uses it to pick the id field as the row click does.
					int tag = (Integer) ((ViewGroup) parentV.getParent()).getTag();
					String s = tag == 0 ? "userid" : "fansid";
					JSONObject jo = (JSONObject) values;
					Intent it = new Intent(getActivity(), ChatActivity.class);
					it.putExtra("userId", JSONUtil.getString(jo, s));
					startActivity(it);
				}
			});
			adapter.fromWhat("list");
			adapter.showProgressOnFrist(false);
			adapters.add(adapter);
		}
		pageAdapter = new SimplePageAdapter(getActivity(), adapters);
		// Each page view is built on demand; every createViewAt call refreshes that page's adapter
		// before attaching it, so a page the pager builds again loads its data again.
		pageAdapter = new SimplePageAdapter(getActivity(), new SimplePageAdapter.ViewCreater() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public View createViewAt(int po) {
				ViewGroup v = (ViewGroup) inflater.inflate(R.layout.include_listview, null);
				NetJSONAdapter adapter = adapters.get(po);
				adapter.refresh();
				ListView listv = (ListView) v.findViewById(R.id.listview);
				listv.setHeaderDividersEnabled(false);
				listv.setOnItemClickListener(itemclick);
				// The tag is the only link from a list back to its page; itemclick and the chat
				// button both read it.
				listv.setTag(po);
				listv.setEmptyView(v.findViewById(R.id.listview_empty));
				ViewUtil.bindView(v.findViewById(R.id.list_empty_text),po==0?"暂无关注":"暂无粉丝");
				listv.setAdapter(adapter);
				return v;
			}
		});
		pageV.setAdapter(pageAdapter);

	}

	AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The cast assumes the include_listview list is a MagListView. getNetAdapter is used
			// together with the header offset, so with one header, position 2 reads item 1.
			MagListView listV = (MagListView) parent;
			int tag = (Integer) listV.getTag();
			String key = tag==0?"userid":"fansid";
			NetJSONAdapter adapter = (NetJSONAdapter) listV.getNetAdapter();
			if (position - listV.getHeaderViewsCount() >= 0) {
				JSONObject jo = adapter.getTItem(position - listV.getHeaderViewsCount());
				Intent it = new Intent(getActivity(), UserHomeActivity.class);
				it.putExtra("userid", JSONUtil.getString(jo, key));
				startActivity(it);
			}
		}
	};
}
