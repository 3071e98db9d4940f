// Stand-in for the in-house framework net.duohuo.dhroid: formats bound values and picks image options by type name.
package net.duohuo.dhroid.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public interface ValueFix {
	Object fix(Object value, String type);

	DisplayImageOptions imageOptions(String type);
}
