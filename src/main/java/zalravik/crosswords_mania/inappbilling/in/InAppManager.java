/*
 * Singleton that passes purchase requests to a static InAppActivity store object and receives its
 * results through the InAppListener callbacks. purchaseProduct records the caller activity and
 * purchase source; the later callbacks read them to build analytics action names and to hand the
 * activity to the network layer. Completed and restored purchases are added to the purchases data
 * with the current time and saved before MainNetworkManager is told. The store object may be
 * created by getInstance, initStoreManager or initComplete, and initComplete also broadcasts
 * EVENT_PRICE_UPDATE. Price text is read back from mInAppItemList, whose items
 * InAppBillingManager.setPrice updates.
 */
package zalravik.crosswords_mania.inappbilling.in;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.event.SimpleEvent;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.inappbilling.InAppListener;
import zalravik.crosswords_mania.network.MainNetworkManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class InAppManager implements InAppListener
{
    
    public static final String EVENT_PRICE_UPDATE = "EVENT_PRICE_UPDATE";
    /**
     * Public and never assigned in this class; while it stays null, getPriceForProductId returns
     * "" and InAppBillingManager.setPrice does nothing.
     */
    public List<InAppBillingManager.InAppItem> mInAppItemList;

    /**
     * Each value maps to its own suffix in tracked action names, e.g. SHOP gives "_shop" and
     * MINISHOP gives "_playscan_minishop".
     */
    public enum PurchaseSource
    {
        MINISHOP,
        LOCKED_TASK,
        SHOP,
        NEWS
    }


    final static String TAG = "InAppManager";
    private Activity mCallerActivity;

    /**
     * Overwritten by each purchaseProduct call, so if two purchases overlap, both callbacks report
     * under the later source.
     */
    private PurchaseSource lastPurchaseSource;
    private static  InAppActivity mStoreManager = null;
    /** The request code can be anything used to track purchase request results. */
    static final int RC_REQUEST = 10001;


    private static InAppManager instance = null;
    /**
     * Creates the store object whenever it is null, even when the singleton already exists, then
     * creates the singleton on first use.
     */
    public static InAppManager getInstance()
    {
        if( mStoreManager == null )
        {
            mStoreManager = new InAppActivity();
        }
        if (instance == null)
        {
            instance = new InAppManager();
        }
        return instance;
    }

    public InAppManager()
    {
    }

    public void clear()
    {
        if( mStoreManager != null )
        {
        }
    }

    public void consumeProducts(Map<String, String> map)
    {
        // Only copies the map's values into a local list; nothing else is done with them.
        if( mStoreManager != null && map != null )
        {
            ArrayList<String> items = new ArrayList<String>();
            items.addAll(map.values());
        }
    }

    public void getProductsPrices(List<String> skuList ) {
        Log.v(TAG, " getProductsPrices " + skuList );
    }

    public void purchaseProduct(String productId, Activity callerActivity, PurchaseSource purchaseSource)
    {
        // Recorded before the store call so the completion or cancel callback can read this source
        // and activity.
        lastPurchaseSource = purchaseSource;
        mCallerActivity = callerActivity;
        if( mStoreManager != null )
        {
            mStoreManager.purchaseProduct(productId, callerActivity );

            // A null source still starts the purchase but tracks nothing; e.g. "hint.50" from
            // MINISHOP tracks "purchase_start_hint.50_playscan_minishop".
            if (lastPurchaseSource != null)
            {
                switch (lastPurchaseSource)
                {
                    case MINISHOP:
                        SmappsScanwords.trackAction( SmappsScanwords.ActionType.USER_ACTION, "purchase_start_" + productId + "_playscan_minishop");
                        break;
                    case LOCKED_TASK:
                        SmappsScanwords.trackAction( SmappsScanwords.ActionType.USER_ACTION, "purchase_start_" + productId + "_lockedscanwin");
                        break;
                    case SHOP:
                        SmappsScanwords.trackAction( SmappsScanwords.ActionType.USER_ACTION, "purchase_start_" + productId + "_shop");
                        break;
                    case NEWS:
                        SmappsScanwords.trackAction( SmappsScanwords.ActionType.USER_ACTION, "purchase_start_" + productId + "_news");
                        break;
                }
            }
        }
    }

    public void restorePurchases( Activity callerActivity )
    {
        if( mStoreManager != null )
        {
            mCallerActivity = callerActivity;
        }
    }

    @Override
    public void purchaseOwned() {
    }

    /**
     * Exact, case-sensitive match, unlike setPrice; an item whose price text is null is skipped,
     * so this returns "" when the list is null or no priced item matches.
     */
    public String getPriceForProductId(String productId)
    {
        if( mInAppItemList != null )
        {
            for ( InAppBillingManager.InAppItem item : mInAppItemList )
            {
                if(( item.getPriceText() != null ) && ( productId.equals( item.getProductId() ) ) )
                {
                    return item.getPriceText();
                }
            }
        }
        return "";
    }

    @Override
    public void purchaseComplete( String productId, String purchaseKey )
    {
        // Order: log, record purchaseKey (not productId) with the current time and flag false,
        // save, log again, then notify the network manager with true.
        MainNetworkManager.getInstance().serverLog( "payment_track", "3. purchaseComplete with id - "+productId, productId );

        MainDataManager.getInstance().getPurchasesData().addPurchase( purchaseKey, new Date().getTime(), false );
        MainDataManager.getInstance().storePurchases();

        MainNetworkManager.getInstance().serverLog( "payment_track", "4. purchaseComplete send data with id "+productId, productId );
        MainNetworkManager.getInstance().purchaseComplete( mCallerActivity, true );

        // Uses the source saved by the most recent purchaseProduct; if none was given, nothing is
        // tracked.
        if (lastPurchaseSource != null)
        {
            switch (lastPurchaseSource)
            {
                case MINISHOP:
                    SmappsScanwords.trackAction( SmappsScanwords.ActionType.USER_ACTION, "purchase_complete_" + productId + "_playscan_minishop");
                    break;
                case LOCKED_TASK:
                    SmappsScanwords.trackAction( SmappsScanwords.ActionType.USER_ACTION, "purchase_complete_" + productId + "_lockedscanwin");
                    break;
                case SHOP:
                    SmappsScanwords.trackAction( SmappsScanwords.ActionType.USER_ACTION, "purchase_complete_" + productId + "_shop");
                    break;
                case NEWS:
                    SmappsScanwords.trackAction( SmappsScanwords.ActionType.USER_ACTION, "purchase_complete_" + productId + "_news");
                    break;
            }
        }
    }

    @Override
    public void purchaseCanceled( String productId )
    {
        // Only tracks the cancel; purchase data is left untouched.
        if (lastPurchaseSource != null)
        {
            switch (lastPurchaseSource)
            {
                case MINISHOP:
                    SmappsScanwords.trackAction( SmappsScanwords.ActionType.USER_ACTION, "purchase_canceled_" + productId + "_playscan_minishop");
                    break;
                case LOCKED_TASK:
                    SmappsScanwords.trackAction( SmappsScanwords.ActionType.USER_ACTION, "purchase_canceled_" + productId + "_lockedscanwin");
                    break;
                case SHOP:
                    SmappsScanwords.trackAction( SmappsScanwords.ActionType.USER_ACTION, "purchase_canceled_" + productId + "_shop");
                    break;
                case NEWS:
                    SmappsScanwords.trackAction( SmappsScanwords.ActionType.USER_ACTION, "purchase_canceled_" + productId + "_news");
                    break;
            }
        }
    }

    @Override
    public void purchasesRestored(List<String> productIds)
    {
        // Each restored id is stored with flag true; an empty list still triggers one save and one
        // network call with false.
        for ( String productId : productIds)
        {
            MainDataManager.getInstance().getPurchasesData().addPurchase(productId, new Date().getTime(), true);
        }
        MainDataManager.getInstance().storePurchases();
        MainNetworkManager.getInstance().purchaseComplete( mCallerActivity, false );
    }

    @Override
    public void initComplete()
    {
        // Assigns a fresh InAppActivity, so the object that received onCreate in initStoreManager
        // is no longer the one used afterwards.
        mStoreManager = new InAppActivity();
        SmappsScanwords.getEventBus().dispatch( new SimpleEvent( EVENT_PRICE_UPDATE ) );
    }

    public void initStoreManager( Activity activity )
    {
        if (mStoreManager == null)
        {
            mStoreManager = new InAppActivity();
        }
        // Passes this manager as the listener argument together with the activity.
        mStoreManager.onCreate( this, activity );
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data )
    {
        Log.v(TAG, "InApp Manger onactivity result");
        // Forwards every result whatever its requestCode; RC_REQUEST is not checked here.
        if( mStoreManager != null )
            mStoreManager.onActivityResult(requestCode, resultCode, data);
    }

    public void GetPriceInAppTask()
    {
        if( mStoreManager != null )
            mStoreManager.onStoreViewCreated();
    }

    public String getStoreName()
    {
        // No null check; it relies on getInstance or initStoreManager having created the store
        // object.
        return mStoreManager.getAppStoreName();
    }

}
