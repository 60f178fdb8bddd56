package zalravik.crosswords_mania.etc;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Remembers the activity now in front, so that code without an activity of its own (the version
 * dialogs of SmappsScanwords) can show a dialog over it. Only activities marked TopActivity count.
 */
public class TopActivityManager implements Application.ActivityLifecycleCallbacks {

	/**
	 * Marker for the activities that may host such dialogs.
	 */
	public interface TopActivity {
	}

	private static TopActivityManager instance;
	// read from the scheduler and timer threads too
	private volatile Activity mTopActivity;

	public static void init(Application application) {
		if (instance == null) {
			instance = new TopActivityManager();
			application.registerActivityLifecycleCallbacks(instance);
		}
	}

	public static TopActivityManager get() {
		return instance;
	}

	/**
	 * The resumed TopActivity, or null while none is in front.
	 */
	public Activity getTopActivity() {
		return mTopActivity;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (activity instanceof TopActivity) {
			mTopActivity = activity;
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (mTopActivity == activity) {
			mTopActivity = null;
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (mTopActivity == activity) {
			mTopActivity = null;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
