/*
 * Plays short game sounds only when the sound option in MainDataManager is on. playSound keeps one
 * static MediaPlayer: each call stops and releases the previous player before creating one for the
 * given raw resource, so at most one sound from this path plays at a time. playSound2 uses a
 * SoundPool instead and plays only while loaded is true and plays is false.
 */
package zalravik.crosswords_mania.etc;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.datamanager.MainDataManager;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class SoundsManager 
{
  /**
   * These constants are raw resource ids, passed as the sound argument of either play method.
   */
  public static final int SOUND_BONUS_SCRATCH =R.raw.hourly_bonus;
  public static final int SOUND_BONUS_SCRATCH_REST =R.raw.hourly_bonus_ding;
  public static final int SOUND_HINT_LETTER =R.raw.hint_letter;
  public static final int SOUND_WIN =R.raw.win;
  public static final int SOUND_WORD_CORRECT =R.raw.word_correct;

  private static SoundPool soundPool;
  private static int soundID;
  static boolean loaded = false;
  static boolean plays = false;
  static float actVolume;
  private static MediaPlayer mp;
  static float volume;
  static float maxVolume;
  static AudioManager audioManager;
  static HashMap<Integer,Integer> sounds;
  static int counter = 0;

  public static void init(Activity activity) 
  {
  }

  public static void playSound(Context context, Integer sound) 
  { 
    try
    { 
      if (MainDataManager.getInstance().getOptions().isSounds())
      {
        if (mp != null)
        {
          if (mp.isPlaying())
            mp.stop();
          // The old player's native resources are freed before mp is reassigned, so repeated calls
          // do not pile up players.
          mp.reset();
          mp.release();
        }
        
        // MediaPlayer.create returns null when the resource cannot be prepared, and the exception
        // from start() is then caught and logged below.
        mp = MediaPlayer.create(context, sound);
        mp.start();
      }
    }
    catch(Exception e) 
   { 
     Log.w("SoundsManager", "playSound " + e); 
   } 
  }
  
  public static void playSound2(Activity activity, Integer sound) 
  { 
    if(!loaded) 
      SoundsManager.init(activity); 

    if (loaded && !plays) 
    {
      if (MainDataManager.getInstance().getOptions().isSounds())
      {
        // sounds maps a raw resource id to a SoundPool sample id; a missing key yields null, and
        // unboxing it throws. The sound plays at the same volume on both channels, with priority
        // 1, no loop and normal rate.
        soundPool.play(sounds.get(sound), volume, volume, 1, 0, 1f);
        counter++;
      }
    } 
  }
}
