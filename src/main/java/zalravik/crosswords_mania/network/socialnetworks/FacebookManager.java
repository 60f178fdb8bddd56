/*
 * Logs a user in through the Facebook SDK and hands the delegate a SocialUser plus the ids of the
 * user's friends. authorise opens the active session, and mStatusCallback, once that session is
 * OPENED, stores it in mSession and calls getCurrentUser. getCurrentUser reads /me, builds
 * socialUser and then calls getUserFriends, which passes the friend ids on and reports the user as
 * authorised, so success is reported last. The hosting activity must forward its results through
 * onActivityResult for the login to finish. Problems reading the user become
 * socialNetworkAuthoriseFailed, while a missing or unreadable friends response still reports the
 * user as authorised.
 */
package zalravik.crosswords_mania.network.socialnetworks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import zalravik.crosswords_mania.SmappsScanwords;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager extends SocialNetworkManager
{
    /**
     * Null until mStatusCallback sees an OPENED session; both Graph requests below are built with
     * it.
     */
    private Session mSession = null;

    /**
     * A new Bundle is built per call. The /me and me/friends requests both ask for id, names and a
     * 100-pixel-high picture, though only each friend's id is read.
     */
    private Bundle getRequestParameters()
    {
        Bundle parameters = new Bundle(1);
        parameters.putString("fields", "id,first_name,last_name,picture.height(100)");
        return parameters;
    }

    public void authorise(Activity activity)
    {
        Log.v("FacebookManager", activity.toString());
        // The true argument lets the SDK show its login UI; every state change of the session then
        // arrives in mStatusCallback.
        Session.openActiveSession(activity, true, mStatusCallback);
    }

    @Override
    public void clearSocialNetworkManager()
    {

    }

    public void getCurrentUser()
    {
        new com.facebook.Request(mSession, "/me", getRequestParameters(), HttpMethod.GET, new com.facebook.Request.Callback()
        {
            public void onCompleted(com.facebook.Response response)
            {
                // Without a delegate the response is dropped and the friends request is never
                // started.
                if (delegate != null)
                {
                    String result = response.getRawResponse();
                    Log.v("APIFB", Session.getActiveSession() + "  user - " + result);
                    // A null raw response, an unreadable one or one missing a field the user
                    // needs is reported as a failed login.
                    if (result != null)
                    {
                        JSONObject jo = null;
                        try
                        {
                            jo = new JSONObject(result);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        if (jo != null)
                        {
                            try
                            {
                                String pictureUrl = null;
                                Boolean isDefaultPic;
                                // is_silhouette true marks the default picture, so pictureUrl
                                // stays null; a response without picture.data throws and is
                                // reported as a failed login.
                                isDefaultPic = jo.getJSONObject("picture").getJSONObject("data").getBoolean("is_silhouette");
                                if (!isDefaultPic)
                                    pictureUrl = jo.getJSONObject("picture").getJSONObject("data").getString("url");

                                // The time stamp is the current epoch milliseconds, the token
                                // comes from the active session and the network id is "fb".
                                socialUser = new SocialUser(
                                        new Date().getTime(),
                                        Session.getActiveSession().getAccessToken(),
                                        SocialNetworkManager.getSocialNetworkStringId(SocialNetworkManager.SocialNetwork.SOCIAL_NETWORK_FB),
                                        jo.getString("first_name"),
                                        jo.getString("last_name"),
                                        jo.getString("id"),
                                        pictureUrl);

                                // Success is reported only after the friends request finishes.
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
                    else
                    {
                        delegate.socialNetworkAuthoriseFailed(false);
                    }
                }
            }
        }).executeAsync();
    }

    public void getUserFriends()
    {
        new Request(mSession, "me/friends", getRequestParameters(), HttpMethod.GET, new Request.Callback()
        {

            @Override
            public void onCompleted(Response response)
            {
                String result = response.getRawResponse();
                // A response with no raw body still completes the login, only without a friend
                // list.
                if (result == null)
                    delegate.socialNetworkAuthorised(socialUser);
                else
                {
                    JSONArray ja = null;
                    try
                    {
                        JSONObject jo = new JSONObject(result);
                        ja = jo.getJSONArray("data");
                    } catch (JSONException e)
                    {
                        Log.v("FacebookManager", " "+result);
                        e.printStackTrace();
                        delegate.socialNetworkAuthorised(socialUser);
                    }
                    if (ja != null)
                    {
                        try
                        {
                            // Example: {"data":[{"id":"1"},{"id":"2"}]} gives ["1", "2"]. The ids
                            // go out before socialNetworkAuthorised so the delegate already holds
                            // the friends when the login completes.
                            List<String> idsList = new ArrayList<String>();
                            for (int i = 0; i < ja.length(); i++)
                            {
                                JSONObject user = ja.getJSONObject(i);
                                idsList.add(user.getString("id"));
                            }
                            delegate.socialNetworkFriendsGot(idsList);
                            delegate.socialNetworkAuthorised(socialUser);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        delegate.socialNetworkAuthorised(socialUser);
                    }
                }
            }
        }).executeAsync();
    }

    @Override
    public void initSocialNetworkManager(ISocialNetworkManagerDelegate delegate, Context context)
    {
        super.initSocialNetworkManager(delegate, context);

        try
        {
            // Looks up this app's own signing certificates through the application context and
            // logs the Base64 of each one's SHA digest under "KeyHash:"; a failed lookup is
            // ignored and init still completes.
            PackageInfo info = SmappsScanwords.getAppContext().getPackageManager().getPackageInfo("zalravik.crosswords_mania", PackageManager.GET_SIGNATURES);

            for (Signature signature : info.signatures)
            {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored)
        {

        }
        initted = true;
    }

    public void logout()
    {
        // Closes the active session and clears its saved token; does nothing when no session is
        // active, and mSession keeps its old value.
        Session session = Session.getActiveSession();
        if (session != null)
        {
            session.closeAndClearTokenInformation();
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        Log.v("FacebookManager", "onActivityResult facebook");
        super.onActivityResult(activity, requestCode, resultCode, data);
        // The session needs the login activity's result to finish opening, so authorise must have
        // created an active session before this runs.
        Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
    }

    private Session.StatusCallback mStatusCallback = new Session.StatusCallback()
    {

        @Override
        public void call(Session session, SessionState state, Exception exception)
        {
            // A failed login is passed on with isCancelled true, unlike the false used when a
            // request fails.
            if (state == SessionState.CLOSED_LOGIN_FAILED)
                delegate.socialNetworkAuthoriseFailed(true);
            // This callback fires again on a token update while the session stays open; only
            // the opening loads the user and friends.
            if (state == SessionState.OPENED)
            {
                // Stored before getCurrentUser so its request and the later friends request use
                // this session.
                mSession = session;
                getCurrentUser();
            }
        }
    };
}
