/*
 * Base class of the per-network login managers. It holds the delegate, the application context,
 * the SocialUser built by the last login and an initted flag for the subclasses. It also converts
 * between SocialNetwork values and the short ids "cm", "fb" and "vk" stored in SocialUser. A
 * subclass is set up with initSocialNetworkManager before authorise is called, and the subclass
 * itself chains getCurrentUser and getUserFriends once a token arrives.
 */
package zalravik.crosswords_mania.network.socialnetworks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public abstract class SocialNetworkManager
{
    /**
     * SOCIAL_NETWORK_NO stands for no network: getSocialNetworkfromName returns it for unknown
     * names and getSocialNetworkStringId gives it an empty id.
     */
    public static enum SocialNetwork
    {
        SOCIAL_NETWORK_NO,
        SOCIAL_NETWORK_OK,
        SOCIAL_NETWORK_FB,
        SOCIAL_NETWORK_VK
    }
	
	public abstract void authorise(Activity activity);

    protected Context appContext;
	protected ISocialNetworkManagerDelegate delegate;
    protected SocialUser socialUser;
    protected boolean initted;
    protected final Gson gson = new Gson();
    
    public abstract void clearSocialNetworkManager();
	
	/**
	 * No-op by default; the Facebook and VK managers override it to pass login results on to their
	 * SDKs.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {}
	
	public abstract void getCurrentUser();
	public abstract void getUserFriends();

	/**
	 * Each subclass calls this first, then does its own setup.
	 */
	public void initSocialNetworkManager(ISocialNetworkManagerDelegate delegate, Context appContext)
    {
        this.delegate = delegate;
        this.appContext = appContext;
    }

    /**
     * Exact, case-sensitive match, so "FB" gives SOCIAL_NETWORK_NO; a null name throws
     * NullPointerException. Round trip: "fb" gives SOCIAL_NETWORK_FB, which
     * getSocialNetworkStringId turns back into "fb".
     */
    public static SocialNetwork getSocialNetworkfromName(String name)
    {
        if (name.equals("cm"))
            return SocialNetwork.SOCIAL_NETWORK_OK;

        if (name.equals("fb"))
            return SocialNetwork.SOCIAL_NETWORK_FB;

        if (name.equals("vk"))
            return SocialNetwork.SOCIAL_NETWORK_VK;

        return SocialNetwork.SOCIAL_NETWORK_NO;
    }
	
	public static String getSocialNetworkStringId(SocialNetwork socialNetwrok)
	{
        String socialNetStringId = "";
        // A null argument throws NullPointerException; SOCIAL_NETWORK_NO matches no case and keeps
        // the empty id.
        switch (socialNetwrok)
        {
            case SOCIAL_NETWORK_OK:
                socialNetStringId = "cm";
                break;
            case SOCIAL_NETWORK_FB:
                socialNetStringId = "fb";
                break;
            case SOCIAL_NETWORK_VK:
                socialNetStringId = "vk";
                break;
        }

		return socialNetStringId;
	}

    public abstract void logout();

    /**
     * Login result; the managers store the last name in secondName and leave avatarUrl null when
     * there is no real picture. Gson writes updated_time, first_name, second_name and avatar_url,
     * while uid, socialid and token keep their field names.
     */
    public static class SocialUser implements Serializable {
        private static final long serialVersionUID = 7793063125969187103L;

        @SerializedName("updated_time")
        private long updatedTime = 0;
        private String socialid;
        @SerializedName("first_name")
        private String firstName;
        @SerializedName("second_name")
        private String secondName;
        private String uid;
        private String token;
        @SerializedName("avatar_url")
        private String avatarUrl;

        public SocialUser(long updatedTime, String token, String socialid, String firstName, String secondName, String uid, String avatarUrl)
        {
            this.updatedTime = updatedTime;
            this.socialid = socialid;
            this.firstName = firstName;
            this.secondName = secondName;
            this.uid = uid;
            this.token = token;
            this.avatarUrl = avatarUrl;
        }

        public String getToken()
        {
            return token;
        }

        public String getUid()
        {
            return uid;
        }

        public String getAvatarUrl()
        {
            return avatarUrl;
        }

        public String getFirstName()
        {
            return firstName;
        }

        public String getSecondName()
        {
            return secondName;
        }

        public String getSocialId()
        {
            return socialid;
        }

        public long getUpdatedTime()
        {
            return updatedTime;
        }

        public void setUpdatedTime(long updatedTimeUTC)
        {
            this.updatedTime = updatedTimeUTC;
        }
    }
}
