// Stand-in for the in-house framework net.duohuo.dhroid: how DhNet uses its response cache.
package net.duohuo.dhroid.net.cache;

public enum CachePolicy {
	/** Answer at once from the last cached body if there is one, then fetch and answer again. */
	POLICY_CACHE_AndRefresh,
	/** Fetch; on a network error answer from the cache if there is one. */
	POLICY_ON_NET_ERROR
}
