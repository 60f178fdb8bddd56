/*
 * Tournament states; Tournament.getStatus indexes this enum by position, so reordering constants
 * changes how stored numbers read.
 */
package zalravik.crosswords_mania.chat_tour;

public enum TournamentStatus {

    NONE, ONE_USER, TWO_USER, TWO_USER_IN_TOUR, ONE_USER_OUT_TOUR, FINISH_TOUR, TIMEOUT_TOUR
}
