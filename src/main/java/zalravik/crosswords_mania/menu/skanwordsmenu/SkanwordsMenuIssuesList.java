/*
 * Shows one tab of the scanword menu: a sectioned list of issue sets chosen by the "list_type"
 * argument, or, for TOUR_TASKS, a tournament panel held in the same layout. The issues list is
 * rebuilt by update and setAdapter from MainDataManager's data on resume and whenever the event
 * bus reports a sets update for this tab. Set downloads start through the adapter's ItemAction and
 * come back as SetDownloadEvent messages on the bus, which setDownloadEvent on every instance
 * turns into download tracking and row redraws. The tournament panel sends numbered request types
 * to MainNetworkManager, keeps its status in a TournametManeger that is saved after each change,
 * and redraws its buttons through updateControlsView. Listeners added in the constructor and in
 * onCreateView are removed in onDestroy.
 */
package zalravik.crosswords_mania.menu.skanwordsmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.event.Event;
import zalravik.crosswords_mania.event.EventListener;
import zalravik.crosswords_mania.event.SimpleEvent;
import zalravik.crosswords_mania.chat_tour.StatusTour;
import zalravik.crosswords_mania.chat_tour.Tournament;
import zalravik.crosswords_mania.chat_tour.TournamentData;
import zalravik.crosswords_mania.chat_tour.TournametItem;
import zalravik.crosswords_mania.chat_tour.TournametManeger;
import zalravik.crosswords_mania.chat_tour.UserTournament;
import zalravik.crosswords_mania.com.CircleImageView;
import zalravik.crosswords_mania.com.CustomSwipeRefreshLayout;
import zalravik.crosswords_mania.datamanager.ClassSerializable.SkanwordsDataManager;
import zalravik.crosswords_mania.datamanager.ClassSerializable.UserUpdatesManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword;
import zalravik.crosswords_mania.datamanager.Serializable.SkanwordsSetInfo;
import zalravik.crosswords_mania.ScanwordDialogBuilder;
import zalravik.crosswords_mania.etc.PhoneMemory;
import zalravik.crosswords_mania.etc.TutorialManager;
import zalravik.crosswords_mania.etc.Utils;
import zalravik.crosswords_mania.QustomDialog;
import zalravik.crosswords_mania.menu.ArraySectionedListAdapter;
import zalravik.crosswords_mania.menu.IssuesList;
import zalravik.crosswords_mania.menu.MainMenuActivity;
import zalravik.crosswords_mania.network.MainNetworkManager;
import zalravik.crosswords_mania.network.network.RequestCompletionBlock;
import zalravik.crosswords_mania.scanwordgame.SkanwordGameActivity;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds two panels in one layout: the issues list, used by every list type, and the tournament
 * panel, used only when the list type is TOUR_TASKS. Several fields are static, so the sort choice
 * and the countdown-row state are shared by every tab built from this class.
 */
public class SkanwordsMenuIssuesList extends IssuesList {

  /**
   * Event id used both to dispatch and to listen for download progress. Every instance registers
   * for it, so each tab hears the progress of every set, and setDownloadEvent checks whether its
   * own adapter holds a row for that set.
   */
  public static final String EVENT_SET_DOWNLOAD_PROGRESS = "EVENT_SET_DOWNLOAD_PROGRESS";
  /**
   * Row view-type codes produced by SetsAdapter.getViewTypeForRowInSection and compared by the
   * item click handler and SetsAdapter.isEnabled. An ordinary set row uses the bare code 1, so a
   * new code must not reuse any value from 1 through 5.
   */
  public static final int TYPE_ROW_TIMER_VIEW = 4;
  public static final int TYPE_ROW_LAST_SOLVED_VIEW = 5;
  public static final int TYPE_ROW_OTHER_PAGE_VIEW = 2;
  public static final int TYPE_ROW_ONE_LIST_VIEW = 3;
  /**
   * The two panes of the countdown row, swapped between the timer and the daily bonus. They are
   * static because SetsAdapter, a static nested class, also writes them when it rebinds that row.
   */
  static LinearLayout body_everyday_bonus, body_time;
  static Object start_downloadButton = null;
  /**
   * True while the daily bonus pane should replace the countdown. setShowBodyEveryDay sets and
   * clears it, and every timer tick and row rebind reads it, so the bonus pane survives view
   * recycling.
   */
  static boolean everydaybonus = false;
  /** What the daily bonus row's button runs, kept for rows bound later. */
  static View.OnClickListener everydayBonusClick;
  /**
   * Sort filter shared by all tabs: 1 keeps downloaded issues, 2 keeps issues not yet downloaded,
   * and any other value shows the full list. The sort dialog only offers 0 and 1.
   */
  private static int mCurrentSortType = 0;
  /**
   * Tournament state. Several handlers reload it from MainDataManager, each status change writes
   * it back with saveTour, and both tournament adapters read it directly.
   */
  public TournametManeger mTournametManeger;
  List<SkanwordsSetInfo> mSetsInfos;
  ListView tournamentListView, tournametRateListView;
  /**
   * Cached rows of the two server tables: the first holds table 1 (request type 0), the second
   * table 2 (request type 1).
   */
  List<Tournament> tournamentListData, tournamentOpenListData;
  List<TournametItem> tournamentRateListData = new ArrayList<TournametItem>();
  Button btnLoadTourPack, btnGoTourView, btnCreateTournament;
  ProgressBar progressLoadTourPack, goTourProgressView;
  RelativeLayout tourRateView, mMenuPageTour, moveTourView;
  FrameLayout toastBody;
  TextView toastLabel, labelTournamenName;
  TextView btnGoExitTourView, btnGoDelTourView;
  ImageView imageTourView;
  /**
   * Current user id, filled in viewWillAppear and compared with each rate row's winner id.
   */
  int myID = 0;
  /**
   * Id of a tournament in which the current user is either player, or 0 when none was found.
   * TournamentListDataAdapter uses it to decide which row buttons to show.
   */
  int isTournament = 0;
  /**
   * Table last requested by updateTurnamentList, 1 or 2. The tournament pull-to-refresh requests
   * it again.
   */
  int selectTableTournament;
  /**
   * Set from the "list_type" argument in onCreateView. It decides which data, timer and panel this
   * tab uses.
   */
  private SkanwordsDataManager.TaskListType listType;
  private ListView mIssuesList = null;
  private SetsAdapter.ItemAction mActions = null;
  private SetsAdapter mAdapter = null;
  /**
   * Last value from setMenuVisibility, so that updates for ALL_TASKS only rebuild the tab the user
   * can see.
   */
  private boolean mVisible;
  private CustomSwipeRefreshLayout mSwipeRefreshLayout, mSwipeRefreshLayoutTour;
  /**
   * Marks that a different sort entry was clicked in the open dialog; OK dispatches a list update
   * only when it is set.
   */
  private boolean mCurrentSortTypeChanged = false;
  private EventListener mTimerEventListener;
  private EventListener mSetsInfoUpdateEventListener;
  private EventListener mDownloadTodayIssueEventListener;
  private EventListener mSetDownloadEvent;
  private AnimationDrawable spinner = null;

  private int FragmentPosition;

