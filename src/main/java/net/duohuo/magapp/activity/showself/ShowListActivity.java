/*
 * Shows the posts under one label as a grid, loaded with the labelid extra. The title starts as
 * the title extra and is replaced by the response's "laeblname" when that is non-empty. Tapping a
 * cell opens ShowDetailActivity for that post.
 */
package net.duohuo.magapp.activity.showself;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import net.duohuo.dhroid.adapter.INetAdapter;
import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.JSONUtil;
import net.duohuo.dhroid.net.Response;
import net.duohuo.magapp.activity.base.MagBaseActivity;
import net.duohuo.magapp.activity.showself.adapter.ShowPicAdapter;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.view.MagGridView;

public class ShowListActivity extends MagBaseActivity {
	@InjectExtra(name = "labelid")
	String labelid;

	@InjectExtra(name = "title")
	String title;

	@InjectView(id = R.id.grid_view, itemClick = "toDetail")
	MagGridView gridView;

	NetJSONAdapter adapter;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_self_list_view);
		setTitle(title);
		ShowPicAdapter adapter = new ShowPicAdapter(
				"http://app.forum.example/s_wshare_contentlabellist", getActivity());
		adapter.addParam("labelid", labelid);
		adapter.showProgressOnFrist(false);

		// Runs after each successful load; an empty or missing label name keeps the current title.
		adapter.setOnLoadSuccess(new INetAdapter.LoadSuccessCallBack() {
			@Override
			public void callBack(Response response) {
				String labelname = JSONUtil.getString(response.jSON(),
						"laeblname");
				if (!TextUtils.isEmpty(labelname)) {
					setTitle(labelname);
				}
			}
		});
		adapter.refresh();
		gridView.setAdapter(adapter);
		AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(getActivity(), ShowDetailActivity.class);
				// The adapter's item id for the tapped cell is sent as a string under "id", which
				// ShowDetailActivity reads as the post id.
				it.putExtra("id", id+"");
				startActivity(it);
			}
		};
		gridView.setOnItemClickListener(itemclick);
	}

}
