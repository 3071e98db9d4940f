/*
 * Forwards the launching intent's "jumpurl" extra to JumpUtil.jumpIn, then finishes.
 */
package net.duohuo.magapp.activity.base;

import android.app.Activity;
import android.os.Bundle;

import net.duohuo.magapp.util.JumpUtil;

/**
 * The push notification's target: opens its "jumpurl" and closes.
 */
public class JumpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JumpUtil.jumpIn(this, getIntent().getStringExtra("jumpurl"));
		// Finishing inside onCreate means no screen of this activity is ever drawn.
		finish();
	}
}
