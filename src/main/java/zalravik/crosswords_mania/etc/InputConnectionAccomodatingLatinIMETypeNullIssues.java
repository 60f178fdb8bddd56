package zalravik.crosswords_mania.etc;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

/**
 * Input connection for a view that takes raw key events (input type 0) instead of composed text.
 */
public class InputConnectionAccomodatingLatinIMETypeNullIssues extends BaseInputConnection {

    public InputConnectionAccomodatingLatinIMETypeNullIssues(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }
}
