/*
 * Serves the app's requests over the JDK HTTP server, keeping users, progress, tournaments and
 * chat only in memory; start() must read the data folder before it listens, and getPort() and
 * baseUrl() only work between start() and stop(). Each request is routed by the last segment of
 * its path; every name but login needs a matching user_id and auth_key, and a mismatch gives 403.
 * Each answer is built while holding the server's lock, so the four pool threads never change
 * state at the same time. A tournament win or loss changes hints at once and is also carried in
 * pendingHints, which the next sync or payment adds to the hint count the client sends.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game's own server (the app's MainNetworkManager talks to it), for runs and tests on
 * this machine. A small program on the JDK's HTTP server, nothing else on its class path.
 *
 * Requests: POST /v_3/<name> with form parameters (Protocols.PROTOCOL_* names: login, config, sync,
 * syncex, info, cross_list_data, cross_set_data, payment, payment_track, push_token_set, send_usermess,
 * tournament_create, tournament_info, tournament_list, user_info, appget); answers JSON (syncex "ok").
 * GET /media/<issue id>.zip gives an issue's picture archive. The issues come from data/scanwords.txt and
 * data/clues.txt, news, shop and config from data/*.json, other rating players from data/rating.txt;
 * users, hints, progress, nicknames, avatars, tournaments and chat are what clients sent, kept in memory.
 *
 * Start: java -cp target/classes stubserver.GameServer [port] (default 8080; run in the project folder,
 * or set -Dstubserver.data=<data folder>; -Dstubserver.host=0.0.0.0 listens beyond this machine).
 * Point the app at it: preference "server_url" of GENERAL_PREFERENCES_NAME = http://127.0.0.1:<port>/
 * In tests: new GameServer(0), start(), baseUrl(), stop().
 */
public class GameServer {

    public static void main(String[] args) throws Exception {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("Game server stand-in: " + server.baseUrl());
    }

    private static final int PAGE_SIZE = 3;
    private static final int TOUR_ISSUE = 900;
    private static final int[] STAKES = {0, 5, 10, 25, 50, 100, 250, 500};
    private static final int[] BONUS_VARIANTS = {1, 2, 3, 5, 10};

    private final int requestedPort;
    private final File dataDir;
    private HttpServer http;
    private ExecutorService pool;

    private Scanwords scanwords;
    private List<Object> news;
    private String newsHash;
    private Map<String, Object> shop;
    private String shopHash;
    private Map<String, Object> config;
    private final List<String[]> players = new ArrayList<>();

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Tour> tours = new LinkedHashMap<>();
    private final List<String> messages = new ArrayList<>();
    private int nextUserId = 1;
    private int nextTourId = 1;
    private int currentTourId = 1;   // the tournament week; its pack is issue TOUR_ISSUE

    public GameServer(int port) {
        this(port, new File(System.getProperty("stubserver.data", "stubs/stubserver/data")));
    }

    public GameServer(int port, File dataDir) {
        this.requestedPort = port;
        this.dataDir = dataDir;
    }

    public synchronized void start() throws IOException {
        scanwords = new Scanwords(dataDir);
        String newsText = read("news.json"), shopText = read("shop.json");
        news = Json.list(Json.parse(newsText));
        newsHash = Scanwords.md5(newsText);
        shop = Json.map(Json.parse(shopText));
        shopHash = Scanwords.md5(shopText);
        config = Json.map(Json.parse(read("config.json")));
        for (String line : read("rating.txt").split("\n"))
            if (!line.trim().isEmpty() && !line.startsWith("#")) players.add(line.trim().split("\\|"));
        String host = System.getProperty("stubserver.host");
        InetAddress address = host != null ? InetAddress.getByName(host) : InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(address, requestedPort), 0);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The hints the server holds for a user (0 for none). */
    public synchronized int hints(int userId) {
        User u = users.get(userId);
        return u != null ? u.hints : 0;
    }

