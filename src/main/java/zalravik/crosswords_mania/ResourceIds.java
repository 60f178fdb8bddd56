package zalravik.crosswords_mania;

/**
 * Attribute arrays for custom views. ButtonNum reads its array by index, so the attrs in
 * values/attrs_sudoku.xml are named to keep the order 0 subText, 1 gravity, 2 subShow,
 * 3 outlineColor, 4 strokeWidth.
 */
public final class ResourceIds {
	public static final class Styleable {
		public static final int[] ButtonNum = R.styleable.ButtonNum;
	}
}
