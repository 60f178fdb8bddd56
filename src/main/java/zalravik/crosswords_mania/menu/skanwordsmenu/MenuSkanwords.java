/*
 * Hosts a four-page swipe menu of scanword lists (new, started, solved, tournament), each page a
 * SkanwordsMenuIssuesList built by the inner pager adapter and kept in step with the labels in
 * tab_menu. Page changes, tab taps, selectTab, updateFragment and the UPDATE_ISSUES_LIST event all
 * lead to updateCurrentFragmentPage. It finds the page fragment for mTabToOpen by its pager tag
 * and asks the network manager for that list, falling back to local data when logged out or
 * offline. start_upd records per position whether that page's first update has started, so
 * revisiting a tab does not refetch until the lifecycle resets it. Each request completion also
 * rechecks the tutorial hint overlay.
 */
package zalravik.crosswords_mania.menu.skanwordsmenu;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.event.Event;
import zalravik.crosswords_mania.event.EventListener;
import zalravik.crosswords_mania.datamanager.ClassSerializable.SkanwordsDataManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.etc.CustomFragment;
import zalravik.crosswords_mania.etc.TutorialManager;
import zalravik.crosswords_mania.menu.MainMenuActivity;
import zalravik.crosswords_mania.network.MainNetworkManager;
import zalravik.crosswords_mania.network.network.RequestCompletionBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MenuSkanwords extends CustomFragment implements ActionBar.TabListener {

	private View                      mMainView;
	/**
	 * Kept as fields so the same instances can be removed from the event bus in onCreateView and
	 * onDestroy.
	 */
	private EventListener             mUpdateListEventListener, mTutorialStateListener;
	/**
	 * The latest retry runnable of this instance (a shared one would retry on the first, perhaps
	 * destroyed, instance); each retry carries the update flags of its own call.
	 */
	private Runnable                  mUpdateRunnable         = null;
	AppSectionsPagerAdapter           mAppSectionsPagerAdapter = null;
	private ViewPager                 mViewPager;
	private LinearLayout              tab_menu;
	/**
	 * Page that updates target; set by every openTabForPosition call and kept across view
	 * rebuilds, so onActivityCreated reopens the last tab.
	 */
	private int mTabToOpen                   = 0;
	// per tab: whether its list update has already been started
	private List start_upd                   = new ArrayList();

	public MenuSkanwords()
	{
		Log.v("MenuSkanwords", "MenuScanwords --  ");
	}

	@Override
	public void onStart()
	{
		// Clears every per-tab started flag, so the first visit to each tab after coming back
		// fetches its list again.
		StartPosViewPaager(false);
		Log.v("MenuSkanwords", "onStart -------MenuScanwords------");
		super.onStart();
	}

	@Override
	public void onResume()
	{
		Log.v("MenuSkanwords", "onResume -------MenuScanwords------  " + this.getView());
		super.onResume();
	}

	@Override
	public void onPause()
	{
		Log.v("MenuSkanwords", "onPause -------MenuScanwords------");
		super.onPause();
	}

	@Override
	public void onStop()
	{
		Log.v("MenuSkanwords", "onStop -------MenuScanwords------");
		// Marks tab 0 as started and tabs 1 to 3 as not, the same state onCreateView sets up.
		StartPosViewPaager(true);
		super.onStop();
	}

	public void onDestroyView()
	{
		super.onDestroyView();
	}

	public void onDestroy()
	{
		Log.v("MenuSkanwords", "onDestroy -------MenuScanwords------");
		// The bus listeners outlive onDestroyView; they are dropped here or replaced at the next
		// onCreateView.
		SmappsScanwords.getEventBus().removeListener("UPDATE_ISSUES_LIST", mUpdateListEventListener);
		SmappsScanwords.getEventBus().removeListener("TUTORIAL_STATE_CHANGED", mTutorialStateListener);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(
		LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState
	)
	{
		mMainView = inflater.inflate( R.layout.layout_menu_page_slider, container, false );
		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter( getChildFragmentManager() );

		// Marks tab 0 started and tabs 1 to 3 not; onStart, which runs after this, resets all four
		// to not started.
		StartPosViewPaager(true);
		tab_menu = (LinearLayout) mMainView.findViewById( R.id.tab_menu );
		mViewPager = (ViewPager) mMainView.findViewById( R.id.menu_pager );
		// Four pages have at most three neighbours each, so a limit of 4 keeps every page fragment
		// attached and findable by its tag.
		mViewPager.setOffscreenPageLimit( 4 );
		mViewPager.setAdapter( mAppSectionsPagerAdapter );
		mAppSectionsPagerAdapter.notifyDataSetChanged();
		mViewPager.setOnPageChangeListener( new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected( int position )
			{
				switch (position)
				{
					case 0:
						SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "menu_scans_new_enter");
						break;
					case 1:
						SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "menu_scans_began_enter");
						break;
					case 2:
						SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "menu_scans_solved_enter");
						break;
					case 3:
						SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "menu_scans_tour_enter");
						break;
					default:
						break;
				}
				// Every label is enabled and only the selected one disabled, so the disabled label
				// marks the current page; this casts each child of tab_menu to TextView in page
				// order.
				for (int i=0; i < tab_menu.getChildCount(); i++ ) {
					((TextView) tab_menu.getChildAt( i )).setEnabled( true );
				}
				((TextView) tab_menu.getChildAt( position )).setEnabled( false );

				// Starts this page's first update if it has not been started yet; the pull flag is
				// false, so no activity is handed to the request.
				openTabForPosition( position, true, false );
			}
		} );
		((TextView) tab_menu.getChildAt( 0 )).setEnabled( false );
		((TextView) tab_menu.getChildAt( 0 )).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view ) {
				mViewPager.setCurrentItem( 0 );
			}
		} );
		((TextView) tab_menu.getChildAt( 1 )).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view ){
				mViewPager.setCurrentItem( 1 );
			}
		} );
		((TextView) tab_menu.getChildAt( 2 )).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view ) {
				mViewPager.setCurrentItem( 2 );
			}
		} );
		((TextView) tab_menu.getChildAt( 3 )).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mViewPager.setCurrentItem(3);
			}
		});

		// A view built again first drops the listeners of the earlier one, which onDestroy would not
		// remove.
		SmappsScanwords.getEventBus().removeListener("UPDATE_ISSUES_LIST", mUpdateListEventListener);
		SmappsScanwords.getEventBus().removeListener("TUTORIAL_STATE_CHANGED", mTutorialStateListener);
		mUpdateListEventListener = new EventListener()
		{
			public void onEvent( Event event )
			{
				// Bus events may arrive off the main thread and the update touches views, so it is
				// posted to the UI thread; true asks for the top of the list.
				getActivity().runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							updateCurrentFragmentPage( true );
						}
					}
				);
			}
		};

		SmappsScanwords.getEventBus().addListener("UPDATE_ISSUES_LIST", mUpdateListEventListener);

		mTutorialStateListener = new EventListener() {
			public void onEvent( Event event )
			{
				checkTutorialState();
			}
		};

		SmappsScanwords.getEventBus().addListener("TUTORIAL_STATE_CHANGED",  mTutorialStateListener);
		return mMainView;
	}

	public void openSortDialog() {
		// The cast holds because getItem builds only SkanwordsMenuIssuesList pages.
		if ( getVisibleFragment() != null ) {
			((SkanwordsMenuIssuesList) getVisibleFragment()).openSortDialog();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Restores the remembered tab; false means selecting it does not by itself start a fetch.
		selectTab(mTabToOpen, false);
		super.onActivityCreated(savedInstanceState);
	}

	public void selectTab(int position)
	{
		selectTab(position, true);
	}

	public void selectTab(int position, boolean updateFragmentInProgress)
	{
		// Before onCreateView there is no pager and the call does nothing, not even recording the
		// position.
		if (mViewPager != null) {
			openTabForPosition( position, updateFragmentInProgress );
			// Moving the pager fires onPageSelected, which calls openTabForPosition again. For
			// example, selectTab(2) from a fresh state marks start_upd[2] and fetches. The page
			// change then finds the flag set and only records the position, so there is no second
			// fetch.
			mViewPager.setCurrentItem( mTabToOpen, true );
		}
	}

	public void StartPosViewPaager(boolean firstStarted)
	{
		// Rebuilds the four flags, one per page in getCount order; openTabForPosition reads them
		// with get(position), so a position above 3 would throw.
		start_upd.clear();
		start_upd.add(0, firstStarted);
		start_upd.add(1, false);
		start_upd.add(2, false);
		start_upd.add(3, false);
	}

	private void openTabForPosition(int position, boolean updateFragmentInProgress) {
		openTabForPosition(position, updateFragmentInProgress, false);
	}

	private void openTabForPosition(int position, boolean updateFragmentInProgress, boolean isThisTabUpdateRequested) {
		mTabToOpen = position;
		Log.v( "MenuSkanwords", "openTabForPosition " + updateFragmentInProgress + ", position " + position );
		// Fetches only on the first request for a tab since the last reset; later visits just
		// record the position. The third argument reaches updateCurrentFragmentPage as its pull
		// flag.
		if (updateFragmentInProgress == true && (Boolean) start_upd.get( position ) != true) {
			start_upd.set( position, true );
			updateCurrentFragmentPage( true ,isThisTabUpdateRequested);
		}
	}

	public class AppSectionsPagerAdapter extends FragmentPagerAdapter
	{
		private ArrayList<SkanwordsMenuIssuesList> FragPages = new ArrayList<>( 3 );

		public AppSectionsPagerAdapter( FragmentManager fm )
		{
			super( fm );
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page reports POSITION_NONE, so notifyDataSetChanged makes the pager remove and
			// instantiate each page again instead of keeping it in place.
			return POSITION_NONE;
		}

		@Override
		public int getCount()
		{
			return 4;
		}

		@Override
		public SkanwordsMenuIssuesList getItem( int position )
		{
			// Position maps to the list type stored under list_type: 0 issues, 1 started, 2
			// finished, 3 tour. updateCurrentFragmentPage relies on the same order through
			// TaskListType.values().
			SkanwordsMenuIssuesList f = new SkanwordsMenuIssuesList();
			f.setFragmentPosition(position);
			Bundle args = new Bundle();
			SkanwordsDataManager.TaskListType listType = SkanwordsDataManager.TaskListType.ISSUE_TASKS;
			switch ( position )
			{
				case 1:
					listType = SkanwordsDataManager.TaskListType.STARTED_TASKS;
					break;
				case 2:
					listType = SkanwordsDataManager.TaskListType.FINISHED_TASKS;
					break;
				case 3:
					listType = SkanwordsDataManager.TaskListType.TOUR_TASKS;
					break;
				default:
					break;
			}
			args.putSerializable("list_type", listType);
			f.setArguments(args);
			return f;
		}

		public SkanwordsMenuIssuesList getItemPage(int position)
		{
			return (FragPages.size() > 0) ? FragPages.get(position) : null;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// Fallback title for any position outside 0 to 3.
			String title = "Section " + (position + 1);
			switch ( position )
			{
				case 0:
					title = "НОВЫЕ";
					break;
				case 1:
					title = "НАЧАТЫЕ";
					break;
				case 2:
					title = "РЕШЕННЫЕ";
					break;
				case 3:
					title = "ТУРНИР";
					break;
				default:
					break;
			}
			return title;
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		mViewPager.setCurrentItem(tab.getPosition());
		Log.v( "MenuSkanwords", "onTabUnselected " + tab.getPosition() );
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		Log.v( "MenuSkanwords", "onTabSelected " + tab.getPosition() );
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		mViewPager.setCurrentItem(tab.getPosition());
		Log.v( "MenuSkanwords", "onTabReselected " + tab.getPosition() );
	}

	// tag under which FragmentPagerAdapter registers its page fragments
	private static String makeFragmentName( int viewId, int index )
	{
		return "android:switcher:" + viewId + ":" + index;
	}

	public void setShowBodyEveryDay(boolean isShow, final View.OnClickListener delegate) {
		// Returns null if the page is not yet attached; kept here, the bonus shows when its list's
		// timer row is bound.
		SkanwordsMenuIssuesList fragment = getRegisteredFragment(mViewPager, mTabToOpen);
		SkanwordsMenuIssuesList.everydaybonus = isShow;
		SkanwordsMenuIssuesList.everydayBonusClick = delegate;

		if (fragment != null) fragment.setShowBodyEveryDay(isShow, delegate);
	}

	public SkanwordsMenuIssuesList getRegisteredFragment( ViewPager viewPager, int index )
	{
		// Returns null when detached from the activity or when the adapter has not yet registered
		// a page for this index.
		String name = makeFragmentName(viewPager.getId(), index);
		Fragment f = (getActivity() == null) ? null : getChildFragmentManager().findFragmentByTag(name);
		return (SkanwordsMenuIssuesList) f;
	}

	public Fragment getVisibleFragment()
	{
		// instantiateItem returns the page already registered for the current index, or builds one
		// through getItem if none exists.
		Fragment currentFragment =   (Fragment)mAppSectionsPagerAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
		if (currentFragment == null) {
			return null;
		}
		else {
			return currentFragment;
		}
	}

	public void showRefreshState(boolean showRefreshState)
	{
		try
		{
			// When the fragment is detached, getActivity returns null; the resulting exception is
			// caught and logged and the spinner is left as it was.
			getActivity().runOnUiThread( new Runnable()
			{
				@Override
				public void run() {
					if ( !showRefreshState ) {
						MainMenuActivity.instance.SpinerControl(showRefreshState);
					} else {
						MainMenuActivity.instance.SpinerControl(showRefreshState);
					}
				}
			} );
		} catch ( Exception e ) {
			Log.v( "MenuSkanwords", "showRefreshState Exception " + e );
		}
	}

	private void requestPageUpdate(
		final SkanwordsDataManager.TaskListType  listType,
		final SkanwordsDataManager.TaskListDirrectionType dirrectionType,
		boolean isThisTabUpdateRequested
	) {
		Log.v( "MenuSkanwords", "requestIssuesListExecWithCompleteBlock start " + listType + "  " + dirrectionType+"  "+ isThisTabUpdateRequested );

		// A logged-out user gets no request and no spinner; the data manager is told straight away
		// to use its local data.
		if (MainNetworkManager.getInstance().userLoggedIn()) {
			Log.v( "MenuSkanwords", "requestIssuesListExecWithCompleteBlock" );
			showRefreshState(true);
			// The activity is passed only when the caller set the pull flag; otherwise null is
			// passed.
			MainNetworkManager.getInstance().requestIssuesListExecWithCompleteBlock(
				listType,
				dirrectionType,
				new RequestCompletionBlock()
				{
					@Override
					public void complete( boolean success )
					{
						Log.v("MenuSkanwords", "requestIssuesListExecWithCompleteBlock complete "+ success);
						// On success only non-issue lists are reported as local data use; a
						// successful issue list gets no such notice here.
						if (success && listType != SkanwordsDataManager.TaskListType.ISSUE_TASKS) {
							MainDataManager.getInstance().getSkanwordsDataManager().notifyLocalDataUsegae(listType,dirrectionType);
						}
						else if (success == false) {
							// Offline failures fall back to local data. Online failures of the
							// issue list show a loading error on the current page, and other
							// online failures end with no message.
							if ( !MainNetworkManager.getInstance().hasNetworkConnection()) {
								MainDataManager.getInstance().getSkanwordsDataManager().notifyLocalDataUsegae(listType, dirrectionType);
							}
							else if (getActivity() != null && listType == SkanwordsDataManager.TaskListType.ISSUE_TASKS) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (getRegisteredFragment(mViewPager, mTabToOpen)!=null) getRegisteredFragment(mViewPager, mTabToOpen).showLoadingError();
									}
								});
							}
						}

						// These run after every outcome, so the spinner and the page's downloading
						// state are switched off and the tutorial hint reflects the new list.
						checkTutorialState();
						showRefreshState(false);
						if (getRegisteredFragment(mViewPager, mTabToOpen)!=null) getRegisteredFragment(mViewPager, mTabToOpen).showDownloadingState(false);
					}

					@Override
					public void error()
					{
						Log.w("MenuSkanwords", "error requestPageUpdate ");
						// a failed request: the same fallback, error and clean-up as an answer judged wrong
						complete(false);
					}
				},
				isThisTabUpdateRequested ? getActivity() : null);
		}
		else {
			MainDataManager.getInstance().getSkanwordsDataManager().notifyLocalDataUsegae(listType, dirrectionType);
		}
	}

	/**
	 * Shorthand with the pull flag false.
	 */
	private void updateCurrentFragmentPage(boolean isThisTabUpdateRequested) {

		updateCurrentFragmentPage(isThisTabUpdateRequested, false);
	}

	private void updateCurrentFragmentPage( final boolean isThisTabUpdateRequested, final boolean isThisTabUpdateFromPullRequested) {
		if (getRegisteredFragment(mViewPager, mTabToOpen)!=null) {
			try{
				// Any exception from the downloading indicator is printed, and the request still
				// goes out.
				getRegisteredFragment(mViewPager, mTabToOpen).showDownloadingState(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The list type is picked by ordinal, so TaskListType must declare its first four
			// values in page order. Direction is TOP for event and first-visit updates, and
			// CURRECT for updateFragment calls, which pass false.
			requestPageUpdate(SkanwordsDataManager.TaskListType.values()[mTabToOpen], isThisTabUpdateRequested ? SkanwordsDataManager.TaskListDirrectionType.TOP_DIRRECTION : SkanwordsDataManager.TaskListDirrectionType.CURRECT_DIRRECTION, isThisTabUpdateFromPullRequested);
		}
		else if (isAdded()) {
			// page fragment not attached yet, retry later
			mUpdateRunnable = new Runnable() {
				@Override
				public void run() {
					updateCurrentFragmentPage(isThisTabUpdateRequested, isThisTabUpdateFromPullRequested);
				}
			};

			// Retries every 2 seconds for as long as the page fragment stays unregistered and this
			// page is added; a page that has gone retries no more.
			SmappsScanwords.getScheduler().schedule(mUpdateRunnable, 2, TimeUnit.SECONDS);
		}
	}

	@Override
	public void updateFragment(boolean animated)
	{
		// Without a connection nothing is requested. When animated is set, the activity goes to
		// the connection check and the update counts as pulled, so the request receives the
		// activity too.
		if (MainNetworkManager.getInstance().hasNetworkConnection(animated ? getActivity() : null)) {
			updateCurrentFragmentPage(false, animated);
		}
		super.updateFragment(animated);
	}

	protected void checkTutorialState()
	{
		// The hint shows at TUTORIAL_START when the current page has sets. At
		// TUTORIAL_ISSUE_DOWNLOADED it also needs the data manager to hold a non-empty set list.
		// At any other step it is hidden. Judged on the UI thread, after the page has taken in a
		// list update that was posted there before this call.
		if (getActivity() != null)
		{
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final boolean fShow = (TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_START) ?
						(getRegisteredFragment(mViewPager, mTabToOpen) != null && getRegisteredFragment(mViewPager, mTabToOpen).getSetsInfosCount() > 0) :
						(TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_ISSUE_DOWNLOADED
							&& getRegisteredFragment(mViewPager, mTabToOpen) != null && getRegisteredFragment(mViewPager, mTabToOpen).getSetsInfosCount() > 0
							&& MainDataManager.getInstance().getSkanwordsDataManager().getSetsInfos() != null && MainDataManager.getInstance().getSkanwordsDataManager().getSetsInfos().size() > 0);
					mMainView.findViewById(R.id.tutorialView).setVisibility(fShow ? View.VISIBLE : View.GONE);
					// Only at the downloaded step are the hint text and picture switched to the
					// open-issue prompt; at other steps they stay as the layout or an earlier pass
					// left them.
					if (TutorialManager.getInstance().currentTutorialStep() == TutorialManager.TutorialStep.TUTORIAL_ISSUE_DOWNLOADED) {
						((TextView) mMainView.findViewById(R.id.tutorialText)).setText("Теперь можно открыть выпуск.\nнажмите на него.");
						((ImageView) mMainView.findViewById(R.id.tutorialImage)).setImageResource(R.drawable.tutorial_img_issue_open);
					}
				}
			});
		}
	}

}
