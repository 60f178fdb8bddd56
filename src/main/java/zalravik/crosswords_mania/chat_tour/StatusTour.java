package zalravik.crosswords_mania.chat_tour;

/**
 * Stages of the player's tournament. getValue() is the constant's own name: it keys
 * TournametManeger.statusTourList and goes back through valueOf.
 */
public enum StatusTour {
    NONE, LOAD_PACK_TOUR, ZAY_CREATE, ZAY_CONNECT, TOUR_START, TOUR_WIN, TOUR_EXIT, TOUR_ALL_EXIT;

    public String getValue() {
        return name();
    }
}
