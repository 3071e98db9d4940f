// Stand-in for the Easemob chat demo's UserDao: contacts are kept in memory for the process.
package com.easemob.chatuidemo.db;

import android.content.Context;

import com.easemob.chatuidemo.domain.User;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserDao {
	private static final Map<String, User> contacts = new ConcurrentHashMap<String, User>();

	public UserDao(Context context) {
	}

	public void saveContactList(List<User> users) {
		contacts.clear();
		for (User user : users) {
			contacts.put(user.getUsername(), user);
		}
	}
}
