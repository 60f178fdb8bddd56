/*
 * Wraps a FirebaseAnalytics instance obtained at construction and sends two kinds of events. One
 * is the standard select-content event, which carries a section, a content id and a fixed "image"
 * content type. The other is a custom event named by the action, with the category attached as a
 * parameter.
 */
package zalravik.crosswords_mania;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsManager {

    private FirebaseAnalytics analytics;

    // Sections:
    public static final String SECTION_MAIN_MENU = "MAINMENU";
    public static final String SECTION_INVENTORY = "INVENTORY";
    public static final String SECTION_SHOP = "SHOP";
    public static final String SECTION_FISHING = "FISHING";

    public FirebaseAnalyticsManager(Context c) {
        analytics = FirebaseAnalytics.getInstance(c);
    }


    /**
     * The section goes into the item id and the content id into the item name, so reports group by
     * section first.
     */
    public void logContentSelected( String section, String contentId)
    {
        Bundle bundle = new Bundle();
        bundle.putString( FirebaseAnalytics.Param.ITEM_ID, section );
        bundle.putString( FirebaseAnalytics.Param.ITEM_NAME, contentId );
        bundle.putString( FirebaseAnalytics.Param.CONTENT_TYPE, "image" );
        analytics.logEvent( FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * The action is the event name; the category goes into the "category" parameter.
     */
    public void trackEvent(String category, String action)
    {
        Bundle bundle = new Bundle();
        bundle.putString( "category", category );
        analytics.logEvent( action, bundle);
    }

}
