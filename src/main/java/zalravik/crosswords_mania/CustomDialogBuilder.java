package zalravik.crosswords_mania;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * AlertDialog builder in the app's dialog style, with a custom content view.
 */
public class CustomDialogBuilder extends AlertDialog.Builder {

    public CustomDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public CustomDialogBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    public CustomDialogBuilder setCustomView(View view) {
        super.setView(view);
        return this;
    }
}
