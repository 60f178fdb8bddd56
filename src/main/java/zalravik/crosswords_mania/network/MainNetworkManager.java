/*
 * A single shared instance, made by getInstance, that holds the account (mUserAuth), drives social
 * sign-in and sends every request the app makes to its server. Requests follow one path:
 * ensureLoggedIn makes sure an account exists, genCommonRequestParams adds its id and key, and
 * post or makePostRequestForSuffix does the HTTP exchange. The answers are then handed to
 * MainDataManager or SkanwordsDataManager to store. mUserAuth is shared between the UI thread and
 * the executor threads; it is volatile, and account changes after start-up go through loginLock. A
 * config answer can trigger an info request for the parts it reports changed, and a newly made
 * guest account triggers config and then sync.
 */
package zalravik.crosswords_mania.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import zalravik.crosswords_mania.BuildConfig;
import zalravik.crosswords_mania.JsonUtils;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.chat_tour.Tournament;
import zalravik.crosswords_mania.chat_tour.TournamentData;
import zalravik.crosswords_mania.datamanager.ClassSerializable.NewsDataManager;
import zalravik.crosswords_mania.datamanager.ClassSerializable.RatingDataManager;
import zalravik.crosswords_mania.datamanager.ClassSerializable.ShopDataManager;
import zalravik.crosswords_mania.datamanager.ClassSerializable.SkanwordsDataManager;
import zalravik.crosswords_mania.datamanager.ClassSerializable.UserUpdatesManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.datamanager.Serializable.PurchasesData;
import zalravik.crosswords_mania.datamanager.Serializable.SkanwordsSetInfo;
import zalravik.crosswords_mania.etc.TopActivityManager;
import zalravik.crosswords_mania.event.Event;
import zalravik.crosswords_mania.event.EventListener;
import zalravik.crosswords_mania.event.SimpleEvent;
import zalravik.crosswords_mania.network.network.Protocols;
import zalravik.crosswords_mania.network.network.PurchaseCompleteRunnable;
import zalravik.crosswords_mania.network.network.RequestCompletionBlock;
import zalravik.crosswords_mania.network.network.RequestRunnable;
import zalravik.crosswords_mania.network.network.ServerErrorLogRunnable;
import zalravik.crosswords_mania.network.socialnetworks.FacebookManager;
import zalravik.crosswords_mania.network.socialnetworks.ISocialNetworkManagerDelegate;
import zalravik.crosswords_mania.network.socialnetworks.OdnoklassnikiManager;
import zalravik.crosswords_mania.network.socialnetworks.SocialNetworkManager;
import zalravik.crosswords_mania.network.socialnetworks.VkontakteManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The client of the game server. Every request is an HTTP POST of form parameters to
 * <server_url><Protocols.SERVER_VERSION>/<Protocols.PROTOCOL_*> and answers JSON (syncex answers "ok").
 * server_url is the preference "server_url" of GENERAL_PREFERENCES_NAME, else R.string.server_url.
 * The account is a guest (device) account made by the first request, or a social one after login.
 * The *WithCompleteBlock, sync, tour*, log and message requests run on SmappsScanwords.getExecutor()
 * and call back on that thread; skanwordSetGet, purchaseSend and makePostRequestForSuffix block.
 */
public class MainNetworkManager implements ISocialNetworkManagerDelegate {

	private static final String TAG = "MainNetworkManager";
	/**
	 * Preferences file holding the saved account; restoreUserAuth reads it and storeUserAuth
	 * writes it.
	 */
	private static final String AUTH_PREFS = "UserAuthPrefs";

	private static MainNetworkManager instance = null;

	/**
	 * One Gson object serves all threads; Gson instances can be shared between threads.
	 */
	private final Gson gson = new Gson();
	/**
	 * Guards login and sign-out, so two threads cannot both send a guest login or overlap a
	 * sign-out.
	 */
	private final Object loginLock = new Object();
	/**
	 * volatile so an account set on an executor thread is seen on the UI thread without locking.
	 */
	private volatile UserAuth mUserAuth = null;
	/**
	 * Stops repeated userLoggedIn calls from queuing another background login while one is still
	 * pending.
	 */
	private volatile boolean mGuestLoginRunning = false;
	private SocialNetworkManager mSocialNetworkManager = null;
	/**
	 * The network chosen by the last loginInSocialNetwork. loginAnswered tags the new account with
	 * it.
	 */
	private SocialNetworkManager.SocialNetwork mSocialNetwork = SocialNetworkManager.SocialNetwork.SOCIAL_NETWORK_NO;
	/**
	 * Created by purchaseComplete and cleared by hideWaitingDialog, both on the main thread.
	 */
	private ProgressDialog mWaitingDialog = null;
	/**
	 * Tournament stats read by getTourRate and updated by tourOpenListTournament; access goes
	 * through this map's own monitor.
	 */
	private final Map<String, Integer> mTourRate = new HashMap<String, Integer>();

