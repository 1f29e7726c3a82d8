package com.syvavo.livewallpaper.tools;

import airborne.cfhalloween.CustomApplication;
import airborne.cfhalloween.LiveWallpaperService;
import airborne.cfhalloween.Prefs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.Random;

/**
 * Static helpers. Those without a Context parameter use CustomApplication.getContext(), and most
 * random helpers without a Random use CustomApplication.getGenerator().
 */
public class Utils {

	private final static String LOGTAG = Prefs.createLogtag(Utils.class.getSimpleName());

	public static final String LAUNCHER_PACKAGENAME = "com.android.launcher";
	public static final String LAUNCHER2_PACKAGENAME = "com.android.launcher2";
	private static final int MAX_LOG_CHAR_SIZE = 1000;

	public static final long MINUTE_MILLIS = 60 * 1000;
	public static final long HOUR_MILLIS = MINUTE_MILLIS * 60;
	public static final long DAY_MILLIS = HOUR_MILLIS*24;
	public static final long WEEK_MILLIS = DAY_MILLIS*7;
	public static final long SECOND_MILLIS = 1000;

	/**
	 * Builds text such as "1 day 1 hour 1 minute 1 second " from 90061001 ms. Every non-zero unit
	 * is followed by a space and zero units are left out. Milliseconds appear only when every
	 * larger unit is zero, as in "999ms".
	 */
	public static String getDurationBreakdown(long millis) {
		// A negative value is only logged. Its units all come out zero or negative, so the
		// milliseconds branch is taken.
		if(millis < 0)
		{
			Log.i(LOGTAG, String.format("Duration must be greater than zero! It is %d", millis));
		}

		int milliseconds = (int) millis % 1000;
		int seconds = (int) (millis / 1000) % 60 ;
		int minutes = (int) ((millis / (1000*60)) % 60);
		int hours =  (int) ((millis / (1000*60*60)) % 24);
		// Days wrap at 365, so whole years are dropped from the text.
		int days = (int) ((millis / DAY_MILLIS) % 365);


		StringBuilder sb = new StringBuilder();

		boolean valuesWritten=false;
		if(days > 0)
		{
			sb.append(days);
			sb.append(getPluralOrSingle(days," day "," days "));
			valuesWritten = true;
		}
		if(hours > 0)
		{
			sb.append(hours);
			sb.append(getPluralOrSingle(hours," hour "," hours "));
			valuesWritten = true;
		}
		if(minutes > 0)
		{
			sb.append(minutes);
			sb.append(getPluralOrSingle(minutes, " minute ", " minutes "));
			valuesWritten = true;
		}
		if(seconds > 0)
		{
			sb.append(seconds);
			sb.append(getPluralOrSingle(seconds," second "," seconds "));
			valuesWritten = true;
		}

		if(!valuesWritten)
		{
			sb.append(milliseconds);
			sb.append("ms");
		}

		return(sb.toString());
	}

	private static String getPluralOrSingle(int value, String singleString, String pluralString)
	{
		return value==1 ? singleString : pluralString;
	}

