/*
 * Describes one in-app purchase entry. The constructor resolves its int type code once into a
 * billing item id and two drawable ids, while purchase state and display text are looked up again
 * on each call. Purchase state comes from InAppUtils, one check per type, and decides whether the
 * item is still shown. The static lookups all switch on the same type codes, so a new type needs a
 * case in each switch.
 */
package airborne.cfhalloween;

import com.syvavo.billing.InAppUtils;

import java.util.HashMap;

public class PurchasableItem {
    /**
     * Type codes are not contiguous; there is no type 1. Any code that no case handles gives a
     * null id, NO_RESOURCE_ID resource ids and an empty name.
     */
    public static final int MM = 0;
    public static final int THREE_RINGTONES = 2;
    public static final int ULTIMATE_PACK = 3;
    public static final int KEYBOARDS = 4;

    /**
     * PurchasableItems builds its items in this order, so the Ultimate Pack comes first.
     */
    public static final int[] TYPES = {
            ULTIMATE_PACK,
            MM,
            THREE_RINGTONES,
            KEYBOARDS
    };

    public static final String BTN_TEXT = "Get It";

    public static final String TYPE_MM_STRING = "Michael Myers";
    public static final String TYPE_THREE_RINGTONES_STRING = "Three Ringtones";
    public static final String TYPE_ULTIMATE_PACK_STRING = "Ultimate Pack";
    public static final String TYPE_KEYBOARDS_STRING = "Keyboards";

    /**
     * Keys of the map built by toMap.
     */
    public static final String KEY_CHARACTER_TYPE_STRING = "character";
    public static final String KEY_TYPE_STRING = "type";
    
    private int type;
    private String inAppItemId;
    private int bgResId;
    private int btnResId;

    /**
     * The type code is not checked; an unknown code still builds an item, filled with the
     * fallbacks the type switches give.
     */
    public PurchasableItem(int typeIn) {
        type = typeIn;
        inAppItemId = getInAppItemId(type);
        bgResId = getEntryBg(type);
        btnResId = getEntryBtn(type);
    }

    public int getType() {
        return type;
    }

    public String getInAppItemId() {
        return inAppItemId;
    }

    public int getBgResId() {
        return bgResId;
    }

    public int getBtnResId() {
        return btnResId;
    }

    public boolean isUltimatePackItem() {
        return type == ULTIMATE_PACK;
    }

    public boolean isKeyboardItem() {
        return type == KEYBOARDS;
    }

    /**
     * Static, so a billing id can be found from a code without building an item; for example,
     * KEYBOARDS gives "keyboards_upgrade".
     */
    public static String getInAppItemId(int typeIn) {
        String itemId = null;
        switch (typeIn) {
        case MM:
            itemId = "michael_myers_upgrade";
            break;

        case THREE_RINGTONES:
            itemId = "three_tones_upgrade";
            break;

        case KEYBOARDS:
            itemId = "keyboards_upgrade";
            break;

        case ULTIMATE_PACK:
            itemId = "ultimate_pack_upgrade";
            break;

        default:
            break;
        }

        return itemId;
    }

    /**
     * Each of the four known types is shown exactly when it is not yet purchased; an unknown type
     * is never shown.
     */
    public boolean shouldShowItem() {
        boolean show = false;
        switch (type) {
        case THREE_RINGTONES:
            if (!isItemPurchased()) {
                show = true;
            }
            break;

        case ULTIMATE_PACK:
            if (!isItemPurchased()) {
                show = true;
            }
            break;

        case MM:
            if (!isItemPurchased()) {
                show = true;
            }
            break;

        case KEYBOARDS:
            if (!isItemPurchased()) {
                show = true;
            }
            break;

        default:
            break;

        }
        return show;
    }

    public boolean isItemPurchased() {
        return PurchasableItem.isItemPurchased(type);
    }

    /**
     * Each known type asks InAppUtils for its own unlock flag; unknown codes count as not
     * purchased.
     */
    private static boolean isItemPurchased(int typeIn) {
        boolean unlocked = false;
        switch (typeIn) {
        case THREE_RINGTONES:
            unlocked = InAppUtils.isThreeRingtonesUnlocked();
            break;

        case ULTIMATE_PACK:
            unlocked = InAppUtils.isUltimatePackOrSimilarUnlocked();
            break;

        case MM:
            unlocked = InAppUtils.isMmUnlocked();
            break;

        case KEYBOARDS:
            unlocked = InAppUtils.isKeyboardsUnlocked();
            break;

        default:
            break;
        }
        return unlocked;
    }

    public String getPurchasedToastMsg() {
        // For example, THREE_RINGTONES gives "Three Ringtones purchased!", and an unknown type
        // gives " purchased!".
        return String.format("%s purchased!", PurchasableItem.getTypeString(type));
    }

    private static int getEntryBg(int typeIn) {
        // No drawable for an unknown type.
        int resId = ResourceManager.NO_RESOURCE_ID;
        switch (typeIn) {
        case THREE_RINGTONES:
            resId = R.drawable.entry_three_ringtone_pack;
            break;

        case ULTIMATE_PACK:
            resId = R.drawable.entry_ultimate_pack;
            break;

        case MM:
            resId = R.drawable.entry_mm;
            break;

        case KEYBOARDS:
            resId = R.drawable.entry_keyboard;

        default:
            break;
        }

        return resId;
    }

    private static int getEntryBtn(int typeIn) {
        // No button drawable for an unknown type.
        int resId = ResourceManager.NO_RESOURCE_ID;
        // The Ultimate Pack gets the blank button, and the three single items share btn_sf2.
        switch (typeIn) {
        case THREE_RINGTONES:
        case MM:
        case KEYBOARDS:
            resId = R.drawable.btn_sf2;
            break;

        case ULTIMATE_PACK:
            resId = R.drawable.btn_blank;
            break;

        default:
            break;
        }

        return resId;
    }

    public static String getTypeString(int typeIn) {
        String typeName = "";
        switch (typeIn) {
        case THREE_RINGTONES:
            typeName = TYPE_THREE_RINGTONES_STRING;
            break;

        case ULTIMATE_PACK:
            typeName = TYPE_ULTIMATE_PACK_STRING;
            break;

        case MM:
            typeName = TYPE_MM_STRING;
            break;

        case KEYBOARDS:
            typeName = TYPE_KEYBOARDS_STRING;
            break;
        default:
            break;
        }
        return typeName;
    }

    public HashMap<String, String> toMap() {
        // Builds a new map on every call, with a fixed character entry and the type name; for
        // example, MM gives {character=Halloween, type=Michael Myers}.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(KEY_CHARACTER_TYPE_STRING, "Halloween");
        map.put(KEY_TYPE_STRING, getTypeString(type));
        return map;
    }

}
