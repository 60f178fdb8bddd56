/*
 * Dialog fragment for creating a tournament, using the same stored-setter pattern as the nickname
 * dialog for its two buttons. onCreateView wires those buttons and copies the tour name on Enter.
 * It turns the hint row and the difficulty row into single-choice groups that record the chosen
 * index from each button's tag. Difficulty buttons whose slot is already filled in the tournament
 * manager's list are hidden. A rules link opens a web page. Callers read tourName, tourNameEdit
 * and the two selected indexes after the user confirms.
 */
package zalravik.crosswords_mania;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalravik.crosswords_mania.chat_tour.TournametManeger;
import zalravik.crosswords_mania.datamanager.MainDataManager;

public class ScanwordDialogBuilder extends BaseDialog implements View.OnClickListener {

    private View contentView;
    private View titleDivider;

    Button positiveButton, negativeButton;
    View.OnClickListener positiveListener, negativeListener;
    String positiveText, negativeText;
    protected int layoutId = R.layout.dialog_create_tour_layout;
    public EditText tourNameEdit;
    @ColorRes int negativeIconColor, positiveIconColor;

    private Context context;

    private View customView = null;

    Drawable negativeIcon=null, positiveIcon=null;
    public String tourName="";

    /**
     * -1 means no difficulty was tapped; no button starts out selected.
     */
    public int selectedDifficultyIndex=-1;
    /**
     * Defaults to 0 even though no hint button starts out disabled as selected.
     */
    public int selectedHintIndex=0;
    public ScanwordDialogBuilder self() {
        return this;
    }

    public ScanwordDialogBuilder addCustomLayout(int layoutResID, Context ctx){
        FrameLayout customFrame = (FrameLayout) contentView.findViewById(R.id.customPanel);
        customFrame.addView(View.inflate(ctx, layoutResID, null));
        return this;
    }

    /**
     * Makes the dialog non-cancelable, so it closes only through its buttons.
     */
    public ScanwordDialogBuilder setContext(Context context) {    this.context = context;
        setCancelable(false);
        return this;
    }

    public ScanwordDialogBuilder setContextWithStyle(Context context, int style){
        this.context=context;
        setCancelable(false);
        return this;
    }

    public ScanwordDialogBuilder setPositiveIcon(Drawable drawable, @ColorRes int IconColor) {
        positiveIcon = drawable;
        this.positiveIconColor=IconColor;
        return this;
    }

    public ScanwordDialogBuilder setCustomView(View v){
        customView=v;
        return this;
    }

    /**
     * Valid only after onCreateView, because titleDivider is null before that.
     */
    public ScanwordDialogBuilder setDividerColor(String color) {
        titleDivider.setBackgroundColor(Color.parseColor(color));
        return this;
    }

