/*
 * Static helpers for dialog styling, device identifiers, resource lookup by name, MD5 hex hashing,
 * random numbers and Russian time text. getAndroidUniqueDeviceId joins the IMEI, the IMSI, two
 * serial readings and ANDROID_ID and hashes them with md5. The time formatters call
 * spellVariantForNumber to pick the Russian noun form that matches a count.
 */
package zalravik.crosswords_mania.etc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Random;

public class Utils 
{ 
  
  /**
   * Looks up the platform's titleDivider view by resource name; if the view is absent, the
   * resulting exception is caught and printed, and the dialog is left as it is.
   */
  public static void brandAlertDialog(AlertDialog dialog) 
  { 
      try 
      { 
          final Context dialogContext = dialog.getContext(); 
          final Resources r = dialogContext.getResources(); 
          // Tint the dialog's title divider with the theme color.
          final View titleDivider = dialog.getWindow().getDecorView() 
                  .findViewById(r.getIdentifier("titleDivider", "id", "android")); 

          titleDivider.setBackgroundColor(r.getColor(R.color.theme_green)); 
      } 
      catch (Exception e) 
      { 
          e.printStackTrace(); 
      } 
  } 
  
  
  /**
   * Delegates to List.equals, which is true for equal elements in the same order; currentList must
   * not be null.
   */
  public static <T> boolean compareLists(List<T> currentList, List<T> receivedList) 
  { 
    return currentList.equals(receivedList);
  } 

  public static String getAdvertiserId()
  {
    return "";
  }
  
  static public String getAndroidId()
  {
    return Settings.Secure.getString(SmappsScanwords.getAppContext().getContentResolver(),
                                      Settings.Secure.ANDROID_ID);
  }


