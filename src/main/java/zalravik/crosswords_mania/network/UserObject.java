/*
 * Holds the user's account state as read from the server with Gson: id, hints, score and place,
 * weekly score, ad and VIP flags, a progress string (key cross_save) with its hash, and install
 * ids. VIP status is derived from the vip field, counted down from updatedTime against the device
 * clock. The first name is not a field. getFirstName and setFirstName read and write it in the
 * UserAuthPrefs shared preferences, so every UserObject sees the same name.
 */
package zalravik.crosswords_mania.network;

import android.content.SharedPreferences;

import zalravik.crosswords_mania.SmappsScanwords;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class UserObject implements Serializable {

	private static final long serialVersionUID = -1797044308341728223L;
	@SerializedName("id")
	private int id = 0;
	@SerializedName("avatar_url")
	private String avatar_url;
	@SerializedName("ads_off")
	private boolean adsOff;
	@SerializedName("cross_user_score")
	private int scoreScanwords;
	@SerializedName("cross_user_place")
	private int placeScanwords;
	@SerializedName("vip_id")
	private String vipId;
	@SerializedName("hint_video_count")
	private int hintsForVideo;
	/**
	 * Without SerializedName, Gson reads this from the key "vip". lastVip treats it as seconds
	 * remaining at updatedTime.
	 */
	private long vip;
	@SerializedName("week_userscore")
	private int weekUserScore;
	@SerializedName("cross_save")
	private String scanwordsProgress;
	@SerializedName("show_hints_video_offer")
	private boolean showHintsVideoOffer;
	@SerializedName("cross_save_hash")
	private String scanwordsProgressHash;
	@SerializedName("updated_time")
	private long updatedTime;
	/**
	 * Neither constructor sets it and it has no SerializedName, so only setWeekUserCurScore gives
	 * it a value.
	 */
	private int weekUserCurScore;
	@SerializedName("appinstallids")
	private String appinstallids;

	@SerializedName("hints")
	private int hints = 100;

	public UserObject() {
		this.id = 0;
		this.updatedTime = 0;
		this.hints = 0;
		this.adsOff = false;
		this.vipId = "";
		this.vip = 0;
		this.scoreScanwords = 0;
		this.weekUserScore = 0;
		this.scanwordsProgress = "";
		this.placeScanwords = 0;
		this.showHintsVideoOffer = false;
		this.scanwordsProgressHash = "";
		this.updatedTime = 0;
		this.hintsForVideo = 0;
		this.appinstallids = "";
	}

	/**
	 * hintsForVideoCount sets the hints-for-video count; the avatar url and id are not set here and
	 * keep their defaults.
	 */
	public UserObject(int hints, boolean adsOff, String vipId, long vip, int scoreScanwords, int placeScanwords,
			boolean showHintsVideoOffer, String scanwordsProgressHash, String scanwordsProgress, long updatedTime,
			int hintsForVideoCount, String appInstallIds, int weekUserScore) {

		this.updatedTime = 0;
		this.hints = hints;
		this.adsOff = adsOff;
		this.vipId = vipId;
		this.vip = vip;
		this.scoreScanwords = scoreScanwords;
		this.weekUserScore = weekUserScore;
		this.placeScanwords = placeScanwords;
		this.showHintsVideoOffer = showHintsVideoOffer;
		this.scanwordsProgressHash = scanwordsProgressHash;
		this.scanwordsProgress = scanwordsProgress;
		this.updatedTime = updatedTime;
		this.hintsForVideo = hintsForVideoCount;
		this.appinstallids = appInstallIds;
	}

	public String getAppInstallIds() {
		return appinstallids;
	}

	public String getAvatarUrl() {
		return this.avatar_url;
	}

	public String getFirstName() {
		SharedPreferences mainPreferences = SmappsScanwords.getPreferences("UserAuthPrefs");
		String usernName = mainPreferences.getString("user_first_name", "");
		// Both a missing name (default "") and a stored empty string fall back to "id" plus the
		// id, e.g. "id42".
		if ("".equals(usernName))
			return "id" + String.valueOf(getId());

		return usernName;
	}

	public int getHints() {
		return this.hints;
	}

	public int getHintsForVideoCount() {
		return this.hintsForVideo;
	}

	public int getId() {
		return this.id;
	}

	public int getPlaceScanwords() {
		return this.placeScanwords;
	}

	public String getScanwordsProgress() {
		return this.scanwordsProgress;
	}

	public String getScanwordsProgressHash() {
		return this.scanwordsProgressHash;
	}

	public int getScoreScanwords() {
		return this.scoreScanwords;
	}

	public long getUpdatedTime() {
		return updatedTime;
	}

	public long getVip() {
		return vip;
	}

	public String getVipId() {
		return this.vipId;
	}

	public int getWeekUserCurScore() {
		return weekUserCurScore;
	}

	public int getWeekUserScore() {
		return this.weekUserScore;
	}

	public boolean isAdsOff() {
		return adsOff;
	}

	public boolean isShowHintsVideoOffer() {
		return showHintsVideoOffer;
	}

	public boolean isVip() {
		// True only while the remaining time is above 0; exactly 0 counts as not VIP.
		return lastVip() > 0;
	}

	public long lastVip() {
		// Seconds since the epoch. The remaining time is vip minus the seconds elapsed since
		// updatedTime. Example: vip 3600 with updatedTime 1000 seconds ago gives 2600; after 3600
		// seconds it reaches 0 and then goes negative.
		long curTime = (new Date()).getTime() / 1000;
		long tt = vip - (curTime - getUpdatedTime());
		return tt;
	}

	public void setAdsOff(boolean adsOff) {
		this.adsOff = adsOff;
	}

	public void setAppInstallIds(String appinstallids) {
		this.appinstallids = appinstallids;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatar_url = avatarUrl;
	}

	public void setFirstName(String firstName) {
		SharedPreferences.Editor editPrefs = SmappsScanwords.getPreferencesEditor("UserAuthPrefs");
		editPrefs.putString("user_first_name", firstName);
		// commit writes synchronously. The name lives in shared preferences rather than the
		// instance, so it persists after this object is gone.
		editPrefs.commit();
	}

	public void setHints(int hints) {
		this.hints = hints;
	}

	public void setHintsForVideoCount(int hintsForVideoCount) {
		this.hintsForVideo = hintsForVideoCount;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPlaceScanwords(int placeScanwords) {
		this.placeScanwords = placeScanwords;
	}

	public void setScanwordsProgress(String progress) {
		this.scanwordsProgress = progress;
	}

	public void setScanwordsProgressHash(String scanwordsProgressHash) {
		this.scanwordsProgressHash = scanwordsProgressHash;
	}

	public void setScoreScanwords(int score) {
		this.scoreScanwords = score;
	}

	public void setShowHintsVideoOffer(boolean showHintsVideoOffer) {
		this.showHintsVideoOffer = showHintsVideoOffer;
	}

	public void setUpdatedTime(long updatedTime) {
		this.updatedTime = updatedTime;
	}

	public void setVip(long vip) {
		this.vip = vip;
	}

	public void setVipId(String vipId) {
		this.vipId = vipId;
	}

	public void setWeekUserCurScore(int count) {
		this.weekUserCurScore = count;
	}

	public void setWeekUserScore(int score) {
		this.weekUserScore = score;
	}

}
