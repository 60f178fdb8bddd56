/*
 * Logs a user in through the Odnoklassniki SDK and hands the delegate a SocialUser and friend ids.
 * authorise creates the SDK instance with the app keys and registers this object as the token
 * listener. onSuccess starts GetCurrentUserTask, and its onPostExecute builds socialUser and
 * starts GetUserFriendsTask. Both tasks make their SDK request in doInBackground and handle the
 * answer in onPostExecute, reaching the SDK through Odnoklassniki.getInstance(appContext), so
 * initSocialNetworkManager must have set appContext first. socialUser is written by the user task
 * and read by the friends task, which only starts after it.
 */
package zalravik.crosswords_mania.network.socialnetworks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.ok.android.sdk.Odnoklassniki;
import ru.ok.android.sdk.OkTokenRequestListener;

/**
 * Odnoklassniki login: the token request answers through the OkTokenRequestListener methods below,
 * then the user and the user's friends are loaded before success is reported.
 */
public class OdnoklassnikiManager extends SocialNetworkManager implements OkTokenRequestListener
{
    public static final String APP_ID = "YOUR_OK_APP_ID";
    public static final String APP_SECRET_KEY = "YOUR_OK_APP_SECRET_KEY";
    public static final String APP_PUBLIC_KEY = "YOUR_OK_APP_PUBLIC_KEY";
    
    public void authorise(Activity activity)
    {
        // The instance is created here with this activity; the tasks later fetch it through
        // appContext.
        Odnoklassniki odnoklassniki = Odnoklassniki.createInstance(activity, APP_ID, APP_SECRET_KEY, APP_PUBLIC_KEY);
        odnoklassniki.setTokenRequestListener(this);
        odnoklassniki.requestAuthorization(activity, false);
    }

    @Override
    public void clearSocialNetworkManager()
    {
        if (initted)
        {

        }
    }

    /**
     * Asks friends.get with emptyPictures set and expects a top-level JSON array of friend ids.
     */
    protected final class GetUserFriendsTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... params)
        {
            try
            {
                Map<String, String> prms = new HashMap<String, String>();
                prms.put("emptyPictures", "true");
                // The SDK call returns the response as text, which becomes onPostExecute's
                // argument.
                return Odnoklassniki.getInstance(appContext).request("friends.get", prms, "get");
            } catch (Exception e)
            {
                delegate.socialNetworkAuthorised(socialUser);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            if (result != null)
            {
                JSONArray ja = null;
                try
                {
                    // A response that is not a JSON array leaves ja null; the friend list is then
                    // skipped but the login is still reported as authorised.
                    ja = new JSONArray(result);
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
                            // getString turns each element into text, so numeric ids also arrive
                            // as strings; example: ["11","22"] gives the list ["11", "22"].
                            String user = ja.getString(i);
                            idsList.add(user);
                        }
                        delegate.socialNetworkFriendsGot(idsList);
                    } catch (JSONException ignored)
                    {
                    }
                }
            }
            // Called with or without friends, and also after the catch in doInBackground, which makes
            // socialNetworkAuthorised fire twice in that case.
            delegate.socialNetworkAuthorised(socialUser);
        }
    }

    public void getCurrentUser()
    {
        new GetCurrentUserTask().execute();
    }

    /**
     * Asks users.getCurrentUser for uid, names, gender and two picture sizes; only the names, uid
     * and pic_3 are read.
     */
    protected final class GetCurrentUserTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... args)
        {
            try
            {
                Map<String, String> prms = new HashMap<String, String>();
                prms.put("emptyPictures", "true");
                prms.put("fields", "uid,first_name,last_name,gender,pic_1,pic_3");
                return Odnoklassniki.getInstance(appContext).request("users.getCurrentUser", prms, "get");
            } catch (Exception e)
            {
                Log.e("Odnoklassniki", "Failed to get current user info", e);
                if (delegate != null)
                    delegate.socialNetworkAuthoriseFailed(false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // With no delegate the response is dropped and the friends task never starts.
            if (delegate != null)
            {
                if (result != null)
                {
                    Log.v("APIOK", "user - " + result);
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
                            // A "stub_" picture is OK's placeholder, kept as no avatar.
                            String pictureUrl = null;
                            if (!jo.getString("pic_3").contains("stub_"))
                            {
                                pictureUrl = jo.getString("pic_3");
                            }
                            // The token is read back from the SDK instead of taken from the
                            // onSuccess argument; the network id is "cm" and the user id is the
                            // uid field.
                            socialUser = new SocialUser(new Date().getTime(), Odnoklassniki.getInstance(appContext).getCurrentAccessToken(),
                                    getSocialNetworkStringId(SocialNetwork.SOCIAL_NETWORK_OK), jo.getString("first_name"), jo.getString("last_name"), jo.getString("uid"), pictureUrl);
                            getUserFriends();
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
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

    }

    public void getUserFriends()
    {
        new GetUserFriendsTask().execute();
    }

    @Override
    public void initSocialNetworkManager(ISocialNetworkManagerDelegate delegate, Context context)
    {
        super.initSocialNetworkManager(delegate, context);
        // No SDK setup happens here; the SDK instance is only created in authorise.
        initted = true;
    }

    public void logout()
    {

    }

	@Override
	public void onCancel()
	{
		 Log.v("APIOK", "Cancel");
		 // A cancelled login passes isCancelled true, while an SDK error in onError passes false.
		 delegate.socialNetworkAuthoriseFailed(true);
	}

	@Override
	public void onError()
	{
		 Log.v("APIOK", "Error");
		 delegate.socialNetworkAuthoriseFailed(false);
	}

	@Override
	public void onSuccess(String token)
	{
		 Log.v("APIOK", "Success");
		 // The token argument is not read; GetCurrentUserTask takes the current token from the SDK
		 // when it builds socialUser.
		 getCurrentUser();
	}
}
