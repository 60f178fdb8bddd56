/*
 * Runs SkanwordsDataManager, MainDataManager and UserUpdatesManager against the app's real
 * database and files under Robolectric. setUp makes a new manager and loads its data before each
 * test. Scanwords stored through the manager are read back through the database manager. The tests
 * cover a downloaded set with progress saved on the server, issue lists sorted and filtered by
 * downloaded folders, the per-set download counter, and the hint and mask update queue, which
 * empties only after a sync succeeds.
 */
package zalravik.crosswords_mania.datamanager;

import android.graphics.Point;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.datamanager.ClassSerializable.SkanwordsDataManager;
import zalravik.crosswords_mania.datamanager.ClassSerializable.SkanwordsDataManager.TaskListType;
import zalravik.crosswords_mania.datamanager.ClassSerializable.SkanwordsDataManager.VisibilityListType;
import zalravik.crosswords_mania.datamanager.ClassSerializable.UserUpdatesManager;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword;
import zalravik.crosswords_mania.datamanager.Serializable.SkanwordsSetInfo;
import zalravik.crosswords_mania.event.Event;
import zalravik.crosswords_mania.event.EventListener;
import zalravik.crosswords_mania.network.SkanwordsSetDataObject;
import zalravik.crosswords_mania.scanwordgame.SkanwordBoard.Position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The issue store and the sync collector on the app's own database (the Application runs under Robolectric).
 */
@RunWith(RobolectricTestRunner.class)
public class SkanwordsDataManagerTest {

    private SkanwordsDataManager mManager;

    @Before
    public void setUp() {
        // retrieveData loads the manager's lists, so the calls below find what earlier stores
        // left.
        mManager = new SkanwordsDataManager();
        mManager.retrieveData();
    }

    /**
     * The set's name is its id as text and it holds the single scanword 1001. downloadTimeLeft is
     * the seventh argument, which the tomorrow-issue test sets to 3600.
     */
    private static SkanwordsSetInfo info(int id, int downloadTimeLeft) {
        return new SkanwordsSetInfo(id, "" + id, "1.1", 1, "", "", downloadTimeLeft,
                Collections.singletonList(1001), new ArrayList<Integer>(), 0, 0, 0, null, 0);
    }

    /**
     * Reduces infos to their ids so that order can be compared with a plain list.
     */
    private static List<Integer> ids(List<SkanwordsSetInfo> infos) {
        List<Integer> ids = new ArrayList<>();
        for (SkanwordsSetInfo i : infos) ids.add(i.getId());
        return ids;
    }

    @Test
    public void aDownloadedScanwordIsSavedAndReadBackWithItsProgress() {
        // the server kept ОСЕЛ (row y=2, columns 1..4): column-major index x*3+2
        char[] saved = "               ".toCharArray();
        String osel = "ОСЕЛ";
        // ОСЕЛ lies in columns 1 to 4 of row 2, so its letters go to indices 5, 8, 11 and 14.
        for (int i = 0; i < 4; i++) saved[(i + 1) * 3 + 2] = osel.charAt(i);
        // Set 77 carries the puzzle in "crosses". The "save" entry gives answers and hints strings
        // for scanword 1001, which the manager loads as saved progress.
        String json = "{\"set_list\":[{\"id\":77,\"media_url\":\"http://127.0.0.1:1/77.zip\",\"crosses\":["
                + SkanwordTest.puzzleJson() + "]}],\"solved\":[],\"save\":[[\"1001\",\"" + new String(saved)
                + "\",\"               \"]]}";
        SkanwordsSetInfo info = info(77, 0);
        mManager.storeSkanwordsSet(new Gson().fromJson(json, SkanwordsSetDataObject.class), info);

        // The stored scanword keeps set 77 and points to crosswordsDir/77 for images. The restored
        // ОСЕЛ counts as 1 finished question.
        Skanword s = SmappsScanwords.getDataBaseManager().getFullskanwordData(1001);
        assertEquals(77, s.getSetId());
        assertEquals(new File(SmappsScanwords.crosswordsDir, "77").getPath(), s.getImageDir());
        assertEquals(1, s.getFinishedQuestionsCount());
        // The local archive path is named after the set id, 77.zip under crosswords, not after the
        // remote file name.
        assertTrue(mManager.setMediaFileUrlForSetInfo("http://x/a.zip", 77).endsWith("/crosswords/77.zip"));

        // К at (1,1) lands at index 1*3+1 = 4. Saving it also makes 1001 the last played scanword
        // and moves set 77 into the started list.
        s.setLetter(new Position(1, 1), new Point(5, 3), "К", false);
        mManager.saveSkanwordState(s, false);

        Skanword read = SmappsScanwords.getDataBaseManager().getFullskanwordData(1001);
        assertEquals('К', read.getAnswers().charAt(1 * 3 + 1));
        assertEquals(1001, mManager.getLastPlayedSkanword().getId());
        assertEquals(Arrays.asList(77), ids(mManager.getSortedSetsInfosList(TaskListType.STARTED_TASKS)));
        // One scanword started out of the set's one.
        assertEquals("Начато 1 из 1", mManager.getProgressOfSetInfo(info, TaskListType.STARTED_TASKS));
        assertEquals(1, mManager.getSkanwordsForListType(TaskListType.STARTED_TASKS, 77).size());
        assertTrue(mManager.isSkanwordFree(1001));
    }

