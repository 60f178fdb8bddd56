/*
 * Holds the state of the tour mode: status flags, the tours started so far, the current tour and
 * current Tournament, and the loaded crossword pack. setStatus records the latest status name and
 * a per-status flag, resetting other flags when a pack is loaded or everyone exits. addTour makes
 * a new tour current and clears myTournamentCurrent, which ChatMessDataAdapter needs set again
 * before drawing rows. The object is Serializable and is persisted through MainDataManager in
 * saveTour.
 */
package zalravik.crosswords_mania.chat_tour;

import android.util.Log;

import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword;
import zalravik.crosswords_mania.datamanager.Serializable.SkanwordSet;
import zalravik.crosswords_mania.datamanager.Serializable.SkanwordsSetInfo;
import zalravik.crosswords_mania.network.SkanwordsSetDataObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class TournametManeger implements Serializable {

    /************
     * COMMON CLASSES CREATE
     ************/
    public Map<String,Boolean> statusTourList; // Список модулей, используемых в туре

    public int getCurrentTourId() {
        int id = 0;

        try
        {
            id = currentTourId;
        } catch (NullPointerException npe)
        {

        }

        return id;
    }

    public int currentTourId = 0; // Id текущего турнира

    /**
     * Reads only the first set of the loaded pack; returns null if no pack is loaded, and an
     * out-of-range position throws.
     */
    public Skanword getScanword(int position)
    {
        Skanword _skanword = null;
        if (skanwordsSetDataObject != null) {
            _skanword = ((SkanwordSet) skanwordsSetDataObject.getSetsList().get(0)).getSkanwords().get(position);
        }
        return (_skanword);
    }

    /**
     * Keyed by skanword number (sNumb in addTour), not by tour id.
     */
    public Map<Integer,TournametItem> tourList; //Список турниров
    public TournametItem tourCurrent; // текущий турнир
    public SkanwordsSetInfo skanwordsSetInfo; // Описание турос пака
    public SkanwordsSetDataObject skanwordsSetDataObject; // Описание турпоса пака
    public long loadingTour;



    public long getLoadingTour() {
        return loadingTour;
    }


    public Tournament myTournamentCurrent;

    public int myTournamentCurrentid;

    /**
     * Levels 1, 2 and 3 map to three Russian difficulty words; other levels, or no crossword at
     * that position, give an empty string.
     */
    public String getDiffStar(int position) {


        Skanword copySkanword = getScanword(position);
        if (copySkanword == null)
            return "";
        else {
            switch (copySkanword.getLevel()) {
                case 1:
                    return "легкий";
                case 2:
                    return "средний";
                case 3:
                    return "сложный";
                default:
                    return "";
            }
        }
    }

    public TournametManeger() {
    }

    /**
     * Only logs each flag at warning level.
     */
    public void getStatusList()
    {
        if(statusTourList !=null)
        {
            for ( Map.Entry<String, Boolean> entry : statusTourList.entrySet()) {
                Log.w("TournametManeger", "getStatusList "+entry.getKey() + " - " + entry.getValue());
            }
        }
        else
        {
            Log.w("TournametManeger", "getStatusList NO Staus list");
        }

    }

    /**
     * When the map is missing or empty, it is rebuilt with all seven flags false and false is
     * returned whatever was asked; otherwise the stored flag is returned, or null for an unknown
     * name.
     */
    public Boolean getStatusList(String statusInList)
    {
        if(statusTourList ==null || statusTourList.size()==0)
        {
            statusTourList = new HashMap<String, Boolean>();
            statusTourList.put("LOAD_PACK_TOUR", false);
            statusTourList.put("ZAY_CREATE", false);
            statusTourList.put("ZAY_CONNECT", false);
            statusTourList.put("TOUR_START", false);
            statusTourList.put("TOUR_WIN", false);
            statusTourList.put("TOUR_EXIT", false);
            statusTourList.put("TOUR_ALL_EXIT", false);
            return false;
        }

        return statusTourList.get(statusInList);
    }

    /**
     * Parses the stored name back through StatusTour.valueOf; NONE when nothing was stored.
     */
    public StatusTour getStatus()
    {
        return statusTour ==null?StatusTour.NONE: StatusTour.valueOf(statusTour);
    }

    /**
     * Order matters: the flag is set before the reset. For LOAD_PACK_TOUR every other flag becomes
     * false and its own keeps param; for TOUR_ALL_EXIT all flags become false, its own included,
     * so param is overwritten.
     */
    public void setStatus(StatusTour statusTourNew, Boolean param)
    {
        statusTour = statusTourNew.getValue();
        getStatusList(statusTourNew.getValue());
        statusTourList.put(statusTourNew.getValue(),param);

        if(statusTourNew==StatusTour.LOAD_PACK_TOUR || statusTourNew==StatusTour.TOUR_ALL_EXIT)
        {
            if(statusTourNew==StatusTour.TOUR_ALL_EXIT)
                statusTourList.put("LOAD_PACK_TOUR", false);
            statusTourList.put("ZAY_CREATE", false);
            statusTourList.put("ZAY_CONNECT", false);
            statusTourList.put("TOUR_START", false);
            statusTourList.put("TOUR_WIN", false);
            statusTourList.put("TOUR_EXIT", false);
            statusTourList.put("TOUR_ALL_EXIT", false);
        }

    }

    public String statusTour;

    /**
     * Start time is stored in whole seconds (12,345 ms becomes 12). A second tour with the same
     * sNumb replaces the earlier entry.
     */
    public void addTour(int userId1, int userId2, String userName1, String userName2, String userAva1, String userAva2, int id, int sNumb)
    {
        if(tourList==null)
            tourList = new HashMap<Integer, TournametItem>();

        TournametItem tItem = new TournametItem();
        tItem.startTour = new Date().getTime()/1000;
        tItem.userID1 = userId1;
        tItem.userID2 = userId2;
        tItem.userName1 = userName1;
        tItem.userName2 = userName2;
        tItem.userAva1 = userAva1;
        tItem.userAva2 = userAva2;
        tItem.tourID = id;
        tItem.skanwordID = 0;
        tItem.skanwordNum = sNumb;
        tItem.winerID = 0;

        tourCurrent = tItem;
        myTournamentCurrent = null;

        tourList.put(sNumb,tItem);
    }


    /**
     * Stores the manager passed in, which need not be this instance.
     */
    public void saveTour(TournametManeger tournametManeger)
    {
        MainDataManager.getInstance().storeTournametManeger(tournametManeger);
    }

    /**
     * Returns a new list sorted by skanword number, so keys 3, 1, 2 give the items for 1, 2, 3;
     * the items are the stored objects themselves.
     */
    public List<TournametItem> getTourList()
    {
        List<TournametItem> tourListCopy = new ArrayList<TournametItem>();

        if(tourList != null)
        {
            Set<Integer> keys = new TreeSet<Integer>(tourList.keySet());
            for ( Integer key : keys) {
                tourListCopy.add(tourList.get(key));
            }
        }
        return tourListCopy;
    }

    public Boolean isOpenTourList(int pos)
    {
        if(tourList==null)
            return false;

        TournametItem tourItem = tourList.get(pos);
        if(tourItem==null)
            return false;

        return true;
    }

    public TournametItem getTourCurrent()
    {
        return tourCurrent;
    }

    /************
     * END COMMON CLASSES CREATE
     ************/
}