  static public String getAndroidUniqueDeviceId()
  {
    // The buffer gathers a labelled summary, but only the raw values feed the returned hash.
    StringBuffer sb = new StringBuffer();

    final TelephonyManager tm = (TelephonyManager) SmappsScanwords.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

    final String imei = getIMEINumber(SmappsScanwords.getAppContext(), tm);
    sb.append("IMEI No : " + imei + "\n");

    final String imsi = getSubscriberNumber(SmappsScanwords.getAppContext(), tm);
    sb.append("IMSI No : " + imsi + "\n");


    // Stays null when reflection fails, and string concatenation then puts the text "null" into
    // the hash input.
    String serial = null;
    try
    {
      Class<?> c = Class.forName("android.os.SystemProperties");
      Method get = c.getMethod("get", String.class, String.class);
      serial = (String)(get.invoke(c, "ro.serialno", "unknown"));

      sb.append("serial : " + serial + "\n");
    }
    catch (Exception ignored)
    {

    }

    String serial2 = null;
    try
    {
      Class<?> c = Class.forName("android.os.SystemProperties");
      Method get = c.getMethods()[2];
      serial2 = (String)(get.invoke(c, "ro.serialno", "Unknown"));

      sb.append("serial2 : " + serial2 + "\n");
    }
    catch (Exception ignored)
    {

    }


    final String androidId = Settings.Secure.getString(SmappsScanwords.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    sb.append("AndroidID : " + androidId + "\n");

    // Missing values are concatenated as "null", so the result is always a 32-character hex hash,
    // even when every lookup fails.
    return md5(imei + imsi + androidId + serial + serial2);
  }
  
  public static String getDeviceId()
  {

    TelephonyManager tm = (TelephonyManager) SmappsScanwords.getAppContext().getSystemService( Context.TELEPHONY_SERVICE );
    return getIMEINumber(SmappsScanwords.getAppContext(), tm);
    
  }
  
  static public String getIMEINumber(Context context, TelephonyManager tm)
  {
    // "1" is returned when getImei throws on API 26+; below 26, a failure falls back to
    // ANDROID_ID.
    String IMEINumber = "1";
    if (Build.VERSION.SDK_INT >= 26) //VERSION_CODES.O
    {
      try
      {
        IMEINumber = tm.getImei();
      }
      catch (Exception ignored) {}
    }
    else
    {
      try
      {
        IMEINumber = tm.getDeviceId();
      }
      catch (Exception e)
      {
        IMEINumber = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      }
    }
    return IMEINumber;
  }

  /**
   * Reads a static int field by name, such as an entry of an R class; for a static field, getInt
   * ignores its argument. Returns -1 when no such field exists.
   */
  static public int getResId(String variableName, Class<?> c) 
  {
    
    try 
    {
        Field idField = c.getDeclaredField(variableName);
        return idField.getInt(idField);
    } 
    catch (Exception e) 
    {
        e.printStackTrace();
        return -1;
    } 
  }
  
  static public String getSubscriberNumber(Context context, TelephonyManager tm)
  {
    String subscriberNumber;
    try
    {
      // If this throws, for example when phone-state permission is missing, ANDROID_ID is returned
      // in its place.
      subscriberNumber = tm.getSubscriberId();
    }
    catch (Exception e)
    {
      subscriberNumber = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    return subscriberNumber;
  }
  
  /**
   * Example: [1, 2, 3] with ", " gives "1, 2, 3". The delimiter goes before every element but the
   * first, and an empty list gives an empty string.
   */
  public static String join(List<Integer> s, String del)
  {
      StringBuilder builder = new StringBuilder();
      String aux = "";
      
      for(Integer i: s){
          builder
              .append(aux)
              .append(i);
          aux = del;
      }

      return builder.toString();
  }
  
  static public String md5(String s) 
  {
    MessageDigest digest;
    String hash = ""; 
    try 
    {
      digest = MessageDigest.getInstance("MD5");
      digest.update(s.getBytes());
      //Get the hash's bytes
      byte[] bytes = digest.digest();

      StringBuffer hex_string = new StringBuffer();

      for(byte b : bytes) 
      {
        // Masking with 0xFF stops a negative byte from sign-extending to ffffff.., and one-digit
        // parts are zero-padded, so each byte gives two hex characters and the hash has 32.
        String hex_part = Integer.toHexString(0xFF & b);
        if (hex_part.length() == 1)
          hex_part = "0" + hex_part;

        hex_string.append(hex_part);
      }

      hash = hex_string.toString();
    } 
    catch (NoSuchAlgorithmException e) 
    {
      e.printStackTrace();
    }
    // The result is empty only if MD5 is unavailable; the input bytes use the platform's default
    // charset.
    return hash; 
  } 

  /**
   * Example: randInt(3, 5) draws nextInt(3), which is 0 to 2, then adds 3, giving 3, 4 or 5. If
   * max is below min, nextInt gets a non-positive bound and throws.
   */
  public static int randInt(int min, int max) 
  {

  Random rand = new Random();

  // nextInt is normally exclusive of the top value,
  // so add 1 to make it inclusive
  int randomNum = rand.nextInt((max - min) + 1) + min;

  return randomNum;
}
  
  public static String secondsToMaxTimeType(long seconds)
  {
    // format the seconds into the largest non-zero unit: days, hours, minutes or seconds
    int sec = (int) seconds;
    // Each unit is taken from the whole total, not from a remainder, and only the largest non-zero
    // one is shown: 90061 s gives days 1 and returns "1 день".
    int minutes = sec / 60;
    int hours = sec / 3600;
    int days = sec / 86400;
    
    if (days > 0)
      return days + " " + spellVariantForNumber(days, "день", "дня", "дней");

    if (hours > 0)
      return hours + " " + spellVariantForNumber(hours, "час", "часа", "часов");

    if (minutes > 0)
        return minutes + " " + spellVariantForNumber(minutes, "минута", "минуты", "минут");

    if (sec > 0)
        return sec + " " + spellVariantForNumber(sec, "секунда", "секунды", "секунд");

    // Reached for zero or negative input.
    return "unknown";
  }
  
  public static String secondsToMaxTimeTypeEx(long seconds)
  {
    int sec = (int) seconds;
    
    // Days are taken within a 365-day year, so whole years are dropped.
    int days = (sec % (86400 * 365)) / 86400;
    int hours = (sec % 86400) / 3600;
    int minutes = (sec % 3600) / 60;
    int second = sec % 60;
    
    String res = "";
    if (days > 0)
      res += days + " " + spellVariantForNumber(days, "день", "дня", "дней") + " ";
    if (hours > 0)
      res += hours + " " + spellVariantForNumber(hours, "час", "часа", "часов") + " ";

    // Minutes are left out whenever days are present, and seconds whenever hours are present.
    // Example: 3725 s gives hours 1, minutes 2 and second 5, and returns "1 час 2 минуты " with
    // the seconds dropped and a trailing space.
    if ((minutes > 0) && (days == 0))
      res += minutes + " " + spellVariantForNumber(minutes, "минута", "минуты", "минут") + " ";
    if ((second > 0) && (hours == 0))
      res += second + " " + spellVariantForNumber(second, "секунда", "секунды", "секунд") + " ";
    return res;
  }

  public static String secondsToTimerType(long seconds)
  {
    // format the seconds into hours, minutes and seconds
    int sec = (int) seconds;
    int second = sec % 60;
    int minutes = (sec / 60) % 60;
    int hours = sec  / 3600;




    // Example: 3725 s gives 01:02:05. Hours do not wrap at 24, so 90000 s gives 25:00:00.
    return String.format("%02d:%02d:%02d", hours, minutes, second);
  }

  /**
   * Example: 21 takes one, 3 and 34 take few, and 5, 10 and 112 take many, since 112 % 100 is 12.
   */
  public static String spellVariantForNumber(int nmb, String one, String few, String many)
  {
    // numbers ending in 11 to 19 always take the "many" form
    if ((nmb % 100 > 10)  && (nmb % 100 < 20))
      return many;

    switch (nmb % 10)
    {
      case 0:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
        return many;

      case 1:
        return one;

      case 2:
      case 3:
      case 4:
        return few;

      // reached only for negative numbers
      default:
        return one;
    }
  }
  
}
