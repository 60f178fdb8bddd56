/*
 * Holds one puzzle set's metadata, such as id, name, counts, hashes, free and offer id lists,
 * cover and score, with Gson @SerializedName keys mapping JSON names onto the fields, and Java
 * serialization enabled. Progress counts feed the hasNew, isStarted and isFinished checks,
 * getDisplayName formats the stored name against the current date, and hasDownloadedFiles checks
 * the set's unzip folder on disk, located through its id-based archive name.
 */
package zalravik.crosswords_mania.datamanager.Serializable;

import zalravik.crosswords_mania.network.DownloaderArhiveFile;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

public class SkanwordsSetInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private final Integer id;
	private final String name;
	@SerializedName("display_name")
	private String displayName;
	@SerializedName("cross_count")
	private final int skanwordsCount;
	@SerializedName("data_hash")
	private final String dataHash;
	@SerializedName("save_hash")
	private String saveHash;
	
	@SerializedName("download_time_left")
	private int downloadTimeLeft;
	private boolean isLocalData;
	
	
	@SerializedName("free_ids")
	private List<Integer> freeIds;
	
	@SerializedName("offer_ids")
	private List<Integer> offerIds;
	
	
	@SerializedName("save_count")
	private int startedCount;
	@SerializedName("solved_count")
	private int finishedCount;
	private String cover;
	
	public String getCover() {
		return cover;
	}



	@SerializedName("downloaded_time")
	private long downloadedTime = 0;

	
	@SerializedName("cross_score")
	private int crossScore;
	
	/**
	 * Starts false and changes only through setProgressChanged.
	 */
	private boolean progressChanged = false;
	

	public SkanwordsSetInfo(Integer id,
			String name, 
			String displayName, 
			int skanwordsCount, 
			String dataHash,
			String saveHash,
			int downloadTimeLeft,
			List<Integer> freeIds,
			List<Integer> offerIds,
			long downloadedTime,
			int startedCount, 
			int finishedCount,
			String cover,
			int crossScore) {
		
		super();
		this.id = id;
		this.name = name;
		this.displayName = displayName;
		this.skanwordsCount = skanwordsCount;
		this.dataHash = dataHash;
		this.saveHash = saveHash;
		this.downloadTimeLeft = downloadTimeLeft;
		this.freeIds = freeIds;
		this.offerIds = offerIds;
		this.startedCount = startedCount;
		this.finishedCount = finishedCount;
		this.cover = cover;
		this.downloadedTime = downloadedTime;
		this.crossScore = crossScore;
	}
	
	public static class Comparators {
		// sorts by id, highest first
		public  static  Comparator<SkanwordsSetInfo> ID = new Comparator<SkanwordsSetInfo>(){
			@Override
			public int compare(SkanwordsSetInfo one,
					SkanwordsSetInfo two) {
				 
				// Integer ids are unboxed here, so a null id throws NullPointerException. A
				// positive result means two has the larger id, so one sorts after it; for ids 5
				// and 9 the difference is 4 and the result is 1, putting 9 first.
				long difference = (two.getId()-one.getId());
				
			    return difference > 0 ? 1 : (difference == 0 ? 0 : -1);
			}
		};
	}
	

	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getCrossScore() {
		return crossScore;
	}
	
	public String getDataHash() {
		return dataHash;
	}
	
	public String getDisplayName() {
		
		// Stays empty if anything outside the inner try throws, for example a null displayName
		// failing in split, so the method then returns "".
		String result = "";
		
		try {
			Calendar cal = Calendar.getInstance();
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int mounth = cal.get(Calendar.MONTH) + 1;
			// Yesterday from the calendar, so on the 1st it is the last day of the month before.
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			
			// Expects a day.month prefix such as "5.3". Only the first two parts are kept in the
			// labeled result, so "5.3.2020" on March 5 becomes "Сегодня, 5.3".
			String[] splitDispalyName = displayName.split("\\.");
			try {
				// Parts are compared as numbers, so "05.03" also matches March 5, but the label
				// reuses the original text, giving "Сегодня, 05.03".
				if(splitDispalyName.length>1 && Integer.valueOf(splitDispalyName[0]) == day && mounth == Integer.valueOf(splitDispalyName[1])){
					result = "Сегодня, " + splitDispalyName[0] + "." + splitDispalyName[1];
				} else if(splitDispalyName.length>1 && Integer.valueOf(splitDispalyName[0]) == yesterday.get(Calendar.DAY_OF_MONTH) && yesterday.get(Calendar.MONTH) + 1 == Integer.valueOf(splitDispalyName[1])){
					result = "Вчера, " + splitDispalyName[0] + "." + splitDispalyName[1];
				} else{
					result = displayName;
				}
			} catch (Exception e) {
				// A non-numeric day or month part throws NumberFormatException and falls back to
				// the unchanged name.
				result = displayName;
			}
		} catch (Exception e1) {
		}		
		
		return result;
	}
	
	public int getDownloadTimeLeft() {
		return downloadTimeLeft;
	}
	
	public long getDownloadedTime() {
		return downloadedTime;
	}


	public List<Integer> getFreeIds() {
		return freeIds;
	}
	
	public Integer getId() {
		return id;
	}
	
	public String getMediaUrl(){
		// String concatenation never yields null, so a null id becomes "null.zip".
		return id + ".zip";
	}

	public String getName() {
		return name;
	}
	
	public List<Integer> getOfferIds() {
		return offerIds;
	}

	public String getSaveHash() {
		return saveHash;
	}
	
	public int getSkanwordsCount() {
		return skanwordsCount;
	}
	
	public int getSkanwordsFinishedCount(){
		return finishedCount;
	}
	
	public int getSkanwordsStartedCount(){
		return startedCount;
	}
	
	public boolean hasDownloadedFiles(){
		boolean result = false;
		if (getMediaUrl() != null) {
			String filePath = DownloaderArhiveFile.getUnzipPath(getMediaUrl());
		

			File file = new File(filePath);
			// File.list returns null when the path is missing or is not a directory, which leaves
			// the count at zero and the result false.
			String[] children = file.list();
			int childrenCount = 0;
			if(children!=null){
				childrenCount = children.length;
			}
			

			// One entry of any kind in the unzip folder is enough to count the set as downloaded.
			if (childrenCount >= 1) {

				result =  true;
			}
		}
		return result;
	}
	
	public boolean hasNew(){
		// Sets with neither started nor finished puzzles remain; for 10 puzzles with 3 started and
		// 4 finished, 10 - 3 - 4 = 3 > 0 gives true.
		return (skanwordsCount - getSkanwordsStartedCount() - getSkanwordsFinishedCount() >0) ? true : false;
	}
	
	public boolean isFinished(){
		// A single finished puzzle makes the set count as finished, even when others remain
		// unsolved.
		return getSkanwordsFinishedCount() > 0 ? true : false;
	}
	
	public boolean isLocalData() {
		return isLocalData;
	}

	public boolean isProgressChanged() {
		return progressChanged;
	}

	public boolean isStarted(){
		return getSkanwordsStartedCount() > 0 ? true : false;
	}

	public void setCrossScore(int crossScore) {
		this.crossScore = crossScore;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public void setDownloadTimeLeft(int downloadTimeLeft) {
		this.downloadTimeLeft = downloadTimeLeft;
	}

	public void setDownloadedTime(long downloadedTime) {
		this.downloadedTime = downloadedTime;
	}
	
	/**
	 * The Integer argument is unboxed into the int field, so passing null throws
	 * NullPointerException.
	 */
	public void setFinishedCount(Integer finishedCount) {
		this.finishedCount = finishedCount;
	}
	
	public void setFreeIds(List<Integer> freeIds) {
		this.freeIds = freeIds;
	}
	
	public void setLocalData(boolean isLocalData) {
		this.isLocalData = isLocalData;
	}
	
	public void setOfferIds(List<Integer> offerIds) {
		this.offerIds = offerIds;
	}
	
	public void setProgressChanged(boolean progressChanged) {
		this.progressChanged = progressChanged;
	}
	
	public void setSaveHash(String saveHash) {
		this.saveHash = saveHash;
	}

	/**
	 * Unboxed like setFinishedCount, so a null argument throws NullPointerException.
	 */
	public void setStartedCount(Integer startedCount) {
		this.startedCount = startedCount;
	}

	public boolean isToday() {
		return today;
	}

	public void setToday(boolean today) {
		this.today = today;
	}

	/**
	 * Declared below its accessors, defaults to false, and is separate from the today flag in
	 * SkanwordSetDate.
	 */
	private boolean today = false;
	

	@Override
	public String toString() {
		// Shows the date-labeled form, so the text can differ from day to day for the same object.
		return this.getDisplayName();
	}
	
	/**
	 * A separate date record whose JSON "today" key maps onto isTooday; nothing in the outer class
	 * reads it.
	 */
	public static class SkanwordSetDate implements Serializable{
		
		private static final long serialVersionUID = 1L;
		
		@SerializedName("visible_from")
		private final int visibleFrom;
		private final int year;
		private final int mounth;
		private final int day;
		
		@SerializedName("today")
		private boolean isTooday;
		
		public SkanwordSetDate(int visibleFrom,
				int year,
				int mounth,
				int day,
				boolean isTooday)  {
			super();
			this.visibleFrom = visibleFrom;
			this.year = year;
			this.mounth = mounth;
			this.day = day;
			this.isTooday = isTooday;
		}
		
		public int getDay() {
			return day;
		}
		
		public int getMounth() {
			return mounth;
		}
		
		public int getVisibleFrom() {
			return visibleFrom;
		}
		
		public int getYear() {
			return year;
		}
		
		public boolean isTooday() {
			return isTooday;
		}
		
		/**
		 * The only mutator here; visibleFrom, year, month and day are final and fixed at
		 * construction.
		 */
		public void setToday(boolean isTooday) {
			this.isTooday = isTooday;
		}
	}

}