	/**
	 * Tournament answers: null means a network or answer error.
	 */
	public interface iTournament {
		void onTournamentData(TournamentData tournamentData);

		void onTournaments(List<Tournament> tournaments);
	}

	/**
	 * synchronized, so concurrent first calls still make only one instance.
	 */
	public static synchronized MainNetworkManager getInstance() {
		if (instance == null) {
			instance = new MainNetworkManager();
			// The saved account is restored before userLoggedIn runs, so a known device skips the
			// guest login.
			instance.restoreUserAuth();
			if (SmappsScanwords.getEventBus() != null) {
				// When MainDataManager reports that the server has no push token, the stored token
				// is sent again.
				SmappsScanwords.getEventBus().addListener(MainDataManager.EVENT_NO_TOKEN, new EventListener() {
					@Override
					public void onEvent(Event event) {
						instance.sendPushToken();
					}
				});
			}
			// Starts a background guest login only when nothing was restored.
			instance.userLoggedIn();
		}
		return instance;
	}

	private MainNetworkManager() {
		// All five stats start at 0, so getTourRate returns every key even before any tournament
		// list has loaded.
		for (String key : new String[]{"tourStart", "tourFinish", "tourEscape", "tourWin", "tourScore"}) {
			mTourRate.put(key, 0);
		}
	}

	/**
	 * True while the built-in server address is used, false when the preference points elsewhere.
	 */
	public static boolean isRelese() {
		// An empty preference means the built-in address from resources is used.
		return SmappsScanwords.getPreferences(MainDataManager.GENERAL_PREFERENCES_NAME).getString("server_url", "").length() == 0;
	}

	private static String getServerUrl() {
		String url = SmappsScanwords.getPreferences(MainDataManager.GENERAL_PREFERENCES_NAME).getString("server_url", "");
		if (url.length() == 0) {
			url = SmappsScanwords.getAppContext().getString(R.string.server_url);
		}
		// A trailing slash is added when missing, so the version and the request name are joined
		// as path segments.
		return url.endsWith("/") ? url : url + "/";
	}

	// ---------------------------------------------------------------- account

	public UserAuth getUserAuth() {
		return mUserAuth;
	}

	/**
	 * Logged in through a social network (not a guest).
	 */
	public boolean isUserAuthorised() {
		// A guest account has SOCIAL_NETWORK_NO, so it counts as logged in but not as authorised.
		return mUserAuth != null && mUserAuth.getSocialNetwork() != SocialNetworkManager.SocialNetwork.SOCIAL_NETWORK_NO;
	}

