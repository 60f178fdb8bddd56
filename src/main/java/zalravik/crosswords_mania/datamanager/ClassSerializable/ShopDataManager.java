/*
 * Caches the shop catalog and a shop hash. The catalog is made of a common item set, a sale item
 * set and sale countdown data, and both it and the hash are restored from the general data store.
 * The lookup methods choose the hints, vip or ads-off list of the common set by product type, and
 * MINI_SHOP filters hints by a flag. updateShopData installs a new catalog and stamps its update
 * time when it replaces an earlier one. It then requests store prices for every hint and vip SKU
 * through InAppManager, optionally persists the catalog, and dispatches a shop update event. The
 * remaining sale time is computed from the server's seconds-left value minus the seconds elapsed
 * since updatedTime.
 */
package zalravik.crosswords_mania.datamanager.ClassSerializable;

import android.util.Log;

import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.event.SimpleEvent;
import zalravik.crosswords_mania.inappbilling.in.InAppManager;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShopDataManager {

    private Shop mShop = null;
    private String mShopHash = null;

    public ShopDataManager() {
        super();
    }

    /**
     * Returns the first item flagged default in the vip list for SUBSCRIPTION or the hints list
     * for HINTS, scanning in list order. It returns null when no shop is held or when no item in
     * the list is flagged default.
     */
    public Shop.ShopItemsSet.ShopItem getDefaultShopItemOfType(ShopProductType type) {
        Shop.ShopItemsSet.ShopItem ret = null;
        if (mShop != null) {
            List<Shop.ShopItemsSet.ShopItem> shopItems = null;
            switch (type) {
                case SUBSCRIPTION:
                    shopItems = mShop.getItemsCommon().getVip();
                    break;
                case HINTS:
                    shopItems = mShop.getItemsCommon().getHints();
                    break;
            }
            for (Shop.ShopItemsSet.ShopItem shopItem : shopItems) {
                if (shopItem.isDefaultItem()) {
                    ret = shopItem;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * All values are in seconds: time_left minus the time elapsed between updatedTime and now. For
     * example, time_left 3600, updatedTime 1000000 and now 1000600 give 3600 - 600 = 3000. The
     * result can be negative once the sale has run out. It returns 0 when there is no shop or no
     * sale data.
     */
    public long getSaleTimeLeft() {
        return mShop != null && mShop.getSale() != null ? (mShop.getSale().getSaleTimeLeft() - ((new Date().getTime()/1000) - mShop.getUpdatedTime())) : 0;
    }

    public String getShopHash() {
        return mShopHash;
    }

    /**
     * Returns the common set's own lists, not copies, so any change a caller makes alters the
     * cached shop. Only MINI_SHOP builds a new list, keeping the hints flagged miniShop in their
     * original order; for example, flags true, false, true yield two items. It returns null while
     * no shop is held.
     */
    public List<Shop.ShopItemsSet.ShopItem> getShopItemsOfType(ShopProductType type) {
        List<Shop.ShopItemsSet.ShopItem> ret = null;
        if (mShop != null) {
            switch (type) {
                case SUBSCRIPTION:
                    ret = mShop.getItemsCommon().getVip();
                    break;
                case HINTS:
                    ret = mShop.getItemsCommon().getHints();
                    break;
                case ADS_OFF:
                    ret = mShop.getItemsCommon().getAdsOff();
                    break;
                case MINI_SHOP:
                    ret = new ArrayList<>();
                    for (Shop.ShopItemsSet.ShopItem shopItem : mShop.getItemsCommon().getHints()) {
                        if (shopItem.isMiniShop()) {
                            ret.add(shopItem);
                        }
                    }
                    break;
            }
        }
        return ret;
    }

    /**
     * The hash falls back to "" when nothing is stored. On a first call mShop is still null, so
     * updateShopData does not restamp the stored shop, and it keeps the updatedTime it was saved
     * with.
     */
    public void retrieveData() {
        // general data keys: 17 = shop hash, 3 = shop
        mShopHash = (String) SmappsScanwords.getDataBaseManager().retrieveGeneralData(17);
        if (mShopHash == null) {
            mShopHash = "";
        }
        updateShopData((Shop) SmappsScanwords.getDataBaseManager().retrieveGeneralData(3), false);
    }

    /**
     * A computed remaining time of exactly 0 already counts as ended.
     */
    public boolean saleEnabled() {
        return (getSaleTimeLeft() > 0);
    }

    public void setShopHash(String hash) {
        mShopHash = hash;
        SmappsScanwords.getDataBaseManager().storeGeneralData(mShopHash, 17);
        Log.v("", "mShopHash update "+mShopHash);
    }

    /**
     * Returns true only while the sale is running and at least one item in the vip list
     * (SUBSCRIPTION) or the hints list (HINTS) has its sale flag set. When no sale is running, the
     * item lists are not read at all.
     */
    public boolean shopItemsTypeWithSale(ShopProductType type) {
        boolean ret = false;
        if (saleEnabled()) {
            List<Shop.ShopItemsSet.ShopItem> shopItems = null;
            if (mShop != null) {
                switch (type) {
                    case SUBSCRIPTION:
                        shopItems = mShop.getItemsCommon().getVip();
                        break;
                    case HINTS:
                        shopItems = mShop.getItemsCommon().getHints();
                        break;
                }
                for (Shop.ShopItemsSet.ShopItem shopItem : shopItems) {
                    if (shopItem.isSale()) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * A null shop is ignored entirely. The stamp is applied only when an earlier shop is being
     * replaced, so a first shop keeps the updated_time it arrived with. mShop is assigned before
     * the SKU loops, which read it back through this.mShop.
     */
    public void updateShopData(Shop shop, boolean doCashe) {
        if (shop != null) {
            if (this.mShop != null) {
                // Epoch seconds, the same unit that getSaleTimeLeft subtracts from.
                shop.setUpdatedTime(new Date().getTime()/1000);
            }
            this.mShop = shop;
            // Hint SKUs come first, then vip SKUs; ads-off items are not included. For example, 3
            // hints and 2 vip items give 5 SKUs.
            List<String> skus = new ArrayList<>();
            for (Shop.ShopItemsSet.ShopItem shopItem : this.mShop.getItemsCommon().getHints()) {
                skus.add(shopItem.getId());
            }
            for (Shop.ShopItemsSet.ShopItem shopItem : this.mShop.getItemsCommon().getVip()) {
                skus.add(shopItem.getId());
            }
            InAppManager.getInstance().getProductsPrices(skus);
            if (doCashe) {
                // storeShopData writes key 3, the key retrieveData reads.
                SmappsScanwords.getDataBaseManager().storeShopData(shop);
            }
            SmappsScanwords.getEventBus().dispatch(new SimpleEvent(MainDataManager.EVENT_SHOP_DATA_UPDATE));
        }
    }

    static public enum ShopProductType {
        SUBSCRIPTION,
        HINTS,
        ADS_OFF,
        MINI_SHOP
    }

    /**
     * The whole catalog as received and stored. It is Serializable with a fixed serialVersionUID,
     * so changing that value would make a previously stored shop fail to deserialize.
     */
    static public class Shop implements Serializable {

        @SerializedName("items_common")
        private final ShopItemsSet itemsCommon;
        @SerializedName("items_sale")
        private final ShopItemsSet itemsSale;

        /**
         * This field has no annotation, so Gson reads it from the JSON key named after the field.
         */
        private final SaleData sale;

        /**
         * Seconds since the epoch. The constructor resets it to 0, so the value comes from JSON,
         * from the stored copy, or from the stamp in updateShopData.
         */
        @SerializedName("updated_time")
        private long updatedTime = 0;

        private static final long serialVersionUID = -1176298582371777763L;

        public Shop(ShopItemsSet itemsCommon, ShopItemsSet itemsSale, SaleData sale) {
            super();
            updatedTime = 0;
            this.itemsCommon = itemsCommon;
            this.itemsSale = itemsSale;
            this.sale = sale;
        }

        public ShopItemsSet getItemsCommon() {
            return itemsCommon;
        }

        public ShopItemsSet getItemsSale() {
            return itemsSale;
        }

        public SaleData getSale() {
            return sale;
        }

        public long getUpdatedTime() {
            return updatedTime;
        }

        public void setUpdatedTime(long updatedTime) {
            this.updatedTime = updatedTime;
        }

        /**
         * The hints and vip lists have no annotation and are matched by field name, while adsOff
         * is read from "ads_off".
         */
        static public class ShopItemsSet implements Serializable {

            private final List<ShopItem> hints;
            private final List<ShopItem> vip;

            @SerializedName("ads_off")
            private final List<ShopItem> adsOff;

            private static final long serialVersionUID = -2770942828674933010L;

            public ShopItemsSet(List<ShopItem> hints, List<ShopItem> vip, List<ShopItem> adsOff) {
                super();
                this.hints = hints;
                this.vip = vip;
                this.adsOff = adsOff;
            }

            public List<ShopItem> getAdsOff() {
                return adsOff;
            }

            public List<ShopItem> getHints() {
                return hints;
            }

            public List<ShopItem> getVip() {
                return vip;
            }

            /**
             * A purchasable product whose id is the SKU sent for price lookup. All fields except
             * section are fixed at construction or by Gson.
             */
            static public class ShopItem implements Serializable {

                private final String id;
                private final String name;
                private final String description;

                /**
                 * The annotation is needed because "default" is a Java keyword and cannot be used
                 * as the field name.
                 */
                @SerializedName("default")
                private final boolean defaultItem;

                private final boolean visible;
                private final boolean sale;

                private final int sort;
                /**
                 * This field is not set by the constructor, so it is 0 until setSection is called
                 * or Gson fills it from a matching key.
                 */
                private int section;

                @SerializedName("icon_name")
                private final String iconName;

                @SerializedName("vip_cross_new")
                private final int vipScanwordsNew;
                @SerializedName("vip_cross_archive")
                private final int vipScanwordsArchive;
                @SerializedName("vip_day")
                private final int vip_day;

                @SerializedName("mini_shop")
                private final boolean miniShop;

                @SerializedName("success_message")
                private final String successMessage;

                @SerializedName("success_message_restored")
                private final String successMessageRestored;

                private static final long serialVersionUID = -1697317095487755238L;

                public ShopItem(String id, String name, String description, String successMessage,
                                String successMessageRestored, boolean defaultItem, boolean visible, boolean sale, boolean miniShop, int sort,
                                int vipScanwordsNew, int vipScanwordsArchive, String iconName, int vip_day) {
                    super();
                    this.id = id;
                    this.name = name;
                    this.description = description;
                    this.successMessage = successMessage;
                    this.successMessageRestored = successMessageRestored;
                    this.defaultItem = defaultItem;
                    this.visible = visible;
                    this.sale = sale;
                    this.miniShop = miniShop;
                    this.sort = sort;
                    this.iconName = iconName;
                    this.vipScanwordsNew = vipScanwordsNew;
                    this.vipScanwordsArchive = vipScanwordsArchive;
                    this.vip_day = vip_day;
                }
                public String getDescription() {
                    return description;
                }

                public String getIconName() {
                    return iconName;
                }

                public String getId() {
                    return id;
                }
                public String getName() {
                    return name;
                }
                public int getSection() {
                    return section;
                }

                public int getSort() {
                    return sort;
                }

                public String getSuccessMessage() {
                    return successMessage;
                }

                public String getSuccessMessageRestored() {
                    return successMessageRestored;
                }
                public int getVipDay() {
                    return vip_day;
                }

                public int getVipScanwordsArchive() {
                    return vipScanwordsArchive;
                }

                public int getVipScanwordsNew() {
                    return vipScanwordsNew;
                }

                public boolean isDefaultItem() {
                    return defaultItem;
                }

                public boolean isMiniShop() {
                    return miniShop;
                }

                public boolean isSale() {
                    return sale;
                }

                public boolean isVisible() {
                    return visible;
                }

                public void setSection(int section) {
                    this.section = section;
                }
            }
        }

        /**
         * Holds the sale's remaining seconds as measured at the shop's updatedTime.
         */
        static public class SaleData implements Serializable {
            @SerializedName("time_left")
            private final long saleTimeLeft;

            private static final long serialVersionUID = 5925859866820118892L;

            /**
             * The boxed Long is unboxed into a primitive field, so passing null throws a
             * NullPointerException.
             */
            public SaleData(Long saleTimeLeft) {
                super();
                this.saleTimeLeft = saleTimeLeft;
            }

            public long getSaleTimeLeft() {
                return saleTimeLeft;
            }
        }
    }
}
