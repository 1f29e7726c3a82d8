package com.syvavo.livewallpaper.sound_engine;

import airborne.cfhalloween.CustomApplication;
import airborne.cfhalloween.Prefs;
import airborne.cfhalloween.ResourceManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.syvavo.billing.InAppUtils;
import com.syvavo.livewallpaper.tools.KeyTools;
import com.syvavo.livewallpaper.tools.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One catalog entry built from a JSON object. Its type field (TYPE_ALL_SOUNDS, TYPE_PACK or
 * TYPE_SINGLE_SOUND) selects the titles and list count it reports.
 */
public class Sound {
  private static final String LOGTAG = "Sound";

  public static final String KEY_TRACK_ARTIST = "artist";
  public static final String KEY_TRACK_TITLE = "track";
  public static final String KEY_TRACK_PREVIEW = "preview";
  public static final String KEY_TRACK_LIVE = "live";
  public static final String KEY_ALBUM_ART = "album_art";
  public static final String KEY_DB_ID = "db_id";
  public static final String KEY_CATALOG_ID = "catalog_id";
  public static final String KEY_FEATURED = "featured";
  public static final String KEY_ORDER = "order";
  public static final String KEY_PURCHASED = "purchased";

  public static final int PURCHASED_TYPE_NOT_PURCHASED = -1;
  public static final int PURCHASED_TYPE_ALL_SOUNDS = 20;
  public static final int PURCHASED_TYPE_PACK = 21;
  public static final int PURCHASED_TYPE_SINGLE_SOUND = 22;

  public static final int TYPE_ALL_SOUNDS = 10;
  public static final int TYPE_PACK = 11;
  public static final int TYPE_SINGLE_SOUND = 12;

  public static final String PREFIX_PREVIEW = "tp";
  public static final String PREFIX_SOUND = "sound";
  private static final String CLASSIC_THEME_TP_NAME = "tl_theme.mp3";
  public static final String ALL_SOUNDS_TITLE = "All Tones";

  // COMMON IVARS
  public int type;
  public boolean selected = false;//TODO: Figure this out, this means whether sound is set for the slot that this fragment is meant to display 
  // SINGLE-SOUND IVARS 
  String trackTitle, trackArtist;
  public String catalogId;
  public String dbId;
  public int albumArtResId;
  public int orderNumber;
  public int purchasedType;
  public boolean purchased;// boolean indication of purchase
  private JSONObject jsonObject;

  public int charType;

  // BUY-ALL, PACK IVARS
  public boolean featured;

  // UI STATE
  public boolean downloadingAsset;
  public int downloadProgress;
  private boolean playing;

  private String filenameTrackPreview;// ex: "tp_highway_to_hell.mp3
  private String filenameTrackLive;// ex: "sound_highway_to_hell.mp3
  private String filenameInternal;// ex: highway_to_hell
  private String filenameAlbumArt;// ex: "thriller_aba"
  private String filenameObfuscated;// MD5 hash of filenameInternal

  //TODO: object init should not really be initializing itself from the internals of msg
  public Sound(JSONObject j) throws JSONException {
    jsonObject = j;
    loadFromJson();
    // The type is set after loadFromJson, so every instance built here starts as a single sound.
    // Other types appear only if the field is changed afterwards.
    type = TYPE_SINGLE_SOUND;
    recheckPurchased();
  }

  /**
   * Every key is required. A missing key or a wrong value type throws JSONException, and fields
   * assigned before that key keep their new values.
   */
  public void loadFromJson() throws JSONException {
    trackArtist = jsonObject.getString(KEY_TRACK_ARTIST);
    trackTitle = jsonObject.getString(KEY_TRACK_TITLE);
    filenameAlbumArt = jsonObject.getString(KEY_ALBUM_ART);
    filenameTrackPreview = jsonObject.getString(KEY_TRACK_PREVIEW);
    filenameTrackLive = jsonObject.getString(KEY_TRACK_LIVE);
    featured = jsonObject.getBoolean(KEY_FEATURED);
    orderNumber = jsonObject.getInt(KEY_ORDER);
    catalogId = jsonObject.getString(KEY_CATALOG_ID);
    dbId = jsonObject.getString(KEY_DB_ID);

    // generate plaintext name for the file which the user will have once he buys it
    filenameInternal = filenameTrackPreview;
    // TODO: this should change so it doesn't depend on server naming conventions
    filenameInternal = filenameInternal.replaceAll("tp_", "");
    // Both patterns are regular expressions and remove every match, not only a prefix or suffix,
    // so "tp_owl_hoot.mp3" becomes "owl_hoot".
    filenameInternal = filenameInternal.replaceAll(".mp3", "");
    // This is derived from the stripped name. It is the name of the hidden file that
    // shouldSaveInRingtoneFolder and deleteOldLiveFileAndMediastoreEntry look for.
    filenameObfuscated = KeyTools.md5(filenameInternal);

    recheckPurchased();
  }

