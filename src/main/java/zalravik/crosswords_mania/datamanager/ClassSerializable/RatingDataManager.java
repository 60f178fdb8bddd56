/*
 * Holds leaderboard data as a map from category key to a list of user rating entries, together
 * with a rating hash and a week timeout. The hash and the map are restored from the general data
 * store and written back when they change. The getters pick lists out of the map by fixed string
 * keys, and getPrevMyCross takes the first entry of one of those lists. upadateUsersRating
 * replaces the map as a whole and dispatches a rating update event. The week timeout is set
 * separately and is reported only once a map exists. The nested types map JSON fields through Gson
 * SerializedName annotations and are Serializable so they can be stored.
 */
package zalravik.crosswords_mania.datamanager.ClassSerializable;

import android.util.Log;

import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.event.SimpleEvent;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class RatingDataManager {

    private String mRatingHash = "";
    private HashMap<String, List<UsersRating>> ratings = null;

    private int week_timeout = 0;

    public RatingDataManager() {
        super();
    }

    /**
     * Returns null both when no map is held and when the map has no entry under that key.
     */
    public List<UsersRating> getCommonRating() {
        return ratings != null ? ratings.get("common_skanword") : null;
    }

    public List<UsersRating> getFriendsRating() {
        return ratings != null ? ratings.get("friends_skanword") : null;
    }

    public List<UsersRating> getOldWeekWinersRating() {
        return ratings != null ? ratings.get("prev_top_cross") : null;
    }

    /**
     * Returns the first entry of the list under the key, or null when there is no map or no list
     * under that key. An empty list under that key makes get(0) throw IndexOutOfBoundsException.
     */
    public UsersRating getPrevMyCross() {
        return ratings != null ? (ratings.get("prev_my_cross") != null ? ratings.get("prev_my_cross").get(0) : null) : null;
    }

    public String getRatingHash() {
        return mRatingHash;
    }

    /**
     * Returns 0 until a ratings map has been set, even if setWeekTimeout was already called.
     */
    public int getWeekTimeout() {
        return ratings != null ? week_timeout : 0;
    }

    /**
     * The hash falls back to "" when nothing is stored. The map is then restored with doCashe
     * false so it is not written back. A missing stored map leaves ratings unchanged and
     * dispatches no event.
     */
    public void retrieveData() {
        // general data keys: 16 = rating hash, 5 = ratings
        mRatingHash = (String) SmappsScanwords.getDataBaseManager().retrieveGeneralData(16);
        if (mRatingHash == null) {
            mRatingHash = "";
        }
        Log.v("RatingDataManager", "mRatingHash retrieve "+mRatingHash);
        upadateUsersRating((HashMap<String, List<UsersRating>>) SmappsScanwords.getDataBaseManager().retrieveGeneralData(5), false);
    }

    public void setRatingHash(String hash) {
        mRatingHash = hash;
        SmappsScanwords.getDataBaseManager().storeGeneralData(mRatingHash, 16);
        Log.v("", "mRatingHash update "+mRatingHash);
    }

    /**
     * The caller's map is kept by reference and not copied, and the same instance is handed to
     * storage. A null argument is ignored, so nothing is stored and no event fires.
     */
    public void upadateUsersRating(HashMap<String, List<UsersRating>>  newRatings, boolean doCashe) {
        if (newRatings != null) {
            ratings = newRatings;
            if (doCashe) {
                SmappsScanwords.getDataBaseManager().storeGeneralData(ratings, 5);
            }
            SmappsScanwords.getEventBus().dispatch(new SimpleEvent(MainDataManager.EVENT_RATING_UPDATE));
        }
    }

    /**
     * Only assigns the field: nothing is persisted and no event is dispatched, and getWeekTimeout
     * still returns 0 until a map has been set.
     */
    public void setWeekTimeout(int weekTimeout) {
        week_timeout = weekTimeout;
    }

    /**
     * One leaderboard row. The annotated fields are filled from the matching JSON keys. The score
     * is held as a String, and need_score is not set by the constructor, so it comes from JSON or
     * from setNeedScoreNewPlace.
     */
    static public class UsersRating implements Serializable {
        @SerializedName("user_place")
        private final int userPlace;

        @SerializedName("user_id")
        private final String userId;

        @SerializedName("user_score")
        private final String userScore;

        @SerializedName("user_social")
        private final SocialUser socialUser;

        @SerializedName("user_vip")
        private final int user_vip;

        @SerializedName("need_score")
        private int need_score;

        /**
         * This field has no annotation, so Gson would match a JSON key with the field's own name;
         * otherwise it stays 0 until setSection is called.
         */
        private int section = 0;

        private static final long serialVersionUID = -8243320369198349000L;

        public UsersRating(int userPlace, String userId, String userScore, SocialUser socialUser, int user_vip) {
            super();
            this.userPlace = userPlace;
            this.userId = userId;
            this.userScore = userScore;
            this.socialUser = socialUser;
            this.user_vip = user_vip;
        }

        public int getNeedScoreNewPlace() {
            return need_score;
        }

        public int getSection() {
            return section;
        }

        public SocialUser getSocialUser() {
            return socialUser;
        }

        public String getUserId() {
            return userId;
        }

        public int getUserPlace() {
            return userPlace;
        }

        public String getUserScore() {
            return userScore;
        }

        public int getUserVip() {
            return user_vip;
        }

        public void setNeedScoreNewPlace(int need_score) {
            this.need_score = need_score;
        }

        public void setSection(int section) {
            this.section = section;
        }
    }

    static public class SocialUser implements Serializable {
        @SerializedName("user_id")
        private final String userId;

        @SerializedName("social_id")
        private final String socialId;

        @SerializedName("user_name")
        private final String userName;

        @SerializedName("user_photo")
        private final String userPhoto;

        private static final long serialVersionUID = 2348805317929820015L;

        public SocialUser(String userId, String socialId, String userName, String userPhoto) {
            super();
            this.userId = userId;
            this.socialId = socialId;
            this.userName = userName;
            this.userPhoto = userPhoto;
        }

        public String getSocialId() {
            return socialId;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserPhoto() {
            return userPhoto;
        }
    }

    static public enum RatingType {
        SCANWORD_COMMON,
        SCANWORD_FRIENDS
    }

    /**
     * Groups the category map read from the JSON key "total" with the week timeout and a
     * leaderboards string map. It is Serializable with a fixed serialVersionUID, like the other
     * stored types.
     */
    static public class RatingInfo implements Serializable {

        @SerializedName("total")
        private final HashMap<String, List<UsersRating>> totalRatings;

        @SerializedName("week_timeout")
        private int week_timeout = 0;

        /**
         * This field has no annotation, so Gson matches the JSON key named after the field itself.
         */
        private final HashMap<String, String> leaderboards;

        private static final long serialVersionUID = 9098701843974191552L;

        public RatingInfo(HashMap<String, String> leaderboards, HashMap<String, List<UsersRating>> total, int week_timeout) {
            super();
            this.leaderboards = leaderboards;
            this.totalRatings = total;
            this.week_timeout = week_timeout;
        }

        public HashMap<String, String> getLeaderboards() {
            return leaderboards;
        }

        public HashMap<String, List<UsersRating>> getTotalRatings() {
            return totalRatings;
        }

        public int getWeekTimeout() {
            return week_timeout;
        }
    }
}
