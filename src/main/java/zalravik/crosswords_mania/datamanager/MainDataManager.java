/*
 * Keeps the app's shared user, purchase, option, config, daily bonus, friends and tournament state
 * in one lazily created singleton. On first request it loads that state from the database
 * manager's numbered general-data slots and from a JSON file. Network results arrive through the
 * received and update methods, which replace in-memory values, save them under the same keys they
 * are read from, and dispatch named events on the app event bus. Set downloads run on the app
 * executor: a runnable fetches set data, stores it as a regular set or in the tournament manager,
 * then downloads the media archive and reports progress through a callback.
 */
package zalravik.crosswords_mania.datamanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.event.SimpleEvent;
import zalravik.crosswords_mania.chat_tour.TournametManeger;
import zalravik.crosswords_mania.datamanager.ClassSerializable.NewsDataManager;
import zalravik.crosswords_mania.datamanager.ClassSerializable.RatingDataManager;
import zalravik.crosswords_mania.datamanager.ClassSerializable.ShopDataManager;
import zalravik.crosswords_mania.datamanager.ClassSerializable.SkanwordsDataManager;
import zalravik.crosswords_mania.datamanager.Serializable.OptionsData;
import zalravik.crosswords_mania.datamanager.Serializable.PurchasesData;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword;
import zalravik.crosswords_mania.datamanager.Serializable.SkanwordSet;
import zalravik.crosswords_mania.datamanager.Serializable.SkanwordsSetInfo;
import zalravik.crosswords_mania.etc.LocalNotificationsManager;
import zalravik.crosswords_mania.network.ConfigObject;
import zalravik.crosswords_mania.network.DailyBonusObject;
import zalravik.crosswords_mania.network.DownloaderArhiveFile;
import zalravik.crosswords_mania.network.MainNetworkManager;
import zalravik.crosswords_mania.network.SkanwordsSetDataObject;
import zalravik.crosswords_mania.network.UserObject;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * The lint suppression covers the Integer-keyed HashMap used for setsProgresses.
 */
@SuppressLint("UseSparseArrays")
public class MainDataManager {

