package zalravik.crosswords_mania.chat_tour;

/**
 * Names of the per-player counters in UserTournament that can be increased.
 */
public enum ScoreTour {

    /************
     * COMMON CLASSES CREATE
     ************/
     addScore,
     addUsehint,
     addOpenLater;

    /************
     * END COMMON CLASSES CREATE
     ************/

}
