/*
 * Shows a shop screen: a sticky-header list of hint products plus a button that plays a rewarded
 * video for one free hint. setAdapter wraps the HINTS products between a premium-timer row
 * (section 1) and an app row (section 5), and ShopBaseAdapter draws each row and header from that
 * section number. A static CountDownTimer lowers the static timeLeft once per tick and tells the
 * current adapter to redraw its timer row. Listeners are registered on the app event bus in
 * onCreateView and removed in onDestroy; price and shop-data events rebuild the adapter on the UI
 * thread.
 */
package zalravik.crosswords_mania.menu.page;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import zalravik.crosswords_mania.AppGetActivity;
import zalravik.crosswords_mania.QustomDialog;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.event.Event;
import zalravik.crosswords_mania.event.EventListener;
import zalravik.crosswords_mania.com.CustomSwipeRefreshLayout;
import zalravik.crosswords_mania.datamanager.ClassSerializable.RatingDataManager;
import zalravik.crosswords_mania.datamanager.ClassSerializable.ShopDataManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.etc.AdsManager;
import zalravik.crosswords_mania.etc.CustomFragment;
import zalravik.crosswords_mania.etc.Utils;
import zalravik.crosswords_mania.inappbilling.in.InAppManager;
import zalravik.crosswords_mania.menu.MainMenuActivity;
import zalravik.crosswords_mania.network.MainNetworkManager;
import zalravik.crosswords_mania.stickylistheaders.StickyListHeadersAdapter;
import zalravik.crosswords_mania.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

