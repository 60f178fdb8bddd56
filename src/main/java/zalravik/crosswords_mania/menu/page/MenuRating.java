/*
 * Shows the scanword rating screen: the player's total score, week score and place, a two-page
 * pager ranking all players or friends, and login buttons for users who are not authorised. Each
 * page is a RatingTabFragment that, on view creation and on every EVENT_RATING_UPDATE, reads a
 * list from MainDataManager, puts a winners placeholder row in front, tags rows with sections and
 * hands them to RatingBaseAdapter for a sticky-header list. The adapter builds its headers from
 * each row's section number: 0 for last week's winners, 1 for the first 30 players, 2 for the rest
 * and 3 for the user's own place, which it appends at the end. The outer fragment and the tab
 * fragments share static fields: updScore assigns timerView, the countdown started in setAdapter
 * writes to it, and onDestroy cancels the shared countDownTimer. RatingItemsAdapter is a separate
 * sectioned adapter that splits its rows at the first gap in place numbers.
 */
package zalravik.crosswords_mania.menu.page;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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

import zalravik.crosswords_mania.QustomDialog;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.event.Event;
import zalravik.crosswords_mania.event.EventListener;
import zalravik.crosswords_mania.com.CircleImageView;
import zalravik.crosswords_mania.com.CustomSwipeRefreshLayout;
import zalravik.crosswords_mania.datamanager.ClassSerializable.RatingDataManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.etc.CustomFragment;
import zalravik.crosswords_mania.etc.PhoneMemory;
import zalravik.crosswords_mania.etc.Utils;
import zalravik.crosswords_mania.menu.ArraySectionedListAdapter;
import zalravik.crosswords_mania.menu.FirstAuthActivity;
import zalravik.crosswords_mania.menu.MainMenuActivity;
import zalravik.crosswords_mania.network.MainNetworkManager;
import zalravik.crosswords_mania.network.socialnetworks.SocialNetworkManager;
import zalravik.crosswords_mania.stickylistheaders.StickyListHeadersAdapter;
import zalravik.crosswords_mania.stickylistheaders.StickyListHeadersListView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Of the ActionBar and sticky-header callbacks implemented here, only onTabReselected does
 * anything; the rest have empty bodies.
 */
public class MenuRating extends CustomFragment implements ActionBar.TabListener,AdapterView.OnItemClickListener,StickyListHeadersListView.OnHeaderClickListener,StickyListHeadersListView.OnStickyHeaderChangedListener,StickyListHeadersListView.OnStickyHeaderOffsetChangedListener { 		
	/**
	 * Host activity of the most recent view; set in onCreateView and cleared in onDestroy, so
	 * getRatingActivity returns null before the first view and after destruction.
	 */
	private static Activity sActivity = null;

    /**
     * Both sticky-header callbacks are left empty; header text comes only from
     * RatingBaseAdapter.getHeaderView.
     */
    @Override
    @TargetApi(11)
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {

    }

    @Override
    @TargetApi(11)
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {

    }

    /**
     * Flat adapter for StickyListHeadersListView whose rows carry a section number; headers and
     * the SectionIndexer both come from mSectionIndices, the start index of each run of equal
     * sections. It expects a non-empty list already ordered by section, as
     * RatingTabFragment.setAdapter builds it, and appends the user's own row itself.
     */
    public static class RatingBaseAdapter extends BaseAdapter implements SectionIndexer,StickyListHeadersAdapter {
        class ViewHolder {
            TextView question_text;
            TextView empty_text;
            ImageView question_image;
            LinearLayout letters;
            LinearLayout item_questtext;
            ImageView comlite_item;
            RatingDataManager.UsersRating usersRating;

        }
        /**
         * Kept in the header view's tag so a recycled header skips findViewById; only text is
         * filled.
         */
        class HeaderViewHolder {
            TextView text;
            TextView action;
        }
        /**
         * The rows as shown; the caller's list is kept by reference, so the own-place row added in
         * the constructor also lands in that list.
         */
        List<RatingDataManager.UsersRating> itemsAllListData ;
        /**
         * Last week's winners; the winners panel is filled only when this holds exactly three
         * entries.
         */
        List<RatingDataManager.UsersRating> week_itemsAllListData ;
        /**
         * Start index of each section run, e.g. {0, 1, 31, 46} for the placeholder, 45 players and
         * an own-place row.
         */
        private int[] mSectionIndices;
        /**
         * The user's own rating from getPrevMyCross; when non-null it is tagged section 3 and
         * appended as the last row.
         */
        private RatingDataManager.UsersRating itemsMy ;
        /**
         * First character of each run's section number, e.g. '0', '1', '2', '3', handed out by
         * getSections.
         */
        private Character[] mSectionLetters;
        private LayoutInflater mInflater;
        private final Context mContext;
        /**
         * Place numbers shown in the "Мой круг" header; both are filled by getSectionIndices and
         * stay 0 when no row lies past index 30.
         */
        private int my_grooup_start_id = 0;
        private int my_grooup_last_id = 0;
        private int c_openqu=0;

