/*
 * Plain data holder for one list row; selected starts false and callers change it directly.
 */
package com.syvavo.livewallpaper.sound_engine;

import airborne.cfhalloween.ResourceManager;

/**
 * One row of the apply-as dialog: a name and the resource id of its icon.
 */
public class ApplyAsDialogListviewEntry {
	public String name;
	public int iconResId;
	public boolean selected = false;

	public ApplyAsDialogListviewEntry(String name, int iconResId) {
		this.name = name;
		this.iconResId = iconResId;
	}

	/**
	 * An entry whose array item is no resource reference has no icon.
	 */
	public boolean hasIcon() {
		// Any value other than ResourceManager.NO_RESOURCE_ID counts as an icon.
		return iconResId != ResourceManager.NO_RESOURCE_ID;
	}
}