    /** Starts a new tournament week: the apps' packs of the last one are stale. */
    public synchronized void newTourWeek() {
        currentTourId++;
    }

    /** The config's "versions" from now on: builds at or below lockBuild are locked, at or below informBuild told of an update. */
    public synchronized void setVersions(int lockBuild, int informBuild, String text) {
        config.put("versions", Json.obj("lock", Json.obj("build", lockBuild, "text", text),
                "inform", Json.obj("build", informBuild, "text", text)));
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                Scanwords.Issue issue = null;
                try {
                    issue = scanwords.issue(Integer.parseInt(path.substring(7).replace(".zip", "")));
                } catch (NumberFormatException ignored) {
                }
                if (issue == null) send(ex, 404, "{\"error\":\"no such file\"}".getBytes(StandardCharsets.UTF_8), "application/json");
                else send(ex, 200, issue.zip, "application/zip");
                return;
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> p = form(ex);
            String host = ex.getRequestHeaders().getFirst("Host");
            Object answer;
            synchronized (this) {
                answer = answer(name, p, "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/media/");
            }
            if (answer instanceof Integer) {
                send(ex, (Integer) answer, ("{\"error\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8), "application/json");
            } else if (answer instanceof String) {
                send(ex, 200, ((String) answer).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
            } else {
                send(ex, 200, Json.write(answer).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8), "application/json");
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(bytes);
        }
        Map<String, String> p = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.ISO_8859_1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    // ------------------------------------------------------------------ requests

    /** A JSON value, a plain-text String, or an Integer HTTP error code. */
    private Object answer(String name, Map<String, String> p, String mediaUrl) {
        if (name.equals("login")) return login(p);
        User me = users.get(parseInt(p.get("user_id")));
        if (me == null || !me.authKey.equals(p.get("auth_key"))) return 403;
        switch (name) {
            case "config": {
                Map<String, Object> settings = new LinkedHashMap<>(config);
                settings.put("news_hash", newsHash);
                settings.put("shop_hash", shopHash);
                settings.put("push_token_exist", me.pushToken != null);
                return Json.obj("settings", settings);
            }
            case "sync": return sync(me, Json.map(Json.parse(p.getOrDefault("updates", "{}"))));
            case "syncex": {
                if (p.containsKey("snnn")) me.name = new String(base64(p.get("snnn")), StandardCharsets.UTF_8).trim();
                if (p.containsKey("atru")) me.avatar = p.get("atru");
                return "ok";
            }
            case "info": return info(me, p);
            case "cross_list_data": return issuesList(me, parseInt(p.get("list_type")), parseInt(p.get("page")));
            case "cross_set_data": return issueData(me, "1".equals(p.get("tourLoad")) ? TOUR_ISSUE : parseInt(p.get("set_id")), mediaUrl);
            case "payment": return payment(me, p);
            case "push_token_set": me.pushToken = p.get("token"); return Json.obj();
            case "send_usermess": messages.add(me.id + ": " + p.get("mess")); return Json.obj();
            case "payment_track": messages.add(me.id + " payment_track: " + p.get("text")); return Json.obj();
            case "tournament_create": return tourCreate(me, parseInt(p.get("type")), p);
            case "tournament_info": return tourInfo(me, p);
            case "tournament_list": return tourList(me, parseInt(p.get("type")));
            case "user_info": case "appget": return Json.obj();
            default: return 404;
        }
    }

    private Object login(Map<String, String> p) {
        String net = p.getOrDefault("net", ""), device = p.getOrDefault("device_id", "");
        User current = users.get(parseInt(p.get("user_id")));
        if (current != null && !current.authKey.equals(p.get("auth_key"))) current = null;
        User u = null;
        if (net.isEmpty()) {
            for (User x : users.values()) if (!device.isEmpty() && !device.equals("null") && device.equals(x.device)) u = x;
        } else {
            String social = net + ":" + p.get("uid");
            for (User x : users.values()) if (social.equals(x.social)) u = x;
            if (u == null) u = current;
            if (u != null) {
                u.social = social;
                u.socialName = (p.getOrDefault("first_name", "") + " " + p.getOrDefault("second_name", "")).trim();
                u.socialPhoto = p.getOrDefault("avatar_url", "");
            }
        }
        if (u == null) {
            u = new User(nextUserId++);
            u.device = device;
            if (!net.isEmpty()) {
                u.social = net + ":" + p.get("uid");
                u.socialName = (p.getOrDefault("first_name", "") + " " + p.getOrDefault("second_name", "")).trim();
                u.socialPhoto = p.getOrDefault("avatar_url", "");
            }
            users.put(u.id, u);
        }
        return Json.obj("user_id", String.valueOf(u.id), "auth_key", u.authKey, "user", userJson(u));
    }

    /** Hints: the client's count (it sends what it shows) plus what the server gave since. */
    private Object sync(User me, Map<String, Object> up) {
        if (up.containsKey("hints")) me.hints = Json.num(up.get("hints")) + me.pendingHints;
        else me.hints += Json.num(up.get("hints_added")) - Json.num(up.get("hints_used")) + me.pendingHints;
        me.pendingHints = 0;
        me.score += Json.num(up.get("word_points"));
        me.weekScore += Json.num(up.get("word_points"));
        if (up.get("avatar") != null) me.avatar = (String) up.get("avatar");
        for (Object b : Json.list(up.get("bonuses"))) {
            if (Boolean.TRUE.equals(Json.map(b).get("daily"))) me.bonusAt = now() + 24 * 3600;
            if (Boolean.TRUE.equals(Json.map(b).get("video"))) me.videoHints = Math.max(0, me.videoHints - 1);
        }
        for (Object m : Json.map(up.get("masks")).values()) {
            Map<String, Object> mask = Json.map(m);
            me.progress.put(Json.num(mask.get("id")), mask);
        }
        long left = Math.max(0, me.bonusAt - now());
        int win = BONUS_VARIANTS[(me.id + (int) LocalDate.now().toEpochDay()) % BONUS_VARIANTS.length];
        List<Object> variants = new ArrayList<>();
        for (int v : BONUS_VARIANTS) variants.add(v);
        return Json.obj("user", userJson(me), "bonus", Json.obj("win", win, "timeout", left, "variants", variants,
                "notifications", List.of(Json.obj("hours", 0, "title", "Сканворд Мания", "text", "Ежедневный бонус ждёт вас!"))));
    }

    private Object info(User me, Map<String, String> p) {
        int mask = parseInt(p.get("mask"));
        Map<String, Object> info = new LinkedHashMap<>();
        if ((mask & 1) != 0 && !newsHash.equals(p.get("news_hash"))) info.put("news", Json.obj("data", news, "hash", newsHash));
        if ((mask & 2) != 0 && !shopHash.equals(p.get("shop_hash"))) info.put("shop", Json.obj("data", shop, "hash", shopHash));
        if ((mask & 4) != 0) {
            Object rating = rating(me, p.getOrDefault("friends", ""));
            info.put("rating", Json.obj("data", rating, "hash", Scanwords.md5(Json.write(rating))));
        }
        return Json.obj("info", info);
    }

    private Object rating(User me, String friends) {
        List<Object[]> all = new ArrayList<>();   // {id, name, score, weekScore, photo, socialId, vip}
        for (int k = 0; k < players.size(); k++) {
            String[] pl = players.get(k);
            all.add(new Object[]{String.valueOf(900001 + k), pl[0], Integer.parseInt(pl[1]), Integer.parseInt(pl[2]), "", "", 0});
        }
        List<String> friendIds = List.of(friends.split(","));
        List<Object[]> mine = new ArrayList<>();
        for (User u : users.values()) {
            String socialId = u.social != null ? u.social.substring(u.social.indexOf(':') + 1) : "";
            Object[] row = {String.valueOf(u.id), u.displayName(), u.score, u.weekScore, u.socialPhoto.isEmpty() ? u.avatar : u.socialPhoto, socialId, u.vipLeft() > 0 ? 1 : 0};
            all.add(row);
            if (u == me || (!socialId.isEmpty() && friendIds.contains(socialId))) mine.add(row);
        }
        Map<String, Object> total = new LinkedHashMap<>();
        total.put("common_skanword", ranked(all, 2, 20));
        total.put("friends_skanword", ranked(mine, 2, 20));
        List<Object[]> bots = new ArrayList<>(all.subList(0, players.size()));
        total.put("prev_top_cross", ranked(bots, 3, 3));
        long weekLeft = ChronoUnit.SECONDS.between(LocalDateTime.now(),
                LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).atStartOfDay());
        return Json.obj("total", total, "week_timeout", weekLeft, "leaderboards", Json.obj());
    }

    private static List<Object> ranked(List<Object[]> rows, int scoreIndex, int limit) {
        List<Object[]> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> (Integer) b[scoreIndex] - (Integer) a[scoreIndex]);
        List<Object> out = new ArrayList<>();
        for (int k = 0; k < sorted.size() && k < limit; k++) {
            Object[] r = sorted.get(k);
            int need = k == 0 ? 0 : (Integer) sorted.get(k - 1)[scoreIndex] - (Integer) r[scoreIndex] + 1;
            out.add(Json.obj("user_place", k + 1, "user_id", r[0], "user_score", String.valueOf(r[scoreIndex]),
                    "user_vip", r[6], "need_score", need,
                    "user_social", Json.obj("user_id", r[5], "social_id", r[5], "user_name", r[1], "user_photo", r[4])));
        }
        return out;
    }

    /** list_type: 0 new issues (pages, newest first), 1 started, 2 solved, 3 tournament (none). */
    private Object issuesList(User me, int listType, int page) {
        List<Scanwords.Issue> regular = new ArrayList<>();
        for (Scanwords.Issue i : scanwords.issues) if (i.id != TOUR_ISSUE) regular.add(i);
        regular.sort((a, b) -> b.id - a.id);
        List<Object> sets = new ArrayList<>();
        boolean hasNext = false;
        if (listType == 0) {
            for (int k = page * PAGE_SIZE; k < regular.size() && k < (page + 1) * PAGE_SIZE; k++)
                sets.add(setInfo(me, regular.get(k), k));
            hasNext = (page + 1) * PAGE_SIZE < regular.size();
        } else if (listType == 1 || listType == 2) {
            for (int k = 0; k < regular.size(); k++) {
                int[] counts = counts(me, regular.get(k));
                if (counts[listType - 1] > 0) sets.add(setInfo(me, regular.get(k), k));
            }
        }
        Object tomorrow = null;
        if (listType == 0 && page == 0) {
            LocalDate date = LocalDate.now().plusDays(1);
            String display = date.getDayOfMonth() + "." + date.getMonthValue();
            Map<String, Object> t = Json.obj("id", regular.get(0).id + 1, "name", display, "display_name", display, "cross_count", 3,
                    "download_time_left", ChronoUnit.SECONDS.between(LocalDateTime.now(), date.atStartOfDay()));
            tomorrow = t;
        }
        return Json.obj("sets", sets, "tomorrow", tomorrow, "has_next", hasNext);
    }

    /** {started, solved} scanwords of the issue for the user. */
    private int[] counts(User me, Scanwords.Issue issue) {
        int[] c = new int[2];
        for (Map<String, Object> cross : issue.crosses) {
            Map<String, Object> m = me.progress.get(Json.num(cross.get("id")));
            if (m == null) continue;
            if (Boolean.TRUE.equals(m.get("finished"))) c[1]++;
            else if (String.valueOf(m.get("answers")).trim().length() > 0) c[0]++;
        }
        return c;
    }

    /** The issue's SkanwordsSetInfo; age 0 is today's issue. */
    private Map<String, Object> setInfo(User me, Scanwords.Issue issue, int age) {
        LocalDate date = LocalDate.now().minusDays(age);
        List<Object> free = new ArrayList<>(), offer = new ArrayList<>();
        StringBuilder save = new StringBuilder();
        for (Map<String, Object> cross : issue.crosses) {
            int id = Json.num(cross.get("id"));
            if (age == 0 || Json.num(cross.get("level")) < 3) free.add(id);
            else if (age == 1) offer.add(id);   // older hard ones: VIP only
            Map<String, Object> m = me.progress.get(id);
            if (m != null) save.append(Json.write(m));
        }
        int[] counts = counts(me, issue);
        String display = date.getDayOfMonth() + "." + date.getMonthValue();
        return Json.obj("id", issue.id, "name", issue.id == TOUR_ISSUE ? "Турнирный выпуск" : display,
                "display_name", issue.id == TOUR_ISSUE ? "Турнир недели" : display, "cross_count", issue.crosses.size(),
                "data_hash", issue.dataHash, "save_hash", Scanwords.md5(save.toString()), "download_time_left", 0,
                "free_ids", free, "offer_ids", offer, "save_count", counts[0], "solved_count", counts[1],
                "cover", "", "cross_score", 0, "today", age == 0);
    }

    private Object issueData(User me, int setId, String mediaUrl) {
        Scanwords.Issue issue = scanwords.issue(setId);
        if (issue == null) return Json.obj("set_list", List.of());
        List<Object> save = new ArrayList<>(), solved = new ArrayList<>();
        for (Map<String, Object> cross : issue.crosses) {
            Map<String, Object> m = me.progress.get(Json.num(cross.get("id")));
            if (m == null) continue;
            List<Object> entry = List.of(String.valueOf(Json.num(m.get("id"))), String.valueOf(m.get("answers")), String.valueOf(m.get("hints")));
            (Boolean.TRUE.equals(m.get("finished")) ? solved : save).add(entry);
        }
        Map<String, Object> answer = Json.obj("set_list", List.of(Json.obj("id", issue.id, "media_url", mediaUrl + issue.id + ".zip",
                "crosses", issue.crosses)), "save", save, "solved", solved);
        if (setId == TOUR_ISSUE) {
            answer.put("ssi", setInfo(me, issue, 0));
            answer.put("currentTourId", currentTourId);
        }
        return answer;
    }

    /** Grants the shop items named by the purchase keys ("<item id>" or "<item id>:<anything>"). */
    private Object payment(User me, Map<String, String> p) {
        boolean restored = "1".equals(p.get("restored"));
        if (p.containsKey("hints")) me.hints = parseInt(p.get("hints")) + me.pendingHints;
        me.pendingHints = 0;
        Map<String, Object> common = Json.map(shop.get("items_common"));
        for (Object key : Json.list(Json.parse(p.getOrDefault("purchases", "[]")))) {
            String product = String.valueOf(key).split(":")[0];
            for (String kind : new String[]{"hints", "vip", "ads_off"}) {
                for (Object item : Json.list(common.get(kind))) {
                    if (!product.equals(Json.map(item).get("id"))) continue;
                    if (kind.equals("hints") && !restored) me.hints += parseInt(product.substring(product.indexOf('.') + 1));
                    if (kind.equals("vip")) {
                        me.vipUntil = Math.max(now(), me.vipUntil) + Json.num(Json.map(item).get("vip_day")) * 86400L;
                        me.vipId = product;
                    }
                    if (kind.equals("ads_off")) me.adsOff = true;
                }
            }
        }
        return Json.obj("user", userJson(me));
    }

    // ------------------------------------------------------------------ tournaments

    private Object tourCreate(User me, int type, Map<String, String> p) {
        Tour t = tours.get(parseInt(p.get("idTour")));
        switch (type) {
            case 0: {
                if (active(me) != null) return error("У вас уже есть заявка на турнир");
                int rate = Math.max(0, Math.min(STAKES.length - 1, parseInt(p.get("rateHint"))));
                if (me.hints < STAKES[rate]) return error("Недостаточно подсказок для ставки");
                t = new Tour(nextTourId++, me.id, parseInt(p.get("diff")), rate);
                String name = new String(p.getOrDefault("nameTour", "").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).trim();
                t.name = name.isEmpty() ? me.displayName() : name;
                tours.put(t.id, t);
                return Json.obj("tournament", own(me));
            }
            case 1:
                if (t != null && t.status < 2) {
                    if (t.users[0] == me.id) tours.remove(t.id);
                    else if (t.users[1] == me.id) { t.users[1] = 0; t.status = 0; }
                }
                return Json.obj("tournament", own(me));
            case 2:
                if (t == null || t.status != 0 || t.users[0] == me.id) return error("Заявка уже недоступна");
                if (active(me) != null) return error("У вас уже есть заявка на турнир");
                if (me.hints < STAKES[t.rate]) return error("Недостаточно подсказок для ставки");
                t.users[1] = me.id;
                t.status = 1;
                return Json.obj("tournament", own(me));
            case 3: {
                if (t == null || t.status != 1 || t.users[0] != me.id) return error("Соперник ещё не принял заявку");
                t.status = 2;
                t.seen[0] = t.seen[1] = now();
                users.get(t.users[0]).tourStart++;
                users.get(t.users[1]).tourStart++;
                Map<String, Object> view = tourJson(t, me, -1, -1);
                view.put("request", "start_tour_ok");
                return Json.obj("tournament", List.of(view));
            }
            case 4:
                if (t != null && t.slot(me) >= 0) {
                    if (t.status == 2) {
                        me.tourEscape++;
                        end(t, t.users[1 - t.slot(me)], 4, t.slot(me));
                    } else if (t.status < 2) {
                        return tourCreate(me, 1, p);
                    }
                }
                return Json.obj("tournament", List.of());
            case 5: {
                if (t == null || t.slot(me) < 0) return error("Турнир не найден");
                applyPlayerData(t, me, p.get("u"));
                if (t.status == 2) {
                    me.tourFinish++;
                    end(t, me.id, 5, t.slot(me));
                    return error("Вы победили! Выигрыш: " + STAKES[t.rate] + " подсказок", me.id);
                }
                t.told[t.slot(me)] = true;
                return error(t.winner == me.id ? "Вы победили!" : "Соперник оказался быстрее", t.winner);
            }
            default:
                return error("Неизвестный запрос");
        }
    }

    /** Ends a started tournament; the other player hears it (status 4 left, 5 finished) on the next poll. */
    private void end(Tour t, int winner, int status, int toldSlot) {
        t.status = 3;
        t.winner = winner;
        t.endStatus = status;
        t.told[toldSlot] = true;
        User w = users.get(winner), l = users.get(t.users[0] == winner ? t.users[1] : t.users[0]);
        w.tourWin++;
        w.tourScore += t.score[t.slot(w)];
        w.pendingHints += STAKES[t.rate];
        l.pendingHints -= STAKES[t.rate];
        w.hints += STAKES[t.rate];
        l.hints -= STAKES[t.rate];
    }

    private Object tourInfo(User me, Map<String, String> p) {
        Tour t = tours.get(parseInt(p.get("idTour")));
        if (t == null || t.slot(me) < 0) return Json.obj("status", 0, "tournament", List.of(Json.obj("error_message", "Турнир не найден")));
        int slot = t.slot(me);
        t.seen[slot] = now();
        applyPlayerData(t, me, p.get("u"));
        int mc = parseInt(p.get("mc"));
        int skip = -1;
        if (p.get("m") != null) {
            t.chat.add(new String[]{String.valueOf(slot), LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")), p.get("m").replaceAll("\\s", "")});
            if (mc > 0) skip = t.chat.size() - 1;   // the client shows its own message itself
        }
        Map<String, Object> answer = Json.obj("status", 0);
        if (t.status == 3 && !t.told[slot]) {
            t.told[slot] = true;
            answer.put("status", t.endStatus);
            answer.put("winerID", t.winner);
            answer.put("message", Json.obj("title", "Турнир", "text", t.endStatus == 4 ? "Соперник покинул турнир. Вы победили!"
                    : "Соперник первым решил сканворд.", "hints", ""));
        }
        answer.put("tournament", List.of(tourJson(t, me, mc, skip)));
        return answer;
    }

    private Object tourList(User me, int type) {
        List<Object> list = new ArrayList<>();
        if (type == 0) {
            list = own(me);
        } else {
            for (Tour t : tours.values()) if (t.status == 0 && t.users[0] != me.id) list.add(tourJson(t, me, -1, -1));
        }
        Tour playing = null;
        for (Tour t : tours.values()) if (t.status == 2 && t.slot(me) >= 0) playing = t;
        String rate = Json.write(Json.obj("tourStart", me.tourStart, "tourFinish", me.tourFinish, "tourEscape", me.tourEscape,
                "tourWin", me.tourWin, "tourScore", me.tourScore));
        return Json.obj("currentTourId", currentTourId, "tournament", list, "myTourId", playing != null ? playing.id : 0,
                "myTourData", playing != null ? tourJson(playing, me, -1, -1) : null,
                "rateTour", Base64.getEncoder().encodeToString(rate.getBytes(StandardCharsets.UTF_8)));
    }

    /** The user's tournaments, then the open requests of others (the app's join button is on this list's rows). */
    private List<Object> own(User me) {
        List<Object> list = new ArrayList<>();
        for (Tour t : tours.values()) if (t.status < 3 && t.slot(me) >= 0) list.add(tourJson(t, me, -1, -1));
        for (Tour t : tours.values()) if (t.status == 0 && t.slot(me) < 0) list.add(tourJson(t, me, -1, -1));
        return list;
    }

    private Tour active(User me) {
        for (Tour t : tours.values()) if (t.status < 3 && t.slot(me) >= 0) return t;
        return null;
    }

    /** The score, hints used and letters opened the player sent (Base64 of its Tournament JSON). */
    private void applyPlayerData(Tour t, User me, String u) {
        if (u == null) return;
        try {
            int slot = t.slot(me);
            Map<String, Object> data = Json.map(Json.map(Json.parse(new String(base64(u), StandardCharsets.UTF_8)))
                    .get("user_" + (slot + 1) + "_data"));
            t.score[slot] = Json.num(data.get("score"));
            t.usehint[slot] = Json.num(data.get("usehint"));
            t.openLater[slot] = Json.num(data.get("openLater"));
        } catch (RuntimeException e) {
            System.err.println("tournament data unreadable: " + e);
        }
    }

    /**
     * A Tournament as the app reads it. With mc >= 0 the chat after the mc messages the viewer holds
     * goes along (but the one at index skip), each message in its receiver's messData as
     * "HH:mm:ss,<Base64 text>".
     */
    private Map<String, Object> tourJson(Tour t, User viewer, int mc, int skip) {
        Map<String, Object> view = Json.obj("id", t.id, "user_id_create", t.users[0], "diff", t.diff, "status", t.status,
                "create_time", t.created, "nameTour", t.name, "rateHint", t.rate, "user_win", t.winner);
        for (int s = 0; s < 2; s++) {
            User u = users.get(t.users[s]);
            long away = t.status == 2 ? now() - t.seen[s] : 0;
            view.put("user_" + (s + 1), t.users[s]);
            view.put("user_" + (s + 1) + "_update", away > 60 ? away : 0);
            Map<String, Object> data = Json.obj("name", u != null ? u.displayName() : "", "ava", u != null ? u.avatar : "",
                    "score", t.score[s], "usehint", t.usehint[s], "openLater", t.openLater[s]);
            if (mc >= 0) data.put("messData", new ArrayList<>());
            view.put("user_" + (s + 1) + "_data", data);
        }
        if (mc >= 0) {
            for (int k = mc; k < t.chat.size(); k++) {
                if (k == skip) continue;
                String[] m = t.chat.get(k);
                int to = 1 - Integer.parseInt(m[0]);
                Json.list(Json.map(view.get("user_" + (to + 1) + "_data")).get("messData")).add(m[1] + "," + m[2]);
            }
        }
        return view;
    }

    private static Map<String, Object> error(String text) {
        return Json.obj("tournament", List.of(Json.obj("error_message", text)));
    }

    private static Map<String, Object> error(String text, int winner) {
        return Json.obj("tournament", List.of(Json.obj("error_message", text, "user_win", winner)));
    }

    // ------------------------------------------------------------------ users

    private Map<String, Object> userJson(User u) {
        if (!LocalDate.now().equals(u.videoDay)) {
            u.videoDay = LocalDate.now();
            u.videoHints = 3;
        }
        int place = 1;
        for (User x : users.values()) if (x.score > u.score) place++;
        for (String[] pl : players) if (Integer.parseInt(pl[1]) > u.score) place++;
        StringBuilder save = new StringBuilder();
        for (Map<String, Object> m : u.progress.values()) save.append(Json.write(m));
        return Json.obj("id", u.id, "hints", u.hints, "hint_video_count", u.videoHints, "ads_off", u.adsOff,
                "vip_id", u.vipId, "vip", u.vipLeft(), "updated_time", now(), "avatar_url", u.avatar,
                "cross_user_score", u.score, "cross_user_place", place, "week_userscore", u.weekScore,
                "cross_save", "", "cross_save_hash", Scanwords.md5(save.toString()), "show_hints_video_offer", true,
                "appinstallids", "");
    }

    private static long now() {
        return LocalDateTime.now().atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] base64(String s) {
        return Base64.getMimeDecoder().decode(s);
    }

    private static final class User {
        final int id;
        final String authKey = UUID.randomUUID().toString();
        String device = "", social, socialName = "", socialPhoto = "", name = "", avatar = "", vipId = "", pushToken;
        int hints = 30, pendingHints, score, weekScore, videoHints = 3;
        int tourStart, tourFinish, tourEscape, tourWin, tourScore;
        long vipUntil, bonusAt;
        boolean adsOff;
        LocalDate videoDay;
        final Map<Integer, Map<String, Object>> progress = new HashMap<>();

        User(int id) {
            this.id = id;
        }

        String displayName() {
            return !name.isEmpty() ? name : !socialName.isEmpty() ? socialName : "id" + id;
        }

        long vipLeft() {
            return Math.max(0, vipUntil - now());
        }
    }

    private static final class Tour {
        final int id, diff, rate;
        final long created = now();
        final int[] users = new int[2], score = new int[2], usehint = new int[2], openLater = new int[2];
        final long[] seen = new long[2];
        final boolean[] told = new boolean[2];
        final List<String[]> chat = new ArrayList<>();   // {sender slot, time, Base64 text}
        String name;
        int status, winner, endStatus;   // status 0 open, 1 accepted, 2 started, 3 over

        Tour(int id, int creator, int diff, int rate) {
            this.id = id;
            this.users[0] = creator;
            this.diff = diff;
            this.rate = rate;
        }

        int slot(User u) {
            return users[0] == u.id ? 0 : users[1] == u.id ? 1 : -1;
        }
    }
}
