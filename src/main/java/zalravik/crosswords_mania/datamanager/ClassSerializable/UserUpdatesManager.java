package zalravik.crosswords_mania.datamanager.ClassSerializable;

import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.datamanager.ControlPlaseMask;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/*
 * For MainNetworkManager (sync): everything the user did since the last successful sync.
 *   UserUpdatesManager.UserUpdateData updates = UserUpdatesManager.getInstance().takeUpdates();
 *       takes (and empties) what was collected; send updates.toJson() as the form parameter "updates".
 *   UserUpdatesManager.getInstance().syncFinished(updates, success);
 *       success drops them; failure puts them back to go with the next sync.
 * The JSON: {"hints":<the hints the app shows now>, "hints_used":n, "hints_added":n, "word_points":n,
 *   "finished":n, "bonuses":[{"doubled":b,"video":b,"daily":b}], "offers":[{"target":s,"type":s}],
 *   "logins":[{"type":"LOGGIN_APP_START","notif_id":s,"time":sec}], "avatar":s, "play_time":sec,
 *   "masks":{"<cross id>":{"id":n,"set_id":n,"answers":s,"hints":s,"finished_questions":n,"finished":b}}}
 * Until they are synced the updates are kept in general-data slot 1, the masks in cacheDir/c0.txt
 * (ControlPlaseMask).
 */
public class UserUpdatesManager {

	private static final int UPDATES_SLOT = 1;
	private static final int MASKS_FILE = 0;

	private static UserUpdatesManager instance = null;

	public enum LoginType {
		LOGGIN_LOCAL_NOTIFICATION, LOGGIN_PUSH_NOTIFICATION, LOGGIN_APP_START, LOGGIN_APP_FOREGROUND
	}

	/** collected, not yet taken */
	private UserUpdateData mData;
	/** taken by a sync that has not answered yet */
	private final List<UserUpdateData> mSending = new ArrayList<UserUpdateData>();

	public static synchronized UserUpdatesManager getInstance() {
		if (instance == null) {
			instance = new UserUpdatesManager();
		}
		return instance;
	}

	protected UserUpdatesManager() {
		mData = (UserUpdateData) SmappsScanwords.getDataBaseManager().retrieveGeneralData(UPDATES_SLOT);
		if (mData == null) {
			mData = new UserUpdateData();
		}
		if (new File(SmappsScanwords.cacheDir, "c" + MASKS_FILE + ".txt").exists()) {
			mData.masks = ControlPlaseMask.ReadFile(MASKS_FILE);
		}
		if (mData.masks == null) {
			mData.masks = new HashMap<String, UserUpdateData.SkanwordMask>();
		}
	}

	public synchronized void usedHint(int count) {
		mData.hintsUsed += count;
		saveCurrentData();
	}

	public synchronized void addbonusHint(int count) {
		mData.hintsAdded += count;
		saveCurrentData();
	}

	public synchronized void bonusWordUsed(int points) {
		mData.wordPoints += points;
		saveCurrentData();
	}

	public synchronized void scanwordFinish(boolean finished) {
		if (finished) {
			mData.finished++;
			saveCurrentData();
		}
	}

	public synchronized void bonusRecieved(boolean doubled, boolean video, boolean daily) {
		mData.bonuses.add(new UserUpdateData.Bonus(doubled, video, daily));
		saveCurrentData();
	}

	public synchronized void offerUsed(String target, String type) {
		mData.offers.add(new UserUpdateData.Offer(target, type));
		saveCurrentData();
	}

	public synchronized void loggedIn(LoginType type, String notifId) {
		mData.logins.add(new UserUpdateData.Login(type.name(), notifId, new Date().getTime() / 1000));
		saveCurrentData();
	}

	public synchronized void saveAvatar(String avatar) {
		mData.avatar = avatar;
	}

	/**
	 * When the user last opened a scanword.
	 */
	public synchronized void saveTime() {
		mData.playTime = new Date().getTime() / 1000;
		saveCurrentData();
	}

	/**
	 * The scanword's letters and solved count as they are now (replacing an older mask of it).
	 */
	public synchronized void updateScanwordMasks(Skanword skanword) {
		if (skanword == null) {
			return;
		}
		mData.masks.put(String.valueOf(skanword.getId()), new UserUpdateData.SkanwordMask(skanword));
		saveCurrentData();
	}

