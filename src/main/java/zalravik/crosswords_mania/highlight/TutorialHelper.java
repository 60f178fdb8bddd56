package zalravik.crosswords_mania.highlight;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which tutorial items were already shown, so each one appears once. An item without
 * an id is not remembered and shows every time; before init nothing is remembered.
 */
public class TutorialHelper {
    private static final String PREFERENCES_NAME = "tutorial_items";
    private static SharedPreferences preferences = null;

    public static void init(Context ctx) {
        preferences = ctx.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    static boolean isShown(String sequenceId, String itemId) {
        return preferences != null && itemId != null && preferences.getBoolean(key(sequenceId, itemId), false);
    }

    static void setShown(String sequenceId, String itemId) {
        if (preferences != null && itemId != null) {
            preferences.edit().putBoolean(key(sequenceId, itemId), true).apply();
        }
    }

    private static String key(String sequenceId, String itemId) {
        return sequenceId + "/" + itemId;
    }
}
