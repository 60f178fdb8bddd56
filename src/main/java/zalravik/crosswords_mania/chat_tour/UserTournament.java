/*
 * Per-player tournament counters and profile data: name, avatar, score, hints used and the
 * open-later count. Getters and add methods treat a null field as its default and store that
 * default. addScore and addUsehint add to the running total, while addOpenLater stores the
 * argument in place of the old value.
 */
package zalravik.crosswords_mania.chat_tour;

import java.io.Serializable;

public class UserTournament  implements Serializable{

    private String name = "";  // Имя пользователя
    public String ava;             // Аватар
    private Integer score = 0;     // Всего ходов в турнире (учет попытки отгадывания слова)
    private Integer usehint = 0;   // Суммарно использовано подсказок в турнире (по полю)
    private Integer openLater = 0; // Ходов с разгаданными до контроля словами
    private String[] messData;

    /**
     * A missing array becomes a one-element array holding null, and that array is kept.
     */
    public String[] getMessData() {
        if(messData==null)
            messData = new String[1];
        return messData;
    }
// РАБОЧИЕ МЕТОДЫ

    public String getAvatar() {
        if(ava==null)
            ava = "";
        return ava;
    }

    public String getName() {
        if(name==null)
            name = "";
        return name;
    }

    public Integer getOpenLater() {
        if(openLater==null)
            openLater = 0;
        return openLater;
    }

    public Integer getUsehint() {
        if(usehint==null)
            usehint = 0;
        return usehint;
    }

    public Integer getScore() {
        if(score==null)
            score = 0;
        return score;
    }

    //--------------------------------------------

    public void addOpenLater(Integer newOpenLater)
    {
        if(openLater==null)
            openLater = 0;

        openLater = newOpenLater;
    }

    public void addUsehint(Integer newUsehint)
    {
        if(usehint==null)
            usehint = 0;

        // Unboxing means a null newUsehint throws NullPointerException; the same holds for
        // addScore.
        usehint = usehint+newUsehint;
    }

    public void addScore(Integer newScore)
    {
        if(score==null)
            score = 0;

        score = score+newScore;
    }
}