    /**
     * GENERAL_PREFERENCES_NAME is the preferences file that userDataReceived writes the
     * show_hints_offers flag to.
     */
    public static final String USER_DATA_PREFS_NAME = "UserDataPrefs";
    public static final String TUTORIAL_PREFERENCES_NAME = "tutorial";
    public static final String GENERAL_PREFERENCES_NAME = "GENERAL_PREFERENCES_NAME";
    /**
     * Names of SimpleEvents on the app bus. This class dispatches user info, notifications, daily
     * bonus ready, no token and options updates; it does not dispatch the others.
     */
    public static final String EVENT_USER_INFO_UPDATE = "EVENT_USER_INFO_UPDATE";
    public static final String EVENT_NOTIFICATIONS_UPDATE = "EVENT_NOTIFICATIONS_UPDATE";
    public static final String EVENT_SHOP_DATA_UPDATE = "EVENT_SHOP_DATA_UPDATE";
    public static final String EVENT_NEWS_UPDATE = "EVENT_NEWS_UPDATE";
    public static final String EVENT_RATING_UPDATE = "EVENT_RATING_UPDATE";
    /**
     * The constant names spell SKANWORDS while their string values spell SCANWORDS, and a listener
     * matches on the value.
     */
    public static final String EVENT_SKANWORDS_TASKS_UPDATE = "EVENT_SCANWORDS_TASKS_UPDATE";
    public static final String EVENT_SKANWORDS_SETS_INFOS_UPDATE = "EVENT_SCANWORDS_SETS_INFOS_UPDATE";
    public static final String EVENT_DOWNLOAD_TODAY_ISSUE = "EVENT_DOWNLOAD_TODAY_ISSUE";
    public static final String DAILY_BONUS_READY = "DAILY_BONUS_READY";
    public static final String EVENT_NO_TOKEN = "EVENT_NO_TOKEN";
    public static final String EVENT_OPTIONS_UPDATE = "EVENT_OPTIONS_UPDATE";
    public static final String EVENT_PROGRESS_UPDATE = "EVENT_PROGRESS_UPDATE";
    /**
     * Single shared instance, created lazily in getInstance().
     */
    private static MainDataManager instance = null;
    /**
     * The sub-managers are final and built in the constructor, so each exists before
     * retrieveLocalData asks it to load its own data.
     */
    private final NewsDataManager mNewsDataManager;
    private final RatingDataManager mRatingDataManager;
    private final ShopDataManager mShopDataManager;
    private final SkanwordsDataManager mSkanwordsDataManager;
    /**
     * Only the ordinals are used, as bits of the value configDataReceived returns.
     */
    public enum UpdateLayout {
        LAYOUT_MAIN, LAYOUT_RATING, LAYOUT_AUTO
    }
    /**
     * Loaded by numeric key in retrieveLocalData. User, options, purchases, notifications, ads and
     * offers fall back to new objects, so they are non-null after loading; versions, daily bonus
     * and friends may stay null.
     */
    private UserObject mUserData;
    private PurchasesData mPurchasesData;
    private OptionsData mOptionsData;
    private List<String> mUserFriends = null;//TODO либо получить друзей либо проверить на нулл
    private ConfigObject.LocalNotification mLocalNotifications;
    private ConfigObject.Versions mVersions;
    private ConfigObject.AppAds mAppAds;
    private ConfigObject.AppOffers mAppOffers;
    private DailyBonusObject mDailyBonus;
    /**
     * Download progress per set id. An entry exists only between addDownloadingProgress and
     * removeDownloadingProgress; it starts at 1 and then holds whatever updateProgress last set.
     */
    private volatile Map<Integer, Integer> setsProgresses = new HashMap<Integer, Integer>();

    protected MainDataManager() {

        mNewsDataManager = new NewsDataManager();
        mRatingDataManager = new RatingDataManager();
        mShopDataManager = new ShopDataManager();
        mSkanwordsDataManager = new SkanwordsDataManager();
    }

    /**
     * Tournament state, read from and written to GeneralData_tour.txt in the files directory as a
     * single JSON line.
     */
    private TournametManeger mTournametManeger;

    /**
     * Synchronized so that concurrent first calls create and load one instance. Loading runs
     * inside the lock, so the first caller waits for the database and file reads, and the user
     * info event is dispatched before the instance is returned.
     */
    public static synchronized MainDataManager getInstance() {
        if (instance == null) {
            instance = new MainDataManager();
            instance.retrieveLocalData();
        }
        return instance;
    }

