/*
 * Draws a SudokuGame as a square grid and turns touches into cell indices, row * 9 + column. A
 * cell is highlighted while the finger is down or moving on it, and becomes the selected cell,
 * reported to the listener, only when the finger lifts inside the grid. Each background is chosen
 * by priority: touched, selected, same digit as the selected cell, given, then alternating 3x3
 * boxes. Empty cells show their notes in a 3x3 mini grid. setGame must be called before the first
 * draw, since onDraw reads the game directly.
 */
package zalravik.crosswords_mania.sudoku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The 9x9 board. A tap selects a cell; colours come from ThemeColors. A digit that breaks a row,
 * column or box is drawn red.
 */
public class SudokuBoardView extends View {

	public interface OnCellSelectedListener {
		void onCellSelected(int cell);
	}

	private SudokuGame mGame;
	private int mSelectedCell = -1;
	/**
	 * Cell under the finger during a touch, or -1 when no touch is active.
	 */
	private int mTouchedCell = -1;
	private OnCellSelectedListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SudokuBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setGame(SudokuGame game) {
		mGame = game;
		invalidate();
	}

	public void setOnCellSelectedListener(OnCellSelectedListener listener) {
		mListener = listener;
	}

	/** The selected cell (row * 9 + column), or -1. */
	public int getSelectedCell() {
		return mSelectedCell;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// With an unspecified height, the width alone decides, so the board stays square.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? width : MeasureSpec.getSize(heightMeasureSpec);
		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Assumes a square view. For example, a width of 360 gives cells of 40, and a touch at
		// (85, 130) maps to column 2, row 3, cell 29.
		float cellSize = getWidth() / 9f;
		int col = (int) (event.getX() / cellSize);
		int row = (int) (event.getY() / cellSize);
		int cell = (col >= 0 && col < 9 && row >= 0 && row < 9) ? row * 9 + col : -1;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				mTouchedCell = cell;
				break;
			case MotionEvent.ACTION_UP:
				mTouchedCell = -1;
				// Lifting outside the grid keeps the previous selection.
				if (cell >= 0) {
					mSelectedCell = cell;
					if (mListener != null) {
						mListener.onCellSelected(cell);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				mTouchedCell = -1;
				break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cs = getWidth() / 9f;
		// 0 when nothing is selected or the selected cell is empty, which turns off the same-digit
		// highlight and the note highlight.
		int selectedValue = mSelectedCell >= 0 ? mGame.getValue(mSelectedCell) : 0;
		for (int i = 0; i < 81; i++) {
			float x = i % 9 * cs;
			float y = i / 9 * cs;
			int value = mGame.getValue(i);
			if (i == mTouchedCell) {
				mPaint.setColor(ThemeColors.getBackgroundColorTouched());
			} else if (i == mSelectedCell) {
				mPaint.setColor(ThemeColors.getBackgroundColorSelected());
			} else if (selectedValue != 0 && value == selectedValue) {
				mPaint.setColor(ThemeColors.getBackgroundColorSelectedAllNum());
			} else if (mGame.isGiven(i)) {
				mPaint.setColor(ThemeColors.getBackgroundColorReadOnly());
			} else if ((i / 27 + i % 9 / 3) % 2 == 0) {
				mPaint.setColor(ThemeColors.getBackgroundColor());
			} else {
				mPaint.setColor(ThemeColors.getBackgroundColorSecondary());
			}
			canvas.drawRect(x, y, x + cs, y + cs, mPaint);
			if (value != 0) {
				mPaint.setTextSize(cs * 0.7f);
				// A conflict turns the digit red even in a given cell.
				mPaint.setColor(mGame.hasConflict(i) ? Color.RED
						: mGame.isGiven(i) ? ThemeColors.getTextColorReadOnly() : ThemeColors.getTextColor());
				// drawText takes the baseline, so 0.75 of the cell height roughly centres a digit
				// whose size is 0.7 of the cell.
				canvas.drawText(String.valueOf(value), x + cs / 2, y + cs * 0.75f, mPaint);
			} else {
				mPaint.setTextSize(cs / 3.5f);
				for (int d = 1; d <= 9; d++) {
					if (mGame.hasNote(i, d)) {
						mPaint.setColor(d == selectedValue ? ThemeColors.getTextColorSelNote() : ThemeColors.getTextColorNote());
						// Digit d takes column (d - 1) % 3 and row (d - 1) / 3 of the mini grid.
						// For example, 5 lands at x + cs / 2, y + 0.6 cs.
						canvas.drawText(String.valueOf(d), x + ((d - 1) % 3 + 0.5f) * cs / 3,
								y + ((d - 1) / 3 + 0.8f) * cs / 3, mPaint);
					}
				}
			}
		}
		for (int i = 0; i <= 9; i++) {
			mPaint.setColor(i % 3 == 0 ? ThemeColors.getSectorLineColor() : ThemeColors.getLineColor());
			// Every third line, including both outer edges, is thicker and uses the sector colour
			// to mark box borders.
			mPaint.setStrokeWidth(i % 3 == 0 ? 3 : 1);
			canvas.drawLine(0, i * cs, getWidth(), i * cs, mPaint);
			canvas.drawLine(i * cs, 0, i * cs, getWidth(), mPaint);
		}
	}
}
