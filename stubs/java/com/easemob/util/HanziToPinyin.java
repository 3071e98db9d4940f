// Stand-in for the Easemob SDK's HanziToPinyin: no pinyin table, so each character is one token whose target is the character itself.
package com.easemob.util;

import java.util.ArrayList;

public class HanziToPinyin {
	private static final HanziToPinyin instance = new HanziToPinyin();

	public static class Token {
		public String source, target;
	}

	public static HanziToPinyin getInstance() {
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		for (int i = 0; input != null && i < input.length(); i++) {
			Token token = new Token();
			token.source = token.target = input.substring(i, i + 1);
			tokens.add(token);
		}
		return tokens;
	}
}
