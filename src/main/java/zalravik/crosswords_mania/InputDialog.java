/*
 * Dialog fragment for entering a nickname, set up through chained setters that store button texts
 * and listeners before the view exists. onCreateView inflates the nickname layout and shows, hides
 * and wires each button from those stored values. Setters called after that also attach listeners
 * to the live buttons. The edit box is prefilled with the user's first name, and the Enter key
 * copies its text into nickName. The positive button is disabled and dimmed when the user holds
 * fewer hints than minHints.
 */
package zalravik.crosswords_mania;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

import zalravik.crosswords_mania.datamanager.MainDataManager;

public class InputDialog extends BaseDialog implements View.OnClickListener {

    private View contentView;
    private View titleDivider;

    Button positiveButton, negativeButton;
    View.OnClickListener positiveListener, negativeListener;
    String positiveText, negativeText;
    /**
     * Only getLayoutId reads this; onCreateView inflates its own nickname layout regardless.
     */
    protected int layoutId = R.layout.dialog_create_tour_layout;
    public EditText nickNameEdit;
    @ColorRes
    int negativeIconColor, positiveIconColor;

    private Context context;

    private View customView = null;

    Drawable negativeIcon = null, positiveIcon = null;
    /**
     * Updated only on an Enter key-down, so text typed without Enter is read from nickNameEdit,
     * not from here.
     */
    public String nickName = "";

    /**
     * Positive button is disabled below this count: 999 hints disables it, 1000 leaves it enabled.
     */
    int minHints = 1000;

    public InputDialog self() {
        return this;
    }

    /**
     * contentView is set only in onCreateView, so calling this earlier throws
     * NullPointerException.
     */
    public InputDialog addCustomLayout(int layoutResID, Context ctx) {
        FrameLayout customFrame = (FrameLayout) contentView.findViewById(R.id.customPanel);
        customFrame.addView(View.inflate(ctx, layoutResID, null));
        return this;
    }

    /**
     * Also makes the dialog non-cancelable, so back and outside taps do not close it; only the
     * buttons do.
     */
    public InputDialog setContext(Context context) {
        this.context = context;
        setCancelable(false);
        return this;
    }

    public InputDialog setContextWithStyle(Context context, int style) {
        this.context = context;
        setCancelable(false);
        return this;
    }

    public InputDialog setPositiveIcon(Drawable drawable, @ColorRes int IconColor) {
        positiveIcon = drawable;
        this.positiveIconColor = IconColor;
        return this;
    }

    public InputDialog setCustomView(View v) {
        customView = v;
        return this;
    }

    /**
     * Needs the view to exist; Color.parseColor throws IllegalArgumentException on an unknown
     * color string.
     */
    public InputDialog setDividerColor(String color) {
        titleDivider.setBackgroundColor(Color.parseColor(color));
        return this;
    }

    /**
     * Works before or after view creation: the text and listener are stored for onCreateView, and
     * a live button only gets its listener updated here. A null listener becomes a plain dismiss.
     */
    public InputDialog setPositiveButton(String text, View.OnClickListener listener) {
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

    /**
     * Does nothing before onCreateView has found the button.
     */
    public void setPositiveVisible(boolean visible) {
        if (positiveButton != null)
            positiveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    protected int getLayoutId() {
        return layoutId;
    }


    public InputDialog setNegativeIcon(Drawable negativeIcon, @ColorRes int negativeIconColor) {
        this.negativeIcon = negativeIcon;
        this.negativeIconColor = negativeIconColor;
        return this;
    }

    public InputDialog setNegativeButton(String text, View.OnClickListener listener) {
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
        contentView = inflater.inflate(R.layout.dialog_dialog_newnick_layout, container, false);
        titleDivider = contentView.findViewById(R.id.titleDivider);
        positiveButton = (Button) contentView.findViewById(R.id.btn_positive);
        // A null text hides the button, so setPositiveButton has to be called before the dialog is
        // shown for the button to appear.
        if (positiveText != null) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveText);

            if (positiveIcon != null) {
            }
            if (positiveIconColor != 0) {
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
            if (negativeIcon != null) {
            }
            if (negativeIconColor != 0) {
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
        // Returning true on Enter consumes the key, so no newline reaches the field.
        nickNameEdit = ((EditText) contentView.findViewById(R.id.textNickNameView));
        nickNameEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    nickName = nickNameEdit.getText().toString();
                    Log.w("ffff", "ddd " + nickName);
                    return true;
                }
                return false;
            }
        });

        // Runs each time the view is created, after the listener is set; a disabled button ignores
        // its listener.
        if(MainDataManager.getInstance().getUserData().getHints()<minHints){
            positiveButton.setEnabled(false);
            positiveButton.setAlpha(0.5f);
        }
        // Prefilling the box does not update nickName, which stays empty until Enter is pressed.
        nickNameEdit.setText(MainDataManager.getInstance().getUserData().getFirstName());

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
