/*
 * Drives tournaments end to end with two players on one GameServer: the app's user, through the
 * tournament tab and the game activity, and Борис, an Opponent posting requests directly. Each
 * test gets a fresh server, menu and Борис. startedByMe and joinedByBoris build the shared
 * starting states. Tests check the tab's texts, the state kept by TournametManeger, and what the
 * server tells Борис when he asks. A game's result reaches the menu through returnResult, as when
 * Android closes the game.
 */
package zalravik.crosswords_mania.chat_tour;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;

import stubserver.GameServer;
import zalravik.crosswords_mania.QustomDialog;
import zalravik.crosswords_mania.R;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.menu.MainMenuActivity;
import zalravik.crosswords_mania.menu.skanwordsmenu.SkanwordsMenuIssuesList;
import zalravik.crosswords_mania.network.MainNetworkManager;
import zalravik.crosswords_mania.scanwordgame.SkanwordGameActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zalravik.crosswords_mania.chat_tour.TourTestSupport.*;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.await;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.pointAt;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.serve;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.startMenu;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.startServer;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.userId;

/**
 * The tournament tab and the tournament game, two players against the stand-in server: the app's user and
 * Борис, who talks to the server the way the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class TournamentTest {

    private GameServer server;
    private MainMenuActivity activity;
    private SkanwordsMenuIssuesList page;
    private Opponent boris;

    @Before
    public void setUp() throws Exception {
        // The server starts first because the menu talks to it; tourPage waits until the tab's
        // first list has arrived.
        server = startServer();
        activity = startMenu();
        page = tourPage(activity);
        // Борис logs in with his own device id, so the server gives him a separate user id and
        // key.
        boris = new Opponent(server, "Борис", "0102030405");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static TournametManeger manager() {
        return MainDataManager.getInstance().getTournametManeger(false);
    }

    /** The app's user loads the pack and creates "Кубок" (difficulty 1); Борис joins it; the user starts it. */
    private int startedByMe() throws Exception {
        // Builds on joinedByBoris, so the pack is loaded and Борис has already joined.
        int id = joinedByBoris();
        button(row(page, "Борис"), "Начать").performClick();
        // The move view appearing shows that the tab has taken in the started tournament.
        await(() -> page.getView().findViewById(R.id.moveTourView).isShown());
        return id;
    }

    /** The app's user loads the pack and creates "Кубок" (difficulty 1); Борис joins it. */
    private int joinedByBoris() throws Exception {
        loadPack(page);
        create(activity, page, "Кубок", 0, 0);
        await(() -> row(page, "Кубок") != null);
        // The server starts empty in each test, so the first tournament in this list is the user's
        // new request.
        int id = boris.tour("tournament_list", "type", "1").getTournament().get(0).getId();
        boris.tour("tournament_create", "type", "2", "idTour", "" + id, "currentTourId", "1");
        // The tab only learns of the join when its list is refreshed.
        pull(page);
        await(() -> button(row(page, "Борис"), "Начать") != null);
        return id;
    }

    /** A label of the list's row at this position, as its adapter draws it. */
    private static String label(ListView list, int position, int id) {
        // Building the row with a null convert view reads the adapter's label even if the row is
        // not laid out on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void loadedPackLetsTheUserCreateARequestThatOthersSee() throws Exception {
        // Before loading, the tab shows no pack name.
        assertEquals("не загружен", shown(page, R.id.labelTournamenName));
        loadPack(page);
        assertEquals("Турнир недели", shown(page, R.id.labelTournamenName));
        // Loading writes the pack into folder 900 under crosswordsDir.
        assertTrue(new File(SmappsScanwords.crosswordsDir, "900").isDirectory());

        // Difficulty button 2 and stake button 1: the server later reports difficulty 2 and a hint
        // stake of 5.
        create(activity, page, "Кубок", 2, 1);
        await(() -> row(page, "Кубок") != null);
        assertEquals("Заявка на турнир создан успешно", toast(page));
        assertFalse(page.getView().findViewById(R.id.btnCreateTournament).isShown());
        assertTrue(texts(row(page, "Кубок")).contains("ожидает..."));
        assertNull(button(row(page, "Кубок"), "Начать"));   // no opponent yet

        Tournament seen = boris.tour("tournament_list", "type", "1").getTournament().get(0);
        assertEquals("Кубок", seen.nameTour);
        assertEquals(2, (int) seen.getDiff());
        assertEquals(5, (int) seen.getRateHintVal());
        assertEquals(userId(), (int) seen.getUser_1());
        assertEquals(TournamentStatus.NONE, seen.getStatus());   // the stand-in's 0, an open request
        UserTournament creator = seen.getUser_1_data();
        creator.addOpenLater(2);
        creator.addOpenLater(3);   // the board's total, not a step
        // 2 then 3 leaves 3, not 5.
        assertEquals(3, (int) creator.getOpenLater());
    }

    @Test
    public void theCreatorStartsOnceAnOpponentJoined() throws Exception {
        int id = startedByMe();
        assertEquals("Ваш турнир начался", toast(page));
        // The current tournament has the user as player 1 and Борис as player 2.
        TournametItem current = manager().getTourCurrent();
        assertEquals(id, current.tourID);
        assertEquals(userId(), current.userID1);
        assertEquals(Integer.parseInt(boris.id), current.userID2);
        assertTrue(manager().getStatusList("TOUR_START"));
        // The server reports the same tournament to Борис as his current one.
        assertEquals(id, (int) boris.tour("tournament_list", "type", "0").getMyTourId());
    }

    @Test
    public void aStartAnsweredWithNoTournamentShowsTheServersError() throws Exception {
        joinedByBoris();
        // a server that answers every request with an empty tournament list
        HttpServer empty = serve(path -> "{\"tournament\":[]}".getBytes(StandardCharsets.UTF_8));
        // For the press below, the app talks to the server that returns an empty list; the finally
        // block points it back and stops that server.
        pointAt("http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        try {
            button(row(page, "Борис"), "Начать").performClick();
            await(() -> "Ошибка ответа сервера: status=0".equals(toast(page)));
        } finally {
            pointAt(server.baseUrl());
            empty.stop(0);
        }
        // The failed start leaves no current tournament.
        assertNull(manager().getTourCurrent());
    }

    @Test
    public void theGameShowsTheOpponentAndTheChatBothWays() throws Exception {
        int id = startedByMe();
        ActivityController<SkanwordGameActivity> game = game(play(activity, page));
        SkanwordGameActivity g = game.get();
        // Борис posts his message with his poll. The user's refresh button then fetches it.
        boris.info(id, 0, "Привет!");
        g.findViewById(R.id.btnUpdateInfoView).performClick();
        ListView chat = g.findViewById(R.id.chatListView);
        await(() -> chat.getAdapter() != null && chat.getAdapter().getCount() == 1);
        assertEquals("Борис", ((TextView) g.findViewById(R.id.labelId2)).getText().toString());
        assertEquals("id" + userId(), ((TextView) g.findViewById(R.id.labelId1)).getText().toString());
        assertEquals(View.INVISIBLE, g.findViewById(R.id.labelOfflineUser2View).getVisibility());   // Борис is online
        assertEquals("Очков : 0", ((TextView) g.findViewById(R.id.labelIdMyScore)).getText().toString());
        assertTrue(((ImageView) g.findViewById(R.id.imageIdMyAvatar2)).getDrawable() instanceof BitmapDrawable);   // his avatar code drawn
        View other = chat.getAdapter().getView(0, null, chat);
        assertEquals("Борис", ((TextView) other.findViewById(R.id.labelUserName)).getText().toString());
        assertEquals("Привет!", ((TextView) other.findViewById(R.id.labelMessView)).getText().toString());
        // Борис's message is drawn on white.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) other.findViewById(R.id.bodyChatItem).getBackground()).getColor());
        assertTrue(((ImageView) other.findViewById(R.id.imageAvatar)).getDrawable() instanceof BitmapDrawable);

        ((EditText) g.findViewById(R.id.textMessView)).setText("Удачи");
        g.findViewById(R.id.btnSendMessView).performClick();
        await(() -> chat.getAdapter().getCount() == 2);
        View own = chat.getAdapter().getView(1, null, chat);
        assertEquals("Удачи", ((TextView) own.findViewById(R.id.labelMessView)).getText().toString());
        // The user's own message is drawn on a different colour, so the two senders can be told
        // apart.
        assertFalse(0xFFFFFFFF == ((ColorDrawable) own.findViewById(R.id.bodyChatItem).getBackground()).getColor());

        // Борис polls with a count of 1. Each entry is comma separated, with the Base64 text in
        // the second field.
        String[] received = boris.info(id, 1, null).getTournament().get(0).getUser_2_data().getMessData();
        assertEquals(1, received.length);
        assertEquals("Удачи", new String(android.util.Base64.decode(received[0].split(",")[1], 0), "UTF-8"));
        game.pause().stop().destroy();
    }

    @Test
    public void solvingFirstWinsAndTheResultAndStatsShow() throws Exception {
        int id = startedByMe();
        Intent request = play(activity, page);
        ActivityController<SkanwordGameActivity> game = game(request);
        // Solving the pack's first scanword ends the game, which the test waits for.
        solveFirst(game.get());
        await(() -> game.get().isFinishing());
        returnResult(activity, game, request);

        QustomDialog result = dialog(activity, QustomDialog.class);
        // The stake button was 0, so the win pays 0 hints.
        assertEquals("Вы победили! Выигрыш: 0 подсказок", ((TextView) result.getView().findViewById(R.id.tv_mess)).getText().toString());
        assertEquals(userId(), manager().getTourList().get(0).getWinerID());
        // Winning clears the current tournament.
        assertNull(manager().getTourCurrent());
        assertEquals(5, boris.info(id, 0, null).getStatus());   // Борис hears it on his next poll

        await(() -> MainNetworkManager.getInstance().getTourRate().get("tourWin") == 1);   // the list asked again after the game
        tab(page, 2);   // РЕЙТИНГ
        ListView rate = page.getView().findViewById(R.id.tournametRateListView);
        await(() -> rate.isShown());
        // Row 0 is the user: one win, one start, one finish, no escape.
        assertEquals("1", label(rate, 0, R.id.labelRateTourWinView));
        assertEquals("1", label(rate, 0, R.id.labelRateTourStartView));
        assertEquals("1", label(rate, 0, R.id.labelRateTourFinishView));
        assertEquals("0", label(rate, 0, R.id.labelRateTourEscapeView));
        // Row 1 is Борис.
        assertEquals("Борис", label(rate, 1, R.id.labelName2));
        assertEquals(View.VISIBLE, rate.getAdapter().getView(1, null, rate).findViewById(R.id.labelWinView).getVisibility());
    }

    @Test
    public void aSecondTournamentInTheSameSessionSendsItsOwnScore() throws Exception {
        startedByMe();
        Intent request = play(activity, page);
        ActivityController<SkanwordGameActivity> first = game(request);
        solveFirst(first.get());
        await(() -> first.get().isFinishing());
        returnResult(activity, first, request);

        // Борис opens a new request, Cup, after the first tournament ended.
        boris.tour("tournament_create", "type", "0", "nameTour", "Cup", "diff", "1", "rateHint", "0", "currentTourId", "1");
        int id = boris.tour("tournament_list", "type", "0").getTournament().get(0).getId();
        pull(page);
        await(() -> button(row(page, "Cup"), "Принять") != null);
        button(row(page, "Cup"), "Принять").performClick();
        await(() -> "Заявка на турнир принята".equals(toast(page)));
        // Борис, as creator, starts Cup.
        boris.tour("tournament_create", "type", "3", "idTour", "" + id, "currentTourId", "1");
        pull(page);
        await(() -> page.getView().findViewById(R.id.moveTourView).isShown());
        SkanwordGameActivity second = game(play(activity, page)).get();
        word(second, 0, 0, "суп");   // 9002's first word: one point
        second.findViewById(R.id.btnUpdateInfoView).performClick();
        TextView score = second.findViewById(R.id.labelIdMyScore);
        await(() -> "Очков : 1".equals(score.getText().toString()));
        // The user joined Cup as player 2, and the server holds exactly this game's one point for
        // that player.
        assertEquals(1, (int) boris.info(id, 0, null).getTournament().get(0).getUser_2_data().getScore());
    }

    @Test
    public void solvingFirstInLandscapeWinsToo() throws Exception {
        startedByMe();
        RuntimeEnvironment.setQualifiers("+land");   // no poll timer in landscape
        ActivityController<SkanwordGameActivity> game = game(play(activity, page));
        solveFirst(game.get());
        // The game must finish and set result code 250.
        await(() -> game.get().isFinishing() && shadowOf(game.get()).getResultCode() == 250);
    }

    @Test
    public void aJoinerPlaysOnceTheCreatorStartsAndLeavingLosesIt() throws Exception {
        boris.tour("tournament_create", "type", "0", "nameTour", "Cup", "diff", "1", "rateHint", "0", "currentTourId", "1");
        int id = boris.tour("tournament_list", "type", "0").getTournament().get(0).getId();
        loadPack(page);
        tab(page, 1);   // ОТКРЫТЫЕ: the open requests, to look at
        await(() -> row(page, "Cup") != null);
        // The open list shows Cup without a button to accept it.
        assertNull(button(row(page, "Cup"), "Принять"));
        tab(page, 0);   // МОИ: the user's own and those one may join
        pull(page);
        await(() -> button(row(page, "Cup"), "Принять") != null);
        button(row(page, "Cup"), "Принять").performClick();
        await(() -> "Заявка на турнир принята".equals(toast(page)));
        pull(page);
        // After accepting, the row shows Борис and no accept button.
        await(() -> row(page, "Борис") != null && button(row(page, "Борис"), "Принять") == null);
        assertNull(button(row(page, "Борис"), "Начать"));   // only the creator starts

        boris.tour("tournament_create", "type", "3", "idTour", "" + id, "currentTourId", "1");
        pull(page);
        await(() -> page.getView().findViewById(R.id.moveTourView).isShown());
        // The started tournament begins at scanword 1.
        assertEquals(1, manager().getTourCurrent().skanwordNum);

        page.getView().findViewById(R.id.btnGoExitTourView).performClick();
        await(() -> "Вы вышли с текущего турнира".equals(toast(page)));
        // Leaving records no winner locally (-1) and clears the current tournament.
        assertEquals(-1, manager().getTourList().get(0).getWinerID());
        assertNull(manager().getTourCurrent());
        TournamentData heard = boris.info(id, 0, null);
        // The server gives Борис status 4 and makes him the winner.
        assertEquals(4, heard.getStatus());
        assertEquals(Integer.parseInt(boris.id), heard.getWinerID());
    }

    @Test
    public void theOpponentLeavingEndsTheGameWithTheResult() throws Exception {
        int id = startedByMe();
        Intent request = play(activity, page);
        ActivityController<SkanwordGameActivity> game = game(request);
        // Борис leaves, and the refresh button makes the game poll and hear of it.
        boris.tour("tournament_create", "type", "4", "idTour", "" + id);
        game.get().findViewById(R.id.btnUpdateInfoView).performClick();
        await(() -> game.get().isFinishing());
        returnResult(activity, game, request);

        QustomDialog result = dialog(activity, QustomDialog.class);
        assertEquals("Противник вышел с турнира", ((TextView) result.getView().findViewById(R.id.tv_mess)).getText().toString());
        // The menu records the opponent-left marker as the winner id.
        assertEquals(SkanwordGameActivity.TOUR_USER_HE_EXIT, manager().getTourList().get(0).getWinerID());
    }

    @Test
    public void cancellingTheRequestLetsTheUserCreateAgain() throws Exception {
        loadPack(page);
        create(activity, page, "Кубок", 0, 0);
        await(() -> row(page, "Кубок") != null);
        row(page, "Кубок").findViewById(R.id.btnCansel).performClick();
        await(() -> "Заявка отменена".equals(toast(page)));
        assertNull(row(page, "Кубок"));
        assertTrue(page.getView().findViewById(R.id.btnCreateTournament).isShown());
        // Cancelling clears the ZAY_CREATE status, so the create button shows again.
        assertFalse(manager().getStatusList("ZAY_CREATE"));
        // The server no longer lists the request.
        assertTrue(boris.tour("tournament_list", "type", "1").getTournament().isEmpty());
    }

    @Test
    public void aNewTournamentWeekReplacesTheStalePack() throws Exception {
        loadPack(page);
        // The server moves to a new tournament week, and the next pull of the list makes the tab
        // notice it.
        server.newTourWeek();
        pull(page);
        await(() -> "не загружен".equals(shown(page, R.id.labelTournamenName)));
        assertTrue(page.getView().findViewById(R.id.btnLoadTourPack).isShown());
        assertNull(manager().skanwordsSetDataObject);
        // The old pack's folder is deleted or left empty.
        assertFalse(new File(SmappsScanwords.crosswordsDir, "900").exists() && new File(SmappsScanwords.crosswordsDir, "900").list().length > 0);

        loadPack(page);
        // Reloading fetches the new week's tournament, id 2.
        assertEquals(2, manager().getCurrentTourId());
    }
}
