/*
 * Checks SkanwordBoard's letter input, cursor, word switching, scoring, opening and drawing on one
 * small scanword built in memory. setUp writes the scanword as JSON and has Gson read it, so the
 * tests depend on the JSON field names Skanword expects. Answer hashes and mask cells come from
 * SkanwordsDataManager.md5Answer with the scanword id as the second argument, so the board can
 * check letters only while ID and those hashes agree. Each test starts from a fresh portrait board
 * with every answer cell blank.
 */
package zalravik.crosswords_mania.scanwordgame;

import android.content.res.Configuration;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalravik.crosswords_mania.datamanager.ClassSerializable.SkanwordsDataManager;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword;
import zalravik.crosswords_mania.scanwordgame.SkanwordBoard.Position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the board rests on, on a 4x3 block: МЯЧ down from 1,0 (question 0,0), РАЙ down from 3,0
 * (question 2,0), ЯМА across from 1,1 (question 0,1), ЧАЙ across from 1,2 (question 0,2).
 */
@RunWith(RobolectricTestRunner.class)
public class SkanwordBoardTest {

    /**
     * Used both in the JSON and in every md5Answer call; changing it in only one place would make
     * every letter check fail.
     */
    private static final int ID = 1041;
    private Skanword skanword;
    private SkanwordBoard board;

    @Before
    public void setUp() {
        // Questions are listed in the order МЯЧ, РАЙ, ЯМА, ЧАЙ, so the tests'
        // getQuestions().get(0) to get(3) index them in that order.
        String questions = q(1, 0, 0, "v", "Круглый для игры", 1, 0, "мяч") + "," + q(2, 2, 0, "v", "Место блаженства", 3, 0, "рай")
                + "," + q(3, 0, 1, "h", "Углубление в земле", 1, 1, "яма") + "," + q(4, 0, 2, "h", "Напиток", 1, 2, "чай");
        // The mask is indexed [x][y]: column 0 is all false (the question cells), column 1 reads
        // м, я, ч from top to bottom, column 2 false, м, а, and column 3 р, а, й. So cell 1,1
        // holds я, shared by МЯЧ and ЯМА, and 3,1 holds а, shared by ЯМА and РАЙ.
        String mask = "[[\"false\",\"false\",\"false\"],[" + h("м") + "," + h("я") + "," + h("ч") + "],[\"false\","
                + h("м") + "," + h("а") + "],[" + h("р") + "," + h("а") + "," + h("й") + "]]";
        // answers and hints are 12 characters each, one per cell of the 4x3 grid, and all blank,
        // so no letter starts filled in.
        skanword = new Gson().fromJson("{\"id\":" + ID + ",\"level\":1,\"settings\":{\"width\":4,\"height\":3},\"questions\":["
                + questions + "],\"replaces\":[],\"mask\":" + mask + ",\"answers\":\"            \",\"hints\":\"            \"}",
                Skanword.class);
        board = new SkanwordBoard(RuntimeEnvironment.getApplication(), skanword, Configuration.ORIENTATION_PORTRAIT,
                RuntimeEnvironment.getApplication().getAssets());
    }

    /**
     * Builds one question's JSON. The arrow type is 3 for a vertical answer and 1 for a horizontal
     * one, and the answer hash is md5Answer of the whole word with ID.
     */
    private static String q(int id, int qx, int qy, String orientation, String text, int ax, int ay, String word) {
        return "{\"id\":" + id + ",\"questionData\":{\"x\":" + qx + ",\"y\":" + qy + ",\"orientation\":\"" + orientation
                + "\",\"questionValue\":{\"original\":\"" + text + "\",\"formatted\":\"" + text + "\",\"url\":\"\",\"type\":\"text\","
                + "\"width\":1,\"height\":1}},\"answer\":{\"x\":" + ax + ",\"y\":" + ay + ",\"length\":" + word.length()
                + ",\"hash\":\"" + SkanwordsDataManager.md5Answer(word, ID) + "\"},\"arrowData\":{\"type\":" + ("v".equals(orientation) ? 3 : 1) + "}}";
    }

    /**
     * The quoted md5Answer of a single letter with ID, which is the form each letter cell of the
     * mask takes.
     */
    private static String h(String letter) {
        return "\"" + SkanwordsDataManager.md5Answer(letter, ID) + "\"";
    }

    /**
     * Types the letters one by one at the current cursor and adds up what inputLetter returns,
     * which the tests read as points for words completed.
     */
    private int type(String letters) {
        int points = 0;
        for (char c : letters.toCharArray()) points += board.inputLetter(String.valueOf(c), false);
        return points;
    }

