/*
 * Sets up app-wide state when the process starts: a folder layout in internal storage, a
 * preferences upgrade, a database wipe when the stored schema string changes, a thread pool, a
 * scheduler, an event bus and the image loader, all reached through static fields and getters. A
 * foreground/background listener drives the running app. On each return to the foreground it
 * reports how the app was entered, requests config (then a sync) or checks the installed build
 * against lock and inform builds, and starts a one-second timer. The timer dispatches a timer
 * event and counts online or offline seconds; going to the background stops it. The static getters
 * return null until onCreate has run. The class also builds a debug-zip email intent and scans
 * installed apps.
 */
package zalravik.crosswords_mania;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import zalravik.crosswords_mania.datamanager.ClassSerializable.UserUpdatesManager;
import zalravik.crosswords_mania.datamanager.DataBaseManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.etc.Foreground;
import zalravik.crosswords_mania.etc.TopActivityManager;
import zalravik.crosswords_mania.etc.TutorialManager;
import zalravik.crosswords_mania.etc.Utils;
import zalravik.crosswords_mania.event.EventDispatcher;
import zalravik.crosswords_mania.event.SimpleEvent;
import zalravik.crosswords_mania.inappbilling.in.InAppManager;
import zalravik.crosswords_mania.menu.MainMenuActivity;
import zalravik.crosswords_mania.network.MainNetworkManager;
import zalravik.crosswords_mania.network.network.RequestCompletionBlock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SmappsScanwords  extends Application {

	/**
	 * Assigned in onCreate; the static helpers that log through it depend on that having run
	 * first.
	 */
	public static Logger log;
	/**
	 * Name of the event that the timer dispatches on the event bus once per second.
	 */
	public static final String timerEventName = "APPLICATION_TIMER_EVENT";
	public static final String loggerName = "android";
    public static final String supportEmail = "debug@crosswords.example";
	public enum ActionType {
	    APP_ACTION, USER_ACTION;
	}
	/**
	 * Queued by trackAction onto the shared executor, so the analytics call runs on a pool thread
	 * rather than the caller's thread.
	 */
	static class AnalyticsTask implements Runnable {

	    public final ActionType actionType;
	    public final String action;

	    AnalyticsTask(ActionType actionType, String action) {
	        this.actionType = actionType;
	        this.action = action;
	    }
	    
		@Override
        public void run() {
			// USER_ACTION maps to "user_category"; the only other value, APP_ACTION, maps to
			// "app_category".
			String category = (actionType == ActionType.USER_ACTION) ? "user_category" : "app_category";
				// Any exception from the tracking call is swallowed so that it cannot end the pool
				// task with an error; this includes the static manager on the menu activity not
				// being set yet.
				try {
					MainMenuActivity.firebaseAnalyticsManager.trackEvent(category, action);
				} catch (Exception e) {
				}
			}

	}
	public static File cacheDir = null;
	/**
	 * Target version for the default SharedPreferences; onCreate calls upgradePreferences whenever
	 * the stored value differs from it.
	 */
	private static final int CURRENT_PREFERENCES_VERSION = 4;
	private static final String preferencesVersionKey = "preferencesVersion";
	/**
	 * These directory fields stay null until onCreate assigns them; createAppDirectories and
	 * createDebugEmailIntent dereference them.
	 */
	public static File filesDir=null;
	public static File rootDir=null;
	public static File crosswordsDir=null;
	public static File tempDir=null;
	public static File quarantineDir=null;
	public static File debugDir=null;
	
	private static Context appContext;
	/**
	 * Written on the main thread by checkPlayServices once its background check finishes; until
	 * then it stays empty.
	 */
	private static String playServicesStatus = "";

	/**
	 * Screen diagonal in inches: each pixel count is divided by that axis's dots per inch, and
	 * hypot combines the two. For example, 1200x1920 at 240 dpi gives 5 by 8 inches, a diagonal of
	 * about 9.43.
	 */
	public static double getScreenDiagonal(DisplayMetrics displayMetrics) {
	    return Math.hypot(displayMetrics.widthPixels / displayMetrics.xdpi, displayMetrics.heightPixels / displayMetrics.ydpi);
	}
	
	public static boolean isTablet(DisplayMetrics displayMetrics) {
	    // A diagonal over 9 inches counts as a tablet, so the 9.43-inch example qualifies; below
	    // API 11 the answer is always false.
	    if(android.os.Build.VERSION.SDK_INT >= 11) return (getScreenDiagonal(displayMetrics) > 9);
	    return false;
	}
	
	// + off line counter
	private static int onlineSeconds = 0;
	/**
	 * Incremented by the timer task inside synchronized(SmappsScanwords.class), which is the same
	 * monitor that takeCounter takes as a static synchronized method.
	 */
	private static int offlineSeconds = 0;
	/**
	 * Returns the seconds counted for the chosen mode. With reset true it zeroes the counter in
	 * the same locked step, so no tick can land between the read and the reset.
	 */
	public static synchronized int takeCounter(boolean online, boolean reset){ int ret = 0;
	    if(online){ ret = onlineSeconds; if(reset)onlineSeconds = 0; } 
	    else{ ret = offlineSeconds; if(reset)offlineSeconds = 0; }
	    return ret; }
	// - off line counter
	
	public enum TrackerType { APP_TRACKER, GLOBAL_TRACKER};
	/**
	 * Set in onCreate; trackAction queues nothing while it is still null.
	 */
	public static SmappsScanwords instance = null;
	public static Context getAppContext() {	return SmappsScanwords.appContext; }
	
	
    /**
     * Works through root, files, crosswords, temp, quarantine and debug in that order. A directory
     * that already exists needs no call, mkdirs also creates missing parents, and the loop logs
     * and stops at the first directory it cannot create.
     */
    public static boolean createAppDirectories() {

        boolean dirCreated = false;
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {

        }

        // All six fields must already be assigned by onCreate, since each entry is dereferenced in
        // the loop.
        File[] dirs = {
                rootDir,
                filesDir,
                crosswordsDir,
                tempDir,
                quarantineDir,
                debugDir
        };

        for (File dir : dirs) {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                log.warning("Failed to create directory tree: " + dir);
                return dirCreated;
            } else {
                dirCreated = true;
            }
        }

        return dirCreated;
    }

	private static void clearDebugState(){
	}
	/**
	 * Packs everything under debugDir into debug.zip and returns a send intent with the archive
	 * attached. It returns null when debugDir is missing or when any step throws.
	 */
	@SuppressLint("WorldReadableFiles")
	public static Intent createDebugEmailIntent( Context context) {
        // The old archive is removed first so that the new zip reflects only what is in debugDir
        // now.
        File debugZip = new File(context.getFilesDir(), "debug.zip");
        if (debugZip.exists()) {
            debugZip.delete();
        }
		if (debugDir.exists()) {
		    clearDebugState();
			try {
				// openFileOutput writes into getFilesDir(), the same path as debugZip above, so
				// the file URI built below points at this archive; the annotation covers the
				// world-readable mode.
				ZipOutputStream out = new ZipOutputStream(context.openFileOutput("debug.zip", Context.MODE_WORLD_READABLE));
                try {
                    addDirectoryToZip(debugDir.getAbsolutePath(), out);
                } finally {
                    // Closing in finally writes the zip's central directory before the file is
                    // attached, and also releases the stream if adding files throws.
                    out.close();
                }
                
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { supportEmail });
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Words With Crosses Debug Package");
                Uri attachment = Uri.fromFile(debugZip);
                intent.putExtra(Intent.EXTRA_STREAM, attachment);
                log.info("Sending debug info: " + attachment);

                intent.setType("application/octet-stream");
                
                return intent;
			} catch (IOException e) {
			    e.printStackTrace();
			    return null;
			} catch (Throwable tr) {
			    log.warning("Can't send debug package: " + tr);
			    return null;
			}
		}
	    log.warning("Can't send debug package, " + debugDir + " doesn't exist");
		return null;
	}
	 /**
	  * Walks srcFolder depth-first. Each regular file becomes one entry and is copied in 4 KB
	  * chunks; subdirectories are recursed into and get no entry of their own.
	  */
	 public static void addDirectoryToZip(String srcFolder, ZipOutputStream out) throws IOException {
	    File folder = new File(srcFolder);

	    String files [] = folder.list();

	    byte[] buf = new byte[1024 * 4];

	    for (String file : files) {
	        File child = new File(folder, file);
	        if (!child.isDirectory()) {
	            FileInputStream in = new FileInputStream(child);
	            try {
	                // The entry name is the child's full path, and the caller passes an absolute
	                // path, so entries keep the whole directory prefix rather than a path relative
	                // to srcFolder.
	                out.putNextEntry(new ZipEntry(child.getPath()));

	                int len;
	                while ((len = in.read(buf)) != -1) {
	                    out.write(buf, 0, len);
	                }
	            } finally {
	                // Each input stream is closed even if the copy throws; the open zip entry is
	                // closed by the next putNextEntry or by closing the stream.
	                in.close();
	            }
	        } else {
	            addDirectoryToZip(child.getPath(), out);
	        }
	    }
	}
	@SuppressWarnings("deprecation")
	public static SharedPreferences getPreferences(String name) {
		// Defaults to MODE_PRIVATE, so the file is readable only by this app.
		return getPreferences(name, Context.MODE_PRIVATE);
	}
	/**
	 * Uses the application context, so callers need no Activity, but appContext must already be
	 * set by onCreate.
	 */
	public static synchronized SharedPreferences getPreferences(String name, int mode){
		return getAppContext().getSharedPreferences(name, mode);
	}
	public static SharedPreferences.Editor getPreferencesEditor(String name) {
		SharedPreferences preferences = getPreferences(name);
		return preferences.edit();
	}

	/**
	 * Only version 0 has a migration step: it writes the inverse of suppressMessages into
	 * enableIndividualDownloadNotifications, so a missing flag (false) becomes true. Every version
	 * is then stamped with CURRENT_PREFERENCES_VERSION, so the upgrade runs once.
	 */
	private void upgradePreferences(SharedPreferences preferences, int preferencesVersion) {
		log.info("Upgrading preferences from version " + preferencesVersion + " to to version " + CURRENT_PREFERENCES_VERSION);
		SharedPreferences.Editor props = preferences.edit();
        switch (preferencesVersion) {
		    case 0:
                props.putBoolean("enableIndividualDownloadNotifications", !preferences.getBoolean("suppressMessages", false));
		}
        props.putInt(preferencesVersionKey, CURRENT_PREFERENCES_VERSION);
		// commit writes synchronously, so the new version is on disk before onCreate continues.
		props.commit();
	}
	/**
	 * Does nothing until onCreate has set instance; otherwise the event is sent from the
	 * executor's threads.
	 */
	public static void trackAction(ActionType actionType, String action) {
	    if (instance != null) {
	        getExecutor().execute(new AnalyticsTask(actionType, action));
	    }
	}
    /**
     * The database manager, the executors and the event bus below are all created in onCreate and
     * are null before it.
     */
    private static DataBaseManager dataBaseManager;
	private static ExecutorService executor;
	public static DataBaseManager getDataBaseManager() { return dataBaseManager;}
	public static ExecutorService getExecutor() {return executor;}
	private static ScheduledExecutorService scheduler;
	public static ScheduledExecutorService getScheduler() {return scheduler;}
	private static String deviceId ="";
	public static String getAppDeviceId(){ return deviceId;}
	/**
	 * Deletes depth-first, so each directory is already empty when its own delete runs. With
	 * keepRoot true the top directory is emptied but kept, which is how resetDatabase clears
	 * crosswordsDir.
	 */
	public static void deleteContents(File path, boolean keepRoot) {
	    if (path.isDirectory()) {
	        for (File child : path.listFiles()) {
	        	SmappsScanwords.deleteContents(child, false);
	        }
	    }
	    if (!keepRoot) {
	        path.delete();
	    }
	}
    private static EventDispatcher eventBus;
    /**
     * Both dialogs are built once and then reused; showInformDialog checks lockDialog to decide
     * whether the inform dialog may appear at all.
     */
    private AlertDialog informDialog = null;
    private AlertDialog lockDialog = null;
    
	public static EventDispatcher getEventBus() { return eventBus; }
	public static void handleException(Exception e) {
	        }
    private Timer timer;
    private TimerTask timerTask;
    
    /**
     * Runs the availability check on an AsyncTask worker and stores the code as a decimal string
     * on the main thread. If the check throws, the SUCCESS code is stored.
     */
    private void checkPlayServices(){
    	  AsyncTask<Void, Void, String> tsk = new AsyncTask<Void, Void, String>(){
    		  @Override
    		  protected String doInBackground(Void... params) {
    		    int result = ConnectionResult.SUCCESS;
    		    try {
    			    result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(SmappsScanwords.this.getApplicationContext());
    			}
    		    catch(Exception ex) { ex.printStackTrace(); }
    		    String resultStr = "";
    		    try {
    		    	resultStr = String.valueOf(result);
    		    }
    		     catch (NullPointerException ex) { ex.printStackTrace(); }
    		    return resultStr;
    		  }
    		  @Override
    		  protected void onPostExecute(String result) {
    				  playServicesStatus = result; 
    		  }
    	  };
    	  tsk.execute();

    	   
    	  
      }
    /**
     * Shows the blocking version dialog on the top activity's UI thread, first dismissing any
     * visible inform dialog. The text comes from the lock entry of the loaded versions.
     */
    private void showLockDialog(){
		  Log.v("SkanwordsFunc", "showVersionLockAlert");
			  TopActivityManager.get().getTopActivity().runOnUiThread(new Runnable() {
				  @Override
				  public void run() {
					 if(informDialog != null && informDialog.isShowing())informDialog.dismiss();
					  if(lockDialog == null){
		      				AlertDialog.Builder builder = new AlertDialog.Builder(TopActivityManager.get().getTopActivity(), R.style.Theme_Scanword_style_dialog);
		      					builder.setMessage(MainDataManager.getInstance().getVersions().getLock().getText())
		      				    .setCancelable(false).setPositiveButton("Обновить",null);	
		      			lockDialog = builder.create();
					  }
					if(!lockDialog.isShowing()){
					  lockDialog.show();
					  // Setting the listener on the button after show(), instead of through the
					  // builder, keeps the dialog open after a tap. Together with
					  // setCancelable(false), this means the user can only go to the store page.
					  lockDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					          @Override
					          public void onClick(View v) {
					        	    openStorePage();
					          }
					      });
					}
		   		   }
			  });
    }
    /**
     * Runs only while no lock dialog exists, so the optional notice never covers the blocking one.
     * This dialog can be cancelled, and its negative button just closes it.
     */
    private void showInformDialog(){
		  Log.v("SkanwordsFunc", "showVersionInformAlert");
		  if(lockDialog == null){
			  TopActivityManager.get().getTopActivity().runOnUiThread(new Runnable() {
				  @Override
				  public void run() {
					  if(informDialog == null){
							AlertDialog.Builder builder = new AlertDialog.Builder(TopActivityManager.get().getTopActivity(), R.style.Theme_Scanword_style_dialog);
		   					builder.setMessage(MainDataManager.getInstance().getVersions().getInform().getText())
		   				       .setPositiveButton("Обновить", new DialogInterface.OnClickListener() {
		   				           public void onClick(DialogInterface dialog, int id) {
		   				        	    openStorePage();
		   				           }
		   				       })
		   				       .setNegativeButton("Позже", null);
		   					
		   					informDialog = builder.create();
					  }
					  if(!informDialog.isShowing())informDialog.show();
				   }
				});
		  }
    }
    
    /**
     * Deletes the SQLite database and empties the crosswords directory while keeping the
     * directory, so the next DataBaseManager starts from nothing.
     */
    private void resetDatabase(){
    	deleteDatabase("smappsscanword");
    	deleteContents(crosswordsDir, true);
    }
    
    public String getPlayServicesStatus(){
    	return playServicesStatus;
    }
    
    /**
     * MultiDex is installed here, before onCreate runs, so that classes in secondary dex files can
     * load during onCreate.
     */
    @Override
    protected void attachBaseContext(Context base) {
       super.attachBaseContext(base);
       MultiDex.install(this);
    }
    
    /**
     * Any previous timer is cancelled first, so repeated foreground events never stack timers. The
     * task runs at once and then every 1000 ms.
     */
    protected void startTimer() {
		stopTimer();
		  timerTask = new TimerTask() {
	            @Override
	            public void run() {
	            	// Dispatched on the Timer's own thread on every tick, whether or not the app
	            	// is in the foreground.
	            	SmappsScanwords.eventBus.dispatch(new SimpleEvent(timerEventName));
	            	// Seconds are counted only while in the foreground; each tick adds one to
	            	// either the online or the offline counter, depending on network state.
	            	if(Foreground.get().isForeground()){
	            		boolean onLine = MainNetworkManager.getInstance().hasNetworkConnection();
	            		synchronized (SmappsScanwords.class) {
	            			if(onLine)onlineSeconds ++;
	            			else offlineSeconds ++;
	            		}
	            		
	            	}
	            }
	        };
	        timer = new Timer();
	        timer.scheduleAtFixedRate(timerTask, 0, 1000);
	}
    
    protected void stopTimer() {
        if (timer != null) {
            // A cancelled Timer cannot be rescheduled, which is why startTimer creates a new one
            // each time.
            timer.cancel();
        }
    }
    
    /**
     * Scans the process names of installed apps for any of a fixed list of substrings. The flag is
     * reset first, set on the first match, and the scan stops there.
     */
    public void checkCheatApps(){
		PackageManager pkm = getPackageManager();
		List<ApplicationInfo> lst = pkm.getInstalledApplications(PackageManager.GET_META_DATA);
    	 cheatDetected = false;
    	 int i = 0;
		for(i = 0; i < lst.size(); i++)
	    {
	    	String pname = lst.get(i).processName;
	    	if(pname.contains("cc.madkite.freedom") 
	    		||pname.contains("ru.aaaaaaaf.installer")
	    		||pname.contains("apps.zhasik007.hack")
	    		||pname.contains("cn.mm.gk")
	    		||pname.contains("com.cih.game_cih")
	    		||pname.contains("org.sbtools.gamehack")
	                ||pname.contains("org.cheatengine.cegui")
	    		||pname.contains("com.xmodgame")
	            ||pname.contains("com.sidheinteractive.slf.DR")){
	    		cheatDetected = true;
	    		break;
	    	}
	    }
	   
    }
    
    public  boolean cheatDetected = false;
    /**
     * Rescans the installed apps on every call instead of returning the cached flag.
     */
    public boolean isCheatDetected(){
    	checkCheatApps();
    	return cheatDetected;
    }

    /**
     * Returns true when a dialog was shown. With no top activity yet, it retries on the scheduler
     * after 2 seconds and returns false. Lock is checked first: with lock 38 and inform 41,
     * versionCode 38 gets the lock dialog, 40 gets the inform dialog and 42 gets none.
     */
    public boolean checkVersions(){
	    PackageInfo pInfo = null;
	    try {
			 pInfo = SmappsScanwords.getAppContext().getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    Log.v("SkanwordsFunc", " Checkversions"+(pInfo != null) + "  " + (MainDataManager.getInstance().getVersions() != null)+"  "+(TopActivityManager.get().getTopActivity() != null));
    	if(pInfo != null && MainDataManager.getInstance().getVersions() != null){
        	Log.v("SkanwordsFunc", " Checkversions can check build ");
	    	if(TopActivityManager.get().getTopActivity() == null){
	    		getScheduler().schedule(new Runnable() {
					@Override
					public void run() {
						checkVersions();
					}
				},2, TimeUnit.SECONDS);
	    	}else{
	    		int versionCode = pInfo.versionCode;
	    		int lockBuild = MainDataManager.getInstance().getVersions().getLock().getBuild();
	    		if(versionCode <= lockBuild){
	    			showLockDialog();
	    			return true;
	    		}else if(versionCode <= MainDataManager.getInstance().getVersions().getInform().getBuild()){
	    			showInformDialog();
	    			return true;
	    		}
	    	}
    	}
    	return false;
	}
  
    /**
     * Tries the store app through the market scheme and falls back to the web page when no
     * activity handles it. NEW_TASK is needed because this starts an activity from the application
     * context.
     */
    public void openStorePage(){
    	final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
  	    try {
  	 	   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
  	       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK);
		   startActivity(intent);
  	    } catch (ActivityNotFoundException anfe) {
  	        Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
  	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK);
  	        startActivity(intent);
  	    }
  	}
    
	/**
	 * The steps below run in order: static context and directories first, then the listener,
	 * preference migration, debug info, database reset, and only then the managers and executors.
	 */
	@RequiresApi(api = Build.VERSION_CODES.N)
	@Override
	public void onCreate() {
		super.onCreate();
		log = Logger.getLogger("zalravik.crosswords_mania." + loggerName);

		instance = this;
        SmappsScanwords.appContext = this;
            
		deviceId = Utils.getAndroidUniqueDeviceId();
		// Layout: <filesDir>/<package>/files holds crosswords, temp and quarantine; debug lives
		// under the cache directory.
		rootDir = new File(getFilesDir(), getPackageName());
		filesDir = new File(rootDir, "files");
		crosswordsDir = new File(filesDir, "crosswords");
		tempDir = new File(filesDir, "temp");
		quarantineDir = new File(filesDir, "quarantine");
		cacheDir = getCacheDir();
		debugDir = new File(cacheDir, "debug");
		
		createAppDirectories();

		// Read before the later write sets it to false, so this value reflects whether this launch
		// is the first; the listener captures it.
		boolean first_app_start = SmappsScanwords.getPreferences("GENERAL_PREFERENCES_NAME").getBoolean("first_app_start", true);
		TopActivityManager.init(this);
		Foreground.init(this);
		Foreground.get().addListener(
				new Foreground.Listener() {
					// True only until the first foreground callback, which tells app start apart
					// from a later return.
					boolean isAppStart = true;
					@Override
					public void onBecameForeground(Activity activity) {
						Log.v("SkanwordsFunc", "onBecameForeground");
						Bundle extras = null;
						if (MainMenuActivity.instance != null) {
							extras  = MainMenuActivity.instance.getOpenIntentExtras();
						}
						// Extras from the menu activity's opening intent pick the login kind, in
						// this order: local notification, then push notification, then app start,
						// otherwise a return to the foreground. The notification id comes from key
						// "i".
						boolean fromLocalNotification = ((extras != null) ? extras.getBoolean("local_notification", false) : false);
						boolean fromPushNotification = ((extras != null) ? extras.getBoolean("push_notification", false) : false);
						Log.v("SkanwordsNotif", "onBecameForeground" + extras);
						if(fromLocalNotification){
							UserUpdatesManager.getInstance().loggedIn(UserUpdatesManager.LoginType.LOGGIN_LOCAL_NOTIFICATION, extras.getString("i", null));
						}else if(fromPushNotification){
							UserUpdatesManager.getInstance().loggedIn(UserUpdatesManager.LoginType.LOGGIN_PUSH_NOTIFICATION, extras.getString("i", null));
						}else if(isAppStart){
							UserUpdatesManager.getInstance().loggedIn(UserUpdatesManager.LoginType.LOGGIN_APP_START, null );
							trackAction(ActionType.APP_ACTION, "app_enter");
						}else{
							UserUpdatesManager.getInstance().loggedIn(UserUpdatesManager.LoginType.LOGGIN_APP_FOREGROUND, null );
							trackAction(ActionType.APP_ACTION, "app_recover");
						}
						// The config request is skipped in one case only: the first foreground of
						// a first-ever launch, when no user auth exists yet. That case goes
						// straight to checkVersions.
						if((isAppStart && MainNetworkManager.getInstance().getUserAuth() != null) 
							|| (!isAppStart && MainNetworkManager.getInstance().getUserAuth() == null) 
							|| (MainNetworkManager.getInstance().getUserAuth() != null)
							|| !first_app_start){
							MainNetworkManager.getInstance().requestConfigExecWithCompleteBlock(new RequestCompletionBlock() {
								@Override
								public void error() {}
								
								@Override
								public void complete(boolean success) {
									// After a successful config request a sync starts; after a
									// failure the version check runs on whatever version data is
									// already held.
									if(success)MainNetworkManager.getInstance().requestSync(null);
									else checkVersions();
								}
							});
						}else{
							checkVersions();
						}
						isAppStart = false;
						// Restarted on every foreground event and stopped again in
						// onBecameBackground.
						startTimer();
					}
					@Override
					public void onBecameBackground(Activity activity) {
						Log.v("SkanwordsFunc", "onBecameBackground");
						stopTimer();
						trackAction(ActionType.APP_ACTION, "app_minimize");
					}
				}
		);

		// Written only after the value is captured above, so later launches see false.
		getPreferencesEditor("GENERAL_PREFERENCES_NAME").putBoolean("first_app_start", false).commit();

		SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing key reads as 0, so a fresh install also runs the version-0 migration step.
		int preferencesVersion = appPreferences.getInt(preferencesVersionKey, 0);
		if (preferencesVersion != CURRENT_PREFERENCES_VERSION) {
			upgradePreferences(appPreferences, preferencesVersion);
		}
		
		// Writes device.txt with build details into debugDir, overwriting it on each start, so a
		// debug package always carries them.
		if (!debugDir.isDirectory() && !debugDir.mkdirs()) {
		    log.warning("Failed to create directory tree: " + debugDir);
		} else {
		    try {
                PrintWriter writer = new PrintWriter(new File(debugDir, "device.txt"));
                writer.println("VERSION INT: " + Build.VERSION.SDK_INT);
                writer.println("VERSION RELEASE: " + Build.VERSION.RELEASE);
                writer.println("MODEL: " + Build.MODEL);
                writer.println("DEVICE: " + Build.DEVICE);
                writer.println("DISPLAY: " + Build.DISPLAY);
                writer.println("MANUFACTURER: " + Build.MANUFACTURER);
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable tr) {
            }
		}
		//resetDatabase
		String version = SmappsScanwords.getPreferences("GENERAL_PREFERENCES_NAME").getString("db_version", "");
		// Any other stored value, including the empty default on a fresh install, wipes the
		// database and the crossword files. The new value is then stored, so the wipe happens once
		// per change.
		if(!version.equals("1.0.4")){
			resetDatabase();
			SmappsScanwords.getPreferencesEditor("GENERAL_PREFERENCES_NAME").putString("db_version", "1.0.4").commit();
		}
		
		// Created after the possible reset, so it opens a fresh database.
		dataBaseManager = new DataBaseManager(this);
		deviceId = Utils.getAndroidUniqueDeviceId();
		// Three pooled threads serve trackAction and other callers; the single-thread scheduler
		// runs delayed work such as the version-check retry.
		executor = Executors.newFixedThreadPool(3);
		scheduler = Executors.newSingleThreadScheduledExecutor();
		eventBus = new EventDispatcher();
		try{
			// Configures the shared image loader: a 2 MB LRU memory cache, a 50 MB disk cache with
			// MD5 file names, and LIFO order so the newest requests load first. Setup failures are
			// ignored, and the app starts without it.
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
			.memoryCacheSize(2 * 1024 * 1024)
			.memoryCacheSizePercentage(13)
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.diskCacheSize(50 * 1024 * 1024) // 50 Mb
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.writeDebugLogs()
			.build());
		}catch(NoClassDefFoundError ne){
			
		}catch(Exception ec){
			
		}
		checkPlayServices();
		// The tutorial is started only on the very first launch, using the value captured before
		// it was set to false.
		if (first_app_start) TutorialManager.getInstance().setTutorialStep(TutorialManager.TutorialStep.TUTORIAL_START);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Android calls onTerminate only in emulated process environments, never on production
		// devices, so this cleanup cannot be relied on there.
		InAppManager.getInstance().clear();
		MainNetworkManager.getInstance().clear();
		
	}
}
