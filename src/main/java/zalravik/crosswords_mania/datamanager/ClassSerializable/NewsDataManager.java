/*
 * Keeps the news list, a news hash string and the set of news ids already read, restoring all
 * three from the app's general data store and writing each back when it changes. retrieveData must
 * run first: it restores the hash, then the list, then creates the read set that
 * getNotReadNewsCount and updateReadedNews depend on. A non-null list passed to updateNews
 * replaces the current one and dispatches a news update event on the app event bus.
 */
package zalravik.crosswords_mania.datamanager.ClassSerializable;

import android.util.Log;

import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.event.SimpleEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewsDataManager {

    private List<News> mNews = null;
    private String mNewsHash = "";
    private Set<Integer> mReadNews = null;

    public NewsDataManager() {
        super();
    }

    public List<News> getNews() {
        return mNews;
    }

    public String getNewsHash() {
        return mNewsHash;
    }

    /**
     * Counts list items whose id is not in the read set, and returns 0 while no list is held. For
     * example, news ids 1 to 5 with read set {2, 4, 9} gives 3; read ids that are no longer in the
     * list do not affect the count.
     */
    public int getNotReadNewsCount() {
        int ret = 0;
        if (mNews != null) {
            for (News n : mNews) {
                if (!mReadNews.contains(n.getId())) {
                    ret++;
                }
            }
        }
        return ret;
    }

    /**
     * updateNews is called with doCashe false so that restoring the list does not write it back to
     * the store, though it still dispatches the update event. If nothing is stored under that key,
     * mNews stays as it was.
     */
    public void retrieveData() {
        // general data keys: 15 = news hash, 4 = news list, 14 = read news ids
        mNewsHash = (String) SmappsScanwords.getDataBaseManager().retrieveGeneralData(15);
        if (mNewsHash == null) {
            mNewsHash = "";
        }
        Log.v("", "mNewsHash retrieve "+mNewsHash);
        updateNews((List<News>) SmappsScanwords.getDataBaseManager().retrieveGeneralData(4), false);
        Set<Integer> stored = (Set<Integer>) SmappsScanwords.getDataBaseManager().retrieveGeneralData(14);
        if (stored == null) {
            mReadNews = Collections.synchronizedSet(new HashSet<Integer>());
        } else {
            // The stored set is wrapped rather than copied, so the synchronized view is backed by
            // the deserialized instance.
            mReadNews = Collections.synchronizedSet(stored);
        }
    }

    public void setNewsHash(String hash) {
        mNewsHash = hash;
        SmappsScanwords.getDataBaseManager().storeGeneralData(mNewsHash, 15);
        Log.v("", "mNewsHash update "+mNewsHash);
    }

    /**
     * A null list is ignored entirely, with no state change, no store write and no event. The
     * stored value is a fresh ArrayList snapshot, while mNews is a synchronized view over the
     * caller's list.
     */
    public void updateNews(List<News> news, boolean doCashe) {
        if (news != null) {
            mNews = Collections.synchronizedList(news);
            if (doCashe) {
                SmappsScanwords.getDataBaseManager().storeGeneralData(new ArrayList<>(news), 4);
            }
            SmappsScanwords.getEventBus().dispatch(new SimpleEvent(MainDataManager.EVENT_NEWS_UPDATE));
        }
    }

    /**
     * Marks the id of every current item as read; ids already present are unchanged because this
     * is a set. A plain HashSet copy is persisted instead of the synchronized wrapper. Nothing
     * happens until both the list and the set exist.
     */
    public void updateReadedNews() {
        if (mNews != null && mReadNews != null) {
            for (News news : mNews) {
                mReadNews.add(news.getId());
            }
            SmappsScanwords.getDataBaseManager().storeGeneralData(new HashSet<>(mReadNews), 14);
        }
    }

    /**
     * Serializable so that lists of items can be kept in the general data store. Changing
     * serialVersionUID would make previously stored lists fail to deserialize.
     */
    static public class News implements Serializable{

        private static final long serialVersionUID = 4256668074486644081L;
        private final int id;
        private final String title;
        private final String text;
        private final String image;
        private final String date;
        private final String action;
        private final String link;
        private String newsHash;

        public News(int id, String title, String text, String image, String date, String action, String link, String newsHash) {
            super();
            this.id = id;
            this.title = title;
            this.text = text;
            this.image = image;
            this.date = date;
            this.action = action;
            this.link = link;
            this.newsHash = newsHash;
        }

        public String getAction() {
            return action;
        }

        public String getDate() {
            return date;
        }

        public int getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }

        public String getNewsHash() {
            return newsHash;
        }

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }

        public void setNewsHash(String newsHash) {
            this.newsHash = newsHash;
        }
    }
}
