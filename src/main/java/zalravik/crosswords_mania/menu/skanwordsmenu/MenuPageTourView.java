/*
 * Declares MenuPageTourView as an empty public class with no declared members.
 */
package zalravik.crosswords_mania.menu.skanwordsmenu;

public class MenuPageTourView {
}
