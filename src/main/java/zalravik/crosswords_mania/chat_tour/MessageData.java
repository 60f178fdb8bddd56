/*
 * Serializable holder for a message with a title, text and hints string.
 */
package zalravik.crosswords_mania.chat_tour;

import java.io.Serializable;

public class MessageData implements Serializable {
    public String title;
    public String text;
    public String hints;
}
