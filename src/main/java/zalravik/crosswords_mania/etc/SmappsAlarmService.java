/*
 * Turns an alarm broadcast into a visible notification: onStartCommand reads the title, message
 * and id extras from its start intent and builds a notification that reopens MainMenuActivity. It
 * posts the notification and then stops itself for that start id. Sound depends on the shared
 * options held by MainDataManager, while vibration is requested on every notification.
 */
package zalravik.crosswords_mania.etc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.menu.MainMenuActivity;

public class SmappsAlarmService extends Service
{
  @Override
  public IBinder onBind(Intent intent)
  {
    // The service is only started, never bound, so no binder is returned.
    return null;
  }
  
  @Override
  public void onCreate() 
  {
	  super.onCreate();
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) 
  {
	  // A null intent carries no extras to read, so the work is skipped and the default start
	  // result is returned.
	  if (intent == null)
      return super.onStartCommand(intent, flags, startId);
	  
	  NotificationManager mNotifyMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	  // Android 8+ shows only notifications of a channel.
	  if (Build.VERSION.SDK_INT >= 26)
		  mNotifyMgr.createNotificationChannel(new NotificationChannel("reminders", "Напоминания", NotificationManager.IMPORTANCE_DEFAULT));
	  // The channel id given here must match the one created above, or on Android 8+ the
	  // notification is not shown.
	  NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this, "reminders")
		        .setSmallIcon(R.drawable.icon)
		        .setContentTitle(intent.getExtras().getString("EXTRA_NOTIFICATION_TITLE"))
		        .setContentText(intent.getExtras().getString("EXTRA_NOTIFICATION_MESSAGE"));
	  
	  Intent mainActivityIntent = new Intent(getApplicationContext(), MainMenuActivity.class);
	  
	  // CLEAR_TOP with SINGLE_TOP reuses a MainMenuActivity already on top of the task instead of
	  // stacking a new copy, and that activity receives these extras through onNewIntent.
	  mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	  mainActivityIntent.putExtra("local_notification", true);
	  // The alarm's id travels under the key "i", next to the local_notification marker, for the
	  // activity to read.
	  mainActivityIntent.putExtra("i", intent.getExtras().getString("EXTRA_NOTIFICATION_ID"));

      // With request code 0 and FLAG_UPDATE_CURRENT, each new notification overwrites the extras
      // of one shared pending intent. FLAG_IMMUTABLE is added only from API 23, where it exists.
      PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, mainActivityIntent,
              PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
      mBuilder.setContentIntent(pendingIntent);

      // Builds the notification and issues it.
      Notification notification = mBuilder.build();
              
      // Auto-cancel removes the notification once the user taps it.
      notification.flags |= Notification.FLAG_AUTO_CANCEL;  
      if (!MainDataManager.getInstance().getOptions().isDisabledNotificationsSounds())
        notification.defaults |= Notification.DEFAULT_SOUND;
      notification.defaults |= Notification.DEFAULT_VIBRATE;
      
      
      // A fixed id of 1 means a new alarm replaces the previous notification rather than adding
      // another.
      mNotifyMgr.notify(1, notification);

      Log.v("SmappsAlarmService", "onCreate  SmappsAlarmService " + intent.getExtras().getString("EXTRA_NOTIFICATION_MESSAGE") + " " + intent.getExtras().getString("EXTRA_NOTIFICATION_ID"));  
	  
	  // The notification is posted, so the service is done with this alarm.
	  stopSelf(startId);
	  return super.onStartCommand(intent, flags, startId);
  }

}
