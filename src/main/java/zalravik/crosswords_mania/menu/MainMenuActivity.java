package zalravik.crosswords_mania.menu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import zalravik.crosswords_mania.AppHelper;
import zalravik.crosswords_mania.FirebaseAnalyticsManager;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.datamanager.ClassSerializable.UserUpdatesManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword;
import zalravik.crosswords_mania.etc.AdsManager;
import zalravik.crosswords_mania.etc.CustomFragment;
import zalravik.crosswords_mania.etc.LocalNotificationsManager;
import zalravik.crosswords_mania.etc.TopActivityManager;
import zalravik.crosswords_mania.event.Event;
import zalravik.crosswords_mania.event.EventListener;
import zalravik.crosswords_mania.inappbilling.in.InAppManager;
import zalravik.crosswords_mania.menu.page.MenuNews;
import zalravik.crosswords_mania.menu.page.MenuRating;
import zalravik.crosswords_mania.menu.page.MenuShop;
import zalravik.crosswords_mania.menu.page.MenuSudoku;
import zalravik.crosswords_mania.menu.skanwordsmenu.MenuSkanwords;
import zalravik.crosswords_mania.network.MainNetworkManager;

/**
 * The launcher: a drawer (LeftPanel) over one menu page at a time (0 scanwords, 1 shop, 2 rating,
 * 3 news), with a header holding the drawer button, an activity spinner and an update button.
 * The pages and the Application reach it through the static instance.
 */
public class MainMenuActivity extends AppCompatActivity implements TopActivityManager.TopActivity {

	public enum AppPage {
		PAGE_HINTS, PAGE_SUBSCRIPTION
	}

	public static MainMenuActivity instance = null;
	public static FirebaseAnalyticsManager firebaseAnalyticsManager = null;
	/**
	 * The page shown now.
	 */
	public static CustomFragment mCurrentFragment = null;

	private DrawerLayout mDrawerLayout;
	private LeftPanel leftPanel;
	private View mSpinner;
	private View mUpdateButton;
	private View mNoInternetView;
	/**
	 * Extras of the intent that opened or re-opened the activity, until read once.
	 */
	private Bundle mOpenIntentExtras;
	private boolean mFirstUpdateDone = false;
	private EventListener mUserInfoListener, mDailyBonusListener, mNotificationsListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		firebaseAnalyticsManager = new FirebaseAnalyticsManager(this);
		mOpenIntentExtras = getIntent().getExtras();