  /**
   * Builds the row actions and three event-bus listeners and registers the listeners at once, so
   * they are live before any view exists. Their handlers therefore check mAdapter or the activity
   * before touching views, and onDestroy removes the same three listeners.
   */
  public SkanwordsMenuIssuesList() {
    mActions = new SetsAdapter.ItemAction() {
      @Override
      public void clickDownload(final SkanwordsSetInfo setInfo, final View convertView) {
        // Only the first tutorial step advances here; any later step is left as it is.
        if (TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_START) {
          TutorialManager.getInstance().setTutorialStep(TutorialManager.TutorialStep.TUTORIAL_ISSUE_DOWNLOADING);
        }

        // Progress 0 is dispatched before the download starts, so every listening tab registers
        // the set as downloading and redraws its row before the first real value arrives.
        SmappsScanwords.getEventBus().dispatch(new SetDownloadEvent(EVENT_SET_DOWNLOAD_PROGRESS).setSetInfo(setInfo).setProgress(0));


        // Each progress value from the data manager is re-sent on the event bus instead of being
        // applied here, so all tabs go through setDownloadEvent. There, 100 ends the download and
        // -1 drops the set from the downloading list.
        MainDataManager.getInstance().downloadSetWithId(getActivity(), setInfo, new MainDataManager.IDowloadSetProgress() {
          @Override
          public void onProgress(int progress) {
            SmappsScanwords.getEventBus().dispatch(new SetDownloadEvent(EVENT_SET_DOWNLOAD_PROGRESS).setSetInfo(setInfo).setProgress(progress));
          }
        }, new HashMap());
      }

      @Override
      public void clickItem(SkanwordsSetInfo info) {
        // Rows without downloaded files do nothing here; they carry a download button instead.
        if (info != null && info.hasDownloadedFiles()) {
          Log.v("SkanwordsMenuIssuesList", " scanword Issue ScanwordsIssuesList 105");
          if (TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_ISSUE_DOWNLOADED) {
            TutorialManager.getInstance().setTutorialStep(TutorialManager.TutorialStep.TUTORIAL_ISSUE_OPENED);
          }

          // The day list is started through the activity with request code 105, so its result goes
          // to the activity rather than to onActivityResult of this class.
          Intent intent = new Intent(getActivity(), SkanwordsDayListActivity.class);

          intent.putExtra("LIST_TYPE", SkanwordsDataManager.TaskListType.ISSUE_TASKS);
          intent.putExtra("ISSUE_ID", info.getId());
          intent.putExtra("LIST_TITLE", "Выпуск от " + info.getName());
          intent.putExtra("SKANWORDS_OVER", info);
          getActivity().startActivityForResult(intent, 105);
          // The analytics key follows this tab's list type; other list types are not tracked.
          if (getListType() == SkanwordsDataManager.TaskListType.ISSUE_TASKS) {
            SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "menu_scans_new_issue_enter");
          } else if (getListType() == SkanwordsDataManager.TaskListType.STARTED_TASKS) {
            SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "menu_scans_begun_issue_enter");
          } else if (getListType() == SkanwordsDataManager.TaskListType.FINISHED_TASKS) {
            SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "menu_scans_solved_issue_enter");
          }

        }
      }

      // Loads the next or previous page of issues for this tab's list type. showDownloadingState
      // only acts when passed false, so the swipe indicator is left as it is. The completion block
      // hides the menu spinner, and error does nothing.
      @Override
      public void requestPage(boolean next) {
        SkanwordsMenuIssuesList.this.showDownloadingState(true);
        MainNetworkManager.getInstance().requestIssuesListExecWithCompleteBlock(listType, (next) ? SkanwordsDataManager.TaskListDirrectionType.NEXT_DIRRECTION
            : SkanwordsDataManager.TaskListDirrectionType.PREVIOUS_DIRRECTION, new RequestCompletionBlock() {
          @Override
          public void complete(boolean finished) {
            SkanwordsMenuIssuesList.this.showRefreshState(false);
          }

          @Override
          public void error() {
          }
        }, getActivity());
      }

      // Handles the single row that stands for all started or all finished tasks. It opens the day
      // list for the adapter's list type with the over-limit flag instead of an issue id, and the
      // title depends on whether that type is STARTED_TASKS.
      @Override
      public void clickItem() {
        Intent intent = new Intent(getActivity(), SkanwordsDayListActivity.class);

        intent.putExtra("LIST_TYPE", mAdapter.getListType());
        intent.putExtra("SKANWORDS_COUNT_OVER_LIMIT", true);
        intent.putExtra("LIST_TITLE", (mAdapter.getListType() == SkanwordsDataManager.TaskListType.STARTED_TASKS) ? "Начатые"
            : "Решенные");

        getActivity().startActivityForResult(intent, 105);


        if (getListType() == SkanwordsDataManager.TaskListType.STARTED_TASKS) {
          SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "menu_scans_begun_onelist_enter");
        } else if (getListType() == SkanwordsDataManager.TaskListType.FINISHED_TASKS) {
          SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "menu_scans_solved_onelist_enter");
        }

      }
    };

    // Rebuilds the list when an update names this tab's list type, or names ALL_TASKS while this
    // tab is visible. Hidden tabs therefore skip global refreshes and rebuild later in onResume.
    // The event decides whether the list scrolls to the top.
    mSetsInfoUpdateEventListener = new EventListener() {
      @Override
      public void onEvent(Event event) {
        SkanwordsDataManager.SkanwordsSetsUpdateEvent e = (SkanwordsDataManager.SkanwordsSetsUpdateEvent) event;

        if (e.getTaskListType() == listType || (e.getTaskListType() == SkanwordsDataManager.TaskListType.ALL_TASKS && mVisible)) {
          update(e.scrollToTop());
        }
      }
    };

    mDownloadTodayIssueEventListener = new EventListener() {
      @Override
      public void onEvent(Event event) {
        downloadTodayIssue();
      }
    };

    // Funnels every progress event, from this instance or any other, into setDownloadEvent.
    mSetDownloadEvent = new EventListener() {
      @Override
      public void onEvent(Event event) {
        SetDownloadEvent e = (SetDownloadEvent) event;

        setDownloadEvent(e.getSetInfo(), e.getProgress());
      }
    };


    SmappsScanwords.getEventBus().addListener(EVENT_SET_DOWNLOAD_PROGRESS, mSetDownloadEvent);
    SmappsScanwords.getEventBus().addListener("EVENT_SCANWORDS_SETS_INFOS_UPDATE", mSetsInfoUpdateEventListener);
    SmappsScanwords.getEventBus().addListener("EVENT_DOWNLOAD_TODAY_ISSUE", mDownloadTodayIssueEventListener);

  }

  public static int currentSortType() {
    return mCurrentSortType;
  }

  /**
   * The arguments must carry a serializable TaskListType under "list_type", which onCreateView
   * reads. updateFragment is called before the fragment is attached.
   */
  public static SkanwordsMenuIssuesList newInstance(int position, Bundle args) {
    SkanwordsMenuIssuesList mCustomListFragment = new SkanwordsMenuIssuesList();
    mCustomListFragment.setArguments(args);
    mCustomListFragment.updateFragment();
    return mCustomListFragment;
  }

  /**
   * Rebuilds the issues list from the data manager. It does nothing until both the list view and
   * the fragment view exist, so calls that arrive before onCreateView or after the view is gone
   * are dropped. Each call makes a new SetsAdapter, and later progress and timer events compare
   * against the one-list and VIP flags it computes at that point.
   */
  private void setAdapter(boolean scrollToTop) {
    Log.v("SkanwordsMenuIssuesList", "setAdapter " + listType);
    if (mIssuesList != null && getView() != null) {
      SkanwordsMenuIssuesList.this.showDownloadingState(false);
      MainMenuActivity.instance.SpinerControl(false);
      // получаем заданный список из датаменеджера

      if (SkanwordsMenuIssuesList.mCurrentSortType == 1) {
        // The sort type chooses which filter is passed to getSortedSetsInfosList.
        mSetsInfos = MainDataManager.getInstance().getSkanwordsDataManager().getSortedSetsInfosList(getListType(), SkanwordsDataManager.VisibilityListType.DOWNLOADED_ISSUES);
      } else if (SkanwordsMenuIssuesList.mCurrentSortType == 2) {
        mSetsInfos = MainDataManager.getInstance().getSkanwordsDataManager().getSortedSetsInfosList(getListType(), SkanwordsDataManager.VisibilityListType.NOT_DOWNLOADED_ISSUES);
      } else {
        mSetsInfos = MainDataManager.getInstance().getSkanwordsDataManager().getSortedSetsInfosList(getListType());
      }

      Button upd_list = (Button) getView().findViewById(R.id.upd_list);
      // A null list from the data manager is handled like an empty one.
      TextView emptyIssuesListLabel = (TextView) getView().findViewById(R.id.emptyIssuesListLabel);

      // если список не пустой
      if (!(mSetsInfos == null || mSetsInfos.size() == 0)) {
        mIssuesList.setVisibility(ListView.VISIBLE);
        emptyIssuesListLabel.setVisibility(TextView.INVISIBLE);
        upd_list.setVisibility(Button.INVISIBLE);
        MainMenuActivity.instance.showUpdateButton(false);
        SpinerControl(false, getView());
        mAdapter = new SetsAdapter(getActivity(), R.layout.item_list_day_scanword, mSetsInfos, mActions, getListType(), mCurrentSortType);

        // The scroll state is read before the new adapter replaces the old one and put back unless
        // the caller asked for the top, so a rebuild on resume keeps the user's place.
        Parcelable state = mIssuesList.onSaveInstanceState();
        mIssuesList.setAdapter(mAdapter);

        if (!scrollToTop) {
          mIssuesList.onRestoreInstanceState(state);
        }


        // Clicks are routed by row type rather than by position. Of the page rows, only the last
        // position of the whole list asks for the next page; any other page row asks for the
        // previous one.
        mIssuesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // проверяем строка ли это или кнопка того или иного
            // действия
            if (mAdapter.getItemViewType(position) == TYPE_ROW_OTHER_PAGE_VIEW) {
              mActions.requestPage(position == mAdapter.getCount() - 1);
            } else if (mAdapter.getItemViewType(position) == TYPE_ROW_ONE_LIST_VIEW) {
              mActions.clickItem();
            } else if (mAdapter.getItemViewType(position) == 1) {
              // getItemForPosition turns the flat position, which counts section headers, into the
              // set shown in that row.
              mActions.clickItem(mAdapter.getItemForPosition(position));
            } else if (mAdapter.getItemViewType(position) == TYPE_ROW_LAST_SOLVED_VIEW) {
              // The last-started row opens the game directly when the scanword is free or the user
              // is VIP; otherwise the locked-task screen is shown. The game is launched through
              // the activity with request code 101.
              Skanword skanword = MainDataManager.getInstance().getSkanwordsDataManager().getLastPlayedSkanword();

              if (MainDataManager.getInstance().getSkanwordsDataManager().isSkanwordFree(skanword.getId())
                  || MainDataManager.getInstance().getUserData().isVip()) {

                Intent intent = new Intent(Intent.ACTION_EDIT, null, getActivity(), SkanwordGameActivity.class);

                intent.putExtra("cross_id", skanword.getId());

                getActivity().startActivityForResult(intent, 101);

                SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "playscan_scanword_enter");
                {
                  if (MainDataManager.getInstance().getSkanwordsDataManager().isSkanwordOffered(skanword.getId())) {
                    SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_menu_scans_offeredscan_opened");
                  }
                }

                {
                  SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_menu_scans_begun_thelast");
                }
                UserUpdatesManager.getInstance().saveTime();
              } else {
                MainMenuActivity.openLockedTaskactivity(getActivity(), skanword);
              }

            }
          }

        });

        // Reached only with a non-empty list. Each rebuild also asks the adapter to start the
        // automatic download of today's issue, which checks the auto-download option first.
        MainMenuActivity.instance.closeNoInternet();
        downloadTodayIssue();

      } else { // если пустой

        // In the empty case the update button and spinner are shown and the list is hidden. The
        // caption text itself comes from setEmptyListCaption or showLoadingError.
        emptyIssuesListLabel.setVisibility(TextView.VISIBLE);
        SpinerControl(true, getView());
        MainMenuActivity.instance.showUpdateButton(true);
        mIssuesList.setVisibility(ListView.INVISIBLE);

      }
    }
  }

  /**
   * Applies one progress value for one set to this tab. The row is found in the adapter's
   * id-to-view map, and it is redrawn only when its label still shows this set's name, because
   * list views are recycled and the stored view may now show another set. Example: progress 0
   * registers the download, intermediate values such as 45 only move the progress bar, and 100 or
   * -1 end tracking and redraw the whole row.
   */
  private void setDownloadEvent(final SkanwordsSetInfo setInfo, int progress) {
    if (mAdapter != null) {
      final View setRowView = mAdapter.getSetRowView(setInfo);
      final TextView setLabelTextView = (setRowView != null) ? (TextView) setRowView.findViewById(R.id.setLabel) : null;


      if (progress == 0) {
        // Registering the set first makes setIsDownloading true, so the rebuilt row shows the
        // progress bar instead of the download button.
        MainDataManager.getInstance().addDownloadingProgress(setInfo);

        if (setLabelTextView != null && setLabelTextView.getText().equals(setInfo.getDisplayName())) {
          mAdapter.buildRowScanwordSetInfo(setRowView, setInfo);
        }

        Log.v("SkanwordsMenuIssuesList", "StarDownloading set " + setInfo.getDisplayName());
      } else {
        // The value is stored before the branches below so that updateProgressView can read it
        // from the data manager.
        MainDataManager.getInstance().updateProgress(setInfo, progress);

        if (progress == -1) {
          // -1 stops tracking the set and returns the tutorial to its start if it was waiting for
          // this download.
          MainDataManager.getInstance().removeDownloadingProgress(setInfo);

          if (TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_ISSUE_DOWNLOADING) {
            TutorialManager.getInstance().setTutorialStep(TutorialManager.TutorialStep.TUTORIAL_START);
          }
        } else if (progress == 100) {

          if (TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_ISSUE_DOWNLOADING) {
            TutorialManager.getInstance().setTutorialStep(TutorialManager.TutorialStep.TUTORIAL_ISSUE_DOWNLOADED);
          }

          MainDataManager.getInstance().removeDownloadingProgress(setInfo);

          // On completion, the list is rebuilt fully when the one-list row should appear or
          // vanish. Example: a started list with one downloaded set has hasOneList false; after a
          // second set finishes, oneList returns true and update(false) runs.
          MainMenuActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Log.v("SkanwordsMenuIssuesList", " set downloaded 2");


              if (mAdapter.hasOneList != mAdapter.oneList()) {
                update(false);
              } else {

                // Otherwise the filtered list is changed in place: the not-downloaded view drops
                // the set and the downloaded view adds it. A list left empty is rebuilt so the
                // empty caption appears.
                if (SkanwordsMenuIssuesList.mCurrentSortType == 2 && mSetsInfos != null) {
                  mSetsInfos.remove(setInfo);
                  mAdapter.remove(setInfo);

                  Log.v("SkanwordsMenuIssuesList", " set downloaded 3");
                } else if (SkanwordsMenuIssuesList.mCurrentSortType == 1 && mSetsInfos != null) {
                  mSetsInfos.add(setInfo);

                  mAdapter.notifyDataSetChanged();
                }
                if (mSetsInfos.size() == 0) {
                  update(false);
                } else {
                  Log.v("SkanwordsMenuIssuesList", " set downloaded  notifyDataSetChanged");
                  mAdapter.notifyDataSetChanged();
                }
              }
            }
          });

        }

        //notify the adapter of the data change
        final Activity activity = getActivity();

        if (activity != null) {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (setLabelTextView != null && setLabelTextView.getText().equals(setInfo.getDisplayName())
                  && (progress == 100 || progress == -1)) {
                mAdapter.buildRowScanwordSetInfo(setRowView, setInfo);
              } else {
                mAdapter.updateProgressView(setInfo);
              }

            }
          });
        }

      }
    }
  }

  /**
   * Adds or removes the countdown listener on the application timer event. Only ISSUE_TASKS tabs
   * get one, and any existing listener is removed before a new one is added, so repeated
   * onCreateView calls never leave two listeners running.
   */
  private void setTimerEventListener(boolean created) {
    if (!created) {
      if (mTimerEventListener != null) {
        SmappsScanwords.getEventBus().removeListener("APPLICATION_TIMER_EVENT", mTimerEventListener);
      }

      mTimerEventListener = null;
    } else if (listType == SkanwordsDataManager.TaskListType.ISSUE_TASKS) {
      setTimerEventListener(false);

      mTimerEventListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
          if (getActivity() != null) {
            // The remaining time is read on the thread that delivers the event; only view changes
            // are posted to the UI thread.
            final long timeToNextIssue = MainDataManager.getInstance().getSkanwordsDataManager().timeTillTomorrowIssue();

            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (mAdapter != null) {

                  // The countdown row exists only when the adapter has two sections. It sits at
                  // flat position 1, after the blank header of section 0, so its child index is 1
                  // minus the first visible position: 1 at the top of the list, 0 after scrolling
                  // one row, and a negative index, for which getChildAt returns null, once it is
                  // off screen.
                  if (mAdapter.getNumberOfSections() > 1) {
                    View view = mIssuesList.getChildAt(1 - mIssuesList.getFirstVisiblePosition());
                    // The bonus pane is forced again on each tick, because rebinding the row can
                    // bring the timer pane back.
                    if (everydaybonus) {
                      if (view != null) {
                        body_time = (LinearLayout) view.findViewById(R.id.body_time);
                        body_everyday_bonus = (LinearLayout) view.findViewById(R.id.body_everyday_bonus);
                        body_time.setVisibility(View.GONE);
                        body_everyday_bonus.setVisibility(View.VISIBLE);

                      }
                    }
                    if (view == null || MainDataManager.getInstance().getSkanwordsDataManager().getTomorrowSet() == null) {
                      return;
                    }

                    TextView tView = (TextView) view.findViewById(R.id.txttimer);

                    if (tView != null) {
                      // A positive remaining time is shown as a countdown; zero or less shows the
                      // ready text together with the refresh prompt below.
                      tView.setText((timeToNextIssue > 0) ? Utils.secondsToTimerType(timeToNextIssue) : "Готово");
                    }

                    TextView setLabel = (TextView) view.findViewById(R.id.setLabel);
                    if (setLabel != null) {
                      setLabel.setText((timeToNextIssue > 0) ? "Новый выпуск через:" : "Выпуск готов! Обновите список.");
                    }
                  }

                  // When the user's VIP state differs from the one the adapter was built with, the
                  // list is invalidated. SetsAdapter.notifyDataSetInvalidated stores the new
                  // state, so this fires once per change.
                  if (mAdapter.isBuildForVip() != MainDataManager.getInstance().getUserData().isVip()) {
                    //notify the adapter of the data change
                    mAdapter.notifyDataSetInvalidated();
                  }

                }
              }
            });

          }
        }
      };
      SmappsScanwords.getEventBus().addListener("APPLICATION_TIMER_EVENT", mTimerEventListener);
    }
  }

  public void SpinerControl(boolean show, View someView) {
  }

  /**
   * Prepares the tournament panel and is called from onCreateView only for TOUR_TASKS, after the
   * shared views are found. It hides the issues list, looks up the tournament views, wires every
   * button, then loads table 1 and sets the controls from the stored tournament status.
   * showToastMessage depends on toastBody, which is found here, so toasts work only in tournament
   * tabs.
   */
  private void viewWillAppear(View rootView) {
    Log.w("SkanwordsMenuIssuesList", "viewWillAppear Start");
    myID = MainDataManager.getInstance().getUserData().getId();

    mMenuPageTour.setVisibility(View.VISIBLE);
    mSwipeRefreshLayout.setVisibility(View.INVISIBLE);

    mTournametManeger = MainDataManager.getInstance().getTournametManeger(false);

    btnLoadTourPack = (Button) rootView.findViewById(R.id.btnLoadTourPack);
    btnCreateTournament = (Button) rootView.findViewById(R.id.btnCreateTournament);
    btnGoTourView = (Button) rootView.findViewById(R.id.btnGoTourView);
    btnGoExitTourView = (TextView) rootView.findViewById(R.id.btnGoExitTourView);
    btnGoDelTourView = (TextView) rootView.findViewById(R.id.btnGoDelTourView);
    goTourProgressView = (ProgressBar) rootView.findViewById(R.id.goTourProgressView);
    toastBody = (FrameLayout) rootView.findViewById(R.id.toastBody);
    toastLabel = (TextView) rootView.findViewById(R.id.toastLabel);
    progressLoadTourPack = (ProgressBar) rootView.findViewById(R.id.progressLoadTourPack);
    labelTournamenName = (TextView) rootView.findViewById(R.id.labelTournamenName);
    moveTourView = (RelativeLayout) rootView.findViewById(R.id.moveTourView);
    // Downloads the tournament pack: the data manager gets no set and a "tourLoad" extra. At 100
    // the manager is read again from MainDataManager, marked as LOAD_PACK_TOUR and saved, and the
    // pack's name is shown.
    btnLoadTourPack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        progressLoadTourPack.setVisibility(View.VISIBLE);
        progressLoadTourPack.setProgress(0);
        btnLoadTourPack.setVisibility(View.GONE);
        btnCreateTournament.setVisibility(View.GONE);

        MainDataManager.IDowloadSetProgress progress_handler = new MainDataManager.IDowloadSetProgress() {
          @Override
          public void onProgress(final int progress) {

            if (getActivity() != null) {
              // Progress values are posted to the UI thread because they change views; if the
              // fragment has lost its activity they are only logged.
              getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  progressLoadTourPack.setProgress(progress);
                  if (progress == 100) {
                    progressLoadTourPack.setVisibility(View.GONE);
                    btnLoadTourPack.setVisibility(View.GONE);
                    btnCreateTournament.setVisibility(View.VISIBLE);

                    mTournametManeger = MainDataManager.getInstance().getTournametManeger(false);
                    mTournametManeger.setStatus(StatusTour.LOAD_PACK_TOUR, true);
                    mTournametManeger.saveTour(mTournametManeger);
                    labelTournamenName.setText(getTournametManeger().skanwordsSetInfo
                        .getDisplayName());
                  }
                }
              });
            }
            Log.w("onProgress", String.valueOf(progress));
          }
        };

        Map<String, String> extraparams = new HashMap<String, String>();
        extraparams.put("tourLoad", "true");
        MainDataManager.getInstance().downloadSetWithId(getActivity(), null, progress_handler, extraparams);
      }
    });

    // The three tab buttons are the first three children of bodyButtonsSelectPageList, and each
    // tag holds its tab index 0, 1 or 2. All three handlers enable every tab, then disable the
    // pressed one so it reads as selected.
    final TextView btn1 = (TextView) ((LinearLayout) rootView.findViewById(R.id.bodyButtonsSelectPageList)).getChildAt(0);
    final TextView btn2 = (TextView) ((LinearLayout) rootView.findViewById(R.id.bodyButtonsSelectPageList)).getChildAt(1);
    final TextView btn3 = (TextView) ((LinearLayout) rootView.findViewById(R.id.bodyButtonsSelectPageList)).getChildAt(2);

    btn1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        btn1.setEnabled(true);
        btn2.setEnabled(true);
        btn3.setEnabled(true);

        int indexTab = Integer.valueOf(String.valueOf(v.getTag()));
        selectTourList(indexTab);
        v.setEnabled(false);

        // The rating tab rebuilds its adapter from the manager's tour list on every press.
        if (indexTab == 2) {
          tournamentRateListData = mTournametManeger.getTourList();
          TournamentListRateDataAdapter adapterRate = new TournamentListRateDataAdapter(getContext(), tournamentRateListData);
          tournametRateListView.setAdapter(adapterRate);
        }
      }
    });

    btn2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        btn1.setEnabled(true);
        btn2.setEnabled(true);
        btn3.setEnabled(true);

        int indexTab = Integer.valueOf(String.valueOf(v.getTag()));
        selectTourList(indexTab);
        v.setEnabled(false);

        if (indexTab == 2) {
          tournamentRateListData = mTournametManeger.getTourList();
          TournamentListRateDataAdapter adapterRate = new TournamentListRateDataAdapter(getContext(), tournamentRateListData);
          tournametRateListView.setAdapter(adapterRate);
        }
      }
    });

    btn3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        btn1.setEnabled(true);
        btn2.setEnabled(true);
        btn3.setEnabled(true);

        int indexTab = Integer.valueOf(String.valueOf(v.getTag()));
        selectTourList(indexTab);
        v.setEnabled(false);

        if (indexTab == 2) {
          tournamentRateListData = mTournametManeger.getTourList();
          TournamentListRateDataAdapter adapterRate = new TournamentListRateDataAdapter(getContext(), tournamentRateListData);
          tournametRateListView.setAdapter(adapterRate);
        }
      }
    });

    // Pull-to-refresh on the tournament list reloads whichever table was shown last.
    mSwipeRefreshLayoutTour = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayoutTour);
    mSwipeRefreshLayoutTour.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        updateTurnamentList(selectTableTournament);
        SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_menu_tour_update");
      }
    });


    btnGoTourView.setVisibility(View.VISIBLE);
    btnGoExitTourView.setVisibility(View.VISIBLE);
    goTourProgressView.setVisibility(View.GONE);


    // A stored tournament record with no current tour is read as the opponent having left: the
    // user is told, and the record is cleared and saved.
    if (getTournametManeger() != null && getTournametManeger().getTourCurrent() == null && getTournametManeger().myTournamentCurrent != null) {
      showToastMessage("Соперник вышел с турнира");
      mTournametManeger.myTournamentCurrent = null;
      mTournametManeger.saveTour(mTournametManeger);
    }


    // The activity is captured once for the network callbacks below, which post their work through
    // it.
    final Activity act = getActivity();
    // создание турнира - диалог
    btnCreateTournament.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the create dialog. The chosen difficulty must lie in 0 to 10, and a difficulty
        // that already has an entry in the manager's tourList is refused. The name is turned into
        // a string with one character per UTF-8 byte; if that conversion throws, an empty name is
        // sent.
        final ScanwordDialogBuilder fin_builder = new ScanwordDialogBuilder().setContextWithStyle(getActivity(), R.style.Theme_Scanword_style_dialog);
        fin_builder
            .setPositiveButton("Создать", new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                String nameT = fin_builder.tourNameEdit.getText().toString();
                int diff = fin_builder.selectedDifficultyIndex;
                int rateHint = fin_builder.selectedHintIndex;

                if (diff < 0 || diff > 10) {
                  showToastMessage("Выбирите сложность");
                } else if ((mTournametManeger.tourList != null) && (mTournametManeger.tourList.get(diff) != null)) {
                  showToastMessage("Вы уже участвовали в этой сложности турнира, Выбирите другую");
                } else {

                  List<NameValuePair> paramsNVP = new ArrayList<NameValuePair>();

                  try {
                    paramsNVP.add(new BasicNameValuePair("nameTour", new String(nameT.getBytes("UTF-8"), "ISO-8859-1")));
                  } catch (Exception e) {
                    paramsNVP.add(new BasicNameValuePair("nameTour", ""));
                  }
                  paramsNVP.add(new BasicNameValuePair("diff", String.valueOf(diff)));
                  paramsNVP.add(new BasicNameValuePair("rateHint", String.valueOf(rateHint)));
                  paramsNVP.add(new BasicNameValuePair("currentTourId", String.valueOf(mTournametManeger.currentTourId)));


                  // Request type 0 creates an application. A reply whose first element has an
                  // error message is shown as it is. Otherwise the returned list replaces table 1,
                  // isTournament is set from any row that names the user as either player, and
                  // ZAY_CREATE is set and saved in both outcomes.
                  MainNetworkManager.getInstance().tourCreateTournament(
                      0,
                      paramsNVP,
                      new MainNetworkManager.iTournament() {

                        @Override
                        public void onTournamentData(TournamentData tournamentData) {

                        }

                        @Override
                        public void onTournaments(final List<Tournament> data) {
                          act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                              if (data != null) {
                                Log.w("tourCreateTournament", "Create Tournament");

                                if ((data.size() > 0) && (data.get(0).getErrorMessage() != null)) {
                                  showToastMessage(data.get(0).getErrorMessage());
                                } else {

                                  tournamentListData = data;
                                  isTournament = 0;
                                  int myIDUser = MainDataManager.getInstance().getUserData().getId();
                                  for (Tournament t : tournamentListData) {
                                    if ((t.getUser_1().intValue() == myIDUser) || (t.getUser_2().intValue() == myIDUser)) {
                                      isTournament = t.getId();
                                      btnCreateTournament.setVisibility(View.GONE);
                                    }
                                  }

                                  if (isTournament > 0) {
                                    showToastMessage("Заявка на турнир создан успешно");
                                  } else {
                                    showToastMessage("Заявка на турнир НЕ создана");
                                  }
                                  mTournametManeger.setStatus(StatusTour.ZAY_CREATE, true);
                                  mTournametManeger.saveTour(mTournametManeger);
                                  if ((tournamentListData != null) && (tournamentListView != null) && (getActivity() != null)) {
                                    TournamentListDataAdapter boxAdapter = new TournamentListDataAdapter(getActivity(), tournamentListData, false);
                                    tournamentListView.setAdapter(boxAdapter);
                                  }
                                }

                              } else {
                                showToastMessage("Какаято странная ошибка (");
                              }
                            }
                          });

                        }
                      }
                  );

                  // The dialog closes right after the request is sent, before any reply.
                  fin_builder.dismiss();
                }
              }
            })
            .setNegativeButton("Отмена", new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                fin_builder.dismiss();
              }
            });
        fin_builder.show(act.getFragmentManager().beginTransaction(), null);
      }
    });


    // One listener serves both buttons; the tag chooses the action, 1 to play and 2 to leave.
    View.OnClickListener tourButtonsListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int viewID = Integer.valueOf(String.valueOf(v.getTag()));

        switch (viewID) {
          case 1: // Идти играть
            // Playing needs a current tour. Its skanwordNum picks the scanword from the first set
            // of the downloaded tour pack. The game starts through the fragment with request code
            // 101, so onActivityResult here restores the buttons hidden behind the spinner.
            if ((getTournametManeger() != null) && (getTournametManeger().getTourCurrent() != null)) { // и Вы еше не завершили турнир
              btnGoTourView.setVisibility(View.INVISIBLE);
              btnGoExitTourView.setVisibility(View.INVISIBLE);
              goTourProgressView.setVisibility(View.VISIBLE);

              int skanwordNum = getTournametManeger().getTourCurrent().skanwordNum;
              Skanword skanword = getTournametManeger().skanwordsSetDataObject.getSetsList().get(0).getSkanwords().get(skanwordNum);
              int setID = getTournametManeger().skanwordsSetInfo.getId();

              if (skanword == null) {
                showToastMessage("Турнир не найден или уже закончен");
              } else {
                Intent intent = new Intent(Intent.ACTION_EDIT, null, getActivity(), SkanwordGameActivity.class);
                intent.putExtra("cross_id", skanword.getId());
                intent.putExtra("set_id", setID);
                intent.putExtra("EXTRA_SCANWORD_TOUR_NUM", skanwordNum);
                intent.putExtra("EXTRA_SCANWORD_TOUR", true);
                startActivityForResult(intent, 101);

                SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "playscan_scanword_tour_enter");
              }
            } else { // вышел из тура
              moveTourView.setVisibility(View.GONE);

              mTournametManeger.setStatus(StatusTour.ZAY_CREATE, false);
              mTournametManeger.setStatus(StatusTour.ZAY_CONNECT, false);
              mTournametManeger.setStatus(StatusTour.TOUR_START, false);
              mTournametManeger.setStatus(StatusTour.TOUR_EXIT, true);
              mTournametManeger.setStatus(StatusTour.TOUR_WIN, false);
              mTournametManeger.saveTour(mTournametManeger);

              MainNetworkManager.getInstance().requestError("Турнир", "Турнир не найден или уже закончен");
            }
            break;

          // Request type 4 leaves the tournament, sending idTour when a current tour exists. On
          // reply, the tour list entry at the current scanword number gets winner id -1, the value
          // the rate adapter shows as the user having left. The current tour is then cleared, the
          // flags are reset and saved, and table 1 and the controls are reloaded.
          case 2: // выход из турнира
            List<NameValuePair> paramsNVP = new ArrayList<NameValuePair>();

            if ((getTournametManeger() != null) && (getTournametManeger().getTourCurrent() != null)) {
              paramsNVP.add(new BasicNameValuePair("idTour", String.valueOf(getTournametManeger().getTourCurrent().tourID)));
            }

            MainNetworkManager.getInstance().tourCreateTournament(
                4,
                paramsNVP,
                new MainNetworkManager.iTournament() {
                  @Override
                  public void onTournamentData(TournamentData tournamentData) {

                  }

                  @Override
                  public void onTournaments(final List<Tournament> data) {
                    act.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {

                        if (data != null) {
                          Log.w("d", "Exit Tournament");

                          if ((getTournametManeger() != null) && (getTournametManeger().getTourCurrent() != null)) {
                            mTournametManeger.tourList.get(mTournametManeger.getTourCurrent().skanwordNum).setWinerID(-1);
                          }
                          getTournametManeger().tourCurrent = null;

                          getTournametManeger().setStatus(StatusTour.ZAY_CREATE, false);
                          getTournametManeger().setStatus(StatusTour.ZAY_CONNECT, false);
                          getTournametManeger().setStatus(StatusTour.TOUR_START, false);
                          getTournametManeger().setStatus(StatusTour.TOUR_WIN, false);
                          getTournametManeger().setStatus(StatusTour.TOUR_EXIT, true);

                          mTournametManeger.saveTour(mTournametManeger);
                          showToastMessage("Вы вышли с текущего турнира");
                          updateTurnamentList(1);
                          updateControlsView();
                        } else {
                          showToastMessage("Какаято странная ошибка (");
                        }
                      }
                    });
                  }
                }
            );

            break;

        }
      }
    };


    btnGoTourView.setOnClickListener(tourButtonsListener);
    btnGoExitTourView.setOnClickListener(tourButtonsListener);

    updateTurnamentList(1);
    updateControlsView();


    Log.w("SkanwordsMenuIssuesList", "viewWillAppear End");
  }

  public void clearTab() {
    clearTab(false);
  }

  /**
   * Hides every part of the issues panel and ends any swipe refresh. With loading true the spinner
   * is left visible; onActivityCreated passes mVisible, so only the visible tab keeps showing it.
   */
  public void clearTab(boolean loading) {
    if (getView() != null) {
      if (!loading) {
        getView().findViewById(R.id.loadingSpinner).setVisibility(View.GONE);
      }
      getView().findViewById(R.id.emptyIssuesListLabel).setVisibility(View.GONE);
      getView().findViewById(R.id.upd_list).setVisibility(View.GONE);
      getView().findViewById(R.id.issues_list).setVisibility(View.GONE);
      SpinerControl(false, getView());
      MainMenuActivity.instance.showUpdateButton(false);
      CustomSwipeRefreshLayout issuesSwipeRefreshLayout = (CustomSwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);
      if (issuesSwipeRefreshLayout != null) {
        issuesSwipeRefreshLayout.refreshComplete();
      }
    }
  }

  /**
   * Runs when the server reports a current tour id that differs from the stored one. The old pack
   * folder, crosswordsDir/<set id>/, is cleared unless that set is still in this tab's issue list;
   * for example, stored set 42 with listed sets 40 and 41 clears ".../42/". A missing list or set
   * info is caught and leaves the deletion flag true. The manager is then replaced by a new one,
   * stored, and the controls are updated.
   */
  public void deleteOldPackTour(final int currentTourId) {

    if ((getTournametManeger() != null) && (getTournametManeger().getCurrentTourId() != currentTourId)) {

      Boolean isDel = true;
      try {
        for (SkanwordsSetInfo set : mSetsInfos) {
          if (set.getId().equals(getTournametManeger().skanwordsSetInfo.getId())) isDel = false;
        }
      } catch (Exception e) {
        Log.w("deleteOldPackTour", "Ошибка получения списка");
      }

      if (isDel && (getTournametManeger() != null) && (getTournametManeger().skanwordsSetInfo != null)) {
        try {
          int idSet = getTournametManeger().skanwordsSetInfo.getId();
          String path = SmappsScanwords.crosswordsDir + "/" + String.valueOf(idSet) + "/";
          File directory = new File(path);
          SmappsScanwords.deleteContents(directory, false);
        } catch (Exception e) {
          Log.w("deleteOldPackTour", "Ошибка удаления папки с турниром");
        }
      }
      mTournametManeger = new TournametManeger();
      MainDataManager.getInstance().storeTournametManeger(getTournametManeger());
      updateControlsView();
    }
  }

  /**
   * Does nothing when auto-download is off or before the first adapter exists; SetsAdapter starts
   * at most one set per call.
   */
  public void downloadTodayIssue() {
    Log.v("SkanwordsMenuIssuesList", "downloadTodayIssue gor event");

    if (MainDataManager.getInstance().getOptions().isAutoDownload() == false) {
      return;
    }

    if (mAdapter != null) {
      Log.v("SkanwordsMenuIssuesList", "downloadTodayIssue call adapter");
      mAdapter.downloadTodayIssue();
    }
  }

  public CustomSwipeRefreshLayout getCustomSwipeRefreshLayout() {
    return mSwipeRefreshLayout;
  }

  public int getFragmentPosition() {
    return FragmentPosition;
  }

  public SkanwordsDataManager.TaskListType getListType() {
    return listType;
  }

  public ListView getListView() {
    return mIssuesList;
  }

  public int getSetsInfosCount() {
    return (mSetsInfos == null) ? 0 : mSetsInfos.size();
  }

  public TournametManeger getTournametManeger() {
    return mTournametManeger;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    clearTab(mVisible);
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if ((requestCode == 101) || (resultCode == 250)) {
      btnGoTourView.setVisibility(View.VISIBLE);
      btnGoExitTourView.setVisibility(View.VISIBLE);
      goTourProgressView.setVisibility(View.INVISIBLE);
    }

    if (resultCode == 250) {
      //диалог

      Bundle extras = data.getExtras();
      final String text = extras.getString("tourMessText");

      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          final QustomDialog fin_builder = new QustomDialog().QustomDialogFragmentSet(getActivity(), R.style.Theme_Scanword_style_dialog);
          fin_builder.setMessage(text).setPositiveButton("Закрыть", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              fin_builder.dismiss();
            }
          }).setTitle("Турнир");
          fin_builder.show(getActivity().getFragmentManager().beginTransaction(), null);
        }
      });

      mTournametManeger = MainDataManager.getInstance().getTournametManeger(true);
      if ((getTournametManeger() == null) || (getTournametManeger().getTourCurrent() == null)) {
        moveTourView.setVisibility(View.GONE);
        mTournametManeger.setStatus(StatusTour.ZAY_CREATE, false);
        mTournametManeger.setStatus(StatusTour.ZAY_CONNECT, false);
        mTournametManeger.setStatus(StatusTour.TOUR_START, false);
        mTournametManeger.setStatus(StatusTour.TOUR_EXIT, true);
        mTournametManeger.setStatus(StatusTour.TOUR_WIN, false);
        mTournametManeger.myTournamentCurrent = null;
        mTournametManeger.saveTour(mTournametManeger);
        updateTurnamentList(1);
        updateControlsView();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Log.v("SkanwordsMenuIssuesList", "onCreate -------ScanwordsIssuesList------ " + listType);
  }

  /**
   * The list type is set first because setTimerEventListener and the choice of panel depend on it.
   * Both panels are inflated from one layout; the issues panel is shown by default, and
   * viewWillAppear switches to the tournament panel.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    this.setListType((SkanwordsDataManager.TaskListType) this.getArguments().getSerializable("list_type"));

    setTimerEventListener(true);

    // получение разметки страницы для фрагмента
    View rootView = inflater.inflate(R.layout.layout_scanword_sets_list, container, false);

    mIssuesList = (ListView) rootView.findViewById(R.id.issues_list);
    mSwipeRefreshLayout = (CustomSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

    mMenuPageTour = (RelativeLayout) rootView.findViewById(R.id.MenuPageTour);
    mMenuPageTour.setVisibility(View.GONE);
    mSwipeRefreshLayout.setVisibility(View.VISIBLE);

    tournamentListView = (ListView) rootView.findViewById(R.id.tournamentListView);
    tournametRateListView = (ListView) rootView.findViewById(R.id.tournametRateListView);

    tourRateView = (RelativeLayout) rootView.findViewById(R.id.tourRateView);

    if (getListType() == SkanwordsDataManager.TaskListType.TOUR_TASKS) {

      viewWillAppear(rootView);
    }

    if (mSwipeRefreshLayout != null) {
      mSwipeRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
          // Pull-to-refresh asks the menu activity's current fragment to update; without a
          // connection the indicator is stopped at once.
          MainMenuActivity.mCurrentFragment.updateFragment(true);
          if (!MainNetworkManager.getInstance().hasNetworkConnection(null))
            mSwipeRefreshLayout.refreshComplete();
          SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_menu_update");
        }
      });

    }

    mIssuesList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

    this.setEmptyListCaption(rootView);
    Log.v("SkanwordsMenuIssuesList", "onCreateView  skanwordissueslist" + listType);

    return rootView;
  }

  @Override
  public void onDestroy() {
    Log.v("SkanwordsMenuIssuesList", "onDestroy -------ScanwordsIssuesList------ " + listType);

    // Removes the timer listener and the three listeners registered in the constructor before the
    // fragment is torn down.
    setTimerEventListener(false);

    SmappsScanwords.getEventBus().removeListener("EVENT_SCANWORDS_SETS_INFOS_UPDATE", mSetsInfoUpdateEventListener);
    SmappsScanwords.getEventBus().removeListener("EVENT_DOWNLOAD_TODAY_ISSUE", mDownloadTodayIssueEventListener);
    SmappsScanwords.getEventBus().removeListener(EVENT_SET_DOWNLOAD_PROGRESS, mSetDownloadEvent);

    super.onDestroy();
  }

  @Override
  public void onPause() {
    Log.v("SkanwordsMenuIssuesList", "onPause -------ScanwordsIssuesList------ " + listType);

    super.onPause();
  }

  @Override
  public void onResume() {
    Log.v("SkanwordsMenuIssuesList", "onResume -------ScanwordsIssuesList------ " + listType);
    super.onResume();
    // Every resume rebuilds the list while keeping the scroll position, which also picks up sort
    // changes made while the tab was hidden.
    update(false);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    Log.v("SkanwordsMenuIssuesList", "onSaveInstanceState -------ScanwordsIssuesList------ " + listType);

    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart() {
    start_downloadButton = null;
    Log.v("SkanwordsMenuIssuesList", "onStart -------ScanwordsIssuesList------ " + listType);

    super.onStart();
  }

  @Override
  public void onStop() {
    start_downloadButton = null;
    Log.v("SkanwordsMenuIssuesList", "onStop -------ScanwordsIssuesList------ " + listType);
    super.onStop();
  }

  public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    Log.v("SkanwordsMenuIssuesList", "onTabReselected -------ыыыыыыыыы------ " + listType);


  }

  /*
    Диалог изменения сортировки выпусков меню
   */
  public void openSortDialog() {
    // Shows a two-entry choice, so only sort types 0 and 1 can be picked here. A click stores the
    // new type at once in the shared static. OK is the only way out, since the dialog is not
    // cancelable; it dispatches UPDATE_ISSUES_LIST when the type changed and refreshes the empty
    // caption.
    Log.v("SkanwordsMenuIssuesList", "open sort dialog  ScanwordIssuesList  ");
    AlertDialog.Builder builder_des = new AlertDialog.Builder(getActivity(), R.style.Theme_Scanword_style_dialog);

    List<String> items = new ArrayList<String>();
    items.add("Показать все");
    items.add("Только загруженные");

    builder_des
        .setSingleChoiceItems(items.toArray(new CharSequence[items.size()]),
            mCurrentSortType, new DialogInterface.OnClickListener() {

              @Override
              public void onClick(DialogInterface dialog, int which) {
                Log.v("SkanwordsFunc", "onClick change sort type dialog " + which);
                mCurrentSortType = which;
                mCurrentSortTypeChanged = true;

              }
            })
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            Log.v("SkanwordsFunc", "onClick accept sort type dialog " + mCurrentSortTypeChanged);

            if (mCurrentSortTypeChanged) {
              SmappsScanwords.getEventBus().dispatch(new SimpleEvent("UPDATE_ISSUES_LIST"));
            }

            mCurrentSortTypeChanged = false;
            setEmptyListCaption(getView());
          }
        });

    final AlertDialog alert = builder_des.create();
    alert.setCancelable(false);
    alert.show();
  }

  /**
   * Switches the tournament panel between table 1 (tab 0), table 2 (tab 1) and the rating view
   * (tab 2). Cached non-empty rows are shown directly, with selectTableTournament updated; an
   * empty cache triggers updateTurnamentList, which sets that field itself.
   */
  public void selectTourList(int indexTab) {

    switch (indexTab) {
      case 0:
        tourRateView.setVisibility(View.GONE);
        tournamentListView.setVisibility(ListView.VISIBLE);
        mSwipeRefreshLayoutTour.setVisibility(View.VISIBLE);
        if ((tournamentListData == null) || (tournamentListData.size() == 0)) {
          updateTurnamentList(1);
        } else {
          selectTableTournament = 1;
          if ((tournamentListData != null) && (tournamentListView != null) && (getActivity() != null)) {
            TournamentListDataAdapter boxAdapter = new TournamentListDataAdapter(getActivity(), tournamentListData, false);
            tournamentListView.setAdapter(boxAdapter);
          }
        }
        break;

      case 1:

        tourRateView.setVisibility(View.GONE);
        tournamentListView.setVisibility(ListView.VISIBLE);
        mSwipeRefreshLayoutTour.setVisibility(View.VISIBLE);

        if ((tournamentOpenListData == null) || (tournamentOpenListData.size() == 0)) {
          updateTurnamentList(2);
        } else {
          selectTableTournament = 2;
          if ((tournamentOpenListData != null) && (tournamentListView != null) && (getActivity() != null)) {
            TournamentListDataAdapter boxAdapter = new TournamentListDataAdapter(getActivity(), tournamentOpenListData, true);
            tournamentListView.setAdapter(boxAdapter);
          }
        }
        break;

      case 2:
        tourRateView.setVisibility(View.VISIBLE);
        tournamentListView.setVisibility(ListView.GONE);
        mSwipeRefreshLayoutTour.setVisibility(View.GONE);

        break;

    }

  }

  /**
   * Picks the empty-list caption from the sort type and the list type. Sort type 2 leaves the text
   * unchanged. With sort type 0, any list that is neither started nor finished gets the
   * no-connection text and also shows the update button.
   */
  protected void setEmptyListCaption(View v) {

    TextView emptyIssuesListLabel = (TextView) v.findViewById(R.id.emptyIssuesListLabel);

    switch (mCurrentSortType) {
      case 0: {
        if (getListType() == SkanwordsDataManager.TaskListType.STARTED_TASKS) {
          emptyIssuesListLabel.setText("У вас нет ни одного сканворда,\nкоторый начат но не решен.\n\nНачните разгадывать сканворд,\nи его выпуск появится тут.");
        } else if (getListType() == SkanwordsDataManager.TaskListType.FINISHED_TASKS) {
          emptyIssuesListLabel.setText("Вы пока что не закончили\nни одного сканворда.\n\nРазгадайте все слова в\nсканворде, и его выпуск\nпоявится тут.");
        } else {
          emptyIssuesListLabel.setText("Выпуски будут загружены,\nкогда появится соединение с Интернет.");
          MainMenuActivity.instance.showUpdateButton(true);
          SpinerControl(true, v);
        }
      }

      break;

      case 1: {
        if (getListType() == SkanwordsDataManager.TaskListType.ISSUE_TASKS) {
          emptyIssuesListLabel.setText("Список пуст.\nУ вас нет загруженных\nновых выпусков.");
        } else if (getListType() == SkanwordsDataManager.TaskListType.STARTED_TASKS) {
          emptyIssuesListLabel.setText("Список пуст.\nУ вас нет загруженных\nначатых выпусков.");
        } else {
          emptyIssuesListLabel.setText("Список пуст.\nУ вас нет загруженных\nрешенных выпусков.");
        }
      }

      break;

      case 2: {

      }

      break;

    }
  }

  public void setFragmentPosition(int fragmentPosition) {
    FragmentPosition = fragmentPosition;
  }

  public void setListType(SkanwordsDataManager.TaskListType listType) {
    this.listType = listType;
  }

  /**
   * Records visibility for the ALL_TASKS update filter before passing it on.
   */
  @Override
  public void setMenuVisibility(boolean visible) {
    mVisible = visible;
    super.setMenuVisibility(visible);
  }

  /**
   * Switches the countdown row between timer and daily bonus. It finds the row the same way as the
   * timer listener, and does nothing when the adapter has one section, the row is off screen or
   * there is no tomorrow set. The static flag is set so later ticks and rebinds keep the chosen
   * pane; a listener, when given, is attached to the row's everyButton.
   */
  public void setShowBodyEveryDay(final boolean visibility, final View.OnClickListener clickListener) {
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (mAdapter != null && mAdapter.getNumberOfSections() > 1) {
            View view = mIssuesList.getChildAt(1 - mIssuesList.getFirstVisiblePosition());
            TextView tView = null;
            if (view != null) {
              tView = (TextView) view.findViewById(R.id.txttimer);
            } else {
              return;
            }
            if (MainDataManager.getInstance().getSkanwordsDataManager().getTomorrowSet() == null
                || tView == null) {
              return;
            }
            body_time = (LinearLayout) view.findViewById(R.id.body_time);
            body_everyday_bonus = (LinearLayout) view.findViewById(R.id.body_everyday_bonus);
            if (visibility) {
              body_time.setVisibility(View.GONE);
              body_everyday_bonus.setVisibility(View.VISIBLE);
              everydaybonus = true;
              if (clickListener != null) {
                Button btn = (Button) view.findViewById(R.id.everyButton);
                btn.setOnClickListener(clickListener);
              }
            } else {
              body_time.setVisibility(View.VISIBLE);
              body_everyday_bonus.setVisibility(View.GONE);
              everydaybonus = false;
            }
          }
        }
      });
    }
  }

  @Override
  public void setSwipeRefreshLayout(CustomSwipeRefreshLayout swipeRefreshLayout) {
    super.setSwipeRefreshLayout(mSwipeRefreshLayout);
  }

  /**
   * Only false does anything: it ends the swipe refresh of the issues list. getActivity must be
   * non-null when this is called.
   */
  public void showDownloadingState(final boolean reloading) {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (getView() != null && reloading == false) {
          CustomSwipeRefreshLayout swipeRefreshLayout = (CustomSwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshLayout);

          if (swipeRefreshLayout != null) {
            swipeRefreshLayout.refreshComplete();
          }
        }
      }
    });
  }

  /**
   * Sets the error caption, swallowing any exception when the view is gone, then rebuilds the
   * list. With an empty list, setAdapter leaves the caption as set here; with a non-empty list,
   * the list replaces it.
   */
  public void showLoadingError() {
    Log.v("Skanwordsfunc", "show loading error");
    showDownloadingState(false);
    try {

      TextView emptyIssuesListLabel = (TextView) getView().findViewById(R.id.emptyIssuesListLabel);

      if (emptyIssuesListLabel != null) {

        emptyIssuesListLabel.setText("Произошла ошибка\nпри получении списка выпусков.\nПожалуйста, повторите попытку.");

        SpinerControl(true, getView());
        MainMenuActivity.instance.showUpdateButton(true);
      }
    } catch (NullPointerException e) {

    } catch (Exception e) {

    }
    setAdapter(false);
  }

  public void showRefreshState(boolean open) {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (!open) {
          MainMenuActivity.instance.SpinerControl(open);
        } else {
          MainMenuActivity.instance.SpinerControl(open);
        }

      }
    });
  }

  /**
   * Shows the message in an in-layout toast: a 500 ms fade in, a 3000 ms hold through the
   * fade-out's start delay, a 500 ms fade out, then the view is hidden, about four seconds in all.
   * toastBody exists only after viewWillAppear.
   */
  public void showToastMessage(final String message) {
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          toastBody.setAlpha(0);
          toastBody.setVisibility(View.VISIBLE);

          toastLabel.setText(message);

          ObjectAnimator fadeIn = ObjectAnimator.ofFloat(toastBody, "alpha", 0, 1);
          fadeIn.setDuration(500);
          AnimatorSet fadeInSet = new AnimatorSet();
          fadeInSet.play(fadeIn);

          fadeInSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              super.onAnimationEnd(animation);

              ObjectAnimator fadeOut = ObjectAnimator.ofFloat(toastBody, "alpha", 1, 0);
              fadeOut.setDuration(500);
              fadeOut.setStartDelay(3000);
              AnimatorSet fadeOutSet = new AnimatorSet();
              fadeOutSet.play(fadeOut);
              fadeOutSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                  super.onAnimationEnd(animation);

                  toastBody.setVisibility(View.GONE);
                }
              });

              fadeOutSet.start();
            }
          });
          fadeInSet.start();
        }
      });
    }
  }

  /**
   * Lets any thread, such as an event-bus callback, rebuild the list. The work is posted to the UI
   * thread and skipped when the fragment has no activity.
   */
  public void update(final boolean scrollToTop) {
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          setAdapter(scrollToTop);
        }
      });
    }
  }

  /**
   * Sets the tournament buttons from the stored flags. Without LOAD_PACK_TOUR only the load button
   * shows. Once the pack is loaded its name is shown, the create button appears only without
   * ZAY_CREATE, and the move view appears only with TOUR_START. Any exception, such as a missing
   * manager, is logged and leaves the views as they were.
   */
  public void updateControlsView() {
    try {
      Log.w("updateControlsView", String.valueOf(getTournametManeger().getStatus().toString()));
      getTournametManeger().getStatusList();

      // проверяем был ли загружен турнирной пакет
      if (!getTournametManeger().getStatusList("LOAD_PACK_TOUR")) {

        btnLoadTourPack.setVisibility(View.VISIBLE);
        btnCreateTournament.setVisibility(View.GONE);
        moveTourView.setVisibility(View.GONE);
        labelTournamenName.setText("не загружен");

      } else {

        btnLoadTourPack.setVisibility(View.GONE);
        btnCreateTournament.setVisibility(View.GONE);
        moveTourView.setVisibility(View.GONE);
        labelTournamenName.setText(getTournametManeger().skanwordsSetInfo
            .getDisplayName());

        // если нет заявки на создание турнира
        if (!getTournametManeger().getStatusList("ZAY_CREATE")) {
          btnCreateTournament.setVisibility(View.VISIBLE);
        }
        if (mTournametManeger.getStatusList("TOUR_START")) {
          moveTourView.setVisibility(View.VISIBLE);
        }
      }

    } catch (Exception e) {
      Log.w("updateControlsView", "" + e);
    }
  }

  public void updateSetInfoRow() {
  }

  /**
   * Requests one server table. The table number is one more than the request type sent, so
   * updateTurnamentList(2) sends type 1 and fills tournamentOpenListData. The reply is handled on
   * the UI thread and always ends the tournament swipe refresh.
   */
  public void updateTurnamentList(final int index) {

    selectTableTournament = index;

    final int tour_type = selectTableTournament - 1;

    final Activity gAct = getActivity();
    MainNetworkManager.getInstance().tourOpenListTournament(
        tour_type,
        new MainNetworkManager.iTournament() {

          @Override
          public void onTournamentData(final TournamentData tours) {
            if (gAct != null) {
              gAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  if (tours != null) {

                    // A positive current tour id from the server lets deleteOldPackTour replace
                    // local state that belongs to an earlier tour.
                    if (tours.getCurrentTourId() > 0) {
                      deleteOldPackTour(tours.getCurrentTourId());
                    }

                    if (tour_type == 0) {
                      // For table 1, the user's own tournament is found by scanning both player
                      // ids of each row. With none found and the pack loaded, the create button
                      // returns.
                      tournamentListData = tours.getTournament();

                      if (tournamentListData != null) {
                        isTournament = 0;
                        int myIDUser = MainDataManager.getInstance().getUserData().getId();
                        for (Tournament t : tournamentListData) {
                          if ((t.getUser_1().intValue() == myIDUser) || (t.getUser_2().intValue() == myIDUser)) {
                            isTournament = t.getId();
                            btnCreateTournament.setVisibility(View.GONE);
                          }
                        }

                        if ((isTournament == 0) && (getTournametManeger() != null) && (getTournametManeger().getLoadingTour() != 0)) {
                          btnCreateTournament.setVisibility(View.VISIBLE);
                        }

                        try {
                          if ((tournamentListData != null) && (tournamentListView != null) && (getActivity() != null)) {
                            TournamentListDataAdapter boxAdapter = new TournamentListDataAdapter(getActivity(), tournamentListData, false);
                            tournamentListView.setAdapter(boxAdapter);
                          }
                        } catch (Exception e) {
                          Log.w("updateTurnamentList", "Потеря фокуса екрана");
                        }
                      }


                    } else if (tour_type == 1) {
                      tournamentOpenListData = tours.getTournament();

                      if ((tournamentOpenListData != null) && (tournamentListView != null) && (getActivity() != null)) {
                        TournamentListDataAdapter boxAdapter = new TournamentListDataAdapter(getActivity(), tournamentOpenListData, true);
                        tournamentListView.setAdapter(boxAdapter);
                      }
                    }


                    // No own tournament in table 1 and no tour id for the user on the server also
                    // bring back the create button.
                    if ((isTournament == 0) && (tours.getMyTourId() == null)) {
                      btnCreateTournament.setVisibility(View.VISIBLE);
                    }

                    // начался ли тур?
                    if (((getTournametManeger() != null) && (getTournametManeger().getTourCurrent() != null) && (getTournametManeger().getTourCurrent().winerID != 0))
                        || tours.getMyTourId().intValue() != 0) {
                      if (tours.getMyTourData() != null) {

                      }

                      // A tour counts as started when the current local tour has a winner or the
                      // server reports a nonzero tour id for the user. It is added locally only
                      // when no current tour exists, the pack is loaded and the tour list has no
                      // entry for that difficulty, so one started tour is not added twice.
                      final Tournament myTour = tours.getMyTourData();
                      // Проверим запускали ли туровой пак сканворда?
                      if ((getTournametManeger() != null) &&
                          (getTournametManeger().getTourCurrent() == null) &&
                          (getTournametManeger().getLoadingTour() != 0) &&

                          ((getTournametManeger().tourList == null) ||
                              ((getTournametManeger().tourList != null) && getTournametManeger().tourList.get(myTour.getDiff()) == null))
                          ) {
                        getTournametManeger().addTour(
                            myTour.getUser_1(),
                            myTour.getUser_2(),
                            myTour.getUser_1_Name(),
                            myTour.getUser_2_Name(),
                            String.valueOf(myTour.getUser_1_data().getAvatar()),
                            String.valueOf(myTour.getUser_2_data().getAvatar()),
                            myTour.getId(),
                            myTour.getDiff()

                        );


                        getTournametManeger().setStatus(StatusTour.TOUR_START, true);
                        getTournametManeger().saveTour(getTournametManeger());

                        updateControlsView();
                      }
                    }
                    mSwipeRefreshLayoutTour.refreshComplete();
                  } else {
                    isTournament = 0;
                    mSwipeRefreshLayoutTour.refreshComplete();
                  }
                }
              });

            }

          }

          @Override
          public void onTournaments(List<Tournament> tournamentData) {

          }
        }
    );

  }

  /**
   * Event carrying one set and its progress. The setters return the event so it can be built in
   * one chained expression; progress stays -1 until it is set.
   */
  public class SetDownloadEvent extends SimpleEvent {
    private SkanwordsSetInfo mSetInfo = null;
    private int progress = -1;

    public SetDownloadEvent(String ID) {
      super(ID);
    }

    public int getProgress() {
      return progress;
    }

    public SkanwordsSetInfo getSetInfo() {
      return mSetInfo;
    }

    public SetDownloadEvent setProgress(int progress) {
      this.progress = progress;

      return this;
    }

    public SetDownloadEvent setSetInfo(SkanwordsSetInfo setInfo) {
      mSetInfo = setInfo;

      return this;
    }
  }

  /**
   * Rating list. A blank item is put in front of the given rows, so position 0 is the statistics
   * header and positions 1 to n are tournaments. Views are always inflated anew, since the header
   * and the rows use different layouts and no view type count is declared.
   */
  public class TournamentListRateDataAdapter extends BaseAdapter {

    Context ctx;
    LayoutInflater lInflater;
    List<TournametItem> tRateListData;


    /**
     * True when the string parses as an int. Numeric avatar values are drawn with
     * PhoneMemory.generateAvatarBitmap, and any other value longer than two characters is loaded
     * as a URL.
     */
    private boolean isDigit(String str) {
      try {
        Integer.parseInt(str);
      } catch (NumberFormatException nfe) {
        return false;
      }

      return true;
    }

    TournamentListRateDataAdapter(Context context, List<TournametItem> tRateList) {
      ctx = context;
      tRateListData = new ArrayList<TournametItem>();
      tRateListData.add(new TournametItem());
      tRateListData.addAll(tRateList);
      lInflater = (LayoutInflater) ctx
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
      return tRateListData.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
      return tRateListData.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
      return position;
    }

    TournametItem getProduct(int position) {
      return ((TournametItem) getItem(position));
    }

    List<TournametItem> getBox() {
      ArrayList<TournametItem> box = new ArrayList<TournametItem>();
      for (TournametItem p : tRateListData) {

      }
      return box;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

      View view;

      if (position == 0) {
        view = lInflater.inflate(R.layout.item_tournament_rate_stat, parent, false);

        // Statistics come from the network manager's rating map; a missing key shows as "null"
        // through String.valueOf.
        Map<String, Integer> rateTour = MainNetworkManager.getInstance().getTourRate();

        TextView labelRateTourStartView = ((TextView) view.findViewById(R.id.labelRateTourStartView));
        TextView labelRateTourFinishView = ((TextView) view.findViewById(R.id.labelRateTourFinishView));
        TextView labelRateTourEscapeView = ((TextView) view.findViewById(R.id.labelRateTourEscapeView));
        TextView labelRateTourWinView = ((TextView) view.findViewById(R.id.labelRateTourWinView));
        TextView labelRateTourScoreView = ((TextView) view.findViewById(R.id.labelRateTourScoreView));

        labelRateTourStartView.setText(String.valueOf(rateTour.get("tourStart")));
        labelRateTourFinishView.setText(String.valueOf(rateTour.get("tourFinish")));
        labelRateTourEscapeView.setText(String.valueOf(rateTour.get("tourEscape")));
        labelRateTourWinView.setText(String.valueOf(rateTour.get("tourWin")));
        labelRateTourScoreView.setText(String.valueOf(rateTour.get("tourScore")));


      } else {
        view = lInflater.inflate(R.layout.item_tournament_rate, parent, false);

        TournametItem p = getProduct(position);

        TextView labelName1 = ((TextView) view.findViewById(R.id.labelName1));

        TextView labelName2 = ((TextView) view.findViewById(R.id.labelName2));

        CircleImageView imageAvatar1 = (CircleImageView) view.findViewById(R.id.imageAvatar1);
        CircleImageView imageAvatar2 = (CircleImageView) view.findViewById(R.id.imageAvatar2);

        TextView labelWinView = (TextView) view.findViewById(R.id.labelWinView);
        TextView labelLoseView = (TextView) view.findViewById(R.id.labelLoseView);
        TextView labelUnknownView = (TextView) view.findViewById(R.id.labelUnknownView);



        labelName1.setText(p.userName1);
        labelName2.setText(p.userName2);


        String ava1 = p.userAva1;
        // A null avatar, or one of two characters or fewer, falls back to the default image; for
        // example, "7" gives the default and "123" a generated bitmap.
        if ((ava1 != null) && (ava1.length() > 2)) {
          if (isDigit(ava1)) {
            imageAvatar1.setImageDrawable(PhoneMemory.generateAvatarBitmap(getContext(), ava1));
          } else {
            UrlImageViewHelper.setUrlDrawable(imageAvatar1, ava1, R.drawable.avatar);
          }
        } else {
          imageAvatar1.setImageResource(R.drawable.avatar);
        }

        String ava2 = p.userAva2;
        if ((ava2 != null) && (ava2.length() > 2)) {
          if (isDigit(ava2)) {
            imageAvatar2.setImageDrawable(PhoneMemory.generateAvatarBitmap(getContext(), ava2));
          } else {
            UrlImageViewHelper.setUrlDrawable(imageAvatar2, ava2, R.drawable.avatar);
          }
        } else {
          imageAvatar2.setImageResource(R.drawable.avatar);
        }


        // Winner id: the user's own id shows a win, any other positive id a loss, -1 the user
        // leaving and -2 the opponent leaving; 0 changes no label.
        if (myID == p.winerID) {
          labelWinView.setVisibility(View.VISIBLE);
          labelLoseView.setVisibility(View.INVISIBLE);
          labelUnknownView.setVisibility(View.INVISIBLE);
        } else if ((myID != p.winerID) && (p.winerID > 0)) {
          labelWinView.setVisibility(View.INVISIBLE);
          labelLoseView.setVisibility(View.VISIBLE);
          labelUnknownView.setVisibility(View.INVISIBLE);
        } else if (p.getWinerID() < 0) {
          labelWinView.setVisibility(View.INVISIBLE);
          labelLoseView.setVisibility(View.INVISIBLE);
          labelUnknownView.setVisibility(View.INVISIBLE);
          if (p.winerID == -1) {
            labelWinView.setVisibility(View.INVISIBLE);
            labelLoseView.setVisibility(View.INVISIBLE);
            labelUnknownView.setVisibility(View.VISIBLE);
            labelUnknownView.setText("Вы вышли с турнира");
          } else if (p.winerID == -2) {
            labelWinView.setVisibility(View.INVISIBLE);
            labelLoseView.setVisibility(View.INVISIBLE);
            labelUnknownView.setVisibility(View.VISIBLE);
            labelUnknownView.setText("Противник вышел с турнира");
          }
        }


        // Rows alternate colours by position; the first tournament row, at position 1, gets
        // item_list_next.
        if (position % 2 == 0) {
          view.setBackgroundColor(ctx.getResources().getColor(R.color.item_list_back));
        } else {
          view.setBackgroundColor(ctx.getResources().getColor(R.color.item_list_next));
        }
      }
      return view;
    }


  }

  /**
   * Tournament table. Views are recycled, so visibilities are set on each bind rather than left to
   * the layout. For the open table, flagged by isOpenTour, the control block and both avatars are
   * hidden.
   */
  public class TournamentListDataAdapter extends BaseAdapter {

    Context ctx;
    LayoutInflater lInflater;
    List<Tournament> tListData;
    boolean isOpenTour = false;


    private boolean isDigit(String str) {
      try {
        Integer.parseInt(str);
      } catch (NumberFormatException nfe) {
        return false;
      }

      return true;
    }

    TournamentListDataAdapter(Context context, List<Tournament> tList, boolean openListData) {
      ctx = context;
      tListData = tList;
      isOpenTour = openListData;
      lInflater = (LayoutInflater) ctx
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // кол-во элементов
    @Override
    public int getCount() {
      return tListData.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
      return tListData.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
      return position;
    }

    Tournament getProduct(int position) {
      return ((Tournament) getItem(position));
    }

    List<Tournament> getBox() {
      ArrayList<Tournament> box = new ArrayList<Tournament>();
      for (Tournament p : tListData) {

      }
      return box;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

      // используем созданные, но не используемые view
      View view = convertView;
      // An inflated view is reused, so the listeners and visibilities set below replace those of
      // the row it showed before.
      if (view == null) {
        view = lInflater.inflate(R.layout.item_tournament, parent, false);
      }

      final Tournament p = getProduct(position);

      final ImageButton btnCansel = (ImageButton) view.findViewById(R.id.btnCansel);
      final Button btnSuccess = (Button) view.findViewById(R.id.btnSuccess);
      final Button btnStartTour = (Button) view.findViewById(R.id.btnStartTour);

      final TextView labelDiffView = (TextView) view.findViewById(R.id.labelDiffView);
      TextView labelDiffTextView = (TextView) view.findViewById(R.id.labelDiffTextView);
      TextView labelRateHintView = (TextView) view.findViewById(R.id.labelRateHintView);

      TextView labelName1 = ((TextView) view.findViewById(R.id.labelName1));

      TextView labelUserName = ((TextView) view.findViewById(R.id.labelUserName));
      TextView labelVS = (TextView) view.findViewById(R.id.labelVS);
      TextView labelNameTourView = (TextView) view.findViewById(R.id.labelNameTourView);

      CircleImageView imageAvatar1 = (CircleImageView) view.findViewById(R.id.imageAvatar1);
      CircleImageView imageAvatar2 = (CircleImageView) view.findViewById(R.id.imageAvatar2);

      LinearLayout controltour = (LinearLayout) view.findViewById(R.id.body_controltour);

      // Each button's tag holds the row position; the cancel and start handlers read it back to
      // remove that row from tournamentListData.
      btnCansel.setTag(position);
      btnSuccess.setTag(position);
      btnStartTour.setTag(position);

      final int tourID = p.getId();
      final int tourDiff = p.getDiff();

      btnStartTour.setVisibility(View.GONE);

      // Difficulty is stored from 0 and shown from 1, with star text from the manager when one
      // exists.
      labelDiffView.setText(String.valueOf(p.getDiff() + 1));
      if (mTournametManeger != null) {
        labelDiffTextView.setText(" (" + mTournametManeger.getDiffStar(p.getDiff()) + ")");
      } else {
        labelDiffTextView.setText("");
      }
      if (p.getRateHintVal() == 0) {
        labelRateHintView.setText("нет");
      } else {
        labelRateHintView.setText(String.valueOf(p.getRateHintVal()));
      }
      labelName1.setText(p.getUser_1_Name());

      String ava1 = p.getUser_1_data().getAvatar();
      if ((ava1 != null) && (ava1.length() > 2)) {
        if (isDigit(ava1)) {
          imageAvatar1.setImageDrawable(PhoneMemory.generateAvatarBitmap(getContext(), ava1));
        } else {
          UrlImageViewHelper.setUrlDrawable(imageAvatar1, ava1, R.drawable.avatar);
        }
      } else {
        imageAvatar1.setImageResource(R.drawable.avatar);
      }


      // A positive second player id shows the versus label, the name and the avatar; 0 means the
      // place is free.
      if (p.getUser_2() > 0) {
        labelVS.setVisibility(View.VISIBLE);
        labelUserName.setVisibility(View.VISIBLE);
        imageAvatar2.setVisibility(View.VISIBLE);
        labelNameTourView.setVisibility(View.GONE);

        labelVS.setText(" против ");
        labelUserName.setText(p.getUser_2_Name());
        String ava2 = p.getUser_2_data().getAvatar();
        if ((ava2 != null) && (ava2.length() > 2)) {
          if (isDigit(ava2)) {
            imageAvatar2.setImageDrawable(PhoneMemory.generateAvatarBitmap(getContext(), ava2));
          } else {
            UrlImageViewHelper.setUrlDrawable(imageAvatar2, ava2, R.drawable.avatar);
          }
        } else {
          imageAvatar2.setImageResource(R.drawable.avatar);
        }
      } else {
        labelVS.setVisibility(View.GONE);
        labelUserName.setVisibility(View.GONE);
        imageAvatar2.setVisibility(View.GONE);
      }

      // When a tour name is present it is shown in brackets, and the versus label reads waiting
      // until a second player joins; once one has joined, the name is hidden again.
      if (p.nameTour != null) {

        if ((p.nameTour != null) && !p.nameTour.equals("")) {
          labelNameTourView.setText(" (" + p.nameTour + ")");
        } else {
          labelNameTourView.setText("");
        }


        labelVS.setVisibility(View.VISIBLE);
        labelNameTourView.setVisibility(View.VISIBLE);

        if (p.getUser_2() == 0) {
          labelVS.setText(" ожидает...");
        } else {
          labelNameTourView.setVisibility(View.GONE);
        }
      }


      // проверяем есть ли Вы в туре (не важно первый второй по очереди)
      if (isTournament > 0) {
        // When the user is in some tournament, only rows naming the user show cancel, and only the
        // creator sees start once an opponent has joined. Otherwise no buttons show until the pack
        // is loaded; after that, accept appears on rows with a free second place.
        int myIDUser = MainDataManager.getInstance().getUserData().getId();

        // есть ли вы в списке
        if ((p.getUser_1().intValue() != myIDUser) && (p.getUser_2().intValue() != myIDUser)) {
          btnCansel.setVisibility(View.GONE);
          btnSuccess.setVisibility(View.GONE);
        } else {
          btnCansel.setVisibility(View.VISIBLE);
          btnSuccess.setVisibility(View.GONE);
          if ((p.getUser_1().intValue() == myIDUser) && (p.getUser_2().intValue() > 0)) {
            btnStartTour.setVisibility(View.VISIBLE);
          } else {
            btnStartTour.setVisibility(View.GONE);
          }
        }

      } else {

        // турнирный выпуск не загружен
        if ((getTournametManeger() != null) && (getTournametManeger().getLoadingTour() == 0)) {
          btnCansel.setVisibility(View.GONE);
          btnSuccess.setVisibility(View.GONE);
          btnStartTour.setVisibility(View.GONE);

        } else {

          btnCansel.setVisibility(View.GONE);
          // если тур свободен
          if (p.getUser_2().intValue() == 0) {
            btnSuccess.setVisibility(View.VISIBLE);
          } else {
            btnSuccess.setVisibility(View.GONE);
          }
        }
      }

      if (isOpenTour == true) {
        controltour.setVisibility(View.GONE);
        imageAvatar1.setVisibility(View.GONE);
        imageAvatar2.setVisibility(View.GONE);


      }

      // The activity is captured while binding so network replies can post to it later.
      final Activity act = getActivity();
      // принятие заявки на турнир
      btnSuccess.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Log.w("clickSuccess", "setOnClickListener");

          btnCreateTournament.setVisibility(View.GONE);
          // Accepting needs a loaded tour pack and a difficulty the user has not played yet.
          // Request type 2 sends the tour id and the current tour id. On success the reply becomes
          // table 1, isTournament becomes this tour, and ZAY_CONNECT is saved. The create button
          // is hidden while waiting and shown again on error.
          mTournametManeger = MainDataManager.getInstance().getTournametManeger(false);

          if ((mTournametManeger == null) || (mTournametManeger.skanwordsSetInfo == null)) {
            showToastMessage("Для участия, загрузите турнирный выпуск");

          } else if (mTournametManeger.isOpenTourList(tourDiff)) {
            showToastMessage("Вы уже играли в сложность №" + String.valueOf(tourDiff + 1));
          } else {

            List<NameValuePair> paramsNVP = new ArrayList<NameValuePair>();
            paramsNVP.add(new BasicNameValuePair("idTour", String.valueOf(tourID)));
            paramsNVP.add(new BasicNameValuePair("currentTourId", String.valueOf(mTournametManeger.currentTourId)));

            MainNetworkManager.getInstance().tourCreateTournament(
                2,
                paramsNVP,
                new MainNetworkManager.iTournament() {

                  @Override
                  public void onTournamentData(TournamentData tournamentData) {

                  }

                  @Override
                  public void onTournaments(final List<Tournament> data) {
                    act.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {

                        if (data != null) {
                          if ((data.size() > 0) && (data.get(0).getErrorMessage() != null)) {
                            showToastMessage(data.get(0).getErrorMessage());
                            btnCreateTournament.setVisibility(View.VISIBLE);
                          } else {
                            btnCreateTournament.setVisibility(View.GONE);
                            tournamentListData = data;
                            isTournament = tourID;


                            if ((tournamentListData != null) && (tournamentListView != null) && (getActivity() != null)) {
                              TournamentListDataAdapter boxAdapter = new TournamentListDataAdapter(getActivity(), tournamentListData, false);
                              tournamentListView.setAdapter(boxAdapter);
                            }
                            mTournametManeger.setStatus(StatusTour.ZAY_CONNECT, true);
                            mTournametManeger.saveTour(mTournametManeger);

                            showToastMessage("Заявка на турнир принята");

                          }
                        } else {
                          showToastMessage("Какаято странная ошибка (");
                          btnCreateTournament.setVisibility(View.VISIBLE);
                        }
                      }
                    });

                  }
                }
            );

          }
        }
      });

      // Отменить заявку на турнир
      btnCansel.setOnClickListener(new View.OnClickListener() {
        // Cancels the user's application. The row is removed and the create button shown before
        // the request is sent, so the list reacts at once. Request type 1 is sent; a leading error
        // entry in the reply is shown and dropped before the rest replaces table 1. isTournament
        // is recomputed, ZAY_CREATE is cleared only when the user is left in no tournament, and
        // ZAY_CONNECT and TOUR_START are always cleared and saved.
        @Override
        public void onClick(View v) {
          Log.w("clickCansel", "setOnClickListener");

          mTournametManeger = MainDataManager.getInstance().getTournametManeger(false);

          if (mTournametManeger != null) {

            // сливаем список
            try {
              tournamentListData.remove(Integer.parseInt(String.valueOf(v.getTag())));
            } catch (Exception e) {

            }
            isTournament = 0;
            btnCreateTournament.setVisibility(View.VISIBLE);


            List<NameValuePair> paramsNVP = new ArrayList<NameValuePair>();
            paramsNVP.add(new BasicNameValuePair("idTour", String.valueOf(tourID)));


            MainNetworkManager.getInstance().tourCreateTournament(
                1,
                paramsNVP,
                new MainNetworkManager.iTournament() {

                  @Override
                  public void onTournamentData(TournamentData tournamentData) {

                  }

                  @Override
                  public void onTournaments(final List<Tournament> data) {
                    act.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {

                        if (data != null) {

                          if ((data.size() > 0) && (data.get(0).getErrorMessage() != null)) {
                            showToastMessage(data.get(0).getErrorMessage());
                            data.remove(0);
                          }
                          btnCreateTournament.setVisibility(View.VISIBLE);
                          tournamentListData = data;

                          isTournament = 0;
                          int myIDUser = MainDataManager.getInstance().getUserData().getId();
                          for (Tournament t : tournamentListData) {
                            if ((t.getUser_1().intValue() == myIDUser) || (t.getUser_2().intValue() == myIDUser)) {
                              isTournament = t.getId();
                              btnCreateTournament.setVisibility(View.GONE);
                            }
                          }

                          if (isTournament > 0) {

                            btnCreateTournament.setVisibility(View.GONE);
                          }


                          if ((tournamentListData != null) && (tournamentListView != null) && (getActivity() != null)) {
                            TournamentListDataAdapter boxAdapter = new TournamentListDataAdapter(getActivity(), tournamentListData, false);
                            tournamentListView.setAdapter(boxAdapter);
                          }

                          if (isTournament == 0) {
                            mTournametManeger.setStatus(StatusTour.ZAY_CREATE, false);
                          }
                          mTournametManeger.setStatus(StatusTour.ZAY_CONNECT, false);
                          mTournametManeger.setStatus(StatusTour.TOUR_START, false);
                          mTournametManeger.saveTour(mTournametManeger);
                          showToastMessage("Заявка отменена");

                          updateControlsView();
                        } else {
                          showToastMessage("Какаято странная ошибка (");
                        }
                      }
                    });

                  }
                }
            );
          }

        }
      });

      // Старт турнира
      btnStartTour.setOnClickListener(new View.OnClickListener() {
        // Starts a tournament the user created. The tag index must be below the list size. The row
        // is removed before request type 3 is sent and kept aside, so an error reply puts it back
        // with its second place emptied. An empty reply, or one without a request field, shows a
        // status error; "start_tour_ok" adds the tour locally, sets TOUR_START and shows the move
        // view.
        @Override
        public void onClick(View v) {
          mTournametManeger = MainDataManager.getInstance().getTournametManeger(false);

          if (mTournametManeger != null) {
            btnCreateTournament.setVisibility(View.GONE);
            int index = Integer.valueOf(String.valueOf(v.getTag()));

            if (index + 1 <= tournamentListData.size()) {
              final Tournament myTour = tournamentListData.get(index);

              List<NameValuePair> paramsNVP = new ArrayList<NameValuePair>();
              paramsNVP.add(new BasicNameValuePair("idTour", String.valueOf(tourID)));
              paramsNVP.add(new BasicNameValuePair("currentTourId", String.valueOf(mTournametManeger.currentTourId)));

              // сливаем список
              final Tournament myZay = tournamentListData.remove(index);

              MainNetworkManager.getInstance().tourCreateTournament(
                  3,
                  paramsNVP,
                  new MainNetworkManager.iTournament() {

                    @Override
                    public void onTournamentData(TournamentData tournamentData) {

                    }

                    @Override
                    public void onTournaments(final List<Tournament> data) {
                      act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                          if (data != null) {


                            if ((data.size() == 0) || (data.get(0).getRequest() == null)) {
                              showToastMessage("Ошибка ответа сервера: status=0");

                            } else {
                              // при ошибке возвращаем заявку в список
                              if ((data != null) && (data.size() > 0) && (data.get(0).getErrorMessage() != null)) {
                                myZay.user_2 = 0;
                                myZay.user_2_data = new UserTournament();
                                tournamentListData.add(myZay);

                                if ((tournamentListData != null) && (tournamentListView != null) && (getActivity() != null)) {
                                  TournamentListDataAdapter boxAdapter = new TournamentListDataAdapter(getActivity(), tournamentListData, false);
                                  tournamentListView.setAdapter(boxAdapter);
                                }
                                showToastMessage(data.get(0).getErrorMessage());
                              }

                              if ((data.get(0).getRequest() != null) && (data.get(0).getRequest().equals("start_tour_ok"))) {
                                mTournametManeger.addTour(
                                    myTour.getUser_1(),
                                    myTour.getUser_2(),
                                    myTour.getUser_1_Name(),
                                    myTour.getUser_2_Name(),
                                    String.valueOf(myTour.getUser_1_data().getAvatar()),
                                    String.valueOf(myTour.getUser_2_data().getAvatar()),
                                    myTour.getId(),
                                    myTour.getDiff()

                                );

                                mTournametManeger.saveTour(mTournametManeger);

                                moveTourView.setVisibility(View.VISIBLE);
                                mTournametManeger.setStatus(StatusTour.TOUR_START, true);
                                mTournametManeger.saveTour(mTournametManeger);


                                showToastMessage("Ваш турнир начался");
                              }
                            }
                          } else {
                            showToastMessage("Какаято странная ошибка (");
                          }
                        }
                      });
                    }
                  }
              );
            }

          }
        }
      });

      return view;
    }

  }

  /**
   * Sectioned adapter for the issues list. It has two sections when an ISSUE_TASKS list has a
   * tomorrow set or a STARTED_TASKS list has a last-played scanword; section 0 then holds one
   * special row (countdown or last started) and section 1 the sets. In the sets section the rows
   * run: previous-page row, one-list row, set rows, next-page row, and every row except the sets
   * is optional. Page rows need ISSUE_TASKS while the one-list row needs another type, so the two
   * never appear together.
   */
  @SuppressLint("UseSparseArrays")
  protected static class SetsAdapter extends ArraySectionedListAdapter<SkanwordsSetInfo> {
    private boolean buildForVip = false;
    public boolean hasOneList = false;
    /**
     * Maps each set id to the last row view bound for it. setDownloadEvent and updateProgressView
     * find rows through it, so any view it returns may since have been recycled for another set.
     */
    private volatile Map<Integer, View> setsRowViews = new HashMap<Integer, View>();
    private Context mContext;
    private List<SkanwordsSetInfo> objectsList;
    private final int resourceId;
    private int mCurrentSortType;
    private final ItemAction itemAction;
    private SkanwordsDataManager.TaskListType listType;

    public SetsAdapter(Context context, int resourceId, List<SkanwordsSetInfo> objects, ItemAction itemAction,
                       SkanwordsDataManager.TaskListType listType, int currentSortType) {
      super(context, resourceId, objects);
      mContext = context;
      objectsList = objects;
      this.resourceId = resourceId;
      mCurrentSortType = currentSortType;
      this.itemAction = itemAction;
      this.listType = listType;
      hasOneList = oneList();
      buildForVip = MainDataManager.getInstance().getUserData() != null
          && MainDataManager.getInstance().getUserData().isVip();
    }

    private void customizeOtherPageRow(View view, boolean next) {
      TextView otherPageLabel = (TextView) view.findViewById(R.id.otherPageLabelText);
      if (next) {
        otherPageLabel.setText("[ Показать следующие выпуски ]");
      } else {
        otherPageLabel.setText("[ Показать новые выпуски ]");
      }
    }

    /**
     * Turns a flat list position into a set by walking the sections, each counting one header plus
     * its rows. Example with two sections and one row in section 0: positions 0 and 1 are that
     * header and row, position 2 is section 1's header, and position 3 becomes row 0 of section 1.
     */
    private SkanwordsSetInfo getItemForPosition(int position) {
      int offset = 0;
      for (int section = 0; section < getNumberOfSections(); section++) {
        if (position < getNumberOfRowsInSection(section) + 1 + offset) {
          return getScanwordSetInfoForRowAndSection(position - offset - 1, section);
        }
        offset += getNumberOfRowsInSection(section) + 1;
      }
      return null;
    }

    /**
     * Page rows exist only for ISSUE_TASKS, when the data manager reports that page and the list
     * is unsorted.
     */
    private boolean isPageAvailable(boolean next) {
      return listType == SkanwordsDataManager.TaskListType.ISSUE_TASKS
          && MainDataManager.getInstance().getSkanwordsDataManager().isPageAvailable(next) && mCurrentSortType == 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
      return false;
    }

    @Override
    protected void bindRowViewInSection(Context context, int section, int row, View view) {
      int viewType = getViewTypeForRowInSection(section, row);
      if (viewType == 1) {
        buildRowScanwordSetInfo(view, getScanwordSetInfoForRowAndSection(row, section));
      }
      if (viewType == TYPE_ROW_TIMER_VIEW) {
        try {
          SkanwordsSetInfo item = getItem(0);
          if (item != null) {
            buildRowScanwordSetInfo(view, item);
          }
        } catch (Exception e) {
          Log.v("SkanwordsMenuIssuesList", "bindRowViewInSection type=4, " + e);
        }
      }
      if (viewType == TYPE_ROW_OTHER_PAGE_VIEW) {
        // Row 0 of the sets section is the previous-page row, so any other page row reads as next.
        customizeOtherPageRow(view, row != 0);
      }
      if (viewType == TYPE_ROW_LAST_SOLVED_VIEW) {
        SkanwordsDayListActivity.SkanwordsTasksAdapter.buildRowViewForScanword(view,
            MainDataManager.getInstance().getSkanwordsDataManager().getLastPlayedSkanword());
      }
    }

    @Override
    protected void bindSectionView(Context context, int section, View view) {
      view.setClickable(true);
      if (getNumberOfSections() > 1 && section == 0) {
        if (getViewTypeForRowInSection(section, 0) != TYPE_ROW_TIMER_VIEW && view.findViewById(R.id.setLabel) != null) {
          TextView setLabel = (TextView) view.findViewById(R.id.setLabel);
          setLabel.setText("Последний начатый:");
          setLabel.setTextColor(mContext.getResources().getColor(R.color.days_item_color));
          setLabel.setBackgroundColor(mContext.getResources().getColor(R.color.item_listtop));
        }
      } else if (view.findViewById(R.id.setLabel) != null) {
        TextView setLabel = (TextView) view.findViewById(R.id.setLabel);
        setLabel.setText("Выпуски сканвордов от:");
        setLabel.setTextColor(mContext.getResources().getColor(R.color.days_item_color));
        setLabel.setBackgroundColor(mContext.getResources().getColor(R.color.item_listtop));
      }
    }

    /**
     * Fills one row. A null view means the stored view for the set is used, and nothing happens
     * when none is stored. A view with a timer is the countdown row; any other view is a set row,
     * which is stored in setsRowViews and shown as downloaded, downloading or not yet downloaded.
     */
    public void buildRowScanwordSetInfo(View view, final SkanwordsSetInfo info) {
      if (view == null) {
        View storedView = setsRowViews.get(info.getId());
        if (storedView == null) {
          return;
        }
        view = storedView;
      }
      if (info != null) {
        // The daily bonus pane and its listener are put back on each bind while the shared flag is
        // set.
        if (view.findViewById(R.id.txttimer) != null) {
          if (SkanwordsMenuIssuesList.everydaybonus) {
            SkanwordsMenuIssuesList.body_time = (LinearLayout) view.findViewById(R.id.body_time);
            SkanwordsMenuIssuesList.body_everyday_bonus = (LinearLayout) view.findViewById(R.id.body_everyday_bonus);
            SkanwordsMenuIssuesList.body_time.setVisibility(View.GONE);
            SkanwordsMenuIssuesList.body_everyday_bonus.setVisibility(View.VISIBLE);
            view.findViewById(R.id.everyButton).setOnClickListener(everydayBonusClick);
          }
          TextView timerView = (TextView) view.findViewById(R.id.txttimer);
          long timeTillTomorrowIssue = MainDataManager.getInstance().getSkanwordsDataManager().timeTillTomorrowIssue();
          timerView.setText((timeTillTomorrowIssue > 0) ? Utils.secondsToTimerType(timeTillTomorrowIssue) : "Готово");
          ((TextView) view.findViewById(R.id.setLabel))
              .setText((timeTillTomorrowIssue > 0) ? "Новый выпуск через:" : "Выпуск готов! Обновите список.");
        } else {
          ((TextView) view.findViewById(R.id.setLabel)).setText(info.getDisplayName());
          TextView setProgress = (TextView) view.findViewById(R.id.setProgress);
          TextView setScore = (TextView) view.findViewById(R.id.setScore);
          setsRowViews.put(info.getId(), view);
          // DOWNLOADING overrides DOWNLOADED when both hold, so a set still being fetched shows
          // its bar.
          SetStatus status = info.hasDownloadedFiles() ? SetStatus.DOWNLOADED : SetStatus.DEFAULT;
          if (MainDataManager.getInstance().setIsDownloading(info)) {
            status = SetStatus.DOWNLOADING;
          }
          LinearLayout ratingBody = (LinearLayout) view.findViewById(R.id.body_reiting);
          Button downloadButton = (Button) view.findViewById(R.id.downloadButton);
          view.findViewById(R.id.arrowIcon).setVisibility(status == SetStatus.DOWNLOADED ? View.VISIBLE : View.GONE);
          RelativeLayout itemDay = (RelativeLayout) view.findViewById(R.id.item_day);
          if (info != null) {
            // The background alternates by set id parity, not by position: odd positive ids get
            // game_fon_1, and all others get the drawable.
            if (info.getId().intValue() > 0 && info.getId().intValue() % 2 == 1) {
              itemDay.setBackgroundColor(SmappsScanwords.getAppContext().getResources().getColor(R.color.game_fon_1));
            } else {
              itemDay.setBackgroundDrawable(SmappsScanwords.getAppContext().getResources()
                  .getDrawable(R.drawable.bg_under_white_dis_text));
            }
          }
          if (status != SetStatus.DEFAULT) {
            downloadButton.setVisibility(View.GONE);
            if (status == SetStatus.DOWNLOADED) {
              // The progress text is read from the stored set info with the matching id, passing
              // true, rather than from the info given to this row.
              SkanwordsSetInfo storedSetInfo = MainDataManager.getInstance()
                  .getSkanwordsDataManager().getSkanwordSetInfoWithId(info.getId(), true);
              setProgress.setText(MainDataManager.getInstance().getSkanwordsDataManager()
                  .getProgressOfSetInfo(storedSetInfo, listType));
              Log.v("SkanwordsMenuIssuesList", "ISSUE_TASKS2 " + setProgress.getText());
              if (listType == SkanwordsDataManager.TaskListType.ISSUE_TASKS) {
              }
              setProgress.setVisibility(View.VISIBLE);
              if (setScore != null) {
                int openedWordsCount = MainDataManager.getInstance().getSkanwordsDataManager()
                    .getProgressWordsCountInfo(info, listType);
                if (openedWordsCount > 0) {
                  setScore.setVisibility(View.VISIBLE);
                  setScore.setVisibility(View.GONE);
                  setScore.setText("Открыто слов: " + String.valueOf(openedWordsCount));
                } else {
                  setScore.setVisibility(View.GONE);
                }
              }
              ratingBody.setVisibility(View.VISIBLE);
            }
          } else {
            ratingBody.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            setProgress.setVisibility(View.GONE);
            if (setScore != null) {
              setScore.setVisibility(View.GONE);
            }
            final View convertView = view;
            // The download button only starts a download when the network manager reports a
            // connection for this context.
            downloadButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if (MainNetworkManager.getInstance().hasNetworkConnection((Activity) mContext)) {
                  itemAction.clickDownload(info, convertView);
                }
              }
            });
          }
          // Rows stay clickable only while their files are missing; updateProgressView then sets
          // the bar from the data manager.
          view.setClickable(!info.hasDownloadedFiles());
          updateProgressView(info);
        }
      }
    }

    public void downloadTodayIssue() {
      // Starts the first set marked as today that has no downloaded files and stops there. The row
      // view passed may be null if that set was never bound.
      for (SkanwordsSetInfo info : objectsList) {
        if (info.isToday() && !info.hasDownloadedFiles()) {
          Log.v("SkanwordsMenuIssuesList", info.getDisplayName() + " downloadTodayIssue setinfo  " + info.isToday());
          itemAction.clickDownload(info, setsRowViews.get(info.getId()));
          return;
        }
      }
      Log.v("SkanwordsMenuIssuesList", "downloadTodayIssue  not found setinfo");
    }

    @Override
    public Object getItemInSectionAndRow(int section, int row) {
      return null;
    }

    public SkanwordsDataManager.TaskListType getListType() {
      return listType;
    }

    @Override
    protected int getNumberOfRowsInSection(int section) {
      // Section 0 in two-section mode has exactly one row. For the sets section, example:
      // ISSUE_TASKS with two sections, 10 sets and both page rows gives 1 + 0 + 9 + 1 = 11 rows,
      // since the countdown row shows the first set instead.
      int rowsCount = 1;
      if (getNumberOfSections() <= 1 || section != 0) {
        int size = objectsList.size();
        int setsCount = (getNumberOfSections() > 1 && listType == SkanwordsDataManager.TaskListType.ISSUE_TASKS)
            ? size - 1 : size;
        rowsCount = (isPageAvailable(true) ? 1 : 0) + (hasOneList ? 1 : 0) + setsCount + (isPageAvailable(false) ? 1 : 0);
      }
      return rowsCount;
    }

    @Override
    protected int getNumberOfSections() {
      // Both checks run on every call, so the section count follows the data manager's current
      // state rather than a value fixed when the adapter was built.
      return (MainDataManager.getInstance().getSkanwordsDataManager().getTomorrowSet() != null
          && listType == SkanwordsDataManager.TaskListType.ISSUE_TASKS)
          || (MainDataManager.getInstance().getSkanwordsDataManager().getLastPlayedSkanword() != null
          && listType == SkanwordsDataManager.TaskListType.STARTED_TASKS) ? 2 : 1;
    }

    @Override
    protected int getNumberOfViewTypeForRows() {
      // Six covers the row codes used here, 1 to 5.
      return 6;
    }

    public List<SkanwordsSetInfo> getObjectsList() {
      return objectsList;
    }

    public SkanwordsSetInfo getScanwordSetInfoForRowAndSection(int row, int section) {
      // Maps a sets-section row to an object index: a leading one-list or previous-page row is
      // skipped, and one is added when a countdown row holds the first object. Example:
      // ISSUE_TASKS with a countdown and a previous page, row 1 gives 1 - 0 - 1 + 1 = 1.
      return super.getItem(row - (hasOneList ? 1 : 0) - (isPageAvailable(false) ? 1 : 0)
          + (getViewTypeForRowInSection(0, 0) == TYPE_ROW_TIMER_VIEW ? 1 : 0));
    }

    public View getSetRowView(SkanwordsSetInfo info) {
      return setsRowViews.get(info.getId());
    }

    @Override
    protected int getViewTypeForRowInSection(int section, int row) {
      // The page row is the default. The special section wins first, then the one-list row, at row
      // 0 or row 1 depending on the previous-page row; the last row stays a page row when a next
      // page exists, and every other row is an ordinary set row, code 1.
      int viewType = TYPE_ROW_OTHER_PAGE_VIEW;
      if (getNumberOfSections() > 1 && section == 0 && listType == SkanwordsDataManager.TaskListType.STARTED_TASKS) {
        viewType = TYPE_ROW_LAST_SOLVED_VIEW;
      } else if (getNumberOfSections() > 1 && section == 0 && listType == SkanwordsDataManager.TaskListType.ISSUE_TASKS) {
        viewType = TYPE_ROW_TIMER_VIEW;
      } else if (!isPageAvailable(false) || row != 0) {
        if ((row == 0 && !isPageAvailable(false) && hasOneList) || (isPageAvailable(false) && row == 1 && hasOneList)) {
          viewType = TYPE_ROW_ONE_LIST_VIEW;
        } else if (!isPageAvailable(true) || row != getNumberOfRowsInSection(section) - 1) {
          viewType = 1;
        }
      }
      return viewType;
    }

    public boolean isBuildForVip() {
      return buildForVip;
    }

    @Override
    public boolean isEnabled(int position) {
      // The countdown row and any unlisted code cannot be clicked; areAllItemsEnabled returns
      // false so that the list asks per position.
      return getItemViewType(position) == 1 || getItemViewType(position) == TYPE_ROW_LAST_SOLVED_VIEW
          || getItemViewType(position) == TYPE_ROW_ONE_LIST_VIEW || getItemViewType(position) == TYPE_ROW_OTHER_PAGE_VIEW;
    }

    @Override
    protected View newRowViewInSection(Context context, int section, int row, ViewGroup parent) {
      LayoutInflater inflater = LayoutInflater.from(getContext());
      int viewType = getViewTypeForRowInSection(section, row);
      if (viewType == TYPE_ROW_TIMER_VIEW) {
        return inflater.inflate(R.layout.item_timer_row, parent, false);
      } else if (viewType == TYPE_ROW_LAST_SOLVED_VIEW) {
        return inflater.inflate(R.layout.item_scanword_row, parent, false);
      } else if (viewType == TYPE_ROW_ONE_LIST_VIEW) {
        return inflater.inflate(R.layout.item_one_list_row, parent, false);
      } else if (viewType == TYPE_ROW_OTHER_PAGE_VIEW) {
        return inflater.inflate(R.layout.item_other_page_layout, parent, false);
      }
      return inflater.inflate(resourceId, parent, false);
    }

    @Override
    protected View newSectionView(Context context, int section, ViewGroup parent) {
      if (getNumberOfSections() > 1 && section == 0 && getViewTypeForRowInSection(section, 0) == TYPE_ROW_TIMER_VIEW) {
        // An empty view stands in for the countdown section's header, so no heading shows above
        // the timer.
        return new View(getContext());
      }
      return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
          .inflate(R.layout.header, parent, false);
    }

    @Override
    public void notifyDataSetInvalidated() {
      // Refreshes the VIP flag so that the timer listener's comparison matches again after this
      // invalidation.
      buildForVip = MainDataManager.getInstance().getUserData().isVip();
      super.notifyDataSetInvalidated();
    }

    /**
     * Non-issue lists get a one-list row once at least two sets have downloaded files, and the
     * loop stops at the second one found. Issue lists never get it.
     */
    public boolean oneList() {
      if (listType != SkanwordsDataManager.TaskListType.ISSUE_TASKS) {
        int downloadedCount = 0;
        for (SkanwordsSetInfo info : objectsList) {
          if (info.hasDownloadedFiles()) {
            downloadedCount++;
            if (downloadedCount > 1) {
              return true;
            }
          }
        }
      }
      return false;
    }

    @Override
    public void remove(SkanwordsSetInfo info) {
      // Removes the set from the adapter's own list and redraws; the caller in setDownloadEvent
      // also removes it from mSetsInfos.
      objectsList.remove(info);
      notifyDataSetChanged();
    }

    public void setObjectsList(List<SkanwordsSetInfo> objectsList) {
      this.objectsList = objectsList;
    }

    public void updateProgressView(SkanwordsSetInfo info) {
      // Does nothing for a set with no stored row, and only changes a row whose label still shows
      // this set's name. While downloading, the bar shows the data manager's percent out of 100;
      // if reading it throws, the row falls back to its download button.
      View view = setsRowViews.get(info.getId());
      if (view != null) {
        TextView setLabel = (TextView) view.findViewById(R.id.setLabel);
        boolean isDownloading = MainDataManager.getInstance().setIsDownloading(info);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        if (setLabel.getText().equals(info.getDisplayName())) {
          Button downloadButton = (Button) view.findViewById(R.id.downloadButton);
          TextView setProgress = (TextView) view.findViewById(R.id.setProgress);
          TextView setScore = (TextView) view.findViewById(R.id.setScore);
          if (isDownloading) {
            progressBar.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            setProgress.setVisibility(View.GONE);
            if (setScore != null) {
              setScore.setVisibility(View.GONE);
            }
            try {
              int downloadingProgress = MainDataManager.getInstance().getSetDownloadingProgress(info.getId());
              progressBar.setMax(100);
              progressBar.setProgress(downloadingProgress);
            } catch (Exception e) {
              downloadButton.setVisibility(View.VISIBLE);
              progressBar.setVisibility(View.GONE);
              setScore.setVisibility(View.GONE);
              Log.v("SkanwordsMenuIssuesList", "updateProgressView error getSetDownloadingProgress " + e);
            }
          } else {
            progressBar.setVisibility(View.GONE);
            if (!info.hasDownloadedFiles()) {
              downloadButton.setVisibility(View.VISIBLE);
            }
          }
        }
      }
    }

    public void updateVisibleRows(ListView listView) {
      // Rebinds the children currently on screen by handing each one back to getView as its
      // convert view.
      int firstVisiblePosition = listView.getFirstVisiblePosition();
      int lastVisiblePosition = listView.getLastVisiblePosition();
      for (int position = firstVisiblePosition; position < lastVisiblePosition; position++) {
        listView.getAdapter().getView(position, listView.getChildAt(position - firstVisiblePosition), listView);
      }
      Log.v("SkanwordsMenuIssuesList", " updateVisibleRowupdateVisibleRows ");
    }

    /**
     * Of these values, only DEFAULT, DOWNLOADING and DOWNLOADED are assigned in this class.
     */
    public enum SetStatus {
      DEFAULT,
      DOWNLOAD_DATA,
      DOWNLOAD_IMAGE,
      DOWNLOADING,
      DOWNLOADED
    }

    /**
     * Callbacks from list rows to the fragment, implemented once in the outer constructor as
     * mActions.
     */
    private interface ItemAction {
      void clickDownload(SkanwordsSetInfo setInfo, View convertView);

      void clickItem();

      void clickItem(SkanwordsSetInfo info);

      void requestPage(boolean next);
    }
  }
}
