/*
 * Shows a titled list whose rows come from a JSON endpoint. A NetJSONAdapter reads the "data"
 * array, binds each item's "name" to a row and starts loading, and then JumpUtil attaches tap
 * handling to the list and adapter.
 */
package net.duohuo.magapp.activity;

import android.os.Bundle;

import net.duohuo.dhroid.adapter.NetJSONAdapter;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.magapp.activity.base.MagBaseActivity;
import net.duohuo.magapp.aidangjia.R;
import net.duohuo.magapp.util.JumpUtil;
import net.duohuo.magapp.view.MagListView;

public class TestJumpActivity extends MagBaseActivity{

	@InjectView(id=R.id.listview)
	MagListView listV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_list_view);
		setTitle("跳转测试");
		NetJSONAdapter adapter = new NetJSONAdapter("http://app.portal.example/s_index_appaction",getActivity(),R.layout.discuss_cat_item);
		adapter.fromWhat("data");
		adapter.addField("name",R.id.name);
		adapter.refresh();
		listV.setAdapter(adapter);
		JumpUtil.jumpAdapter(getActivity(), listV, adapter);
	}
}
