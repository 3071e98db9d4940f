// Stand-in for the in-house framework net.duohuo.dhroid: a BeanAdapter of JSONObjects loaded page by page (p/step) through DhNet.
package net.duohuo.dhroid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetJSONAdapter extends BeanAdapter<JSONObject> implements INetAdapter {
	// package-private state, so it never shadows names in the app's anonymous subclasses
	final String api;
	final Map<String, Object> params = new LinkedHashMap<String, Object>();
	final List<FieldMap> fields = new ArrayList<FieldMap>();
	final List<LoadSuccessCallBack> callBacks = new ArrayList<LoadSuccessCallBack>();
	final List<LoadSuccessCallBack> tempCallBacks = new ArrayList<LoadSuccessCallBack>();
	String fromWhat = "list";
	boolean single, progressOnFirst = true, loadedOnce, more = true, loading;
	int pageNo;
	int loadSeq;
	CachePolicy policy;
	DataBulider dataBulider;

	public NetJSONAdapter(String api, Context context, int layoutId) {
		super(context, layoutId);
		this.api = api;
	}

	public void addField(String key, int viewId) {
		addField(new FieldMap(key, viewId));
	}

	public void addField(String key, int viewId, String type) {
		addField(new FieldMap(key, viewId, type));
	}

	public void addField(FieldMap fieldMap) {
		fields.add(fieldMap);
	}

	/** Binds each field's value into its view; subclasses call this first. */
	@Override
	public void bindView(View itemV, int position, JSONObject item) {
		ViewHolder holder = ViewHolder.getHolder(itemV);
		for (FieldMap field : fields) {
			View v = holder.getView(field.getRefId());
			if (v == null) {
				continue;
			}
			Object value = item == null || item.isNull(field.getKey()) ? null : item.opt(field.getKey());
			ViewUtil.bindView(v, field.fix(itemV, position, value, item), field.getType());
		}
	}

	/** A null value removes the parameter. */
	public void addparam(String key, Object value) {
		if (value == null) {
			params.remove(key);
		} else {
			params.put(key, value);
		}
	}

	public void addParam(String key, Object value) {
		addparam(key, value);
	}

	/** The key of the item array in the response. */
	public void fromWhat(String key) {
		this.fromWhat = key;
	}

	/** One page only. */
	public void singleList() {
		this.single = true;
	}

	public void showProgressOnFrist(boolean show) {
		this.progressOnFirst = show;
	}

	public void useCache(CachePolicy policy) {
		this.policy = policy;
	}

	public void setDataBulider(DataBulider dataBulider) {
		this.dataBulider = dataBulider;
	}

	@Override
	public void refresh() {
		load(1, progressOnFirst && !loadedOnce);
	}

	@Override
	public void showNext() {
		if (!loading) {
			load(pageNo + 1, progressOnFirst && !loadedOnce);
		}
	}

	@Override
	public void showNextInDialog() {
		if (!loading) {
			load(pageNo + 1, true);
		}
	}

	/** Page 1 replaces the items, later pages append; a newer refresh drops older answers. */
	private void load(final int page, boolean dialog) {
		if (TextUtils.isEmpty(api)) {
			return;
		}
		final int seq = ++loadSeq;
		loading = true;
		DhNet net = new DhNet(api);
		for (Map.Entry<String, Object> e : params.entrySet()) {
			net.addParam(e.getKey(), e.getValue());
		}
		net.addParam(Const.netadapter_page_no, page);
		net.addParam(Const.netadapter_step, Const.netadapter_step_default);
		if (policy != null) {
			net.useCache(policy);
		}
		net.doGet(dialog, null, new NetTask(mContext) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				onLoaded(seq, page, response);
			}

			@Override
			public void onErray(Response response) {
				onLoaded(seq, page, response);
			}
		});
	}

	private void onLoaded(int seq, int page, Response response) {
		if (seq != loadSeq) {
			return;
		}
		// the cached answer of POLICY_CACHE_AndRefresh comes first; the fetched one follows
		if (!response.isCache || policy != CachePolicy.POLICY_CACHE_AndRefresh) {
			loading = false;
			loadedOnce = true;
		}
		if (response.isSuccess()) {
			JSONArray array = dataBulider != null ? dataBulider.onDate(response) : response.jSONArrayFrom(fromWhat);
			if (page == 1) {
				values.clear();
			}
			pageNo = page;
			more = !single && array != null && array.length() >= Const.netadapter_step_default;
			addAll(array);
		}
		for (LoadSuccessCallBack callBack : new ArrayList<LoadSuccessCallBack>(callBacks)) {
			callBack.callBack(response);
		}
		List<LoadSuccessCallBack> temps = new ArrayList<LoadSuccessCallBack>(tempCallBacks);
		tempCallBacks.clear();
		for (LoadSuccessCallBack callBack : temps) {
			callBack.callBack(response);
		}
	}

	@Override
	public Boolean hasMore() {
		return more;
	}

	/** The 1-based page of the last load (0 before any). */
	public int getPageNo() {
		return pageNo;
	}

	@Override
	public void setOnLoadSuccess(LoadSuccessCallBack callBack) {
		callBacks.add(callBack);
	}

	@Override
	public void removeOnLoadSuccess(LoadSuccessCallBack callBack) {
		callBacks.remove(callBack);
		tempCallBacks.remove(callBack);
	}

	/** A callback that fires once, after the next load. */
	@Override
	public void setOnTempLoadSuccess(LoadSuccessCallBack callBack) {
		tempCallBacks.add(callBack);
	}

	public void addAll(JSONArray array) {
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			if (jo != null) {
				values.add(jo);
			}
		}
		notifyDataSetChanged();
	}

	/** The item's "id" as a long; 0 if it has none. */
	@Override
	public long getItemId(int position) {
		JSONObject jo = getTItem(position);
		return jo == null ? 0 : jo.optLong("id", 0);
	}

	@Override
	public String getTag() {
		return null;
	}

	/** Builds the items of one loaded page from its response, in place of the fromWhat array. */
	public interface DataBulider {
		JSONArray onDate(Response response);
	}
}