  /**
   * Returns -1 for any type other than the three known ones.
   */
  public int getListEntryCount() {
    int listEntryCount = -1;
    switch (type) {
      case TYPE_ALL_SOUNDS:
        listEntryCount = 1;
        break;
      case TYPE_PACK:
        listEntryCount = 2;
        break;
      case TYPE_SINGLE_SOUND:
        listEntryCount = 3;
        break;
    }

    return listEntryCount;
  }

  public String getTrackTitle() {
    return trackTitle;
  }

  /**
   * The raw resource is looked up by the stripped name, for example "owl_hoot", not by the preview
   * filename.
   */
  public int getRawResId() {
    return ResourceManager.getRawResourceId(filenameInternal);
  }

  public boolean isBuyAllSound() {
    return type == TYPE_ALL_SOUNDS;
  }

  public boolean isPack() {
    return type == TYPE_PACK;
  }

  public boolean isPlayableSingleSound() {
    return type == TYPE_SINGLE_SOUND;
  }

  public String getPrefixedFullName() {
    return String.format("%s - %s", trackArtist, trackTitle);
  }

  /**
   * Returns null for an unknown type, whereas getBaseTitle returns "".
   */
  public String getFullName() {
    String fullName = null;    
    switch (type) {
      case TYPE_ALL_SOUNDS:
        fullName = trackTitle;
        break;
      case TYPE_PACK:
        fullName = trackArtist;
        break;
      case TYPE_SINGLE_SOUND:
        fullName = String.format("%s - %s", trackArtist, trackTitle);
        break;
    }

    return fullName;
  }

  /**
   * Get the filename of the short clip
   * 
   * @return filename as a string
   */
  public String getShortClipFilename() {
    // For the preview "tp_owl_hoot.mp3" this gives "sound_tp_owl_hoot.mp3".
    String filename = String.format("%s_%s", PREFIX_SOUND, filenameTrackPreview);

    return filename;
  }

  public String getFullPreviewFilename() {
    return filenameTrackPreview;
  }

  public void setPlaying(boolean newValue) {
    playing = newValue;
  }

  public boolean isPlaying() {
    return playing;
  }

  public String getTitle() {
    return trackTitle;
  }

  /**
   * This reflects the purchased flag as of the last recheckPurchased call, not the current billing
   * state.
   */
  public String getAudioListTitle() {
    String title;
    if (purchased) {
      title = getBaseTitle();
    }
    else {
      title = String.format("Unlock %s", getBaseTitle());
    }

    return title;
  }

  private String getBaseTitle() {
    String title = "";
    switch (type) {
      case TYPE_ALL_SOUNDS:
        title = ALL_SOUNDS_TITLE;
        break;
      case TYPE_PACK:
        title = String.format("All %s Tones", trackArtist);
        break;
      case TYPE_SINGLE_SOUND:
        title = String.format("%s - %s", trackArtist, trackTitle);
        break;
    }

    return title;
  }

  public int getOrderNumber() {
    return orderNumber;
  }

  // TODO: this should really be reworked so indication of purchased is brought towards a list of
  // available
  // products to happen once upon app startup, and then we only need to manipulate that list at
  // runtime
  // when it's determined that we've purchased something new
  public void recheckPurchased() {
    // Every Sound gets the same value, whatever its catalogId.
    purchased = InAppUtils.isThreeRingtonesUnlocked();
  }