	/**
	 * Writes what is not synced yet (collected and in flight together), so nothing is lost when the
	 * app stops before the server answers.
	 */
	public synchronized void saveCurrentData() {
		UserUpdateData all = new UserUpdateData();
		for (UserUpdateData sending : mSending) {
			all.add(sending);
		}
		all.add(mData);
		HashMap<String, UserUpdateData.SkanwordMask> masks = all.masks;
		all.masks = null;
		SmappsScanwords.getDataBaseManager().storeGeneralData(all, UPDATES_SLOT);
		ControlPlaseMask.WriteFile(masks, "c" + MASKS_FILE);
	}

	/**
	 * Takes what was collected, for a sync; the app's hint count goes with it.
	 */
	public synchronized UserUpdateData takeUpdates() {
		UserUpdateData taken = mData;
		taken.hints = MainDataManager.getInstance().getUserData().getHints();
		mData = new UserUpdateData();
		mSending.add(taken);
		return taken;
	}

	public synchronized void syncFinished(UserUpdateData updates, boolean success) {
		if (!mSending.remove(updates)) {
			return;
		}
		if (!success) {
			updates.add(mData);
			mData = updates;
		}
		saveCurrentData();
	}

	public static class UserUpdateData implements Serializable {
		private static final long serialVersionUID = 1L;

		@SerializedName("hints")
		int hints;
		@SerializedName("hints_used")
		int hintsUsed;
		@SerializedName("hints_added")
		int hintsAdded;
		@SerializedName("word_points")
		int wordPoints;
		@SerializedName("finished")
		int finished;
		@SerializedName("bonuses")
		ArrayList<Bonus> bonuses = new ArrayList<Bonus>();
		@SerializedName("offers")
		ArrayList<Offer> offers = new ArrayList<Offer>();
		@SerializedName("logins")
		ArrayList<Login> logins = new ArrayList<Login>();
		@SerializedName("avatar")
		String avatar;
		@SerializedName("play_time")
		long playTime;
		@SerializedName("masks")
		HashMap<String, SkanwordMask> masks = new HashMap<String, SkanwordMask>();

		/**
		 * Adds the later updates to these: counts add up, lists join, a later mask or avatar wins.
		 */
		void add(UserUpdateData later) {
			hints = later.hints;
			hintsUsed += later.hintsUsed;
			hintsAdded += later.hintsAdded;
			wordPoints += later.wordPoints;
			finished += later.finished;
			bonuses.addAll(later.bonuses);
			offers.addAll(later.offers);
			logins.addAll(later.logins);
			if (later.avatar != null) {
				avatar = later.avatar;
			}
			playTime = Math.max(playTime, later.playTime);
			if (later.masks != null) {
				masks.putAll(later.masks);
			}
		}

		public String toJson() {
			return new Gson().toJson(this);
		}

		static class Bonus implements Serializable {
			private static final long serialVersionUID = 1L;
			boolean doubled;
			boolean video;
			boolean daily;

			Bonus(boolean doubled, boolean video, boolean daily) {
				this.doubled = doubled;
				this.video = video;
				this.daily = daily;
			}
		}

		static class Offer implements Serializable {
			private static final long serialVersionUID = 1L;
			String target;
			String type;

			Offer(String target, String type) {
				this.target = target;
				this.type = type;
			}
		}

		static class Login implements Serializable {
			private static final long serialVersionUID = 1L;
			String type;
			@SerializedName("notif_id")
			String notifId;
			long time;

			Login(String type, String notifId, long time) {
				this.type = type;
				this.notifId = notifId;
				this.time = time;
			}
		}

		/**
		 * The progress of one scanword.
		 */
		public static class SkanwordMask implements Serializable {
			private static final long serialVersionUID = 1L;
			int id;
			@SerializedName("set_id")
			int setId;
			String answers;
			String hints;
			@SerializedName("finished_questions")
			int finishedQuestions;
			boolean finished;

			SkanwordMask(Skanword skanword) {
				id = skanword.getId();
				setId = skanword.getSetId();
				answers = skanword.getAnswers();
				hints = skanword.getHints();
				finishedQuestions = skanword.getFinishedQuestionsCount();
				finished = skanword.isFinished();
			}
		}
	}
}
