/*
 * Robolectric tests of the options screen's list. Each test starts a fresh GameServer on a
 * loopback port, reaches the main menu through PagesTestSupport, then builds OptionsActivity and
 * drives its ListView by fixed row positions. Switch rows are toggled on views taken straight from
 * the adapter and checked against the OptionsData that MainDataManager holds. Reminder texts are
 * read back from the scheduled alarms of the AlarmManager shadow. The nickname test opens the nick
 * dialog with an item click, types a name, and runs the main looper until both the user data and
 * the shown row change.
 */
package zalravik.crosswords_mania.menu.page;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.GameServer;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.datamanager.Serializable.OptionsData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.await;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

    // list positions: a header, then the rows of each section
    private static final int SOUNDS_ROW = 1, INFORM_NEW_ISSUES_ROW = 9, NICK_ROW = 14;

    /**
     * Started anew for each test by setUp and stopped in tearDown.
     */
    private GameServer server;
    private OptionsActivity options;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Must come before startMenu: it clears the singletons and stores the server's URL, and
        // only then can the menu log in against it.
        server = PagesTestSupport.startServer();
        // Returns only after the daily bonus exists, so the options and user data are loaded
        // before the options screen is built.
        PagesTestSupport.startMenu();
        // setup() runs create, start and resume, so the list has an adapter before any getView
        // call.
        options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        list = (ListView) options.findViewById(R.id.options_list);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void switchesSaveAndRescheduleTheReminders() {
        // The assertions read this same object after each toggle, so they pass only if the
        // switch's listener writes into the instance getOptions returned.
        OptionsData data = MainDataManager.getInstance().getOptions();
        boolean sounds = data.isSounds();
        ((Switch) list.getAdapter().getView(SOUNDS_ROW, null, list).findViewById(R.id.switchButton1)).toggle();
        // The toggle fires the switch's change listener at once, with no looper pass, so the
        // setting is already flipped here.
        assertEquals(!sounds, data.isSounds());

        boolean inform = data.isInformNewIssues();
        ((Switch) list.getAdapter().getView(INFORM_NEW_ISSUES_ROW, null, list).findViewById(R.id.switchButton1)).toggle();
        assertEquals(!inform, data.isInformNewIssues());
        // the config's reminders of the new setting replace those of the old one
        String on = "Новый выпуск сканвордов уже доступен!", off = "Бесплатный сканворд уже ждёт!";
        // Worked case: if inform was true, the toggle turns it off, so the reminder texts must
        // hold the "off" text and lack the "on" one; if it was false, the reverse holds.
        assertTrue(reminders().contains(inform ? off : on));
        assertFalse(reminders().contains(inform ? on : off));
    }

    @Test
    public void aSwitchRowShownForTheOtherSwitchKeepsBothSettings() {
        OptionsData data = MainDataManager.getInstance().getOptions();
        // This makes the two settings always differ (inform true gives sounds false), so a
        // recycled row that carried the wrong value would fail an assertion.
        data.setSounds(!data.isInformNewIssues());
        boolean sounds = data.isSounds(), inform = data.isInformNewIssues();
        // the list hands the sounds row's view to the reminders' switch row, and back
        View row = list.getAdapter().getView(SOUNDS_ROW, null, list);
        // Binding the reminders row into the view that held the sounds switch must not let the
        // switch's old listener write the new checked state into the sounds setting.
        list.getAdapter().getView(INFORM_NEW_ISSUES_ROW, row, list);
        assertEquals(inform, ((Switch) row.findViewById(R.id.switchButton1)).isChecked());
        list.getAdapter().getView(SOUNDS_ROW, row, list);
        // Both settings are still what they were before the view went back and forth, so neither
        // rebinding wrote a value through a stale listener.
        assertEquals(sounds, data.isSounds());
        assertEquals(inform, data.isInformNewIssues());
        assertEquals(sounds, ((Switch) row.findViewById(R.id.switchButton1)).isChecked());
    }

    /**
     * Gathers the message extra of every alarm the shadow has scheduled; the list is empty when no
     * alarm is set.
     */
    private static List<String> reminders() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<String> texts = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
            texts.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("EXTRA_NOTIFICATION_MESSAGE"));
        return texts;
    }

    @Test
    public void nicknameChangeCostsThousandHints() {
        // The new user starts with fewer hints than the price, so 1000 are added first to let the
        // change be paid.
        MainDataManager.getInstance().addUserHints(1000, false);
        // Taken after the grant, so the expected balance after the change is exactly this value
        // minus 1000.
        int hints = MainDataManager.getInstance().getUserData().getHints();
        // With the row selected and the looper idled, the nick row becomes a laid-out child of the
        // list, which the last await reads through getChildAt.
        list.setSelection(NICK_ROW);   // the nick's row on screen
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getAdapter().getView(NICK_ROW, null, list), NICK_ROW, NICK_ROW);
        // The dialog is shown later on the main thread, so the test polls until it exists and has
        // its text field.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textNickNameView) != null);

        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.textNickNameView)).setText("Кроссвордист");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Only a shown button whose text matches is returned, so this checks that the cancel
        // button is on screen before the change is confirmed.
        assertNotNull(PagesTestSupport.shownButton(dialog, "Отмена"));
        PagesTestSupport.shownButton(dialog, "Поменять").performClick();

        // The name is set when the server's answer comes back, so the test waits for it rather
        // than asserting at once.
        await(() -> "Кроссвордист".equals(MainDataManager.getInstance().getUserData().getFirstName()));
        // the price is taken on the request's thread just after the name is set
        await(() -> MainDataManager.getInstance().getUserData().getHints() == hints - 1000);
        // the shown row takes the new nick
        await(() -> "Кроссвордист".equals(((TextView) list.getChildAt(NICK_ROW - list.getFirstVisiblePosition())
                .findViewById(R.id.optionName2)).getText().toString()));
    }
}
