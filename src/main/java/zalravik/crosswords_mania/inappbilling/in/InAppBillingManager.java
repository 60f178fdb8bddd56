/*
 * Holds the catalogue of hint packs sold in-app as one shared static list of InAppItem entries,
 * each pairing a product id with an int value and an optional price text. getInAppItems fills that
 * list lazily with five default packs, and getHintsInAppItems and addHintsInAppItems go through
 * the same list, so whichever of them runs first decides whether the defaults are ever seeded.
 * setPrice writes price text into the item list held by the InAppManager singleton, not into this
 * list. The paid-user, price and currency queries return fixed values.
 */
package zalravik.crosswords_mania.inappbilling.in;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingManager {

    public static final String PREF_PAID_USER = "paid_user";
    public static final String INAPP_ID_INDICATIONS_HINT_50 = "hint.50";
    public static final String INAPP_ID_INDICATIONS_HINT_120 = "hint.120";
    public static final String INAPP_ID_INDICATIONS_HINT_300 = "hint.300";
    public static final String INAPP_ID_INDICATIONS_HINT_1000 = "hint.1000";
    public static final String INAPP_ID_INDICATIONS_HINT_5000 = "hint.5000";

    public static final int INAPP_ID_VALUE_HINT_50 = 50;
    public static final int INAPP_ID_VALUE_HINT_120 = 120;
    public static final int INAPP_ID_VALUE_HINT_300 = 300;
    public static final int INAPP_ID_VALUE_HINT_1000 = 1000;
    public static final int INAPP_ID_VALUE_HINT_5000 = 5000;

    public static final String GG_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Shared by every caller; stays null until getInAppItems or addHintsInAppItems creates it, and
     * nothing here resets it.
     */
    private static List<InAppBillingManager.InAppItem> _inAppItemList ;

    public static List<InAppBillingManager.InAppItem> getHintsInAppItems()
    {
        // Called for its side effect so the list is non-null before subList; on a first call the
        // result is the five default packs.
        InAppBillingManager.getInAppItems();
        // subList over the full range is a view backed by the shared list, so changes made through
        // it reach every other caller.
        return _inAppItemList.subList(0, _inAppItemList.size());
    }

    public static void addHintsInAppItems(InAppBillingManager.InAppItem item)
    {
        // Creating an empty list here means a later getInAppItems sees it as non-null and skips
        // the defaults, so adding before the first get leaves only the added items.
        if (_inAppItemList == null)
        {
            _inAppItemList = new ArrayList<InAppBillingManager.InAppItem>();
        }
        _inAppItemList.add(item);
    }

    public static List<InAppBillingManager.InAppItem> getInAppItems()
    {
        if( _inAppItemList == null)
        {
            // Defaults go in ascending value order: 50, 120, 300, 1000, 5000.
            _inAppItemList = new ArrayList<InAppBillingManager.InAppItem>();
            _inAppItemList.add(new InAppBillingManager.InAppItem( INAPP_ID_INDICATIONS_HINT_50, INAPP_ID_VALUE_HINT_50 ));
            _inAppItemList.add(new InAppBillingManager.InAppItem( INAPP_ID_INDICATIONS_HINT_120, INAPP_ID_VALUE_HINT_120 ));
            _inAppItemList.add(new InAppBillingManager.InAppItem( INAPP_ID_INDICATIONS_HINT_300, INAPP_ID_VALUE_HINT_300 ));
            _inAppItemList.add(new InAppBillingManager.InAppItem( INAPP_ID_INDICATIONS_HINT_1000, INAPP_ID_VALUE_HINT_1000 ));
            _inAppItemList.add(new InAppBillingManager.InAppItem( INAPP_ID_INDICATIONS_HINT_5000, INAPP_ID_VALUE_HINT_5000 ));
        }

        // Returns the shared list itself, not a copy.
        return _inAppItemList;
    }

    /**
     * One purchasable product; mValue and mPriceText are public, so they can be changed directly
     * as well as through the setters.
     */
    public static class InAppItem
    {
        private String mProductId;
        public int mValue;
        public String mPriceText;

        /**
         * Leaves mValue at 0 and mPriceText null until set.
         */
        public InAppItem(String productId)
        {
            mProductId = productId;
        }
        public InAppItem(String productId, int value)
        {
            mProductId = productId;
            mValue = value;
        }
        public InAppItem(String productId, int value, String priceText)
        {
            mProductId = productId;
            mValue = value;
            mPriceText = priceText;
        }

        public String getPriceText()
        {
            return mPriceText;
        }

        public String getProductId() {
            return mProductId;
        }

        public int getValue()
        {
            return mValue;
        }

        public void setPriceText(String text)
        {
            mPriceText = text;
        }

        public void setProductId( String productId)
        {
            mProductId = productId;
        }

        public void setValue( int value )
        {
            mValue = value;
        }
    }

    public static boolean isPaidUser() {
        return false;
    }


    /**
     * Searches the InAppManager singleton's mInAppItemList, matching ids ignoring case, and
     * updates only the first match; it does nothing when that list is null or no id matches.
     */
    public static void setPrice(String productId, String priceText) {
        if (InAppManager.getInstance().mInAppItemList != null)
        {
            for ( InAppBillingManager.InAppItem item : InAppManager.getInstance().mInAppItemList )
            {
                if ( item.getProductId().equalsIgnoreCase( productId ) )
                {
                    item.setPriceText( priceText );
                    break;
                }
            }
        }
    }

    public static float getPrice(String productId) {
        return 0;
    }

    public static void cacheSkuDetails(String sku, String price, double priceMicro) {
    }

    public static void setPaidUser() {
    }


    public static String getCurrency(String productId) {
        return "";
    }

}