    private void retrieveLocalData() {
        // The sub-managers load first, then the general-data objects. Each key matches the one the
        // corresponding store method writes to, for example 6 for user data and 8 for options.
        mSkanwordsDataManager.retrieveData();
        mShopDataManager.retrieveData();
        mRatingDataManager.retrieveData();
        mNewsDataManager.retrieveData();

        mVersions = (ConfigObject.Versions) SmappsScanwords.getDataBaseManager().retrieveGeneralData(18);
        mUserData = (UserObject) SmappsScanwords.getDataBaseManager().retrieveGeneralData(6);
        if (mUserData == null) {
            mUserData = new UserObject();
        }
        mOptionsData = (OptionsData) SmappsScanwords.getDataBaseManager().retrieveGeneralData(8);
        if (mOptionsData == null)
            mOptionsData = new OptionsData();
        mPurchasesData = (PurchasesData) SmappsScanwords.getDataBaseManager().retrieveGeneralData(9);
        if (mPurchasesData == null)
            mPurchasesData = new PurchasesData();

        mLocalNotifications = (ConfigObject.LocalNotification) SmappsScanwords
                .getDataBaseManager().retrieveGeneralData(
                        10);
        if (mLocalNotifications == null) {
            mLocalNotifications = new ConfigObject.LocalNotification();
        }
        mAppAds = (ConfigObject.AppAds) SmappsScanwords.getDataBaseManager()
                .retrieveGeneralData(11);
        if (mAppAds == null) {
            mAppAds = new ConfigObject.AppAds();
        }
        mAppOffers = (ConfigObject.AppOffers) SmappsScanwords.getDataBaseManager()
                .retrieveGeneralData(12);
        if (mAppOffers == null) {
            mAppOffers = new ConfigObject.AppOffers();
        }
        mLocalNotifications = (ConfigObject.LocalNotification) SmappsScanwords
                .getDataBaseManager().retrieveGeneralData(
                        10);
        if (mLocalNotifications == null) {
            mLocalNotifications = new ConfigObject.LocalNotification();
        }
        // Tournament state comes from its own JSON file rather than a general-data key. A missing
        // or unreadable file produces a new manager, which is also saved.
        this.retrieveTournametManeger();
        mDailyBonus = (DailyBonusObject) SmappsScanwords.getDataBaseManager()
                .retrieveGeneralData(19);
        // The friend list stays null when nothing was stored under key 7, and getUserFriends
        // returns it unchanged.
        mUserFriends = (List<String>) SmappsScanwords.getDataBaseManager()
                .retrieveGeneralData(7);
        // Dispatched once loading ends so that listeners refresh from the stored user data.
        SmappsScanwords.getEventBus().dispatch(
                new SimpleEvent(EVENT_USER_INFO_UPDATE));
    }

    public ShopDataManager getShopDataManager() {
        return mShopDataManager;

    }

    public NewsDataManager getNewsDataManager() {
        return mNewsDataManager;
    }

    public RatingDataManager getRatingDataManager() {
        return mRatingDataManager;
    }

    public SkanwordsDataManager getSkanwordsDataManager() {
        return mSkanwordsDataManager;
    }

    public void retrieveTournametManeger(){

        FileReader fileReader = null;
        try {
            fileReader = new FileReader(SmappsScanwords.filesDir+ "/GeneralData_tour.txt");
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            Gson gson = new Gson();
            // Only the first line is read, which matches storeTournametManeger writing the whole
            // JSON with a single println.
            String gsonString = bufferedReader.readLine();
            // An empty first line creates a new manager and writes it back, so the next read finds
            // valid JSON.
            if (gsonString == null || gsonString.length() == 0) {
                this.mTournametManeger = new TournametManeger();
                storeTournametManeger(mTournametManeger);
            } else {
                this.mTournametManeger = gson.fromJson(gsonString, TournametManeger.class);
            }
            bufferedReader.close();
        } catch (FileNotFoundException ex) {
            System.out.println("Unable to open file '" + SmappsScanwords.filesDir + "/GeneralData_tour.txt'");
            this.mTournametManeger = new TournametManeger();
            storeTournametManeger(mTournametManeger);
        } catch (IOException ex) {
            System.out.println("Error reading file '" + SmappsScanwords.filesDir + "/GeneralData_tour.txt'");
            this.mTournametManeger = new TournametManeger();
            storeTournametManeger(mTournametManeger);
        } catch (Exception ex) {
            System.out.println("Error reading file '" + SmappsScanwords.filesDir + "/GeneralData_tour.txt'");
            this.mTournametManeger = new TournametManeger();
            storeTournametManeger(mTournametManeger);
        } finally {
            if (fileReader != null)
                try {
                    fileReader.close();
                } catch (IOException ignored) {
                }
        }
        Log.w("MainDataManager", "retrieveTournametManeger");
    }

