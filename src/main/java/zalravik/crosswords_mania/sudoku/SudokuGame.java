package zalravik.crosswords_mania.sudoku;

/**
 * One puzzle: 81 cells (row by row), the given digits, the entered digits and the notes.
 * The board text is 81 characters, '.' for an empty cell; the saved progress adds ";" and the
 * notes of each cell separated by ",".
 */
public class SudokuGame {

	public static final int STATE_PLAYING = 0;
	public static final int STATE_NOT_STARTED = 1;
	public static final int STATE_SOLVED = 2;

	public long id;
	public int state;
	/** Play time in ms. */
	public long time;

	private final int[] values = new int[81];
	private final boolean[] given = new boolean[81];
	/** Bit d is set when digit d is noted. */
	private final int[] notes = new int[81];

	public SudokuGame(String original, String data) {
		String[] parts = data.split(";");
		for (int i = 0; i < 81; i++) {
			given[i] = digit(original.charAt(i)) != 0;
			values[i] = digit(parts[0].charAt(i));
		}
		if (parts.length > 1) {
			String[] cellNotes = parts[1].split(",", -1);
			for (int i = 0; i < 81; i++) {
				for (char c : cellNotes[i].toCharArray()) {
					notes[i] |= 1 << digit(c);
				}
			}
		}
	}

	private static int digit(char c) {
		return c >= '1' && c <= '9' ? c - '0' : 0;
	}

	public boolean isGiven(int cell) {
		return given[cell];
	}

	public int getValue(int cell) {
		return values[cell];
	}

	public boolean hasNote(int cell, int digit) {
		return (notes[cell] & (1 << digit)) != 0;
	}

	/** Puts a digit (0 clears) into a cell that is not given; its notes go. */
	public void setValue(int cell, int digit) {
		if (!given[cell]) {
			values[cell] = digit;
			notes[cell] = 0;
		}
	}

	/** Adds or removes a note in an empty cell. */
	public void toggleNote(int cell, int digit) {
		if (values[cell] == 0) {
			notes[cell] ^= 1 << digit;
		}
	}

	/** True when the cell's digit is also in its row, column or 3x3 box. */
	public boolean hasConflict(int cell) {
		int v = values[cell];
		if (v == 0) {
			return false;
		}
		int row = cell / 9, col = cell % 9;
		for (int i = 0; i < 81; i++) {
			if (i != cell && values[i] == v
					&& (i / 9 == row || i % 9 == col || (i / 27 == cell / 27 && i % 9 / 3 == col / 3))) {
				return true;
			}
		}
		return false;
	}

	/** Every cell filled and no digit breaks a row, column or box. */
	public boolean isSolved() {
		for (int i = 0; i < 81; i++) {
			if (values[i] == 0 || hasConflict(i)) {
				return false;
			}
		}
		return true;
	}

	/** How many cells hold this digit. */
	public int count(int digit) {
		int n = 0;
		for (int v : values) {
			if (v == digit) {
				n++;
			}
		}
		return n;
	}

	public String serialize() {
		StringBuilder board = new StringBuilder();
		StringBuilder cellNotes = new StringBuilder();
		for (int i = 0; i < 81; i++) {
			board.append(values[i] == 0 ? '.' : (char) ('0' + values[i]));
			if (i > 0) {
				cellNotes.append(',');
			}
			for (int d = 1; d <= 9; d++) {
				if (hasNote(i, d)) {
					cellNotes.append(d);
				}
			}
		}
		return board + ";" + cellNotes;
	}
}
