/*
 * Writes a verbose log line for an error of a given protocol type and builds name-value pairs from
 * the two constructor strings.
 */
package zalravik.crosswords_mania.network.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ServerErrorLogRunnable implements Runnable {
    private final String mType;
    private final String mLog;

    public ServerErrorLogRunnable(String type, String log) {
        this.mType = type;
        this.mLog = log;
    }

    @Override
    public void run() {
        // Any exception inside run is caught and dropped, so the caller's thread never sees a
        // failure.
        try {
            Log.v("MainNetworkManager","send error log of type " + mType + "  with log :"+mLog);
            // Pairs are keyed "error" and "protocol", holding mLog and mType respectively.
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("error", mLog));
            params.add(new BasicNameValuePair("protocol", mType));
        } catch (Exception e) {
        }
    }
}
