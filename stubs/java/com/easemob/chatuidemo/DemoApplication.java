// Stand-in for the Easemob chat demo's DemoApplication: the Application base keeping the chat user's name, password and contacts.
package com.easemob.chatuidemo;

import android.app.Application;

import com.easemob.chatuidemo.domain.User;

import java.util.Map;

public class DemoApplication extends Application {
	private static DemoApplication instance;
	private String userName, password;
	private Map<String, User> contactList;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}
}
