/*
 * Shows the news feed as a list with sticky headers and turns each entry's action into navigation,
 * a link, a purchase or a login dialog. Building the view registers one listener for the news and
 * user-info events on the app's event bus, and both that listener and the first build call update.
 * update moves to the UI thread and fills the list once through setAdapter. setAdapter sorts the
 * loaded news by id, highest first, copies each entry with its date appended to the title, and
 * hands the copies to NewsBaseAdapter, which draws the rows and headers. mAdapter marks that the
 * list is filled: while it is non-null update does nothing, and onDestroy resets it.
 */
package zalravik.crosswords_mania.menu.page;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.event.Event;
import zalravik.crosswords_mania.event.EventListener;
import zalravik.crosswords_mania.com.CustomSwipeRefreshLayout;
import zalravik.crosswords_mania.datamanager.ClassSerializable.NewsDataManager;
import zalravik.crosswords_mania.datamanager.ClassSerializable.ShopDataManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.etc.CustomFragment;
import zalravik.crosswords_mania.CustomDialogBuilder;
import zalravik.crosswords_mania.inappbilling.in.InAppManager;
import zalravik.crosswords_mania.menu.MainMenuActivity;
import zalravik.crosswords_mania.network.MainNetworkManager;
import zalravik.crosswords_mania.network.socialnetworks.SocialNetworkManager;
import zalravik.crosswords_mania.stickylistheaders.StickyListHeadersListView;
import zalravik.crosswords_mania.stickylistheaders.StickyListHeadersAdapter;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment for the news page; the tab and click callbacks it implements are kept empty, and the
 * sticky-header offset callback does nothing.
 */
