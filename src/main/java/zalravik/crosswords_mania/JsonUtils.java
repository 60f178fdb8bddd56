/*
 * Reports whether a string parses as JSON with one shared Gson instance, turning syntax errors
 * into false.
 */
package zalravik.crosswords_mania;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonUtils {
  /**
   * Gson instances are thread-safe, so one is reused for every call.
   */
  private static final Gson GSON = new Gson();

  private JsonUtils() {
  }

  public static boolean isValidJson(String json) {
    try {
      GSON.<Object>fromJson(json, Object.class);
      return true;
    } catch (JsonSyntaxException ex) {
      return false;
    }
  }
}
