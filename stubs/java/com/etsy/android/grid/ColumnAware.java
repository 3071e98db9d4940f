// Stand-in for com.etsy.android.grid.ColumnAware, which the served StaggeredGridView 1.0.5 lacks (and never calls).
package com.etsy.android.grid;

public interface ColumnAware {
	void onColumn(int column);
}
