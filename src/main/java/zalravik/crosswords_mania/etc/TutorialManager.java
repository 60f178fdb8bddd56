/*
 * Holds the tutorial's progress and drives its highlighted walkthrough. The current step is saved
 * as a TutorialStep ordinal in the "tutorial" preferences, and each change is announced on the app
 * event bus as TUTORIAL_STATE_CHANGED. init must run before addSequenceItem and start, because it
 * creates the shared static TutorialSequence that those calls fill and launch.
 */
package zalravik.crosswords_mania.etc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.event.SimpleEvent;
import zalravik.crosswords_mania.highlight.HighlightStyle;
import zalravik.crosswords_mania.highlight.TutorialHelper;
import zalravik.crosswords_mania.highlight.TutorialSequence;

public class TutorialManager
{
  private static TutorialManager instance = null;
  /**
   * Steps are stored by ordinal, so reordering or inserting values changes the meaning of progress
   * already saved.
   */
  public enum TutorialStep
  {
    TUTORIAL_DISABLED,
    TUTORIAL_START,
    TUTORIAL_ISSUE_DOWNLOADING,
    TUTORIAL_ISSUE_DOWNLOADED,
    TUTORIAL_ISSUE_OPENED,
    TUTORIAL_SKANWORD_OPENED,
    TUTORIAL_WORD_SELECTED,
    TUTORIAL_LETTER_ENTERED,
    TUTORIAL_LETTER_ENTERED_BY_HINT,
    TUTORIAL_WORD_ENTERED, 
    TUTORIAL_CELL_FOR_HINT_SELECTED,
    TUTORIAL_HINT_USED,
    TUTORIAL_SKANWORD_COMPLETE,
    TUTORIAL_COMPLETE,
  }
  public static final String TUTORIAL_STATE_CHANGED = "TUTORIAL_STATE_CHANGED";
  
  /**
   * Shared by all callers and null until init runs; while it is null, addSequenceItem drops its
   * items.
   */
  static TutorialSequence sequence = null;
  
  /**
   * Created lazily on the first call; the instance holds no fields, and the step is kept only in
   * preferences.
   */
  public static TutorialManager getInstance()
  {
    if (instance == null)
    {
      instance = new TutorialManager();
    }
    
    return instance;
  }
  
  public static void init(Context ctx, Activity act)
  {
    
    TutorialHelper.init(ctx);  
    HighlightStyle hs = new HighlightStyle();
    hs.setStartDelay(100L);
    sequence = new TutorialSequence(act,"simple example");
    sequence.setStyle(hs);

  }
  
  public static void addSequenceItem(View view, String message, String hint, String id)
  {
    if (sequence != null)
      sequence.addItem(view, message, hint, id);
  }

  /**
   * Requires init to have run first, since sequence is null before that.
   */
  public static void start()
  {
    sequence.start();
  }
  
  
  public TutorialStep currentTutorialStep()
  {
    // With nothing saved, the step is TUTORIAL_DISABLED, and a stored ordinal outside the enum
    // makes values()[state] throw ArrayIndexOutOfBoundsException.
    int state = SmappsScanwords.getPreferences("tutorial").getInt("tutorial_step", TutorialStep.TUTORIAL_DISABLED.ordinal());
    return TutorialStep.values()[state];
  }

  public void setTutorialStep(TutorialStep step)
  {
    SharedPreferences.Editor preferences = SmappsScanwords.getPreferencesEditor("tutorial");
    // commit writes synchronously, so listeners of the event dispatched next read the new step.
    preferences.putInt("tutorial_step", step.ordinal()).commit();
    SmappsScanwords.getEventBus().dispatch(new SimpleEvent(TUTORIAL_STATE_CHANGED));
  }
}