    @Test
    public void newIssuesAreSortedNewestFirstBehindTomorrowAndFilteredByDownloadedFiles() throws Exception {
        // Collects every issue list update event, so the kind of list and the scroll flag can be
        // checked after storing.
        final List<SkanwordsDataManager.SkanwordsSetsUpdateEvent> events = new ArrayList<>();
        SmappsScanwords.getEventBus().addListener("EVENT_SCANWORDS_SETS_INFOS_UPDATE", new EventListener() {
            @Override
            public void onEvent(Event event) {
                events.add((SkanwordsDataManager.SkanwordsSetsUpdateEvent) event);
            }
        });
        // The extra info, id 10 with 3600 seconds left, is the tomorrow issue. It sorts ahead of
        // the others, and issues 5, 9 and 7 follow newest first as 9, 7, 5.
        mManager.storeIssuesList(TaskListType.ISSUE_TASKS, SkanwordsDataManager.TaskListDirrectionType.TOP_DIRRECTION, 0,
                Arrays.asList(info(5, 0), info(9, 0), info(7, 0)), info(10, 3600), true);
        // A folder for set 7 holding p1.png, the image the puzzle's questions name, makes issue 7
        // count as downloaded. Issue 10 shows up under both filters.
        File folder = new File(SmappsScanwords.crosswordsDir, "7");
        folder.mkdirs();
        new File(folder, "p1.png").createNewFile();

        assertEquals(TaskListType.ISSUE_TASKS, events.get(0).getTaskListType());
        assertTrue(events.get(0).scrollToTop());
        assertEquals(Arrays.asList(10, 9, 7, 5), ids(mManager.getSortedSetsInfosList(TaskListType.ISSUE_TASKS)));
        assertEquals(Arrays.asList(10, 7),
                ids(mManager.getSortedSetsInfosList(TaskListType.ISSUE_TASKS, VisibilityListType.DOWNLOADED_ISSUES)));
        assertEquals(Arrays.asList(10, 9, 5),
                ids(mManager.getSortedSetsInfosList(TaskListType.ISSUE_TASKS, VisibilityListType.NOT_DOWNLOADED_ISSUES)));
        // After storing page 0 from the top, only one direction reports another page, and the next
        // request asks for page 1.
        assertTrue(mManager.isPageAvailable(true));
        assertFalse(mManager.isPageAvailable(false));
        assertEquals(1, mManager.getPageForRequest(TaskListType.ISSUE_TASKS,
                SkanwordsDataManager.TaskListDirrectionType.NEXT_DIRRECTION));
        // The 3600 seconds stored above have barely run down.
        assertTrue(mManager.timeTillTomorrowIssue() > 3590);
    }

    @Test
    public void aSetThatIsNotDownloadingHasProgressZero() {
        // With no download started for set 77 the count is 0. Adding its info raises it to 1 and
        // removing it returns it to 0.
        assertEquals(0, MainDataManager.getInstance().getSetDownloadingProgress(77));
        MainDataManager.getInstance().addDownloadingProgress(info(77, 0));
        assertEquals(1, MainDataManager.getInstance().getSetDownloadingProgress(77));
        MainDataManager.getInstance().removeDownloadingProgress(info(77, 0));
        assertEquals(0, MainDataManager.getInstance().getSetDownloadingProgress(77));
    }

    @Test
    public void userUpdatesStayUntilASyncSucceeds() {
        UserUpdatesManager updates = UserUpdatesManager.getInstance();
        // Takes and confirms anything queued by earlier tests, so the counts below start from
        // zero.
        updates.syncFinished(updates.takeUpdates(), true);

        updates.usedHint(2);
        updates.updateScanwordMasks(SkanwordTest.puzzle());
        UserUpdatesManager.UserUpdateData first = updates.takeUpdates();
        // A failed sync puts the taken updates back. The next take merges them with the new ones:
        // 2 + 1 = 3 hints used, and the mask for 1001 is still there.
        updates.syncFinished(first, false);
        updates.usedHint(1);

        UserUpdatesManager.UserUpdateData second = updates.takeUpdates();
        JsonObject sent = JsonParser.parseString(second.toJson()).getAsJsonObject();
        assertEquals(3, sent.get("hints_used").getAsInt());
        assertTrue(sent.getAsJsonObject("masks").has("1001"));
        updates.syncFinished(second, true);

        // After a successful sync the queue is empty: no hints used and no masks.
        UserUpdatesManager.UserUpdateData third = updates.takeUpdates();
        JsonObject next = JsonParser.parseString(third.toJson()).getAsJsonObject();
        assertEquals(0, next.get("hints_used").getAsInt());
        assertEquals(0, next.getAsJsonObject("masks").size());
        updates.syncFinished(third, true);
    }
}
