/*
 * Builds a small scanword as JSON text, parses it with Gson into the Skanword model, and checks
 * the model's answer hashing, letter storage, completion counting and keyword checks. puzzleJson
 * hashes every answer and mask letter through h() with the puzzle's own id, so the model compares
 * typed letters against the same md5Answer output. Each test parses a fresh puzzle, writes letters
 * through put(), then calls calculateFinishedQuestions or checkKeyword before reading the state
 * back.
 */
package zalravik.crosswords_mania.datamanager;

import android.graphics.Point;

import com.google.gson.Gson;

import org.junit.Test;

import zalravik.crosswords_mania.datamanager.ClassSerializable.SkanwordsDataManager;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword;
import zalravik.crosswords_mania.scanwordgame.SkanwordBoard.Position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the scanword model that the board rests on.
 */
public class SkanwordTest {

    /** A 5x3 scanword (id 1001): КОЗА and ОСЕЛ across, four short words down, keyword К-С-Л. */
    static String puzzleJson() {
        // The id salts every hash made by h() and must equal the JSON "id" field, or no typed
        // letter would match its mask cell. The mask lists 5 columns of 3 cells, so column x comes
        // first and row y second. Column 0 holds "false", the question cells, and every other cell
        // holds a hashed letter. answers and hints are 15 spaces, one per cell in the same
        // column-major order.
        int id = 1001;
        return "{\"id\":1001,\"level\":1,\"settings\":{\"width\":5,\"height\":3},\"questions\":["
                + question(1, 0, 0, "h", null, "image", 1, 1, 4, h("коза", id), 1)
                + "," + question(2, 1, 0, "v", "Нота до", "text", 1, 1, 2, h("ко", id), 2)
                + "," + question(3, 2, 0, "v", "Вопрос три", "text", 2, 1, 2, h("ос", id), 2)
                + "," + question(4, 3, 0, "v", "Вопрос четыре", "text", 3, 1, 2, h("зе", id), 2)
                + "," + question(5, 4, 0, "v", "Пятый", "text", 4, 1, 2, h("ал", id), 2)
                + "," + question(6, 0, 2, "h", "Упрямец", "text", 1, 2, 4, h("осел", id), 1)
                + "],\"keyword\":{\"cells\":[{\"x\":1,\"y\":1,\"number\":1},{\"x\":2,\"y\":2,\"number\":2},"
                + "{\"x\":4,\"y\":2,\"number\":3}]},\"replaces\":[],\"mask\":["
                + "[\"false\",\"false\",\"false\"],"
                + "[\"false\",\"" + h("к", id) + "\",\"" + h("о", id) + "\"],"
                + "[\"false\",\"" + h("о", id) + "\",\"" + h("с", id) + "\"],"
                + "[\"false\",\"" + h("з", id) + "\",\"" + h("е", id) + "\"],"
                + "[\"false\",\"" + h("а", id) + "\",\"" + h("л", id) + "\"]],"
                + "\"answers\":\"               \",\"hints\":\"               \"}";
    }

    /**
     * Parses a new copy on each call, so tests never share letters or flags written by another
     * test.
     */
    static Skanword puzzle() {
        return new Gson().fromJson(puzzleJson(), Skanword.class);
    }

    /**
     * A null text gives a null "original" and a height of 2. Only the first question, the image
     * one, takes that path. The arrow argument becomes arrowData.type.
     */
    private static String question(int qid, int x, int y, String orientation, String text, String type,
                                   int ax, int ay, int length, String hash, int arrow) {
        return "{\"id\":" + qid + ",\"questionData\":{\"x\":" + x + ",\"y\":" + y + ",\"orientation\":\"" + orientation
                + "\",\"questionValue\":{\"original\":" + (text == null ? "null" : "\"" + text + "\"")
                + ",\"formatted\":\"\",\"url\":\"p1.png\",\"type\":\"" + type + "\",\"width\":1,\"height\":" + (text == null ? 2 : 1)
                + "}},\"answer\":{\"x\":" + ax + ",\"y\":" + ay + ",\"length\":" + length + ",\"hash\":\"" + hash
                + "\"},\"arrowData\":{\"type\":" + arrow + "}}";
    }

