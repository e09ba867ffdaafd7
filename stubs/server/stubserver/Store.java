/* Backend replacement (stand-in for the app's server, not shipped): the one in-memory store, seeded from seed-*.json. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Store {
    public static final String IMG_URL = "http://api.shop.example/img/";
    private static final String[] SEEDS = {"/seed-users.json", "/seed-content.json"};
    private static final Store INSTANCE = new Store();
    private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
    private final Map<String, Integer> ids = new HashMap<String, Integer>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, String> codes = new HashMap<String, String>();

    private Store() {
        load();
    }

    public static Store get() {
        return INSTANCE;
    }

    /** Reloads the seed and forgets sessions, codes and uploads. */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.load();
        }
    }

    private void load() {
        tables.clear();
        ids.clear();
        images.clear();
        sessions.clear();
        codes.clear();
        for (String seed : SEEDS) {
            InputStream in = Store.class.getResourceAsStream(seed);
            if (in == null) continue;
            JsonObject all = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : all.entrySet()) {
                for (JsonElement row : e.getValue().getAsJsonArray()) table(e.getKey()).add(row.getAsJsonObject());
            }
        }
    }

    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> t = tables.get(name);
        if (t == null) tables.put(name, t = new ArrayList<JsonObject>());
        return t;
    }

    public synchronized JsonObject find(String table, String key, String value) {
        for (JsonObject row : table(table)) {
            if (row.has(key) && !row.get(key).isJsonNull() && row.get(key).getAsString().equals(value)) return row;
        }
        return null;
    }

    public synchronized List<JsonObject> findAll(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject row : table(table)) {
            if (row.has(key) && !row.get(key).isJsonNull() && row.get(key).getAsString().equals(value)) out.add(row);
        }
        return out;
    }

    /** For tests (their class loader has its own Gson): a row as JSON text (null if none), or a row added from JSON. */
    public synchronized String row(String table, String key, String value) {
        JsonObject row = find(table, key, value);
        return row == null ? null : row.toString();
    }

    public synchronized void insert(String table, String json) {
        table(table).add(JsonParser.parseString(json).getAsJsonObject());
    }

    public JsonObject user(String uid) {
        return uid == null ? null : find("users", "uid", uid);
    }

    /** One more than the largest numeric id (or uid) in the table. */
    public synchronized String nextId(String table) {
        Integer last = ids.get(table);
        if (last == null) {
            last = 0;
            for (JsonObject row : table(table)) {
                JsonElement id = row.has("id") ? row.get("id") : row.get("uid");
                try {
                    last = Math.max(last, Integer.parseInt(id.getAsString()));
                } catch (RuntimeException ignored) {
                }
            }
        }
        ids.put(table, ++last);
        return String.valueOf(last);
    }

    public synchronized String saveImage(byte[] png) {
        String name = "upload-" + nextId("images") + ".png";
        images.put(name, png);
        return IMG_URL + name;
    }

    public synchronized byte[] image(String name) {
        byte[] png = images.get(name);
        return png != null ? png : placeholder(name.hashCode() & 0xffffff | 0x404040);
    }

    synchronized String session(String sid) {
        return sessions.get(sid);
    }

    synchronized void session(String sid, String uid) {
        if (uid == null) sessions.remove(sid);
        else sessions.put(sid, uid);
    }

    /** A new random 6-digit code for the phone, "sent" by printing it. */
    public synchronized String newCode(String phone) {
        String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
        codes.put(phone, code);
        System.setProperty("stubserver.sms." + phone, code);
        System.out.println("[sms] " + phone + " " + code);
        return code;
    }

    public synchronized boolean checkCode(String phone, String code) {
        return phone != null && code != null && code.equals(codes.get(phone));
    }

    /** Voids the phone's code once it has been used. */
    public synchronized void useCode(String phone) {
        codes.remove(phone);
    }

    /** The last code sent to the phone (kept in a system property, so any class loader of this JVM sees it). */
    public String lastCode(String phone) {
        return System.getProperty("stubserver.sms." + phone);
    }

    public static JsonArray strings(List<String> list) {
        JsonArray a = new JsonArray();
        for (String s : list) a.add(s);
        return a;
    }

    // ---- shared row helpers (tables: users, topics, comments, likes, follows, messages, system_messages) ----

    public synchronized int count(String table, String key, String value) {
        return findAll(table, key, value).size();
    }

    public static String str(JsonObject row, String key) {
        return row == null || !row.has(key) || row.get(key).isJsonNull() ? "" : row.get(key).getAsString();
    }

    public static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
    }

    /** "1" when viewer follows uid. */
    public synchronized String isFollow(String viewer, String uid) {
        for (JsonObject f : findAll("follows", "uid", viewer == null ? "" : viewer)) {
            if (str(f, "follow_uid").equals(uid)) return "1";
        }
        return "0";
    }

    /** Like rows {uid, topic_id, type}: type "topic" (default) or "event", topic_id is the liked item's id. */
    public synchronized List<JsonObject> likesOf(String type, String id) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject l : findAll("likes", "topic_id", id)) {
            if (type.equals(str(l, "type").isEmpty() ? "topic" : str(l, "type"))) out.add(l);
        }
        return out;
    }

    public synchronized String isLiked(String viewer, String type, String id) {
        for (JsonObject l : likesOf(type, id)) if (str(l, "uid").equals(viewer)) return "1";
        return "0";
    }

    /** Comment rows {id, topic_id, type ("topic" default, or "event"), uid, content, ...}. */
    public synchronized int commentCount(String type, String id) {
        int n = 0;
        for (JsonObject c : findAll("comments", "topic_id", id)) {
            if (type.equals(str(c, "type").isEmpty() ? "topic" : str(c, "type"))) n++;
        }
        return n;
    }

    /** Likes received on the user's topics. */
    public synchronized int likedCount(String uid) {
        int n = 0;
        for (JsonObject t : findAll("topics", "uid", uid)) n += likesOf("topic", str(t, "id")).size();
        return n;
    }

    /** The topics the user liked (event likes left out), oldest like first. */
    public synchronized List<JsonObject> likedTopics(String uid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject l : findAll("likes", "uid", uid)) {
            JsonObject t = find("topics", "id", str(l, "topic_id"));
            if (t != null && !"event".equals(str(l, "type"))) out.add(t);
        }
        return out;
    }

    /** A user as list rows show one: uid, avatar, nickname, signature, sex, topic_num, like_num, fans_num,
     *  follow_num, is_follow (viewer follows them), official_uid ("1" for the official account). */
    public synchronized JsonObject userBrief(String uid, String viewer) {
        JsonObject u = user(uid), o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("avatar", str(u, "avatar"));
        o.addProperty("nickname", str(u, "nickname"));
        o.addProperty("signature", str(u, "signature"));
        o.addProperty("sex", str(u, "sex"));
        o.addProperty("topic_num", count("topics", "uid", uid));
        o.addProperty("like_num", likedCount(uid));
        o.addProperty("fans_num", count("follows", "follow_uid", uid));
        o.addProperty("follow_num", count("follows", "uid", uid));
        o.addProperty("is_follow", isFollow(viewer, uid));
        o.addProperty("official_uid", "1".equals(str(u, "official")) ? "1" : "0");
        return o;
    }

    /** A topic card: id, uid, title, content, cover (first image), images, tags, location, time, avatar,
     *  nickname, like_num, comment_num, is_like, is_follow. */
    public synchronized JsonObject topicBrief(JsonObject t, String viewer) {
        JsonObject o = t.deepCopy();
        String id = str(t, "id"), uid = str(t, "uid");
        JsonObject u = user(uid);
        JsonArray images = t.has("images") ? t.getAsJsonArray("images") : new JsonArray();
        if (!o.has("cover")) o.addProperty("cover", images.size() > 0 ? images.get(0).getAsString() : "");
        o.addProperty("avatar", str(u, "avatar"));
        o.addProperty("nickname", str(u, "nickname"));
        o.addProperty("like_num", likesOf("topic", id).size());
        o.addProperty("comment_num", commentCount("topic", id));
        o.addProperty("is_like", isLiked(viewer, "topic", id));
        o.addProperty("is_follow", isFollow(viewer, uid));
        return o;
    }

    /** Adds a message for to_uid: type "comment" or "reply", target_type "topic" or "event". */
    public synchronized void addMessage(String toUid, String fromUid, String type, String content,
                                        String targetType, String targetId, String targetContent) {
        if (toUid == null || toUid.equals(fromUid)) return;
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId("messages"));
        m.addProperty("to_uid", toUid);
        m.addProperty("from_uid", fromUid);
        m.addProperty("type", type);
        m.addProperty("content", content);
        m.addProperty("target_type", targetType);
        m.addProperty("target_id", targetId);
        m.addProperty("target_content", targetContent);
        m.addProperty("is_read", "0");
        m.addProperty("time", now());
        table("messages").add(0, m);
    }

    /** A 32x32 PNG of one colour. */
    static byte[] placeholder(int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < 32; y++) {
                z.write(0);
                for (int x = 0; x < 32; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(d, "IHDR", new byte[]{0, 0, 0, 32, 0, 0, 0, 32, 8, 2, 0, 0, 0});
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
