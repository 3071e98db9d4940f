// Stand-in for the Easemob chat demo's ChatActivity: a plain screen saying whom the chat is with ("userId" extra); no chat server is reached.
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ChatActivity extends Activity {
	public static ChatActivity activityInstance;
	private String toChatUsername;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toChatUsername = getIntent().getStringExtra("userId");
		TextView textV = new TextView(this);
		textV.setGravity(Gravity.CENTER);
		textV.setText("聊天: " + toChatUsername);
		setContentView(textV);
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityInstance = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (activityInstance == this) {
			activityInstance = null;
		}
	}

	public String getToChatUsername() {
		return toChatUsername;
	}
}
