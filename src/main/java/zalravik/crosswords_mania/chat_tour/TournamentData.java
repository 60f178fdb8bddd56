/*
 * Serializable container for one tournament response: a message, a status code, a list of
 * tournaments, a Base64-encoded rateTour string, the winner and the caller's own tournament. Its
 * fields are private and read only through getters, which map missing values to 0, an empty string
 * or an empty list.
 */
package zalravik.crosswords_mania.chat_tour;

import android.util.Base64;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TournamentData implements Serializable {

    private MessageData message;
    private Integer status;
    private List<Tournament> tournament;
    private String rateTour;
    private int winerID;
    private Tournament myTourData;
    private Integer myTourId;
    private int currentTourId;


    public int getCurrentTourId() {
        return currentTourId;
    }

    public MessageData getMessageData() {
        return message;
    }

    public Tournament getMyTourData() {
        return myTourData;
    }

    public Integer getMyTourId() {
        return myTourId == null ? 0 : myTourId;
    }

    public String getRateTour() {
        // rateTour arrives Base64-encoded with default flags; each decoded byte becomes one char
        // (high byte 0), which keeps its ASCII JSON as it is.
        return rateTour == null ? "" : new String(Base64.decode(rateTour.getBytes(), 0), 0);
    }

    public int getStatus() {
        return status == null ? 0 : status;
    }

    /**
     * Replaces a missing list with an empty ArrayList and keeps it, so items added to the returned
     * list stay in this object.
     */
    public List<Tournament> getTournament() {
        if (tournament == null)
            tournament = new ArrayList<Tournament>();
        return tournament;
    }

    public int getWinerID() {
        return winerID;
    }
}
