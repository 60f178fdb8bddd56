package zalravik.crosswords_mania.etc;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells when the app as a whole comes to the front or goes to the back. Moving from one of its
 * activities to another pauses one and resumes the next within a moment, so the background is
 * reported only when nothing resumed within CHECK_DELAY after a pause.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

	public interface Listener {
		void onBecameForeground(Activity activity);

		void onBecameBackground(Activity activity);
	}

	public static final long CHECK_DELAY = 500;

	private static Foreground instance;

	// isForeground is read from the timer thread
	private volatile boolean foreground = false;
	private boolean paused = true;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	private Runnable check;

	public static void init(Application application) {
		if (instance == null) {
			instance = new Foreground();
			application.registerActivityLifecycleCallbacks(instance);
		}
	}

	public static Foreground get() {
		return instance;
	}

	public boolean isForeground() {
		return foreground;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		paused = false;
		boolean wasBackground = !foreground;
		foreground = true;
		if (check != null) {
			handler.removeCallbacks(check);
			check = null;
		}
		if (wasBackground) {
			for (Listener l : listeners) {
				l.onBecameForeground(activity);
			}
		}
	}

	@Override
	public void onActivityPaused(final Activity activity) {
		paused = true;
		if (check != null) {
			handler.removeCallbacks(check);
		}
		check = new Runnable() {
			@Override
			public void run() {
				check = null;
				if (foreground && paused) {
					foreground = false;
					for (Listener l : listeners) {
						l.onBecameBackground(activity);
					}
				}
			}
		};
		handler.postDelayed(check, CHECK_DELAY);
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

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
