/*
 * Stand-in for Amazon's in-app purchasing SDK, which no registry here serves: only what this
 * project calls. See PurchasingManager.
 */
package com.amazon.inapp.purchasing;

/** The answer to an item data request, which this project never makes. */
public class ItemDataResponse {
}
