/*
 * Runs the hourly hint bonus: three scratch cards, the first free and each later one only after an
 * interstitial ad is shown, then a take or double choice. showDialogInContext shows the dialog and
 * keeps it, its view, the delegate and the activity in static fields. A card click goes through
 * scratch, which updates the static bonusHintsCount, fills the card via placeVariants, animates
 * and swaps buttons via scratchViews, then saves the total and opened position so a rebuilt dialog
 * restores that card. The take and double listeners report to the delegate and dismiss;
 * showCompleteBonusDialogInContext shows a separate confirmation with a notify checkbox.
 */
package zalravik.crosswords_mania.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalravik.crosswords_mania.QustomDialog;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.etc.AdsManager;
import zalravik.crosswords_mania.etc.SoundsManager;
import zalravik.crosswords_mania.etc.Utils;
import zalravik.crosswords_mania.network.DailyBonusObject;

import java.util.HashMap;

public class HintsBonusDialog extends QustomDialog {

    /**
     * Static, so the card listeners and the take and double listeners reach the delegate set by
     * the latest showDialogInContext call; it is told onDouble or onTake before the dialog closes.
     */
    private static HintsBonusDialogDelegate mDelegate;
    private static Context mContext;
    /**
     * Activity passed to showDialogInContext, used by scratch as the host for interstitial ads.
     */
    public static Activity callActivity;

    /**
     * The dialog whose buttons scratchViews switches; set by setDialog and cleared by dismiss, by
     * the take and double listeners and by CancelDialogClickListener.
     */
    private static HintsBonusDialog mDialog = null;
    /**
     * Running total of hints won. Example: base win 5 is set on the first card, then
     * getOtherVariant(1) = 3 is added on the second, giving 8; this total is what scratch saves as
     * winAll.
     */
    public static int bonusHintsCount = 0;
    /**
     * Static, so the static OK listener in showCompleteBonusDialogInContext can read its checkbox;
     * each setDialogView call replaces it for every instance.
     */
    public static View mDialogView = null;
    /**
     * Numbers (1 to 3) of the two cards other than the opened one, set by placeVariants and read
     * by the animation runnable in scratchViews.
     */
    Integer otherViewNum1;
    Integer otherViewNum2;
    /**
     * Hint text blocks under the cards, found in showDialogInContext and made visible when a card
     * is opened.
     */
    public static LinearLayout body_hint_text1;
    public static LinearLayout body_hint_text2;
    public static LinearLayout body_hint_text3;
    /**
     * Keys are view ids of cards already opened in this dialog; its size is the count of opened
     * cards, which decides whether an ad is needed and which variant index the next card gets.
     */
    public HashMap<Integer, Boolean> openBonusClick = new HashMap<Integer, Boolean>();
    private int mScratchedCount = 0;

    /**
     * Whether the latest interstitial request in scratch showed an ad; while false, a second or
     * third card stays closed.
     */
    public boolean showAd = false;
    /**
     * Number of interstitials shown while opening cards in this dialog.
     */
    public int showAdCount = 0;


    /**
     * Set by showDialogInContext and HintsBonusDialogSet, cleared by dismiss; read through
     * isShowing.
     */
    private static boolean isShow;

    public static boolean isShowing() {
        return isShow;
    }

    /**
     * Chained right after construction: records the context, marks the dialog as showing and makes
     * it non-cancelable, then returns the same instance.
     */
    public HintsBonusDialog HintsBonusDialogSet(final Context context, int theme) {
        mContext = context;
        isShow = true;
        setCancelable(false);
        return this;
    }

    public HintsBonusDialog HintsBonusDialog() {
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();

        mDialog = null;
        isShow = false;
    }

    /**
     * Callbacks to the code that opened the dialog; the shown listeners call onDouble and onTake,
     * the latter with whether a rewarded video was ready when the buttons were set.
     */
    public interface HintsBonusDialogDelegate {
        void onCancel();
        void onDouble();
        void onTake(boolean hadRewardedVideo);
    }