    /**
     * Returns at once; the work runs on the shared executor. The caller learns the outcome only
     * through iDowloadSetProgress, which receives ERROR_PROGRESS (-1) on failure. The "tourLoad"
     * entry in param selects tournament loading in the runnable.
     */
    public void downloadSetWithId(Activity callerActivity,
                                  SkanwordsSetInfo skanwordsSetInfo,
                                  IDowloadSetProgress iDowloadSetProgress,
                                  Map<String, String> param) {
        SmappsScanwords
                .getExecutor()
                .execute(
                        new DownloadSetDataRunnable(callerActivity,
                                SetType.SKANWORD_SET_TYPE, skanwordsSetInfo,
                                iDowloadSetProgress, param));

    }

    public UserObject getUserData() {
        return mUserData;

    }

    public void userDataReceived(UserObject userData) {
        // A null payload keeps the current user object, but its update time is still refreshed and
        // it is still saved.
        if (userData != null) {
            mUserData = userData;
        }
        // The update time is in seconds: a Date of 1,700,000,000,123 ms is stored as
        // 1,700,000,000.
        mUserData.setUpdatedTime(new Date().getTime() / 1000);
        storeUserData();
        // The hint-video offer flag is copied into the general preferences file, and commit writes
        // it synchronously.
        SmappsScanwords
                .getPreferencesEditor(MainDataManager.GENERAL_PREFERENCES_NAME)
                .putBoolean("show_hints_offers",
                        mUserData.isShowHintsVideoOffer()).commit();
    }

    public void storeUserData() {
        if (mUserData != null) {
            // The event is dispatched before the database write, so listeners calling getUserData
            // see the in-memory object, which already holds the new values.
            SmappsScanwords.getEventBus().dispatch(
                    new SimpleEvent(EVENT_USER_INFO_UPDATE));
            SmappsScanwords.getDataBaseManager().storeGeneralData(mUserData,
                    6);
        }

    }

    public PurchasesData getPurchasesData() {
        return mPurchasesData;
    }

    public void storePurchases() {
        // Unlike storeUserData and storeOptions, this method dispatches no event.
        if (mPurchasesData != null) {
            SmappsScanwords.getDataBaseManager().storeGeneralData(
                    mPurchasesData, 9);
        }

    }

    public OptionsData getOptions() {
        return mOptionsData;
    }

    public void storeOptions() {
        if (mOptionsData != null) {
            SmappsScanwords.getEventBus().dispatch(
                    new SimpleEvent(EVENT_OPTIONS_UPDATE));
            SmappsScanwords.getDataBaseManager().storeGeneralData(mOptionsData,
                    8);
        }

    }

    public List<String> getUserFriends() {
        return mUserFriends;
    }

    public ConfigObject.Versions getVersions() {
        return mVersions;
    }

    public void updateRatingData(
            RatingDataManager.RatingInfo ratingInfo, String hash) {
        // A null payload leaves both the data and the stored rating hash unchanged.
        if (ratingInfo != null) {
            mRatingDataManager.upadateUsersRating(
                    ratingInfo.getTotalRatings(), true);
            mRatingDataManager.setRatingHash(hash);
            mRatingDataManager.setWeekTimeout(ratingInfo
                    .getWeekTimeout());
        }
    }

    public void updateShopData(ShopDataManager.Shop shopInfo, String hash) {
        if (shopInfo != null) {
            // Data is applied before the hash is saved. The saved hash is what configDataReceived
            // compares the next config's shop hash with, so no further shop change is flagged
            // until the server hash differs again.
            mShopDataManager.updateShopData(shopInfo, true);
            mShopDataManager.setShopHash(hash);
        }
    }

    public void updateNewsData(List<NewsDataManager.News> newsInfo,
                               String hash) {
        if (newsInfo != null) {
            // The news hash is saved with the data, so configDataReceived stops flagging news once
            // the new data has been applied.
            mNewsDataManager.updateNews(newsInfo, true);
            mNewsDataManager.setNewsHash(hash);
        }
    }

