// Stand-in for the Umeng push SDK's obfuscated class aD, kept for its nested exception type e.
package com.umeng.message.proguard;

public class aD {
	public static class e extends Exception {
		public e(String message) {
			super(message);
		}
	}
}
