/*
 * Shows two bonus dialogs for the crossword game: one spells out a keyword letter by letter and
 * offers a button to take a hint bonus, and one reports how many hints were credited. The show
 * methods share static fields for the context, the delegate and the current dialog. They must set
 * these before the click listeners read them, and each listener clears the current-dialog
 * reference before dismissing. Whether the ad manager reports a rewarded video decides the button
 * label and which count area is visible.
 */
package zalravik.crosswords_mania.scanwordgame;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.QustomDialog;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.etc.AdsManager;
import zalravik.crosswords_mania.etc.Utils;
import zalravik.crosswords_mania.menu.HintsBonusDialog;

public class KeywordHintBonusDialog extends QustomDialog
{
	private boolean mHadRewardedVideo = false;
	/**
	 * Holds the most recently shown dialog for the click listeners; it is set by setDialog and
	 * cleared on each click.
	 */
	private static KeywordHintBonusDialog mDialog = null;
	private static HintsBonusDialog.HintsBonusDialogDelegate mDelegate;
	/**
	 * Static, so a later call to KeywordHintBonusDialogSet replaces the context used by every show
	 * method.
	 */
	private static Context mContext;

	public KeywordHintBonusDialog KeywordHintBonusDialog()
	{
		return this;
	}
	/**
	 * Must run before show is called, because both show methods take the fragment manager from the
	 * stored context.
	 */
	public KeywordHintBonusDialog KeywordHintBonusDialogSet(Context context, int theme)
	{
		mContext = context;
		setCancelable(false);
		return this;
	}
@Override
protected int getLayoutresId()
{
	layoutResId = R.layout.dialog_custom_layout;
	return super.getLayoutresId();
}
public View.OnClickListener doubleClickListener = new View.OnClickListener()
{
	@Override
	public void onClick(View view)
	{
			// The reference is copied and then cleared first, so the shared field no longer points
			// at a closed dialog; a null copy just skips the dismiss.
			KeywordHintBonusDialog dialog = mDialog;
			mDialog = null;

			mDelegate.onDouble();

			if(dialog != null)
				dialog.dismiss();
	}
};
public static boolean isShowing()
{
	return true;
}

public DialogInterface.OnCancelListener mCompleteDialogCancelListener = new
		DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
			}
		};

public static void showCompleteBonusDialogInContext(final Context context, boolean isDouble)
{
	final View customDialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_bonus_complete_view, null);
	final KeywordHintBonusDialog builder = new KeywordHintBonusDialog().KeywordHintBonusDialogSet(context, R.style.Theme_Scanword_style_dialog);
	builder.setCustomView(customDialogLayout);
	builder.setTitle("Поздравляем!");
	// The dialog is shown first and only then made cancelable, which overrides the false set in
	// KeywordHintBonusDialogSet.
	builder.show(((Activity)mContext).getFragmentManager(), null);
	builder.setCancelable(true);
	builder.setDialogView(customDialogLayout);
	builder.setDialog(builder);

	final boolean hasRewardedVideo = AdsManager.getInstance().hasRewardedVideo(true);

	TextView label = (TextView) customDialogLayout.findViewById(R.id.headLabel);
	// Example: with isDouble true the value becomes 2, and the label reports 2 hints.
	int value = 1;
	if(isDouble)
		value *= 2;
	// With a rewarded video the hints count label is set to 1; otherwise the simple counts area is
	// shown and the received label is hidden.
	if(hasRewardedVideo)
	{
		label.setText("Начислено " + value + " " + Utils.spellVariantForNumber(value, "подсказку", "подсказки",
																			   "подсказок"));
		final TextView labelSinglHint = (TextView) customDialogLayout.findViewById(R.id.hintsCountLabel);
		labelSinglHint.setText("1");
	}
	else
	{
		customDialogLayout.findViewById(R.id.simpleHintsCountsArea).setVisibility(View.VISIBLE);
		final TextView labelDoubleHint = (TextView) customDialogLayout.findViewById(R.id.hintsReceivedLabel);
		labelDoubleHint.setVisibility(View.GONE);
		label.setText("Начислено " + value + " " + Utils.spellVariantForNumber(value, "подсказку", "подсказки",
																			   "подсказок"));
	}
	customDialogLayout.findViewById(R.id.dev1).setVisibility(View.GONE);
	customDialogLayout.findViewById(R.id.notificationArea).setVisibility(View.GONE);

	builder.setNegativeButton("OK", new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			((SkanwordGameActivity)context).checkScanwordFinished();
			builder.dismiss();
		}
	});
}

