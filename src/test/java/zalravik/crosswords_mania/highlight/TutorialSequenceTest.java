/*
 * Checks under Robolectric that a TutorialSequence shows its added items one at a time in the
 * activity's window, and that an item already shown under the same sequence name is skipped when a
 * later sequence starts. setUp builds a bare activity holding one 100 by 100 target view and calls
 * TutorialHelper.init before any sequence exists. Each step advances the main looper and then
 * searches the decor view tree for an item's text to see what is on screen. Both tests use the
 * sequence name "test" and the same target.
 */
package zalravik.crosswords_mania.highlight;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The tutorial overlay shows its items one at a time over the window, and each item only once.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialSequenceTest {
    private Activity activity;
    private View target;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        target = new View(activity);
        root.addView(target, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        // The helper is initialised on this activity before any TutorialSequence is built, because
        // every sequence in the tests is created only after setUp has run.
        TutorialHelper.init(activity);
    }

    private void idle() {
        // Advancing the main looper clock by one second runs posted and delayed work up to that
        // time, so showing or removing an item has finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Depth-first search of the view tree that returns the first TextView whose text matches
     * exactly, or null when none does, so assertNull means the text is not on screen.
     */
    private TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View decor() {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void itemsShowInTurnAndOverlayGoesAtEnd() {
        TutorialSequence sequence = new TutorialSequence(activity, "test");
        sequence.addItem(target, "Первый шаг", "Понятно", "one");
        // The second item gets null as its button text; the test then expects a button labelled
        // "Далее" on it and clicks that button to finish.
        sequence.addItem(target, "Второй шаг", null, "two");
        sequence.start();
        idle();

        assertNotNull(findText(decor(), "Первый шаг"));
        assertNull(findText(decor(), "Второй шаг"));

        findText(decor(), "Понятно").performClick();
        idle();
        assertNull(findText(decor(), "Первый шаг"));
        assertNotNull(findText(decor(), "Второй шаг"));

        findText(decor(), "Далее").performClick();
        idle();
        // After the last item is dismissed, no text of the sequence is left in the window.
        assertNull(findText(decor(), "Второй шаг"));
    }

    @Test
    public void shownItemIsSkippedNextTime() {
        TutorialSequence first = new TutorialSequence(activity, "test");
        first.addItem(target, "Первый шаг", "Понятно", "one");
        first.start();
        idle();
        findText(decor(), "Понятно").performClick();
        idle();

        // A new sequence with the same name and the same item key "one": that item was shown
        // above, so only the item keyed "new" should appear.
        TutorialSequence again = new TutorialSequence(activity, "test");
        again.addItem(target, "Первый шаг", "Понятно", "one");
        again.addItem(target, "Новый шаг", "Понятно", "new");
        again.start();
        idle();

        assertNull(findText(decor(), "Первый шаг"));
        assertNotNull(findText(decor(), "Новый шаг"));
    }

}
