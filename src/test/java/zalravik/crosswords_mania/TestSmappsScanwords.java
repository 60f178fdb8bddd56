package zalravik.crosswords_mania;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app as the tests run it: Robolectric takes this class, by its name, in place of SmappsScanwords. After each
 * test it empties the app's event bus. The tests leave their screens open, and the app's one-second timer goes on
 * ticking; its events would reach the old screens between two tests and post work to the main looper, which
 * Robolectric then runs while it sets up the next test, before that test has an application.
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
    }
}
