package com.aldetix.halloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import airborne.cfhalloween.CustomApplication;
import airborne.cfhalloween.Prefs;
import airborne.cfhalloween.StorefrontActivity;

import com.syvavo.billing.InAppUtils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    private Application app;
    private SoftKeyboard keyboard;
    private LatinKeyboardView view;
    private EditText field;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Android's part: binds the input method and starts input into a text field. */
    private void startInput() throws Exception {
        keyboard = Robolectric.buildService(SoftKeyboard.class).create().get();
        keyboard.onInitializeInterface();
        view = (LatinKeyboardView) keyboard.onCreateInputView();
        field = new EditText(app);
        EditorInfo editorInfo = new EditorInfo();
        Field connection = android.inputmethodservice.InputMethodService.class.getDeclaredField("mStartedInputConnection");
        connection.setAccessible(true);
        connection.set(keyboard, field.onCreateInputConnection(editorInfo));
        keyboard.onStartInput(editorInfo, false);
    }

    private void type(String keys) {
        for (char c : keys.toCharArray()) {
            keyboard.onKey(c, null);
        }
    }

    private Keyboard.Key key(int code) {
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                return key;
            }
        }
        return null;
    }

    @Test
    public void anOwnedKeyboardTypesDeletesAndTypesCapitalsOnALongPress() throws Exception {
        InAppUtils.updateAzInAppPrefs(app, "keyboards_upgrade");
        startInput();
        type("boo");
        keyboard.onKey(Keyboard.KEYCODE_DELETE, null);
        type(" ");
        view.onLongPress(key('a'));
        keyboard.onKey(10, null);
        assertEquals("bo A\n", field.getText().toString());
    }

    @Test
    public void anUnownedKeyboardTypesNothingAndOpensTheStorefront() throws Exception {
        startInput();
        assertEquals("Unlock keyboard to use it", ShadowToast.getTextOfLatestToast());
        assertEquals(StorefrontActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        type("boo");
        assertEquals("", field.getText().toString());
    }

    @Test
    public void theInputMethodIsAvailableExactlyWhileTheKeyboardIsOwned() {
        ComponentName ime = new ComponentName(app, SoftKeyboard.class);
        PackageManager pm = app.getPackageManager();
        Prefs.togglInsignificantPrefToTriggerOnSharedPreferenceChanged();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(ime));
        InAppUtils.updateAzInAppPrefs(app, "keyboards_upgrade");
        CustomApplication.checkKeyboardEnabledState();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(ime));
    }

    @Test
    public void shiftAndNumberModeSwitchKeyboardsBackAndForthAndDeleteOnAnEmptyFieldDoesNothing() throws Exception {
        InAppUtils.updateAzInAppPrefs(app, "keyboards_upgrade");
        startInput();
        keyboard.onKey(Keyboard.KEYCODE_DELETE, null);
        assertEquals("", field.getText().toString());

        keyboard.onKey(Keyboard.KEYCODE_SHIFT, null);
        assertEquals("Q", key('Q').label.toString());
        keyboard.onKey(Keyboard.KEYCODE_SHIFT, null);
        assertEquals("q", key('q').label.toString());

        keyboard.onKey(LatinKeyboardView.KEYCODE_NUMBERMODECHANGE, null);
        assertNull(key('q'));
        type("42");
        assertEquals("1", key('1').label.toString());
        keyboard.onKey(LatinKeyboardView.KEYCODE_NUMBERMODECHANGE, null);
        assertEquals("q", key('q').label.toString());
        assertEquals("42", field.getText().toString());
    }
}