    /**
     * Stores the versions from the config even when they are null, and triggers a version check
     * only when non-null versions differ from the stored ones. Notifications, ads and offers are
     * replaced only when the config carries them. Returns the info parts to fetch again: 1 news,
     * 2 shop (their hashes changed), 0 none.
     */
    public int configDataReceived(ConfigObject cfgObj) {
        // A null config returns 0, the same value as a config with no changed hashes.
        if (cfgObj != null) {
            int updateLayout = UpdateLayout.LAYOUT_MAIN.ordinal();
            boolean versionsChanged = false;
            // versionsChanged is set only for non-null config versions that differ from the held
            // ones, including when no versions were held at all.
            if (cfgObj.getVersions() != null) {
                Log.v("MainDataManager", "config recieved versions");
                if (mVersions == null
                        || !mVersions.equals(cfgObj
                        .getVersions())) {
                    Log.v("MainDataManager", "versions not the same");
                    versionsChanged = true;
                }
            }
            mVersions = cfgObj.getVersions();
            SmappsScanwords.getDataBaseManager().storeGeneralData(mVersions, 18);

            if (versionsChanged) {
                Log.v("MainDataManager", "check versions after config received");
                SmappsScanwords.instance.checkVersions();
            }

            // New notifications are saved under key 10 and announced, so listeners can reschedule
            // from getLocalNotifications.
            if (cfgObj.getLocalNotifications() != null) {
                mLocalNotifications = cfgObj.getLocalNotifications();
                SmappsScanwords
                        .getDataBaseManager()
                        .storeGeneralData(mLocalNotifications, 10);
                SmappsScanwords.getEventBus().dispatch(
                        new SimpleEvent(EVENT_NOTIFICATIONS_UPDATE));
            }
            if (cfgObj.getAppAds() != null) {
                mAppAds = cfgObj.getAppAds();
                SmappsScanwords
                        .getDataBaseManager()
                        .storeGeneralData(mAppAds, 11);
            }
            if (cfgObj.getAppOffers() != null) {
                mAppOffers = cfgObj.getAppOffers();
                SmappsScanwords.getDataBaseManager().storeGeneralData(
                        mAppOffers, 12);
            }
            // EVENT_NO_TOKEN is dispatched whenever the config reports that no push token exists,
            // on every config received.
            if (!cfgObj.isPushTokenExist()) {
                SmappsScanwords.getEventBus().dispatch(
                        new SimpleEvent(EVENT_NO_TOKEN));
            }

            // A shop change sets the result to LAYOUT_AUTO's ordinal 2, and a news change ORs in
            // 1. For example, both changed gives 2 | 1 = 3, only news gives 0 | 1 = 1, and neither
            // gives 0.
            if (!cfgObj.getShopHash().equals(
                    mShopDataManager.getShopHash())) {
                Log.v("", cfgObj.getShopHash()
                        + " - config shop hash | stored shop hash - "
                        + mShopDataManager.getShopHash());
                updateLayout = UpdateLayout.LAYOUT_AUTO.ordinal();
            }

            if (!cfgObj.getNewsHash().equals(
                    mNewsDataManager.getNewsHash())) {
                Log.v("", cfgObj.getNewsHash()
                        + " - config news hash | stored news hash - "
                        + mNewsDataManager.getNewsHash());
                updateLayout |= 1;
            }

            return updateLayout;
        }
        return 0;
    }

