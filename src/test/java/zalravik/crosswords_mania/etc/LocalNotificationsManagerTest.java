/*
 * Checks the daily bonus reminder from scheduling to tap. Starting the menu against a local
 * GameServer runs the first sync, which schedules the alarms. The test picks the alarm carrying
 * the bonus message, fires it, runs the service that the broadcast starts, and checks the posted
 * notification and the intent it opens. The server is started before and stopped after each test.
 */
package zalravik.crosswords_mania.etc;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.GameServer;
import zalravik.crosswords_mania.menu.MainMenuActivity;
import zalravik.crosswords_mania.menu.page.PagesTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsManagerTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = PagesTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bonusReminderFiresANotificationWhoseTapOpensTheMenu() throws Exception {
        PagesTestSupport.startMenu();   // the first sync's bonus schedules its reminders
        Context app = RuntimeEnvironment.getApplication();
        PendingIntent alarm = null;
        // Searches every scheduled alarm by the message extra in its saved intent; if several
        // match, the last one is kept.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if ("Ежедневный бонус ждёт вас!".equals(shadowOf(a.operation).getSavedIntent().getStringExtra("EXTRA_NOTIFICATION_MESSAGE")))
                alarm = a.operation;
        assertNotNull(alarm);

        // the alarm goes off: its broadcast reaches SmappsReceiver, which starts the service
        alarm.send();
        // Polls until the broadcast has started a service. Robolectric only records that start, so
        // the service is then built and given a start command by hand.
        PagesTestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SmappsAlarmService.class, service).create().startCommand(0, 1);

        // The reminder is posted under notification id 1.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Ежедневный бонус ждёт вас!", shadowOf(notification).getContentText().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Tapping opens the main menu with the local_notification flag set, and the "i" extra
        // carries "bonus_0".
        assertEquals(MainMenuActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("local_notification", false));
        assertEquals("bonus_0", tap.getStringExtra("i"));
    }
}
