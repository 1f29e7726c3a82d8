/*
 * Input method that builds three key layouts on each interface setup, shows the small-letter
 * layout when the view is created, and then switches layouts or types through the current
 * InputConnection as keys arrive. onInitializeInterface must run before onCreateInputView, because
 * the view is handed mSmallKeyboard. Each onStartInput reads the purchase flag again through
 * KeyboardApplication, and onKey ignores every key while that flag is false.
 */
package com.aldetix.halloween;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.aldetix.halloween.extra.KeyboardApplication;

/**
 * The Halloween keyboard: small letters, capitals and digits, drawn by LatinKeyboardView. It types
 * only while the keyboard is owned.
 */
public class SoftKeyboard extends InputMethodService implements KeyboardView.OnKeyboardActionListener {
	private LatinKeyboardView mInputView;
	private Keyboard mSmallKeyboard;
	private Keyboard mCapsKeyboard;
	private Keyboard mNumberKeyboard;
	private boolean mPurchased;

	@Override
	public void onInitializeInterface() {
		mSmallKeyboard = new Keyboard(this, R.xml.ironman_small);
		mCapsKeyboard = new Keyboard(this, R.xml.ironman_caps);
		mNumberKeyboard = new Keyboard(this, R.xml.ironman_number);
	}

	@Override
	public View onCreateInputView() {
		mInputView = (LatinKeyboardView) getLayoutInflater().inflate(R.layout.input, null);
		mInputView.setOnKeyboardActionListener(this);
		mInputView.setKeyboard(mSmallKeyboard);
		return mInputView;
	}

	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
		// Read on every input start, so a purchase made while the keyboard is hidden takes effect
		// at the next field.
		mPurchased = KeyboardApplication.handleKeyboardPurchased(this);
	}

	public void onKey(int primaryCode, int[] keyCodes) {
		InputConnection ic = getCurrentInputConnection();
		// Without a purchase or a live connection every key does nothing, including shift and the
		// mode change.
		if (!mPurchased || ic == null) {
			return;
		}
		// Layouts are compared by identity, so current must be one of the three instances built in
		// onInitializeInterface.
		Keyboard current = mInputView.getKeyboard();
		if (primaryCode == Keyboard.KEYCODE_DELETE) {
			// Removes one character before the cursor and none after it.
			ic.deleteSurroundingText(1, 0);
		} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
			// Shift goes from small letters to capitals, and from capitals or from numbers back to
			// small letters.
			mInputView.setKeyboard(current == mSmallKeyboard ? mCapsKeyboard : mSmallKeyboard);
		} else if (primaryCode == LatinKeyboardView.KEYCODE_NUMBERMODECHANGE) {
			mInputView.setKeyboard(current == mNumberKeyboard ? mSmallKeyboard : mNumberKeyboard);
		} else if (primaryCode > 0) {
			ic.commitText(String.valueOf((char) primaryCode), 1);
		}
	}

	public void onPress(int primaryCode) {
	}

	public void onRelease(int primaryCode) {
	}

	public void onText(CharSequence text) {
	}

	public void swipeLeft() {
	}

	public void swipeRight() {
	}

	public void swipeDown() {
	}

	public void swipeUp() {
	}
}
