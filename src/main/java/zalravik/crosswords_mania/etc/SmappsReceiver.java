/*
 * Relays an alarm broadcast to SmappsAlarmService by copying all extras of the received intent
 * into a service start intent. An exception raised while doing so is logged and swallowed, so it
 * does not escape onReceive.
 */
package zalravik.crosswords_mania.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SmappsReceiver extends BroadcastReceiver 
{
  @Override
  public void onReceive(Context context, Intent intent) 
  {
    try
    {
      Log.v("SmappsReceiver", "onReceive  SmappsReceiver " + intent.getStringExtra("EXTRA_NOTIFICATION_MESSAGE"));
      Intent serviceIntent = new Intent(context, SmappsAlarmService.class);
      // вызываем сервис, чтобы создать notification с помощью NotificationCompat
      serviceIntent.putExtras(intent.getExtras());
      context.startService(serviceIntent);
    }
    catch(Exception e)
    {
      Log.v("SmappsReceiver", "onReceive err " + e);  
    }
    
  }
}