    private String letter(int x, int y) {
        return board.getBoxes()[x][y].getLatterResponse();
    }

    @Test
    public void lettersStayInsideTheChosenWord() {
        board.setHighlightLetter(new Position(0, 1));   // the question of ЯМА
        // Choosing a question cell moves the cursor to the first cell of that question's answer,
        // 1,1.
        assertEquals(new Position(1, 1), board.getHighlightLetter());
        type("ЯМХ");
        // Х lands at 3,1, the last cell of ЯМА, so a wrong letter is still placed.
        assertEquals("Х", letter(3, 1));
        Position cursor = board.getHighlightLetter();   // past the last cell it stays in the word
        assertTrue(cursor.down == 1 && cursor.across >= 1 && cursor.across <= 3);
        // One more letter past the word's end must not spill into ЧАЙ on the next row or into any
        // other cell.
        type("Ю");
        assertEquals(" ", letter(0, 2));
        assertEquals(" ", letter(3, 2));
    }

    @Test
    public void aCellOfTwoWordsSwitchesWordsOnASecondTapAndCompletesBoth() {
        // The first tap on a shared cell picks the across word, and a second tap on the same cell
        // switches to the down word.
        board.setHighlightLetter(new Position(1, 1));
        assertEquals(skanword.getQuestions().get(2), board.getHightlightQuestion());   // ЯМА starts here
        board.setHighlightLetter(new Position(1, 1));
        assertEquals(skanword.getQuestions().get(0), board.getHightlightQuestion());   // then МЯЧ

        // Fills every cell of both words except the shared 1,1, so that one letter finishes two
        // words.
        board.setHighlightLetter(new Position(1, 0));
        type("М");
        board.setHighlightLetter(new Position(1, 2));
        type("Ч");
        board.setHighlightLetter(new Position(2, 1));
        type("МА");
        board.setHighlightLetter(new Position(1, 1));
        // Я completes МЯЧ and ЯМА at once and scores 2, one point per finished word.
        assertEquals(2, type("Я"));
        assertTrue(skanword.getQuestions().get(0).isComplete());
        assertTrue(skanword.getQuestions().get(2).isComplete());
        assertEquals(2, skanword.getFinishedQuestionsCount());
    }

    @Test
    public void aWrongLetterIsNotCounted() {
        board.setHighlightLetter(new Position(0, 2));   // ЧАЙ
        // Х is wrong for the last cell, so no word is completed and no points are given.
        assertEquals(0, type("ЧАХ"));
        assertFalse(skanword.getQuestions().get(3).isComplete());
        assertEquals(0, skanword.getFinishedQuestionsCount());
        // Overwriting only the wrong cell with Й completes ЧАЙ and scores 1.
        board.setHighlightLetter(new Position(3, 2));
        assertEquals(1, type("Й"));
        assertTrue(skanword.getQuestions().get(3).isComplete());
        // One of the four questions is done, so the scanword is not finished.
        assertFalse(skanword.isFinished());
    }

    @Test
    public void openAllOpensEveryLetterCellUpToTheLastColumn() {
        // openAll has to reach column 3, the last one, as the checks on 3,0 to 3,2 show, and mark
        // the opened cells as hint-opened.
        board.openAll();
        assertEquals("М", letter(1, 0));
        assertEquals("Р", letter(3, 0));
        assertEquals("А", letter(3, 1));
        assertEquals("Й", letter(3, 2));
        assertTrue(board.getBoxes()[3][2].isHintOpen());
        assertTrue(skanword.isFinished());
    }

    @Test
    public void drawingMarksOnlyTheChosenCellAndKeepsOneLayoutPerQuestionLine() {
        board.setHighlightLetter(new Position(1, 1));
        // Drawn twice at different scales, so the checks cover a redraw: the selection stays on
        // one cell and the question's text layout is not added a second time.
        board.drawSkanword(1f, false);
        board.drawSkanword(2f, false);
        assertTrue(board.getBoxes()[1][1].isSelected());
        assertFalse(board.getBoxes()[3][2].isSelected());
        assertEquals(1, board.getBoxes()[0][0].cPositionText.size());   // "Круглый для игры" is one line
    }

    @Test
    public void withNoPictureQuestionThereIsNoActiveQuestionBitmap() {
        // Every question here has type text, so there is no picture question to draw a bitmap for.
        assertNull(board.getActiveQuestion());
    }
}
