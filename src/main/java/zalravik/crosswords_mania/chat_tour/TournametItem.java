/*
 * Serializable summary of one tour: the two players' ids, names and avatars, plus its start time,
 * winner, crossword and progress fields.
 */
package zalravik.crosswords_mania.chat_tour;

import java.io.Serializable;

public class TournametItem  implements Serializable{

    /************
     * COMMON CLASSES CREATE
     ************/
    public int tourID;
    public int userID1;
    public int userID2;
    /**
     * Whole seconds when filled in by TournametManeger.addTour.
     */
    public long startTour;
    /**
     * Stays 0 until a winner is set.
     */
    public int winerID; //ID победителя тура
    public String userName1;
    public String userName2;
    public String userAva1;
    public String userAva2;
    public int skanwordID;
    public int skanwordNum;
    public int timeInGame;
    public int level;


    public int getWinerID() {
        return winerID;
    }

    public void setWinerID(int winerID) {
        this.winerID = winerID;
    }
/************
* END COMMON CLASSES CREATE
************/

}
