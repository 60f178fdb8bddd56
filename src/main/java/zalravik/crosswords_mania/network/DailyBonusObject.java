/*
 * Holds one daily bonus result. The won value, the list of variants and a time value come from the
 * JSON key "timeout", and server notifications come with them. Client-side state sits beside
 * these: the download time and a scratched position. getOtherVariant lists the variants other than
 * the win by a 1-based position. Objects are Serializable, so field changes must respect
 * serialVersionUID.
 */
package zalravik.crosswords_mania.network;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DailyBonusObject implements Serializable {

	private static final long serialVersionUID = 231081669275352021L;
	/**
	 * The constructor does not set it, so it stays 0 until setDownloadedTime is called or
	 * deserialization fills it.
	 */
	private long downloadedTime;
	private List<Map<String, Object>> notifications;

	private int win;
	private int winAll;
	@SerializedName("timeout")
	private int timeLeft;
	private List<Integer> variants;
	private int mScratchedPosition = 0;

	public DailyBonusObject(int win, int timeLeft, List<Integer> variants, List<Map<String, Object>> notifications) {
		this.win = win;
		// The constructor always starts winAll at 0, whatever win is; only setWinAll changes it
		// here.
		this.winAll = 0;
		this.timeLeft = timeLeft;
		this.variants = variants;
		this.notifications = notifications;

	}

	public long getDownloadedTime() {
		return downloadedTime;
	}

	public List<Map<String, Object>> getNotification() {
		return notifications;
	}

	public int getOtherVariant(int position) {
		List<Integer> vs = new ArrayList<Integer>(getVariants());
		Log.v("SkanwordsFunc", "vars  " + vs + "  " + getWin());
		// Only the first variant equal to the win is removed. If the win is not among the
		// variants, positions index the whole list. Example: variants [5, 10, 20] with win 10
		// leave [5, 20]; position 2 gives 20 and position 3 gives 0.
		for (int v : vs) {
			if (v == getWin()) {
				// Only the copy loses the win, so the stored variants stay whole and each call
				// gives the same value for a position.
				vs.remove((Integer) v);
				break;
			}
		}
		// Position is 1-based over the remaining variants; an out-of-range position yields 0.
		try {
			return vs.get(position - 1);
		} catch (Exception e) {

		}
		return 0;

	}

	public int getScratchedPosition() {
		return mScratchedPosition;
	}

	public int getTimeLeft() {
		return timeLeft;
	}

	public List<Integer> getVariants() {
		return variants;
	}

	public int getWin() {
		return win;
	}

	public int getWinAll() {
		return winAll;
	}

	public void setDownloadedTime(long downloadedTime) {
		this.downloadedTime = downloadedTime;
	}

	public void setNotifications(List<Map<String, Object>> notifications) {
		this.notifications = notifications;
	}

	public void setScratchedPosition(int scratchedPosition) {
		mScratchedPosition = scratchedPosition;
	}

	public void setTimeLeft(int timeLeft) {
		this.timeLeft = timeLeft;
	}

	public void setVariants(List<Integer> variants) {
		this.variants = variants;
	}

	public void setWin(int win) {
		this.win = win;
	}

	public void setWinAll(int winAll) {
		this.winAll = winAll;
	}
}
