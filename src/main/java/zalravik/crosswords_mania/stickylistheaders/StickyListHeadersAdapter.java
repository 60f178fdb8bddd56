package zalravik.crosswords_mania.stickylistheaders;

/**
 * List adapter with section headers: getHeaderView builds a header, getHeaderId groups the rows
 * under it. The library se.emilsjolander:stickylistheaders under the project's own name.
 */
public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
}