    public View getDialogView() {
        return mDialogView;
    }

    public void setDialogView(View dialogView) {
        mDialogView = dialogView;
    }

    /**
     * Bonus data for this dialog: base win, other variants, saved total and opened position.
     */
    private DailyBonusObject mDailyBonus = null;

    public void setDailyBonus(DailyBonusObject value) {
        mDailyBonus = value;
    }

    /**
     * Stores the instance in the static mDialog, which scratchViews and the button listeners use.
     */
    public void setDialog(HintsBonusDialog value) {
        mDialog = value;
    }

    /**
     * Detaches the static dialog reference before calling the delegate, then dismisses the
     * captured instance; a second click finds mDialog null and skips the dismiss.
     */
    public View.OnClickListener doubleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            HintsBonusDialog dialog = mDialog;
            mDialog = null;

            if(mDelegate != null)
                mDelegate.onDouble();
            if(dialog != null)
                dialog.dismiss();

            SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "hourly_bonus_double");
        }
    };

    /**
     * Set in scratchViews from the ad manager and passed to onTake, so the caller knows whether
     * doubling was offered.
     */
    private boolean mHadRewardedVideo = false;
    private boolean mScratched = false;

    /**
     * Shared by the three card images and the random-open button; the checks against opening a
     * card twice or without an ad are made in scratch.
     */
    public View.OnClickListener scratchClickListener = new View.OnClickListener() {
        private boolean mScratched = false;

        @Override
        public void onClick(View view) {
            if (!mScratched)
                scratch(view);
        }
    };

    /**
     * Same order as doubleClickListener, but reports onTake with the rewarded-video flag.
     */
    public View.OnClickListener takeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            HintsBonusDialog dialog = mDialog;
            mDialog = null;

            if(mDelegate != null)
                mDelegate.onTake(mHadRewardedVideo);
            if(dialog != null)
                dialog.dismiss();

            SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "hourly_bonus_take");
        }
    };

    /**
     * Fills the opened card num (1 to 3) and, on the first open, the labels of the other two; num
     * outside 1 to 3 returns with no change. Any exception, such as a view id missing from the
     * layout, is caught and dropped, leaving earlier steps applied.
     */
    public void placeVariants(int num) {
        try {
            if (num == 1) {//значит открыли первый
                otherViewNum1 = 2;
                otherViewNum2 = 3;
            } else if (num == 2) {//значит открыли второй
                otherViewNum1 = 1;
                otherViewNum2 = 3;
            } else if (num == 3) {//значит открыли третий
                otherViewNum1 = 1;
                otherViewNum2 = 2;
            } else {
                return; //затычка
            }

            // сразу запишем бонусы открытие просто посказок
            int winWithVideoWin = mDailyBonus.getWin();

            // iOther is the number of cards opened before this one, 1 for the second card and 2
            // for the third, and serves as the getOtherVariant index. On restore openBonusClick is
            // empty, so neither size branch runs and the card shows the base win.
            int iOther = 0;
            // every card opened after the first one adds its own variant
            if (openBonusClick.size() > 1) {
                iOther = openBonusClick.size() - 1;
                winWithVideoWin = mDailyBonus.getOtherVariant(iOther);
                bonusHintsCount = bonusHintsCount + winWithVideoWin;
            }

            // открываем бонус
            int resImageId = SmappsScanwords.getAppContext().getResources().getIdentifier("image" + num + "OpenForVideo",
                    "id", SmappsScanwords.getAppContext().getPackageName());
            ((ImageView) mDialogView.findViewById(resImageId)).setVisibility(View.GONE);

            //передача в идентификатор подсказок
            int resId2 = SmappsScanwords.getAppContext().getResources().getIdentifier("textHints" + num,
                    "id", SmappsScanwords.getAppContext().getPackageName());
            // Views are looked up by names built from the card number, e.g. num 2 gives
            // image2OpenForVideo, textHints2 and textHintsLabel2, so the layout must use these id
            // names.
            TextView hintsView = (TextView) mDialogView.findViewById(resId2);
            hintsView.setText(String.valueOf(winWithVideoWin));
            hintsView.setTextColor(Color.parseColor("#f38d02"));


            hintsView.setVisibility(View.VISIBLE);
            // Only on the first open: the opened card gets the word form for the base win and the
            // other two get the open-for-video prompt; later opens leave the labels as they are.
            if (openBonusClick.size() == 1) {
                resId2 = SmappsScanwords.getAppContext().getResources().getIdentifier("textHintsLabel" + num,
                        "id", SmappsScanwords.getAppContext().getPackageName());
                TextView hintsLabel = (TextView) mDialogView.findViewById(resId2);
                String hintSpelling = Utils.spellVariantForNumber(mDailyBonus.getWin(), "подсказка",
                        "подсказки", "подсказок");
                hintsLabel.setText(hintSpelling);
                hintsLabel.setTextColor(Color.parseColor("#f38d02"));

                winWithVideoWin = mDailyBonus.getOtherVariant(1);
                resId2 = SmappsScanwords.getAppContext().getResources().getIdentifier("textHintsLabel" + otherViewNum1,
                        "id", SmappsScanwords.getAppContext().getPackageName());
                TextView otherLabel1 = (TextView) mDialogView.findViewById(resId2);
                hintSpelling = "открыть за видео";
                otherLabel1.setText(hintSpelling);

                winWithVideoWin = mDailyBonus.getOtherVariant(2);
                resId2 = SmappsScanwords.getAppContext().getResources().getIdentifier("textHintsLabel" + otherViewNum2,
                        "id", SmappsScanwords.getAppContext().getPackageName());
                TextView otherLabel2 = (TextView) mDialogView.findViewById(resId2);
                hintSpelling = "открыть за видео";
                otherLabel2.setText(hintSpelling);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Fills all three cards at once: the opened one with the base win and the other two with
     * getOtherVariant(1) and getOtherVariant(2), each with its matching word form.
     */
    public void placeVariantsOld(int num) {
        try {
            if (num == 1) {//значит открыли первый
                otherViewNum1 = 2;
                otherViewNum2 = 3;
            } else if (num == 2) {//значит открыли второй
                otherViewNum1 = 1;
                otherViewNum2 = 3;
            } else if (num == 3) {//значит открыли третий
                otherViewNum1 = 1;
                otherViewNum2 = 2;
            } else {
                return; //затычка
            }
            int winWithVideoWin = mDailyBonus.getWin();
            int resId2 = SmappsScanwords.getAppContext().getResources().getIdentifier("textHints" + num,
                    "id", SmappsScanwords.getAppContext().getPackageName());
            TextView hintsView = (TextView) mDialogView.findViewById(resId2);
            hintsView.setText(String.valueOf(mDailyBonus.getWin()));
            hintsView.setTextColor(Color.parseColor("#f38d02"));

            resId2 = SmappsScanwords.getAppContext().getResources().getIdentifier("textHintsLabel" + num,
                    "id", SmappsScanwords.getAppContext().getPackageName());
            TextView hintsLabel = (TextView) mDialogView.findViewById(resId2);
            String hintSpelling = Utils.spellVariantForNumber(mDailyBonus.getWin(), "подсказка",
                    "подсказки", "подсказок");
            hintsLabel.setText(hintSpelling);
            hintsLabel.setTextColor(Color.parseColor("#f38d02"));

            winWithVideoWin = mDailyBonus.getOtherVariant(1);
            resId2 = SmappsScanwords.getAppContext().getResources().getIdentifier("textHints" + otherViewNum1,
                    "id", SmappsScanwords.getAppContext().getPackageName());
            TextView otherHints1 = (TextView) mDialogView.findViewById(resId2);
            otherHints1.setText(String.valueOf(winWithVideoWin));


            resId2 = SmappsScanwords.getAppContext().getResources().getIdentifier("textHintsLabel" + otherViewNum1,
                    "id", SmappsScanwords.getAppContext().getPackageName());
            TextView otherLabel1 = (TextView) mDialogView.findViewById(resId2);
            hintSpelling = Utils.spellVariantForNumber(winWithVideoWin, "подсказка",
                    "подсказки", "подсказок");
            otherLabel1.setText(hintSpelling);

            winWithVideoWin = mDailyBonus.getOtherVariant(2);
            resId2 = SmappsScanwords.getAppContext().getResources().getIdentifier("textHints" + otherViewNum2,
                    "id", SmappsScanwords.getAppContext().getPackageName());
            TextView otherHints2 = (TextView) mDialogView.findViewById(resId2);
            otherHints2.setText(String.valueOf(winWithVideoWin));


            resId2 = SmappsScanwords.getAppContext().getResources().getIdentifier("textHintsLabel" + otherViewNum2,
                    "id", SmappsScanwords.getAppContext().getPackageName());
            TextView otherLabel2 = (TextView) mDialogView.findViewById(resId2);
            hintSpelling = Utils.spellVariantForNumber(winWithVideoWin, "подсказка",
                    "подсказки", "подсказок");
            otherLabel2.setText(hintSpelling);
        } catch (Exception e) {

        }
    }

    /**
     * Opens the tapped card. It returns at once for a card already in openBonusClick; the first
     * card opens with no ad, and each later one only if AdsManager reports an interstitial shown,
     * otherwise the low label says the ad is not ready.
     */
    public void scratch(View view) {
        // Converts the view id to a boxed Integer, used as the key in openBonusClick.
        int viewId = Integer.valueOf(String.valueOf(view.getId()));

        if (mScratchedCount >= 3 || openBonusClick.get(viewId) != null)
            return;

        // Example: the first tap sees size 0, skips the ad and opens; the second tap sees size 1
        // and opens only if showInterstitial returns true.
        if (openBonusClick.size() > 0) {
            showAd = false;
            if (AdsManager.getInstance().showInterstitial(callActivity)) {
                showAdCount = showAdCount + 1;
                showAd = true;
            }
        }


        if (!showAd && openBonusClick.size() != 0) {
            TextView textViewInter = (TextView) mDialogView.findViewById(R.id.lowLabel);
            textViewInter.setText("Реклама не готова");
            mDialogView.findViewById(R.id.lowLabel).setVisibility(View.VISIBLE);
            Log.w("scratchVal", "Реклама не готова");
        } else {
            try {
                // The id is recorded before the number lookup, so even an id that matches none of
                // the three cards is marked and later taps on it return at the top.
                openBonusClick.put(viewId, true);

                int num = -1;
                if (viewId == R.id.scratch_1)
                    num = 1;
                else if (viewId == R.id.scratch_2)
                    num = 2;
                else if (viewId == R.id.scratch_3)
                    num = 3;
                else return; //затычка

                // All three hint blocks are shown together, whichever card was opened.
                body_hint_text1.setVisibility(View.VISIBLE);
                body_hint_text2.setVisibility(View.VISIBLE);
                body_hint_text3.setVisibility(View.VISIBLE);

                // The first card opened sets the base win. showDialogInContext resets the counter
                // to 0 for each new dialog, or to the saved total when it restores an opened card.
                if (bonusHintsCount == 0)
                    bonusHintsCount = mDailyBonus.getWin();

                // placeVariants runs after the key is added, so on the first open it sees size 1
                // and sets the labels.
                placeVariants(num);
                scratchViews(num, false);

                // The total is written to both the local bonus object and the shared copy in
                // MainDataManager, and the opened position is saved too, so reopening the dialog
                // restores the card and its total in place of a new scratch.
                mDailyBonus.setWinAll(bonusHintsCount);
                // сохранение открытого бонуса
                MainDataManager.getInstance().getDailyBonus().setWinAll(bonusHintsCount);
                MainDataManager dataManager = MainDataManager.getInstance();
                mDailyBonus.setScratchedPosition(num);
                dataManager.rewriteDailyBonusObjectRecieved(mDailyBonus);
            } catch (Exception e) {
                Log.w("scratch", "error" + e);
            }


        }





    }

    /**
     * Swaps the buttons to take, plus double when a rewarded video is ready, and sets the opened
     * card's frame animation; selectLastFrame true jumps to frame 7 with no playback or sound,
     * false restarts from frame 0 and plays the bonus sound.
     */
    private void scratchViews(final int srcachedViewNum, final boolean selectLastFrame) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        // animation of the two other cards; it is created but never posted
        new Runnable() {
            @Override
            public void run() {
                int resId;
                AnimationDrawable scrach;

                resId = SmappsScanwords.getAppContext().getResources().getIdentifier("scratch_"+otherViewNum1,
                        "id", SmappsScanwords.getAppContext().getPackageName());
                Log.v("HintsBonusDialog","resId - "+resId);
                try {
                    scrach = (AnimationDrawable) mDialogView.findViewById(resId).getBackground();
                    if (scrach instanceof AnimationDrawable) {
                        scrach.stop();
                        if (selectLastFrame)
                            scrach.selectDrawable(7);
                        else {
                            scrach.selectDrawable(0);
                            scrach.start();
                        }
                    }

                    resId = SmappsScanwords.getAppContext().getResources().getIdentifier("scratch_"+otherViewNum2,
                            "id", SmappsScanwords.getAppContext().getPackageName());
                    Log.v("HintsBonusDialog","resId - "+resId);
                    scrach = (AnimationDrawable) mDialogView.findViewById(resId).getBackground();
                    if (scrach instanceof AnimationDrawable) {
                        scrach.stop();
                        if (selectLastFrame)
                            scrach.selectDrawable(7);
                        else {
                            scrach.selectDrawable(0);
                            scrach.start();
                        }
                    }

                    if (!selectLastFrame) {
                        // play sound
                        SoundsManager.playSound(getActivity(), R.raw.hourly_bonus_ding);
                    }
                } catch (Exception e) {
                    Log.v("HintsBonusDialog","scratchViews - "+e);
                }
            }
        };

        // swap the random-open button for the take button
        try {
            // Needs mDialog set; if it is null the exception is caught and neither the buttons nor
            // the animation change.
            mDialog.setVisiblePositive(false);
            mDialog.setVisibleNegative(true);
            mDialog.setNegativeButton("Забрать", mDialog.takeClickListener);

            // A loaded rewarded video offers to double the bonus with the positive button.
            mHadRewardedVideo = AdsManager.getInstance().hasRewardedVideo(false);

            // With a video, the negative button is relabelled and the positive one becomes the
            // double button; without one, the low label is hidden but keeps its space, since it is
            // INVISIBLE, not GONE.
            if (mHadRewardedVideo) {
                TextView lowTextView = (TextView) mDialogView.findViewById(R.id.lowLabel);
                lowTextView.setText("Просмотр видеоролика удвоит подсказки");
                Button btnLeft = (Button) mDialogView.findViewById(R.id.btn_negative);
                btnLeft.setText("Забрать");
                mDialog.setVisiblePositive(true);
                mDialog.setPositiveButton("Удвоить", mDialog.doubleClickListener);
                SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "hourly_bonus_video_available");
            } else {
                mDialogView.findViewById(R.id.lowLabel).setVisibility(View.INVISIBLE);

                SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "hourly_bonus_video_unavailable");
            }

            AnimationDrawable scrach;
            int resId;
            resId = SmappsScanwords.getAppContext().getResources().getIdentifier("scratch_"+srcachedViewNum,
                    "id", SmappsScanwords.getAppContext().getPackageName());
            scrach = (AnimationDrawable) mDialogView.findViewById(resId).getBackground();
            if (scrach instanceof AnimationDrawable) {
                // Stopping before selecting a frame keeps a running animation from continuing from
                // its old frame; start then plays from frame 0.
                scrach.stop();
                if (selectLastFrame)
                    scrach.selectDrawable(7);
                else {
                    scrach.selectDrawable(0);
                    scrach.start();
                }
            }
            // Sound only for a live scratch; a restored card is shown silently.
            if (!selectLastFrame && getDialog() != null) {
                // play sound
                SoundsManager.playSound(getActivity(), R.raw.hourly_bonus);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected int getLayoutresId() {
        // Sets the inherited layout id before the base call, so the base class works with this
        // custom layout.
        layoutResId = R.layout.dialog_custom_layout;
        return super.getLayoutresId();
    }

    /**
     * Shows a separate, cancelable confirmation that credits the bonus and asks whether to notify
     * about the next one; it reuses the static view and dialog fields, replacing those of any open
     * bonus dialog.
     */
    public static void showCompleteBonusDialogInContext(final Context context, DailyBonusObject dailyBonusObject,
                                                        boolean withDoubleChance) {

        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.dialog_bonus_complete_view, null);
        final HintsBonusDialog dialog_dis = new HintsBonusDialog()
                .HintsBonusDialogSet(context, R.style.Theme_Scanword_style_dialog);
        dialog_dis.setCustomView(view);
        dialog_dis.setTitle("Подсказки");
        dialog_dis.setCancelable(true);

        // The dialog is shown before its view and data are stored; the OK listener reads
        // mDialogView only on click, after these setters have run.
        dialog_dis.show(((Activity) context).getFragmentManager().beginTransaction(), null);
        dialog_dis.setDialogView(view);
        dialog_dis.setDailyBonus(dailyBonusObject);
        dialog_dis.setDialog(dialog_dis);

        TextView textView = (TextView) view.findViewById(R.id.headLabel);

        // Adds to the static counter without resetting it, so the message includes any total left
        // from the scratch dialog. Example: counter 0 and win 5 gives a message with 5.
        bonusHintsCount += dailyBonusObject.getWin();

        textView.setText("Поздравляем!");

        View simpleHintsArea = view.findViewById(R.id.simpleHintsCountsArea);
        simpleHintsArea.setVisibility(View.VISIBLE);

        // The word form for the count comes from Utils.spellVariantForNumber, which is given the
        // three forms to choose from.
        TextView hintsReceivedLabelTextView = (TextView) view.findViewById(R.id.hintsReceivedLabel);
        String hintSpelling = Utils.spellVariantForNumber(bonusHintsCount, "подсказку",
                "подсказки", "подсказок");
        hintsReceivedLabelTextView.setText("Вам начислено " + bonusHintsCount + " " + hintSpelling);
        // Checked by default, so the notify preference is saved as true unless the user unticks
        // it.
        CheckBox dailyBonusCheckBox = (CheckBox) view.findViewById(R.id.checkBox1);
        dailyBonusCheckBox.setChecked(true);

        dialog_dis.setPositiveButton("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the box through the static mDialogView, that is the view last passed to
                // setDialogView.
                CheckBox dailyBonusCheckBox = (CheckBox) mDialogView.findViewById(R.id.checkBox1);
                if (dailyBonusCheckBox.isChecked()) {
                    SmappsScanwords.trackAction(SmappsScanwords.ActionType.APP_ACTION, "hourly_bonus_end_notify");
                } else {
                    SmappsScanwords.trackAction(SmappsScanwords.ActionType.APP_ACTION, "hourly_bonus_end_not_notify");
                }
                // Read by LocalNotificationsManager when the next bonus reminders are scheduled.
                SmappsScanwords.getPreferencesEditor("GENERAL_PREFERENCES_NAME")
                        .putBoolean("daily_bonus_notify", dailyBonusCheckBox.isChecked()).commit();
                // The preference is committed synchronously before the dialog is dismissed.
                dialog_dis.dismiss();
            }
        });
    }







    /**
     * Clears the static dialog reference before cancelling the given AlertDialog, so no later path
     * drives a dialog that is closing.
     */
    static class CancelDialogClickListener implements View.OnClickListener {
        private final AlertDialog dialog;

        CancelDialogClickListener(AlertDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            mDialog = null;
            dialog.cancel();
        }
    }

    /**
     * Entry point: with a non-null bonus it resets the counter, stores the delegate and activity,
     * shows the scratch dialog and wires either the card listeners or, for a saved open card, the
     * restored state.
     */
    public static void showDialogInContext(final Context context, HintsBonusDialogDelegate delegate,
                                           DailyBonusObject dailyBonusObject) {
        isShow = true;
        if(dailyBonusObject != null) {
            callActivity = (Activity)context;
            bonusHintsCount = 0;
            SmappsScanwords.trackAction(SmappsScanwords.ActionType.APP_ACTION, "hourly_bonus_show");

            mDelegate = delegate;

            LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.dialog_hints_bonus_view, null);
            final HintsBonusDialog dialog_dis = new HintsBonusDialog()
                    .HintsBonusDialogSet(context, R.style.Theme_Scanword_style_dialog);
            dialog_dis.setTitle("Ежедневный бонус");
            dialog_dis.setCustomView(view);

            // show runs before setDailyBonus and setDialogView; the restore step and the listeners
            // below depend on both, so they must stay set before any card can be opened.
            dialog_dis.show(((Activity) context).getFragmentManager().beginTransaction(), null);
            dialog_dis.setDailyBonus(dailyBonusObject);
            dialog_dis.setDialogView(view);
            dialog_dis.setCancelable(false);

            // Makes this the static mDialog so scratchViews can switch its buttons.
            dialog_dis.setDialog(dialog_dis);

            body_hint_text1 = view.findViewById(R.id.body_hint_text1);
            body_hint_text2 = view.findViewById(R.id.body_hint_text2);
            body_hint_text3 = view.findViewById(R.id.body_hint_text3);

            // A saved position above 0 means a card is already open. The dialog then shows it on
            // its last frame and attaches no scratch listeners, so no more cards can be opened;
            // "Забрать" credits the total saved with it.
            if (dailyBonusObject != null && dailyBonusObject.getScratchedPosition() > 0) {
                bonusHintsCount = dailyBonusObject.getWinAll();
                dialog_dis.placeVariants(dailyBonusObject.getScratchedPosition());
                dialog_dis.scratchViews(dailyBonusObject.getScratchedPosition(), true);
            } else {
                // Sound effects are turned off on the cards because scratchViews plays its own
                // sound.
                ImageView view1 = view.findViewById(R.id.scratch_1);
                view1.setOnClickListener(dialog_dis.scratchClickListener);
                view1.setSoundEffectsEnabled(false);
                ImageView view2 = view.findViewById(R.id.scratch_2);
                view2.setOnClickListener(dialog_dis.scratchClickListener);
                view2.setSoundEffectsEnabled(false);
                ImageView view3 = view.findViewById(R.id.scratch_3);
                view3.setOnClickListener(dialog_dis.scratchClickListener);
                view3.setSoundEffectsEnabled(false);
            }

            // Opens a card chosen by Utils.randInt(1, 3) through the same listener as a tap, so
            // the ad and repeat checks in scratch apply.
            dialog_dis.setPositiveButton("Открыть случайный", new View.OnClickListener() {

                @Override
                public void onClick(View button) {
                    dialog_dis.scratchClickListener.onClick(view.findViewById(SmappsScanwords.getAppContext().getResources()
                            .getIdentifier("scratch_"+ Utils.randInt(1, 3), "id", SmappsScanwords.getAppContext().getPackageName())));
                    SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "hourly_bonus_any");
                }
            });

            // Hides the take button until a card is opened; scratchViews shows it.
            dialog_dis.setVisibleNegative(false);
            dialog_dis.setVisibleNegative(false);
        }
    }
}