public class MenuNews  extends CustomFragment implements ActionBar.TabListener,
        AdapterView.OnItemClickListener,StickyListHeadersListView.OnHeaderClickListener,StickyListHeadersListView.OnStickyHeaderChangedListener,
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener{

    /**
     * Set by setAdapter only after the list has its adapter, and read by update and setAdapter to
     * skip rebuilding; the list itself is given mAdapter_news, never this object.
     */
    private ListAdapter mAdapter=null;
    private CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private StickyListHeadersListView news_list;
    /**
     * One listener object registered under two event names, so removal must pass this same
     * instance for each name.
     */
    private  EventListener mNewsUpdateEvent;
    private   View mMainView;
    public MenuNews() {
        Log.v("", "MenuShop constructor");
    }

    @Override
    public void updateFragment(boolean diologShowing) {
        // The activity is passed only for an explicit refresh, where diologShowing is true, and
        // null otherwise; the info request is sent only when this check reports a connection.
        if (MainNetworkManager.getInstance().hasNetworkConnection(diologShowing?getActivity():null))
        {
            MainNetworkManager.getInstance().requestInfoWithCompleteBlock(1,getActivity(),null);
        }
        super.updateFragment(diologShowing);
    }
    @Override
    public void fragmentOpened() {
        updateFragment();
        super.fragmentOpened();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mMainView=inflater.inflate(R.layout.fragment_menu_news, container, false);
        mSwipeRefreshLayout = (CustomSwipeRefreshLayout) mMainView.findViewById(R.id.swipeRefreshLayout);
        if(mSwipeRefreshLayout!=null)
        {

        }
        // The refresh indicator is ended as soon as updateFragment(true) returns, not when any
        // response arrives.
        mSwipeRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateFragment(true);
                mSwipeRefreshLayout.refreshComplete();
            }
        });
        // The same listener instance is registered for both events. onDestroy must remove that
        // exact instance to unregister it, so a view built again first drops the earlier one.
        if(mNewsUpdateEvent!=null)
        {
            SmappsScanwords.getEventBus().removeListener("EVENT_NEWS_UPDATE",mNewsUpdateEvent);
            SmappsScanwords.getEventBus().removeListener("EVENT_USER_INFO_UPDATE",mNewsUpdateEvent);
        }
        // update does its work on the UI thread itself, so this callback does not switch threads
        // before calling it.
        mNewsUpdateEvent=new EventListener() {
            @Override
            public void onEvent(Event event) {
                update();
            }
        };
        if(mNewsUpdateEvent!=null)
        {
            SmappsScanwords.getEventBus().addListener("EVENT_NEWS_UPDATE",mNewsUpdateEvent);
            SmappsScanwords.getEventBus().addListener("EVENT_USER_INFO_UPDATE",mNewsUpdateEvent);
        }
        news_list=(StickyListHeadersListView)mMainView.findViewById(R.id.news_list);
        news_list.a(20, news_list.getHeight()/4);
        news_list.setOnItemClickListener(this);
        news_list.setOnHeaderClickListener(MenuNews.this);
        news_list.setOnStickyHeaderChangedListener(MenuNews.this);
        news_list.setOnStickyHeaderOffsetChangedListener(MenuNews.this);

        news_list.setDrawingListUnderStickyHeader(true);
        news_list.setAreHeadersSticky(true);
        // This fills the list at once if news data is already loaded, without waiting for an
        // event; the new list has no adapter yet, also when the view is built again.
        mAdapter=null;
        update();
        return mMainView;
    }


    @Override
    public void onDestroy() {
        // Removes the listener from both event names, so events after destruction no longer reach
        // update on this fragment.
        if(mNewsUpdateEvent!=null){
            SmappsScanwords.getEventBus().removeListener("EVENT_NEWS_UPDATE",mNewsUpdateEvent);
            SmappsScanwords.getEventBus().removeListener("EVENT_USER_INFO_UPDATE",mNewsUpdateEvent);
        }
        // Clearing the marker lets a later update fill the list again.
        mAdapter=null;
        super.onDestroy();
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
    private boolean fadeHeader = true;

    @TargetApi (Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {

    }

    @TargetApi (Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
        if (fadeHeader && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        }
    }


    /**
     * Row adapter over the original news objects; setAdapter creates one only to set the mAdapter
     * marker. Unlike NewsBaseAdapter, it hides the action button when the user is already
     * authorised or already VIP.
     */
    public static class NewsItemsAdapter extends ArrayAdapter<NewsDataManager.News>  {
        private int mResourceId;
        public NewsItemsAdapter(Context context, int resId,Activity activity, List<NewsDataManager.News> newses) {
            super(context, resId, newses);
            mResourceId=resId;
        }

        /**
         * Inflates the row layout given to the constructor, using the parent for layout parameters
         * without attaching to it.
         */
        private View createRowView(ViewGroup parent)
        {
            return LayoutInflater.from(getContext()).inflate(mResourceId, parent, false);
        }

        /**
         * Turns an action code into the button label, with a generic label for any unknown code;
         * it is called only after the action was checked to be non-null.
         */
        private String actionToName(String action)
        {
            if(action.equals("issues"))
            {
                return "Перейти к сканвордам";
            }
            else if(action.equals("shop"))
            {
                return "Перейти в магазин";
            }
            else if(action.equals("follow_link"))
            {
                return "Перейти";
            }
            else if(action.equals("activate_premium"))
            {
                return "Активировать";
            }
            else if(action.equals("authorise"))
            {
                return "Авторизоваться";
            }

            return "Клик";
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as is, and rebuildView then overwrites every field it
            // shows.
            if (convertView == null) {
                convertView = createRowView(parent);
            }
            NewsDataManager.News news=getItem(position);
            rebuildView(convertView,news);
            return convertView;
        }
        /**
         * Records a tracking event named after the action, then opens menu 0 for issues, menu 1
         * for shop, or the news link in a viewer for follow_link; a null action does nothing.
         */
        private void doActionForNews(NewsDataManager.News news)
        {
            if (news.getAction()!=null)
            {
                SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_news_action_"+news.getAction());
               if(news.getAction().equals("issues"))
               {
                   if (MainMenuActivity.instance != null) {
                       MainMenuActivity.instance.openMenu(0);
                   }

               }
                else if(news.getAction().equals("shop"))
               {
                   if (MainMenuActivity.instance != null) {
                       MainMenuActivity.instance.openMenu(1);
                   }

               }
               else if(news.getAction().equals("follow_link"))
               {
                   if(news.getLink()!=null)
                   {
                       MainMenuActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.getLink())));
                   }

               }
                else if(news.getAction().equals("activate_premium"))
               {
               }
                else if(news.getAction().equals("authorise"))
               {
               }
            }
        }
        /**
         * Rebinds title, date, text, icon, button and divider on every call, since a recycled row
         * still holds the previous entry's values.
         */
        private void rebuildView(View view,final  NewsDataManager.News news)
        {
            ((TextView)view.findViewById(R.id.titleLabel)).setText(news.getTitle());
            ((TextView)view.findViewById(R.id.dateLabel)).setText(news.getDate());
            ((TextView)view.findViewById(R.id.newsText)).setText(news.getText());
            boolean hasAction=false;
            // An action counts only when it is non-empty and not already done: for example
            // "authorise" for a logged-in user, or "activate_premium" for a VIP, leaves hasAction
            // false and hides the button and divider.
            if(news.getAction()!=null&&!news.getAction().equals(""))
            {
                hasAction=true;
                if(news.getAction().equals("authorise")&&MainNetworkManager.getInstance().isUserAuthorised())
                {
                    hasAction=false;
                }
                else if(news.getAction().equals("activate_premium")&&MainDataManager.getInstance().getUserData().isVip())
                {
                    hasAction=false;
                }
            }
            // The button gets its text and listener only when an action remains, and is shown only
            // then. The divider line below follows the same flag.
            if(hasAction)
            {
                Button btn=(Button)view.findViewById(R.id.actionButton);
                btn.setText(actionToName(news.getAction()));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        doActionForNews(news);
                    }
                });
            }
            ImageView iconView=(ImageView)view.findViewById(R.id.newsIcon);
            // A null or empty image uses the app icon; otherwise the picture is loaded from its
            // URL with the app icon as the default drawable.
            if(news.getImage()==null||news.getImage().equals(""))
            {
                iconView.setImageResource(R.drawable.icon);
            }
            else
                UrlImageViewHelper.setUrlDrawable(iconView, news.getImage(), R.drawable.icon);
            if(hasAction)
            {
                view.findViewById(R.id.devideLine).setVisibility(View.VISIBLE);
            }
            else
                view.findViewById(R.id.devideLine).setVisibility(View.GONE);
            view.findViewById(R.id.actionButton).setVisibility(hasAction ? View.VISIBLE : View.GONE);
        }
    }
    /**
     * Fills the list only when the news data is loaded and the list is not filled yet; any
     * exception inside is logged and leaves mAdapter null, so the next update tries again.
     */
    private void setAdapter()
    {
        if (MainDataManager.getInstance().getNewsDataManager().getNews() != null &&mAdapter == null) {
            try {
                List<NewsDataManager.News>  dataList = MainDataManager.getInstance().getNewsDataManager().getNews();
                // Sorts the list returned by getNews in place, highest id first: ids 3, 7, 5
                // become 7, 5, 3.
                Collections.sort(dataList, new Comparator<NewsDataManager.News>() {
                    @Override
                    public int compare(NewsDataManager.News first, NewsDataManager.News second) {
                        return second.getId() - first.getId();
                    }
                });
                List<NewsDataManager.News>  summaryList=new ArrayList<>();
                for (int i=0;i<dataList.size();i++) {
                    NewsDataManager.News news=dataList.get(i);
                    // Each copy keeps every field except the title, which becomes "Title (date)",
                    // so the header built from it also shows the date while the sorted originals
                    // keep their titles.
                    NewsDataManager.News clonedNews=new NewsDataManager.News(news.getId(),news.getTitle()+" ("+news.getDate()+")",
                            news.getText(),news.getImage(),news.getDate(),news.getAction(),news.getLink(),news.getNewsHash());
                    summaryList.add(clonedNews);

                }
                // The adapter computes its sections in the constructor, which reads the first
                // entry, so an empty news list throws here and is caught below with mAdapter still
                // null.
                mAdapter_news=new NewsBaseAdapter(getContext(),summaryList);
                news_list.setAdapter(mAdapter_news);
                // The news shown now count as read, which clears the left panel's badge.
                MainDataManager.getInstance().getNewsDataManager().updateReadedNews();
                // The marker is assigned last, so a failure in any step above leaves it null and
                // the fill is retried on the next event.
                mAdapter = new NewsItemsAdapter(getActivity(), R.layout.item_news_row,getActivity(), dataList);
            }
            catch (Exception e){
                Log.w("MenuNews", "setAdapter " + e);
            }
        }
    }
    @Override
    public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {
    }
    @Override
    public void onTabSelected(ActionBar.Tab arg0, FragmentTransaction arg1) {
    }
    @Override
    public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {

    }

    /**
     * Runs on the UI thread and fills the list only when the view exists and is not filled yet; a
     * NullPointerException from setAdapter is only logged.
     */
    public void update() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (news_list != null && mAdapter==null) {
                    try {
                        setAdapter();
                    }catch (NullPointerException e){
                        Log.v("MenuNews", "update " + e);
                    }
                }
            }

        });

    }
    /**
     * The adapter actually attached to news_list; it holds the retitled copies, not the manager's
     * objects.
     */
    private NewsBaseAdapter mAdapter_news;
    /**
     * Adapter for the sticky-header list: each row shows an entry's text, icon and action button,
     * and each header shows its title. It also indexes sections by title for fast scrolling.
     */
    public class NewsBaseAdapter extends BaseAdapter implements SectionIndexer,StickyListHeadersAdapter {
        private final Context mContext;
        private List<NewsDataManager.News> newsListData;
        /**
         * Start positions of the sections in ascending order; the first is always 0.
         */
        private int[] mSectionIndices;
        /**
         * First character of the title at each section start, one per entry of mSectionIndices.
         */
        private Character[] mSectionLetters;
        private LayoutInflater mInflater;

        public NewsBaseAdapter(Context context,List<NewsDataManager.News> newsList ) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            newsListData = newsList;
            mSectionIndices = getSectionIndices();
            mSectionLetters = getSectionLetters();
        }
        public void restore(){

        }

        public void clear(){

        }

        /**
         * Starts a new section whenever a title does not contain the title that opened the current
         * section. Titles "A (x)", "A (x)", "B (y)" give starts 0 and 2. The list must not be
         * empty, since entry 0 is read first.
         */
        private int[] getSectionIndices() {
            ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
            String lastStringForHash=newsListData.get(0).getTitle();
            sectionIndices.add(0);
            for (int i = 1; i < newsListData.size(); i++) {
                if (!newsListData.get(i).getTitle().contains(lastStringForHash)) {
                    lastStringForHash=newsListData.get(i).getTitle();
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
         * An empty title at a section start throws StringIndexOutOfBoundsException here, which
         * setAdapter catches.
         */
        private Character[] getSectionLetters() {

            Character[] letters = new Character[mSectionIndices.length];
            for (int i = 0; i < mSectionIndices.length; i++) {

                letters[i] = newsListData.get(mSectionIndices[i]).getTitle().charAt(0);
            }
            return letters;
        }

        @Override
        public int getCount() {

            return newsListData.size();
        }

        @Override
        public Object getItem(int position) {
            return newsListData.get(position);
        }

        /**
         * Row ids are positions, while header ids come from news ids.
         */
        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Clamps an out-of-range section. With starts 0, 2, 5, section 7 becomes 2 and returns 5,
         * and section -1 becomes 0 and returns 0.
         */
        @Override
        public int getPositionForSection(int section) {
            if ( mSectionIndices.length == 0 ) {
                return 0;
            }

            if ( section >= mSectionIndices.length ) {
                section = mSectionIndices.length - 1;
            } else if ( section < 0 ) {
                section = 0;
            }
            return mSectionIndices[section];
        }

        /**
         * Returns the last section starting at or before the position. With starts 0, 2, 5,
         * position 3 stops at 5 and returns 1, and position 6 passes all and returns 2.
         */
        @Override
        public int getSectionForPosition(int position) {

            for ( int i = 0; i < mSectionIndices.length; i++ ) {
                if ( position < mSectionIndices[i] ) {
                    return i - 1;
                }
            }
            return mSectionIndices.length - 1;
        }

        @Override
        public Object[] getSections() {

            return mSectionLetters;
        }

        class ViewHolder {
            TextView text;
            Button button;
        }
        class HeaderViewHolder{
            TextView text;
            TextView action;
        }

        /**
         * Header ids are news ids, so rows get separate headers unless two entries share an id.
         */
        @Override
        public long getHeaderId(int position){
            return  newsListData.get(position).getId();
        }
        /**
         * Reuses a recycled header through its holder and sets only the title text, which already
         * carries the date appended in setAdapter.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent){
            HeaderViewHolder holder;
            if(convertView==null)
            {
                holder=new HeaderViewHolder();
                convertView=mInflater.inflate(R.layout.item_header, parent, false);
                holder.text=(TextView)convertView.findViewById(R.id.setLabel);
                convertView.setTag(holder);
            }else
            {
                holder=(HeaderViewHolder)convertView.getTag();
            }
            String headerText=newsListData.get(position).getTitle();
            holder.text.setText(headerText);
            return  convertView;
        }
        /**
         * Same labels as NewsItemsAdapter; unknown codes get the generic label.
         */
        private String actionToName(String action)
        {
            if(action.equals("issues"))
            {
                return "Перейти к сканвордам";
            }
            else if(action.equals("shop"))
            {
                return "Перейти в магазин";
            }
            else if(action.equals("follow_link"))
            {
                return "Перейти";
            }
            else if(action.equals("activate_premium"))
            {
                return "Активировать";
            }
            else if(action.equals("authorise"))
            {
                return "Авторизоваться";
            }

            return "Клик";
        }

        /**
         * Records a tracking event for any non-null action, then dispatches it. Issues and shop
         * open menus 0 and 1, follow_link opens the link, activate_premium starts a subscription
         * purchase, and authorise opens the login dialog. An unknown action is only tracked.
         */
        private void doActionForNews(NewsDataManager.News news)
        {
            if (news.getAction()!=null)
            {
                SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION,"click_news_action_" + news.getAction());
                if(news.getAction().equals("issues"))
                {
                    if (MainMenuActivity.instance != null) {
                        MainMenuActivity.instance.openMenu(0);
                    }

                }
                else if(news.getAction().equals("shop"))
                {
                    if (MainMenuActivity.instance != null) {
                        MainMenuActivity.instance.openMenu(1);
                    }

                }
                else if(news.getAction().equals("follow_link"))
                {
                    if(news.getLink()!=null)
                    {
                        MainMenuActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.getLink())));
                    }

                }
                else if(news.getAction().equals("activate_premium"))
                {
                    // Buys the default subscription item with the news page as purchase source;
                    // nothing happens when no such item exists or no main menu activity is
                    // present.
                    ShopDataManager.Shop.ShopItemsSet.ShopItem vip = MainDataManager.getInstance().getShopDataManager().getDefaultShopItemOfType(ShopDataManager.ShopProductType.SUBSCRIPTION);
                    if (vip != null && MainMenuActivity.instance != null)
                        InAppManager.getInstance().purchaseProduct(vip.getId(), MainMenuActivity.instance, InAppManager.PurchaseSource.NEWS);
                }
                else if(news.getAction().equals("authorise"))
                {
                    showAuthDialog();
                }
            }
        }
        /**
         * Builds the login dialog from a custom layout with three login buttons and a cancel
         * button that only closes it; the layout is inflated without a parent.
         */
        @SuppressLint("InflateParams")
        private void showAuthDialog()
        {
            LayoutInflater inflater = LayoutInflater.from(MainMenuActivity.instance);
            View addView = inflater.inflate(R.layout.dialog_auth_layout, null);
            CustomDialogBuilder alertDialog =new CustomDialogBuilder(MainMenuActivity.instance,R.style.Theme_Scanword_style_dialog)
                    .setTitle("Авторизироваться через:");

            alertDialog.setPositiveButton("Отмена",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            alertDialog.setCustomView(addView);
            // The shown dialog is kept so the button listener below can close it.
            final AlertDialog dialog=alertDialog.show();
            // Picks the social network from the pressed button's id and starts a login there, then
            // closes the dialog whichever button was pressed.
            View.OnClickListener onClickListener=new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(v.getId()==R.id.fbAuthButton)
                    {
                        MainNetworkManager.getInstance().loginInSocialNetwork(SocialNetworkManager.SocialNetwork.SOCIAL_NETWORK_FB,MainMenuActivity.instance,true);
                    }
                    else if(v.getId()==R.id.okAuthButton)
                    {
                        MainNetworkManager.getInstance().loginInSocialNetwork(SocialNetworkManager.SocialNetwork.SOCIAL_NETWORK_OK,MainMenuActivity.instance,true);
                    }
                    else if(v.getId()==R.id.vkAuthButton)
                    {
                        MainNetworkManager.getInstance().loginInSocialNetwork(SocialNetworkManager.SocialNetwork.SOCIAL_NETWORK_VK,MainMenuActivity.instance,true);
                    }
                    dialog.dismiss();
                }
            };
            ((Button)addView.findViewById(R.id.okAuthButton)).setOnClickListener(onClickListener);
            ((Button)addView.findViewById(R.id.fbAuthButton)).setOnClickListener(onClickListener);
            ((Button)addView.findViewById(R.id.vkAuthButton)).setOnClickListener(onClickListener);
        }
        /**
         * Reuses a recycled row through its holder, then sets text, icon, background and button
         * for this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_news_row, parent, false);
                holder.text = (TextView) convertView.findViewById(R.id.newsText);
                holder.button= (Button) convertView.findViewById(R.id.actionButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only the body text goes into the row; the title and date are shown by the header.
            holder.text.setText(newsListData.get(position).getText());
            final NewsDataManager.News news=newsListData.get(position);
            // The news picture, or the app icon when it has none (as in NewsItemsAdapter).
            ImageView iconView=(ImageView)convertView.findViewById(R.id.newsIcon);
            if(news.getImage()==null||news.getImage().equals(""))
                iconView.setImageResource(R.drawable.icon);
            else
                UrlImageViewHelper.setUrlDrawable(iconView, news.getImage(), R.drawable.icon);
            LinearLayout body=((LinearLayout)convertView.findViewById(R.id.body_news_item));
            // Odd ids get one background and other ids the other; for example id 7 gives
            // bg_under_white_text and id 8 the dis variant. Since Java's remainder of a negative
            // odd number is -1, a negative odd id also gets the second background.
            if(news.getId()%2==1)
            {
                body.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_under_white_text));
            }
            else {
                body.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_under_white_dis_text));
            }

            // Any non-empty action shows the button here, with no check of login or VIP state.
            boolean hasAction=false;
            if(news.getAction()!=null&&!news.getAction().equals(""))
            {
                hasAction=true;
            }
            if(hasAction)
            {
                // a recycled row may have had its button hidden
                holder.button.setVisibility(View.VISIBLE);
                holder.button.setText(actionToName(newsListData.get(position).getAction()));
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Reads the entry at click time through the captured position, which the
                        // recycled row's new listener replaces on each bind.
                        doActionForNews(newsListData.get(position));
                    }
                });
            }
            else
            {
                holder.button.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
