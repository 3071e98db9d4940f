// Stand-in for the Umeng social SDK's Log switch.
package com.umeng.socialize.utils;

public class Log {
	public static boolean LOG = false;
}
