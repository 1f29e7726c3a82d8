/*
 * Checks the in-app storefront against MarketBillingService, which the shadow application returns
 * when the billing action is bound. It covers which items are listed, how a purchase, refund,
 * cancel or restore changes the unlock prefs that InAppUtils keeps, and the timed restore after a
 * purchase answer with no state change. open() idles the main looper so the bind and the first
 * billing requests finish; buy() taps a row and completes checkout through the same service. Owned
 * flags are static, so tearDown destroys the activity and then clears them for every item.
 */
package airborne.cfhalloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.vending.billing.MarketBillingService;
import com.syvavo.billing.Consts;
import com.syvavo.billing.InAppUtils;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StorefrontTest {
    /**
     * Every product id these tests touch; tearDown clears the owned flag of each.
     */
    private static final String[] ITEMS = {"ultimate_pack_upgrade", "michael_myers_upgrade", "three_tones_upgrade",
            "keyboards_upgrade"};
    private Application app;
    private MarketBillingService play;
    private ActivityController<StorefrontActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreHost.class, "media");
        play = new MarketBillingService(app);
        // A bind for the billing action scoped to the market package now connects to play, so
        // every request the activity sends is recorded there.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(Consts.MARKET_BILLING_SERVICE_ACTION)
                .setPackage(Consts.MARKET_PACKAGE_NAME), new ComponentName(Consts.MARKET_PACKAGE_NAME, "MarketBillingService"), play);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        for (String item : ITEMS) {
            MarketBillingService.setOwned(item, false);
        }
    }

    private StorefrontActivity open() {
        controller = Robolectric.buildActivity(StorefrontActivity.class).create().start().resume();
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewGroup items(StorefrontActivity storefront) {
        return storefront.findViewById(R.id.storefront_activity_item_container);
    }

    /** Taps the item's purchase button and ends Play's checkout as its user would. */
    private void buy(StorefrontActivity storefront, int shownIndex) {
        // shownIndex counts displayed rows, and owned items are not displayed; with nothing owned,
        // index 1 is the second of the four.
        items(storefront).getChildAt(shownIndex).findViewById(R.id.storefront_purchase_btn).performClick();
        idle();
        Intent checkout = shadowOf(storefront).getNextStartedActivity();
        assertEquals(MarketBillingService.ACTION_CHECKOUT, checkout.getAction());
        // The checkout's result follows the item's owned flag: unowned leaves it unpaid and owned
        // confirms it, as the tests below rely on.
        play.checkout(checkout);
        idle();
    }

    @Test
    public void theStorefrontShowsWhatIsNotOwnedInOrderAndItsHeaderOpensSettings() {
        InAppUtils.updateAzInAppPrefs(app, "three_tones_upgrade");
        StorefrontActivity storefront = open();
        ViewGroup items = items(storefront);
        // With the ringtone pack unlocked, three rows remain in order, and each row is identified
        // by its artwork resource: ultimate pack, entry_mm, keyboard.
        assertEquals(3, items.getChildCount());
        int[] artwork = {R.drawable.entry_ultimate_pack, R.drawable.entry_mm, R.drawable.entry_keyboard};
        for (int i = 0; i < artwork.length; i++) {
            assertEquals(artwork[i], shadowOf(((android.widget.ImageView) items.getChildAt(i)
                    .findViewById(R.id.storefront_item_artwork)).getDrawable()).getCreatedFromResId());
        }
        storefront.findViewById(R.id.btn_settings).performClick();
        assertEquals(Settings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUltimatePackGivesWayToSettings() {
        InAppUtils.updateAzInAppPrefs(app, "ultimate_pack_upgrade");
        StorefrontActivity storefront = open();
        // Owning the ultimate pack makes the storefront finish during open and start Settings
        // instead.
        assertTrue(storefront.isFinishing());
        assertEquals(Settings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openingChecksBillingAndRestoresThenAnUnpaidPurchaseUnlocksNothing() {
        StorefrontActivity storefront = open();
        // Opening sends exactly two requests in order: the billing support check, then the
        // restore.
        assertEquals(Arrays.asList("CHECK_BILLING_SUPPORTED", "RESTORE_TRANSACTIONS"), play.getRequests());
        buy(storefront, 1);
        assertEquals("REQUEST_PURCHASE", play.getRequests().get(2));
        // With no owned flag, the purchase is recorded as the third request but unlocks nothing:
        // four rows stay, no toast is shown and no prefs are written.
        assertFalse(InAppUtils.isMmUnlocked());
        assertEquals(4, items(storefront).getChildCount());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(InAppUtils.getInAppPrefs(app).getAll().isEmpty());
    }

    @Test
    public void aPurchaseThatPlayConfirmsUnlocksTheItemAndARefundRemovesIt() {
        StorefrontActivity storefront = open();
        // Marking the item owned before checkout makes the purchase confirmed: a toast, the
        // unlock, and rows dropping from four to three.
        MarketBillingService.setOwned("michael_myers_upgrade", true);
        buy(storefront, 1);
        assertEquals("Michael Myers purchased!", ShadowToast.getTextOfLatestToast());
        assertTrue(InAppUtils.isMmUnlocked());
        assertEquals(3, items(storefront).getChildCount());
        assertFalse(InAppUtils.isThreeRingtonesUnlocked());

        // An order with purchaseState 2, delivered as a purchase-state broadcast, removes the
        // unlock again.
        app.sendBroadcast(new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED).putExtra(Consts.INAPP_SIGNED_DATA,
                "{\"orders\":[{\"productId\":\"michael_myers_upgrade\",\"purchaseState\":2,\"purchaseTime\":1}]}"));
        idle();
        assertFalse(InAppUtils.isMmUnlocked());
    }

    @Test
    public void aCancelledOrderRemovesThePurchase() {
        InAppUtils.updateAzInAppPrefs(app, "keyboards_upgrade");
        open();
        // purchaseState 1 marks the order cancelled, which must clear an unlock that was stored
        // earlier.
        app.sendBroadcast(new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED).putExtra(Consts.INAPP_SIGNED_DATA,
                "{\"orders\":[{\"productId\":\"keyboards_upgrade\",\"purchaseState\":1,\"purchaseTime\":1}]}"));
        idle();
        assertFalse(InAppUtils.isKeyboardsUnlocked());
    }

    @Test
    public void restoringFindsEarlierPurchasesAndIgnoresItemsNoLongerShown() {
        // The first item is already in prefs, so restoring announces only the newly found
        // three-tone purchase: exactly one toast, and two rows left.
        InAppUtils.updateAzInAppPrefs(app, "michael_myers_upgrade");
        MarketBillingService.setOwned("michael_myers_upgrade", true);
        MarketBillingService.setOwned("three_tones_upgrade", true);
        StorefrontActivity storefront = open();
        assertTrue(InAppUtils.isThreeRingtonesUnlocked());
        assertEquals("Three Ringtones purchased!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(2, items(storefront).getChildCount());
    }

    @Test
    public void anAnsweredPurchaseWithoutStateChangeRestoresAfterTenSeconds() {
        StorefrontActivity storefront = open();
        // Row 3 is the fourth of four unowned rows; its checkout is started but never completed.
        items(storefront).getChildAt(3).findViewById(R.id.storefront_purchase_btn).performClick();
        idle();
        Intent checkout = shadowOf(storefront).getNextStartedActivity();
        // A RESULT_OK answer for the checkout's request id, with no state change after it,
        // schedules a restore. At 9900 ms only the three earlier requests exist; by 10100 ms the
        // fourth, RESTORE_TRANSACTIONS, has been sent.
        app.sendBroadcast(new Intent(Consts.ACTION_RESPONSE_CODE)
                .putExtra(Consts.INAPP_REQUEST_ID, checkout.getLongExtra("REQUEST_ID", -1))
                .putExtra(Consts.INAPP_RESPONSE_CODE, Consts.ResponseCode.RESULT_OK.ordinal()));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9900));
        assertEquals(3, play.getRequests().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("RESTORE_TRANSACTIONS", play.getRequests().get(3));
    }

    @Test
    public void verifyPrefRefusesAMissingOrTamperedCheckKey() {
        // No item verifies before its prefs have been written.
        for (String item : ITEMS) {
            assertFalse("unpaid by default: " + item, InAppUtils.verifyPref(item));
        }
        InAppUtils.updateAzInAppPrefs(app, "keyboards_upgrade");
        assertTrue(InAppUtils.verifyPref("keyboards_upgrade"));

        SharedPreferences prefs = InAppUtils.getInAppPrefs(app);
        // The check key is saved so that a truncated copy of it can be written back later.
        String checkKey = prefs.getString(Consts.CHECK_KEY_PREFIX + "keyboards_upgrade", null);
        // Changing the stored value under KEY_PREFIX breaks its match with the check key.
        prefs.edit().putString(Consts.KEY_PREFIX + "keyboards_upgrade", "another-uuid").commit();
        assertFalse(InAppUtils.verifyPref("keyboards_upgrade"));

        InAppUtils.updateAzInAppPrefs(app, "keyboards_upgrade");
        // Fresh prefs are written again, and then a check key missing its first four characters
        // must also fail.
        prefs.edit().putString(Consts.CHECK_KEY_PREFIX + "keyboards_upgrade", checkKey.substring(4)).commit();
        assertFalse(InAppUtils.verifyPref("keyboards_upgrade"));

        // A missing check key fails as well.
        prefs.edit().remove(Consts.CHECK_KEY_PREFIX + "keyboards_upgrade").commit();
        assertFalse(InAppUtils.verifyPref("keyboards_upgrade"));
    }
}
