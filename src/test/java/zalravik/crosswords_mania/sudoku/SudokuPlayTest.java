/*
 * Robolectric tests of the sudoku play screen and its TickTimer. Moves are made the way a user
 * makes them: enter turns a cell index into a tap at the centre of that cell on the board, then
 * clicks the matching number button. The tests check that the board and keypad fit on the screen,
 * that digits, notes and elapsed time survive closing and reopening the same puzzle, that the
 * timer keeps a one-second rhythm across a stop/start and across saveState/restoreState, and that
 * filling every blank from SudokuRulesTest.SOLUTION shows the solved label both on the play screen
 * and in the list.
 */
package zalravik.crosswords_mania.sudoku;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.sudoku.gui.SudokuListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SudokuPlayTest {

	private static ActivityController<SudokuPlayActivity> play(long id) {
		// resume_game is false, yet the reopening test still expects the saved state to come back
		// for the same sudoku_id.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SudokuPlayActivity.class)
				.putExtra("sudoku_id", id).putExtra("resume_game", false);
		return Robolectric.buildActivity(SudokuPlayActivity.class, intent).setup();
	}

	/** Taps a board cell, then a number button. */
	private static void enter(SudokuPlayActivity activity, int cell, int digit) {
		View board = activity.findViewById(R.id.sudoku_board);
		float cellSize = board.getWidth() / 9f;
		// Cell 10 lies in column 1 and row 1, so on a 900-pixel board the tap lands at (150, 150).
		// The board's width is used for both axes, so its rows are taken to be as tall as its
		// columns are wide.
		float x = (cell % 9 + 0.5f) * cellSize;
		float y = (cell / 9 + 0.5f) * cellSize;
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// A digit of 0 only selects the cell without pressing any button.
		if (digit > 0) {
			button(activity, digit).performClick();
		}
	}

	private static ButtonNum button(SudokuPlayActivity activity, int digit) {
		// Number buttons are found by their tag, which is the digit as a string.
		return (ButtonNum) activity.findViewById(R.id.num_pad).findViewWithTag(String.valueOf(digit));
	}

	/** Whole on the screen, so that it can be tapped. */
	private static boolean fullyShown(View view) {
		Rect shown = new Rect();
		// getGlobalVisibleRect returns false when nothing of the view is visible, and a clipped
		// view yields a rectangle smaller than the view itself.
		return view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight();
	}

	@Test
	public void boardNotesAndAllNineNumbersShowOnTheScreen() {
		SudokuPlayActivity activity = play(1).get();
		assertTrue(fullyShown(activity.findViewById(R.id.sudoku_board)));
		assertTrue(fullyShown(activity.findViewById(R.id.btn_notes)));
		for (int digit = 1; digit <= 9; digit++) {
			assertTrue(String.valueOf(digit), fullyShown(button(activity, digit)));
		}
	}

	@Test
	public void digitsNotesAndTimeAreKeptWhenThePuzzleIsLeftAndReopened() {
		ActivityController<SudokuPlayActivity> first = play(1);
		enter(first.get(), 0, 5);
		first.get().findViewById(R.id.btn_notes).performClick();
		enter(first.get(), 1, 3);
		button(first.get(), 4).performClick();
		// Advancing the looper five seconds lets the play timer run before the activity is torn
		// down and its state is saved.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		first.pause().stop().destroy();

		SudokuPlayActivity again = play(1).get();
		assertEquals("00:00:05", ((TextView) again.findViewById(R.id.sudoku_time)).getText().toString());
		int marked = RuntimeEnvironment.getApplication().getResources().getColor(R.color.backgroundColorSelectedAllNum);
		enter(again, 0, 0);
		// With cell 0 selected, its digit 5 is expected to be shown in the marked colour on the
		// keypad.
		assertEquals(marked, button(again, 5).getCurrentTextColor());
		enter(again, 1, 0);
		assertEquals(marked, button(again, 3).getCurrentTextColor());
		assertEquals(marked, button(again, 4).getCurrentTextColor());
		// Cell 1 holds only the notes 3 and 4, so 5 must stay unmarked.
		assertNotEquals(marked, button(again, 5).getCurrentTextColor());
	}

	/** A one-second timer that counts its ticks. */
	private static class CountingTimer extends TickTimer {
		int ticks;

		CountingTimer() {
			super(1000);
		}

		@Override
		protected boolean onTick(int tickCount, long time) {
			ticks++;
			return false;
		}
	}

	@Test
	public void theTimerTicksOnceASecondAfterAPauseAndAfterARestore() {
		CountingTimer timer = new CountingTimer();
		timer.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		timer.stop();   // paused and resumed within the second
		timer.start();
		// Ticks from the first half second are discarded, so only the rhythm after the restart is
		// counted.
		timer.ticks = 0;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals(4, timer.ticks);   // at once, then 1, 2 and 3 s later

		Bundle state = new Bundle();
		timer.saveState(state);
		timer.stop();
		CountingTimer restored = new CountingTimer();
		// With a 2500 ms window, ticks land at 0, 1000 and 2000 ms, which gives three.
		restored.restoreState(state, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertTrue(restored.isRunning());
		assertEquals(3, restored.ticks);
	}

	@Test
	public void fillingTheLastCellSolvesThePuzzleAndTheListSaysSo() {
		ActivityController<SudokuPlayActivity> game = play(1);
		View solvedLabel = game.get().findViewById(R.id.sudoku_solved);
		for (int cell = 0; cell < 81; cell++) {
			// Only the blanks of the puzzle are filled. The label must still be hidden before each
			// entry, so the last entry is the one that solves the puzzle.
			if (SudokuRulesTest.PUZZLE.charAt(cell) == '.') {
				assertEquals(View.GONE, solvedLabel.getVisibility());
				// Subtracting '0' turns the solution character into its digit value.
				enter(game.get(), cell, SudokuRulesTest.SOLUTION.charAt(cell) - '0');
			}
		}
		assertEquals(View.VISIBLE, solvedLabel.getVisibility());
		game.pause().stop().destroy();

		SudokuListActivity list = Robolectric.buildActivity(SudokuListActivity.class,
				new Intent().putExtra("folder_id", 1L)).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.android_list);
		View row = rows.getAdapter().getView(0, null, rows);
		assertTrue(((TextView) row.findViewById(R.id.setLabel)).getText().toString()
				.endsWith(list.getString(R.string.solved)));
	}
}
