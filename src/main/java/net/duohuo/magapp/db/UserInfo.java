/*
 * A plain record of an id, a face url and a name; only the id can be read back.
 */
package net.duohuo.magapp.db;

/**
 * A user's cached profile (DhDB), one row per id.
 */
public class UserInfo {
	private String id;
	private String faceurl;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public void setName(String name) {
		this.name = name;
	}
}
