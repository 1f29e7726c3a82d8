/*
 * Application subclass that keeps process-wide shared objects in static fields: the instance, a
 * Random, the clock resource manager and the keyboard helper. All of these are set in onCreate, so
 * the static getters return null before it runs. initializeStaticAppWideData is a separate step
 * that depends on instance. It sets up external files, resources and sounds, then reapplies
 * purchased tones. The app listens to the default preferences: it reloads the clock when
 * clock_type changes, and it rechecks the keyboard component state on every change.
 */
package airborne.cfhalloween;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;

import com.aldetix.halloween.SoftKeyboard;
import com.aldetix.halloween.extra.KeyboardApplication;
import com.syvavo.billing.InAppUtils;
import com.syvavo.livewallpaper.sound_engine.Sound;
import com.syvavo.livewallpaper.sound_engine.SoundManager2;
import com.syvavo.livewallpaper.tools.AcraUtils;
import com.syvavo.livewallpaper.tools.KeyboardHelper;
import com.syvavo.livewallpaper.tools.Utils;

import java.io.IOException;
import java.util.Random;

import org.acra.annotation.ReportsCrashes;

@ReportsCrashes( formKey = "YOUR_ACRA_FORM_KEY" ) 
public class CustomApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String LOGTAG = "CustomApplication";
	private static Random generator;
	private static CustomApplication instance;
	private static KeyboardHelper mKeyboardHelper;
	private static ClockResourceManager rmClock;
	
	@Override
	public void onCreate() {
		// Set first so the static accessors return this object during the rest of onCreate.
		instance = this;
		AcraUtils.init();
	    super.onCreate();
        generator = new Random();
        rmClock = new ClockResourceManager();
        mKeyboardHelper = new KeyboardHelper();
        KeyboardApplication.setMainProjectListener(mKeyboardHelper);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
	}
	
	/**
	 * Needs onCreate to have run, because SoundManager2.init receives instance. An IOException is
	 * printed and the setup goes on.
	 */
	public static void initializeStaticAppWideData() {
        try {
            Utils.createExternalFiles();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ResourceManager.init();
        SoundManager2.getInstance();
        SoundManager2.init(instance);
        recheckTonePurchases();
	}

    public static void recheckTonePurchases() {
        // Each sound re-checks its purchase, and each purchased one is applied again with
        // RingtoneManager.TYPE_ALL.
        Sound[] allSounds = ResourceManager.getAllSoundsArray();
        for(int i = 0; i < allSounds.length; i++) {
            Sound sound = allSounds[i];
            sound.recheckPurchased();
            if(sound.purchased) {
                sound.applySound(getContext(), RingtoneManager.TYPE_ALL, false);
            }
        }
	}
	
	public static CustomApplication getApplication() {
		return instance;
	}
	
	public static Random getGenerator() {
		return generator;
	}
	
	public static Context getContext() {
		return instance;
	}
	
	public static ClockResourceManager getClockResourceManager() {
		return rmClock;
	}
	
	/**
	 * Undoes the listener registration made in onCreate. onTerminate calls it.
	 */
	public void unloadApp() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		unloadApp();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A null key skips the clock reload but still rechecks the keyboard.
		if (key != null) {
			if ("clock_type".equals(key)) {
				rmClock.reloadClock();
			}
		}
		
		checkKeyboardEnabledState();
	}
	
	/**
	 * The keyboard's input method is offered to the system exactly while the keyboard is owned.
	 */
	public static void checkKeyboardEnabledState() {
		// DONT_KILL_APP asks the system not to stop the app process when the component's state
		// changes.
		int state = InAppUtils.isKeyboardsUnlocked() ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
				: PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		instance.getPackageManager().setComponentEnabledSetting(new ComponentName(instance, SoftKeyboard.class),
				state, PackageManager.DONT_KILL_APP);
	}

    public static boolean isDebuggable() {
        // True when the installed app's ApplicationInfo has the FLAG_DEBUGGABLE bit set.
        return ( 0 != ( instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
    }
}