    public void dailyBonusObjectRecieved(DailyBonusObject dailyBonus) {
        Log.v("MainDataManager", "dailyBonusObjectRecieved " + dailyBonus);
        // Notifications are scheduled from the incoming object before it is merged into the held
        // one.
        LocalNotificationsManager.createDailyBonusNotifications(dailyBonus,
                SmappsScanwords.getAppContext());
        // The first bonus is kept exactly as received. Later ones update only time left, variants
        // and win on the held object, so its other fields carry over.
        if (this.mDailyBonus == null) {
            this.mDailyBonus = dailyBonus;
        } else {
            // The scratched position resets only when the held bonus had already run out (time
            // left 0 or less). A bonus still counting down keeps its scratched position.
            if (this.mDailyBonus.getTimeLeft() <= 0) {
                this.mDailyBonus.setScratchedPosition(0);
            }

            this.mDailyBonus.setTimeLeft(dailyBonus.getTimeLeft());
            this.mDailyBonus.setVariants(dailyBonus.getVariants());
            this.mDailyBonus.setWin(dailyBonus.getWin());
        }
        // The download time is in milliseconds, unlike the seconds used for the user update time.
        this.mDailyBonus.setDownloadedTime(new Date().getTime());
        SmappsScanwords.getDataBaseManager().storeGeneralData(this.mDailyBonus, 19);
        // DAILY_BONUS_READY is dispatched when time left is below 1, for example 0 or a negative
        // value.
        if (this.mDailyBonus.getTimeLeft() < 1)
            SmappsScanwords.getEventBus().dispatch(new SimpleEvent(DAILY_BONUS_READY));

    }

    public DailyBonusObject getDailyBonus() {
        return mDailyBonus;
    }

    public void rewriteDailyBonusObjectRecieved(DailyBonusObject dailyBonus) {
        Log.v("MainDataManager", "rewriteDailyBonusObjectRecieved "
                + dailyBonus);
        // A null bonus clears the bonus notifications and is saved as null, so the next
        // retrieveLocalData loads no bonus.
        if (dailyBonus == null) {
            LocalNotificationsManager.clearBonusNotifs();
        }
        this.mDailyBonus = dailyBonus;
        SmappsScanwords.getDataBaseManager().storeGeneralData(
                this.mDailyBonus, 19);
    }

    public ConfigObject.LocalNotification getLocalNotifications() {
        return mLocalNotifications;
    }

    public void setLocalNotifications(
            ConfigObject.LocalNotification mLocalNotifications) {
        // Replaces only the in-memory value. Unlike configDataReceived, this neither saves it
        // under key 10 nor dispatches an event.
        this.mLocalNotifications = mLocalNotifications;
    }

    public void setUserFriends(List<String> friendsGuidsLst) {
        // The field keeps the caller's list while a copy is saved, so later changes to the
        // caller's list show in getUserFriends but not in the stored data.
        mUserFriends = friendsGuidsLst;
        SmappsScanwords.getDataBaseManager().storeGeneralData(
                new ArrayList<>(mUserFriends),
                7);

    }

    public ConfigObject.AppAds getAppAds() {
        return mAppAds;
    }

    public ConfigObject.AppOffers getAppOffers() {
        return mAppOffers;
    }

    public void storeTournametManeger(TournametManeger tourManeger) {
            // A null argument keeps the held manager and simply writes it again.
            if (tourManeger != null) {
                this.mTournametManeger = tourManeger;

            }
            if (this.mTournametManeger != null) {
                try {
                    // PrintWriter on a File replaces the file's contents. The JSON goes on one
                    // line so that retrieveTournametManeger's single readLine gets all of it.
                    PrintWriter printWriter = new PrintWriter(
                            new File(SmappsScanwords.filesDir,
                                    "GeneralData_tour.txt"));
                    String gsonString = (new Gson()).toJson(this.mTournametManeger);
                    printWriter.println(gsonString);
                    printWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                }
            }


    }

    public TournametManeger getTournametManeger(Boolean forse){
        // Passing true rereads the file first, which replaces the held manager and discards any
        // unsaved changes to it.
        if(forse)
            retrieveTournametManeger();
        return mTournametManeger;
    }

    public void addDownloadingProgress(SkanwordsSetInfo skanwordSetInfo) {
        // Progress 1 marks the set as downloading, so setIsDownloading becomes true before the
        // first real progress report.
        setsProgresses.put(skanwordSetInfo.getId(), 1);
        SmappsScanwords.log.warning("addDownloadingProgress - " + this.setIsDownloading(skanwordSetInfo));


    }

