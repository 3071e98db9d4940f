// Stand-in for the in-house framework net.duohuo.dhroid: maps an item key to a view id of a NetJSONAdapter row.
package net.duohuo.dhroid.adapter;

import android.view.View;

public class FieldMap {
	private final String key;
	private final int refId;
	private final String type;

	public FieldMap(String key, int refId) {
		this(key, refId, null);
	}

	public FieldMap(String key, int refId, String type) {
		this.key = key;
		this.refId = refId;
		this.type = type;
	}

	public String getKey() {
		return key;
	}

	public int getRefId() {
		return refId;
	}

	public String getType() {
		return type;
	}

	/** The value shown in the view; override to change it. */
	public Object fix(View itemV, Integer position, Object value, Object item) {
		return value;
	}
}
