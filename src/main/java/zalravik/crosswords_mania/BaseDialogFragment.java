package zalravik.crosswords_mania;

import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Base of the custom-layout dialogs (QustomDialog and its subclasses). Shown through the
 * activity's android.app FragmentManager; the layouts carry their own title, so the window has
 * none.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());
    }
}
