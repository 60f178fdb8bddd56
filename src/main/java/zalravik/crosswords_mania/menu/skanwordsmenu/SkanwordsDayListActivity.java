/*
 * A screen that reads its list settings from the starting intent, loads the matching scanwords
 * from SkanwordsDataManager into an ArrayAdapter and opens the one tapped. onCreate only wires the
 * views and the adapter. The data is loaded in onResume, so the first load and every return from
 * the game take the same path. openSkanword either starts SkanwordGameActivity for a result or
 * hands the scanword to MainMenuActivity's locked-task screen, and onActivityResult reacts to the
 * game's result codes. The adapter's row builder is public and static and takes any
 * item_scanword_row view, so rows can also be filled outside this list.
 */
package zalravik.crosswords_mania.menu.skanwordsmenu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.datamanager.ClassSerializable.SkanwordsDataManager;
import zalravik.crosswords_mania.datamanager.ClassSerializable.UserUpdatesManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword;
import zalravik.crosswords_mania.datamanager.Serializable.SkanwordsSetInfo;
import zalravik.crosswords_mania.etc.TopActivityManager;
import zalravik.crosswords_mania.menu.MainMenuActivity;
import zalravik.crosswords_mania.scanwordgame.SkanwordGameActivity;

import java.util.HashMap;
import java.util.List;

/**
 * Lists the scanwords of one issue (ISSUE_ID), or the started or solved ones, and opens the
 * chosen one in the game when it is free or the user is VIP, else on the locked-task screen. The
 * list is rebuilt on every resume so progress made in the game shows.
 */
public class SkanwordsDayListActivity extends AppCompatActivity implements TopActivityManager.TopActivity {

  /**
   * Result of the game when the issue's media files are missing.
   */
  private static final int RESULT_NO_FILES = 556;
  /**
   * Result of the game that is passed up to the menu.
   */
  private static final int RESULT_PROGRESS_UPDATE = 555;
  /**
   * Request code the game is started with, so its result comes back to onActivityResult.
   */
  private static final int REQUEST_GAME = 101;

  /**
   * Which list to show; it is passed unchanged to getSkanwordsForListType on every resume.
   */
  private SkanwordsDataManager.TaskListType mListType;
  private int mIssueId;
  private SkanwordsSetInfo mSetInfo;
  private SkanwordsTasksAdapter mAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate and setContentView, so the layout inflated below uses
    // it.
    setTheme(R.style.Theme_Scanword_style_fullColor);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_skanwords_day_list);

    mListType = (SkanwordsDataManager.TaskListType) getIntent().getSerializableExtra("LIST_TYPE");
    // With no ISSUE_ID extra this is -1, and that value goes to the data manager as it is.
    mIssueId = getIntent().getIntExtra("ISSUE_ID", -1);
    // May be null, and then a missing-files result from the game starts no download.
    mSetInfo = (SkanwordsSetInfo) getIntent().getSerializableExtra("SKANWORDS_OVER");
    ((TextView) findViewById(R.id.text_top_menu)).setText(getIntent().getStringExtra("LIST_TITLE"));

    findViewById(R.id.btn_top_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    mAdapter = new SkanwordsTasksAdapter(this);
    ListView list = (ListView) findViewById(R.id.skanwordsList);
    // The empty label shows whenever the adapter holds no items, for example when no scanword has
    // been started yet.
    list.setEmptyView(findViewById(R.id.emptyLabel));
    list.setAdapter(mAdapter);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header rows, so the click position is also the adapter position.
        openSkanword(mAdapter.getItem(position));
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // This runs after onCreate and again each time the game closes, so solved counts and finished
    // marks are read fresh.
    List<Skanword> skanwords = MainDataManager.getInstance().getSkanwordsDataManager().getSkanwordsForListType(mListType, mIssueId);
    // Clearing before addAll replaces the rows instead of appending a second copy.
    mAdapter.clear();
    mAdapter.addAll(skanwords);
  }

  private void openSkanword(Skanword skanword) {
    // A free scanword opens for everyone; any other scanword opens only for a VIP user.
    if (MainDataManager.getInstance().getSkanwordsDataManager().isSkanwordFree(skanword.getId())
        || MainDataManager.getInstance().getUserData().isVip()) {
      Intent intent = new Intent(Intent.ACTION_EDIT, null, this, SkanwordGameActivity.class);
      intent.putExtra(SkanwordGameActivity.EXTRA_SKAN_ID, skanword.getId());
      intent.putExtra(SkanwordGameActivity.EXTRA_SET_ID, skanword.getSetId());
      // Started for a result, so the codes 555 and 556 reach onActivityResult.
      startActivityForResult(intent, REQUEST_GAME);
      SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "playscan_scanword_enter");
      UserUpdatesManager.getInstance().saveTime();
    } else {
      MainMenuActivity.openLockedTaskactivity(this, skanword);
    }
  }

  /**
   * 556: the issue's files are missing, so they are downloaded again. 555 is passed up. Any
   * other result only leads to the list being rebuilt in onResume.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The download gets a progress listener that does nothing and an empty map of extra values.
    if (resultCode == RESULT_NO_FILES && mSetInfo != null) {
      MainDataManager.getInstance().downloadSetWithId(this, mSetInfo, new MainDataManager.IDowloadSetProgress() {
        @Override
        public void onProgress(int progress) {
        }
      }, new HashMap<String, String>());
    } else if (resultCode == RESULT_PROGRESS_UPDATE) {
      // Hands 555 to the activity that opened this list and closes, so the menu gets the game's
      // result.
      setResult(resultCode);
      finish();
    }
  }

  /**
   * Shows one scanword per row through buildRowViewForScanword.
   */
  public static class SkanwordsTasksAdapter extends ArrayAdapter<Skanword> {

    public SkanwordsTasksAdapter(Context context) {
      super(context, R.layout.item_scanword_row);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled row is filled again in place, so every field must be set on each call, null
      // item included.
      View row = convertView != null ? convertView
          : LayoutInflater.from(getContext()).inflate(R.layout.item_scanword_row, parent, false);
      buildRowViewForScanword(row, getItem(position));
      return row;
    }

    /**
     * Fills an item_scanword_row with the difficulty and the solved-questions progress; a null
     * scanword leaves the row empty.
     */
    public static void buildRowViewForScanword(View row, Skanword skanword) {
      TextView levelLabel = (TextView) row.findViewById(R.id.levelLabel);
      TextView progressLabel = (TextView) row.findViewById(R.id.progressLabel);
      View finishedMark = row.findViewById(R.id.finishedMark);
      if (skanword == null) {
        levelLabel.setText("");
        progressLabel.setText("");
        finishedMark.setVisibility(View.GONE);
        return;
      }
      String level;
      // Levels 1 to 3 map to the three difficulty words. Any other value gives an empty word, so
      // the label reads "Сканворд " with a trailing space.
      switch (skanword.getLevel()) {
        case 1:
          level = "легкий";
          break;
        case 2:
          level = "средний";
          break;
        case 3:
          level = "сложный";
          break;
        default:
          level = "";
          break;
      }
      levelLabel.setText("Сканворд " + level);
      // For example, 12 solved of 40 questions gives "Решено 12 из 40".
      progressLabel.setText("Решено " + skanword.getFinishedQuestionsCount() + " из " + skanword.getQuestions().size());
      // The mark is hidden again for unfinished items because rows are reused.
      finishedMark.setVisibility(skanword.isFinished() ? View.VISIBLE : View.GONE);
    }
  }
}
