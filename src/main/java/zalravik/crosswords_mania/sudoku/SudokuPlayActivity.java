package zalravik.crosswords_mania.sudoku;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.sudoku.db.SudokuDatabase;
import zalravik.crosswords_mania.sudoku.gui.GameTimeFormatter;

/**
 * Plays the puzzle given by the extra "sudoku_id". Progress and time are kept in the database:
 * they are saved on pause and a started puzzle goes on from them ("resume_game" is not needed).
 */
public class SudokuPlayActivity extends AppCompatActivity implements View.OnClickListener {

	private SudokuDatabase mDatabase;
	private SudokuGame mGame;
	private SudokuBoardView mBoard;
	private ToggleButton mNotesButton;
	private TextView mTimeLabel;
	private final List<ButtonNum> mNumButtons = new ArrayList<ButtonNum>();
	private final GameTimeFormatter mTimeFormatter = new GameTimeFormatter();
	private GameTimer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SudokuSettings.readPreferences(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
		ThemeColors.setContext(getApplicationContext());
		ThemeColors.setTheme(SudokuSettings.theme);
		setContentView(R.layout.activity_sudoku_play);

		mDatabase = new SudokuDatabase(getApplicationContext());
		mGame = mDatabase.getSudoku(getIntent().getLongExtra("sudoku_id", 0));

		mTimeLabel = (TextView) findViewById(R.id.sudoku_time);
		mTimeLabel.setText(mTimeFormatter.format(mGame.time));
		mBoard = (SudokuBoardView) findViewById(R.id.sudoku_board);
		mBoard.setGame(mGame);
		mBoard.setOnCellSelectedListener(new SudokuBoardView.OnCellSelectedListener() {
			@Override
			public void onCellSelected(int cell) {
				updateNumButtons();
			}
		});

		ViewGroup pad = (ViewGroup) findViewById(R.id.num_pad);
		for (int i = 0; i < pad.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) pad.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				ButtonNum button = (ButtonNum) row.getChildAt(j);
				button.setOnClickListener(this);
				mNumButtons.add(button);
			}
		}
		mNotesButton = (ToggleButton) findViewById(R.id.btn_notes);
		mNotesButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// In notes mode each button shows its digit small, at the digit's place in a cell.
				for (ButtonNum button : mNumButtons) {
					button.set_subShow(isChecked);
				}
				updateNumButtons();
			}
		});

		// TickTimer takes a start time only through its saved state.
		mTimer = new GameTimer();
		Bundle timerState = new Bundle();
		timerState.putLong("tickInterval", 1000);
		timerState.putLong("accumTime", mGame.time);
		mTimer.restoreState(timerState, false);

		showSolved();
		updateNumButtons();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGame.state != SudokuGame.STATE_SOLVED) {
			mTimer.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mTimer.stop();
		mGame.time = mTimer.getAccumulatedTime();
		if (mGame.state != SudokuGame.STATE_SOLVED) {
			mGame.state = SudokuGame.STATE_PLAYING;
		}
		mDatabase.updateSudoku(mGame);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDatabase.close();
	}

	/** A number button: puts its digit into the selected cell (the same digit again clears it), or a note in notes mode. */
	@Override
	public void onClick(View v) {
		int cell = mBoard.getSelectedCell();
		if (cell < 0 || mGame.state == SudokuGame.STATE_SOLVED) {
			return;
		}
		int digit = ((ButtonNum) v).get_subText();
		if (mNotesButton.isChecked()) {
			mGame.toggleNote(cell, digit);
		} else {
			mGame.setValue(cell, mGame.getValue(cell) == digit ? 0 : digit);
			if (mGame.isSolved()) {
				mTimer.stop();
				mGame.state = SudokuGame.STATE_SOLVED;
				showSolved();
			}
		}
		mBoard.invalidate();
		updateNumButtons();
	}

	private void showSolved() {
		findViewById(R.id.sudoku_solved).setVisibility(
				mGame.state == SudokuGame.STATE_SOLVED ? View.VISIBLE : View.GONE);
	}

	/** Marks the digits of the selected cell and shows how many of each digit are still to place. */
	private void updateNumButtons() {
		int cell = mBoard.getSelectedCell();
		for (ButtonNum button : mNumButtons) {
			int digit = button.get_subText();
			button.setRText(String.valueOf(9 - mGame.count(digit)));
			button.setSelectedNum(cell >= 0 && (mGame.getValue(cell) == digit || mGame.hasNote(cell, digit)));
			button.invalidate();
		}
	}

	private class GameTimer extends TickTimer {

		GameTimer() {
			super(1000);
		}

		@Override
		protected boolean onTick(int tickCount, long time) {
			mTimeLabel.setText(mTimeFormatter.format(time));
			return false;
		}
	}
}
