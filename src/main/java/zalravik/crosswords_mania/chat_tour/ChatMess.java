/*
 * Plain holder for one chat message: its text, sender id, sender name, avatar and time string.
 */
package zalravik.crosswords_mania.chat_tour;

public class ChatMess {

    /************
     * COMMON CLASSES CREATE
     ************/
    public String text = "";
    public int userId = 0;
    public String userName = "";
    public String ava = "";
    public String time = "";


}
