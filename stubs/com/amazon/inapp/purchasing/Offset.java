/*
 * Stand-in for Amazon's in-app purchasing SDK, which no registry here serves: only what this
 * project calls. See PurchasingManager.
 */
package com.amazon.inapp.purchasing;

/** Where a purchase updates request starts: the number of grants already seen. */
public final class Offset {
	public static final Offset BEGINNING = new Offset(0);

	final int position;

	Offset(int position) {
		this.position = position;
	}

	public static Offset fromString(String offset) {
		return new Offset(Integer.parseInt(offset));
	}

	@Override
	public String toString() {
		return String.valueOf(position);
	}
}
