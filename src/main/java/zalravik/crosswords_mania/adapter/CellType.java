/*
 * Four constants distinguishing the kinds of cell: EMPTY, IMAGE, LATTER and QUESTION.
 */
package zalravik.crosswords_mania.adapter;

public enum CellType {
	EMPTY,IMAGE,LATTER,QUESTION
}
