/*
 * Robolectric tests of the network layer and MainDataManager against a GameServer on a free
 * loopback port, plus ad-hoc HttpServer instances from serve() for garbage or cut-off answers.
 * setUp clears the instance field of three singletons, starts the server and stores its URL in the
 * general preferences, so each test begins as a new user. Requests complete on other threads; this
 * file's await only sleeps and polls, without running the main looper. listRequest and issues wrap
 * the issue-list request and read the sorted sets back without the tomorrow row.
 */
package zalravik.crosswords_mania.network;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.GameServer;
import zalravik.crosswords_mania.SmappsScanwords;
import zalravik.crosswords_mania.chat_tour.TournamentData;
import zalravik.crosswords_mania.chat_tour.Tournament;
import zalravik.crosswords_mania.datamanager.ClassSerializable.SkanwordsDataManager;
import zalravik.crosswords_mania.datamanager.ClassSerializable.UserUpdatesManager;
import zalravik.crosswords_mania.datamanager.MainDataManager;
import zalravik.crosswords_mania.datamanager.Serializable.Skanword;
import zalravik.crosswords_mania.datamanager.Serializable.SkanwordsSetInfo;
import zalravik.crosswords_mania.network.network.RequestCompletionBlock;

import static zalravik.crosswords_mania.menu.page.PagesTestSupport.pointAt;
import static zalravik.crosswords_mania.menu.page.PagesTestSupport.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static zalravik.crosswords_mania.datamanager.ClassSerializable.SkanwordsDataManager.TaskListDirrectionType.TOP_DIRRECTION;
import static zalravik.crosswords_mania.datamanager.ClassSerializable.SkanwordsDataManager.TaskListType.ISSUE_TASKS;