    /**
     * Stores text and listener for onCreateView and, if the button already exists, attaches the
     * listener now; a null listener becomes a plain dismiss.
     */
    public ScanwordDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        if (positiveButton != null) {
            if (positiveListener == null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            } else {
                positiveButton.setOnClickListener(positiveListener);
            }
        }
        return this;
    }

    public void setPositiveVisible(boolean visible) {
        if (positiveButton != null)
            positiveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    protected int getLayoutId() {
        return layoutId;
    }


    public ScanwordDialogBuilder setNegativeIcon(Drawable negativeIcon, @ColorRes int negativeIconColor) {
        this.negativeIcon = negativeIcon;
        this.negativeIconColor=negativeIconColor;
        return this;
    }

    public ScanwordDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        if (negativeButton != null) {
            if (negativeListener == null) {
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            } else {
                negativeButton.setOnClickListener(negativeListener);
            }
        }
        return this;
    }

    public void setNegativeVisible(boolean visible) {
        if (negativeButton != null)
            negativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle saveInstanceState) {
        contentView = inflater.inflate(R.layout.dialog_create_tour_layout, container,false);
        titleDivider = contentView.findViewById(R.id.titleDivider);
        positiveButton = (Button) contentView.findViewById(R.id.btn_positive);
        // A null text hides the button, so button setters must run before the dialog is shown.
        if (positiveText != null) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveText);

            if(positiveIcon!=null){
            }
            if(positiveIconColor!=0){
            }
            if (positiveListener == null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            } else {
                positiveButton.setOnClickListener(positiveListener);
            }
        } else {
            positiveButton.setVisibility(View.GONE);
        }
        negativeButton = (Button) contentView.findViewById(R.id.btn_negative);
        if (negativeText != null) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeText);
            if(negativeIcon!=null){
            }
            if(negativeIconColor!=0){
            }
            if (negativeListener == null) {
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            } else {
                negativeButton.setOnClickListener(negativeListener);
            }
        } else {
            negativeButton.setVisibility(View.GONE);
        }
        tourNameEdit = ((EditText) contentView.findViewById(R.id.textTourNameView));
        // Consumes Enter and copies the field into tourName; text typed without Enter stays only
        // in tourNameEdit.
        tourNameEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    tourName=tourNameEdit.getText().toString();
                    Log.w("ffff","ddd "+tourName);
                    return true;
                }
                return false;
            }
        });
        // Every child of this row must be a Button, or the casts below throw ClassCastException.
        final LinearLayout hintLayout=( LinearLayout)contentView.findViewById(R.id.bodySelectRateHint);
        View.OnClickListener listener =new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Reads back the child index stored as the tag, re-enables every button and
                // disables the tapped one to mark the choice. Tapping the third button sets the
                // index to 2 and disables only that button.
                selectedHintIndex=Integer.valueOf(String.valueOf(v.getTag()));
                for(int i=0;i<hintLayout.getChildCount();i++){
                    ((Button)hintLayout.getChildAt(i)).setEnabled(true);;
                }
                v.setEnabled(false);
            }
        };
        for(int i=0;i<hintLayout.getChildCount();i++){
            Button button=((Button)hintLayout.getChildAt(i));
            button.setTag(i);
            button.setOnClickListener(listener);
        }

        final LinearLayout layout=( LinearLayout)contentView.findViewById(R.id.bodySelectDiff);
        TournametManeger tm= MainDataManager.getInstance().getTournametManeger(false);
        // tourList is indexed by button position and must have at least as many entries as the row
        // has children. For a list of [tour, null, tour], buttons 0 and 2 are hidden. INVISIBLE
        // keeps their space, so the remaining buttons do not shift.
        if(tm.tourList!=null){
            for(int i=0;i<layout.getChildCount();i++){
                if(tm.tourList.get(i)!=null){
                    Button b=((Button)layout.getChildAt(i));
                    b.setVisibility(View.INVISIBLE);
                }
            }
        }
        // The variable is reused, but the hint buttons keep the listener they were given earlier.
        listener =new View.OnClickListener()
        {
            public void onClick(View v)
            {
                selectedDifficultyIndex=Integer.valueOf(String.valueOf(v.getTag()));
                for(int i=0;i<layout.getChildCount();i++){
                    ((Button)layout.getChildAt(i)).setEnabled(true);;
                }
                v.setEnabled(false);
            }
        };
        // Tags match child positions, so an index refers to the same slot as in tourList,
        // including hidden buttons.
        for(int i=0;i<layout.getChildCount();i++){
            Button button=((Button)layout.getChildAt(i));
            button.setTag(i);
            button.setOnClickListener(listener);
        }
        TextView detailRules=((TextView)contentView.findViewById(R.id.goToRulesTour));
        // Uses the fragment's startActivity, which needs the fragment to be attached when the link
        // is tapped.
        detailRules.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://games.puzzlehub.example/?t=tour_rules&g=crosswords_mania"));
                startActivity(intent);
            }
        });


        return contentView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
