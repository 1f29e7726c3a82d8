/*
 * Builds one PurchasableItem per code in PurchasableItem.TYPES, in that order, when constructed.
 */
package airborne.cfhalloween;

import java.util.ArrayList;
import java.util.List;

public class PurchasableItems {

    private List<PurchasableItem> mPurchasableItems = new ArrayList<PurchasableItem>();

    public PurchasableItems() {
        for (int i = 0; i < PurchasableItem.TYPES.length; i++) {
            PurchasableItem item = new PurchasableItem(PurchasableItem.TYPES[i]);
            mPurchasableItems.add(item);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by callers show here.
     */
    public List<PurchasableItem> getPurchasableItems() {
        return mPurchasableItems;
    }

}