	/**
	 * The app has a server account (guest included). Without one a guest login starts in the
	 * background (see ensureLoggedIn).
	 */
	public boolean userLoggedIn() {
		// The login runs asynchronously, so the first call on a fresh install returns false while
		// the account is being made.
		if (mUserAuth == null && !mGuestLoginRunning && SmappsScanwords.getExecutor() != null) {
			mGuestLoginRunning = true;
			SmappsScanwords.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					ensureLoggedIn();
					// Reset after the attempt whether or not it worked, so a later call can try
					// again.
					mGuestLoginRunning = false;
				}
			});
		}
		return mUserAuth != null;
	}

	/**
	 * The guest number shown after the guest label.
	 */
	public String getUserName() {
		return mUserAuth != null ? mUserAuth.getUserId() : "";
	}

	/**
	 * Makes the guest (device) account when there is none yet; a new one is followed by what the
	 * app start did without it: config, then sync, and the issue lists. Blocks; call it off the UI
	 * thread.
	 */
	private boolean ensureLoggedIn() {
		boolean loggedInNow = false;
		// The check happens inside the lock, so a caller that waited here sees the account the
		// first caller made and sends no second login.
		synchronized (loginLock) {
			if (mUserAuth == null) {
				List<NameValuePair> params = genCommonRequestParams();
				// An empty net value asks the server for a guest account.
				params.add(new BasicNameValuePair("net", ""));
				loggedInNow = loginAnswered(post(Protocols.PROTOCOL_LOGIN, params, LoginAnswer.class), null);
			}
		}
		// Follow-up requests are queued after the lock is released and only when this call made
		// the account.
		if (loggedInNow) {
			requestConfigExecWithCompleteBlock(new RequestCompletionBlock() {
				@Override
				public void complete(boolean resultIsCorrect) {
					// Sync runs only after config succeeded, so it is not sent when the config
					// request failed.
					if (resultIsCorrect)
						requestSync(null);
				}

				@Override
				public void error() {
				}
			});
			try {
				// Caught so that a missing or failing event bus cannot stop the login from
				// finishing.
				SmappsScanwords.getEventBus().dispatch(new SimpleEvent("UPDATE_ISSUES_LIST"));
			} catch (Exception e) {
				Log.w(TAG, "UPDATE_ISSUES_LIST " + e);
			}
		}
		// True also when an account already existed before this call.
		return mUserAuth != null;
	}

	private boolean loginAnswered(LoginAnswer answer, SocialNetworkManager.SocialUser socialUser) {
		// The id and the key are both required; an answer without either leaves the current
		// account untouched.
		if (answer == null || answer.userId == null || answer.authKey == null) {
			return false;
		}
		// A guest login passes no social user and so gets SOCIAL_NETWORK_NO whatever network was
		// last chosen.
		SocialNetworkManager.SocialNetwork net = socialUser != null ? mSocialNetwork : SocialNetworkManager.SocialNetwork.SOCIAL_NETWORK_NO;
		UserAuth auth = new UserAuth(SmappsScanwords.getAppDeviceId(), answer.userId,
				socialUser != null ? socialUser.getUid() : "", answer.authKey, net);
		if (socialUser != null) {
			// trim() drops the trailing space when there is no second name, so a first name alone
			// is stored without a space after it.
			auth.setFullName((socialUser.getFirstName() + " " + (socialUser.getSecondName() != null ? socialUser.getSecondName() : "")).trim());
			auth.setAvatarUrl(socialUser.getAvatarUrl());
		}
		auth.setLoginUserState(answer.user);
		// Assigned before storeUserAuth, which reads mUserAuth to decide what to save.
		mUserAuth = auth;
		storeUserAuth();
		MainDataManager.getInstance().userDataReceived(answer.user);
		return true;
	}

	private void restoreUserAuth() {
		SharedPreferences prefs = SmappsScanwords.getPreferences(AUTH_PREFS);
		String userId = prefs.getString("user_id", null);
		String authKey = prefs.getString("auth_key", null);
		// The account is restored only when both id and key were saved. Otherwise mUserAuth stays
		// null and a guest login follows.
		if (userId != null && authKey != null) {
			mUserAuth = new UserAuth(prefs.getString("vendor_id", ""), userId, prefs.getString("social_id", ""), authKey,
					SocialNetworkManager.getSocialNetworkfromName(prefs.getString("net", "")));
			mUserAuth.setFullName(prefs.getString("full_name", null));
			mUserAuth.setAvatarUrl(prefs.getString("avatar_url", null));
		}
	}

	private void storeUserAuth() {
		SharedPreferences.Editor editor = SmappsScanwords.getPreferencesEditor(AUTH_PREFS);
		// With no account all seven keys are removed, so the next start restores nothing.
		if (mUserAuth == null) {
			editor.remove("user_id").remove("auth_key").remove("vendor_id").remove("social_id").remove("net")
					.remove("full_name").remove("avatar_url");
		} else {
			editor.putString("user_id", mUserAuth.getUserId())
					.putString("auth_key", mUserAuth.getAuthKey())
					.putString("vendor_id", mUserAuth.getVendorId())
					.putString("social_id", mUserAuth.getUserSocialId())
					.putString("net", SocialNetworkManager.getSocialNetworkStringId(mUserAuth.getSocialNetwork()))
					.putString("full_name", mUserAuth.getFullName())
					.putString("avatar_url", mUserAuth.getAvatarUrl());
		}
		// commit writes synchronously, so the keys are saved before the method returns.
		editor.commit();
	}

	/**
	 * Signs in through the network's SDK (the server login follows in socialNetworkAuthorised);
	 * SOCIAL_NETWORK_NO signs out and goes back to the guest account.
	 */
	public void loginInSocialNetwork(SocialNetworkManager.SocialNetwork socialNetwork, Activity activity, boolean showProgress) {
		// Sign-out: drops the social session and the account, clears the friends list and starts a
		// new guest login.
		if (socialNetwork == SocialNetworkManager.SocialNetwork.SOCIAL_NETWORK_NO) {
			if (mSocialNetworkManager != null) {
				mSocialNetworkManager.logout();
				mSocialNetworkManager.clearSocialNetworkManager();
				mSocialNetworkManager = null;
			}
			synchronized (loginLock) {
				// Done under loginLock so it cannot interleave with a login that is saving an
				// account.
				mUserAuth = null;
				storeUserAuth();
			}
			MainDataManager.getInstance().setUserFriends(new ArrayList<String>());
			MainDataManager.getInstance().storeUserData();
			userLoggedIn();
			return;
		}
		if (mSocialNetworkManager != null) {
			// The previous manager is released before it is replaced.
			mSocialNetworkManager.clearSocialNetworkManager();
		}
		mSocialNetwork = socialNetwork;
		// Any value that is neither FB nor OK gets the last manager class.
		switch (socialNetwork) {
			case SOCIAL_NETWORK_FB:
				mSocialNetworkManager = new FacebookManager();
				break;
			case SOCIAL_NETWORK_OK:
				mSocialNetworkManager = new OdnoklassnikiManager();
				break;
			default:
				mSocialNetworkManager = new VkontakteManager();
				break;
		}
		// Initialized with this object as delegate before authorise. The SDK then reports back
		// through the socialNetwork* methods below.
		mSocialNetworkManager.initSocialNetworkManager(this, SmappsScanwords.getAppContext());
		mSocialNetworkManager.authorise(activity);
	}

	/**
	 * Forwards activity results so the SDK can finish its sign-in flow; without a manager this
	 * does nothing.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (mSocialNetworkManager != null) {
			mSocialNetworkManager.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	@Override
	public void socialNetworkAuthorised(final SocialNetworkManager.SocialUser socialUser) {
		// post blocks, so the server login runs on the executor even when the SDK calls back on
		// the UI thread.
		SmappsScanwords.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = genCommonRequestParams();
				params.add(new BasicNameValuePair("net", SocialNetworkManager.getSocialNetworkStringId(mSocialNetwork)));
				params.add(new BasicNameValuePair("socialid", socialUser.getSocialId()));
				params.add(new BasicNameValuePair("uid", socialUser.getUid()));
				params.add(new BasicNameValuePair("token", socialUser.getToken()));
				params.add(new BasicNameValuePair("first_name", socialUser.getFirstName()));
				params.add(new BasicNameValuePair("second_name", socialUser.getSecondName()));
				params.add(new BasicNameValuePair("avatar_url", socialUser.getAvatarUrl()));
				boolean ok;
				synchronized (loginLock) {
					// On success this replaces the guest account with the social one, together
					// with its name and avatar.
					ok = loginAnswered(post(Protocols.PROTOCOL_LOGIN, params, LoginAnswer.class), socialUser);
				}
				if (!ok) {
					requestError("Ошибка", "Не удалось войти. Попробуйте ещё раз.");
				}
			}
		});
	}

	@Override
	public void socialNetworkAuthoriseFailed(boolean isCancelled) {
		// A cancelled sign-in shows no dialog.
		if (!isCancelled) {
			requestError("Ошибка", "Не удалось авторизоваться в социальной сети.");
		}
	}

	@Override
	public void socialNetworkFriendsGot(List<String> friendsList) {
		// A null list is ignored and the previous friends are kept.
		if (friendsList != null) {
			MainDataManager.getInstance().setUserFriends(friendsList);
		}
	}

	public void clear() {
		if (mSocialNetworkManager != null) {
			mSocialNetworkManager.clearSocialNetworkManager();
			mSocialNetworkManager = null;
		}
	}

	// ---------------------------------------------------------------- connection and errors

	public boolean hasNetworkConnection() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	private NetworkInfo activeNetwork() {
		ConnectivityManager cm = (ConnectivityManager) SmappsScanwords.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service gives null, which counts as not connected.
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}

	/**
	 * With an activity, no connection is also told to the user.
	 */
	public boolean hasNetworkConnection(Activity activity) {
		boolean connected = hasNetworkConnection();
		if (!connected && activity != null) {
			showDialog(activity, "Нет соединения", "Проверьте подключение к интернету.");
		}
		return connected;
	}

	/**
	 * Shows a dialog on the top activity; callable from any thread.
	 */
	public void requestError(String title, String text) {
		TopActivityManager manager = TopActivityManager.get();
		Activity activity = manager != null ? manager.getTopActivity() : null;
		// Without a top activity the message is dropped.
		if (activity != null) {
			showDialog(activity, title, text);
		}
	}

	private void showDialog(final Activity activity, final String title, final String text) {
		// Dialogs must be built on the UI thread; the try makes a failure on a closing activity
		// only log.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					new AlertDialog.Builder(activity, R.style.Theme_Scanword_style_dialog)
							.setTitle(title).setMessage(text).setPositiveButton("OK", null).show();
				} catch (Exception e) {
					Log.w(TAG, "showDialog " + e);
				}
			}
		});
	}

	// ---------------------------------------------------------------- transport

	/**
	 * Identity of every request: account, device and app build. The list is new and may be added to.
	 */
	public List<NameValuePair> genCommonRequestParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// mUserAuth is read once, so the id and the key come from the same account even if it
		// changes meanwhile.
		UserAuth auth = mUserAuth;
		// Before any login both fields are sent empty; the guest login itself goes out this way.
		params.add(new BasicNameValuePair("user_id", auth != null ? auth.getUserId() : ""));
		params.add(new BasicNameValuePair("auth_key", auth != null ? auth.getAuthKey() : ""));
		params.add(new BasicNameValuePair("device_id", String.valueOf(SmappsScanwords.getAppDeviceId())));
		params.add(new BasicNameValuePair("version", String.valueOf(BuildConfig.VERSION_CODE)));
		return params;
	}

	/**
	 * POSTs the form to the request named suffix and returns the answer body, or null when the
	 * server can't be reached or does not answer 200. Blocks.
	 */
	public String makePostRequestForSuffix(String suffix, List<NameValuePair> params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			// Pairs are URL-encoded and joined with "&"; a null value is sent as an empty one.
			for (NameValuePair pair : params) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() != null ? pair.getValue() : "", "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");
			// The address is server URL, then SERVER_VERSION, then "/", then the request name.
			connection = (HttpURLConnection) new URL(getServerUrl() + Protocols.SERVER_VERSION + "/" + suffix).openConnection();
			// Waits at most 15 s to connect and 30 s for the answer.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body length is known in advance, so it is streamed with a fixed Content-Length.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// On any status other than 200 the body is not read and the caller gets null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, suffix + " answered " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// Reads in 4 KB chunks until read returns -1 at the end of the stream.
			while ((count = in.read(buffer)) != -1) {
				answer.write(buffer, 0, count);
			}
			in.close();
			return answer.toString("UTF-8");
		} catch (Exception e) {
			Log.w(TAG, suffix + " failed: " + e);
			return null;
		} finally {
			// Disconnect runs on every path, the early returns included.
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * The answer as an object of the type, or null when there is none or it isn't such JSON.
	 */
	private <T> T post(String suffix, List<NameValuePair> params, Class<T> type) {
		String body = makePostRequestForSuffix(suffix, params);
		try {
			// The JSON check comes before Gson, and any Gson exception is also caught, so an
			// unreadable body gives null.
			return body != null && JsonUtils.isValidJson(body) ? gson.fromJson(body, type) : null;
		} catch (Exception e) {
			Log.w(TAG, suffix + " answer unreadable: " + e);
			return null;
		}
	}

	// ---------------------------------------------------------------- config, sync, info

	/**
	 * config, then the info parts whose hashes changed. complete(false) when it failed.
	 */
	public void requestConfigExecWithCompleteBlock(RequestCompletionBlock block) {
		SmappsScanwords.getExecutor().execute(new RequestRunnable(this, block) {
			@Override
			public void run() {
				boolean ok = false;
				// Without an account no config is requested and the block gets false.
				if (ensureLoggedIn()) {
					ConfigAnswer answer = post(Protocols.PROTOCOL_CONFIG, genCommonRequestParams(), ConfigAnswer.class);
					if (answer != null && answer.settings != null) {
						// The returned value is used as the info mask. For example, 6 requests
						// shop and rating, and 0 requests nothing.
						int changed = MainDataManager.getInstance().configDataReceived(answer.settings);
						if (changed != 0) {
							requestInfoWithCompleteBlock(changed, null, null);
						}
						// true as soon as config is stored. The info request runs as a separate
						// task without a block, so its failure is not reported here.
						ok = true;
					}
				}
				if (mCompleteBlock != null)
					mCompleteBlock.complete(ok);
			}
		});
	}

	public void requestSync(Activity activity) {
		requestSyncExec();
	}

	/**
	 * Sends what UserUpdatesManager collected; the answer's user and daily bonus replace the local
	 * ones. On failure the updates stay for the next sync.
	 */
	public void requestSyncExec() {
		SmappsScanwords.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				if (!ensureLoggedIn())
					return;
				// Each update taken here is passed back to syncFinished with the outcome.
				UserUpdatesManager.UserUpdateData updates = UserUpdatesManager.getInstance().takeUpdates();
				List<NameValuePair> params = genCommonRequestParams();
				// All collected updates travel as one JSON string in the "updates" field.
				params.add(new BasicNameValuePair("updates", updates.toJson()));
				SyncAnswer answer = post(Protocols.PROTOCOL_SYNC, params, SyncAnswer.class);
				UserUpdatesManager.getInstance().syncFinished(updates, answer != null);
				if (answer != null) {
					if (answer.user != null)
						MainDataManager.getInstance().userDataReceived(answer.user);
					if (answer.bonus != null)
						MainDataManager.getInstance().dailyBonusObjectRecieved(answer.bonus);
				}
			}
		});
	}

	/**
	 * syncex with the extra parameters (nickname "snnn", avatar "atru"); complete(answer is "ok").
	 */
	public void requestSyncExExecWithCompleteBlock(RequestCompletionBlock block, final List<NameValuePair> extraParams) {
		SmappsScanwords.getExecutor().execute(new RequestRunnable(this, block) {
			@Override
			public void run() {
				String answer = null;
				if (ensureLoggedIn()) {
					List<NameValuePair> params = genCommonRequestParams();
					if (extraParams != null)
						params.addAll(extraParams);
					// syncex answers plain text, so the raw body is compared rather than parsed.
					answer = makePostRequestForSuffix(Protocols.PROTOCOL_SYNCEX, params);
				}
				if (mCompleteBlock != null)
					mCompleteBlock.complete("ok".equals(answer));
			}
		});
	}

	/**
	 * info for the parts in mask: 1 news, 2 shop, 4 rating; the parts come with their hashes.
	 */
	public void requestInfoWithCompleteBlock(final int mask, Activity activity, RequestCompletionBlock block) {
		SmappsScanwords.getExecutor().execute(new RequestRunnable(this, block) {
			@Override
			public void run() {
				boolean ok = false;
				if (ensureLoggedIn()) {
					MainDataManager data = MainDataManager.getInstance();
					List<NameValuePair> params = genCommonRequestParams();
					// The mask goes as a decimal string; the three hashes let the server skip the
					// parts the app already has.
					params.add(new BasicNameValuePair("mask", String.valueOf(mask)));
					params.add(new BasicNameValuePair("news_hash", data.getNewsDataManager().getNewsHash()));
					params.add(new BasicNameValuePair("shop_hash", data.getShopDataManager().getShopHash()));
					params.add(new BasicNameValuePair("rating_hash", data.getRatingDataManager().getRatingHash()));
					List<String> friends = data.getUserFriends();
					// Friends go as one comma-separated field; a null list is sent as empty.
					params.add(new BasicNameValuePair("friends", friends != null ? android.text.TextUtils.join(",", friends) : ""));
					InfoAnswer answer = post(Protocols.PROTOCOL_INFO, params, InfoAnswer.class);
					// Each part is stored only when present, so a part left out of the answer
					// keeps its local data and hash.
					if (answer != null && answer.info != null) {
						if (answer.info.news != null)
							data.updateNewsData(answer.info.news.data, answer.info.news.hash);
						if (answer.info.shop != null)
							data.updateShopData(answer.info.shop.data, answer.info.shop.hash);
						if (answer.info.rating != null)
							data.updateRatingData(answer.info.rating.data, answer.info.rating.hash);
						ok = true;
					}
				}
				if (mCompleteBlock != null)
					mCompleteBlock.complete(ok);
			}
		});
	}

	// ---------------------------------------------------------------- issues

	/**
	 * One page of an issue list (cross_list_data), stored by SkanwordsDataManager.
	 */
	public void requestIssuesListExecWithCompleteBlock(final SkanwordsDataManager.TaskListType listType,
			final SkanwordsDataManager.TaskListDirrectionType dirrectionType, RequestCompletionBlock block, Activity activity) {
		SmappsScanwords.getExecutor().execute(new RequestRunnable(this, block) {
			@Override
			public void run() {
				boolean ok = false;
				if (ensureLoggedIn()) {
					SkanwordsDataManager skanwords = MainDataManager.getInstance().getSkanwordsDataManager();
					// The page comes from SkanwordsDataManager for this list type and direction.
					int page = skanwords.getPageForRequest(listType, dirrectionType);
					List<NameValuePair> params = genCommonRequestParams();
					// The list type is sent as its enum ordinal, so the order of TaskListType must
					// match what the server expects.
					params.add(new BasicNameValuePair("list_type", String.valueOf(listType.ordinal())));
					params.add(new BasicNameValuePair("page", String.valueOf(page)));
					IssuesAnswer answer = post(Protocols.PROTOCOL_CROSS_LIST_DATA, params, IssuesAnswer.class);
					if (answer != null && answer.sets != null) {
						// The page number sent is passed back in, so the data manager files the
						// sets under the page that was requested.
						skanwords.storeIssuesList(listType, dirrectionType, page, answer.sets, answer.tomorrow, answer.hasNext);
						ok = true;
					}
				}
				if (mCompleteBlock != null)
					mCompleteBlock.complete(ok);
			}
		});
	}

	/**
	 * cross_set_data with the first parameter map (set_id, return, tourLoad). Blocks; null on error.
	 */
	public SkanwordsSetDataObject skanwordSetGet(Activity activity, List<Map<String, Integer>> params) {
		// the options' "only WiFi" keeps sets from downloading over any other connection
		NetworkInfo network = activeNetwork();
		// No active network at all also counts as not WiFi.
		if (MainDataManager.getInstance().getOptions().isOnlyWifi() && (network == null || network.getType() != ConnectivityManager.TYPE_WIFI))
			return null;
		if (!ensureLoggedIn())
			return null;
		List<NameValuePair> form = genCommonRequestParams();
		if (params != null && params.size() > 0) {
			// Only the first map becomes form fields; the whole list is kept on the answer through
			// setRequestdSetIds.
			for (Map.Entry<String, Integer> entry : params.get(0).entrySet()) {
				form.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
			}
		}
		SkanwordsSetDataObject data = post(Protocols.PROTOCOL_CROSS_SET_DATA, form, SkanwordsSetDataObject.class);
		if (data != null)
			data.setRequestdSetIds(params);
		return data;
	}

	// ---------------------------------------------------------------- logs, messages, push

	public void serverErrorLog(String type, String log) {
		SmappsScanwords.getExecutor().execute(new ServerErrorLogRunnable(type, log));
	}

	public void serverLog(String protocol, String text, String productId) {
		// The parameters are built on the caller's thread, before the background login check in
		// postInBackground.
		List<NameValuePair> params = genCommonRequestParams();
		params.add(new BasicNameValuePair("text", text));
		params.add(new BasicNameValuePair("product_id", productId));
		postInBackground(protocol, params);
	}

	public void send_UserMess(String protocol, String text) {
		List<NameValuePair> params = genCommonRequestParams();
		params.add(new BasicNameValuePair("mess", text));
		postInBackground(protocol, params);
	}

	/**
	 * Sends the push token a push service left in the preference "push_token", when the server has none.
	 */
	private void sendPushToken() {
		String token = SmappsScanwords.getPreferences(MainDataManager.GENERAL_PREFERENCES_NAME).getString("push_token", "");
		// With no stored token nothing is sent.
		if (token.length() > 0) {
			List<NameValuePair> params = genCommonRequestParams();
			params.add(new BasicNameValuePair("token", token));
			postInBackground(Protocols.PROTOCOL_PUSH_TOKEN_SET, params);
		}
	}

	private void postInBackground(final String protocol, final List<NameValuePair> params) {
		SmappsScanwords.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// Without an account nothing is sent; the answer is ignored.
				if (ensureLoggedIn())
					makePostRequestForSuffix(protocol, params);
			}
		});
	}

	// ---------------------------------------------------------------- purchases

	/**
	 * Shows a waiting dialog and sends the stored purchases in the background.
	 */
	public void purchaseComplete(final Activity activity, boolean isNewPurchase) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Not cancelable, so the user waits until hideWaitingDialog dismisses it.
						mWaitingDialog = ProgressDialog.show(activity, null, "Подождите...", true, false);
					} catch (Exception e) {
						Log.w(TAG, "waiting dialog " + e);
					}
				}
			});
		}
		SmappsScanwords.getExecutor().execute(new PurchaseCompleteRunnable(activity, this));
	}

	public void hideWaitingDialog(Activity activity) {
		// Posted to the main looper, so it may be called from any thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					if (mWaitingDialog != null && mWaitingDialog.isShowing())
						mWaitingDialog.dismiss();
				} catch (Exception e) {
					Log.w(TAG, "hideWaitingDialog " + e);
				}
				mWaitingDialog = null;
			}
		});
	}

	/**
	 * payment with the stored purchase keys (restored or new). On success they are dropped and the
	 * server's user state is taken; null when there is nothing to send or it failed. Blocks.
	 */
	public UserObject purchaseSend(boolean restored, Activity activity) {
		PurchasesData purchases = MainDataManager.getInstance().getPurchasesData();
		// A copy, so clearPurcheses removes exactly the keys sent, not keys added while the
		// request was running.
		List<String> keys = new ArrayList<String>(restored ? purchases.getPurchasesRestored() : purchases.getPurchases());
		if (keys.isEmpty() || !ensureLoggedIn())
			return null;
		List<NameValuePair> params = genCommonRequestParams();
		// The keys go as one JSON array, for example ["a","b"].
		params.add(new BasicNameValuePair("purchases", gson.toJson(keys)));
		params.add(new BasicNameValuePair("restored", restored ? "1" : "0"));
		params.add(new BasicNameValuePair("hints", String.valueOf(MainDataManager.getInstance().getUserData().getHints())));
		SyncAnswer answer = post(Protocols.PROTOCOL_PAYMENT, params, SyncAnswer.class);
		// On failure the keys stay stored, so the next send repeats them.
		if (answer == null || answer.user == null)
			return null;
		MainDataManager.getInstance().userDataReceived(answer.user);
		purchases.clearPurcheses(keys);
		MainDataManager.getInstance().storePurchases();
		return answer.user;
	}

	// ---------------------------------------------------------------- tournaments

	/**
	 * tournament_create: 0 create, 1 cancel, 2 accept, 3 start, 4 exit, 5 finish.
	 */
	public void tourCreateTournament(final int type, final List<NameValuePair> params, final iTournament callback) {
		SmappsScanwords.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				TournamentData data = tourRequest(Protocols.PROTOCOL_TOURNAMENT_CREATE, type, params);
				// The callback gets null for any failure and runs on the executor thread.
				callback.onTournaments(data != null ? data.getTournament() : null);
			}
		});
	}

	/**
	 * tournament_info: the state of the tournament played, the opponent and the chat.
	 */
	public void tourInfoTournament(final int type, final List<NameValuePair> params, final iTournament callback) {
		SmappsScanwords.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				callback.onTournamentData(tourRequest(Protocols.PROTOCOL_TOURNAMENT_INFO, type, params));
			}
		});
	}

	/**
	 * tournament_list: 0 the user's tournaments, 1 the open ones. Keeps the user's tournament stats.
	 */
	public void tourOpenListTournament(final int type, final iTournament callback) {
		SmappsScanwords.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				TournamentData data = tourRequest(Protocols.PROTOCOL_TOURNAMENT_LIST, type, null);
				if (data != null) {
					try {
						// rateTour is a JSON object string; if it cannot be read, the error is
						// logged and the old stats stay.
						Map<String, Integer> rate = gson.fromJson(data.getRateTour(), new TypeToken<Map<String, Integer>>() {
						}.getType());
						if (rate != null) {
							synchronized (mTourRate) {
								// putAll keeps the values of keys that the answer leaves out.
								mTourRate.putAll(rate);
							}
						}
					} catch (Exception e) {
						Log.w(TAG, "rateTour " + e);
					}
				}
				callback.onTournamentData(data);
			}
		});
	}

	private TournamentData tourRequest(String protocol, int type, List<NameValuePair> extraParams) {
		if (!ensureLoggedIn())
			return null;
		List<NameValuePair> params = genCommonRequestParams();
		// "type" comes right after the common fields and before the caller's extra parameters.
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		if (extraParams != null)
			params.addAll(extraParams);
		return post(protocol, params, TournamentData.class);
	}

	/**
	 * tourStart, tourFinish, tourEscape, tourWin, tourScore of the last tournament list.
	 */
	public Map<String, Integer> getTourRate() {
		synchronized (mTourRate) {
			// Returns a copy, so callers read it without holding the lock.
			return new HashMap<String, Integer>(mTourRate);
		}
	}

	// ---------------------------------------------------------------- answers

	private static class LoginAnswer {
		@SerializedName("user_id")
		String userId;
		@SerializedName("auth_key")
		String authKey;
		/**
		 * Handed to MainDataManager when the login succeeds.
		 */
		UserObject user;
	}

	/**
	 * Only "settings" is read from the config answer.
	 */
	private static class ConfigAnswer {
		ConfigObject settings;
	}

	/**
	 * Shared by sync and payment; either field may be absent.
	 */
	private static class SyncAnswer {
		UserObject user;
		DailyBonusObject bonus;
	}

	/**
	 * One page of sets, plus the set announced for tomorrow.
	 */
	private static class IssuesAnswer {
		List<SkanwordsSetInfo> sets;
		SkanwordsSetInfo tomorrow;
		@SerializedName("has_next")
		boolean hasNext;
	}

	/**
	 * Each part carries its data together with the hash to store for the next info request.
	 */
	private static class InfoAnswer {
		Info info;

		static class Info {
			NewsPart news;
			ShopPart shop;
			RatingPart rating;
		}

		static class NewsPart {
			List<NewsDataManager.News> data;
			String hash;
		}

		static class ShopPart {
			ShopDataManager.Shop data;
			String hash;
		}

		static class RatingPart {
			RatingDataManager.RatingInfo data;
			String hash;
		}
	}
}
