/*
 * Logs a user in through the VK SDK and hands the delegate a SocialUser and friend ids.
 * initSocialNetworkManager initializes the SDK with mSDKListener and any token saved in shared
 * preferences, and authorise starts the SDK login. When the listener gets a new or accepted token
 * it calls getCurrentUser, which reads users.get, builds socialUser and calls getUserFriends.
 * getUserFriends passes the friend ids on and reports the user as authorised. The hosting activity
 * must forward its results through onActivityResult, which hands them to VKUIHelper.
 */
package zalravik.crosswords_mania.network.socialnetworks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.dialogs.VKCaptchaDialog;
import com.vk.sdk.util.VKUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VkontakteManager extends SocialNetworkManager
{
	/**
	 * Shared-preferences key of a saved token, read once in initSocialNetworkManager.
	 */
	private static String sTokenKey = "VK_ACCESS_TOKEN";
	/**
	 * The same "offline" scope is asked for on first login and when a token expires.
	 */
	private static String[] sMyScope = new String[] { "offline" };

    public void authorise(Activity activity)
    {
        // The activity is registered with VKUIHelper before authorize so the SDK has an activity
        // for its login UI.
        VKUIHelper.onCreate(activity);
        VKSdk.authorize(sMyScope, true, false);
        Log.v("VkontakteManager", "authorise  VK");
    }

    @Override
    public void clearSocialNetworkManager() {

    }

    public void getCurrentUser()
    {
        VKRequest request = VKApi.users().get(VKParameters.from("fields", "photo_100"));
        request.executeWithListener(new VKRequest.VKRequestListener()
        {

            @Override
            public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal)
            {

            }

            @Override
            public void onError(VKError error)
            {
                // Failures while loading the user, whether an error or a failed attempt, are
                // reported as not cancelled.
                delegate.socialNetworkAuthoriseFailed(false);
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts)
            {
                delegate.socialNetworkAuthoriseFailed(false);
            }

            @Override
            public void onComplete(VKResponse response)
            {
                JSONObject jo = null;
                try
                {
                    // users.get answers {"response":[{...}]}; entry 0 is the logged-in user.
                    jo = response.json.getJSONArray("response").getJSONObject(0);
                    Log.v("VkontakteManager", jo.toString());
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (jo != null)
                {
                    try
                    {
                        String pictureUrl = null;
                        // getString throws on a missing key, so a user without photo_100 ends in
                        // the catch below as a failed login.
                        if (jo.getString("photo_100") != null)
                            pictureUrl = jo.getString("photo_100");

                        // The token comes from the SDK's current token, and the network id is
                        // "vk".
                        socialUser = new SocialUser(
                                new Date().getTime(),
                                VKSdk.getAccessToken().accessToken,
                                SocialNetworkManager.getSocialNetworkStringId(SocialNetwork.SOCIAL_NETWORK_VK),
                                jo.getString("first_name"),
                                jo.getString("last_name"),
                                jo.getString("id"),
                                pictureUrl);

                        getUserFriends();
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                        delegate.socialNetworkAuthoriseFailed(false);
                    }
                }
                else
                {
                    delegate.socialNetworkAuthoriseFailed(false);
                }
            }
        });
    }

    public void getUserFriends()
    {
        // photo_100 is asked for each friend too, though only the ids are read.
        VKRequest request = VKApi.friends().get(VKParameters.from("fields", "photo_100"));
        request.executeWithListener(new VKRequest.VKRequestListener()
        {
            @Override
            public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal)
            {

            }

            @Override
            public void onError(VKError error)
            {
                // A failed friends request still completes the login with the user already built.
                delegate.socialNetworkAuthorised(socialUser);
            }

            @Override
            public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts)
            {
                delegate.socialNetworkAuthorised(socialUser);
            }

            @Override
            public void onComplete(VKResponse response)
            {
                JSONArray ja = null;
                try
                {
                    // friends.get returns {"response":{"count", "items"}}; if the list is
                    // missing, ja stays null and the login completes without friends.
                    ja = response.json.getJSONObject("response").getJSONArray("items");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (ja != null)
                {
                    try
                    {
                        List<String> idsList = new ArrayList<String>();
                        for (int i = 0; i < ja.length(); i++)
                        {
                            JSONObject user = ja.getJSONObject(i);
                            // Example: items [{"id":5},{"id":7}] give ["5", "7"], since getString
                            // turns numbers into text; the ids go out before
                            // socialNetworkAuthorised.
                            idsList.add(user.getString("id"));
                        }
                        delegate.socialNetworkFriendsGot(idsList);
                    delegate.socialNetworkAuthorised(socialUser);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    delegate.socialNetworkAuthorised(socialUser);
                }
            }
        });
    }

    /**
     * onCaptchaError shows the SDK's captcha dialog, and an expired token starts a new
     * authorization with the same scope. A denied access is reported as cancelled, and both a new
     * and an accepted token start loading the user.
     */
    private VKSdkListener mSDKListener = new VKSdkListener()
    {
        @Override
        public void onCaptchaError(VKError errror)
        {
            new VKCaptchaDialog(errror).show();
        }

        @Override
        public void onTokenExpired(VKAccessToken token)
        {
            VKSdk.authorize(sMyScope);
        }

        @Override
        public void onAccessDenied(VKError error)
        {
            delegate.socialNetworkAuthoriseFailed(true);
        }

        @Override
        public void onReceiveNewToken(VKAccessToken token)
        {
            getCurrentUser();
        }

        @Override
        public void onAcceptUserToken(VKAccessToken token)
        {
            getCurrentUser();
        }
    };

    @Override
    public void initSocialNetworkManager(ISocialNetworkManagerDelegate delegate, Context context)
    {
        super.initSocialNetworkManager(delegate, context);
        // All later login events reach mSDKListener, so this must run before authorise; the token
        // saved under sTokenKey, if any, is handed to the SDK here.
        VKSdk.initialize(mSDKListener, "YOUR_VK_APP_ID", VKAccessToken.tokenFromSharedPreferences(context, sTokenKey));

        // Logs the first certificate fingerprint of this package, so the package must have at
        // least one certificate.
        Log.v("VkontakteManager", "initSocialNetworkManager  "+ VKUtil.getCertificateFingerprint(context, context.getPackageName())[0]);
    }

    @Override
    public void logout()
    {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Passes results on so the SDK can finish a login begun in authorise.
        VKUIHelper.onActivityResult(activity, requestCode, resultCode, data);
    }
}
