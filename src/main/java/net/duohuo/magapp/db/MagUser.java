/*
 * A plain record of a user's face url, id, account, nickname, pswd and token. It has only setters;
 * no code in it reads the fields back.
 */
package net.duohuo.magapp.db;

/**
 * The logged-in account kept in the local database (DhDB), one row per userid.
 */
public class MagUser {
	private String faceurl;
	private String userid;
	private String account;
	private String nickname;
	private String pswd;
	private String token;

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPswd(String pswd) {
		this.pswd = pswd;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
