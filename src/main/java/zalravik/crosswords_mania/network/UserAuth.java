/*
 * Holds a user's login identity. The vendor id, social id and auth key are fixed at construction.
 * The user id and social network can be changed later. Avatar url, full name and the UserObject
 * state start as null and are filled later through setters.
 */
package zalravik.crosswords_mania.network;

import zalravik.crosswords_mania.network.socialnetworks.SocialNetworkManager;

public class UserAuth {

	/**
	 * These three are final, so changing any of them needs a new UserAuth.
	 */
	private final String vendorId;
	private final String userSocialId;
	private final String authKey;
	private String userId;
	private SocialNetworkManager.SocialNetwork socialNetwork;
	private String avatarUrl = null;


	private String fullName = null;
	private UserObject loginUserState = null;

	/**
	 * userId is the second argument, before userSocialId, though the fields are assigned in a
	 * different order.
	 */
	public UserAuth(String vendorId, String userId, String userSocialId, String authKey, SocialNetworkManager.SocialNetwork socialNetwork) {		
		this.userSocialId = userSocialId;
		this.vendorId = vendorId;
		this.userId = userId;
		this.authKey = authKey;
		this.socialNetwork = socialNetwork;
	}

	public String getAuthKey() {
		return authKey;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getFullName() {
		return fullName;
	}

	public UserObject getLoginUserState() {
		return loginUserState;
	}

	public SocialNetworkManager.SocialNetwork getSocialNetwork() {
		return socialNetwork;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserSocialId() {
		return userSocialId;
	}

	public String getVendorId() {
		return vendorId;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setLoginUserState(UserObject loginUserState) {
		this.loginUserState = loginUserState;
	}


	public void setSocialNetwork(SocialNetworkManager.SocialNetwork socialNetwork) {
		this.socialNetwork = socialNetwork;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
