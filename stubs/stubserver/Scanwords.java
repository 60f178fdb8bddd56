package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the stand-in game server (see GameServer): the scanword issues. Builds each scanword's JSON
 * (the shape the app's Skanword reads) from the word lists of data/scanwords.txt and the clues of
 * data/clues.txt, checks the rules the app's board relies on, and makes each issue's picture archive
 * (flat PNG files) in memory.
 */
final class Scanwords {

    /** One issue: id, scanwords (JSON objects), their levels, the picture archive. */
    static final class Issue {
        final int id;
        final List<Map<String, Object>> crosses = new ArrayList<>();
        final Map<String, byte[]> pictures = new LinkedHashMap<>();
        byte[] zip;
        String dataHash;

        Issue(int id) {
            this.id = id;
        }
    }

    final List<Issue> issues = new ArrayList<>();

    private final Map<String, String> clues = new LinkedHashMap<>();

    Scanwords(File dataDir) throws IOException {
        for (String line : lines(new File(dataDir, "clues.txt"))) {
            String[] p = line.split("\\|", 2);
            clues.put(p[0], p[1]);
        }
        Issue issue = null;
        for (String line : lines(new File(dataDir, "scanwords.txt"))) {
            String[] p = line.split("\\s+");
            if (p[0].equals("set")) {
                issue = new Issue(Integer.parseInt(p[1]));
                issues.add(issue);
            } else {
                int id = Integer.parseInt(p[1]);
                List<List<String>> groups = new ArrayList<>();
                groups.add(new ArrayList<>());
                for (int k = 3; k < p.length; k++) {
                    if (p[k].equals("/")) groups.add(new ArrayList<>());
                    else groups.get(groups.size() - 1).add(p[k]);
                }
                issue.crosses.add(build(issue, id, Integer.parseInt(p[2]), groups));
            }
        }
        for (Issue i : issues) {
            i.pictures.put("cover.png", png(0x3F51B5));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (Map.Entry<String, byte[]> e : i.pictures.entrySet()) {
                    zip.putNextEntry(new ZipEntry(e.getKey()));
                    zip.write(e.getValue());
                    zip.closeEntry();
                }
            }
            i.zip = bytes.toByteArray();
            i.dataHash = md5(Json.write(i.crosses));
        }
    }

    Issue issue(int id) {
        for (Issue i : issues) if (i.id == id) return i;
        return null;
    }

    /** The app's SkanwordsDataManager.md5Answer: hex MD5 of the UTF-8 of lower-case s followed by the id. */
    static String md5Answer(String s, int id) {
        return md5(s.toLowerCase(new Locale("ru")) + id);
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lays the groups out: 4-word groups as 4x3 blocks side by side (down words from row 0 in columns
     * 1 and 3 with their questions to the left, across words in rows 1 and 2 with questions in
     * column 0), 2-word groups as 2-row strips below (an across word; a picture and its word).
     */
    private Map<String, Object> build(Issue issue, int id, int level, List<List<String>> groups) {
        int blocks = 0;
        for (List<String> g : groups) if (g.size() == 4) blocks++;
        int width = blocks > 0 ? 4 * blocks : groups.get(0).get(0).length() + 1;
        int height = (blocks > 0 ? 3 : 0) + 2 * (groups.size() - blocks);
        char[][] letters = new char[width][height];
        int[][] uses = new int[width][height];
        boolean[][] questionCell = new boolean[width][height];
        List<Object> questions = new ArrayList<>();
        List<Object> keyword = new ArrayList<>();
        int bx = 0, y = blocks > 0 ? 3 : 0;
        for (List<String> g : groups) {
            if (g.size() == 4) {
                place(id, questions, letters, uses, questionCell, g.get(0), bx, 0, 3, bx + 1, 0, true);
                place(id, questions, letters, uses, questionCell, g.get(1), bx + 2, 0, 3, bx + 3, 0, true);
                place(id, questions, letters, uses, questionCell, g.get(2), bx, 1, 1, bx + 1, 1, false);
                place(id, questions, letters, uses, questionCell, g.get(3), bx, 2, 1, bx + 1, 2, false);
                for (int[] c : new int[][]{{bx + 1, 0}, {bx + 2, 1}, {bx + 3, 0}})
                    keyword.add(Json.obj("x", c[0], "y", c[1], "number", keyword.size() + 1, "persist", false));
                bx += 4;
            } else {
                place(id, questions, letters, uses, questionCell, g.get(0), 0, y, 1, 1, y, false);
                place(id, questions, letters, uses, questionCell, g.get(1), 0, y + 1, 1, 1, y + 1, false);
                y += 2;
            }
        }
        List<Object> mask = new ArrayList<>();
        List<Object> replaces = new ArrayList<>();
        StringBuilder empty = new StringBuilder();
        for (int x = 0; x < width; x++) {
            List<Object> column = new ArrayList<>();
            for (int yy = 0; yy < height; yy++) {
                empty.append(' ');
                boolean letter = letters[x][yy] != 0;
                if (letter == questionCell[x][yy] || uses[x][yy] > 2)
                    throw new IllegalStateException("scanword " + id + ": cell " + x + "," + yy + " has no single role");
                column.add(letter ? md5Answer(String.valueOf(letters[x][yy]), id) : "false");
                if (letters[x][yy] == 'Ё')
                    replaces.add(Json.obj("cellX", x, "cellY", yy, "letterSource", "е", "letterTarget", "ё"));
            }
            mask.add(column);
        }
        List<String> texts = new ArrayList<>();
        for (Object q : questions) {
            Object t = Json.map(Json.map(Json.map(q).get("questionData")).get("questionValue")).get("original");
            if (t == null) {
                String url = (String) Json.map(Json.map(Json.map(q).get("questionData")).get("questionValue")).get("url");
                issue.pictures.put(url, png(Integer.parseInt(clues.get(wordOf(q, letters)).substring(1), 16)));
                continue;
            }
            for (String other : texts)
                if (other.contains((String) t) || ((String) t).contains(other))
                    throw new IllegalStateException("scanword " + id + ": clues overlap: " + t + " / " + other);
            texts.add((String) t);
        }
        return Json.obj("id", id, "level", level, "settings", Json.obj("width", width, "height", height),
                "questions", questions, "keyword", Json.obj("cells", keyword, "guessed", false),
                "replaces", replaces, "mask", mask, "answers", empty.toString(), "hints", empty.toString());
    }

    /** Puts one word with its question at (qx, qy), the answer from (ax, ay) across or down. */
    private void place(int id, List<Object> questions, char[][] letters, int[][] uses, boolean[][] questionCell,
                       String word, int qx, int qy, int arrow, int ax, int ay, boolean down) {
        String clue = clues.get(word);
        if (clue == null) throw new IllegalStateException("no clue for " + word);
        if (questionCell[qx][qy]) throw new IllegalStateException("scanword " + id + ": two questions in " + qx + "," + qy);
        questionCell[qx][qy] = true;
        for (int k = 0; k < word.length(); k++) {
            int x = down ? ax : ax + k, y = down ? ay + k : ay;
            if (letters[x][y] != 0 && letters[x][y] != word.charAt(k))
                throw new IllegalStateException("scanword " + id + ": " + word + " does not cross at " + x + "," + y);
            letters[x][y] = word.charAt(k);
            uses[x][y]++;
        }
        boolean picture = clue.startsWith("@");
        Map<String, Object> value = picture
                ? Json.obj("original", null, "formatted", "", "url", "p" + id + "_" + questions.size() + ".png", "type", "image", "width", 1, "height", 1)
                : Json.obj("original", clue, "formatted", clue.replace(' ', '_'), "url", "", "type", "text", "width", 1, "height", 1);
        questions.add(Json.obj("id", questions.size() + 1,
                "questionData", Json.obj("x", qx, "y", qy, "orientation", down ? "v" : "h", "questionValue", value),
                "answer", Json.obj("x", ax, "y", ay, "length", word.length(), "hash", md5Answer(word, id)),
                "arrowData", Json.obj("type", arrow)));
    }

    private static String wordOf(Object question, char[][] letters) {
        Map<String, Object> a = Json.map(Json.map(question).get("answer"));
        StringBuilder w = new StringBuilder();
        for (int k = 0; k < Json.num(a.get("length")); k++) w.append(letters[Json.num(a.get("x")) + k][Json.num(a.get("y"))]);
        return w.toString();
    }

    /** A 64x64 PNG of one colour (0xRRGGBB). */
    static byte[] png(int rgb) {
        int size = 64;
        byte[] raw = new byte[size * (1 + 3 * size)];
        for (int row = 0, p = 0; row < size; row++) {
            raw[p++] = 0;
            for (int col = 0; col < size; col++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
    }

    private static List<String> lines(File f) throws IOException {
        List<String> out = new ArrayList<>();
        for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
            if (!l.trim().isEmpty() && !l.startsWith("#")) out.add(l.trim());
        return out;
    }
}
