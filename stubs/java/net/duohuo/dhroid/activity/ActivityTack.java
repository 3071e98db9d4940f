// Stand-in for the in-house framework net.duohuo.dhroid: the list of open activities, newest last.
package net.duohuo.dhroid.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityTack {
	private static final ActivityTack instance = new ActivityTack();

	public List<Activity> activityList = new ArrayList<Activity>();

	public static ActivityTack getInstanse() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.remove(activity);
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}
}
