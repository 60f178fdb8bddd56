/*
 * Turns a list of chat messages into rows for an Android list view. getView inflates a fresh row
 * for each message. It uses one layout for the local user's own messages (userId equal to myID)
 * and another for everyone else, then fills in name, text and time. The sender's avatar is not
 * taken from the message: it is looked up in the manager's current Tournament by comparing the
 * sender with the two player ids there. Avatars that parse as an int are drawn by
 * PhoneMemory.generateAvatarBitmap, other strings are loaded as image URLs, and short or missing
 * values fall back to the bundled default.
 */
package zalravik.crosswords_mania.chat_tour;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.etc.PhoneMemory;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.List;

public class ChatMessDataAdapter extends BaseAdapter {

    /************************
     * GENERATION CLASS ADAPTER
     ************************/

    Context ctx;
    LayoutInflater lInflater;
    /**
     * Id of the local user; messages whose userId equals it get the user2 layout and the tinted
     * background.
     */
    int myID = 0;
    TournametManeger mTournametManeger;
    private List<ChatMess> messChat;

    /**
     * The list is held by reference, so changes made by the caller show after
     * notifyDataSetChanged. tournametManeger must have myTournamentCurrent set before rows are drawn.
     */
    public ChatMessDataAdapter(Context context, List<ChatMess> messages, int myId, TournametManeger tournametManeger) {
        ctx = context;
        messChat = messages;
        myID = myId;
        mTournametManeger = tournametManeger;
        lInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return messChat.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return messChat.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids shift when messages are inserted before
        // existing ones.
        return position;
    }

    // пункт списка
    ChatMess getProduct(int position) {
        return ((ChatMess) getItem(position));
    }

    // вывод списка
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Starts as the recycled row, which is returned unchanged when the message is null; both
        // branches below replace it with a newly inflated row.
        View view = convertView;
        final LinearLayout bodyChatItem;
        final TextView labelUserName;
        final TextView labelMessView;
        final TextView labelTimeView;
        final ImageView imageAvatar;

        ChatMess p = getProduct(position);

        if (p != null) {
            // заполняем View в пункте списка данными
            if (p.userId == myID) {
                // The local user's own message uses the user2 layout, and since userId equals myID
                // here, the colour check below picks the tinted background.
                view = lInflater.inflate(R.layout.item_tournament_chat_user2, parent, false);
                bodyChatItem = (LinearLayout) view.findViewById(R.id.bodyChatItem);
                labelUserName = (TextView) view.findViewById(R.id.labelUserName);
                labelMessView = (TextView) view.findViewById(R.id.labelMessView);
                labelTimeView = (TextView) view.findViewById(R.id.labelTimeView);
                imageAvatar = (ImageView) view.findViewById(R.id.imageAvatar);
                labelUserName.setText(p.userName);
                labelMessView.setText(p.text);
                labelTimeView.setText(p.time);
                if (myID == p.userId) {
                    bodyChatItem.setBackgroundColor(ctx.getResources().getColor(R.color.item_tournament_chat_user_back));
                } else {
                    bodyChatItem.setBackgroundColor(Color.WHITE);
                }

                // Stays empty when the sender is neither player of the current tournament, which
                // leads to the default avatar below.
                String copyAvatar = "";


                // getUser_1 and getUser_2 return 0 for a missing player, so a message with userId
                // 0 matches an empty player slot and takes that slot's avatar, which is empty
                // unless set.
                if (
                        p.userId == mTournametManeger.myTournamentCurrent.getUser_1()
                        )
                {
                    copyAvatar = mTournametManeger.myTournamentCurrent.getUser_1_data().getAvatar();
                }
                else
                if (
                        p.userId == mTournametManeger.myTournamentCurrent.getUser_2()
                        )
                {
                    copyAvatar = mTournametManeger.myTournamentCurrent.getUser_2_data().getAvatar();
                }

                // Avatar strings of 2 characters or fewer count as missing: "12" shows the default
                // image, while "123" goes on to the digit check.
                if (copyAvatar!=null && copyAvatar.length()>2) {
                    // A whole-number string such as "105" is a built-in avatar drawn locally;
                    // anything that fails Integer.parseInt, including digit strings past the int
                    // range, is treated as a URL.
                    if (isDigit(copyAvatar)) {
                        // библиотечные
                        imageAvatar.setImageDrawable(PhoneMemory.generateAvatarBitmap(ctx, copyAvatar));
                    } else {
                        // Loads the image from the URL into the view, with R.drawable.avatar as
                        // the default drawable.
                        UrlImageViewHelper.setUrlDrawable(imageAvatar, copyAvatar, R.drawable.avatar);
                    }
                }
                else
                {
                    imageAvatar.setImageResource(R.drawable.avatar);
                }





            } else {
                // Messages from anyone else use the user1 layout; here userId differs from myID,
                // so the colour check below picks white.
                view = lInflater.inflate(R.layout.item_tournament_chat_user1, parent, false);
                bodyChatItem = (LinearLayout) view.findViewById(R.id.bodyChatItem);
                labelUserName = (TextView) view.findViewById(R.id.labelUserName);
                labelMessView = (TextView) view.findViewById(R.id.labelMessView);
                labelTimeView = (TextView) view.findViewById(R.id.labelTimeView);
                imageAvatar = (ImageView) view.findViewById(R.id.imageAvatar);
                labelUserName.setText(p.userName);
                labelMessView.setText(p.text);
                labelTimeView.setText(p.time);
                if (myID == p.userId) {
                    bodyChatItem.setBackgroundColor(ctx.getResources().getColor(R.color.item_tournament_chat_user_back));
                } else {
                    bodyChatItem.setBackgroundColor(Color.WHITE);
                }

                String copyAvatar = "";


                if (
                        p.userId == mTournametManeger.myTournamentCurrent.getUser_1()
                        )
                {
                    copyAvatar = mTournametManeger.myTournamentCurrent.getUser_1_data().getAvatar();
                }
                else
                if (
                        p.userId == mTournametManeger.myTournamentCurrent.getUser_2()
                        )
                {
                    copyAvatar = mTournametManeger.myTournamentCurrent.getUser_2_data().getAvatar();
                }

                if (copyAvatar!=null && copyAvatar.length()>2) {
                    if (isDigit(copyAvatar)) {
                        // библиотечные
                        imageAvatar.setImageDrawable(PhoneMemory.generateAvatarBitmap(ctx, copyAvatar));
                    } else {
                        UrlImageViewHelper.setUrlDrawable(imageAvatar, copyAvatar, R.drawable.avatar);
                    }
                }
                else
                {
                    imageAvatar.setImageResource(R.drawable.avatar);
                }





            }
        }
        // Null when the message at this position is null and no recycled row was passed in.
        return view;

    }// end of getView

    /**
     * True only if the whole string parses as a base-10 int, so a leading sign is accepted, while
     * "1a", blanks or values past Integer.MAX_VALUE are not.
     */
    private boolean isDigit(String number){
        try{
            Integer.parseInt(number);
            return true;
        }catch(NumberFormatException nfe){
            return false;
        }
    }
}