		setContentView(R.layout.activity_main_menu);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		leftPanel = (LeftPanel) findViewById(R.id.left_panel);
		leftPanel.setController(this);
		mSpinner = findViewById(R.id.mainSpinner);
		mNoInternetView = findViewById(R.id.noInternetView);
		mNoInternetView.setVisibility(MainNetworkManager.getInstance().hasNetworkConnection() ? View.GONE : View.VISIBLE);
		mUpdateButton = findViewById(R.id.updateButton);
		mUpdateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrentFragment.updateFragment(true);
			}
		});
		findViewById(R.id.sortButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MenuSkanwords) mCurrentFragment).openSortDialog();
			}
		});
		findViewById(R.id.menuButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(GravityCompat.START);
			}
		});

		// The bus calls listeners on the posting thread, often a network or timer thread.
		mUserInfoListener = new EventListener() {
			@Override
			public void onEvent(Event event) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						leftPanel.updateUserInfo();
					}
				});
			}
		};
		mDailyBonusListener = new EventListener() {
			@Override
			public void onEvent(Event event) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mCurrentFragment instanceof MenuSkanwords && mCurrentFragment.getView() != null) {
							((MenuSkanwords) mCurrentFragment).setShowBodyEveryDay(true, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showDailyBonus();
								}
							});
						}
					}
				});
			}
		};
		mNotificationsListener = new EventListener() {
			@Override
			public void onEvent(Event event) {
				updateNotifications(false);
			}
		};
		SmappsScanwords.getEventBus().addListener(MainDataManager.EVENT_USER_INFO_UPDATE, mUserInfoListener);
		SmappsScanwords.getEventBus().addListener(MainDataManager.DAILY_BONUS_READY, mDailyBonusListener);
		SmappsScanwords.getEventBus().addListener(MainDataManager.EVENT_NOTIFICATIONS_UPDATE, mNotificationsListener);

		AdsManager.getInstance().init(this);
		InAppManager.getInstance().initStoreManager(this);
		AppHelper.appLaunched(this);
		// Android 13+ shows the reminders only with this permission granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);

		openMenu(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		requestFirstUpdate();
	}

	/**
	 * Starts the first network fetch of the shown page once, at a resume where the user already
	 * has an account. Without one, userLoggedIn starts the guest login, which then asks the issue
	 * lists itself ("UPDATE_ISSUES_LIST").
	 */
	private void requestFirstUpdate() {
		if (!mFirstUpdateDone && mCurrentFragment != null && mCurrentFragment.getView() != null
				&& MainNetworkManager.getInstance().userLoggedIn()) {
			mFirstUpdateDone = true;
			mCurrentFragment.updateFragment(false);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		mOpenIntentExtras = intent.getExtras();
	}

	/**
	 * Returns the extras of the intent that opened the activity (e.g. a notification's
	 * local_notification and i) once; later calls get null until a new intent arrives.
	 */
	public Bundle getOpenIntentExtras() {
		Bundle extras = mOpenIntentExtras;
		mOpenIntentExtras = null;
		return extras;
	}

	/**
	 * Shows page 0 scanwords, 1 shop, 2 rating, 3 news or 6 sudoku and closes the drawer.
	 */
	public void openMenu(int position) {
		CustomFragment fragment;
		switch (position) {
			case 1: fragment = new MenuShop(); break;
			case 2: fragment = new MenuRating(); break;
			case 3: fragment = new MenuNews(); break;
			case 6: fragment = new MenuSudoku(); break;
			default: fragment = new MenuSkanwords(); break;
		}
		mCurrentFragment = fragment;
		findViewById(R.id.sortButton).setVisibility(fragment instanceof MenuSkanwords ? View.VISIBLE : View.GONE);
		SpinerControl(false);
		showUpdateButton(false);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
		fragment.fragmentOpened();
		mDrawerLayout.closeDrawer(GravityCompat.START);
	}

	/**
	 * The hints and premium buttons of the drawer both lead to the shop.
	 */
	public void navigateToAppPage(AppPage page) {
		openMenu(1);
	}

	public void SpinerControl(boolean show) {
		mSpinner.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * True when the issue list is empty or failed to load: then the update button shows, and
	 * refreshes the page. Posted: a page built while the header is measured (the pager builds its
	 * pages then) would leave the button laid out unmeasured, with no width.
	 */
	public void showUpdateButton(final boolean show) {
		mUpdateButton.post(new Runnable() {
			@Override
			public void run() {
				mUpdateButton.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	public void closeNoInternet() {
		mNoInternetView.setVisibility(View.GONE);
	}

	/**
	 * Schedules again the local reminders of new issues from the config and the options.
	 */
	public void updateNotifications(boolean force) {
		LocalNotificationsManager.updateIssueNotifications(this, force);
	}

	/**
	 * Opens the screen of a scanword that is neither free nor paid for; it may be opened by
	 * watching a video when it is offered.
	 */
	public static void openLockedTaskactivity(Activity activity, Skanword skanword) {
		Intent intent = new Intent(activity, LockedTaskActivity.class);
		intent.putExtra(LockedTaskActivity.EXTRA_TASK_ID, skanword.getId());
		intent.putExtra(LockedTaskActivity.EXTRA_TASK_WITH_OFFER,
				MainDataManager.getInstance().getSkanwordsDataManager().isSkanwordOffered(skanword.getId()));
		intent.putExtra(LockedTaskActivity.EXTRA_TASK_OFFER_TARGET, String.valueOf(skanword.getId()));
		activity.startActivityForResult(intent, LockedTaskActivity.LOCKED_TASK_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * The daily bonus dialog; taking the bonus credits the hints it shows and tells the server.
	 */
	private void showDailyBonus() {
		HintsBonusDialog.showDialogInContext(this, new HintsBonusDialog.HintsBonusDialogDelegate() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onDouble() {
				// a watched video adds the win once more (the completion dialog counts it in)
				AdsManager.getInstance().showVideoOffer(MainMenuActivity.this, new AdsManager.AdsEventsListener() {
					@Override
					public void onCompleteClose() {
						HintsBonusDialog.showCompleteBonusDialogInContext(MainMenuActivity.this, MainDataManager.getInstance().getDailyBonus(), true);
						take(true, true);
					}

					@Override
					public void onNoAds() {
						take(false, true);
					}
				}, "hourly_bonus", false);
			}

			@Override
			public void onTake(boolean hadRewardedVideo) {
				take(false, hadRewardedVideo);
			}

			private void take(boolean doubled, boolean hadRewardedVideo) {
				MainDataManager.getInstance().addUserHints(HintsBonusDialog.bonusHintsCount, false);
				UserUpdatesManager.getInstance().bonusRecieved(doubled, hadRewardedVideo, true);
				MainNetworkManager.getInstance().requestSyncExec();
				if (mCurrentFragment instanceof MenuSkanwords) {
					((MenuSkanwords) mCurrentFragment).setShowBodyEveryDay(false, null);
				}
			}
		}, MainDataManager.getInstance().getDailyBonus());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super passes results on to the pages' fragments
		super.onActivityResult(requestCode, resultCode, data);
		MainNetworkManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
		InAppManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		SmappsScanwords.getEventBus().removeListener(MainDataManager.EVENT_USER_INFO_UPDATE, mUserInfoListener);
		SmappsScanwords.getEventBus().removeListener(MainDataManager.DAILY_BONUS_READY, mDailyBonusListener);
		SmappsScanwords.getEventBus().removeListener(MainDataManager.EVENT_NOTIFICATIONS_UPDATE, mNotificationsListener);
		super.onDestroy();
		if (instance == this) {
			instance = null;
			mCurrentFragment = null;
		}
	}
}
