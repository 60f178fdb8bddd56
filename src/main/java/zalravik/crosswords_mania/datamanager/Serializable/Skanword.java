package zalravik.crosswords_mania.datamanager.Serializable;

import android.graphics.Point;

import zalravik.crosswords_mania.datamanager.ClassSerializable.SkanwordsDataManager;
import zalravik.crosswords_mania.scanwordgame.SkanwordBoard;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One scanword (arrow-word puzzle) as the server sends it (Gson, field names are the JSON keys) and
 * as the app keeps it (Java serialization in the database and in intents, Gson in the tournament file).
 * answers and hints are column-major strings: the cell (x, y) is at index x * height + y;
 * ' ' is an empty cell, '.' in hints marks a letter opened by a hint.
 * mask[x][y] holds SkanwordsDataManager.md5Answer(letter, id) of the right letter, or null / "false"
 * for cells without a letter.
 */
public class Skanword implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int level;
	private Settings settings;
	private List<Question> questions;
	private Keyword keyword;
	private List<Replace> replaces;
	private String[][] mask;
	private String answers;
	private String hints;

	// kept by the app only
	private String imageDir;
	private int setId;
	private boolean opened;
	private boolean changed;
	private int finishedQuestionsCount;

	public int getId() {
		return id;
	}

	public int getLevel() {
		return level;
	}

	public Settings getSettings() {
		return settings;
	}

	public List<Question> getQuestions() {
		return questions;
	}

	public Keyword getKeyword() {
		return keyword;
	}

	public List<Replace> getReplaces() {
		if (replaces == null) {
			replaces = new ArrayList<Replace>();
		}
		return replaces;
	}

	public String[][] getMask() {
		return mask;
	}

	public String getAnswers() {
		return answers;
	}

	public String getHints() {
		return hints;
	}

	/**
	 * Replaces the saved letters, e.g. with progress the server kept; the finished count is not
	 * recalculated here.
	 */
	public void setAnswers(String answers, String hints) {
		this.answers = answers;
		this.hints = hints;
	}

	public String getImageDir() {
		return imageDir;
	}

	public void setImageDir(String imageDir) {
		this.imageDir = imageDir;
	}

	public int getSetId() {
		return setId;
	}

	public void setSetId(int setId) {
		this.setId = setId;
	}

	public boolean isOpened() {
		return opened;
	}

	public void setOpened(boolean opened) {
		this.opened = opened;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public int getFinishedQuestionsCount() {
		return finishedQuestionsCount;
	}

	/**
	 * Finished when every question is solved; it rests on the stored count, so it also holds for a
	 * scanword read from the database without a board.
	 */
	public boolean isFinished() {
		return questions != null && questions.size() > 0 && finishedQuestionsCount >= questions.size();
	}

	/**
	 * Started when at least one letter is entered and the scanword is not finished.
	 */
	public boolean isStarted() {
		return !isFinished() && answers != null && answers.trim().length() > 0;
	}

	/**
	 * True when the unzipped media folder exists and holds at least one entry.
	 */
	public boolean hasFiles() {
		if (imageDir == null) {
			return false;
		}
		String[] children = new File(imageDir).list();
		return children != null && children.length >= 1;
	}

	public void setLetter(SkanwordBoard.Position pos, Point size, String letter, boolean isOpen) {
		setLetter(pos, size, letter, isOpen, true);
	}

	/**
	 * Writes one letter at pos; size is (width, height) of the grid. markChanged false leaves the
	 * changed flag alone (openAll writes many letters and saves once at the end).
	 */
	public void setLetter(SkanwordBoard.Position pos, Point size, String letter, boolean isOpen, boolean markChanged) {
		int length = size.x * size.y;
		StringBuilder a = new StringBuilder(answers == null ? "" : answers);
		StringBuilder h = new StringBuilder(hints == null ? "" : hints);
		while (a.length() < length) {
			a.append(' ');
		}
		while (h.length() < a.length()) {
			h.append(' ');
		}
		int index = pos.across * size.y + pos.down;
		a.setCharAt(index, (letter == null || letter.length() == 0) ? ' ' : letter.charAt(0));
		h.setCharAt(index, isOpen ? '.' : ' ');
		answers = a.toString();
		hints = h.toString();
		if (markChanged) {
			changed = true;
		}
	}

	/**
	 * Counts the questions marked complete (the board marks them by the answer hash).
	 */
	public void calculateFinishedQuestions() {
		int count = 0;
		if (questions != null) {
			for (Question q : questions) {
				if (q.isComplete()) {
					count++;
				}
			}
		}
		finishedQuestionsCount = count;
	}

	/**
	 * A keyword cell persists when the letter saved at it is the right one (its hash equals the
	 * mask); the keyword is guessed when every cell persists.
	 */
	public void checkKeyword() {
		if (keyword == null || keyword.getCells() == null) {
			return;
		}
		boolean all = true;
		for (Keyword.KeywordCell cell : keyword.getCells()) {
			String letter = getLetterAt(cell.getX(), cell.getY());
			String hash = (mask != null && cell.getX() < mask.length && cell.getY() < mask[cell.getX()].length)
					? mask[cell.getX()][cell.getY()] : null;
			boolean right = letter != null && !letter.equals(" ") && hash != null
					&& SkanwordsDataManager.md5Answer(letter, id).equals(hash);
			cell.persist = right;
			if (!right) {
				all = false;
			}
		}
		keyword.guessed = all;
	}

	public void clearKeyword() {
		if (keyword == null) {
			return;
		}
		keyword.guessed = false;
		if (keyword.getCells() != null) {
			for (Keyword.KeywordCell cell : keyword.getCells()) {
				cell.persist = false;
			}
		}
	}

	private String getLetterAt(int x, int y) {
		int index = x * settings.getHeight() + y;
		if (answers == null || index >= answers.length()) {
			return null;
		}
		return answers.substring(index, index + 1);
	}

	public Question getNextToQuestion(Question question) {
		int i = questions.indexOf(question);
		return (i >= 0 && i + 1 < questions.size()) ? questions.get(i + 1) : null;
	}

	public Question getPreviousToQuestion(Question question) {
		int i = questions.indexOf(question);
		return (i > 0) ? questions.get(i - 1) : null;
	}

	@Override
	public String toString() {
		return "Skanword " + id + " (set " + setId + ", " + finishedQuestionsCount + "/"
				+ (questions == null ? 0 : questions.size()) + ")";
	}

	public static class Settings implements Serializable {
		private static final long serialVersionUID = 1L;
		private int width;
		private int height;

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	public static class Question implements Serializable {
		private static final long serialVersionUID = 1L;
		private int id;
		private QuestionData questionData;
		private Answer answer;
		private ArrowData arrowData;

		// state of the questions list and the board
		private boolean complete;
		private int unguessedCellsCount;
		private int section;
		private boolean empty;

		public Question(int id, QuestionData questionData, Answer answer, ArrowData arrowData) {
			this.id = id;
			this.questionData = questionData;
			this.answer = answer;
			this.arrowData = arrowData;
		}

		public int getId() {
			return id;
		}

		public QuestionData getQuestionData() {
			return questionData;
		}

		public Answer getAnswer() {
			return answer;
		}

		public ArrowData getArrowData() {
			return arrowData;
		}

		public boolean isComplete() {
			return complete;
		}

		public void setComplete(boolean complete) {
			this.complete = complete;
		}

		public int getUnguessedCellsCount() {
			return unguessedCellsCount;
		}

		public void setUnguessedCellsCount(int unguessedCellsCount) {
			this.unguessedCellsCount = unguessedCellsCount;
		}

		public int getSection() {
			return section;
		}

		public void setSection(int section) {
			this.section = section;
		}

		public boolean isEmpty() {
			return empty;
		}

		public void setEmpty(boolean empty) {
			this.empty = empty;
		}
	}

	public static class QuestionData implements Serializable {
		private static final long serialVersionUID = 1L;
		private int x;
		private int y;
		/** "v" when the answer runs down, anything else across */
		private String orientation;
		private QuestionValue questionValue;

		public QuestionData(int x, int y, String orientation, QuestionValue questionValue) {
			this.x = x;
			this.y = y;
			this.orientation = orientation;
			this.questionValue = questionValue;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public boolean isVerticalOrientation() {
			return "v".equals(orientation);
		}

		public QuestionValue getQuestionValue() {
			return questionValue;
		}
	}

	public static class QuestionValue implements Serializable {
		private static final long serialVersionUID = 1L;
		/** full text, for the question bar and the list */
		private String original;
		/** text drawn in the cell, '_' breaks the line */
		private String formatted;
		/** picture file name inside the scanword's image folder */
		private String url;
		/** "image" for picture questions */
		private String type;
		/** picture size in cells */
		private int width;
		private int height;

		public QuestionValue(String original, String formatted, String url, String type, int width, int height) {
			this.original = original;
			this.formatted = formatted;
			this.url = url;
			this.type = type;
			this.width = width;
			this.height = height;
		}

		public String getOriginal() {
			return original;
		}

		public String getFormatted() {
			return formatted;
		}

		public String getUrl() {
			return url;
		}

		public String getQuestionType() {
			return type;
		}

		public boolean isTextQuestion() {
			return type == null || !type.contains("image");
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	public static class Answer implements Serializable {
		private static final long serialVersionUID = 1L;
		/** first cell of the answer */
		private int x;
		private int y;
		private int length;
		/** md5Answer(word, scanword id) */
		private String hash;

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public int getLength() {
			return length;
		}

		public String getHash() {
			return hash;
		}
	}

	public static class ArrowData implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 1..14, see ArrowType */
		private int type;

		public int getType() {
			return type;
		}
	}

	public static class Keyword implements Serializable {
		private static final long serialVersionUID = 1L;
		private List<KeywordCell> cells;
		private boolean guessed;

		public List<KeywordCell> getCells() {
			return cells;
		}

		public boolean isGuessed() {
			return guessed;
		}

		public static class KeywordCell implements Serializable {
			private static final long serialVersionUID = 1L;
			private int x;
			private int y;
			/** 1-based place of the letter in the keyword */
			private int number;
			private boolean persist;

			public int getX() {
				return x;
			}

			public int getY() {
				return y;
			}

			public int getNumber() {
				return number;
			}

			public boolean isPersist() {
				return persist;
			}
		}
	}

	/**
	 * Another spelling accepted in one cell (typically е for ё): letterSource typed counts as letterTarget.
	 */
	public static class Replace implements Serializable {
		private static final long serialVersionUID = 1L;
		private int cellX;
		private int cellY;
		private String letterSource;
		private String letterTarget;

		public int getCellX() {
			return cellX;
		}

		public int getCellY() {
			return cellY;
		}

		public String getLetterSource() {
			return letterSource;
		}

		public String getLetterTarget() {
			return letterTarget;
		}
	}
}
