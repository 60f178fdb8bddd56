package zalravik.crosswords_mania.etc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.datamanager.Serializable.OptionsData;
import zalravik.crosswords_mania.network.ConfigObject;
import zalravik.crosswords_mania.network.DailyBonusObject;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Local reminders through AlarmManager: each alarm broadcasts to SmappsReceiver, which has
 * SmappsAlarmService show the notification (extras EXTRA_NOTIFICATION_TITLE / _MESSAGE / _ID).
 *
 * API:
 *  - MainMenuActivity.updateNotifications(boolean force) calls
 *    LocalNotificationsManager.updateIssueNotifications(context, force): drops the earlier issue
 *    reminders and schedules them again from the config (MainDataManager.getLocalNotifications())
 *    and the options: "remind_on" while new-issue notifications are on, "remind_off" otherwise,
 *    each "days" after now, at the custom time of day when one is set. Every call schedules
 *    again, whatever force says.
 *  - MainDataManager calls createDailyBonusNotifications(bonus, context) and clearBonusNotifs().
 */
public class LocalNotificationsManager {

	private static final String PREFS = "GENERAL_PREFERENCES_NAME";
	private static final String BONUS_COUNT_KEY = "bonus_notifs_count";
	private static final String ISSUE_COUNT_KEY = "issue_notifs_count";
	private static final int BONUS_REQUEST_BASE = 1000;
	private static final int ISSUE_REQUEST_BASE = 2000;
	private static final long HOUR = 60L * 60 * 1000;
	private static final long DAY = 24 * HOUR;

	/**
	 * Schedules the bonus reminders {hours, title, text} at the bonus time plus their hours,
	 * unless the user unticked "daily_bonus_notify" in the bonus dialog.
	 */
	public static void createDailyBonusNotifications(DailyBonusObject dailyBonus, Context context) {
		clearBonusNotifs();
		if (dailyBonus == null || dailyBonus.getNotification() == null
				|| !SmappsScanwords.getPreferences(PREFS).getBoolean("daily_bonus_notify", true))
			return;
		long bonusTime = System.currentTimeMillis() + dailyBonus.getTimeLeft() * 1000L;
		int count = 0;
		for (Map<String, Object> n : dailyBonus.getNotification()) {
			long hours = n.get("hours") instanceof Number ? ((Number) n.get("hours")).longValue() : 0;
			long at = bonusTime + hours * HOUR;
			schedule(context, BONUS_REQUEST_BASE + count, at, (String) n.get("title"), (String) n.get("text"), "bonus_" + hours);
			count++;
		}
		SmappsScanwords.getPreferencesEditor(PREFS).putInt(BONUS_COUNT_KEY, count).commit();
	}

	public static void clearBonusNotifs() {
		cancel(SmappsScanwords.getAppContext(), BONUS_REQUEST_BASE, BONUS_COUNT_KEY);
	}

	public static void updateIssueNotifications(Context context, boolean force) {
		cancel(context, ISSUE_REQUEST_BASE, ISSUE_COUNT_KEY);
		ConfigObject.LocalNotification config = MainDataManager.getInstance().getLocalNotifications();
		OptionsData options = MainDataManager.getInstance().getOptions();
		if (config == null || options == null)
			return;
		List<ConfigObject.LocalNotification.Remind> reminds = options.isInformNewIssues() ? config.getRemindOn() : config.getRemindOff();
		String kind = options.isInformNewIssues() ? "remind_on_" : "remind_off_";

		Calendar base = Calendar.getInstance();
		if (!options.isDefaultNotificationsTime()) {
			base.set(Calendar.HOUR_OF_DAY, options.getCustomNotificationTimeHour());
			base.set(Calendar.MINUTE, options.getCustomNotificationTimeMinute());
			base.set(Calendar.SECOND, 0);
		}
		long now = System.currentTimeMillis();
		int count = 0;
		for (ConfigObject.LocalNotification.Remind remind : reminds) {
			for (Integer days : remind.getDays()) {
				long at = base.getTimeInMillis() + days * DAY;
				if (at <= now)
					continue;
				schedule(context, ISSUE_REQUEST_BASE + count, at, context.getString(R.string.app_name), remind.getText(), kind + days);
				count++;
			}
		}
		SmappsScanwords.getPreferencesEditor(PREFS).putInt(ISSUE_COUNT_KEY, count).commit();
	}

	private static PendingIntent alarmIntent(Context context, int requestCode, Intent intent, int flags) {
		if (Build.VERSION.SDK_INT >= 23)
			flags |= PendingIntent.FLAG_IMMUTABLE;
		return PendingIntent.getBroadcast(context, requestCode, intent, flags);
	}

	private static void schedule(Context context, int requestCode, long at, String title, String text, String id) {
		Intent intent = new Intent(context, SmappsReceiver.class);
		intent.putExtra("EXTRA_NOTIFICATION_TITLE", title);
		intent.putExtra("EXTRA_NOTIFICATION_MESSAGE", text);
		intent.putExtra("EXTRA_NOTIFICATION_ID", id);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = alarmIntent(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// allow-while-idle alarms may start the service from the background (Android 6+)
		if (Build.VERSION.SDK_INT >= 23)
			am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi);
		else
			am.set(AlarmManager.RTC_WAKEUP, at, pi);
	}

	private static void cancel(Context context, int requestBase, String countKey) {
		SharedPreferences prefs = SmappsScanwords.getPreferences(PREFS);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (int i = 0; i < prefs.getInt(countKey, 0); i++) {
			PendingIntent pi = alarmIntent(context, requestBase + i, new Intent(context, SmappsReceiver.class), PendingIntent.FLAG_NO_CREATE);
			if (pi != null) {
				am.cancel(pi);
				pi.cancel();
			}
		}
		SmappsScanwords.getPreferencesEditor(PREFS).putInt(countKey, 0).commit();
	}
}
