/*
 * Serializable record of one tournament: its difficulty, status, two player ids with per-player
 * UserTournament data, winner and stake level. Most fields are nullable boxed values, and the
 * getters turn null into a default (0, 1 for difficulty, an empty string, NONE, or a fresh
 * UserTournament) so callers need no null checks.
 */
package zalravik.crosswords_mania.chat_tour;

import java.io.Serializable;

public class Tournament implements Serializable {

    /************
     * COMMON CLASSES CREATE
     ************/
    public Integer id;                 // идентификатор турнира
    public Integer user_id_create;     // Кто запустил турнир
    public Integer diff;
    public Integer status;
    public Integer create_time;
    public Integer user_1;
    public Integer user_1_update;


    /**
     * If the field was set to null, an empty UserTournament is created and stored, so changes to
     * the returned object persist in this tournament.
     */
    public UserTournament getUser_1_data() {
        if(user_1_data==null)
            user_1_data = new UserTournament();
        return user_1_data;
    }

    /**
     * Gives an empty name when no first player id is set, even if user_1_data holds a name.
     */
    public String getUser_1_Name() {
        return user_1==null?"":getUser_1_data().getName();
    }

    public UserTournament user_1_data = new UserTournament();

    public Integer user_2;
    public Integer user_2_update;

    public UserTournament getUser_2_data() {
        if(user_2_data==null)
            user_2_data = new UserTournament();
        return user_2_data;
    }

    public String getUser_2_Name() {
        return user_2==null?"":getUser_2_data().getName();
    }

    public UserTournament user_2_data = new UserTournament();

    public Integer user_win;
    public String error_message;

    public String request;             // Запрос на создание очередной части

    public String nameTour;            // Наименование турнира (от ник пользователя)
    public Integer rateHint;           // Размер ставки

    /************
     * END COMMON CLASSES CREATE
     ************/

    // РАБОЧИЕ МЕТОДЫ

    public Tournament() {
    }

    /**
     * A missing difficulty counts as 1.
     */
    public Integer getDiff() {return diff==null?1:diff;}

    public String getErrorMessage() {return this.error_message;}

    public Integer getId() {
        return id==null?0:id;
    }

    public Integer getRateHint() {
        return rateHint==null?0:rateHint;
    }

    /**
     * Maps the stake level to its amount: levels 0 to 7 give 0, 5, 10, 25, 50, 100, 250 and 500,
     * so rateHint 3 gives 25; any other level gives 0.
     */
    public Integer getRateHintVal() {
        Integer r = 0;
        switch (getRateHint())
        {
            case 0: r=0; break;
            case 1: r=5; break;
            case 2: r=10; break;
            case 3: r=25; break;
            case 4: r=50; break;
            case 5: r=100; break;
            case 6: r=250; break;
            case 7: r=500; break;
        }
        return r;
    }

    public String getRequest() { return request==null?"":request;}

    /**
     * A stored status outside 0 to 6 throws ArrayIndexOutOfBoundsException.
     */
    public TournamentStatus getStatus() {
        // The number is the constant's position in TournamentStatus.
        return status==null?TournamentStatus.NONE:TournamentStatus.values()[status];
    }

    public Integer getUser_1() {
        return user_1==null?0:user_1;
    }

    public Integer getUser_2() {
        return user_2==null?0:user_2;
    }


}
