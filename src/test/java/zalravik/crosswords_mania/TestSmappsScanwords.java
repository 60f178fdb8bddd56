package zalravik.crosswords_mania;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import zalravik.crosswords_mania.etc.Foreground;

/**
 * The app as the tests run it: Robolectric takes this class, by its name, in place of SmappsScanwords. After each
 * test it empties the app's event bus and stops the app's one-second timer: the tests leave their screens open, and
 * the timer's events would reach the old screens between two tests and post work to the main looper, which
 * Robolectric then runs while it sets up the next test, before that test has an application. It also drops the
 * Foreground watcher, which is kept in a static field and listens to the first application only, so that each
 * test's application starts as a new process would: the start's config and sync run again once the menu is shown.
 */
public class TestSmappsScanwords extends SmappsScanwords implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        getEventBus().clear();
        stopTimer();
        try {
            Field foreground = Foreground.class.getDeclaredField("instance");
            foreground.setAccessible(true);
            foreground.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
