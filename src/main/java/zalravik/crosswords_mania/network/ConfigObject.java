/*
 * Gson-mapped, Serializable holders for the server's settings. Gson fills each field from the JSON
 * key named in its @SerializedName or, without one, from the field's own name. Field initializers
 * supply defaults for keys the answer leaves out. Most getters also turn a JSON null into an empty
 * list, string or Version, so their callers need no null checks. Versions and Version compare by
 * value through their getters, so a version block just received can be checked against a stored
 * one.
 */
package zalravik.crosswords_mania.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Server settings from the "settings" object of the config answer. The parts are kept in general
 * data slots 10 (notifications), 11 (ads), 12 (offers) and 18 (versions).
 */
public class ConfigObject implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	@SerializedName("versions")
	private Versions versions;
	@SerializedName("local_notifications")
	private LocalNotification localNotifications;
	@SerializedName("app_ads")
	private AppAds appAds;
	@SerializedName("app_offers")
	private AppOffers appOffers;
	/**
	 * Keeps true when the answer has no push_token_exist key, because Gson leaves the
	 * initializer's value in place.
	 */
	@SerializedName("push_token_exist")
	private boolean pushTokenExist = true;
	@SerializedName("shop_hash")
	private String shopHash = "";
	@SerializedName("news_hash")
	private String newsHash = "";

	public Versions getVersions() {
		return versions;
	}

	public LocalNotification getLocalNotifications() {
		return localNotifications;
	}

	public AppAds getAppAds() {
		return appAds;
	}

	public AppOffers getAppOffers() {
		return appOffers;
	}

	public boolean isPushTokenExist() {
		return pushTokenExist;
	}

	public String getShopHash() {
		// An explicit JSON null still sets the field to null, so "" is returned and callers can
		// compare hashes as strings.
		return shopHash == null ? "" : shopHash;
	}

	public String getNewsHash() {
		return newsHash == null ? "" : newsHash;
	}

	/**
	 * Lowest builds that must update (lock) or are asked to (inform).
	 */
	public static class Versions implements Serializable {
		private static final long serialVersionUID = 1L;
		private Version lock;
		private Version inform;

		public Version getLock() {
			// With no lock block this returns a fresh Version with build 0 and empty text, so
			// callers can read it without a null check.
			return lock == null ? new Version() : lock;
		}

		public Version getInform() {
			return inform == null ? new Version() : inform;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Versions))
				return false;
			Versions v = (Versions) o;
			// Going through the getters makes a missing block equal to one with build 0 and empty
			// text.
			return getLock().equals(v.getLock()) && getInform().equals(v.getInform());
		}

		@Override
		public int hashCode() {
			// Built from the same getters as equals, so two equal Versions also give equal hash
			// codes.
			return getLock().hashCode() * 31 + getInform().hashCode();
		}

		/**
		 * One threshold: a build number and the text shown with it.
		 */
		public static class Version implements Serializable {
			private static final long serialVersionUID = 1L;
			private int build;
			private String text = "";

			public int getBuild() {
				return build;
			}

			public String getText() {
				return text;
			}

			@Override
			public boolean equals(Object o) {
				if (!(o instanceof Version))
					return false;
				Version v = (Version) o;
				// String.valueOf turns a null text into "null", so the comparison does not throw
				// when text is null.
				return build == v.build && String.valueOf(text).equals(String.valueOf(v.text));
			}

			@Override
			public int hashCode() {
				// Uses the same String.valueOf conversion as equals, so equal objects hash alike.
				return build * 31 + String.valueOf(text).hashCode();
			}
		}
	}

	/**
	 * Reminder texts by day offsets: remind_on while new issues are announced, remind_off otherwise.
	 */
	public static class LocalNotification implements Serializable {
		private static final long serialVersionUID = 1L;
		@SerializedName("remind_on")
		private List<Remind> remindOn = new ArrayList<>();
		@SerializedName("remind_off")
		private List<Remind> remindOff = new ArrayList<>();

		/**
		 * Gson uses this no-arg constructor, so the empty-list initializers run before the JSON is
		 * read in.
		 */
		public LocalNotification() {
		}

		public List<Remind> getRemindOn() {
			return remindOn == null ? new ArrayList<Remind>() : remindOn;
		}

		public List<Remind> getRemindOff() {
			return remindOff == null ? new ArrayList<Remind>() : remindOff;
		}

		/**
		 * One reminder text with the list of day offsets it applies to.
		 */
		public static class Remind implements Serializable {
			private static final long serialVersionUID = 1L;
			private List<Integer> days;
			private String text;

			public List<Integer> getDays() {
				return days == null ? new ArrayList<Integer>() : days;
			}

			public String getText() {
				return text;
			}
		}
	}

	/**
	 * Ad networks per placement, with the delay between interstitials in seconds.
	 */
	public static class AppAds implements Serializable {
		private static final long serialVersionUID = 1L;
		@SerializedName("main")
		private List<AppAdsObject> mainShows = new ArrayList<>();
		@SerializedName("cross")
		private List<AppAdsObject> crossBanners = new ArrayList<>();
		/**
		 * 0 when the key is absent.
		 */
		@SerializedName("show_delay")
		private int showDelay;

		public AppAds() {
		}

		public List<AppAdsObject> getMainShows() {
			return mainShows == null ? new ArrayList<AppAdsObject>() : mainShows;
		}

		public List<AppAdsObject> getCrossBanners() {
			return crossBanners;
		}

		public int getShowDelay() {
			return showDelay;
		}

		/**
		 * One network entry: its name and an integer weight.
		 */
		public static class AppAdsObject implements Serializable {
			private static final long serialVersionUID = 1L;
			private String name;
			private int coefficient;

			public String getName() {
				return name;
			}

			public int getCoefficient() {
				return coefficient;
			}
		}
	}

	/**
	 * Video offers: rewarded videos, videos for hints and video interstitials.
	 */
	public static class AppOffers implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Reuses AppAds.AppAdsObject, so every offer entry also carries a name and a coefficient.
		 */
		@SerializedName("video")
		private List<AppAds.AppAdsObject> video = new ArrayList<>();
		@SerializedName("video_hints")
		private List<AppAds.AppAdsObject> videoHints = new ArrayList<>();
		@SerializedName("video_interstitial")
		private List<AppAds.AppAdsObject> videoInterstitial = new ArrayList<>();

		public AppOffers() {
		}

		public List<AppAds.AppAdsObject> getVideo() {
			return video == null ? new ArrayList<AppAds.AppAdsObject>() : video;
		}

		public List<AppAds.AppAdsObject> getVideoHints() {
			return videoHints == null ? new ArrayList<AppAds.AppAdsObject>() : videoHints;
		}

		public List<AppAds.AppAdsObject> getVideoInterstitial() {
			return videoInterstitial;
		}
	}
}