  /**
   * The order matters. Any tone set from the hidden file is moved to the readable path first. Then
   * the raw resource is copied out, the MediaStore row is found or created, and only then is it
   * made the default.
   */
  public void applySound(Context context, int soundType, boolean setAsActive) {
    // If user previously had set obfuscated tone, replace it here accordingly.
    deleteOldLiveFileAndMediastoreEntry(context);

    boolean needsDeletion = false;
    boolean needsInsert = true;
    int contentId = -1;
    //Make sure we have our public folder on the SD card
    try {
      // A failure here is only logged. The copy below then fails, and nothing is applied.
      Utils.createNewDir(Prefs.PUBLIC_RINGTONES_PATH);
    }
    catch (IOException e1) {
      // disk full? perms?
      e1.printStackTrace();
    }

    //Construct a path for putting the file on the SD card   
    String ringtoneFullFilename = String.format("%s%s", Prefs.PUBLIC_RINGTONES_PATH,
        getPrefixedFullName() + ".mp3");
    File destineFile = new File(ringtoneFullFilename);

    //Write the file to the destined path on the SD card
    //TODO: Might want to move this to a background thread
    if (shouldSaveInRingtoneFolder()) {
      try {
        InputStream is = CustomApplication.getContext().getResources().openRawResource(getRawResId());
        FileOutputStream fos = new FileOutputStream(ringtoneFullFilename);
        Utils.copyFile(is, fos);
      }
      catch (FileNotFoundException e) {
        e.printStackTrace();
        return;
      }
      catch (IOException e) {
        e.printStackTrace();
        return;
      }
    }

    ContentValues values = getContentValues(destineFile);

    // check if we already have inserted file into database
    Uri base = MediaStore.Audio.Media.getContentUriForPath(ringtoneFullFilename);

    // first, check if that file already exists and is registered in mediastore (because it could just have not been deleted from SD card)
    Cursor cursor = null;
    try {
      cursor = context.getContentResolver().query(
          base, null, MediaStore.MediaColumns.DATA + "=?", new String[] {
            ringtoneFullFilename
          }, null);
      // No rows means insert. Several rows are all deleted and one fresh row is inserted. Exactly
      // one row is reused by its _ID. If the query throws, nothing is deleted and a fresh row is
      // inserted.
      int foundRowCount = cursor.getCount();
      if (foundRowCount <= 0) {
        needsDeletion = false;
        needsInsert = true;
      }
      else if (foundRowCount > 1) {
        needsDeletion = true;
        needsInsert = true;
      }
      else if (foundRowCount == 1) {
        needsDeletion = false;
        needsInsert = false;// because we already have that file in DB

        // we need contentID lookup to firstly get the already inserted media entry attached
        final String columnName = MediaStore.MediaColumns._ID;
        int colIndex = cursor.getColumnIndex(columnName);
        if (cursor.moveToFirst()) {
          contentId = cursor.getInt(colIndex);
        }

      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    if (needsDeletion) {
      deleteContent(context, ringtoneFullFilename, base);
    }

    // finally, do the action
    Uri uri = null;

    if (needsInsert) {// if we didn't manage to find that file in mediastore yet
      // insert can return null, and that null is then passed on as the default URI.
      uri = context.getContentResolver().insert(base, values);
    }
    else {//already exists, just replace the ringtone as needed   
      // we don't need it to insert into the mediastore DB cause we already have it there.
      Uri.Builder uriBuilder = base.buildUpon();
      uriBuilder.appendPath(String.valueOf(contentId));
      uri = uriBuilder.build();
    }

    if (setAsActive) {
      // TYPE_ALL is not set directly. Alarm, notification and ringtone are each set to the same
      // URI.
      if (soundType == RingtoneManager.TYPE_ALL) {
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
      }
      else {
        RingtoneManager.setActualDefaultRingtoneUri(context, soundType, uri);
        isDefault(context, soundType, ringtoneFullFilename);
      }

      // The scan runs only when a default was changed.
      forceMediaScan();
    }
  }

  public void forceMediaScan() {
    // ACTION_MEDIA_MOUNTED is the system's own broadcast; apps ask the scanner directly.
    MediaScannerConnection.scanFile(CustomApplication.getContext(),
        new String[] {Environment.getExternalStorageDirectory().getPath()}, null, null);
  }

  /**
   * SIZE is read from disk at call time. All three ringtone, notification and alarm flags are set,
   * so the tone is offered in every system picker.
   */
  public ContentValues getContentValues(File destineFile) {
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DATA, destineFile.getAbsolutePath());// absolute filename of tone
    values.put(MediaStore.MediaColumns.SIZE, destineFile.length());
    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");// fixed .mp3 format
    values.put(MediaStore.MediaColumns.TITLE, getPrefixedFullName());// set title of ringtone shown to user in apps
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, getPrefixedFullName());// set display name shown to user in settings
    values.put(MediaStore.Audio.Media.ARTIST, trackArtist);
    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
    values.put(MediaStore.Audio.Media.IS_ALARM, true);
    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
    return values;
  }