    public void removeDownloadingProgress(SkanwordsSetInfo skanwordSetInfo) {
        setsProgresses.remove(skanwordSetInfo.getId());
    }

    public void updateProgress(SkanwordsSetInfo skanwordSetInfo, int progress) {
        setsProgresses.put(skanwordSetInfo.getId(), progress);
    }

    /**
     * 0 for a set that is not downloading.
     */
    public int getSetDownloadingProgress(Integer setId) {

        // A null id returns 0, the same as an id with no entry.
        Integer progress = (setsProgresses != null && setId != null) ? this.setsProgresses.get(setId) : null;
        if(progress != null)
            return progress;
        else
            return 0;

    }

    public boolean setIsDownloading(SkanwordsSetInfo skanwordSetInfo) {
        // True for any stored value, including 0; only removeDownloadingProgress makes it false.
        return setsProgresses.get(skanwordSetInfo.getId())!=null;
    }

    /**
     * score is added to the hint count, for example 5 hints plus a score of 3 gives 8. freeHints
     * also lowers the remaining video-hint count by 1. storeUserData then saves the object and
     * dispatches the user info event.
     */
    public void addUserHints(int score, boolean freeHints) {
        getInstance().getUserData().setHints(
                getInstance().getUserData().getHints() + score);
        if (freeHints)
            getInstance().getUserData().setHintsForVideoCount(
                    getInstance().getUserData().getHintsForVideoCount() - 1);
        getInstance().storeUserData();
    }

    public enum SetType { SKANWORD_SET_TYPE
    }


    /**
     * The caller receives archive progress through this callback, or ERROR_PROGRESS when the
     * request, the storing or the download fails.
     */
    public interface IDowloadSetProgress {
        public static final int ERROR_PROGRESS = -1;

        void onProgress(int progress);
    }

    private class DownloadSetDataRunnable implements Runnable {
        private Activity mCallerActivity;
        private final SetType setType;
        /**
         * Not final: a tournament load replaces it with the set info returned by the server, and
         * the later steps use that replacement.
         */
        private SkanwordsSetInfo setInfo;
        private final IDowloadSetProgress dowloadSetProgress;
        private final Map<String, String> param;

        public DownloadSetDataRunnable(Activity callerActivity,
                                       SetType setType, SkanwordsSetInfo setInfo,
                                       IDowloadSetProgress dowloadSetProgress, Map<String, String> param) {
            this.mCallerActivity = callerActivity;
            this.setType = setType;
            this.setInfo = setInfo;
            this.dowloadSetProgress = dowloadSetProgress;
            this.param = param;
        }

