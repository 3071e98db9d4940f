// Stand-in for the in-house framework net.duohuo.dhroid: parameters DhNet adds to every request.
package net.duohuo.dhroid.net;

import java.util.Map;

public abstract class GlobalParams {
	public abstract Map<String, String> getGlobalParams();
}
