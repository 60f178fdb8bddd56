/*
 * Decides when to show a rate-the-app prompt by keeping launch and event counters, timestamps and
 * user choices in a private SharedPreferences file named after the package plus
 * ".dialog_appirater". appLaunched reads the counters and resets the event count when the
 * installed version code changes. It then increments the launch count and shows the prompt once
 * the launch threshold is met and either enough days or enough events have passed, respecting any
 * reminder delay. showRatePrompt hands one editor to the three button listeners, which commit the
 * flags that later stop appLaunched and incrementEventCount. The prompt casts its context to
 * Activity, so callers must pass an Activity when a prompt can appear.
 */
package zalravik.crosswords_mania;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

public class AppHelper {

    /**
     * Keys inside the ".dialog_appirater" preferences file, shared by appLaunched,
     * incrementEventCount and the click listeners.
     */
    public static final String KEY_LAUNCH_COUNT = "launch_count";
    public static final String KEY_EVENT_COUNT = "event_count";
    public static final String KEY_DATE_FIRST_LAUNCH = "date_firstlaunch";
    public static final String KEY_DATE_LAST_SHOW = "date_last_show";
    public static final String KEY_DATE_REMINDER_PRESSED = "date_reminder_pressed";
    public static final String KEY_DONT_SHOW = "dontshow";
    public static final String KEY_RATE_CLICKED = "rateclicked";
    public static final String KEY_VERSION_CODE = "versioncode";


    /**
     * Test mode skips the opt-out flags and all counting and shows the prompt straight away.
     */
    public static void appLaunched(Context mContext) {
        boolean testMode = mContext.getResources().getBoolean(R.bool.appirator_test_mode);
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName() + ".dialog_appirater", 0);
        // Once the user has tapped never or rate, nothing is counted or shown, unless test mode is
        // on.
        if (testMode || 
                (!prefs.getBoolean(KEY_DONT_SHOW, false) && !prefs.getBoolean(KEY_RATE_CLICKED, false))) {
            SharedPreferences.Editor editor = prefs.edit();

            // In test mode the counters are never advanced; the only write is the last-show time
            // that showRatePrompt commits.
            if (testMode) {
                showRatePrompt(mContext, editor);
                return;
            }

            long launch_count = prefs.getLong(KEY_LAUNCH_COUNT, 0);
            long event_count = prefs.getLong(KEY_EVENT_COUNT, 0);

            long date_firstLaunch = prefs.getLong(KEY_DATE_FIRST_LAUNCH, 0);
            long date_reminder_pressed = prefs.getLong(KEY_DATE_REMINDER_PRESSED, 0);
            int versionCode;

            // If the package lookup throws, the version check is skipped and counting continues
            // from the stored values.
            try
            {
                versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;

                // On a new version the stored event count is zeroed and the local counts are
                // reset, so the launch count written below becomes 1. The first-launch date is not
                // reset, so the day rule still counts from the first install.
                if (prefs.getInt(KEY_VERSION_CODE, 0) != versionCode) {
                    editor.putLong(KEY_EVENT_COUNT, 0);
                    launch_count = 0;
                    event_count = 0;
                }

                editor.putInt(KEY_VERSION_CODE, versionCode);
            } catch (Exception ignored){}

            launch_count++;
            editor.putLong(KEY_LAUNCH_COUNT, launch_count);

            // Zero means no first launch has been recorded yet, so the current time becomes the
            // start of the day window.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong(KEY_DATE_FIRST_LAUNCH, date_firstLaunch);
            }

