/*
 * Builds a dialog fragment with a title, a message, two buttons and an optional custom view, all
 * set by chained setters before the dialog is shown. The setters for title, message, buttons,
 * button colors and the custom view only store values in fields. onCreateView then inflates the
 * layout, applies those values and hides any part left unset. Setters that touch views directly
 * (icon, title and divider colors, the inflated custom view) need onCreateView to have run first,
 * because the views they use are assigned there. The button text setters work either way: they
 * store the values and also update the button if it already exists.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class QustomDialog extends BaseDialogFragment implements View.OnClickListener{

    private View mDivider;
    /**
     * Set by setCustomView(View) and added to the custom panel only when onCreateView runs; null
     * means no custom content.
     */
    private View mCustomView = null;

    private TextView mTitle;
    private TextView tv_mess;
    private ImageView mIcon;
    private View mDialogView;

    Button btn_positive;
    String btn_positive_textId;
    View.OnClickListener btn_positive_listener;
    /**
     * Color resource id; 0, the field default, means the button keeps the layout's text color.
     */
    @ColorRes
    int btn_positive_textcolor;
    Drawable btn_positive_background = null;

    Button btn_negative;
    String btn_negative_textId;
    View.OnClickListener btn_negative_listener;
    @ColorRes
    int btn_negative_textcolor;
    Drawable btn_negative_background = null;

    /**
     * Null means unset: onCreateView then hides the title, and keeps the layout's own message
     * text.
     */
    private String strTextMess,strTitle;

    protected int layoutResId = R.layout.dialog_qustom_layout;
    protected int getLayoutresId() {
        return layoutResId;
    }
    private Context mContext;

    public QustomDialog QustomDialogFragment() {
        return QustomDialog.this;
    }
    /**
     * Stores the context and makes the dialog non-cancelable, so the back key and outside touches
     * do not close it; only the buttons or code do.
     */
    public QustomDialog QustomDialogFragmentSet(Context mContext ) {
        this.mContext=mContext;
        setCancelable(false);
        return QustomDialog.this;
    }
    public QustomDialog QustomDialogFragmentSet(Context mContext,int style) {
// Пока ничего не делаем со стилем
        this.mContext=mContext;
        setCancelable(false);
        return QustomDialog.this;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view is looked up here and filled from the stored fields, so values set before
        // showing take effect at this point.
        mDialogView = inflater.inflate(R.layout.dialog_qustom_layout, container, false);



        tv_mess = (TextView) mDialogView.findViewById(R.id.tv_mess);


        if (strTextMess != null) {
            tv_mess.setText(strTextMess);
        }

        mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
        if (strTitle != null) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(strTitle);
        } else {
            mTitle.setVisibility(View.GONE);
        }

        mIcon = (ImageView) mDialogView.findViewById(R.id.icon);
        mDivider = mDialogView.findViewById(R.id.titleDivider);

        btn_positive = (Button) mDialogView.findViewById(R.id.btn_positive);
        // The button is shown only if text was given. Its background and color are applied only
        // when set, and with no listener a click just dismisses the dialog.
        if (btn_positive_textId != null) {
            btn_positive.setVisibility(View.VISIBLE);
            btn_positive.setText(btn_positive_textId);
            if (btn_positive_background != null)
                btn_positive.setBackgroundDrawable(btn_positive_background);
            if (btn_positive_textcolor != 0)
                btn_positive.setTextColor(getResources().getColor(btn_positive_textcolor));
            if (btn_positive_listener == null)
                btn_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            else
                btn_positive.setOnClickListener(btn_positive_listener);

        } else {
            btn_positive.setVisibility(View.GONE);
        }

        // Follows the same rules as the positive button above.
        btn_negative = (Button) mDialogView.findViewById(R.id.btn_negative);
        if (btn_negative_textId != null) {
            btn_negative.setVisibility(View.VISIBLE);
            btn_negative.setText(btn_negative_textId);
            if (btn_negative_background != null)
                btn_negative.setBackgroundDrawable(btn_negative_background);
            if (btn_negative_textcolor != 0)
                btn_negative.setTextColor(getResources().getColor(btn_negative_textcolor));
            if (btn_negative_listener == null)
                btn_negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            else
                btn_negative.setOnClickListener(btn_negative_listener);
        } else {
            btn_negative.setVisibility(View.GONE);
        }
        // Only the view passed to setCustomView(View) is placed here; the layout-id overload adds
        // its view at once instead.
        if (mCustomView != null) {
            FrameLayout customPanel = (FrameLayout) mDialogView.findViewById(R.id.customPanel);
            customPanel.addView(mCustomView);
        }

        // Hides the whole header when the title text is empty, e.g. after setTitle(""); a null
        // strTitle only hides the title view, and the header stays unless the layout's title text
        // is empty.
        if (mTitle.getText().equals(""))
            mDialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);

        return mDialogView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    public QustomDialog setTitle(CharSequence title) {
        // String.valueOf turns null into the text "null", so after this call strTitle is never
        // null and the title is shown.
        strTitle = String.valueOf(title);
        return QustomDialog.this;
    }

    public QustomDialog setMessage(CharSequence message) {
        strTextMess = String.valueOf(message);
        return QustomDialog.this;
    }


    public QustomDialog setCustomView(View customView) {
        mCustomView = customView;
        return QustomDialog.this;
    }

    /**
     * Inflates straight into the existing panel, so unlike the other overload this needs
     * mDialogView from onCreateView.
     */
    public QustomDialog setCustomView(int resId, Context context) {
        FrameLayout customPanel = (FrameLayout) mDialogView.findViewById(R.id.customPanel);
        View customView = View.inflate(context, resId, null);
        customPanel.addView(customView);
        return QustomDialog.this;
      }

    /**
     * mIcon is assigned in onCreateView, so this call must come after it; the Drawable overload
     * below has the same rule.
     */
    public QustomDialog setIcon(int resId) {
        mIcon.setImageResource(resId);
        return QustomDialog.this;
    }

    public QustomDialog setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        return QustomDialog.this;
    }

    /**
     * Color.parseColor accepts forms like "#FF0000" and throws IllegalArgumentException for text
     * it cannot parse; mTitle must already be inflated.
     */
    public QustomDialog setTitleColor(String colorString) {
        mTitle.setTextColor(Color.parseColor(colorString));
        return QustomDialog.this;
    }

    public QustomDialog setDividerColor(String colorString) {
        mDivider.setBackgroundColor(Color.parseColor(colorString));
        return QustomDialog.this;
    }

    /**
     * Stores text and listener for onCreateView and, if the button already exists, updates it now.
     * Visibility is not changed here, so a button hidden earlier stays hidden.
     */
    public QustomDialog setPositiveButton(String text, View.OnClickListener listener) {
        btn_positive_textId = text;
        btn_positive_listener = listener;
        if (btn_positive != null) {
            btn_positive.setText(btn_positive_textId);
            if (btn_positive_listener == null)
                btn_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            else
                btn_positive.setOnClickListener(btn_positive_listener);
        }
        return QustomDialog.this;
    }

    /**
     * Only stored; it takes effect at the next onCreateView, and a button already shown keeps its
     * old look.
     */
    public QustomDialog setBackPositiveButton(Drawable background, @ColorRes int textcolor) {
        btn_positive_background = background;
        btn_positive_textcolor = textcolor;
        return QustomDialog.this;
    }

    public QustomDialog setBackNegativeButton(Drawable background, @ColorRes int textcolor) {
        btn_negative_background = background;
        btn_negative_textcolor = textcolor;
        return QustomDialog.this;
    }

    public QustomDialog setNegativeButton(String text, View.OnClickListener listener) {
        btn_negative_textId = text;
        btn_negative_listener = listener;
        if (btn_negative != null) {
            btn_negative.setText(btn_negative_textId);
            if (btn_negative_listener == null)
                btn_negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            else
                btn_negative.setOnClickListener(btn_negative_listener);
        }
        return QustomDialog.this;
    }

    /**
     * Does nothing before onCreateView, since the button field is still null then.
     */
    public void setVisiblePositive(boolean visible) {
        if (btn_positive != null) {
            btn_positive.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    public void setVisibleNegative(boolean visible) {
        if (btn_negative != null) {
            btn_negative.setVisibility(visible ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * The buttons get their own listeners, not this one, and this method does nothing.
     */
    @Override
    public void onClick(View v) {

    }
}
