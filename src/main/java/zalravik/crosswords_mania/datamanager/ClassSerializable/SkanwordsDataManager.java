package zalravik.crosswords_mania.datamanager.ClassSerializable;

import android.util.Log;

import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.chat_tour.TournametManeger;
import zalravik.crosswords_mania.datamanager.DataBaseManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword;
import zalravik.crosswords_mania.datamanager.Serializable.SkanwordSet;
import zalravik.crosswords_mania.datamanager.Serializable.SkanwordsSetInfo;
import zalravik.crosswords_mania.event.SimpleEvent;
import zalravik.crosswords_mania.network.DownloaderArhiveFile;
import zalravik.crosswords_mania.network.SkanwordsSetDataObject;

import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 * For MainNetworkManager: how the answers are stored here.
 *
 * cross_list_data (issue-list pages):
 *   int getPageForRequest(TaskListType listType, TaskListDirrectionType dirrection)
 *       the page number to send: TOP_DIRRECTION 0, CURRECT_DIRRECTION the page shown now,
 *       NEXT_DIRRECTION +1, PREVIOUS_DIRRECTION -1 (never below 0).
 *   void storeIssuesList(TaskListType listType, TaskListDirrectionType dirrection, int page,
 *                        List<SkanwordsSetInfo> setsInfos, SkanwordsSetInfo tomorrowSet, boolean hasNextPage)
 *       call it on success (on any thread); it stores the infos (SQLite), makes `page` the page shown,
 *       keeps the tomorrow issue (null = none; only ISSUE_TASKS has one; its id, display_name and
 *       download_time_left = seconds from now until it opens are used) and posts
 *       SkanwordsSetsUpdateEvent("EVENT_SCANWORDS_SETS_INFOS_UPDATE", listType,
 *       scrollToTop = dirrection != CURRECT_DIRRECTION). For TOUR_TASKS nothing needs storing.
 *       Paging exists for ISSUE_TASKS only (page 0 = newest); STARTED/FINISHED infos are merged into the
 *       store and the lists are built from the stored save_count/solved_count.
 *   The answer JSON: {"sets":[SkanwordsSetInfo...], "tomorrow":SkanwordsSetInfo|null, "has_next":bool}.
 *   An issue's free_ids are the scanwords playable without VIP, offer_ids those a video opens.
 * cross_set_data: MainDataManager calls storeSkanwordsSet(SkanwordsSetDataObject, SkanwordsSetInfo).
 *   "save" and "solved" entries are ["<cross id>", "<answers>", "<hints>"] (as UserUpdatesManager sends
 *   them in its masks); a scanword with local progress keeps its own.
 * sync: UserUpdatesManager (see its header) gives the data to send and is cleared on success.
 * Hash rule of answers and masks: static String md5Answer(String s, int skanwordId).
 */
public class SkanwordsDataManager {

	public static final String EVENT_SCANWORDS_SETS_INFOS_UPDATE = "EVENT_SCANWORDS_SETS_INFOS_UPDATE";
	/** general-data slot of ListsState */
	private static final int LISTS_STATE_SLOT = 0;

	/** The first four are the tabs of the issues menu, in this order. */
	public enum TaskListType {
		ISSUE_TASKS, STARTED_TASKS, FINISHED_TASKS, TOUR_TASKS, ALL_TASKS
	}

	public enum TaskListDirrectionType {
		TOP_DIRRECTION, CURRECT_DIRRECTION, NEXT_DIRRECTION, PREVIOUS_DIRRECTION
	}

	public enum VisibilityListType {
		DOWNLOADED_ISSUES, NOT_DOWNLOADED_ISSUES
	}

	/**
	 * Posted when a list changed; ALL_TASKS reaches the list that is visible.
	 */
	public static class SkanwordsSetsUpdateEvent extends SimpleEvent {
		private final TaskListType taskListType;
		private final boolean scrollToTop;

		public SkanwordsSetsUpdateEvent(TaskListType taskListType, boolean scrollToTop) {
			super(EVENT_SCANWORDS_SETS_INFOS_UPDATE);
			this.taskListType = taskListType;
			this.scrollToTop = scrollToTop;
		}

