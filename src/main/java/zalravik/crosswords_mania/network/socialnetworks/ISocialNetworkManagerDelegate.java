/*
 * Callbacks through which each social network manager reports a finished login, a failed or
 * cancelled one, and friend ids.
 */
package zalravik.crosswords_mania.network.socialnetworks;

import java.util.List;

public interface ISocialNetworkManagerDelegate
{
    void socialNetworkAuthorised(SocialNetworkManager.SocialUser socialUser);
    void socialNetworkAuthoriseFailed(boolean isCancelled);
    void socialNetworkFriendsGot(List<String> friendsList);
}