private View mDialogView = null;

public static void showDialogInContext(final Context context,
									   HintsBonusDialog.HintsBonusDialogDelegate delegate,
									   final String keyword)
{
	// Stored before the dialog appears, so takeClickListener can reach the delegate.
	mDelegate = delegate;

	final View customDialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_view_keyword_bonus, null);
	KeywordHintBonusDialog builder = new KeywordHintBonusDialog().KeywordHintBonusDialogSet(context, R.style.Theme_Scanword_style_dialog);
	builder.setCustomView(customDialogLayout);
	// Uses mContext, which the chained call on the line above has just set from context.
	builder.show(((Activity)mContext).getFragmentManager().beginTransaction(), null);
	builder.setDialogView(customDialogLayout);
	builder.setCancelable(false);
	builder.setDialog(builder);
	
	final boolean hasRewardedVideo = AdsManager.getInstance().hasRewardedVideo(true);
	builder.setHadRewardedVideo(hasRewardedVideo);

	// Only the button text depends on the ad check; both labels use the same listener.
	if(builder.isHadRewardedVideo())
		builder.setPositiveButton("Получить", builder.takeClickListener);
	else
		builder.setPositiveButton("Забрать", builder.takeClickListener);

	final LinearLayout keywordLayotuView = (LinearLayout) customDialogLayout.findViewById(R.id.keywordLayout);

	builder.buildKeyword(keywordLayotuView, keyword);
}
public void buildKeyword(LinearLayout keywordLayotuView, String keyword)
{
	// Зхаполняем слово ключ
	LayoutInflater inflater = LayoutInflater.from(SmappsScanwords.getAppContext());
	// Clears earlier cells so that calling this again replaces the word instead of appending to
	// it.
	keywordLayotuView.removeAllViewsInLayout();
	for(int i = 0; i < keyword.length(); ++i)
	{
		// Example: the keyword "ab c" yields four cells showing A, B, an empty cell and C.
		String letter = keyword.substring(i, i + 1).toUpperCase();
		View cellView = inflater.inflate(R.layout.item_question_letter, null);
		keywordLayotuView.addView(cellView);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cellView.getLayoutParams();
		// These margins are raw pixel values, not density-scaled units.
		lp.rightMargin = 15;
		lp.bottomMargin = 2;
		cellView.setLayoutParams(lp);
		View letterView = cellView.findViewById(R.id.letter_view);
		letterView.setBackgroundResource(R.drawable.keyword_letter_guessed_cell);

		// A space still gets a cell with the guessed background but no text.
		if(letter.equalsIgnoreCase(" "))
			continue;

		TextView letterText = (TextView) cellView.findViewById(R.id.letter_text);
		letterText.setText(letter);
	}
}
public View.OnClickListener takeClickListener = new View.OnClickListener()
{
	@Override
	public void onClick(View view)
	{
		KeywordHintBonusDialog dialog = mDialog;
		mDialog = null;
		// When no delegate is set, nothing is dismissed, although mDialog has already been
		// cleared.
		if(mDelegate != null)
		{
			// Passes on whether a rewarded video was available when the dialog was shown.
			mDelegate.onTake(mHadRewardedVideo);

			if(dialog != null)
				dialog.dismiss();
		}
	}
};


public View getDialogView()
{
	return mDialogView;
}

public void setDialogView(final View dialogView)
{
	this.mDialogView = dialogView;
}

public void setDialog(final KeywordHintBonusDialog dialog)
{
	mDialog = dialog;
}

static class DismissClickListener implements View.OnClickListener
{

	private final KeywordHintBonusDialog dialog;

	DismissClickListener(final KeywordHintBonusDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
        // Clears the shared reference so the takeClickListener and doubleClickListener no longer
        // reach this dialog.
        mDialog = null;
		dialog.dismiss();
	}
}
public boolean isHadRewardedVideo()
{
	return mHadRewardedVideo;
}

public void setHadRewardedVideo(final boolean mHadRewardedVideo)
{
	this.mHadRewardedVideo = mHadRewardedVideo;
}
}