public class MenuShop  extends CustomFragment implements AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener,
        StickyListHeadersListView.OnStickyHeaderChangedListener,
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {

    public static final int TYPE_ROW_TIMER_VIEW = 2;
    public static final int TYPE_ROW_SALE_VIEW = 3;
    public static final int TYPE_ROW_CANCEL_SUBSCRIPTION_VIEW = 4;
    public static final int TYPE_ROW_DESCRIPTION_VIEW = 5;

    /**
     * Root view inflated in onCreateView; the buy button, list and swipe layout are all looked up
     * inside it.
     */
    private View mMainView;
    private StickyListHeadersListView mListViewEx = null;
    /**
     * Replaced with a new instance on every setAdapter call, so the timer callbacks always reach
     * the adapter built last.
     */
    private ShopBaseAdapter mAdapterShop = null;

    CustomSwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Product category the list shows; onCreateView sets it to HINTS before the first setAdapter
     * call.
     */
    private ShopDataManager.ShopProductType mListType;

    /**
     * One listener object subscribed under two event names, so onDestroy has to remove it under
     * both names.
     */
    private EventListener mPriceUpdateEventListener;
    private EventListener mTimerEventListener;
    /**
     * Remaining premium time in seconds, static so ShopBaseAdapter.getView can read it; the
     * CountDownTimer lowers it by one on each tick.
     */
    public static long timeLeft;
    /**
     * Static, so a new fragment instance can cancel the timer started by an earlier one before
     * starting its own.
     */
    public static CountDownTimer countDownTimer = null;

    /**
     * Builds the list as [timer row, products..., app row] and installs a new adapter; if the data
     * manager returns null, the list keeps its previous adapter.
     */
    private void setAdapter() {
        List<ShopDataManager.Shop.ShopItemsSet.ShopItem>items = MainDataManager.getInstance().getShopDataManager().getShopItemsOfType(mListType);
        if (items != null) {
            List<ShopDataManager.Shop.ShopItemsSet.ShopItem> modify_items = new ArrayList<ShopDataManager.Shop.ShopItemsSet.ShopItem>();
            // Placeholder whose empty strings and zeros only carry a section number; section 1
            // makes the adapter draw the premium timer row for it.
            ShopDataManager.Shop.ShopItemsSet.ShopItem item = new ShopDataManager.Shop.ShopItemsSet.ShopItem("", "", "", "","", false, false, false,false, 0, 0, 0, "", 0);

            item.setSection(1);
            modify_items.add(item);
            for (int i = 0; i < items.size(); i++) {
                // Writes section 3 onto the product objects returned by the data manager, marking
                // them as buyable product rows and grouping them under one header. For 3 products
                // the sections become [1,3,3,3,5].
                items.get(i).setSection(3);
                modify_items.add(items.get(i));
            }

            // Second placeholder, in section 5, drawn by the adapter as the row that opens
            // AppGetActivity.
            ShopDataManager.Shop.ShopItemsSet.ShopItem open_rekl = new ShopDataManager.Shop.ShopItemsSet.ShopItem("", "", "","", "", false, false, false,false, 0, 0, 0, "", 0);
            open_rekl.setSection(5);
            modify_items.add(open_rekl);

            // The adapter derives its section indices in its constructor, so it needs this
            // non-empty list, which always has at least the two placeholders.
            mAdapterShop = new ShopBaseAdapter(getActivity(), modify_items);
            mListViewEx.setAdapter(mAdapterShop);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        android.util.Log.v("", " onCreateView  MenuShop");

        mMainView = inflater.inflate(R.layout.fragment_menu_shop, container, false);

        // Button in the fragment layout itself, outside the list, that starts the rewarded-video
        // offer.
        Button btn = (Button) mMainView.findViewById(R.id.buyButton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCellForOffer();
            }
        });


        mListViewEx = (StickyListHeadersListView) mMainView.findViewById(R.id.shop_list);
        mListViewEx.a(20,mListViewEx.getHeight()/4);

        mListViewEx.setOnItemClickListener(this);
        mListViewEx.setOnHeaderClickListener(this);
        mListViewEx.setOnStickyHeaderChangedListener(this);
        mListViewEx.setOnStickyHeaderOffsetChangedListener(this);
        mListViewEx.setDrawingListUnderStickyHeader(true);
        mListViewEx.setAreHeadersSticky(true);
        // Must be set before setAdapter below, which fetches products of this type.
        mListType = ShopDataManager.ShopProductType.HINTS;


        // Bus events are posted to the UI thread because the adapter's TextViews may only be
        // changed there; events that arrive before the adapter exists or after detachment are
        // ignored.
        mTimerEventListener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                if (getActivity() != null && mAdapterShop != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapterShop.updateTimerItems(true);
                        }
                    });
                }
            }
        };

        // Seconds of premium left for the user; the timer below gets timeLeft * 1000 milliseconds
        // with a 1000 ms tick.
        timeLeft = MainDataManager.getInstance().getUserData().lastVip();
        if (timeLeft > 0){
            // Stops a timer left over from an earlier instance so that only one of them decrements
            // the shared timeLeft.
            if (countDownTimer != null)
                countDownTimer.cancel();

            // Creating the CountDownTimer on the UI thread makes its onTick and onFinish run
            // there, which is where the adapter's views may be touched.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    countDownTimer = new CountDownTimer(timeLeft * 1000, 1000) {

                        // Passes true while time remains; when timeLeft reaches 1 it passes false,
                        // which hides the timer. Starting from 3: true (3→2), true (2→1), false
                        // (1→0).
                        public void onTick(long millisUntilFinished) {
                            if (timeLeft == 1)
                                mAdapterShop.updateTimerItems(false);
                            else
                                mAdapterShop.updateTimerItems(true);
                            timeLeft--;
                        }

                        // Makes sure the timer row is hidden at the end even if ticks were missed.
                        public void onFinish() {
                            mAdapterShop.updateTimerItems(false);
                        }
                    };
                    countDownTimer.start();

                }
            });
        }


        mPriceUpdateEventListener = new EventListener() {
            @Override
            public void onEvent(Event event) {
                update();
            }
        };

        // Listeners are registered before setAdapter so a price or shop update that arrives right
        // away still rebuilds the list.
        if (mTimerEventListener != null)
            SmappsScanwords.getEventBus().addListener("APPLICATION_TIMER_EVENT", mTimerEventListener);
        SmappsScanwords.getEventBus().addListener("EVENT_PRICE_UPDATE", mPriceUpdateEventListener);
        SmappsScanwords.getEventBus().addListener("EVENT_SHOP_DATA_UPDATE", mPriceUpdateEventListener);
        setAdapter();

        mSwipeRefreshLayout = (CustomSwipeRefreshLayout) mMainView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Ends the pull gesture at once; a pull does not reload any data.
                mSwipeRefreshLayout.refreshComplete();
            }
        });

        return mMainView;
    }

    /**
     * Refreshes the data before the base class handles the fragment opening.
     */
    @Override
    public void fragmentOpened() {
        updateFragment();
        super.fragmentOpened();
    }


    @Override
    public void updateFragment(boolean showIndicator) {
        // The activity is passed to the connection check only when an indicator is wanted, and
        // null otherwise; the request is sent only when the check passes.
        if (MainNetworkManager.getInstance().hasNetworkConnection(showIndicator ? getActivity() : null))
            MainNetworkManager.getInstance().requestInfoWithCompleteBlock(2, getActivity(), null);
        super.updateFragment(showIndicator);
    }

    /**
     * Called from the price and shop-data listeners; rebuilds the adapter on the UI thread and
     * does nothing once the fragment has no activity.
     */
    public void update(){
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        setAdapter();
                    } catch (NullPointerException e) {
                        android.util.Log.v("MenuShop", "update " + e);
                    }
                }
            });
        }

    }

    @Override
    public void onItemClick(AdapterView<?> a, View v, int position, long id) {

    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header,
                              int itemPosition, long headerId, boolean currentlySticky) {

    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header,
                                      int itemPosition, long headerId) {
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l,
                                            View header, int offset) {
    }

    /**
     * Rewarded-video flow: the entry is tracked, then the ads manager calls one of the overridden
     * callbacks below.
     */
    public void openCellForOffer() {
        SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "playscan_hints4video_video_enter");

        AdsManager.getInstance().showVideoOffer(getActivity(), new AdsManager.AdsEventsListener() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            // A hint is credited and a sync requested only here, after the finished video is
            // closed, and not in onComplete.
            @Override
            public void onCompleteClose() {
                super.onCompleteClose();
                MainDataManager.getInstance().addUserHints(1, false);
                MainNetworkManager.getInstance().requestSyncExec();
                SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "playscan_hints4video_video_shown");
            }

            // No video is available: the miss is tracked and an apology dialog is shown; its OK
            // button has no action of its own besides closing the dialog.
            @Override
            public void onNoAds() {
                super.onNoAds();
                SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "playscan_hints4video_video_nowshown");
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.Theme_Scanword_style_dialog);
                dialog.setMessage("Извините, сейчас у нас нет предложений для вас. Пожалуйста, попробуйте позже.").setPositiveButton("Ок", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                AlertDialog alert = dialog.create();
                alert.show();
            }
        }, "uus", false);
    }

    @Override
    public void onStart() {
        android.util.Log.v("", "onStart -------MenuShop------");
        super.onStart();
    }

    @Override
    public void onResume() {
        android.util.Log.v("", "onResume -------MenuShop------");
        super.onResume();
    }

    @Override
    public void onPause() {
        android.util.Log.v("", "onPause -------MenuShop------");
        super.onPause();
    }

    @Override
    public void onStop() {
        android.util.Log.v("", "onStop -------MenuShop------");
        super.onStop();
    }

    /**
     * Removes every bus listener added in onCreateView and cancels the shared countdown, so no
     * callback reaches this fragment's adapter afterwards.
     */
    @Override
    public void onDestroy() {
        android.util.Log.v("", "onDestroy -------MenuShop------");
        if (mTimerEventListener != null)
            SmappsScanwords.getEventBus().removeListener("APPLICATION_TIMER_EVENT", mTimerEventListener);
        if (countDownTimer != null)
            countDownTimer.cancel();

        SmappsScanwords.getEventBus().removeListener("EVENT_PRICE_UPDATE", mPriceUpdateEventListener);
        SmappsScanwords.getEventBus().removeListener("EVENT_SHOP_DATA_UPDATE", mPriceUpdateEventListener);
        super.onDestroy();
    }

    /**
     * Holds a context, item list and product type; the icon lookup is the part other code can use,
     * through its static getIconId.
     */
    public static class ShopItemsAdapter {
        private View premiumTimerItemView = null;
        private View saleItemView = null;
        private final ShopDataManager.ShopProductType mType;

        private final List<ShopDataManager.Shop.ShopItemsSet.ShopItem>objectsList;

        protected Activity mContext;

        public ShopItemsAdapter( Context context, int resource, List<ShopDataManager.Shop.ShopItemsSet.ShopItem> objects, ShopDataManager.ShopProductType type) {
            this.mContext=(Activity) context;
            this.objectsList = objects;
            mType = type;
        }

        /**
         * Maps an item's icon name to a drawable; for example "hint3" gives tip30 and "vip2" gives
         * year. A null or unknown name falls back on the product type: tip12 for HINTS, month1 for
         * any other type.
         */
        public static int getIconId(ShopDataManager.Shop.ShopItemsSet.ShopItem item, ShopDataManager.ShopProductType mType) {
            int iconId;
            String name = item.getIconName();
            if (name == null) {
                iconId = R.drawable.tip12;
                if (mType != ShopDataManager.ShopProductType.HINTS) {
                    iconId = R.drawable.month1;
                }
            } else {
                if (name.equals("hint5")) {
                    iconId = R.drawable.tip500;
                } else if (name.equals("hint4")) {
                    iconId = R.drawable.tip110;
                } else if (name.equals("hint3")) {
                    iconId = R.drawable.tip30;
                } else if (name.equals("hint2")) {
                    iconId = R.drawable.tip12;
                } else if (name.equals("hint1")) {
                    iconId = R.drawable.tip5;
                } else if (name.equals("vip2")) {
                    iconId = R.drawable.year;
                } else if (name.equals("vip1")) {
                    iconId = R.drawable.month1;
                } else {
                    iconId = R.drawable.month1;
                    if (mType == ShopDataManager.ShopProductType.HINTS) {
                        iconId = R.drawable.tip12;
                    }
                }
            }

            return iconId;

        }
    }

    /**
     * Adapter that draws each row by its section number (1 timer, 3 product, 5 app, any other a
     * disable row) and gives the sticky-header list its groups through section indices.
     */
    public static class ShopBaseAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer
    {

        /**
         * Height of the last header view handed out by getHeaderView, static so code outside the
         * adapter can read it; it stays 0 until a header has been laid out.
         */
        public static int sRowHeight = 0;
        List<ShopDataManager.Shop.ShopItemsSet.ShopItem> itemsAllListData;

        private final Context mContext;
        private LayoutInflater mInflater;


        /**
         * Index of the first item of each run of equal sections, built once in the constructor;
         * for sections [1,3,3,3,5] it is [0,1,4].
         */
        private int[] mSectionIndices;
        private Character[] mSectionLetters;

        /**
         * References to the title and timer TextViews of the last section-1 row inflated;
         * updateTimerItems writes into them and does nothing until one exists.
         */
        private TextView saleItemView = null;
        private TextView premiumTimerItemView = null;




        public ShopBaseAdapter(Context context, List<ShopDataManager.Shop.ShopItemsSet.ShopItem> objects) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            itemsAllListData = objects;
            mSectionIndices = getSectionIndices();
            mSectionLetters = getSectionLetters();
        }

        /**
         * Same mapping as ShopItemsAdapter.getIconId: known icon names get fixed drawables, while
         * a null or unknown name gets tip12 for HINTS and month1 for any other type.
         */
        public static int getIconId(ShopDataManager.Shop.ShopItemsSet.ShopItem item, ShopDataManager.ShopProductType mType) {
            int iconId;
            String name = item.getIconName();
            if (name == null) {
                iconId = R.drawable.tip12;
                if (mType != ShopDataManager.ShopProductType.HINTS) {
                    iconId = R.drawable.month1;
                }
            } else {
                if (name.equals("hint5")) {
                    iconId = R.drawable.tip500;
                } else if (name.equals("hint4")) {
                    iconId = R.drawable.tip110;
                } else if (name.equals("hint3")) {
                    iconId = R.drawable.tip30;
                } else if (name.equals("hint2")) {
                    iconId = R.drawable.tip12;
                } else if (name.equals("hint1")) {
                    iconId = R.drawable.tip5;
                } else if (name.equals("vip2")) {
                    iconId = R.drawable.year;
                } else if (name.equals("vip1")) {
                    iconId = R.drawable.month1;
                } else {
                    iconId = R.drawable.month1;
                    if (mType == ShopDataManager.ShopProductType.HINTS) {
                        iconId = R.drawable.tip12;
                    }
                }
            }

            return iconId;

        }

        /**
         * Scans for points where the section number changes and records the index where each new
         * run starts. The list must not be empty, because item 0 seeds the scan. A section number
         * that appears again later, after another run, starts a new group.
         */
        private int[] getSectionIndices() {
            ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
            int lastSection = itemsAllListData.get(0).getSection();
            sectionIndices.add(0);
            for (int i = 1; i < itemsAllListData.size(); i++) {
                if (itemsAllListData.get(i).getSection() != lastSection) {
                    lastSection = itemsAllListData.get(i).getSection();
                    sectionIndices.add(i);
                }
            }
            int[] sections = new int[sectionIndices.size()];
            for (int i = 0; i < sectionIndices.size(); i++) {
                sections[i] = sectionIndices.get(i);
            }
            return sections;
        }

        /**
         * Uses the first character of each group's section number as its letter, so sections 1, 3,
         * 5 give '1', '3', '5'; a two-digit section would only keep its first digit.
         */
        private Character[] getSectionLetters() {
            Character[] letters = new Character[mSectionIndices.length];
            for (int i = 0; i < mSectionIndices.length; i++) {
                letters[i] = String.valueOf(itemsAllListData.get(mSectionIndices[i]).getSection()).charAt(0);
            }
            return letters;
        }





        public void clear()
        {

        }

        public void restore()
        {

        }

        public int getCount() {
            return itemsAllListData.size();
        }

        public Object getItem(int position) {
            return itemsAllListData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }


        /**
         * Inflates a fresh view on every call and does not reuse convertView, so the listeners set
         * here always refer to the item at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ShopDataManager.Shop.ShopItemsSet.ShopItem object = itemsAllListData.get(position);

            View view = null;


            // Timer row: the two TextViews are stored on the adapter so the countdown callbacks
            // can update them later.
            if (object.getSection() == 1) {
                view = mInflater.inflate(R.layout.item_shop_premium_timer, parent, false);
                saleItemView = (TextView) view.findViewById(R.id.textView_title);
                premiumTimerItemView = (TextView) view.findViewById(R.id.textView_timer);


                saleItemView.setText("Больше вариантов");

                // A running premium shows the countdown right away; otherwise the timer text is
                // hidden and the default title remains.
                if (timeLeft > 0) {
                    updateTimerItems(true);
                } else {
                    saleItemView.setText("Больше вариантов");
                    premiumTimerItemView.setVisibility(View.GONE);
                }

                LinearLayout timerLayout =  (LinearLayout) view.findViewById(R.id.body_textviptimer);
                // A tap on the timer area opens a dialog describing premium access, shown through
                // the main menu activity's fragment manager.
                timerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        LayoutInflater inflater = LayoutInflater.from(mContext);

                        View v = inflater.inflate(R.layout.item_premium_description, null);

                        final QustomDialog fin_qustomDialogFragment = new QustomDialog().QustomDialogFragmentSet(mContext, R.style.Dialog);
                        fin_qustomDialogFragment.setTitle("Премиум доступ - это");
                        fin_qustomDialogFragment.setCancelable(true);
                        fin_qustomDialogFragment.setPositiveButton("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fin_qustomDialogFragment.dismiss();
                            }
                        });

                        fin_qustomDialogFragment.setCustomView(v);

                        fin_qustomDialogFragment.show(MainMenuActivity.instance.getFragmentManager().beginTransaction(), null);
                    }
                });

            } else {

                if (object.getSection() == 3) {
                    view = mInflater.inflate(R.layout.shop_item_row, parent, false);
                    if (view != null) {
                        final Button button = (Button) view.findViewById(R.id.buyButton);
                        TextView mItemNameLabel = (TextView) view.findViewById(R.id.itemNameLabel);

                        mItemNameLabel.setText(object.getName());

                        // Items with premium days show a "+N" label followed by one of three word
                        // forms, chosen by Utils.spellVariantForNumber from N; items without them
                        // hide the label.
                        if (object.getVipDay() > 0) {
                            TextView pItemNameVipday = (TextView) view.findViewById(R.id.vipday);
                            pItemNameVipday.setText("+" + object.getVipDay() + " " + Utils.spellVariantForNumber(object.getVipDay(), "день", "дня", "дней").toString());
                        } else {
                            TextView pItemNameVipday = (TextView) view.findViewById(R.id.vipday);
                            pItemNameVipday.setVisibility(View.GONE);
                        }

                        view.setClickable(true);
                        LinearLayout pSaleLabel = (LinearLayout) view.findViewById(R.id.sale_label);
                        // The sale badge is shown only if the item is on sale and sales are
                        // enabled in the shop data; if either check fails it is hidden.
                        pSaleLabel.setVisibility(!object.isSale() || !MainDataManager.getInstance().getShopDataManager().saleEnabled() ? View.GONE : View.VISIBLE);

                        ImageView pItemTypeImage = (ImageView) view.findViewById(R.id.itemTypeIcon);
                        // The icon is always looked up as a HINTS product, whatever the item's own
                        // kind.
                        pItemTypeImage.setBackgroundResource(getIconId(object, ShopDataManager.ShopProductType.HINTS));


                        // No click handler is attached when a cheat is detected, so the buy button
                        // then does nothing.
                        if (!SmappsScanwords.instance.isCheatDetected()) {
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The purchase starts only when a network connection is found,
                                    // while the click is tracked in both cases.
                                    if (MainNetworkManager.getInstance().hasNetworkConnection((Activity) mContext))
                                        InAppManager.getInstance().purchaseProduct(object.getId(), (Activity) mContext, InAppManager.PurchaseSource.SHOP);
                                    SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_menu_shop_buy_" + object.getId());
                                }
                            });
                        }

                        // An empty price string, meaning no price is known for this product, is
                        // shown as the "buy" label instead.
                        String purchasedPrice = InAppManager.getInstance().getPriceForProductId(object.getId());
                        if (purchasedPrice.equals("")) {
                            purchasedPrice = "купить";
                        }
                        purchasedPrice = purchasedPrice.equals("") ? "купить" : purchasedPrice;
                        if (purchasedPrice != null) {
                            button.setText(purchasedPrice);
                        }
                    }
                } else if (object.getSection() == 5) {

                    // App row: its button opens AppGetActivity and tracks the click.
                    view = mInflater.inflate(R.layout.shop_item_app_row, parent, false);

                    Button button_app = (Button) view.findViewById(R.id.appButton);
                    button_app.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent app_screen = new Intent(mContext, AppGetActivity.class);
                            mContext.startActivity(app_screen);
                            SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_menu_shop_app");
                        }
                    });
                } else {

                    // Rows of any other section reuse the product layout with a "disable" label;
                    // setAdapter itself only makes sections 1, 3 and 5.
                    view = mInflater.inflate(R.layout.shop_item_row, parent, false);

                    Button button = (Button) view.findViewById(R.id.buyButton);
                    button.setText("Отключить");


                }
            }
            return view;
        }

        /**
         * Shows the premium title and remaining time only if the user is VIP, a timer row exists
         * and state is true; at timeLeft 1 it switches back to the default title. With state false
         * it hides the timer, and in any other case it changes nothing.
         */
        public void updateTimerItems(boolean state) {
            if (saleItemView != null) {

            }

            boolean isPremium = MainDataManager.getInstance().getUserData().isVip();
             boolean isTimerCell = premiumTimerItemView != null;


            if (isPremium && isTimerCell && state) {

                saleItemView.setText("Премиум");
                premiumTimerItemView.setVisibility(View.VISIBLE);
                // Utils.secondsToMaxTimeType formats the remaining seconds for display.
                premiumTimerItemView.setText("Активен еще:" + (Utils.secondsToMaxTimeType(timeLeft)));


                if (timeLeft == 1){
                    saleItemView.setText("Больше вариантов");
                    premiumTimerItemView.setVisibility(View.GONE);
                }

                notifyDataSetChanged();
            } else {
                if (isTimerCell && !state) {
                    saleItemView.setText("Больше вариантов");
                    premiumTimerItemView.setVisibility(View.GONE);
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Items of one group share a header because the header id is the group index; with indices
         * [0,1,4], positions 1 to 3 all get id 1.
         */
        @Override
        public long getHeaderId(int position) {
            return getSectionForPosition(position);
        }

        @Override
        public Object[] getSections() {
            return mSectionLetters;
        }

        /**
         * Clamps the requested section to the valid range: with [0,1,4], section 7 gives position
         * 4 and section -1 gives 0; with no sections it returns 0.
         */
        @Override
        public int getPositionForSection(int section) {
            if (mSectionIndices.length == 0) {
                return 0;
            }

            if (section >= mSectionIndices.length) {
                section = mSectionIndices.length - 1;
            } else if (section < 0) {
                section = 0;
            }
            return mSectionIndices[section];
        }

        /**
         * Returns one less than the index of the first group that starts after position, or the
         * last group if none does. Position 2 with [0,1,4] stops at index 2 (2 < 4) and returns 1.
         */
        @Override
        public int getSectionForPosition(int position) {
            for (int i = 0; i < mSectionIndices.length; i ++) {
                if (position < mSectionIndices[i]) {
                    return i - 1;
                }
            }
            return mSectionIndices.length - 1;
        }

        /**
         * Reuses a header view when one is passed in, finding its TextView through the holder kept
         * in the view's tag, so the lookup runs only once per header view.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {

            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = mInflater.inflate(R.layout.item_header, parent, false);
                holder.text = (TextView) convertView.findViewById(R.id.setLabel);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            // The header text follows the section of the item at this position; sections 0 to 5
            // each have their own text and any other section gets the default text.
            ShopDataManager.Shop.ShopItemsSet.ShopItem item = itemsAllListData.get(position);
            String headerText = "Варианты доступа:";


            if (item.getSection() == 0) {
                headerText = "Варианты пакетов:";
            } else if (item.getSection() == 1) {
                headerText = "Премиум-доступ";
            } else if (item.getSection() == 2) {
                headerText = "Премиум-доступ – это";
            } else if (item.getSection() == 3) {
                headerText = "Подсказки";
            } else if (item.getSection() == 4) {
                headerText = "Рекламма";
            } else if (item.getSection() == 5) {
                headerText = "Подсказки бесплатно";
            }

            sRowHeight = convertView.getHeight();

            holder.text.setText(headerText);

            //return the view
            return convertView;
        }

        public int getUserPosition()
        {
            boolean authorised = MainNetworkManager.getInstance().isUserAuthorised();
            if ( authorised )
            {
                for(ShopDataManager.Shop.ShopItemsSet.ShopItem object : itemsAllListData)
                {
                }
            }
            return -1;
        }

        class ViewHolder {
            ImageView comlite_item;
            LinearLayout item_questtext;
            ImageView question_image;
            TextView question_text;
            TextView empty_text;
            LinearLayout letters;

            RatingDataManager.UsersRating usersRating;


        }

        class HeaderViewHolder {
            TextView text;
            TextView action;
        }
    }
}