        public RatingBaseAdapter(Context context, List<RatingDataManager.UsersRating> list,List<RatingDataManager.UsersRating> week_list) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            itemsAllListData = list;
            week_itemsAllListData = week_list;
            itemsMy = MainDataManager.getInstance().getRatingDataManager().getPrevMyCross();

            // Tagging it 3 before the add keeps it out of the run of section 2 rows, so it starts
            // its own run with the "Мое место" header.
            if( itemsMy!=null) {
                itemsMy.setSection(3);
                itemsAllListData.add(itemsMy);
            }

            // Order matters: getSectionIndices also fills my_grooup_start_id and
            // my_grooup_last_id, and getSectionLetters reads mSectionIndices.
            mSectionIndices = getSectionIndices();
            mSectionLetters = getSectionLetters();

        }
        /**
         * The count includes the placeholder winners row and any own-place row as well as the
         * players.
         */
        @Override
        public int getCount() {
            return itemsAllListData.size();
        }

        @Override
        public Object getItem(int i) {
            return itemsAllListData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Chooses the layout from the model's section: section 0 becomes the three-winner panel
         * and every other section a player row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = null;
            final RatingDataManager.UsersRating model = (RatingDataManager.UsersRating) getItem(position);
                            if (model.getSection() == 0) {
                                rowView = mInflater.inflate(R.layout.rating_user_winers_item_layout, parent, false);
                                // With any other winner count, or a null list, the panel stays as
                                // inflated, with no names filled in.
                                if (week_itemsAllListData != null&&week_itemsAllListData.size() == 3) {
                                    RatingDataManager.UsersRating winer = week_itemsAllListData.get(0);
                                    ((TextView) rowView.findViewById(R.id.winer_1_name)).setText(winer.getSocialUser().getUserName());
                                    ((TextView) rowView.findViewById(R.id.winer_1_score)).setText(winer.getUserScore());

                                    CircleImageView image = (CircleImageView) rowView.findViewById(R.id.winer_1_image);
                                    // A photo string longer than two characters is loaded from its
                                    // URL with the avatar as placeholder; null or shorter values
                                    // show the default avatar.
                                    if (null != winer.getSocialUser().getUserPhoto() && winer.getSocialUser().getUserPhoto().length() > 2)
                                        UrlImageViewHelper.setUrlDrawable(image, winer.getSocialUser().getUserPhoto(), R.drawable.avatar);
                                    else
                                        image.setImageResource(R.drawable.avatar);

                                    winer = week_itemsAllListData.get(1);
                                    ((TextView) rowView.findViewById(R.id.winer_2_name)).setText(winer.getSocialUser().getUserName());
                                    ((TextView) rowView.findViewById(R.id.winer_2_score)).setText(winer.getUserScore());

                                    image = (CircleImageView) rowView.findViewById(R.id.winer_2_image);
                                    if (null != winer.getSocialUser().getUserPhoto() && winer.getSocialUser().getUserPhoto().length() > 2)
                                        UrlImageViewHelper.setUrlDrawable(image, winer.getSocialUser().getUserPhoto(), R.drawable.avatar);
                                    else
                                        image.setImageResource(R.drawable.avatar);


                                    winer = week_itemsAllListData.get(2);
                                    ((TextView) rowView.findViewById(R.id.winer_3_name)).setText(winer.getSocialUser().getUserName());
                                    ((TextView) rowView.findViewById(R.id.winer_3_score)).setText(winer.getUserScore());

                                    image = (CircleImageView) rowView.findViewById(R.id.winer_3_image);
                                    if (null != winer.getSocialUser().getUserPhoto() && winer.getSocialUser().getUserPhoto().length() > 2)
                                        UrlImageViewHelper.setUrlDrawable(image, winer.getSocialUser().getUserPhoto(), R.drawable.avatar);
                                    else
                                        image.setImageResource(R.drawable.avatar);

                                }
                            }
                            else {
                                rowView = mInflater.inflate(R.layout.rating_user_row_item_layout, parent, false);
                                if ( rowView != null) {
                                    LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.profile_item);
                                    LinearLayout body = (LinearLayout) rowView.findViewById(R.id.body_itemconteiner);
                                    TextView text = (TextView)rowView.findViewById(R.id.userNameLabel);

                                    text.setText(model.getSocialUser().getUserName());

                                    text = (TextView)rowView.findViewById(R.id.placeLabel);
                                    text.setText(model.getUserPlace() + " место");

                                            text = (TextView)rowView.findViewById(R.id.pointsLabel);
                                            // The score string is parsed as an int, so a
                                            // non-numeric score throws NumberFormatException; the
                                            // number and three forms of the noun go to
                                            // Utils.spellVariantForNumber.
                                            text.setText(model.getUserScore() + " "+ Utils.spellVariantForNumber(Integer.parseInt(model.getUserScore()),"очко","очка","очков"));

                                            CircleImageView image = (CircleImageView) rowView.findViewById(R.id.profile_image);

                                            String imgurl = model.getSocialUser().getUserPhoto();
                                            if(null!=imgurl&&imgurl.length()>2) {
                                                // A photo string that parses as an int goes to
                                                // PhoneMemory.generateAvatarBitmap instead of being
                                                // fetched; any other string of three or more
                                                // characters is loaded as a URL.
                                                if( isDigit(imgurl))
                                                    image.setImageDrawable(PhoneMemory.generateAvatarBitmap(mContext, imgurl));
                                                else
                                                UrlImageViewHelper.setUrlDrawable(image, imgurl, R.drawable.avatar);
                                            }
                                            else
                                                image.setImageResource(R.drawable.avatar);

                                            // The signed-in user's row gets the highlight colour,
                                            // matched by comparing getUserId with the auth user
                                            // id.
                                            if (model.getUserId().equals(MainNetworkManager.getInstance().getUserAuth().getUserId())) {
                                                layout.setBackgroundColor(mContext.getResources().getColor(R.color.rating_my_back_sel));
                                            }
                                            else {
                                                // Other rows alternate by place, not by position:
                                                // odd places such as 1 and 3 take one drawable and
                                                // even places the other.
                                                if (model.getUserPlace() % 2 ==  1)
                                                    layout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_under_white_text));
                                                else
                                                    layout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_under_white_dis_text));

                                    }

                                    // VIP users, with getUserVip above 0, also show the label and
                                    // the VIP body background on top of the place background.
                                    if (model.getUserVip() > 0) {
                                        TextView vipbut = ((TextView) rowView.findViewById(R.id.vip_label));
                                        vipbut.setVisibility(View.VISIBLE);
                                        body.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_vipback));
                                    }
                                    rowView.setClickable(true);
                                }
                            }


            return rowView;
        }

        /**
         * The header text depends on the section of the row at position, so any row in a run
         * yields the same header.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            final HeaderViewHolder holder;
            String text = "";
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = mInflater.inflate(R.layout.item_header, parent, false);
                holder.text = (TextView) convertView.findViewById(R.id.setLabel);

                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            final RatingDataManager.UsersRating model = itemsAllListData.get(position);
            if (model.getSection()==0){
               text = "Лидеры прошлой недели";
            }
            else if (model.getSection()==1) {
                text = "Лидеры текущей недели (1 - 30 место)";
            }
            else if (model.getSection()==2) {
                // Uses the place range found in getSectionIndices, e.g. "Мой круг (31 - 45 место)"
                // when places run 1 to 45.
                text = "Мой круг ("+my_grooup_start_id+" - "+my_grooup_last_id+" место"+")";
            }
            else if (model.getSection()==3)
                text = "Мое место" ;


            holder.text.setText(text);

            return convertView;
        }

        /**
         * Returns the run index, not the section number, so rows with equal ids share one sticky
         * header; with mSectionIndices {0, 1, 31, 46}, position 20 gives 1.
         */
        @Override
        public long getHeaderId(int position) {
            return getSectionForPosition(position);
        }


        /**
         * Out-of-range sections are clamped to the first or last run, e.g. section 9 with four
         * runs returns mSectionIndices[3]; an empty index array gives 0.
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
         * Finds the first run start beyond position and returns the run before it; positions in
         * the last run fall through to length - 1. Position 0 gives 0 because mSectionIndices[0]
         * is 0.
         */
        @Override
        public int getSectionForPosition(int position) {
            for (int i = 0; i < mSectionIndices.length; i++) {
                if (position < mSectionIndices[i]) {
                    return i - 1;
                }
            }
            return mSectionIndices.length - 1;
        }
       @Override
        public Object[] getSections() {
            return mSectionLetters;
        }

       /**
        * Returns -1 when the user is unauthorised or not found, else the user's row position.
        */
       public int getUserPosition() {
           int index = -1;
           if ( MainNetworkManager.getInstance().isUserAuthorised()) {
            for(RatingDataManager.UsersRating item:itemsAllListData  ) {
                // Matches on the social user id and skips rows that have no social user; the
                // result is a flat list position that setSelection can use directly.
                if( item.getSocialUser()!=null&&item.getSocialUser().getUserId().equals(MainNetworkManager.getInstance().getUserAuth().getUserSocialId())) {
                    index = itemsAllListData.indexOf(item);
                    break;
                }
            }
           }
           return index;
       }

        /**
         * Records index 0 and every index whose section differs from the previous row's, so
         * sections 0,1,1,2,3 give {0, 1, 3, 4}. At least one row is needed, because index 0 is
         * read first.
         */
        private int[] getSectionIndices() {
            ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
            int lastSection = itemsAllListData.get(0).getSection();
            sectionIndices.add(0);
            for (int i = 1; i < itemsAllListData.size(); i++) {
                if (itemsAllListData.get(i).getSection() != lastSection ) {
                    sectionIndices.add(i);
                }
                // The first row past index 30 sets the start place of the "my circle" header.
                // With the placeholder at index 0, index 31 is the first row of section 2.
                if  ( i > 30 && my_grooup_start_id ==0) {
                    my_grooup_start_id = itemsAllListData.get(i).getUserPlace();
                }
                // Overwritten on every row of section 2, so it ends as the place of the circle's
                // last row, not of the appended own-place row of section 3.
                if (itemsAllListData.get(i).getSection() == 2)
                    my_grooup_last_id = itemsAllListData.get(i).getUserPlace();
                lastSection = itemsAllListData.get(i).getSection();
            }
            // Unboxes into a plain int[], which the lookups in getPositionForSection and
            // getSectionForPosition index directly.
            int[] sections = new int[sectionIndices.size()];
            for (int i = 0; i < sectionIndices.size(); i++) {
                sections[i] = sectionIndices.get(i);
            }
            return sections;
        }

        private Character[] getSectionLetters() {
            Character[] letters = new Character[mSectionIndices.length];
            for (int i = 0; i < mSectionIndices.length; i++) {
                letters[i] = String.valueOf(itemsAllListData.get(mSectionIndices[i]).getSection()).charAt(0);
            }
            return letters;
        }

        public void clear() {
        }

        public void restore() {
        }


    }

    /**
     * Sectioned adapter that keeps rows in one section until the first jump in place numbers, and
     * puts the rest in a second one. Places 1, 2, 3, 57, 58 split at index 3 into the headers "1-3
     * место" and "57-58 место".
     */
    public static class RatingItemsAdapter extends ArraySectionedListAdapter<RatingDataManager.UsersRating> {

        private final List<RatingDataManager.UsersRating> objectsList;
        /**
         * Static, so it holds the value from the last row view inflated by any instance.
         */
        public static int sRowHeight = 0;
        private int rowsInFirstSection = 0;
        private int sectionsCount = 1;

        public RatingItemsAdapter(Context context, int textViewResourceId, List<RatingDataManager.UsersRating> objects) {
            super(context, textViewResourceId, objects);
            Log.v("MenuRating", "SetsAdapter");
            objectsList = objects;

            // Starts as one section holding every row; the loop changes this only when it finds a
            // gap.
            rowsInFirstSection = objectsList.size();
            for(int i=1;i< objectsList.size();i++){
                // A step greater than 1 between neighbouring places marks the split; the break
                // makes only the first gap count, and the row after the gap is tagged section 3.
                if(objectsList.get(i).getUserPlace() - objectsList.get(i-1).getUserPlace() > 1){
                    sectionsCount = 2;
                    rowsInFirstSection = 0 + i;
                    objectsList.get(i).setSection(3);
                    break;
                }
            }
        }

        @Override
        protected int getNumberOfSections() {
            return sectionsCount;
        }

        @Override
        protected int getNumberOfRowsInSection(int section) {
            // The second section gets the remainder, e.g. 5 rows split at 3 give 3 and 2.
            return section == 0 ? rowsInFirstSection : objectsList.size() - rowsInFirstSection;
        }

        @Override
        public RatingDataManager.UsersRating getItemInSectionAndRow(int section, int row) {
            // Maps a row of the second section back to its flat index, e.g. section 1, row 0 with
            // a split at 3 gives item 3.
            return section == 0 ? getItem(row) : getItem(rowsInFirstSection + row);
        }

        @Override
        protected View newSectionView(Context context, int section, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.header, parent, false);
        }

        @Override
        protected void bindSectionView(Context context, int section, View view) {
            // An empty list skips binding, since the header text reads objectsList.get(0).
            if ( view != null&&objectsList.size()>=1) {
                TextView header = (TextView) view
                        .findViewById(R.id.setLabel);
                // Setting a click listener makes the header view clickable, so taps on it are
                // taken by the header instead of reaching the list.
                header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                header = (TextView) view
                        .findViewById(R.id.setLabel);
                header.setTextColor( getContext().getResources().getColor(R.color.days_item_color));
                header.setBackgroundColor(getContext().getResources().getColor(R.color.item_listtop));
                // Each range uses the first and last places of its part: indices 0 and
                // rowsInFirstSection - 1, or rowsInFirstSection and the last index.
                if (section == 0 )
                    header.setText(objectsList.get(0).getUserPlace()+"-"+objectsList.get(rowsInFirstSection-1).getUserPlace() +" место");
                else
                    header.setText(objectsList.get(rowsInFirstSection).getUserPlace()+"-"+objectsList.get(objectsList.size()-1).getUserPlace() +" место");
            }
        }

        /**
         * All rows share one view type, so any recycled row view fits any row.
         */
        @Override
        protected int getViewTypeForRowInSection(int section, int row) {
            return 1;
        }

        /**
         * True only when Integer.parseInt accepts the whole string, e.g. "42" or "-7"; "4a" and
         * values beyond the int range give false.
         */
        private static boolean isDigit(String string) {
            try {
                Integer.parseInt(string);
            } catch (NumberFormatException nfe) {
                return false;
            }
            return true;
        }

        /**
         * Only inflates the row; bindRowViewInSection fills it from the item.
         */
        @Override
        protected View newRowViewInSection(Context context, int section, int row, ViewGroup parent) {

             View view = LayoutInflater.from(getContext()).inflate(R.layout.rating_user_row_item_layout, parent, false);
             sRowHeight=view.getHeight();

            return view;
        }

        /**
         * Fills a player row the same way as the player branch of RatingBaseAdapter.getView,
         * without the VIP marks; a null view is ignored.
         */
        private void buildRowView(View rowView, RatingDataManager.UsersRating model){
            if (rowView != null) {
                LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.profile_item);
                TextView text = (TextView)rowView.findViewById(R.id.userNameLabel);

                text.setText(model.getSocialUser().getUserName());

                text = (TextView)rowView.findViewById(R.id.placeLabel);
                text.setText(model.getUserPlace() + " место");

                final int CountScore = Integer.parseInt(model.getUserScore());
                text = (TextView)rowView.findViewById(R.id.pointsLabel);
                text.setText(model.getUserScore() + " "+ Utils.spellVariantForNumber(CountScore,"очко","очка","очков"));

                CircleImageView image = (CircleImageView) rowView.findViewById(R.id.profile_image);

                String imgurl = model.getSocialUser().getUserPhoto();
                if(null!=imgurl&&imgurl.length()>2) {
                    if( isDigit(imgurl))
                        image.setImageDrawable(PhoneMemory.generateAvatarBitmap(getContext(), imgurl));
                    else
                        UrlImageViewHelper.setUrlDrawable(image, imgurl, R.drawable.avatar);
                }
                else
                    image.setImageResource(R.drawable.avatar);

                if (model.getUserId().equals(MainNetworkManager.getInstance().getUserAuth().getUserId())) {
                    layout.setBackgroundColor(getContext().getResources().getColor(R.color.rating_my_back_sel));
                }
                else {
                    if (model.getUserPlace() % 2 ==  1)
                        layout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_under_white_text));
                    else
                        layout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.bg_under_white_dis_text));

                }

                rowView.setClickable(true);
            }
        }

        @Override
        protected void bindRowViewInSection(Context context, int section, int row, View view) {
            // Items that come back null leave the view unbound.
            RatingDataManager.UsersRating info = getItemInSectionAndRow(section, row);

            if ( info != null)
                buildRowView(view ,  info);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }

        /**
         * Returns the user's position counting header rows, or -1 when the user is unauthorised or
         * not in the list.
         */
        public int getUserPosition() {
            int index = -1;
            if ( MainNetworkManager.getInstance().isUserAuthorised()) {
                for(RatingDataManager.UsersRating item:objectsList  ) {
                    if( item.getSocialUser().getUserId().equals(MainNetworkManager.getInstance().getUserAuth().getUserSocialId())) {
                        // one header above a row of section 0, both above a row of section 1
                        index = objectsList.indexOf(item) + (objectsList.indexOf(item) < rowsInFirstSection ? 1 : this.sectionsCount);
                        break;
                    }
                }
            }
            return index;
        }
    }
	
	private View mMainView;

    /**
     * Kept so onDestroy can remove the same listener instance from the event bus.
     */
    private EventListener mUserInfoUpdateEventListener;
    private View mAuthButtons;
    private View mAuthConteiner;
    /**
     * Static so the refresh listener in onCreateView can call refreshComplete on it.
     */
    public static CustomSwipeRefreshLayout mSwipeRefreshLayout;
    private AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    private LinearLayout tab_menu;
    private ViewPager mViewPager;
    /**
     * These static views are reassigned on each updScore call; the countdown in RatingTabFragment
     * writes to timerView.
     */
    public static TextView timerView;
    public static TextView txt_myscore;
    public static TextView txt_myweekscore;
    public static TextView txt_myweekratepos;
    /**
     * One timer shared by both tab fragments: each setAdapter cancels the previous timer before
     * starting its own, and onDestroy cancels it.
     */
    public static CountDownTimer countDownTimer ;
    /**
     * Seconds still to display; the running timer decrements it once per tick instead of reading
     * millisUntilFinished.
     */
    public static long timeLeft = 0;

	/**
	 * Used by RatingBaseAdapter.getView to choose a generated avatar over a URL; true only when
	 * Integer.parseInt accepts the string.
	 */
	static private boolean isDigit(String string) {
		try {
			Integer.parseInt(string);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	public static Activity getRatingActivity() {
		return sActivity;
	}

	public MenuRating() {
        Log.v("MenuRating", "MenuShop constructor");
    }

	/**
	 * When authorised, scrolls the current page to the user's row; otherwise shows a dialog asking
	 * the user to sign in. The action is tracked in both cases.
	 */
	public void findUser() {
		boolean isAuth = MainNetworkManager.getInstance().isUserAuthorised();
		if(isAuth) {
            // The cast holds because every page made by AppSectionsPagerAdapter.getItem is a
            // RatingTabFragment.
            RatingTabFragment f = (RatingTabFragment) getVisibleFragment();
            f.scrolltoUser();
        }
		else {
			QustomDialog builder = new QustomDialog().QustomDialogFragmentSet(getActivity(), R.style.Theme_Scanword_style_dialog);
			builder.setTitle("Авторизация");
			builder.setMessage("Авторизуйтесь, чтобы участвовать в рейтинге.")
			       .setPositiveButton("OK", null);
			
			// The dialog goes through the activity's platform FragmentManager, not the support
			// manager used for the pager.
			builder.show(getActivity().getFragmentManager().beginTransaction(), null);			
		}

        SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "click_menu_rating_finduser");
	}

	/**
	 * Requests fresh rating data before the base class handles the opening.
	 */
	@Override
	public void fragmentOpened() {
		updateFragment();
		super.fragmentOpened();
	}

    /**
     * On a FragmentPagerAdapter, instantiateItem returns the fragment already added for that page
     * and creates one only if none exists.
     */
    public Fragment getVisibleFragment(){
        Fragment f = (Fragment) mAppSectionsPagerAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
        Log.v("MenuRating",f+" getVisibleFragment android:switcher:2131690018:"+mViewPager.getCurrentItem());
        if( f== null)
            f = null;
        return f;
    }

	/*
	 * LifeCycle
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		Log.v("MenuRating", " onCreateView  MenuRating");

        mMainView = inflater.inflate(R.layout.rating_menu_layout, container, false);

        // Runs before the pager is set up, so timerView is assigned before any tab fragment starts
        // its countdown.
        updScore();

        mAuthButtons = mMainView.findViewById(R.id.ratingAuthButtons);
        mAuthConteiner = mMainView.findViewById(R.id.ratingAuthConteiner);
        // The login block is shown only to unauthorised users; the EVENT_USER_INFO_UPDATE listener
        // below keeps this current.
        mAuthConteiner.setVisibility( MainNetworkManager.getInstance().isUserAuthorised() ? View.GONE : View.VISIBLE);

        Button btn =  ((Button) mMainView.findViewById(R.id.AuthButton));
        btn.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent's context is MainMenuActivity.instance, while the fragment itself
                // starts the activity.
                Intent myIntent = new Intent( MainMenuActivity.instance, FirstAuthActivity.class);
                startActivity(myIntent);
            }
        });
        mMainView.findViewById(R.id.findMeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findUser();
            }
        });
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getChildFragmentManager());

        // Set up the ViewPager, attaching the adapter.
        mViewPager = (ViewPager) mMainView.findViewById(R.id.rating_pager);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);

        mSwipeRefreshLayout = (CustomSwipeRefreshLayout) mMainView.findViewById(R.id.swipeRefreshLayout);
        if( mSwipeRefreshLayout != null) {
        }
        // A pull requests data, rereads the score labels and calls refreshComplete straight away,
        // without waiting for the request to finish.
        mSwipeRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                updateFragment(true);
                updScore();
                mSwipeRefreshLayout.refreshComplete();
            }
        });

        // tab_menu is assigned further down, but this listener runs only on a later page change,
        // by which time it is set.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Disable the button of the selected page, enable the other one.
                switch (position) {
                    case 0:
                        SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "menu_rating_all_enter");
                        ((Button)tab_menu.getChildAt(0)).setEnabled(false);
                        ((Button)tab_menu.getChildAt(1)).setEnabled(true);
                        break;
                    case 1:
                        SmappsScanwords.trackAction(SmappsScanwords.ActionType.USER_ACTION, "menu_rating_friends_enter");
                        ((Button)tab_menu.getChildAt(0)).setEnabled(true);
                        ((Button)tab_menu.getChildAt(1)).setEnabled(false);
                        break;
                    default:
                        break;
                }
            }
        });

        // Button 0 starts disabled to match the pager's initial page 0; onPageSelected then keeps
        // exactly one of the two buttons disabled.
        tab_menu = (LinearLayout) mMainView.findViewById(R.id.tab_menu);
        ((Button)tab_menu.getChildAt(0)).setEnabled(false);
        ((Button)tab_menu.getChildAt(0)).setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(0);
            }
        });
        ((Button)tab_menu.getChildAt(1)).setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewPager.setCurrentItem(1);
            }
        });

		// Published for getRatingActivity and cleared again in onDestroy.
		sActivity = getActivity();

        final Activity act  = MainMenuActivity.instance;

        // One listener serves all three login buttons and picks the social network from the
        // clicked view's id.
        View.OnClickListener authonclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if ( v.getId() == R.id.fbAuthButton)
                 MainNetworkManager.getInstance().loginInSocialNetwork(SocialNetworkManager.SocialNetwork.SOCIAL_NETWORK_FB, act, true);
            else if ( v.getId() == R.id.okAuthButton)
                MainNetworkManager.getInstance().loginInSocialNetwork(SocialNetworkManager.SocialNetwork.SOCIAL_NETWORK_OK, act, true);
            else if( v.getId() == R.id.vkAuthButton)
                MainNetworkManager.getInstance().loginInSocialNetwork(SocialNetworkManager.SocialNetwork.SOCIAL_NETWORK_VK,act, true);
            }
        };

        ((Button) mAuthButtons.findViewById(R.id.okAuthButton)).setOnClickListener(authonclick);
        ((Button) mAuthButtons.findViewById(R.id.fbAuthButton)).setOnClickListener(authonclick);
        ((Button) mAuthButtons.findViewById(R.id.vkAuthButton)).setOnClickListener(authonclick);

		// Events may arrive off the UI thread, so the visibility change is posted with
		// runOnUiThread; with no activity attached the event is dropped.
		mUserInfoUpdateEventListener = new EventListener()  
		{
			@Override
			public void onEvent(Event event)
			{
				if ( getActivity() != null)
					getActivity().runOnUiThread(new Runnable() {
			              @Override
			              public void run() {
         	                  boolean isAuthorized = MainNetworkManager.getInstance().isUserAuthorised();
                              mAuthConteiner.setVisibility( isAuthorized ? View.GONE : View.VISIBLE);
			              }
			        });
			}
		};
		
		// Paired with removeListener in onDestroy.
		SmappsScanwords.getEventBus().addListener("EVENT_USER_INFO_UPDATE", mUserInfoUpdateEventListener); 

		return mMainView;
	}
	
	@Override
	public void onStart() {
        Log.v("MenuRating", "onStart -------MenuShop------");
		super.onStart();
	}
	
	@Override
	public void onResume()
	{
        Log.v("MenuRating", "onResume -------MenuShop------");
		super.onResume();
	}
	
	@Override
	public void onPause() {
        Log.v("MenuRating", "onPause -------MenuShop------");
		super.onPause();
	}

    /**
     * Looks up the header views again and fills total score, week score and place from
     * MainDataManager's user data; called on view creation and on each pull-to-refresh.
     */
    public void updScore() {
        timerView = (TextView) mMainView.findViewById(R.id.reit_timer);

        txt_myscore = (TextView) mMainView.findViewById(R.id.txt_myscore);
        txt_myscore.setText(String.valueOf(MainDataManager.getInstance().getUserData().getScoreScanwords()));

        txt_myweekscore = (TextView) mMainView.findViewById(R.id.txt_myweekscore);
        txt_myweekscore.setText(String.valueOf(MainDataManager.getInstance().getUserData().getWeekUserScore()));

        txt_myweekratepos = (TextView) mMainView.findViewById(R.id.txt_myweekratepos);
        txt_myweekratepos.setText(String.valueOf(MainDataManager.getInstance().getUserData().getPlaceScanwords()));

    }

    @Override
    public void onStop() {
        Log.v("MenuRating", "onStop -------MenuShop------");
		super.onStop();
	}
	
	/**
	 * Clears the static activity reference and unregisters the listener, so the event bus no
	 * longer calls into this destroyed fragment.
	 */
	@Override
	public void onDestroy()	{
        Log.v("MenuRating", "onDestroy -------MenuShop------");

		sActivity = null;

		SmappsScanwords.getEventBus().removeListener("EVENT_USER_INFO_UPDATE", mUserInfoUpdateEventListener); 
		// the week's countdown shows in this page's view only
		if( countDownTimer != null)
			countDownTimer.cancel();

		super.onDestroy();
	}
	
	/**
	 * Requests data only when a connection exists; the activity is passed to hasNetworkConnection
	 * only for a user pull (isDown), and null otherwise.
	 */
	@Override
	public void updateFragment(boolean isDown) {
		boolean hasNetworkConnection = MainNetworkManager.getInstance().hasNetworkConnection((isDown)?this.getActivity():null);
		if (hasNetworkConnection)
			MainNetworkManager.getInstance().requestInfoWithCompleteBlock(4,getActivity(),null);

		super.updateFragment(isDown);
	}

    /**
     * A {@link android.support.v4.app.FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public static class AppSectionsPagerAdapter extends FragmentPagerAdapter {
        public AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem	(ViewGroup container, int position, Object object){
            super.destroyItem(container,position,object);
        }

        /**
         * Each of the two pages is a new RatingTabFragment told its list type through the
         * LIST_TYPE argument, which its onCreateView reads.
         */
        @Override
        public Fragment getItem(int i) {
            Fragment fragment = new RatingTabFragment();
            Bundle args = new Bundle();
            // Page 0 gets the common rating and every other position the friends rating.
            args.putSerializable("LIST_TYPE",(i == 0)? RatingDataManager.RatingType.SCANWORD_COMMON:RatingDataManager.RatingType.SCANWORD_FRIENDS);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "СРЕДИ ВСЕХ";
                case 1:
                    return "СРЕДИ ДРУЗЕЙ";
            }
            // Fallback title for positions past the two named pages.
            return "Section " + (position + 1);
        }

        /**
         * Collects every object instantiateItem returns; being a HashSet, it keeps one entry per
         * fragment.
         */
        private Set<Object> fragments = new HashSet<Object>();

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj =  super.instantiateItem(container, position);
            fragments.add(obj);
            return obj;
        }

    }

    /**
     * One rating page: it reads its type from LIST_TYPE, registers for EVENT_RATING_UPDATE and
     * rebuilds its adapter from MainDataManager on view creation and on each event.
     */
    public static class RatingTabFragment extends Fragment {
        private EventListener mRatingUpdateEventListener;
        private RatingDataManager.RatingType mListType;
        private RatingBaseAdapter mAdapterRating = null;
        private View mView;

        private StickyListHeadersListView mListViewEx = null;

        /**
         * Builds the sectioned list and restarts the week countdown. An empty or null list builds
         * nothing; the friends page then shows the empty label instead.
         */
        private void setAdapter(){
            List<RatingDataManager.UsersRating> list = null;
            if (mListType == RatingDataManager.RatingType.SCANWORD_COMMON) {
                list = MainDataManager.getInstance()
                        .getRatingDataManager()
                        .getCommonRating();
            } else {
                list = MainDataManager.getInstance()
                        .getRatingDataManager()
                        .getFriendsRating();
            }

            if(list != null && list.size() != 0) {
                mListViewEx.setVisibility(View.VISIBLE);
                mView.findViewById(R.id.ratingEmptyLabel).setVisibility(View.GONE);


                List<RatingDataManager.UsersRating> listt = new ArrayList<RatingDataManager.UsersRating>();
                // placeholder row for the last week's winners header
                listt.add(new RatingDataManager.UsersRating(0, "","", null,0));
                for(int i=0;i<list.size();i++) {
                    // List indices 0 to 29 become section 1 and the rest section 2, so 45 players
                    // take adapter positions 1 to 30 and 31 to 45 after the placeholder.
                    // setSection changes the objects held by the data manager itself.
                    if( i >= 30)
                        list.get(i).setSection(2);
                    else
                       list.get(i).setSection(1);
                    listt.add(list.get(i));
                }

                List<RatingDataManager.UsersRating> week_testlist = MainDataManager.getInstance()
                        .getRatingDataManager()
                        .getOldWeekWinersRating();

                mAdapterRating = new RatingBaseAdapter(getActivity(), listt,week_testlist);
                mListViewEx.setAdapter(mAdapterRating);

                // The timeout is in seconds; a value of 90 gives a 90000 ms timer ticking every
                // 1000 ms.
                timeLeft = MainDataManager.getInstance().getRatingDataManager().getWeekTimeout();
                if( timeLeft >0) {
                    // Both pages call setAdapter, so cancelling first leaves a single timer
                    // writing to timerView.
                    if( countDownTimer != null)
                        countDownTimer.cancel();
                    countDownTimer = new CountDownTimer(timeLeft*1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // The counter is shown before it is decremented, so the first tick
                            // shows the full timeout; once it reaches 0 the text reads "Готово".
                            timerView.setText("Осталось: "+ ((timeLeft > 0)? Utils.secondsToMaxTimeTypeEx(timeLeft):"Готово") );
                            timeLeft --;

                        }

                        @Override
                        public void onFinish() {
                            timerView.setText("Готово");
                        }
                    }.start();
                }
            }
            else if( mListType == RatingDataManager.RatingType.SCANWORD_FRIENDS){
                // Only the friends page swaps in the empty label; an empty common list leaves the
                // views as they were.
                mListViewEx.setVisibility(View.GONE);
                mView.findViewById(R.id.ratingEmptyLabel).setVisibility(View.VISIBLE);
            }

        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
            mView = inflater.inflate(R.layout.rating_list_layout, container, false);

            // Set by AppSectionsPagerAdapter.getItem before the fragment is added.
            mListType = (RatingDataManager.RatingType)this.getArguments().getSerializable("LIST_TYPE");
            mRatingUpdateEventListener = new EventListener() {
                @Override
                public void onEvent(Event event) {
                    update();
                }
            };

            // Paired with removeListener in onDestroy.
            SmappsScanwords.getEventBus().addListener("EVENT_RATING_UPDATE", mRatingUpdateEventListener);

            mListViewEx = (StickyListHeadersListView) mView.findViewById(R.id.rating_list_ex);
            // Rows draw under the sticky header, and headers stay pinned while their run scrolls.
            mListViewEx.setDrawingListUnderStickyHeader(true);
            mListViewEx.setAreHeadersSticky(true);
            // Must follow the assignments of mView and mListViewEx, because setAdapter uses both.
            setAdapter();

            return mView;
        }

        /**
         * Rebuilds on the UI thread; nothing runs while the fragment has no activity, and a
         * NullPointerException during the rebuild is logged and dropped.
         */
        public void update() {
            if ( getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setAdapter();
                        } catch (NullPointerException e) {
                            Log.v("MenuRating", "update " +e);
                        }
                    }
                });
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // Stops rating events from reaching this destroyed page.
            SmappsScanwords.getEventBus().removeListener("EVENT_RATING_UPDATE", mRatingUpdateEventListener);
        }

        public void scrolltoUser() {
           // Puts the user's row at the top, under the sticky header: centred below the winners'
           // height, it was left under the list's bottom on a small screen.
           if (mAdapterRating != null&& mAdapterRating.getUserPosition() >= 0 ) {
                mListViewEx.setSelection(mAdapterRating.getUserPosition());
            }
      }

        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
            super.onSaveInstanceState(savedInstanceState);
            Log.v("MenuRating", "  onSaveInstanceState ");

        }

        @Override
        public void onStart() {
            super.onStart();
        }
    }


    /**
     * Of the ActionBar tab callbacks, only reselection acts: it moves the pager to the tab's
     * position.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