  /**
   * Moves any default that points at the hidden file "<path>/.<md5 name>" to a new MediaStore row
   * for the readable path. Then it removes the hidden file's row and the file itself. It always
   * returns false.
   */
  public boolean deleteOldLiveFileAndMediastoreEntry(Context context) {
    String oldLiveFullFilename = String.format("%s/.%s", Prefs.PUBLIC_RINGTONES_PATH, filenameObfuscated);
    String newLiveFullFilename = String.format("%s%s", Prefs.PUBLIC_RINGTONES_PATH,
        getPrefixedFullName() + ".mp3");

    boolean neededDeletion = false;
    boolean didSetTone = false;

    // check if user has set that obfuscated sound as tone
    didSetTone = isDefault(context, RingtoneManager.TYPE_RINGTONE, oldLiveFullFilename);
    boolean didSetNotification = isDefault(context, RingtoneManager.TYPE_NOTIFICATION, oldLiveFullFilename);
    boolean didSetAlarm = isDefault(context, RingtoneManager.TYPE_ALARM, oldLiveFullFilename);

    if (didSetTone || didSetNotification || didSetAlarm) {
      // replace sound with a non-obfuscated one.
      Uri newLiveSoundUri = MediaStore.Audio.Media.getContentUriForPath(newLiveFullFilename);
      ContentValues values = getContentValues(new File(newLiveFullFilename));
      Uri uri = context.getContentResolver().insert(newLiveSoundUri, values);
      if (didSetAlarm) {
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
      }
      if (didSetNotification) {
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
      }
      if (didSetTone) {
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
      }

      forceMediaScan();
    }

    // finally, delete those files both from database and hard drive
    newLiveFullFilename = String.format("%s%s", Prefs.PUBLIC_RINGTONES_PATH, getPrefixedFullName() + ".mp3");
    Uri newLiveSoundUri = MediaStore.Audio.Media.getContentUriForPath(newLiveFullFilename);
    // The content URI comes from the new path, but the rows are matched by DATA against the old
    // hidden path.
    deleteContent(context, oldLiveFullFilename, newLiveSoundUri);
    Utils.deleteFile(oldLiveFullFilename);
    return neededDeletion;
  }

  /**
   * Matches if the current default's DATA, DISPLAY_NAME or TITLE equals the full path. It returns
   * false when no row is found or when anything throws, for example when no default is set for the
   * type.
   */
  public boolean isDefault(Context context, int type, String liveFullFilename) {
    // we need to know which uri which we already have in ringtone/notifications to match against
    Uri currentDefaultSoundUri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
    Cursor cursor = null;

    boolean result = false;

    try {
      cursor = context.getContentResolver().query(currentDefaultSoundUri, null, null, null, null);
      int foundRowCount = cursor.getCount();
      if (foundRowCount <= 0) {
        result = false;
      }
      else {
        cursor.moveToFirst();

        int indexData = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        int indexDisplayName = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
        int indexMime = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
        int indexSize = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
        int indexTitle = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE);

        String data = cursor.getString(indexData);
        String display = cursor.getString(indexDisplayName);
        String mime = cursor.getString(indexMime);
        long size = cursor.getLong(indexSize);
        String title = cursor.getString(indexTitle);

        // check if user has set that obfuscated sound as tone
        if (data.equals(liveFullFilename) || display.equals(liveFullFilename) || title.equals(liveFullFilename)) { result = true; }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return result;
  }

  public boolean shouldSaveInRingtoneFolder() {
    File publicFolder = new File(Prefs.PUBLIC_RINGTONES_PATH);
    String[] list = publicFolder.list();

    if (list != null && list.length > 0) {
      for (String filename : list) {
        if (filenameObfuscated.equals(filename)) { return false; }
      }
    }

    return true;
  }

  /**
   * Deletes every row under the given URI whose DATA equals the filename, and returns how many
   * were removed.
   */
  public static int deleteContent(Context context, String filename, Uri uri) {
    String whereClause = MediaStore.MediaColumns.DATA + "=?";
    int rowsDeleted = context.getContentResolver().delete(uri, whereClause, new String[] {
      filename
    });
    return rowsDeleted;
  }

  /**
   * This overloads rather than overrides Object.equals, so collections still compare Sounds by
   * identity. Equality means the same stripped filename.
   */
  public boolean equals(Sound anotherSound) {
    return filenameInternal.equals(anotherSound.filenameInternal);
  }

  private String lookupLogName(int type) {
    String name = null;
    switch (type) {
      case RingtoneManager.TYPE_ALARM:
        name = "TYPE_ALARM";
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        name = "TYPE_NOTIFICATION";
        break;
      case RingtoneManager.TYPE_RINGTONE:
        name = "TYPE_RINGTONE";
        break;
      case RingtoneManager.TYPE_ALL:
        name = "TYPE_ALL";
        break;
    }
    return name;
  }

  /**
   * Only the title is exported, under the KEY_TRACK_TITLE key.
   */
  public HashMap<String, String> toMap() {
    HashMap<String, String> result = new HashMap<String, String>();

    result.put(KEY_TRACK_TITLE, trackTitle);

    return result;
  }
}
