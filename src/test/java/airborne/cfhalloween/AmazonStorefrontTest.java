/*
 * Robolectric tests of StorefrontActivity in the az build, which set entitlements through
 * PurchasingManager.setEntitled. Each test opens the activity, runs settle so the main looper and
 * background answers catch up, and then checks InAppUtils' unlocks, the latest toast and the item
 * container. tearDown destroys the activity and clears both entitlements, so no state leaks into
 * the next test.
 */
package airborne.cfhalloween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.syvavo.billing.InAppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The "az" build: mvn -Paz test -Dtest=AmazonStorefrontTest */
@RunWith(RobolectricTestRunner.class)
public class AmazonStorefrontTest {
    private Application app;
    private ActivityController<StorefrontActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers MediaStoreHost under the "media" authority before any activity starts.
        Robolectric.setupContentProvider(MediaStoreHost.class, "media");
        // Fails at once if the build is not the az one.
        assertTrue(Prefs.isAzSku());
    }

    @After
    public void tearDown() {
        // Uses the controller from the last call to open, so every test must call open.
        controller.pause().stop().destroy();
        for (String sku : new String[] {"michael_myers_upgrade", "keyboards_upgrade"}) {
            PurchasingManager.setEntitled(sku, false);
        }
    }

    private StorefrontActivity open() throws InterruptedException {
        controller = Robolectric.buildActivity(StorefrontActivity.class).create().start().resume();
        settle();
        return controller.get();
    }

    /** Lets the SDK's answers arrive and the updates task finish. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of idling, each followed by a 10 ms sleep, give background work about 200
        // ms to post its results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static ViewGroup items(StorefrontActivity storefront) {
        return storefront.findViewById(R.id.storefront_activity_item_container);
    }

    @Test
    public void updatesRecordEntitlementsAndTheOffsetAndRevokedSkusAreRemoved() throws Exception {
        PurchasingManager.setEntitled("michael_myers_upgrade", true);
        StorefrontActivity storefront = open();
        assertTrue(InAppUtils.isMmUnlocked());
        assertEquals("Michael Myers purchased!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, items(storefront).getChildCount());
        // The stored offset is kept here so it can be compared after the next update.
        int offset = Integer.parseInt(InAppUtils.getInAppPrefs(app).getString("offset", null));

        PurchasingManager.setEntitled("michael_myers_upgrade", false);
        PurchasingManager.setEntitled("keyboards_upgrade", true);
        // Pausing, then starting and resuming again makes the activity ask for updates again, and
        // that request sees the changed entitlements.
        controller.pause().stop();
        controller.start().resume();
        settle();
        assertFalse(InAppUtils.isMmUnlocked());
        assertTrue(InAppUtils.isKeyboardsUnlocked());
        // The second update raises the offset by exactly one.
        assertEquals(String.valueOf(offset + 1), InAppUtils.getInAppPrefs(app).getString("offset", null));
    }

    @Test
    public void aPurchaseFailsUnpaidAndUnlocksOnceEntitled() throws Exception {
        StorefrontActivity storefront = open();
        // Child 3 holds the keyboards item; clicking it while unpaid must leave it locked and show
        // no toast.
        items(storefront).getChildAt(3).findViewById(R.id.storefront_purchase_btn).performClick();
        settle();
        assertFalse(InAppUtils.isKeyboardsUnlocked());
        assertNull(ShadowToast.getLatestToast());

        PurchasingManager.setEntitled("keyboards_upgrade", true);
        items(storefront).getChildAt(3).findViewById(R.id.storefront_purchase_btn).performClick();
        settle();
        assertTrue(InAppUtils.isKeyboardsUnlocked());
        assertEquals("Keyboards purchased!", ShadowToast.getTextOfLatestToast());
        // After the keyboards purchase, the container again holds three children.
        assertEquals(3, items(storefront).getChildCount());
    }
}