	public static boolean hardwareTelephonyFeatureAvailable() {
		return CustomApplication.getContext().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public static File getInternalDir() {
		return CustomApplication.getContext().getFilesDir();
	}
	
	/**
	 * Returns null when the asset cannot be opened or read.
	 */
	public static String readAssetFile(String filename) {
		AssetManager assetManager = CustomApplication.getContext().getAssets();
		String text = null;
		try {
			InputStream inputStream = assetManager.open(filename);
			text = readStreamToString(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * Reads a text file from resources (raw folder).
	 * 
	 * @param rawId
	 *            id of the raw resource
	 * @return the file content or null if it can't be read
	 */
	public static String readRawFile(int rawId) {
		String text = null;
		
		try {
			InputStream inputStream = CustomApplication.getContext().getResources().openRawResource(rawId);
			text = readStreamToString(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return text;
	}

	public static boolean internalFileExists(String file) {
		boolean exists = false;
		// Matches against bare names in the app's files directory, so file must not include a
		// path.
		String[] filesNames = CustomApplication.getContext().fileList();
		if (filesNames != null) {
			for (String filename : filesNames) {
				if (file.equals(filename)) {
					exists = true;
					break;
				}
			}
		}
		return exists;
	}

	public static String readInternalFile(String file) {
		String text = null;
		// Returns null both when the file is absent and when it cannot be read.
		if (internalFileExists(file)) {
			try {
				InputStream readStream = CustomApplication.getContext().openFileInput(file);
				text = readStreamToString(readStream);
			} catch (IOException e) {
				Log.i(LOGTAG, "can't open"+file, e);
			}
		}
		return text;
	}

	/**
	 * readLine drops line terminators and none are put back, so "a\nb" comes back as "ab". The
	 * stream is closed once it has been read.
	 */
	public static String readStreamToString(InputStream inputStream) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		String line;
		StringBuilder total = new StringBuilder();
		while ((line = br.readLine()) != null) {
			total.append(line);
		}
		br.close();
		return total.toString();
	}

	public static File writeStringToExternalFile(String filename, String stringToWrite) {
		FileWriter fWriter = null;
		try {
			fWriter = new FileWriter(new File(filename));
			fWriter.write(stringToWrite);
			fWriter.flush();
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (fWriter != null) {
					fWriter.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new File(filename);
	}

	public static String readStringFromExternalFile(String filename) {
		StringBuilder text = new StringBuilder();
		try (BufferedReader br = new BufferedReader(new FileReader(new File(filename)))) {
			String line;

			// Unlike readStreamToString, this puts '\n' after every line, including the last. An
			// IOException yields whatever was read so far, possibly an empty string.
			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
		} catch (IOException e) {
		}

		return text.toString();
	}

	/**
	 * Writes a string to a file in the given directory
	 * 
	 * @param dir
	 *            directory of the file
	 * @param filename
	 *            file to write to
	 * @param stringToWrite
	 *            string to write
	 * @return File written to.
	 */
	public static File writeStringToFile(File dir, String filename, String stringToWrite) {
		OutputStreamWriter fWriter = null;
		FileOutputStream outputStream = null;
		File file = null;
		try {
			file = new File(dir, filename);
			if (!file.exists()) {
				file.createNewFile();
			}
			outputStream = new FileOutputStream(file);
			fWriter = new OutputStreamWriter(outputStream);
			fWriter.write(stringToWrite);
			fWriter.flush();
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (fWriter != null) {
					fWriter.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Writes a string to a file inside app's internal data
	 * 
	 * @param filename
	 *            file to write to
	 * @param stringToWrite
	 *            string to write
	 * @return File written.
	 */
	public static File writeStringToFile(String filename, String stringToWrite) {
		OutputStreamWriter fWriter = null;
		FileOutputStream outputStream = null;
		try {
			// MODE_PRIVATE replaces any existing content of the file.
			outputStream = CustomApplication.getContext().openFileOutput(filename, Context.MODE_PRIVATE);
			fWriter = new OutputStreamWriter(outputStream);
			fWriter.write(stringToWrite);
			fWriter.flush();
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (fWriter != null) {
					fWriter.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new File(getInternalDir(), filename);
	}

	/**
	 * Writes a string to a file. It writes first to a temp file and then moves
	 * it to the target file. This is to help if something goes wrong when writing so
	 * that we don't truncate the existing file.
	 * 
	 * @param filename the name of the target file
	 * @param stringToWrite the string to write
	 * @return true if the write went ok
	 */
	public static boolean writeStringToFileSafely(String filename, String stringToWrite) {
		File contentFile;
		try {
			// The target is only touched once the temp file holds at least one byte and is
			// readable. An empty string leaves the target as it was.
			contentFile = writeStringToFile(Prefs.TEMP_PREFIX + filename, stringToWrite);
			if (contentFile.length() > 0) {
				if (contentFile.canRead()) {
					File fileDir = getInternalDir();
					File openFile = new File(fileDir, filename);
					if (openFile.exists()) {
						// The old target is deleted before the copy. The temp file is removed only
						// after copyFile returns without throwing.
						openFile.delete();
					}
					copyFile(contentFile, openFile);
					contentFile.delete();
					return(true);
				}
			}
			else{
				Log.i(LOGTAG, "received content is "+contentFile.length()+"b");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return(false);
	}

	/**
	 * Creates the public ringtones directory, removing a plain file that is in
	 * its place.
	 * <p>
	 * Needs permissions:
	 * 
	 * <uses-permission
	 * android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
	 */
	public static void createExternalFiles() throws IOException {

		File ringtoneFile = new File(Prefs.PUBLIC_RINGTONES_PATH);
		// mkdirs cannot create the directory while a plain file holds its path, so that file is
		// removed first.
		if (!ringtoneFile.isDirectory() && ringtoneFile.isFile()) {
			ringtoneFile.delete();
		}
		createNewDir(Prefs.PUBLIC_RINGTONES_PATH);
	}

	/**
	 * Creates the specified directory along with all necessary parent
	 * directories. This method does nothing if the directory already exists.
	 * 
	 * @param dirToCreate
	 *            the directory to be created.
	 * @return true if the directory were created.
	 * @throws IOException
	 */
	public static boolean createNewDir(String dirToCreate) throws IOException {
		File newDir = new File(dirToCreate);
		// Also returns false when the path already exists, even as a plain file.
		if (!newDir.exists()) {
			return newDir.mkdirs();
		}
		return false;
	}

	/**
	 * Creates the specified <code>file</code> if it doesn't already exist.
	 * 
	 * @param filename
	 *            the filepath of the file to be created.
	 * @return true if the file were created successfully and false if the file
	 *         already exists.
	 * @throws IOException
	 */
	public static boolean createNewFile(String filename) throws IOException {
		File newFile = new File(filename);
		if (!newFile.exists()) {
			return newFile.createNewFile();
		}
		return false;
	}
	
	public static boolean deleteFile(String path){
		return(deleteFile(new File(path)));
	}
	
	public static boolean deleteFile(File file){
		if (file.exists() && file.isDirectory()) {
                // Contents are removed depth-first, since File.delete fails on a non-empty
                // directory. Only the result of deleting the top-level file is returned.
                File[] children = file.listFiles();
                for (int i = 0; i < children.length; i++) {
                    if (children[i].isDirectory()) {
                        deleteFile(children[i]);
                    } else {
                        children[i].delete();
                    }
                }
            }
		return(file.delete());
	}

	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) CustomApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online. No active network gives false.
		return networkInfo != null ? networkInfo.isConnectedOrConnecting() : false;
	}

	/**
	 * Check if the sd card is available, i.e. reading is possible.
	 * 
	 * @return {@code true} if the sd card is mounted (also read-only) else
	 *         {@code false}.
	 */
	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
	}

	public static boolean fileExists(String filePath) {
		File f = new File(filePath);
		return f.exists();
	}
	
	public static boolean canRead(String filePath){
		File file = new File(filePath);
		return(file.exists() && file.canRead());
	}

	/**
	 * Destination file is overwritten if it already exists. This funcion never
	 * deletes anything
	 * 
	 * @param src
	 *            from file
	 * @param dst
	 *            to file
	 * @throws IOException
	 */
	public static void copyFile(File src, File dst) throws IOException {
		// File.equals compares paths. Copying a file onto its own path is skipped, because opening
		// dst for output would empty the source.
		if (!src.equals(dst)) {
			FileChannel inChannel = new FileInputStream(src).getChannel();
			FileChannel outChannel = new FileOutputStream(dst).getChannel();
			try {
				inChannel.transferTo(0, inChannel.size(), outChannel);
			} finally {
				if (inChannel != null)
					inChannel.close();
				if (outChannel != null)
					outChannel.close();
			}
		}
	}

	/**
	 * Closes both streams when done, so callers must not reuse them afterwards.
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.flush();
			out.close();
		}
	}

	/**
	 * Get the version name of an installed package
	 * 
	 * @return the version name or null if no such package is installed
	 */
	public static String getAppVersionName(String packagename) {
		if (isPackageInstalled(packagename)) {
			try {
				PackageInfo pInfo = getPackageInfoFromInstalledApp(packagename);
				return pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns null, not 0, when the package is not installed.
	 */
	public static Integer getAppVersionCode(String packageName) {
		if (isPackageInstalled(packageName)) {
			try {
				PackageInfo verCode = getPackageInfoFromInstalledApp(packageName);
				return verCode.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static PackageInfo getPackageInfoFromInstalledApp(String packagename) throws PackageManager.NameNotFoundException {
		PackageManager pm = CustomApplication.getContext().getPackageManager();
		return pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	}

	/**
	 * @param startTime
	 * @param effectLength
	 * @return 0-1.0. 1 when effect's done
	 */
	public static float getPercentDone(long startTime, float effectLength) {
		float percentDone = 1;
		// Fraction of effectLength elapsed since startTime at the current frame. Start 1000, frame
		// 1250 and length 500 give 0.5. Anything past the length is capped at 1, and a frame
		// earlier than startTime gives a negative value.
		if (LiveWallpaperService.currentFrameStartTime - startTime <= effectLength) {// current time is less than
																			// finishtime
			percentDone = (LiveWallpaperService.currentFrameStartTime - startTime) / effectLength;
		}
		return percentDone;
	}

	/**
	 * Shuffles an array of type T  
	 * 
	 */
	public static <T> void shuffle(T[] array) {
		// Fisher–Yates shuffle. Position i - 1 swaps with a random index in [0, i - 1], which can
		// be itself. Arrays of length 0 or 1 are left unchanged.
		for (int i = array.length; i > 1; i--) {
			T temp = array[i - 1];
			int randomIndex = (int) (Math.random() * i);
			array[i - 1] = array[randomIndex];
			array[randomIndex] = temp;
		}
	}

	/**
	 * Returns the median value between two values
	 * 
	 */
	public static float getMedianValue(float a, float b) {
		// Midpoint of a and b. 2 and 6 give 4, and the order of a and b does not matter.
		return ((b - a) / 2) + a;
	}

	/**
	 * Throuws IllegalArgumentException if too small or too large
	 */
	public static int getRandomIntIn(int minValue, int maxValue) {
		return getRandomIntIn(CustomApplication.getGenerator(), minValue, maxValue);
	}

	/**
	 * Throuws IllegalArgumentException if too small or too large
	 */
	public static int getRandomIntEx(int minValue, int maxValue) {
		return getRandomIntEx(CustomApplication.getGenerator(), minValue, maxValue);
	}

	/**
	 * Throws IllegalArgumentException if too small or too large
	 */
	public static float getRandomFloat(float minValue, float maxValue) {
		return getRandomFloat(CustomApplication.getGenerator(), minValue, maxValue);
	}

	/**
	 * Returns a with the given chance, else b
	 * @param percentChanceToReturnA
	 * @param a
	 * @param elseReturnB
	 */
	public static int getRandomIntIn(float percentChanceToReturnA, int a, int elseReturnB) {
		// getRandomFloat(0, 1) draws from [0, 1). A chance of 1 always returns a, and a chance
		// below 0 always returns b.
		return getRandomFloat(0, 1) <= percentChanceToReturnA ? a : elseReturnB;
	}

	/**
	 * Returns a random float between start and end. The range is split into as many equal parts
	 * as there are percentages, and each part is picked with its percentage.
	 * For example, if you want the first third of the range to be twice as possible, you should give {0.5f, 0.25f, 0.25f}.
	 * Percentages should add up to 1.
	 * @param percents
	 * @param start
	 * @param end
	 * @return the random float, or -1 if no part was picked
	 */
	public static float getWeightedRandomFloat(float[] percents, float start, float end) {
		// Every part has the same width. Start 0, end 3 and three percentages give boundaries 0,
		// 1, 2 and 3.
		float initialRange = (end - start) / (float) percents.length;
		
		float ranges[] = new float[percents.length + 1];
		for (int i=0;i<ranges.length;i++) {
			ranges[i] = initialRange * i + start;
		}
		Random rnd = CustomApplication.getGenerator();
		float randomPoint = rnd.nextFloat();
		float floatMethodRoof = 1f;

		for (int i=0;i<percents.length;i++) {
			// Parts are matched from the top of [0, 1) down. With {0.5f, 0.25f, 0.25f} the first
			// part takes draws in [0.5, 1), the second [0.25, 0.5) and the third [0, 0.25).
			float point = floatMethodRoof - percents[i];
			floatMethodRoof -= percents[i];
			if (randomPoint >= point) {
				return(getRandomFloat(ranges[i], ranges[i+1]));
			}
		}
		return(-1); // Only reached if the percentages don't add up to 1.
	}

	/**
	 * Returns a random index of the array, picked with a chance proportional to its weight.
	 * @param ints the weights
	 * @return the picked index, or -1 if none was picked
	 */
	public static int getWeightedRandomInt(int[] ints) {
		double r;
		double total = 0;
		int index = -1;
		for (int i=0;i<ints.length;i++) {
			total += ints[i];
		}
		// r lies in [0, total), and each weight is subtracted until r reaches zero or less. With
		// {1, 3}, the total is 4 and r = 2.5 picks index 1. An empty array returns -1. An all-zero
		// array gives r = 0 and returns index 0.
		r = Math.random() * total;
		for (int i=0;i<ints.length;i++) {
			r -= ints[i];
			if (r <= 0) {
				index = i;
				break;
			}
		}
		return(index);
	}

	public static boolean nextBoolean() {
		return(CustomApplication.getGenerator().nextBoolean());
	}

	/**
	 * Testing helper; currently does nothing.
	 */
	public static void testMultipleWeightedIntGenerationRuns(int[] weightedArray, int howMany) {
	}

	public static int getRandomIntIn(Random generator, int minValue, int maxValue) {
		// Both ends are included. Min 3 and max 5 give nextInt(3) + 3, so 3, 4 or 5.
		// Random.nextInt throws IllegalArgumentException when maxValue is below minValue.
		return(generator.nextInt((maxValue - (minValue - 1))) + minValue);
	}

	public static int getRandomIntEx(Random generator, int minValue, int maxValue) {
		// maxValue is excluded, so min 3 and max 5 give 3 or 4. Equal or reversed bounds make
		// nextInt throw IllegalArgumentException.
		return(generator.nextInt(maxValue - minValue) + minValue);
	}

	public static float getRandomFloatBetweenRanges(Random generator, float minValue1, float maxValue1, float minValue2, float maxValue2) {
		// nextInt(2) picks each range half of the time, whatever their widths.
		return(generator.nextInt(2) % 2 == 0 ? getRandomFloat(generator, minValue1, maxValue1) : getRandomFloat(generator, minValue2, maxValue2));
	}

	public static float getRandomFloat(Random generator, float minValue, float maxValue) {
		// The result lies in [minValue, maxValue) when minValue is below maxValue.
		return((generator.nextFloat()) * (maxValue - minValue) + minValue);
	}

	public static boolean isXlargeDevice(Context context) {
		final int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		final int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
		// Uses raw pixel counts in both dimensions, so portrait and landscape give the same
		// result.
		return(widthPixels >= 800 && heightPixels >= 800);
	}

	public static boolean isLargeDevice(Context context) {
		final int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		final int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
		return(widthPixels >= 600 && heightPixels >= 600);
	}

	public static boolean homescreenProbablyHasGoogleSearchBar() {
		// Returns false below Ice Cream Sandwich whatever is installed. Otherwise it only checks whether
		// a stock launcher package is present.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return(false);
		}
		return(isPackageInstalled(Utils.LAUNCHER_PACKAGENAME) || isPackageInstalled(Utils.LAUNCHER2_PACKAGENAME));
	}

	public static void openLaunchIntentForPackage(Context context, String aPackage) {
		PackageManager manager = CustomApplication.getContext().getPackageManager();
		if (isPackageInstalled(aPackage)) {
			Intent launcherIntent = manager.getLaunchIntentForPackage(aPackage);
			if (launcherIntent != null) {
				launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Needed for launching new Activity with Context, that otherwise lack the needed task info
				// We found the activity now start the activity
				context.startActivity(launcherIntent);
			}
		}
	}

	public static boolean isPackageInstalled(String aPackage) {
		PackageManager manager = CustomApplication.getContext().getPackageManager();
		try {
			manager.getPackageInfo(aPackage, 0);
			return(true);
		} catch (PackageManager.NameNotFoundException e) {}
		return(false);
	}

	public static void logLongString(String tag, String stringToLog) {
		// Logs in chunks of MAX_LOG_CHAR_SIZE characters. 2500 characters give chunks 0–1000,
		// 1000–2000 and 2000–2500.
		int maxIndex = stringToLog.length() / MAX_LOG_CHAR_SIZE;
		for(int i=0; i<=maxIndex; i++){
			int startPos = i*MAX_LOG_CHAR_SIZE;
			int endPos = (i+1)*MAX_LOG_CHAR_SIZE;
			if(endPos > stringToLog.length()){
				endPos = stringToLog.length();
			}
			Log.v(tag, stringToLog.substring(startPos, endPos));
		}
		
	}

	public static String combine(String[] strings, String separator) {
		int splitLength = strings.length;
		// An empty array gives null, not an empty string. {"a", "b"} with "," gives "a,b".
		if (splitLength == 0){
			return null;
		} else {
			StringBuilder out = new StringBuilder();
			out.append(strings[0]);
			for (int i = 1; i < splitLength; i++) {
				out.append(separator).append(strings[i]);
			}
			return out.toString();
		}
	}
	
	/**
	 * Checks if motion events describe a double tap
	 * Returns true if a double tap was detected.
	 */
	public static boolean consideredDoubleTap(int firstDownX, int firstDownY,
			long firstEventTime, int secondDownX, int secondDownY,
			long secondEventTime) {

		final ViewConfiguration configuration = ViewConfiguration
				.get(CustomApplication.getContext());
		final int doubleTapTimeOut = ViewConfiguration
				.getDoubleTapTimeout();
		final float doubleTapTouchSlop = configuration.getScaledDoubleTapSlop();
		// Compares squared distances so no square root is needed. Both the time and distance
		// checks use strict less-than.
		final float doubleTapTouchSlopSquared = doubleTapTouchSlop
				* doubleTapTouchSlop;
		
		final int deltaX = firstDownX - secondDownX;
		final int deltaY = firstDownY - secondDownY;
		
		final boolean isWithinDoubleTapTimeout = (secondEventTime - firstEventTime) < doubleTapTimeOut;
		final boolean isWithinDoubleTapTouchSlop = (deltaX * deltaX)
				+ (deltaY * deltaY) < doubleTapTouchSlopSquared;

		return isWithinDoubleTapTimeout && isWithinDoubleTapTouchSlop;
	}


	public static String getMotionEventActionName(int action) {
		final String actionName;
		
		// Expects the raw action. 0x105 gives ACTION_POINTER_2_DOWN, while the same value masked
		// with ACTION_MASK is 5 and gives ACTION_POINTER_DOWN.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			actionName = "ACTION_DOWN";
			break;
		case MotionEvent.ACTION_UP:
			actionName = "ACTION_UP";
			break;
		case MotionEvent.ACTION_MOVE:
			actionName = "ACTION_MOVE";
			break;
		case MotionEvent.ACTION_CANCEL:
			actionName = "ACTION_CANCEL";
			break;
		case MotionEvent.ACTION_OUTSIDE:
			actionName = "ACTION_OUTSIDE";
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			actionName = "ACTION_POINTER_DOWN";
			break;
		case MotionEvent.ACTION_POINTER_UP:
			actionName = "ACTION_POINTER_UP";
			break;
		case MotionEvent.ACTION_MASK:
			actionName = "ACTION_MASK";
			break;
		case MotionEvent.ACTION_POINTER_ID_MASK:
			actionName = "ACTION_POINTER_ID_MASK";
			break;
		case MotionEvent.ACTION_POINTER_ID_SHIFT:
			actionName = "ACTION_POINTER_ID_SHIFT";
			break;
		case MotionEvent.ACTION_POINTER_2_DOWN:
			actionName = "ACTION_POINTER_2_DOWN";
			break;
		case MotionEvent.ACTION_POINTER_2_UP:
			actionName = "ACTION_POINTER_2_UP";
			break;
		case MotionEvent.ACTION_POINTER_3_DOWN:
			actionName = "ACTION_POINTER_3_DOWN";
			break;
		case MotionEvent.ACTION_POINTER_3_UP:
			actionName = "ACTION_POINTER_3_UP";
			break;
		default:
			actionName = "UNKNOWN ACTION???";
			break;
		}
		
		return actionName;
	}

}
