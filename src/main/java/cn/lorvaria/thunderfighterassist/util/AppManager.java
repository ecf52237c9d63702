package cn.lorvaria.thunderfighterassist.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the open activities of the app.
 */
public class AppManager {
	/**
	 * One shared instance, created when the class loads.
	 */
	private static final AppManager instance = new AppManager();
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Removes the activity and finishes it if it is still running.
	 */
	public void finishActivity(Activity activity) {
		// Removes only the first match, and the activity is still finished when it was never
		// added.
		activityStack.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}
}