/**
 * The app's network layer against the stand-in game server on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public class MainNetworkManagerTest {

    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // the singletons outlive the Application Robolectric makes for each test
        for (Class<?> c : new Class<?>[]{MainNetworkManager.class, MainDataManager.class, UserUpdatesManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Port 0 lets the system pick a free port; baseUrl then carries the real one.
        server = new GameServer(0);
        server.start();
        pointAt(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartLogsInAndFillsNewIssues() {
        // The first list request logs in as a new user before it fetches the list.
        assertTrue(listRequest());
        assertTrue(MainNetworkManager.getInstance().userLoggedIn());
        // Sets come newest first, so 104 heads the three listed issues.
        assertEquals(104, (int) issues().get(0).getId());
        assertEquals(3, issues().size());
    }

    @Test
    public void issueDownloadsUnpacksAndLoads() {
        assertTrue(listRequest());
        SkanwordsSetInfo info = issues().get(0);
        final AtomicInteger progress = new AtomicInteger();
        MainDataManager.getInstance().downloadSetWithId(null, info, new MainDataManager.IDowloadSetProgress() {
            @Override
            public void onProgress(int p) {
                // Only the final value or a negative one is kept, so the await below ends on
                // completion or failure and never on an intermediate percentage.
                if (p == 100 || p < 0) progress.set(p);
            }
        }, new HashMap<String, String>());
        await(() -> progress.get() != 0);
        assertEquals(100, progress.get());
        assertTrue(info.hasDownloadedFiles());
        List<Skanword> skanwords = MainDataManager.getInstance().getSkanwordsDataManager().getSkanwordsForListType(ISSUE_TASKS, 104);
        assertEquals(3, skanwords.size());
        Skanword first = SmappsScanwords.getDataBaseManager().getFullskanwordData(1041);
        assertTrue(first.hasFiles());
        // The stored answer is the hash of "мяч" salted with the scanword id 1041, computed by the
        // same helper.
        assertEquals(SkanwordsDataManager.md5Answer("мяч", 1041), first.getQuestions().get(0).getAnswer().getHash());
    }

    @Test
    public void syncCarriesHintChangeToServerAndBack() {
        MainNetworkManager net = MainNetworkManager.getInstance();
        await(net::userLoggedIn);
        int userId = Integer.parseInt(net.getUserAuth().getUserId());
        await(() -> MainDataManager.getInstance().getDailyBonus() != null);   // the first start's config and sync are done
        // A new user starts with 30 hints.
        assertEquals(30, MainDataManager.getInstance().getUserData().getHints());
        MainDataManager.getInstance().addUserHints(-1, false);
        // The local balance is lowered first, then the use is recorded so the sync tells the
        // server about it.
        UserUpdatesManager.getInstance().usedHint(1);
        // Sync replaces the user object, so a new instance shows the answer has been applied.
        UserObject before = MainDataManager.getInstance().getUserData();
        net.requestSyncExec();
        // The server side holds 29 and the app has taken the synced user back.
        await(() -> server.hints(userId) == 29 && MainDataManager.getInstance().getUserData() != before);
        assertEquals(29, MainDataManager.getInstance().getUserData().getHints());
    }

    @Test
    public void serverDownOrGarbageLeavesLocalData() throws Exception {
        assertTrue(listRequest());
        UserObject user = MainDataManager.getInstance().getUserData();
        server.stop();
        // With the server down, complete reports false and the three issues stay.
        assertTrue(!listRequest());
        assertEquals(3, issues().size());

        // The garbage server answers every path with the same HTML page.
        HttpServer garbage = serve(path -> "<html>no such thing</html>".getBytes());
        try {
            pointAt("http://127.0.0.1:" + garbage.getAddress().getPort() + "/");
            assertTrue(!listRequest());
            assertEquals(3, issues().size());
            // A sentinel other than null, so a null result from the callback can be told apart
            // from no call.
            final AtomicReference<Object> tours = new AtomicReference<>("waiting");
            MainNetworkManager.getInstance().tourOpenListTournament(0, new MainNetworkManager.iTournament() {
                @Override
                public void onTournamentData(TournamentData data) {
                    tours.set(data);
                }

                @Override
                public void onTournaments(List<Tournament> list) {
                }
            });
            await(() -> !"waiting".equals(tours.get()));
            // A garbage answer yields null tournament data.
            assertNull(tours.get());
            final AtomicInteger progress = new AtomicInteger();
            MainDataManager.getInstance().downloadSetWithId(null, issues().get(0), p -> progress.set(p), new HashMap<String, String>());
            await(() -> progress.get() != 0);
            // The download reports the error value, and the user's hints are left as they were.
            assertEquals(MainDataManager.IDowloadSetProgress.ERROR_PROGRESS, progress.get());
            assertEquals(user.getHints(), MainDataManager.getInstance().getUserData().getHints());
        } finally {
            garbage.stop(0);
        }
    }

    @Test
    public void anArchiveWithAFolderUnpacksAndACutOffOneFailsLeavingNoFolder() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("img/"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("img/p1.png"));
            // 20000 random bytes seeded with 1, so the entry has a known size and every run sends
            // the same archive.
            byte[] picture = new byte[20000];
            new Random(1).nextBytes(picture);
            zip.write(picture);
            zip.closeEntry();
        }
        byte[] whole = bytes.toByteArray();
        // Only 901.zip is served whole; any other path gets the first half, which cuts the archive
        // in the middle.
        HttpServer media = serve(path -> path.endsWith("901.zip") ? whole : Arrays.copyOf(whole, whole.length / 2));
        try {
            String base = "http://127.0.0.1:" + media.getAddress().getPort() + "/media/";
            final List<Integer> progress = new ArrayList<>();
            DownloaderArhiveFile downloader = new DownloaderArhiveFile();
            downloader.setProgress(progress::add, 10);
            // Unpacks under crosswordsDir into a folder named after the archive, so the picture
            // lands at 901/img/p1.png with its directory entry kept.
            downloader.dowload(new URL(base + "901.zip"), "901.zip");
            assertEquals(20000, new File(SmappsScanwords.crosswordsDir, "901/img/p1.png").length());
            // The last progress value reported is 100.
            assertEquals(100, (int) progress.get(progress.size() - 1));

            progress.clear();
            try {
                // The cut-off archive must throw; reaching the next line fails the test.
                downloader.dowload(new URL(base + "902.zip"), "902.zip");
                fail("a cut-off archive unpacked");
            } catch (Exception expected) {
            }
            // A failed unpack reports no 100 and leaves neither the folder nor the zip file
            // behind.
            assertFalse(progress.contains(100));
            assertFalse(new File(SmappsScanwords.crosswordsDir, "902").exists());
            assertFalse(new File(SmappsScanwords.crosswordsDir, "902.zip").exists());
        } finally {
            media.stop(0);
        }
    }

    /** The new-issues list request as the issues menu makes it; its complete(...) value. */
    private static boolean listRequest() {
        // Only complete sets the result, so the helper waits until complete is called and returns
        // its flag.
        final AtomicReference<Boolean> result = new AtomicReference<>();
        MainNetworkManager.getInstance().requestIssuesListExecWithCompleteBlock(ISSUE_TASKS, TOP_DIRRECTION, new RequestCompletionBlock() {
            @Override
            public void complete(boolean resultIsCorrect) {
                result.set(resultIsCorrect);
            }

            @Override
            public void error() {
            }
        }, null);
        await(() -> result.get() != null);
        return result.get();
    }

    private static List<SkanwordsSetInfo> issues() {
        List<SkanwordsSetInfo> list = MainDataManager.getInstance().getSkanwordsDataManager().getSortedSetsInfosList(ISSUE_TASKS);
        // Ids above 104 are taken as the tomorrow row and dropped, leaving the three issues.
        list.removeIf(i -> i.getId() > 104);   // the tomorrow row
        return list;
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked every 50 ms, and an AssertionError is thrown after 15 seconds.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
