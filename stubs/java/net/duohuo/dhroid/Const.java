// Stand-in for the in-house framework net.duohuo.dhroid: global settings the app assigns at start.
package net.duohuo.dhroid;

public class Const {
	/** Request parameter names for the page number and page size of paged lists. */
	public static String netadapter_page_no = "p";
	public static String netadapter_step = "step";
	public static int netadapter_step_default = 20;
	/** Key of the data object in a response body. */
	public static String response_data = "data";
	public static String netadapter_json_timeline = "pubdate";
	public static int DATABASE_VERSION = 22;
	public static int net_pool_size = 30;
	/** Set by the app; this stand-in's DhNet sends each request once. */
	public static boolean net_error_try = true;
	public static String[] ioc_instal_pkg = { "net.duohuo.magapp" };
}
