/*
 * Holds a user's settings as a Java-serializable object: on/off flags for sound, notifications,
 * download and letter handling, plus an hour and minute for a custom notification time. An
 * instance comes either from the no-argument constructor, which keeps the field defaults, or from
 * the eleven-argument constructor, which sets every field at once. After that, single values
 * change through the matching setters and are read back through the getters.
 */
package zalravik.crosswords_mania.datamanager.Serializable;

import java.io.Serializable;

public class OptionsData implements Serializable
{
	/**
	 * The field initializers set the defaults of a new no-argument instance: sounds, new-issue
	 * notices, the default notification time and guessed-letter skipping start on, the other flags
	 * start off, and the custom time starts at 0:00.
	 */
	private boolean defaultNotificationsTime = true;
	/**
	 * The hour and minute are stored exactly as given, because neither the constructor nor the
	 * setters check a range.
	 */
	private int customNotificationTimeHour = 0;
	private int customNotificationTimeMinute = 0;
	private boolean disabledNotificationsSounds = false;
	private boolean sounds = true;
	private boolean informNewIssues = true;
	private boolean skipGuessedLetters = true;
	private boolean increasedRatio = false;
	private boolean skipOpenLettersStart = false;
	private boolean autoDownload = false;
	private boolean onlyWifi = false;

	/**
	 * Every field keeps the value of its initializer above.
	 */
	public OptionsData() {
	}

	/**
	 * The parameters come in a different order from the fields: first the five gameplay and
	 * download flags, then the notification settings, and skipOpenLettersStart last after the two
	 * time ints. Almost every argument is a boolean, so the compiler cannot catch two swapped
	 * flags.
	 */
	public OptionsData(boolean sounds, boolean skipGuessedLetters, boolean increasedRatio , boolean autoDownload, boolean onlyWifi,
					   boolean informNewIssues, boolean defaultNotificationsTime ,
					   boolean disabledNotificationsSounds, int customNotificationTimeHour, int customNotificationTimeMinute, boolean skipOpenLettersStart) {
		super();
		this.sounds = sounds;
		this.skipGuessedLetters = skipGuessedLetters;
		this.increasedRatio = increasedRatio;
		this.skipOpenLettersStart=skipOpenLettersStart;
		this.autoDownload = autoDownload;
		this.onlyWifi = onlyWifi;

		this.informNewIssues = informNewIssues;
		this.defaultNotificationsTime = defaultNotificationsTime;
		this.disabledNotificationsSounds = disabledNotificationsSounds;

		this.customNotificationTimeHour = customNotificationTimeHour;
		this.customNotificationTimeMinute = customNotificationTimeMinute;
	}

	public int getCustomNotificationTimeHour() {
		return customNotificationTimeHour;
	}

	public int getCustomNotificationTimeMinute() {
		return customNotificationTimeMinute;
	}

	public boolean isAutoDownload() {
		return autoDownload;
	}


	public boolean isDefaultNotificationsTime() {
		return defaultNotificationsTime;
	}


	public boolean isDisabledNotificationsSounds() {
		return disabledNotificationsSounds;
	}

	public boolean isIncreasedRatio() {
		return increasedRatio;
	}

	public boolean isInformNewIssues() {
		return informNewIssues;
	}

	public boolean isOnlyWifi() {
		return onlyWifi;
	}

	public boolean isSkipGuessedLetters() {
		return skipGuessedLetters;
	}

	public boolean isSkipOpenLettersStart() {
		return skipOpenLettersStart;
	}

	public boolean isSounds() {
		return sounds;
	}

	public void setAutoDownload(boolean autoDownload) {
		this.autoDownload = autoDownload;
	}

	public void setCustomNotificationTimeHour(int customNotificationTimeHour) {
		this.customNotificationTimeHour = customNotificationTimeHour;
	}

	public void setCustomNotificationTimeMinute(int customNotificationTimeMinute) {
		this.customNotificationTimeMinute = customNotificationTimeMinute;
	}

	/**
	 * This flag and the custom hour and minute are separate fields, so setting it neither clears
	 * nor changes the stored custom time.
	 */
	public void setDefaultNotificationsTime(boolean defaultNotificationsTime) {
		this.defaultNotificationsTime = defaultNotificationsTime;
	}

	public void setDisabledNotificationsSounds(boolean disabledNotificationsSounds) {
		this.disabledNotificationsSounds = disabledNotificationsSounds;
	}

	public void setIncreasedRatio(boolean increasedRatio) {
		this.increasedRatio = increasedRatio;
	}

	public void setInformNewIssues(boolean informNewIssues) {
		this.informNewIssues = informNewIssues;
	}

	public void setOnlyWifi(boolean onlyWifi) {
		this.onlyWifi = onlyWifi;
	}

	public void setSkipGuessedLetters(boolean skipGuessedLetters) {
		this.skipGuessedLetters = skipGuessedLetters;
	}

	public void setSkipOpenLettersStart(boolean skipOpenLettersStart) {
		this.skipOpenLettersStart = skipOpenLettersStart;
	}

	public void setSounds(boolean sounds) {
		this.sounds = sounds;
	}

}
