/*
 * Shows a storefront of purchasable items and sends taps on them to one of two billing back ends,
 * chosen by Prefs.isMkSku() or Prefs.isAzSku(). reloadViews builds one inflated row per
 * PurchasableItem whose shouldShowItem() holds, and sends the user to settings when none
 * qualifies. Purchase results arrive through InAppPurchaseObserver (registered with
 * ResponseHandler in onCreate and removed in onDestroy) or AmazonPurchaseObserver (registered in
 * onStart). Both lead into masterInAppItemPurchased. The itemKnownAsPurchased map is a snapshot of
 * purchase states taken before a result arrives, so handleInAppItemPurchase toasts and logs only
 * for items not yet known as purchased.
 */
package airborne.cfhalloween;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.syvavo.billing.Consts;
import com.syvavo.billing.InAppBillingService;
import com.syvavo.billing.InAppUtils;
import com.syvavo.billing.PurchaseObserver;
import com.syvavo.billing.ResponseHandler;
import com.syvavo.livewallpaper.tools.AppRater;
import com.syvavo.livewallpaper.tools.FlurryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StorefrontActivity extends Activity {
    private static final String LOGTAG = Prefs.createLogtag("StorefrontActivity");
    
    private static final boolean SHOW_CHECKING_FOR_PREVIOUS_PURCHASED_TOAST = false;

    /**
     * Ten seconds after an accepted purchase request, mPurchaseStateChangedTimeoutRunnable forces
     * restoreTransactions, unless a purchase state change or a restore response cancels it first.
     */
    private static final int PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS = 10000;
    
    /**
     * Same object as this; the inner observers use it as the Activity for their superclass and for
     * the purchase toast.
     */
    Activity thisActivity = this;
    /**
     * Set to this in onCreate. AmazonPurchaseObserver passes it to its superclass, so that
     * observer has to be built after onCreate, as onStart does.
     */
    private StorefrontActivity mInstance;
    private LayoutInflater mInflater;
    private LinearLayout sfScreenRoot;
    private LinearLayout itemContainer;
    private ImageView sfHeaderImageView;
    private TextView btnSettings;
        
    /**
     * These three are created only in inAppBillingOnCreate, which runs when Prefs.isMkSku() holds;
     * inAppBillingOnDestroy clears them on the same test.
     */
    private Handler mHandler = null;
    private InAppPurchaseObserver mInAppPurchaseObserver = null;
    private InAppBillingService mBillingService = null;
    /**
     * Starts false and becomes true only when onBillingSupported reports support; until then
     * handleInAppPurchase sends no Mk purchase request.
     */
    private boolean isBillingSupported = false;

    /**
     * Rebuilt on each reloadViews call; it holds only the items whose shouldShowItem() was true at
     * that moment, in PurchasableItem.TYPES order.
     */
    private List<PurchasableItem> mPurchasableItems;
    
    HashMap<String, Boolean> soundKnownAsPurchased = new HashMap<String, Boolean>();
    /**
     * Maps each in-app item id to the isItemPurchased() value captured by addAllPurchasedItems;
     * later purchase results are compared against it to tell a new purchase from one already
     * owned.
     */
    HashMap<String, Boolean> itemKnownAsPurchased = new HashMap<String, Boolean>();
        

    
    @Override
    protected void onCreate(Bundle icicle) {
        // Holo theme without an action bar on API 11 and later; setTheme comes before
        // setContentView so the inflated layout uses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setTheme(android.R.style.Theme_Holo_NoActionBar);
        }
        
        // When InAppUtils.isUltimatePackOrSimilarUnlocked() holds, settings is opened and finish()
        // is called. finish() only schedules the close, so the rest of onCreate still runs.
        if(InAppUtils.isUltimatePackOrSimilarUnlocked()) {
            closeAndOpenSettings();
        }
        
        super.onCreate(icicle);

        mInstance = this;
        
        CustomApplication.initializeStaticAppWideData();
        
        setContentView(R.layout.storefront_layout);        

        mInflater = getLayoutInflater(); 
        sfScreenRoot = (LinearLayout)findViewById(R.id.storefront_screen_root);
        itemContainer = (LinearLayout)findViewById(R.id.storefront_activity_item_container);        
        RelativeLayout header = (RelativeLayout)findViewById(R.id.storefront_header_layout);
        sfHeaderImageView = (ImageView)header.findViewById(R.id.custom_header_image);
        btnSettings = (TextView)header.findViewById(R.id.btn_settings);
        
        ResourceManager.adjustViewHeightByWidthAspectRatio(sfHeaderImageView, R.drawable.sf_header_bg);
        
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryUtils.logEvent("settings_header_button_pressed");
                Prefs.openSettingsActivity(mInstance);
            }
        });
            
        // Rows are built before billing setup, so mPurchasableItems is filled when
        // inAppBillingOnCreate calls addAllPurchasedItems.
        reloadViews();

        // Mk billing is set up only for that SKU; onDestroy tears it down on the same test.
        if (Prefs.isMkSku()) {
            inAppBillingOnCreate();
        }
        
        AppRater.addClick(this);
    }

    /**
     * finish() does not end the caller's method, so onCreate and reloadViews keep running after
     * this returns.
     */
    private void closeAndOpenSettings() {
        Prefs.openSettingsActivity(this);
        finish();
    }
    
    
    /**
     * Recreates mPurchasableItems from PurchasableItem.TYPES and rebuilds every row in
     * itemContainer. It is called at creation and after each newly reported purchase, so the list
     * follows the current shouldShowItem() results.
     */
    private void reloadViews() {       
        mPurchasableItems = new ArrayList<PurchasableItem>();
        for (int i = 0; i < PurchasableItem.TYPES.length; i++) {
            final PurchasableItem item = new PurchasableItem(PurchasableItem.TYPES[i]);

            if (item.shouldShowItem()) {
                mPurchasableItems.add(item);
            }
        }
        // if no items are to be shown,
        // open the settings activity directly by calling finish()
        if (mPurchasableItems.isEmpty()) {
            closeAndOpenSettings();
        }
        
        // Remove any current preview views            
        itemContainer.removeAllViews();

        for (int i = 0; i < mPurchasableItems.size(); i++) {
            RelativeLayout itemLayout = (RelativeLayout)mInflater.inflate(R.layout.storefront_item_layout, null, false);
            ImageView itemArtwork = (ImageView)itemLayout.findViewById(R.id.storefront_item_artwork);           
            ImageButton itemButton = (ImageButton)itemLayout.findViewById(R.id.storefront_purchase_btn);
            Button settingsButton = (Button)itemLayout.findViewById(R.id.storefront_settings_btn);
            // Declared final because both click listeners below capture it.
            final PurchasableItem item = mPurchasableItems.get(i);
            itemArtwork.setImageResource(item.getBgResId());
            ResourceManager.adjustViewHeightByWidthAspectRatio(itemArtwork, item.getBgResId());


            // For the ultimate pack row, the purchase button is taken out of vertical centring and
            // given a top margin of half the artwork's scaled height. Example: a 400x600 drawable
            // gives a ratio of 1.5. With ResourceManager.minDimension at 720 the height is 1080
            // and the top margin is 540.
            if (item.isUltimatePackItem()) {
                Drawable d = CustomApplication.getContext().getResources().getDrawable(item.getBgResId());
                float heightToWidthRatio = (float)d.getIntrinsicHeight() / (float)d.getIntrinsicWidth();
                int newHeight = (int)(ResourceManager.minDimension * heightToWidthRatio);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)itemButton.getLayoutParams();
                // Passing 0 clears the CENTER_VERTICAL rule, so the top margin set next decides
                // where the button sits.
                params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                params.setMargins(0, (int)(newHeight * 0.5f), 0, 0);
                itemButton.setLayoutParams(params);
            }

            
            // Every row shows the purchase button and hides the settings button, whatever the
            // item's purchase state.
            itemButton.setVisibility(View.VISIBLE);
            settingsButton.setVisibility(View.GONE);
            
            itemButton.setBackgroundResource(item.getBtnResId());
            
            settingsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    item.isItemPurchased();
                }
            });

            itemButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A tap on an item that is already purchased does nothing; otherwise the
                    // purchase goes to whichever back end handleInAppPurchase selects.
                    if( !item.isItemPurchased() ) {
                        handleInAppPurchase(item.getInAppItemId());
                    }
                }
            });

            itemContainer.addView(itemLayout);
        }
    }

    /**
     * Linear search over the displayed items. It returns null for an id that is not shown, for
     * example a purchase reported for an item whose shouldShowItem() was false.
     */
    private PurchasableItem getMatchingItem(String inAppItemId) {
        for (int i = 0; i < mPurchasableItems.size(); i++) {
            PurchasableItem item = mPurchasableItems.get(i);
            if( item != null && item.getInAppItemId().equals(inAppItemId) ) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * Clears and then refills the snapshot, so ids of items no longer listed are dropped; each
     * value is the current isItemPurchased() result.
     */
    private void addAllPurchasedItems() {
        itemKnownAsPurchased.clear();
        for (int i = 0; i < mPurchasableItems.size(); i++) {
            PurchasableItem item = mPurchasableItems.get(i);
            itemKnownAsPurchased.put(item.getInAppItemId(), item.isItemPurchased());
        }
    }

    
    @Override
    protected void onStart() {
        super.onStart();
        FlurryUtils.onStartSession(this);
        // For the Az SKU the snapshot is taken before the observer is registered, so purchases it
        // reports are compared with the earlier state.
        if (Prefs.isAzSku()) {
            addAllPurchasedItems();
            PurchasingManager.registerObserver(new AmazonPurchaseObserver());
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        CustomApplication.checkKeyboardEnabledState();
    }


    @Override
    protected void onStop() {
        super.onStop();
        FlurryUtils.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (Prefs.isMkSku()) {
            inAppBillingOnDestroy();
        }
    }
    
    /**
     * Toasts, logs and rebuilds the rows only when the item is shown and the snapshot says it was
     * not purchased. The snapshot is then refreshed, so repeated reports for the same id, such as
     * restored or synced ones, show nothing more. Tone purchases are rechecked in every case.
     */
    private void handleInAppItemPurchase(String inAppItemId) {
        PurchasableItem item = getMatchingItem(inAppItemId);
        
        if (item != null && itemKnownAsPurchased.get(item.getInAppItemId()) == false) {
            Toast.makeText(thisActivity, item.getPurchasedToastMsg(), Toast.LENGTH_LONG).show();
            
            //logging purchases
            if( item != null ) {
                FlurryUtils.logEvent("in_app_item_purchased", item.toMap());
            }

            addAllPurchasedItems();
            reloadViews();
        }
        
        // recheck tone purchases
        CustomApplication.recheckTonePurchases();
    }
    
    /**
     * On the Mk path a false result from requestPurchase is only logged, and no request is sent
     * before onBillingSupported sets the flag. On the Az path the result arrives later in
     * AmazonPurchaseObserver.onPurchaseResponse.
     */
    private void handleInAppPurchase(String inAppItemId) {
        if (Prefs.isMkSku()) {
            if (isBillingSupported) {
                if( !mBillingService.requestPurchase(inAppItemId,null)) {
                    Log.e(LOGTAG,"in app billing not supported!");
                }
            }
            else {
                Log.e(LOGTAG,"in app billing not supported!");
            }
        }
        else if (Prefs.isAzSku()) {
            PurchasingManager.initiatePurchaseRequest(inAppItemId);
        }
    }

    private void testInAppPurchase(String inAppItemId) {
    }

    /*
     * Called when this activity is created
     */
    private void createService() {
        // The null guard makes a second call keep the existing service.
        if (mBillingService == null) {
            mBillingService = new InAppBillingService();
            mBillingService.setContext(this);
        }
    }

    /*
     * Called when this activity is destroyed
     */
    private void removeService() {
        // Unbinds first, then drops the reference so later null checks see no service.
        if (mBillingService != null) {
            mBillingService.unbind();
            mBillingService = null;
        }
    }

    /*
     * Restore in app preferences
     */
    private void restoreInAppPrefs() {
        // Any PURCHASED state change reported after this goes through masterInAppItemPurchased
        // like a fresh purchase; the itemKnownAsPurchased check keeps owned items from being
        // toasted again.
        mBillingService.restoreTransactions();
        Log.i(LOGTAG, "Checking for previously purchased content...");
    }

    /*
     * Called in onCreate
     */
    private void inAppBillingOnCreate() {
        // The Handler is created on the thread running onCreate, so the timeout runnable posted
        // through it runs on the UI thread.
        mHandler = new Handler();
        mInAppPurchaseObserver = new InAppPurchaseObserver(mHandler);
        createService();
        // Registered before checkBillingSupported is called, so the support reply can reach
        // onBillingSupported.
        ResponseHandler.register(mInAppPurchaseObserver);
        if(!mBillingService.checkBillingSupported()) {
            isBillingSupported = false;
        }
        // The snapshot is taken here, after reloadViews in onCreate has filled mPurchasableItems.
        addAllPurchasedItems();
    }

    /*
     * Called in onDestroy()
     */
    private void inAppBillingOnDestroy() {
        // The pending timeout is removed before mHandler is nulled; otherwise it could fire after
        // removeService and call restoreTransactions with mBillingService null.
        removeService();
        ResponseHandler.unregister(mInAppPurchaseObserver);
        mInAppPurchaseObserver = null;
        mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
        mHandler = null;
    }
    
    
    /*
     * Called whenever an item has been purchased
     */
    private void masterInAppItemPurchased(String inAppItemId) {
        // Shared end point of both billing paths, reached for fresh purchases and for restored or
        // synced ones alike; handleInAppItemPurchase decides whether anything visible happens.
        Prefs.togglInsignificantPrefToTriggerOnSharedPreferenceChanged();
        handleInAppItemPurchase(inAppItemId); 
        CustomApplication.checkKeyboardEnabledState();
    }
    

    private void printReceipt(com.amazon.inapp.purchasing.Receipt receipt) {
    }

   
    
    /*
     * Handles responses of all asynchronous calls. 
     */
    private class InAppPurchaseObserver extends PurchaseObserver {
        public InAppPurchaseObserver(Handler handler) {
            super(thisActivity, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            // When billing is supported, past transactions are restored first and then the flag is
            // set. When it is not, Mk purchase taps only log an error.
            if(supported){
                restoreInAppPrefs();
                isBillingSupported = true;
            } else {
                isBillingSupported = false;
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            
            // Any state change cancels the pending timeout, so restoreTransactions is forced only
            // when no change arrives within PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS. Only PURCHASED
            // states are acted on.
            mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);

            if (purchaseState == Consts.PurchaseState.PURCHASED) {
                masterInAppItemPurchased(itemId);
            }
        }

        @Override
        public void onRequestPurchaseResponse(InAppBillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
            // An accepted request restarts the timeout. Removing it first keeps a single pending
            // copy when requests come in quick succession.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
                mHandler.postDelayed(mPurchaseStateChangedTimeoutRunnable,
                        PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS);
            }
        }

        @Override
        public void onRestoreTransactionsResponse(InAppBillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                // A successful restore already covers what the timeout would force, so the pending
                // one is dropped.
                mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
            }
        }
    }

    /**
     * Fallback for when a purchase result never arrives: restoring transactions reports every
     * owned item again, and the itemKnownAsPurchased check lets only new ones produce a toast.
     */
    private Runnable mPurchaseStateChangedTimeoutRunnable = new Runnable() {

        public void run() {
            Log.i(LOGTAG, "timeout waiting for purchase state change");
            Log.i(LOGTAG, "Forcing a check for purchased content...");
            mBillingService.restoreTransactions();

        }
    };
     
    private class AmazonPurchaseObserver extends BasePurchasingObserver {

        /**
         * Key in the in-app prefs under which the last purchase-updates offset is stored, so later
         * update requests start from it.
         */
        private static final String OFFSET = "offset";

        public AmazonPurchaseObserver() {
            super(mInstance);
        }

        @Override
        public void onSdkAvailable(boolean isSandboxMode) {
            // Requests updates from the saved offset, or from Offset.BEGINNING when none is stored
            // yet.
            PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(InAppUtils.getInAppPrefs(
                    CustomApplication.getContext()).getString(OFFSET,
                            Offset.BEGINNING.toString())));
        }

        @Override
        public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
            final PurchaseResponse.PurchaseRequestStatus purchaseStatus = purchaseResponse
                    .getPurchaseRequestStatus();
            // Only SUCCESSFUL responses are acted on: the SKU is saved to the in-app prefs and
            // then handled as a purchase. Every other status is ignored.
            switch (purchaseStatus) {
                case SUCCESSFUL:
                    final Receipt receipt = purchaseResponse.getReceipt();
                    String inAppItemId = receipt.getSku();
                    InAppUtils.updateAzInAppPrefs(mInstance, inAppItemId);
                    masterInAppItemPurchased(inAppItemId);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
        }

        @Override
        public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
            // Receipt processing writes SharedPreferences and may start further requests, so it
            // runs in an AsyncTask off the UI thread.
            new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);
        }
        
        private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {
            /**
             * Collects entitled SKUs in the background; they are turned into UI work only in
             * onPostExecute, on the UI thread.
             */
            private List<String> skuList = new ArrayList<String>();
            @Override
            protected Boolean doInBackground(PurchaseUpdatesResponse... params) {
                boolean ret = false;
                PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
                final SharedPreferences.Editor editor = InAppUtils.getInAppPrefs(
                        CustomApplication.getContext()).edit();
                // Revoked SKUs are removed from the prefs whatever the request status is.
                for (final String sku : purchaseUpdatesResponse
                        .getRevokedSkus()) {
                    InAppUtils.removeAzInAppPrefs(mInstance, sku);
                }
                switch (purchaseUpdatesResponse
                        .getPurchaseUpdatesRequestStatus()) {
                    case SUCCESSFUL:
                        for (final Receipt receipt : purchaseUpdatesResponse
                                .getReceipts()) {
                            final String sku = receipt.getSku();
                            // Only ENTITLED receipts are recorded and queued; other item types are
                            // skipped.
                            switch (receipt.getItemType()) {
                                case ENTITLED:
                                    InAppUtils.updateAzInAppPrefs(mInstance, sku);
                                    skuList.add(sku);
                                    break;
                                default:
                                    break;
                            }
                            printReceipt(receipt);
                        }
                        // The new offset is committed before any follow-up request. When isMore()
                        // is set, the next page is requested from that offset and arrives through
                        // onPurchaseUpdatesResponse in a new task.
                        final Offset newOffset = purchaseUpdatesResponse
                                .getOffset();
                        editor.putString(OFFSET, newOffset.toString());
                        editor.commit();
                        if (purchaseUpdatesResponse.isMore()) {
                            PurchasingManager
                                    .initiatePurchaseUpdatesRequest(newOffset);
                        }
                        ret = true;
                        break;
                    // FAILED leaves ret false, so onPostExecute does nothing and the saved offset
                    // stays unchanged.
                    case FAILED:
                        break;
                }
                return ret;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Each entitled SKU goes through masterInAppItemPurchased; ones the snapshot
                // already marks as purchased produce no toast.
                if (result) {
                    for (final String sku : skuList) {
                        masterInAppItemPurchased(sku);
                    }
                    return;
                }
            }
        }

    }
    
}
