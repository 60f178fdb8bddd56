/*
 * Declares an empty fragment type that adds nothing to CustomFragment.
 */
package zalravik.crosswords_mania.menu;

import zalravik.crosswords_mania.etc.CustomFragment;

public class IssuesList extends CustomFragment {
}
