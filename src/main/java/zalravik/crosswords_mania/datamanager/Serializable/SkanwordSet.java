package zalravik.crosswords_mania.datamanager.Serializable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One issue as cross_set_data sends it: its id, the absolute URL of its picture archive and its scanwords.
 */
public class SkanwordSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	@SerializedName("media_url")
	private String mediaUrl;
	@SerializedName("crosses")
	private List<Skanword> skanwords;

	public int getId() {
		return id;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public List<Skanword> getSkanwords() {
		return skanwords;
	}
}
