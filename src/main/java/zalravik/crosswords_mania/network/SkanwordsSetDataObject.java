/*
 * Carries a response with a list of sets and the solved and saved entries as lists of string
 * lists, filled from the JSON keys set_list, solved and save. The solved and saved getters give an
 * empty list when their field is null. getSetsList returns the raw field, and getFristScanwordSet
 * gives the first set or null.
 */
package zalravik.crosswords_mania.network;

import zalravik.crosswords_mania.datamanager.Serializable.SkanwordSet;
import zalravik.crosswords_mania.datamanager.Serializable.SkanwordsSetInfo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

	public class SkanwordsSetDataObject implements Serializable{
		private static final long serialVersionUID = 8630112335338511777L;
		@SerializedName("set_list")
		private final List<SkanwordSet> setsList;
		@SerializedName("solved")
		private final List<List<String>> solvedSkanwords;
		@SerializedName("save")
		private final List<List<String>> saveSkanwords;
		private String name;
		/**
		 * Neither public field is set anywhere in this class; callers assign them directly.
		 */
		public SkanwordsSetInfo ssi;
		public int currentTourId;

		/**
		 * Not part of the constructor; it changes only through setRequestdSetIds or
		 * deserialization.
		 */
		private List<Map<String, Integer>> requestdSetIds;

		public SkanwordsSetDataObject(List<SkanwordSet> setsList,
				List<List<String>> solvedSkanwords,
				List<List<String>> saveSkanwords) {
			super();
			this.setsList = setsList;
			this.solvedSkanwords = solvedSkanwords;
			this.saveSkanwords = saveSkanwords;
		}

		public SkanwordSet getFristScanwordSet() {

			// A missing or empty list gives null.
			return setsList != null && !setsList.isEmpty() ? setsList.get(0) : null;

		}

		public List<Map<String, Integer>> getRequestdSetIds() {
			return requestdSetIds;
		}

		public List<List<String>> getSaveSkanwords() {
			// A null field gives a new empty list on each call, so items added to it are not kept
			// on this object.
			return saveSkanwords != null ? saveSkanwords : new ArrayList<List<String>>();
		}

		public List<SkanwordSet> getSetsList() {
			return setsList;
		}

		public List<List<String>> getSolvedSkanwords() {
			return solvedSkanwords != null ? solvedSkanwords : new ArrayList<List<String>>();

		}

		public void setRequestdSetIds(List<Map<String, Integer>> requestdSetIds) {
			this.requestdSetIds = requestdSetIds;
		}

	}
