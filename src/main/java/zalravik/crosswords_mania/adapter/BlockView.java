/*
 * Wraps an inflated grid-block row inside a FrameLayout and paints parts of that row. inflateRow
 * must run first: it inflates the row, stores references to its subviews in the public fields and
 * adds the row as a child. The two background setters and setText then work only on those stored
 * subviews. Each background setter builds a two-colour vertical gradient.
 */
package zalravik.crosswords_mania.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.com.AutofitTextView;
import zalravik.crosswords_mania.scanwordgame.SkanwordBoard;

public class BlockView extends FrameLayout {
	public FrameLayout questionBody;
	public AutofitTextView nameLabel;
	public TextView keywordLabel;
	public ImageView image;
	public View bodyView;
	public View arrowView;
	public View arrowRight;
	public AutofitTextView questionLabel;
	public View rowView;
	public SkanwordBoard.Position position;
	/**
	 * Kept only so inflateRow can look up the LayoutInflater system service.
	 */
	private Context context;
	
	public BlockView(Context context) {
		super(context);
		this.context=context;
	}

	public BlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public void setTextLatter(String string) {
		
	}

	public void setTextQuestion(String string) {
		
	}
	/**
	 * Paints questionBody from startColor at the top to endColor at the bottom, with square
	 * corners; needs inflateRow to have set questionBody.
	 */
	public void setQuestionBackground(int startColor, int endColor){
		GradientDrawable gradient = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { startColor, endColor });
		gradient.setCornerRadius(0);
		questionBody.setBackgroundDrawable(gradient);
		
	}
	public void inflateRow(ViewGroup parent){
		// inflate the row layout and attach it to this view
		LayoutInflater ltInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false, so parent only supplies layout parameters; the row becomes a
		// child of this view through addView below, not of parent.
		rowView=ltInflater.inflate(R.layout.row_skanword_blocklatter,parent, false);
		nameLabel=(AutofitTextView) rowView.findViewById(R.id.labelName);
		keywordLabel=(TextView) rowView.findViewById(R.id.labelKeyWord);
		image=(ImageView) rowView.findViewById(R.id.imageBlock);
		bodyView= rowView.findViewById(R.id.bodyView);
		arrowView=rowView.findViewById(R.id.bodyArrowView);
		questionLabel=(AutofitTextView) rowView.findViewById(R.id.labelQuestion);
		questionBody=(FrameLayout) rowView.findViewById(R.id.bodyQuestion);
		arrowRight=rowView.findViewById(R.id.arrRIGHT);
		// Each call adds another row, and the fields then refer to the newest one.
		addView(rowView);
	}
	/**
	 * Same gradient as setQuestionBackground, applied to bodyView instead.
	 */
	public void setBodyBackground(int startColor, int endColor){
		GradientDrawable gradient = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { startColor, endColor });
		gradient.setCornerRadius(0);
		bodyView.setBackgroundDrawable(gradient);
	}
	public synchronized void setText(String text) {
		questionLabel.setText(text);
		// postInvalidate queues the redraw through the UI thread's message loop instead of
		// redrawing at once.
		postInvalidate();
	}
}