		public TaskListType getTaskListType() {
			return taskListType;
		}

		public boolean scrollToTop() {
			return scrollToTop;
		}
	}

	/**
	 * What the lists keep between starts: the issue page shown, the tomorrow issue, the last played
	 * scanword and the scanwords opened for an offer.
	 */
	private static class ListsState implements Serializable {
		private static final long serialVersionUID = 1L;
		ArrayList<Integer> issuePageIds = new ArrayList<Integer>();
		int issuePage = 0;
		boolean hasNextPage = false;
		SkanwordsSetInfo tomorrowSet = null;
		long tomorrowReceivedTime = 0;
		int lastPlayedId = 0;
		HashSet<Integer> offerOpenedIds = new HashSet<Integer>();
	}

	private final Map<Integer, SkanwordsSetInfo> mSetsInfos = new HashMap<Integer, SkanwordsSetInfo>();
	private ListsState mState = new ListsState();
	private Skanword mLastPlayed = null;

	public SkanwordsDataManager() {
		super();
	}

	/**
	 * Hash of an answer or of one cell's letter: lower-case hex MD5 of the UTF-8 bytes of the
	 * lower-cased text followed by the scanword id, so typed capitals and the alphabet's small
	 * letters give the same hash.
	 */
	public static String md5Answer(String s, int skanwordId) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((s.toLowerCase(new Locale("ru")) + skanwordId).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static DataBaseManager db() {
		return SmappsScanwords.getDataBaseManager();
	}

	public synchronized void retrieveData() {
		ListsState state = (ListsState) db().retrieveGeneralData(LISTS_STATE_SLOT);
		mState = (state != null) ? state : new ListsState();
		mSetsInfos.clear();
		for (SkanwordsSetInfo info : db().getSetInfos()) {
			mSetsInfos.put(info.getId(), info);
		}
		mLastPlayed = (mState.lastPlayedId != 0) ? db().getFullskanwordData(mState.lastPlayedId) : null;
	}

	private void storeState() {
		db().storeGeneralData(mState, LISTS_STATE_SLOT);
	}

	private static void post(TaskListType listType, boolean scrollToTop) {
		SmappsScanwords.getEventBus().dispatch(new SkanwordsSetsUpdateEvent(listType, scrollToTop));
	}

	// ---- issue lists from the server ----

	public synchronized int getPageForRequest(TaskListType listType, TaskListDirrectionType dirrection) {
		if (listType != TaskListType.ISSUE_TASKS) {
			return 0;
		}
		switch (dirrection) {
			case NEXT_DIRRECTION:
				return mState.issuePage + 1;
			case PREVIOUS_DIRRECTION:
				return Math.max(0, mState.issuePage - 1);
			case CURRECT_DIRRECTION:
				return mState.issuePage;
			default:
				return 0;
		}
	}

	public void storeIssuesList(TaskListType listType, TaskListDirrectionType dirrection, int page,
								List<SkanwordsSetInfo> setsInfos, SkanwordsSetInfo tomorrowSet, boolean hasNextPage) {
		synchronized (this) {
			if (listType != TaskListType.TOUR_TASKS && setsInfos != null) {
				ArrayList<Integer> ids = new ArrayList<Integer>();
				for (SkanwordsSetInfo info : setsInfos) {
					SkanwordsSetInfo old = mSetsInfos.get(info.getId());
					if (old != null) {
						info.setDownloadedTime(old.getDownloadedTime());
					}
					updateProgress(info);
					mSetsInfos.put(info.getId(), info);
					db().storeSetInfo(info);
					ids.add(info.getId());
				}
				if (listType == TaskListType.ISSUE_TASKS) {
					mState.issuePageIds = ids;
					mState.issuePage = page;
					mState.hasNextPage = hasNextPage;
					mState.tomorrowSet = tomorrowSet;
					mState.tomorrowReceivedTime = new Date().getTime();
					storeState();
				}
			}
		}
		post(listType, dirrection != TaskListDirrectionType.CURRECT_DIRRECTION);
	}

	/**
	 * Shows the list from what is stored (offline, or lists built from local progress).
	 */
	public void notifyLocalDataUsegae(TaskListType listType, TaskListDirrectionType dirrectionType) {
		post(listType, dirrectionType == TaskListDirrectionType.TOP_DIRRECTION);
	}

	/**
	 * Recounts started / finished scanwords of an issue whose scanwords are stored here; the
	 * server's counts stay for issues not downloaded.
	 */
	private void updateProgress(SkanwordsSetInfo info) {
		int[] progress = db().getSetProgress(info.getId());
		if (progress[0] > 0) {
			info.setStartedCount(progress[1]);
			info.setFinishedCount(progress[2]);
		}
	}

	// ---- lists for the menu ----

	/**
	 * The issues of the page shown (new issues), or every stored issue with started / finished
	 * scanwords, newest first. The new-issues list starts with the tomorrow issue when there is one
	 * (the timer row takes it).
	 */
	public List<SkanwordsSetInfo> getSortedSetsInfosList(TaskListType listType) {
		return getSortedSetsInfosList(listType, null);
	}

	public synchronized List<SkanwordsSetInfo> getSortedSetsInfosList(TaskListType listType, VisibilityListType visibility) {
		List<SkanwordsSetInfo> result = new ArrayList<SkanwordsSetInfo>();
		if (listType == TaskListType.ISSUE_TASKS) {
			for (Integer id : mState.issuePageIds) {
				if (mSetsInfos.get(id) != null) {
					result.add(mSetsInfos.get(id));
				}
			}
		} else if (listType != TaskListType.TOUR_TASKS) {
			for (SkanwordsSetInfo info : mSetsInfos.values()) {
				if (listType == TaskListType.ALL_TASKS
						|| (listType == TaskListType.STARTED_TASKS && info.isStarted())
						|| (listType == TaskListType.FINISHED_TASKS && info.isFinished())) {
					result.add(info);
				}
			}
		}
		if (visibility != null) {
			List<SkanwordsSetInfo> visible = new ArrayList<SkanwordsSetInfo>();
			for (SkanwordsSetInfo info : result) {
				if (info.hasDownloadedFiles() == (visibility == VisibilityListType.DOWNLOADED_ISSUES)) {
					visible.add(info);
				}
			}
			result = visible;
		}
		Collections.sort(result, SkanwordsSetInfo.Comparators.ID);
		if (listType == TaskListType.ISSUE_TASKS && mState.tomorrowSet != null) {
			result.add(0, mState.tomorrowSet);
		}
		return result;
	}

	/**
	 * The issues of the new-issues page.
	 */
	public synchronized List<SkanwordsSetInfo> getSetsInfos() {
		List<SkanwordsSetInfo> result = new ArrayList<SkanwordsSetInfo>();
		for (Integer id : mState.issuePageIds) {
			if (mSetsInfos.get(id) != null) {
				result.add(mSetsInfos.get(id));
			}
		}
		return result;
	}

	/**
	 * updateProgress recounts the progress from the stored scanwords first.
	 */
	public synchronized SkanwordsSetInfo getSkanwordSetInfoWithId(Integer id, boolean updateProgress) {
		SkanwordsSetInfo info = mSetsInfos.get(id);
		if (info != null && updateProgress) {
			updateProgress(info);
		}
		return info;
	}

	public String getProgressOfSetInfo(SkanwordsSetInfo info, TaskListType listType) {
		if (info == null) {
			return "";
		}
		if (listType == TaskListType.STARTED_TASKS) {
			return "Начато " + info.getSkanwordsStartedCount() + " из " + info.getSkanwordsCount();
		}
		return "Решено " + info.getSkanwordsFinishedCount() + " из " + info.getSkanwordsCount();
	}

	/**
	 * Words solved in the issue's stored scanwords.
	 */
	public int getProgressWordsCountInfo(SkanwordsSetInfo info, TaskListType listType) {
		return (info == null) ? 0 : db().getSetProgress(info.getId())[3];
	}

	/**
	 * Paging belongs to the new-issues list (page 0 is the newest).
	 */
	public synchronized boolean isPageAvailable(boolean next) {
		return next ? mState.hasNextPage : mState.issuePage > 0;
	}

	public synchronized Object getTomorrowSet() {
		return mState.tomorrowSet;
	}

	/**
	 * Seconds until the tomorrow issue opens; 0 or less means it is out.
	 */
	public synchronized long timeTillTomorrowIssue() {
		if (mState.tomorrowSet == null) {
			return 0;
		}
		return mState.tomorrowSet.getDownloadTimeLeft() - (new Date().getTime() - mState.tomorrowReceivedTime) / 1000;
	}

	// ---- free, offered and locked scanwords ----

	private SkanwordsSetInfo setInfoOfSkanword(int skanwordId) {
		Skanword skanword = db().getFullskanwordData(skanwordId);
		return (skanword != null) ? mSetsInfos.get(skanword.getSetId()) : null;
	}

	/**
	 * Free when its issue lists it in free_ids or it was opened for an offer; the others need VIP.
	 */
	public synchronized boolean isSkanwordFree(int skanwordId) {
		if (mState.offerOpenedIds.contains(skanwordId)) {
			return true;
		}
		SkanwordsSetInfo info = setInfoOfSkanword(skanwordId);
		return info != null && info.getFreeIds() != null && info.getFreeIds().contains(skanwordId);
	}

	public synchronized boolean isSkanwordOffered(int skanwordId) {
		if (mState.offerOpenedIds.contains(skanwordId)) {
			return false;
		}
		SkanwordsSetInfo info = setInfoOfSkanword(skanwordId);
		return info != null && info.getOfferIds() != null && info.getOfferIds().contains(skanwordId);
	}

	/**
	 * After the offer's video: the scanword is free from now on.
	 */
	public void openScanwordForOffer(int taskId) {
		synchronized (this) {
			mState.offerOpenedIds.add(taskId);
			storeState();
		}
		post(TaskListType.ALL_TASKS, false);
	}

	// ---- issues and scanwords ----

	/**
	 * Local path of an issue's archive: <crosswordsDir>/<setId>.zip, unzipped to <crosswordsDir>/<setId>,
	 * the folder SkanwordsSetInfo.hasDownloadedFiles looks at.
	 */
	public String setMediaFileUrlForSetInfo(String url, Integer setId) {
		return SmappsScanwords.crosswordsDir.getPath() + "/" + setId + ".zip";
	}

	/**
	 * Stores the scanwords of a downloaded issue. A scanword already played here keeps its letters;
	 * otherwise the progress the server kept ("save" / "solved": [id, answers, hints]) is taken.
	 */
	public void storeSkanwordsSet(SkanwordsSetDataObject setData, SkanwordsSetInfo setInfo) {
		Map<Integer, List<String>> saved = new HashMap<Integer, List<String>>();
		for (List<String> entry : setData.getSaveSkanwords()) {
			saved.put(Integer.valueOf(entry.get(0)), entry);
		}
		for (List<String> entry : setData.getSolvedSkanwords()) {
			saved.put(Integer.valueOf(entry.get(0)), entry);
		}
		synchronized (this) {
			for (SkanwordSet set : setData.getSetsList()) {
				String imageDir = DownloaderArhiveFile.getUnzipPath(
						(setInfo != null) ? setInfo.getMediaUrl() : set.getId() + ".zip");
				for (Skanword skanword : set.getSkanwords()) {
					skanword.setSetId(set.getId());
					skanword.setImageDir(imageDir);
					Skanword old = db().getFullskanwordData(skanword.getId());
					if (old != null && old.getAnswers() != null && old.getAnswers().trim().length() > 0) {
						skanword.setAnswers(old.getAnswers(), old.getHints());
						skanword.setOpened(old.isOpened());
					} else if (saved.get(skanword.getId()) != null) {
						List<String> entry = saved.get(skanword.getId());
						skanword.setAnswers(entry.get(1), entry.get(2));
					}
					markCompleteQuestions(skanword);
					skanword.clearKeyword();
					skanword.checkKeyword();
					db().storeSkanword(skanword);
				}
				SkanwordsSetInfo info = (setInfo != null) ? setInfo : mSetsInfos.get(set.getId());
				if (info != null) {
					info.setDownloadedTime(new Date().getTime());
					updateProgress(info);
					mSetsInfos.put(info.getId(), info);
					db().storeSetInfo(info);
				}
			}
		}
	}

	/**
	 * Marks the questions whose saved letters give the answer hash (with the per-cell Replace
	 * applied, as the board does) and counts them.
	 */
	private static void markCompleteQuestions(Skanword skanword) {
		String answers = skanword.getAnswers();
		int height = skanword.getSettings().getHeight();
		for (Skanword.Question q : skanword.getQuestions()) {
			Skanword.Answer a = q.getAnswer();
			boolean complete = false;
			if (a != null && answers != null) {
				StringBuilder word = new StringBuilder();
				for (int i = 0; i < a.getLength(); i++) {
					int x = q.getQuestionData().isVerticalOrientation() ? a.getX() : a.getX() + i;
					int y = q.getQuestionData().isVerticalOrientation() ? a.getY() + i : a.getY();
					int index = x * height + y;
					String letter = (index < answers.length()) ? answers.substring(index, index + 1) : " ";
					if (letter.equals(" ")) {
						break;
					}
					for (Skanword.Replace r : skanword.getReplaces()) {
						if (r.getCellX() == x && r.getCellY() == y && letter.equalsIgnoreCase(r.getLetterSource())) {
							letter = r.getLetterTarget();
						}
					}
					word.append(letter);
				}
				complete = word.length() == a.getLength()
						&& md5Answer(word.toString(), skanword.getId()).equals(a.getHash());
			}
			q.setComplete(complete);
		}
		skanword.calculateFinishedQuestions();
	}

	/**
	 * Scanwords of an issue for a list: all of them, the started or the finished ones (these two also
	 * of every issue when setId <= 0; an issue's list needs its id); the tournament list gives the
	 * tournament pack's scanwords.
	 */
	public List<Skanword> getSkanwordsForListType(TaskListType listType, int setId) {
		List<Skanword> result = new ArrayList<Skanword>();
		if (listType == TaskListType.TOUR_TASKS) {
			TournametManeger tour = MainDataManager.getInstance().getTournametManeger(false);
			if (tour != null && tour.skanwordsSetDataObject != null && tour.skanwordsSetDataObject.getSetsList() != null) {
				for (SkanwordSet set : tour.skanwordsSetDataObject.getSetsList()) {
					result.addAll(set.getSkanwords());
				}
			}
			return result;
		}
		if (listType == TaskListType.ISSUE_TASKS && setId <= 0) {
			return result;
		}
		for (Skanword skanword : db().getSkanwords(setId)) {
			if ((listType == TaskListType.STARTED_TASKS && !skanword.isStarted())
					|| (listType == TaskListType.FINISHED_TASKS && !skanword.isFinished())) {
				continue;
			}
			result.add(skanword);
		}
		return result;
	}

	/**
	 * Saves the scanword when it changed (or when forced), makes it the last played one and
	 * recounts its issue. A tournament scanword is not in the database: it lives in the tournament
	 * file, which is written again.
	 */
	public void saveSkanwordState(Skanword skanword, boolean forceSave) {
		if (skanword == null || !(forceSave || skanword.isChanged())) {
			return;
		}
		if (!db().hasSkanword(skanword.getId())) {
			MainDataManager.getInstance().storeTournametManeger(null);
			return;
		}
		synchronized (this) {
			skanword.setChanged(false);
			db().storeSkanword(skanword);
			mLastPlayed = skanword;
			mState.lastPlayedId = skanword.getId();
			storeState();
			SkanwordsSetInfo info = mSetsInfos.get(skanword.getSetId());
			if (info != null) {
				updateProgress(info);
				db().storeSetInfo(info);
			}
		}
		Log.v("SkanwordsDataManager", "saveSkanwordState " + skanword);
		post(TaskListType.ALL_TASKS, false);
	}

	/**
	 * The scanword played last, while it is started and not finished.
	 */
	public synchronized Skanword getLastPlayedSkanword() {
		return (mLastPlayed != null && mLastPlayed.isStarted()) ? mLastPlayed : null;
	}
}