            // The launch threshold must be met and then either the day window or the event
            // threshold. For example, with thresholds of 5 launches, 3 days and 10 events, a fifth
            // launch on day one with 2 events shows nothing, while a fifth launch on day four
            // does. Days times 86400 is computed in int, and only the final 1000L turns it into
            // long milliseconds.
            if (launch_count >= mContext.getResources().getInteger(R.integer.appirator_launches_until_prompt)) {
                if (System.currentTimeMillis() >= date_firstLaunch + (mContext.getResources().getInteger(R.integer.appirator_days_until_prompt) * 24 * 60 * 60 * 1000L) || event_count >= mContext.getResources().getInteger(R.integer.appirator_events_until_prompt)) {

                    // With no Later tap recorded the prompt shows at once; otherwise it waits
                    // days_before_reminding after that tap.
                    if (date_reminder_pressed == 0) {
                        showRatePrompt(mContext, editor);
                    }
                    else {
                        if (System.currentTimeMillis() >= (date_reminder_pressed + (mContext.getResources().getInteger(R.integer.appirator_days_before_reminding) * 24 * 60 * 60 * 1000L))) {
                            showRatePrompt(mContext, editor);
                        }
                    }
                }
            }

            // Persists the counters whether or not the prompt was shown; showRatePrompt may
            // already have committed part of the same editor.
            editor.commit();
        }
    }

    /**
     * Returns the same preferences file that appLaunched and incrementEventCount open directly.
     */
    public static SharedPreferences getPreferences(Context mContext){
        return mContext.getSharedPreferences(mContext.getPackageName() + ".dialog_appirater", 0);
    }
    /**
     * Starts the market URL from resources with the package name appended. If starting it throws,
     * it falls back to the Play Store web page. Both use the application context, which needs
     * FLAG_ACTIVITY_NEW_TASK. Setting the rate-clicked flag then stops all future prompts.
     */
    private static void openMarket(Context mContext, SharedPreferences.Editor editor){

         try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SmappsScanwords.getAppContext().getString(R.string.appirator_market_url) + "zalravik.crosswords_mania"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SmappsScanwords.getAppContext().startActivity(intent);
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=zalravik.crosswords_mania"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SmappsScanwords.getAppContext().startActivity(intent);
            }

        if (editor != null) {
            editor.putBoolean(KEY_RATE_CLICKED, true);
            editor.commit();
        }

    }
    /**
     * Each call returns a new editor on the prompt's preferences file.
     */
    public static SharedPreferences.Editor getEditor(Context mContext){
        return getPreferences(mContext).edit();
    }

    /**
     * The dialog's positive button carries the rate_cancel text and the never-show action, while
     * the inflated layout supplies the rate and later buttons. The context is cast to Activity to
     * reach its fragment manager, so any other context type throws ClassCastException.
     */
    @SuppressLint("NewApi")
    private static void showRatePrompt(final Context mContext, final SharedPreferences.Editor editor) {

        String appTitle = mContext.getString(R.string.appirator_app_title);

        final QustomDialog customDialog = new QustomDialog().QustomDialogFragmentSet(mContext);
        customDialog.setPositiveButton(mContext.getString(R.string.rate_cancel), new NeverClickListener(editor, customDialog))
                .setTitle(String.format(mContext.getString(R.string.rate_title), appTitle));

        LinearLayout ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_appirater, null);

        TextView tv = (TextView) ll.findViewById(R.id.message);
        tv.setText(String.format(mContext.getString(R.string.rate_message), appTitle));

        Button rateButton = (Button) ll.findViewById(R.id.rate);
        rateButton.setText(String.format(mContext.getString(R.string.rate), appTitle));

        rateButton.setOnClickListener(new RateClickListener(mContext, editor, customDialog));

        Button laterButton = (Button) ll.findViewById(R.id.rateLater);
        laterButton.setText(mContext.getString(R.string.rate_later));
        laterButton.setOnClickListener(new LaterClickListener(editor, customDialog));

        // The last-show time is committed before the dialog is shown, so it is stored even if the
        // dialog never receives a click.
        editor.putLong(KEY_DATE_LAST_SHOW, new Date().getTime());
        editor.commit();
        customDialog.setCustomView(ll);
        FragmentTransaction transaction=(((Activity)mContext)).getFragmentManager().beginTransaction();
        customDialog.show(transaction, null);
        SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "sys_popup_rateus_enter");


    }



    /**
     * Holds the editor and the dialog shared by the click listeners
     */
    static class ClickListener {
        /**
         * The same editor is used by every listener of one prompt, and each listener commits its
         * own change to it.
         */
        final SharedPreferences.Editor editor;
        final QustomDialog dialog;

        ClickListener(SharedPreferences.Editor editor, QustomDialog dialog) {
            this.editor = editor;
            this.dialog = dialog;
        }
    }

    /**
     * Updates the shared prefs to not show the dialog, cancels the dialog, and opens the market on click
     */
    static class RateClickListener extends ClickListener implements View.OnClickListener {

        private final Context context;

        RateClickListener(Context context, SharedPreferences.Editor editor, QustomDialog dialog) {
            super(editor, dialog);
            this.context = context;
        }

        @Override
        public void onClick(View v) {

            // Opening the market also commits the rate-clicked flag before the dialog is
            // dismissed.
            openMarket(context, editor);
            dialog.dismiss();
            SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_popup_rateapp_rate");
        }

    }

    /**
     * Updates the shared prefs to never show the dialog again & dismisses the dialog
     */
    static class NeverClickListener extends ClickListener implements View.OnClickListener {

        NeverClickListener(SharedPreferences.Editor editor, QustomDialog dialog) {
            super(editor, dialog);
        }

        @Override
        public void onClick(View v) {
            if (editor != null) {
                // This flag makes appLaunched and incrementEventCount return early from now on,
                // except in test mode.
                editor.putBoolean(KEY_DONT_SHOW, true);
                editor.commit();
            }
            dialog.dismiss();
            SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_popup_rateapp_never");
        }
    }

    /**
     * Remembers when the reminder was requested and dismisses the dialog
     */
    static class LaterClickListener extends ClickListener implements View.OnClickListener {

        LaterClickListener(SharedPreferences.Editor editor, QustomDialog dialog) {
            super(editor, dialog);
        }

        @Override
        public void onClick(View v) {
            if (editor != null) {
                // appLaunched compares this timestamp with days_before_reminding before prompting
                // again.
                editor.putLong(KEY_DATE_REMINDER_PRESSED, System.currentTimeMillis());
                editor.commit();
            }
            SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_popup_rateapp_later");
            dialog.dismiss();
        }

    }

    /**
     * Allows external classes to rate the app
     */
    public static void rateApp(Context context) {
        // Also sets the rate-clicked flag through openMarket, so automatic prompts stop after an
        // external rate.
        SharedPreferences.Editor editor = getEditor(context);
        openMarket(context, editor);
    }

    /**
     * Call this function to increment your event count while the app is running to trigger the event count
     *
     * @param context the context
     */
    public static void incrementEventCount(Context context) {
        boolean testMode = context.getResources().getBoolean(R.bool.appirator_test_mode);
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".dialog_appirater", 0);
        // Counting stops once the user has opted out or rated, but test mode keeps counting.
        if (!testMode && (prefs.getBoolean(KEY_DONT_SHOW, false) || prefs.getBoolean(KEY_RATE_CLICKED, false))) {
            return;
        }

        long event_count = prefs.getLong(KEY_EVENT_COUNT, 0);
        // apply writes asynchronously, unlike the commit calls elsewhere; appLaunched zeroes this
        // count when the version code changes.
        prefs.edit().putLong(KEY_EVENT_COUNT, ++event_count).apply();
    }

    /**
     * Shows the default app rating dialog even if the number of launches until prompt has not been met.
     */
    public static void forceRatePrompt(Context context) {
        // Skips every counter and flag check; the context still has to be an Activity.
        SharedPreferences.Editor editor = getEditor(context);
        showRatePrompt(context, editor);
    }
}