        @Override
        public void run() {
            // Both stay null unless the server returns a first set; a null URL sends the run to
            // the error path below.
            String setMediaFileUrl = null;
            String setMediaFileLocalPath = null;
            if (setType == SetType.SKANWORD_SET_TYPE) {

                Map<String, Integer> setRequest = new HashMap<String, Integer>();
                // Tournament requests ask for set_id 0 with tourLoad 1 and return 4. Regular
                // requests send the set's own id with return 3.
                if (param != null && param.get("tourLoad") == "true") {
                    setRequest.put("set_id", 0);
                    setRequest.put("tourLoad", 1);
                    setRequest.put("return", 4);
                } else {
                    setRequest.put("set_id", setInfo.getId());
                    setRequest.put("return", 3);
                }
                // The network call takes a list of request maps, and here the list holds exactly
                // one.
                List<Map<String, Integer>> params = new ArrayList<Map<String, Integer>>();
                params.add(setRequest);
                SkanwordsSetDataObject mSkanwordsSetDataObject = null;

                try {
                    mSkanwordsSetDataObject = MainNetworkManager
                            .getInstance().skanwordSetGet(mCallerActivity,
                                    params);
                    // A null response reports ERROR_PROGRESS and ends without the "no url" server
                    // log.
                    if ( mSkanwordsSetDataObject == null ) {
                        dowloadSetProgress.onProgress(IDowloadSetProgress.ERROR_PROGRESS);// error happened
                        return;
                    }

                    if (mSkanwordsSetDataObject.getFristScanwordSet() != null) {
                        setMediaFileUrl = mSkanwordsSetDataObject.getFristScanwordSet().getMediaUrl();
                        if (param != null && param.get("tourLoad") == "true") {
                            // The tour branch reuses the held tournament manager, or creates one
                            // if none exists, fills it from this response and stamps loadingTour
                            // in seconds.
                            TournametManeger tourManeger = MainDataManager.getInstance().getTournametManeger(false);
                            if (tourManeger == null) {
                                tourManeger = new TournametManeger();
                            }
                            tourManeger.skanwordsSetInfo = mSkanwordsSetDataObject.ssi;
                            tourManeger.currentTourId = mSkanwordsSetDataObject.currentTourId;
                            tourManeger.skanwordsSetDataObject = mSkanwordsSetDataObject;
                            tourManeger.loadingTour = new Date().getTime() / 1000;
                            setInfo = mSkanwordsSetDataObject.ssi;
                            SkanwordSet skanwordSet = tourManeger.skanwordsSetDataObject.getFristScanwordSet();
                            List<Skanword> skanwords = skanwordSet.getSkanwords();
                            // Each skanword gets the set's id and, as its image directory, the
                            // unzip folder derived from the new setInfo's media URL. These are set
                            // before the archive is downloaded into that location.
                            for (Skanword sw:skanwords) {
                                sw.setImageDir(DownloaderArhiveFile.getUnzipPath(setInfo.getMediaUrl()));
                                sw.setSetId(skanwordSet.getId());
                                sw.clearKeyword();
                                sw.checkKeyword();
                            }
                            // Writes the whole manager, including this response, to the tour JSON
                            // file.
                            MainDataManager.getInstance().storeTournametManeger(tourManeger);
                        } else {
                            // Regular sets go to the skanwords data manager together with the
                            // caller's set info.
                            mSkanwordsDataManager.storeSkanwordsSet(
                                    mSkanwordsSetDataObject,
                                    setInfo);
                        }
                        // The archive's local path is recorded under the set id; in a tournament
                        // load this is the server's replacement set info.
                        setMediaFileLocalPath = mSkanwordsDataManager.setMediaFileUrlForSetInfo(setMediaFileUrl, setInfo.getId());
                    }

                } catch (Exception e) {
                    // A failure in the request or in storing is only logged here, and the caller
                    // then receives the error from the null-URL check below.
                    Log.w("MainDataManager", "run " + e);
                    setMediaFileUrl = null;
                }
            }
            // Reached also after a caught exception, because the exception clears setMediaFileUrl.
            if (setMediaFileUrl == null) {
                MainNetworkManager.getInstance().serverErrorLog("scanword_set_get", "no url");
                dowloadSetProgress.onProgress(IDowloadSetProgress.ERROR_PROGRESS);// error happened
                return;
            }
            DownloaderArhiveFile downloader = new DownloaderArhiveFile();
            // The downloader gets the caller's callback, so archive progress goes to the caller
            // directly.
            downloader.setProgress(dowloadSetProgress, 10);
            try {
                downloader.dowload(new URL(setMediaFileUrl), setMediaFileLocalPath);
            } catch (Exception e) {
                // A failed download is logged to the server with the URL and local path, passed to
                // the app exception handler, and reported as ERROR_PROGRESS. A successful download
                // reports nothing further from this method.
                String error = "exeption with message : " + e.getMessage()
                        + ", urlFile=" + setMediaFileLocalPath
                        + ", url=" + setMediaFileUrl;
                MainNetworkManager.getInstance().serverErrorLog("downloading_archive", error);
                SmappsScanwords.handleException(e);
                dowloadSetProgress.onProgress(IDowloadSetProgress.ERROR_PROGRESS);// error happened
            }
        }

    }

}
