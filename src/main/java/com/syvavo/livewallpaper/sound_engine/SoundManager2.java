package com.syvavo.livewallpaper.sound_engine;

import airborne.cfhalloween.CustomApplication;
import airborne.cfhalloween.Prefs;
import airborne.cfhalloween.R;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * @usage: Make sure to call init() on app run. Plays sound effects through a shared MediaPlayer.
 */
public class SoundManager2 {

  private final static String LOGTAG = Prefs.createLogtag("SoundManager2");
  // Private constructor prevents instantiation from other classes
  private SoundManager2() {
  }

  /**
   * The instance holds no state. All players and settings are static, so getInstance is only a
   * handle.
   */
  private static SoundManager2 _instance;

  public synchronized static SoundManager2 getInstance() {
    // Threadsafe singleton implementation
    if (_instance == null) {
      _instance = new SoundManager2();
    }

    return _instance;
  }

  private static Context mContext;
  private static MediaPlayer mMediaPlayer;
  private static AudioManager mAudioManager;

  private static int SCREAM_AUDIO_STREAM_TYPE;
  private static final int SCREAM_RAW = R.raw.scream;

  /**
   * Initializes the media player and audio manager.
   * Make sure to call init() on app run.
   * @param theContext context used for playback and system services
   */
  public static void init(Context theContext) {
    // The player must exist before reloadStreamType, which configures it.
    mContext = theContext;
    mMediaPlayer = new MediaPlayer();

    reloadStreamType();

    mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
  }

  // Call when the sound stream setting has changed
  public static void reloadStreamType() {
    // This stream is used only for the scream, and only without a wired headset.
    SCREAM_AUDIO_STREAM_TYPE = Prefs.getRealSoundStream();
    // -1 means the scream is off; it is no stream type for the player.
    if (SCREAM_AUDIO_STREAM_TYPE != -1) {
      mMediaPlayer.setAudioStreamType(SCREAM_AUDIO_STREAM_TYPE);
    }
  }

  public static void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
    mMediaPlayer.setOnCompletionListener(listener);
  }

  public static AssetFileDescriptor getAssetFileDescriptor(String filename) throws IOException {
    AssetManager am = CustomApplication.getContext().getAssets();
    AssetFileDescriptor afd = am.openFd(filename);
    return afd;
  }

  public static boolean isPlaying() {
    return mMediaPlayer.isPlaying();
  }

  public static void playScream(boolean forcePlay) {
    if (SCREAM_AUDIO_STREAM_TYPE == -1) {
      return;
    }
    // The empty filename is not used, because the scream's raw id is neither 0 nor -1.
    playSound("", false, SCREAM_RAW, forcePlay);
  }

  private static Uri getRawSoundUri(int resId) {
    return Uri.parse(String.format("android.resource://%s/%d", Prefs.PACKAGE_NAME, resId));
  }

  public static void playSound(String filename, boolean fromAssets, int rawResId, boolean forcePlay) {
    boolean delegateSound = false;

    // Without forcePlay, a call made while something is already playing is ignored.
    if (forcePlay || mMediaPlayer.isPlaying() == false) {
      delegateSound = true;
    }

    if (forcePlay) {
      mMediaPlayer.stop();
    }

    if (delegateSound) {
      int soundStream = SCREAM_AUDIO_STREAM_TYPE;

      // with a wired headset, or for anything but the scream, playback goes to the media stream
      if (mAudioManager.isWiredHeadsetOn() || rawResId != SCREAM_RAW) {
        soundStream = AudioManager.STREAM_MUSIC;
        mMediaPlayer.setAudioStreamType(soundStream);
      }
      else {
        mMediaPlayer.setAudioStreamType(SCREAM_AUDIO_STREAM_TYPE);
      }

      // Lookup volume level (float between 0.0 to 1.0 is accepted and used further)
      float currentVolumeLevel = mAudioManager.getStreamVolume(soundStream);
      int maxVolume = mAudioManager.getStreamMaxVolume(soundStream);

      try {
        currentVolumeLevel /= (float) maxVolume;

        // reset returns the player to idle, so setDataSource is valid after stop or completion.
        mMediaPlayer.reset();

        if (fromAssets) {
          AssetFileDescriptor afd = getAssetFileDescriptor(filename);
          mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
          afd.close();
        }
        else if (rawResId != 0 && rawResId != -1) {
          mMediaPlayer.setDataSource(mContext, getRawSoundUri(rawResId));
        }
        else {
          mMediaPlayer.setDataSource(filename);
        }

        mMediaPlayer.setVolume(currentVolumeLevel, currentVolumeLevel);
        // prepare is synchronous and blocks the calling thread until the source is ready.
        mMediaPlayer.prepare();
        mMediaPlayer.start();
      }
      catch (IllegalArgumentException e) {
        e.printStackTrace();
      }
      catch (IllegalStateException e) {
        e.printStackTrace();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public static void stopSound() {
    if (mMediaPlayer.isPlaying()) {
      mMediaPlayer.stop();
    }
  }

  /** Cleanup */
  public static void cleanup() {
    // After this, every static method needs init again, because the player is null.
    mMediaPlayer.release();
    mMediaPlayer = null;

    mAudioManager.unloadSoundEffects();

    _instance = null;
  }
}
