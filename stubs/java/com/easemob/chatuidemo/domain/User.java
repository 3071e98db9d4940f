// Stand-in for the Easemob chat demo's contact bean User.
package com.easemob.chatuidemo.domain;

public class User {
	private String username, nick, header;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
}
