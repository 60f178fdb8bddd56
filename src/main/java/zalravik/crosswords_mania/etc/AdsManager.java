/*
 * Singleton that runs the app's AdMob ads: one interstitial and one rewarded video. Offer lists
 * from MainDataManager decide which ad to try. init must run first: it sets up MobileAds, creates
 * the shared rewarded ad, starts loading both ads, and registers lifecycle callbacks that pause or
 * destroy the rewarded ad and record the started activity. showAds and showVideoOffer pick offers
 * at random, weighted by coefficient, dropping each tried offer until one shows or none remain;
 * showInterstitial only checks ads-off and a time delay before showing the interstitial. The
 * showingInterstitial flag, set by the ad listeners, blocks new shows while an ad is on screen.
 */
package zalravik.crosswords_mania.etc;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.datamanager.ClassSerializable.UserUpdatesManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.network.ConfigObject.AppAds.AppAdsObject;
import zalravik.crosswords_mania.network.MainNetworkManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdsManager  {
	public static final String CHARTBOOST_APP_ID_TEST				= "YOUR_CHARTBOOST_APP_ID_TEST";
	public static final String CHARTBOOST_APP_SIGNATURE_TEST = "YOUR_CHARTBOOST_APP_SIGNATURE_TEST";

	public static final String CHARTBOOST_APP_ID				= "YOUR_CHARTBOOST_APP_ID";
	public static final String CHARTBOOST_APP_SIGNATURE = "YOUR_CHARTBOOST_APP_SIGNATURE";
	
	public static final String VUNGLE_APP_ID_TEST				= "YOUR_VUNGLE_APP_ID_TEST";
	public static final String VUNGLE_APP_ID						= "YOUR_VUNGLE_APP_ID";
	
	public static final String ADCOLONY_APP_ID_TEST									= "YOUR_ADCOLONY_APP_ID";
	public static final String ADCOLONY_SKANWORDS_VIDINT_ZONE_ID		= "YOUR_ADCOLONY_SKANWORDS_VIDINT_ZONE_ID";
	public static final String ADCOLONY_SKANWORDS_ZONE_ID						= "YOUR_ADCOLONY_SKANWORDS_ZONE_ID";
	public static final String ADCOLONY_HINTS_ZONE_ID								= "YOUR_ADCOLONY_HINTS_ZONE_ID";
	public static final String ADCOLONY_APP_ID											= "YOUR_ADCOLONY_APP_ID";
	
	public static final String UNITY_ADS_GAME_ID_TEST						= "YOUR_UNITY_ADS_GAME_ID_TEST";
	public static final String UNITY_ADS_GAME_ID								= "YOUR_UNITY_ADS_GAME_ID"; 
	
	public static final String ADMOB_INTERSTITIAL_UNIT_ID				= "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	public static final String ADMOB_BANNER_UNIT_ID							= "YOUR_ADMOB_BANNER_UNIT_ID";
	public static final String ADMOB_VIDEO_REWARD_UNIT_ID				= "YOUR_ADMOB_VIDEO_REWARD_UNIT_ID";
	
	/**
	 * Distinct bits, so types can be combined with |; the value reaches showAdsOfAdsObject, which
	 * only logs it.
	 */
	public static final int ADS_VIDEO													= 0x0001;
	public static final int ADS_INTERSTITIAL									= 0x0002;
	public static final int ADS_REWARDED_VIDEO								= 0x0004;
	public static final int ADS_VIDEO_INTERSTITIAL						= 0x0008;
	
	Map<String, Boolean> adcolonyAdsAvailable 	= new HashMap<String, Boolean>();
	private List<AppAdsObject> interstitials			= null;
	/**
	 * True from an ad's open callback until it closes or a rewarded load fails; while it is set,
	 * showAds and showInterstitial start no other ad.
	 */
	private boolean showingInterstitial					= false;
	/**
	 * Null means no interstitial is held; requestAdmobInterstitial creates one only then, and a
	 * show, a failed load or a close clears it again.
	 */
	private InterstitialAd mAdmobInterstitial		= null;
	/**
	 * Activity whose UI thread runs the listener callbacks; each show call sets it, and so does
	 * the lifecycle callback whenever an activity starts.
	 */
	private Activity mCallerActivity;
	
	
	/**
	 * Receives one of onNoAds, onSkipped or onComplete and is cleared after that one call.
	 */
	private AdsEventsListener videoEventsListever			= null;
	/**
	 * Receives onCompleteClose after a reward; videoComplete copies the main listener here so the
	 * close callback can follow onComplete.
	 */
	private AdsEventsListener videoEventsListeverClose	= null;
	
  private boolean videoForHints										= false;
  /**
   * Working copy of the offer list for the current video request; each tried offer is removed, so
   * showNextVideo never repeats one and stops when none are left.
   */
  private List<AppAdsObject> videoOffers				= null;
  private String mOfferTarget;
  
	private static AdsManager instance		= null;
	private Activity activity;
	/**
	 * Shared with the lifecycle callbacks and the reward listener; null until init runs.
	 */
	public static RewardedVideoAd mRewardedVideoAd = null;
	public static boolean mRewardedVideoAd_complite = false;
	
	/**
	 * All methods are empty, so callers override only the outcomes they need.
	 */
	public static class AdsEventsListener {
		public void onComplete() {
		}
		public void onCompleteClose() {
		}
		public void onSkipped() {
		}
		public void onNoAds() {
		}
	}
	
	/**
	 * Created on the first call and shared afterwards.
	 */
	public static AdsManager getInstance() {
		if (instance == null) {
			instance = new AdsManager();
		}
		return instance;
	}
	
	public void init(Activity activity) {
		this.activity = activity;
		
		try {
			// A failure here is only logged and can leave mRewardedVideoAd null;
			// showAdmobRewardVideo and hasRewardedVideo check for null.
			MobileAds.initialize(activity, activity.getResources().getString(R.string.banner_ad_full_screen_video));
			mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(SmappsScanwords.getAppContext());
			mRewardedVideoAd.setRewardedVideoAdListener(rewardedVideoAdListener);
			loadRewardedVideoAd(activity);
			requestAdmobInterstitial(activity);
		} catch(Exception e) {
			Log.v("AdsManager", "init MobileAds " + e);
		}
		
		// Callbacks fire for every activity of the application, so pausing or destroying any
		// activity pauses or destroys the shared rewarded ad, and each started activity becomes
		// mCallerActivity.
		activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			public void onActivityDestroyed(Activity activity) {
				mRewardedVideoAd.destroy(activity);
			}
			public void onActivityPaused(Activity activity) {
				mRewardedVideoAd.pause(activity);
			}
			public void onActivityResumed(Activity activity) {
			}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
			public void onActivityStarted(Activity activity) {
				mCallerActivity = activity;
			}
			public void onActivityStopped(Activity activity) {
			}
		});
	}
	
	public void activityResumed(Activity activity) {
	}
	
	/**
	 * Weighted random pick: an object's chance grows with its coefficient. E.g. coefficients 3, 0,
	 * 5 give a total of 8; a draw of 4 fails the first (4 > 3, leaving 1), passes over the zero
	 * entry through the positive-coefficient check, and picks the third (1 <= 5). Returns null for
	 * a null list, an empty list or an all-zero total.
	 */
	private synchronized AppAdsObject getRandomObjectFromList(List<AppAdsObject> array) {
		
		if (array == null) return null;
		
		int maxValue = 0;
		
		for (AppAdsObject object : array) {
			Log.v("AdsManager"," AppAdsObject " + object.getName() + " coef -  " + object.getCoefficient());
			maxValue += object.getCoefficient();
		}
		
		if (maxValue == 0) {
			return  null;
		}
		
		int randomCoef = Utils.randInt(0, maxValue);
		
		Log.v("AdsManager",maxValue + " - totalCoef  "  + randomCoef + " -randomCoef ");
	
		for (AppAdsObject object : array) {
			if (randomCoef <= object.getCoefficient() && object.getCoefficient() > 0) {
				Log.v("AdsManager"," chose "+ object.getName() + " coef -  " + object.getCoefficient());
				return object;
			}
			
			randomCoef -= object.getCoefficient();
		}
		
		return null;
	}
	
	/**
	 * Returns without calling the listener when an ad is already showing, ads are off for the user
	 * or there is no video-interstitial list; onNoAds is called only after every offer has been
	 * tried.
	 */
	public void showAds(Activity callerActivity, AdsEventsListener listener, int adsType) {
		Log.v("AdsManager", "showAds");
    
		if (showingAds() || MainDataManager.getInstance().getUserData().isAdsOff() || MainDataManager.getInstance().getAppOffers().getVideoInterstitial() == null) {
			Log.v("AdsManager", showingAds() + "  showAds  or adsoff " + MainDataManager.getInstance().getUserData().isAdsOff());
			return;
		}
		
		mCallerActivity = callerActivity;
		
		// The show time is stored before any ad is tried, so the delay that showInterstitial
		// checks restarts even if nothing is shown.
		rememberInterstitialShowTime();
		
		// A copy, so removing tried offers leaves MainDataManager's list intact.
		List<AppAdsObject> offers = new ArrayList<AppAdsObject>();
		offers.addAll(MainDataManager.getInstance().getAppOffers().getVideoInterstitial());
		
		if (showNextAds(offers, adsType)) {
			Log.v("AdsManager", "showAds  has ads");
		} else {
			Log.v("AdsManager", "showAds  no more ads");
			listener.onNoAds();
		}
	}
	
	/**
	 * Recursive: each failed offer is removed before the next draw, so the depth is at most the
	 * list size, and the result is true as soon as one offer shows.
	 */
	private boolean showNextAds(List<AppAdsObject> array, int adsType) {
		boolean result = true;
		
		AppAdsObject object = getRandomObjectFromList(array);
		
		if (object == null) {
			result = false;
		} else {
			array.remove(object);
			if (showAdsOfAdsObject(object, adsType)) {
			} else {
				result = showNextAds(array, adsType);
			}
		}
		
		return result;
	}

	/**
	 * Every object leads to the AdMob interstitial; the result is whether it was shown in this
	 * call.
	 */
	private boolean showAdsOfAdsObject(AppAdsObject object, int adsType) {
		Log.v("AdsManager", adsType + "  showAdsOfAdsObject  " + object.getName() );
		
		boolean result = showAdmobInterstitial();
		
		Log.v("AdsManager", "showAdsOfAdsObject result " + result);
		
		return result;
	}

	private boolean showUnityVideo() {
		return false;
	}
	

	/**
	 * With no interstitial held, this only starts a request and returns false, so a later call has
	 * to try again; a loaded one is shown and the field cleared.
	 */
	private boolean showAdmobInterstitial() {
		Log.v("AdsManager", "showAdmobInterstitial " + mAdmobInterstitial);
		if (mAdmobInterstitial == null) {
			try {
				requestAdmobInterstitial(mCallerActivity);
			} catch (Exception e) {
				Log.v("AdsManager", "showAdmobInterstitial requestAdmobInterstitial " + e);
			}
		}else if (mAdmobInterstitial.isLoaded()) {
			try {
				mAdmobInterstitial.show();
				mAdmobInterstitial = null;
				// With the field now null, this chain ends in requestAdmobInterstitial, so the
				// next interstitial starts loading while this one is on screen.
				interstitialShowFailed();
				return true;
			} catch (Exception e)
			{
				Log.v("AdsManager", "showAdmobInterstitial show " + e);
			}
		}
		return false;
	}
	
	private void showNextInterstitial() {
		Log.v("AdsManager", "showNextInterstitial");
		showAdmobInterstitial();
	}
	
	private void interstitialShowFailed() {
		showNextInterstitial();
	}
  
	/**
	 * Returns true only if a loaded rewarded ad was shown; the reward itself arrives later through
	 * onRewarded.
	 */
	public boolean showAdmobRewardVideo() {
		if(mRewardedVideoAd != null){
			Log.v("AdsManager", "show Admob Reward Video");
			if (mRewardedVideoAd.isLoaded()) {
				mRewardedVideoAd.show();
				loadRewardedVideoAd(activity);
				return true;
			}
			// A new load is requested whether or not the ad was shown; loadRewardedVideoAd itself
			// skips loading while an ad is already loaded. Only an unshown video counts as failed.
			loadRewardedVideoAd(activity);
			// Moves on to the next offer in videoOffers; with no offers left, or none set, the
			// listener (if there is one) gets onNoAds.
			videoShowFailed("amv");
		}
		return false;
	}
	
	public void loadRewardedVideoAd(Activity activity) {
		Log.v("AdsManager", "loadRewardedVideoAd");
		try {
			// Loading is posted to the UI thread. It needs init to have set mRewardedVideoAd, and
			// it does nothing while an ad is already loaded, so repeated calls do not restart a
			// load.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mRewardedVideoAd.isLoaded() == false) {
						mRewardedVideoAd.loadAd(activity.getResources().getString(R.string.banner_ad_full_screen_video), new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
						mRewardedVideoAd.setRewardedVideoAdListener(rewardedVideoAdListener);
					}
				}
			});
		} catch(Exception e) {
			Log.v("AdsManager", "loadRewardedVideoAd Exception " + e);
		}
	}
	
	/**
	 * Shared by every load; onRewarded reports the completion and starts loading the next video.
	 */
	private RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener(){
		
		@Override
		public void onRewarded(RewardItem reward) {
			mRewardedVideoAd_complite = true;
			Log.d("AdsManager", "onRewarded! currency: " + reward.getType() + "  amount: " + reward.getAmount());
			// The flag is set and consumed within this call, so each reward triggers one
			// videoCompleteClose.
			loadRewardedVideoAd(activity);
			if (mRewardedVideoAd_complite == true) {
				mRewardedVideoAd_complite = false;
				videoCompleteClose("amv");
			}
		}
		
		@Override
		public void onRewardedVideoAdClosed() {
			Log.v("AdsManager", "onRewardedVideoAdClosed");
			// Clearing the flag here lets showAds and showInterstitial run again after the video.
			showingInterstitial = false;
		}
		
		@Override
		public void onRewardedVideoAdFailedToLoad(int errorCode) {
			// A failed load also clears the flag.
			showingInterstitial = false;
			Log.d("AdsManager", "onRewardedVideoAdFailedToLoad");
		}
		
		@Override
		public void onRewardedVideoAdLeftApplication() {
			Log.d("AdsManager", "onRewardedVideoAdLeftApplication");
		}
		
		@Override
		public void onRewardedVideoAdLoaded() {
			Log.d("AdsManager", "onRewardedVideoAdLoaded");
		}
		
		@Override
		public void onRewardedVideoAdOpened() {
			showingInterstitial = true;
			// The same event name is tracked on open and on start, so one viewing can record it
			// twice.
			SmappsScanwords.trackAction(SmappsScanwords.ActionType.APP_ACTION, "offervideo_amv_enter");
			Log.d("AdsManager", "onRewardedVideoAdOpened");
		}

		@Override
		public void onRewardedVideoStarted() {
			SmappsScanwords.trackAction(SmappsScanwords.ActionType.APP_ACTION, "offervideo_amv_enter");
			Log.d("AdsManager", "onRewardedVideoStarted");
		}

		@Override
		public void onRewardedVideoCompleted() {
			Log.d("AdsManager", "onRewardedVideoCompleted");
		}
	};
	
	/**
	 * Does nothing while an interstitial is held, so at most one exists at a time.
	 */
	private void requestAdmobInterstitial(final Activity activity) {
		Log.v("AdsManager", "requestAdmobInterstitial  " + activity);
		if (mAdmobInterstitial == null) {
			mAdmobInterstitial = new InterstitialAd(activity);
			// Captured so onAdClosed can tell whether the field still holds this ad or a newer
			// request.
			final InterstitialAd requested = mAdmobInterstitial;
			mAdmobInterstitial.setAdUnitId(ADMOB_INTERSTITIAL_UNIT_ID);
			mAdmobInterstitial.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
			mAdmobInterstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					Log.v("AdsManager", "onAdLoaded");
				}
	
				@Override
				public void onAdFailedToLoad(int errorCode) {
					Log.v("AdsManager", "onAdFailedToLoad  " + errorCode);
					// Clearing the field lets the next show attempt request a fresh ad.
					mAdmobInterstitial = null;
					super.onAdFailedToLoad(errorCode);
				}
	
				@Override
				public void onAdOpened() {
					showingInterstitial = true;
					super.onAdOpened();
				}
	
				@Override
				public void onAdClosed() {
					showingInterstitial = false;
					// The field may already hold the next interstitial, requested right after show.
					if (mAdmobInterstitial == requested)
						mAdmobInterstitial = null;
					super.onAdClosed();
				}
				
				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					Log.v("AdsManager", "onAdLeftApplication");
					
					// nextInt(25) gives 0 to 24, so the bonus is 5 to 29 hints; it is added and a
					// sync is requested before the toast shows the amount.
					int freeHint = new Random().nextInt(25) + 5;
			    
			    UserUpdatesManager.getInstance().addbonusHint(freeHint);
			    MainNetworkManager.getInstance().requestSyncExec();
			    Toast.makeText(activity, "+" + freeHint, Toast.LENGTH_SHORT).show();
				}
	
				@Override
				public void onAdClicked() {
					super.onAdClicked();
					Log.v("AdsManager", "onAdClicked");
				}
			});
		}
	}
	
	private boolean showingAds() {
		return showingInterstitial;
	}
	
	public boolean hasRewardedVideo(boolean force) {
		// True only when a rewarded ad exists, is loaded and the network is connected.
		return !"zalravik.crosswords_mania".equals("zalravik.crosswords_mania.ex") && mRewardedVideoAd != null && mRewardedVideoAd.isLoaded() && MainNetworkManager.getInstance().hasNetworkConnection();
	}
	
	private void rememberInterstitialShowTime() {
		 // commit writes synchronously; the stored value is milliseconds since the epoch.
		 SmappsScanwords.getPreferencesEditor("GENERAL_PREFERENCES_NAME").putLong("ads_show_time", (new Date()).getTime()).commit();
	}
	
	/**
	 * Returns false when there is no ads config. A stored 0 means no ad has been shown yet, so the
	 * check passes. Otherwise showDelay counts seconds: with a delay of 60 and a last show 45000
	 * ms ago, 45000 < 60000 gives false.
	 */
	private boolean checkInterstitialTimeDelay() {
		Log.v("AdsManager","checkInterstitialTimeDelay");
		boolean result = false;
		
		if (MainDataManager.getInstance().getAppAds() != null) {
			
			long adsShowTime =  SmappsScanwords.getPreferences("GENERAL_PREFERENCES_NAME").getLong("ads_show_time", 0);
			
			if (adsShowTime < 1 ) {
				result = true;
			} else {
				Log.v("AdsManager"," interstitials time delay  " + " delta time-" + ((new Date()).getTime() - adsShowTime) + "  need to wait - " + (MainDataManager.getInstance().getAppAds().getShowDelay()*1000));
				
				if ((new Date()).getTime() - adsShowTime >= MainDataManager.getInstance().getAppAds().getShowDelay()*1000 ) { 
					result = true;
				}
			}
		}
		
		return result;
	}
	
	public boolean showInterstitial(Activity callerActivity) {
		if("zalravik.crosswords_mania".equals("zalravik.crosswords_mania.ex"))
			return false;
		// Past the checks below, reports whether an interstitial was loaded before this call, not
		// whether one is shown now.
		boolean result = hasInterstitialVideo();
		
		Log.v("AdsManager", "showInterstitial");
		
		// Nothing is shown while an ad is on screen, before the show delay has passed, or when the
		// user has ads turned off.
		if (showingAds() || !checkInterstitialTimeDelay() || MainDataManager.getInstance().getUserData().isAdsOff()) {
			return false;
		}
		
		// Stored before the show is tried, so the delay restarts even when no interstitial was
		// loaded and only a request starts.
		rememberInterstitialShowTime();
		Log.v("AdsManager"," showInterstitial ");
		interstitials  = new ArrayList<AppAdsObject>(MainDataManager.getInstance().getAppAds().getMainShows());
		
		mCallerActivity = callerActivity;
		
		showNextInterstitial();
		return result;
	}
	
	/**
	 * Both listener fields get the same listener. Without a network connection it gets onNoAds at
	 * once on the calling thread, and no other state changes.
	 */
	public void showVideoOffer(Activity callerActivity, AdsEventsListener listener, String offerTarget, boolean forHints) {
		Log.v("AdsManager", "showVideoOffer");
		videoEventsListever 			= listener;
		videoEventsListeverClose 	= listener;
		if(MainNetworkManager.getInstance().hasNetworkConnection(callerActivity)){
			mOfferTarget = offerTarget;
			
			videoForHints = forHints;
			
			// forHints chooses the hint video list over the general one; the choice is kept in
			// videoForHints.
			List<AppAdsObject> offers =	videoForHints ?
															MainDataManager.getInstance().getAppOffers().getVideoHints() : 
															MainDataManager.getInstance().getAppOffers().getVideo();

			videoOffers  = new ArrayList<AppAdsObject>(offers);
			
			mCallerActivity = callerActivity;
			
			showNextVideo();
		}else listener.onNoAds();
	}
	
	public boolean hasInterstitialVideo() {
		return mAdmobInterstitial == null ? false : mAdmobInterstitial.isLoaded();
	}
	
	/**
	 * Draws from the remaining offers; videoShowFailed calls back here, so failures walk the list
	 * until one offer shows or the list is empty.
	 */
	private void showNextVideo() {
		Log.v("AdsManager", "showNextVideo");
		AppAdsObject offer = getRandomObjectFromList(videoOffers);
		
		if (offer == null) {
			videoNoVideo();
		} else {
			videoOffers.remove(offer);
			showAdsForAdsObject(offer, true);
		}
	}
	
	/**
	 * Runs onNoAds on the caller's UI thread and clears the listener so it fires once; the
	 * no-video event is tracked even when there is no listener.
	 */
	private void videoNoVideo() {
		if (videoEventsListever != null) {
			try {
				mCallerActivity.runOnUiThread(new Runnable(){
					public void run() {
						videoEventsListever.onNoAds();
						videoEventsListever = null;
					}
				});
			} catch (Exception e) {
			}
		}
		SmappsScanwords.trackAction(SmappsScanwords.ActionType.APP_ACTION, "offervideo_novideopopup_show");
	}
	
	/**
	 * Only the name admobvideo with forInstellation true reaches the rewarded video; any other
	 * name, or false, goes to the interstitial, and the result of either call is not used here.
	 */
	private void showAdsForAdsObject(AppAdsObject offer, boolean forInstellation) {
		Log.v("AdsManager", forInstellation + "  showAdsForAdsObject  " + offer.getName());
		
		String type = offer.getName();
		
		if (forInstellation && type.equals("admobvideo")) {
			showAdmobRewardVideo();
		} else {
			showAdmobInterstitial();
		}
	}
	
	/**
	 * Tracks the failure under the given type, then tries the next offer.
	 */
	private void videoShowFailed(String targetType) {
		SmappsScanwords.trackAction(SmappsScanwords.ActionType.APP_ACTION, "offervideo_" + targetType + "_failed");
		
        showNextVideo();
	}
	
	private void videoSkipped(String targetType) {
		Log.v("AdsManager", "videoSkipped " + targetType);
		if (videoEventsListever != null) {
			try {
				mCallerActivity.runOnUiThread(new Runnable(){
		      public void run() {
			      videoEventsListever.onSkipped();
			      videoEventsListever = null;
		      }
		    });
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Records the offer use under mOfferTarget, runs onComplete on the UI thread, then hands the
	 * listener to the close field so onCompleteClose can follow.
	 */
	private void videoComplete(String targetType) {
		SmappsScanwords.trackAction(SmappsScanwords.ActionType.APP_ACTION, "offervideo_" + targetType + "_enter");
		
		UserUpdatesManager.getInstance().offerUsed(mOfferTarget ,targetType);
		
		if (videoEventsListever != null) {
			mCallerActivity.runOnUiThread(new Runnable(){
	      public void run() {
		      videoEventsListever.onComplete();
		      videoEventsListeverClose = videoEventsListever;
		      videoEventsListever = null;
	      }
	    });
		}
	}
	
	/**
	 * Called after a reward: records the offer use, then runs onCompleteClose once on the caller's
	 * UI thread and clears that listener.
	 */
	private void videoCompleteClose(String targetType) {
		SmappsScanwords.trackAction(SmappsScanwords.ActionType.APP_ACTION, "offervideo_" + targetType + "_enter");
		
		UserUpdatesManager.getInstance().offerUsed(mOfferTarget ,targetType);
		
		if (videoEventsListeverClose != null) {
			try {
				mCallerActivity.runOnUiThread(new Runnable(){
					@Override
		      public void run() {
						videoEventsListeverClose.onCompleteClose();
						videoEventsListeverClose = null;
		      }
		    });
			} catch (Exception e) {
				Log.w("AdsManager", "videoCompleteClose " + e);
			}
		}
	}
}
