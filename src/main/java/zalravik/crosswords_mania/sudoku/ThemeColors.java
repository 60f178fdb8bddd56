/*
 * Holds the colors used to draw the sudoku board in process-wide static fields, with a getter and
 * setter for each. setContext must be called before setTheme, because setTheme needs the context
 * to resolve the color resources and does nothing when the context is null. Only the "light" theme
 * loads colors; every other name is recorded but leaves the colors unchanged. Until "light" is
 * applied, every getter returns 0.
 */
package zalravik.crosswords_mania.sudoku;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import zalravik.crosswords_mania.R;

public class ThemeColors
{
	/**
	 * Stored statically and used only by setTheme to look up color resources.
	 */
	static Context context = null;
	/**
	 * Stays empty until setTheme runs while a context is set.
	 */
	static String theme = "";
	/**
	 * All color fields start at 0 and keep that value until the "light" branch of setTheme assigns
	 * them.
	 */
	static int backgroundColorSecondary = 0;

	public static int getBackgroundColorSecondary() {
		return backgroundColorSecondary;
	}

	public static void setBackgroundColorSecondary(int backgroundColorSecondary) {
		ThemeColors.backgroundColorSecondary = backgroundColorSecondary;
	}
	static int backgroundColor = 0;
	static int textColorNote = 0;

	public static int getBackgroundColor() {
		return backgroundColor;
	}

	public static void setBackgroundColor(int backgroundColor) {
		ThemeColors.backgroundColor = backgroundColor;
	}

	public static int getTextColorNote() {
		return textColorNote;
	}

	public static void setTextColorNote(int textNoteTextColor) {
		ThemeColors.textColorNote = textNoteTextColor;
	}

	public static int getTextColorSelNote() {
		return textColorSelNote;
	}

	public static void setTextColorSelNote(int textColorSelNote) {
		ThemeColors.textColorSelNote = textColorSelNote;
	}

	public static int getTextColorReadOnly() {
		return textColorReadOnly;
	}

	public static void setTextColorReadOnly(int textColorReadOnly) {
		ThemeColors.textColorReadOnly = textColorReadOnly;
	}

	public static int getTextColor() {
		return textColor;
	}

	public static void setTextColor(int textColor) {
		ThemeColors.textColor = textColor;
	}

	public static int getSectorLineColor() {
		return sectorLineColor;
	}

	public static void setSectorLineColor(int sectorLineColor) {
		ThemeColors.sectorLineColor = sectorLineColor;
	}

	public static int getLineColor() {
		return lineColor;
	}

	public static void setLineColor(int lineColor) {
		ThemeColors.lineColor = lineColor;
	}

	public static int getBackgroundColorReadOnly() {
		return backgroundColorReadOnly;
	}

	public static void setBackgroundColorReadOnly(int backgroundColorReadOnly) {
		ThemeColors.backgroundColorReadOnly = backgroundColorReadOnly;
	}

	public static int getBackgroundColorTouched() {
		return backgroundColorTouched;
	}

	public static void setBackgroundColorTouched(int backgroundColorTouched) {
		ThemeColors.backgroundColorTouched = backgroundColorTouched;
	}

	public static int getBackgroundColorSelected() {
		return backgroundColorSelected;
	}

	public static void setBackgroundColorSelected(int backgroundColorSelected) {
		ThemeColors.backgroundColorSelected = backgroundColorSelected;
	}

	public static int getBackgroundColorSelectedAllNum() {
		return backgroundColorSelectedAllNum;
	}

	public static void setBackgroundColorSelectedAllNum(int backgroundColorSelectedAllNum) {
		ThemeColors.backgroundColorSelectedAllNum = backgroundColorSelectedAllNum;
	}

	/**
	 * These share the same initial value of 0 as the fields declared above the accessors.
	 */
	static int textColorSelNote = 0;
	static int textColorReadOnly = 0;
	static int textColor = 0;
	static int sectorLineColor = 0;
	static int lineColor = 0;
	static int backgroundColorReadOnly = 0;
	static int backgroundColorTouched = 0;
	static int backgroundColorSelected = 0;
	static int backgroundColorSelectedAllNum = 0;

	/**
	 * Must run before setTheme, or setTheme changes nothing.
	 */
	public static void setContext(Context context) {
		ThemeColors.context = context;
	}

	public static void setTheme(String theme) {
		// With a null context even the theme name is left as it was, so getTheme keeps returning
		// the previous value.
		if (context != null) {
			ThemeColors.theme = theme;
			// Switching on a String throws NullPointerException when theme is null.
			switch (theme) {
				case "light":
					// Each color is resolved from resources through ContextCompat.getColor with
					// the stored context.
					setBackgroundColorSecondary(ContextCompat.getColor(context, R.color.backgroundColorSecondary));
					setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundColor));
					setTextColorNote(ContextCompat.getColor(context, R.color.textColorNote));
					setTextColorSelNote(ContextCompat.getColor(context, R.color.textColorSelNote));
					setTextColorReadOnly(ContextCompat.getColor(context, R.color.textColorReadOnly));
					setTextColor(ContextCompat.getColor(context, R.color.textColor));
					setSectorLineColor(ContextCompat.getColor(context, R.color.sectorLineColor));
					setLineColor(ContextCompat.getColor(context, R.color.lineColor));
					setBackgroundColorReadOnly(ContextCompat.getColor(context, R.color.backgroundColorReadOnly));
					setBackgroundColorTouched(ContextCompat.getColor(context, R.color.backgroundColorTouched));
					setBackgroundColorSelected(ContextCompat.getColor(context, R.color.backgroundColorSelected));
					setBackgroundColorSelectedAllNum(ContextCompat.getColor(context, R.color.backgroundColorSelectedAllNum));
					break;
				// "dark" and unknown names only store the name, leaving the colors as last set.
				// After setTheme("light") then setTheme("dark"), getTheme returns "dark" while
				// getTextColor still returns the light value.
				case "dark":
				default:
					break;
			}
		}
	}

	/**
	 * Returns the last name accepted while a context was set, or the empty string if none has
	 * been.
	 */
	public static String getTheme() {
		return theme;
	}
}
