/*
 * Callbacks the keyboard uses to ask the host app about the unlock and to open its store.
 */
package com.aldetix.halloween.extra;

public interface IMainProjectListener {

    public void openToStorefront();
    public boolean isKeyboardPurchased();

}