    /**
     * Hashes a letter or word with the scanword id, exactly as the model does for what the player
     * types.
     */
    private static String h(String s, int id) {
        return SkanwordsDataManager.md5Answer(s, id);
    }

    /**
     * The Point is the grid's width 5 and height 3 from the settings, which the model needs to
     * turn a position into a string index. A true hint flag also marks the cell in the hints
     * string.
     */
    private static void put(Skanword s, int x, int y, String letter, boolean hint) {
        s.setLetter(new Position(x, y), new Point(5, 3), letter, hint);
    }

    @Test
    public void md5AnswerIgnoresCaseAndIsSaltedWithTheScanwordId() {
        // Upper and lower case hash alike, a different id gives a different hash, and the result
        // is 32 lowercase hex digits, the usual MD5 text form.
        String typed = SkanwordsDataManager.md5Answer("КОЗА", 1001);
        assertEquals(SkanwordsDataManager.md5Answer("коза", 1001), typed);
        assertNotEquals(SkanwordsDataManager.md5Answer("коза", 1002), typed);
        assertTrue(typed.matches("[0-9a-f]{32}"));
    }

    @Test
    public void lettersAreStoredColumnMajorAndTheFinishCountsCompleteQuestions() {
        Skanword s = puzzle();
        put(s, 2, 1, "О", false);
        put(s, 4, 2, "Л", true);
        // The index is x*3+y because the columns are stored one after another. (2,1) gives 7 and
        // (4,2) gives 14.
        assertEquals('О', s.getAnswers().charAt(2 * 3 + 1));
        assertEquals('Л', s.getAnswers().charAt(4 * 3 + 2));
        // A letter opened by a hint puts '.' at its index in hints, while a typed letter leaves a
        // space there.
        assertEquals('.', s.getHints().charAt(4 * 3 + 2));
        assertEquals(' ', s.getHints().charAt(2 * 3 + 1));
        assertTrue(s.isChanged());
        assertTrue(s.isStarted());

        // Completes 5 of the 6 questions, which is not enough to finish. The sixth, ОСЕЛ, then
        // finishes the puzzle, and a finished puzzle no longer counts as started.
        for (int i = 0; i < 5; i++) {
            s.getQuestions().get(i).setComplete(true);
        }
        s.calculateFinishedQuestions();
        assertEquals(5, s.getFinishedQuestionsCount());
        assertFalse(s.isFinished());
        s.getQuestions().get(5).setComplete(true);
        s.calculateFinishedQuestions();
        assertTrue(s.isFinished());
        assertFalse(s.isStarted());
    }

    @Test
    public void keywordIsGuessedOnlyWhenEveryCellHoldsTheRightLetter() {
        Skanword s = puzzle();
        // The keyword cells (1,1), (2,2) and (4,2) need К, С and Л by the mask. Д in the third
        // cell leaves the keyword unguessed.
        put(s, 1, 1, "К", false);
        put(s, 2, 2, "С", false);
        put(s, 4, 2, "Д", false);
        s.checkKeyword();
        assertFalse(s.getKeyword().isGuessed());
        // persist is kept per cell: the right К in the first cell is set even though the whole
        // keyword fails.
        assertTrue(s.getKeyword().getCells().get(0).isPersist());
        assertFalse(s.getKeyword().getCells().get(2).isPersist());

        put(s, 4, 2, "Л", false);
        s.checkKeyword();
        assertTrue(s.getKeyword().isGuessed());
        // clearKeyword drops both the guessed flag and every cell's persist flag.
        s.clearKeyword();
        assertFalse(s.getKeyword().isGuessed());
        assertFalse(s.getKeyword().getCells().get(0).isPersist());
    }
}
