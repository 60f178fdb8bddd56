package zalravik.crosswords_mania.menu;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import zalravik.crosswords_mania.QustomDialog;
import zalravik.crosswords_mania.R;

/**
 * Offers a free hint for watching a video; the delegate hears which button was pressed. A second
 * dialog confirms the hint once the video was watched.
 */
public class HintForVideoDialog extends QustomDialog {

    public interface HintForVideoDialogDelegate {
        void onCancel();
        void onWatch();
    }

    public static void showsDialogInContext(Context context, final HintForVideoDialogDelegate delegate) {
        final HintForVideoDialog dialog = new HintForVideoDialog();
        dialog.QustomDialogFragmentSet(context, R.style.Theme_Scanword_style_dialog);
        dialog.setTitle("Бесплатная подсказка");
        dialog.setMessage("Посмотрите видео и получите подсказку бесплатно.");
        dialog.setPositiveButton("Смотреть", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                delegate.onWatch();
            }
        });
        dialog.setNegativeButton("Отмена", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                delegate.onCancel();
            }
        });
        dialog.show(((Activity) context).getFragmentManager().beginTransaction(), null);
    }

    public static void showCompleteWatchDialogInContext(Context context) {
        HintForVideoDialog dialog = new HintForVideoDialog();
        dialog.QustomDialogFragmentSet(context, R.style.Theme_Scanword_style_dialog);
        dialog.setCancelable(true);
        dialog.setTitle("Поздравляем!");
        dialog.setMessage("Вам начислена 1 подсказка.");
        dialog.setPositiveButton("OK", null);
        dialog.show(((Activity) context).getFragmentManager().beginTransaction(), null);
    }
}
