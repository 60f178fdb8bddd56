package zalravik.crosswords_mania.sudoku.gui;

import zalravik.crosswords_mania.etc.Utils;

/**
 * Formats a play time given in milliseconds as "HH:MM:SS".
 */
public class GameTimeFormatter {

	public String format(long time) {
		return Utils.secondsToTimerType(time / 1000);
	}
}
