/* Backend replacement (stand-in for the app's server, not shipped): show/*, topic/*, comment/*, recomm/* and
 * ucenter/getDrafts, every reply computed from the store (topics, comments, tags, regions, drafts, reports). */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import javax.imageio.ImageIO;

import static stubserver.BackendServer.page;
import static stubserver.Store.str;

/**
 * Serves every content path through one Route that switches on req.path. Topic cards are built
 * from the store's topics, newest first, and are then filtered, sorted by likes or paged. Mutating
 * paths require a session, and they check that the caller owns the row before removing it.
 */
public class ContentRoutes {
    static final String HOST = "http://api.shop.example/";
    static final String[] PATHS = {"show/getRecommTopics", "show/getRecommUser", "show/getFollowTopics", "show/explore",
            "show/getHotTags", "show/getHotRegions", "show/getHotTopics", "show/getNewTopics", "show/getWeeklyTalents",
            "show/getDailyTopics", "show/getGoodShopTopics", "topic/detail", "topic/delete", "topic/create",
            "topic/uploadImage", "topic/getHotTags", "topic/page", "comment/getCommentList", "comment/create",
            "comment/reply", "comment/delete", "comment/report", "recomm/getDailyHotsTopics", "recomm/getRecommTopics",
            "recomm/getTalentList", "recomm/getOfficialTopics", "ucenter/getDrafts"};

    public static void register() {
        Route r = new Route() {
            public Object handle(Request req) throws ApiException {
                return serve(req, req.uid());
            }
        };
        for (String p : PATHS) BackendServer.route(p, r);
    }

    static Object serve(Request req, String me) throws ApiException {
        String tag = req.param("tag");
        switch (req.path) {
            case "show/getRecommTopics":
                return page(cards(null, null, me), req);
            case "show/getFollowTopics":
                // A logged-out viewer is passed as "" rather than null.
                return page(cards("follow", me == null ? "" : me, me), req);
            case "show/getNewTopics":
                return page(cards("tag", tag, me), req);
            case "show/getHotTopics":
                return page(sortDesc(cards("tag", tag, me), "like_num"), req);
            case "recomm/getDailyHotsTopics":
                return page(sortDesc(cards(null, null, me), "like_num"), req);
            case "recomm/getRecommTopics":
                return page(cards("recomm", null, me), req);
            case "show/getDailyTopics":
                return page(cards("daily", null, me), req);
            case "show/getGoodShopTopics":
                return page(cards("goodshop", null, me), req);
            case "recomm/getOfficialTopics":
                return page(cards("official", null, me), req);
            case "show/getWeeklyTalents":
                return page(talents(cards("tag", tag, me), me), req);
            case "recomm/getTalentList":
                return page(talents(cards(null, null, me), me), req);
            case "show/getRecommUser":
                JsonObject u = recommUser(me);
                if (u == null) throw new ApiException("200404", "暂无推荐用户");
                return u;
            case "show/getHotTags":
                return page(hot("tags"), req);
            case "show/getHotRegions":
                return page(hot("regions"), req);
            case "topic/getHotTags":
                List<String> names = new ArrayList<String>();
                // Only the 10 most liked tag names are returned.
                for (JsonObject t : hot("tags")) if (names.size() < 10) names.add(str(t, "name"));
                return Store.strings(names);
            case "show/explore":
                return explore();
            case "topic/detail":
                return detail(topic(req.param("topic_id")), me);
            case "topic/page":
                JsonObject t = topic(req.param("id"));
                return html(title(db().topicBrief(t, null)), str(t, "cover"), str(t, "content"));
            case "topic/delete":
                return deleteTopic(req.requireUid(), topic(req.param("topic_id")));
            case "topic/create":
                return create(req, req.requireUid());
            case "topic/uploadImage":
                return upload(req.file("upfile"));
            case "comment/getCommentList":
                target(req.param("type"), req.param("target_id")); // a removed topic or event has no comments to list
                return page(comments(req.param("type"), req.param("target_id")), req);
            case "comment/create":
            case "comment/reply":
                return comment(req, req.requireUid());
            case "comment/delete":
                me = req.requireUid();
                JsonObject c = comment(req.param("comment_id"));
                if (!str(c, "uid").equals(me)) throw new ApiException("300003", "只能删除自己的评论");
                db().table("comments").remove(c);
                return null;
            case "comment/report":
                me = req.requireUid();
                c = comment(req.param("comment_id"));
                db().table("reports").add(obj("id", db().nextId("reports"), "uid", me, "to_uid", str(c, "uid"),
                        "comment_id", str(c, "id"), "content", req.param("content"), "time", Store.now()));
                req.msg("举报成功");
                return null;
            case "ucenter/getDrafts":
                me = req.requireUid();
                return newest(db().findAll("drafts", "uid", me));
        }
        throw new ApiException("999999", "no route");
    }

    // ---- shared helpers (ShopRoutes uses them too) ----

    static Store db() {
        return Store.get();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        // Arguments come as alternating key and value. A JsonElement is nested as it is, a Number
        // stays numeric, null becomes "" and anything else becomes its string form.
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], v == null ? "" : String.valueOf(v));
        }
        return o;
    }

    static int num(JsonObject row, String key) {
        try {
            return Integer.parseInt(str(row, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String join(JsonElement list) {
        StringBuilder b = new StringBuilder();
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) b.append(b.length() > 0 ? "," : "").append(e.getAsString());
        } else if (list != null && !list.isJsonNull()) {
            b.append(list.getAsString());
        }
        return b.toString();
    }

    static boolean has(JsonElement list, String value) {
        if (list != null && list.isJsonArray()) for (JsonElement e : list.getAsJsonArray()) if (e.getAsString().equals(value)) return true;
        return false;
    }

    static JsonArray arr(List<JsonObject> rows, int max) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) if (a.size() < max) a.add(r);
        return a;
    }

    /** Highest numeric id first (the newest row). */
    static List<JsonObject> newest(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<JsonObject>(rows);
        Collections.sort(out, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                // A non-numeric id counts as 0 in this comparison.
                return num(b, "id") - num(a, "id");
            }
        });
        return out;
    }

    /** Stable sort by a numeric field, largest first. */
    static List<JsonObject> sortDesc(List<JsonObject> rows, final String key) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return num(b, key) - num(a, key);
            }
        });
        return rows;
    }

    static JsonObject row(String table, String id, String what) throws ApiException {
        JsonObject r = id == null ? null : db().find(table, "id", id);
        if (r == null) throw new ApiException("200001", what + "不存在");
        return r;
    }

    static JsonObject topic(String id) throws ApiException {
        return row("topics", id, "话题");
    }

    static JsonObject comment(String id) throws ApiException {
        return row("comments", id, "评论");
    }

    static boolean official(String uid) {
        return "1".equals(str(db().user(uid), "official"));
    }

    /** Topic cards, newest first: all (how null), by "tag" (arg; empty = all), "follow" (arg = viewer),
     *  "official" authors, or a flag column ("recomm", "daily", "goodshop"). */
    static List<JsonObject> cards(String how, String arg, String me) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject t : newest(db().table("topics"))) {
            boolean ok = how == null || ("tag".equals(how) ? arg == null || arg.isEmpty() || has(t.get("tags"), arg)
                    : "follow".equals(how) ? "1".equals(db().isFollow(arg, str(t, "uid")))
                    : "official".equals(how) ? official(str(t, "uid")) : "1".equals(str(t, how)));
            if (ok) out.add(db().topicBrief(t, me));
        }
        return out;
    }

    /** The authors of these topic cards (not the viewer), most liked first. */
    static List<JsonObject> talents(List<JsonObject> cards, String me) {
        LinkedHashSet<String> uids = new LinkedHashSet<String>();
        for (JsonObject t : cards) uids.add(str(t, "uid"));
        uids.remove(me);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (String uid : uids) if (db().user(uid) != null) out.add(db().userBrief(uid, me));
        return sortDesc(out, "like_num");
    }

    /** The most liked author the viewer does not follow yet (not official), else the most liked one. */
    static JsonObject recommUser(String me) {
        List<JsonObject> all = talents(cards(null, null, me), me);
        for (JsonObject u : all) if ("0".equals(str(u, "is_follow")) && "0".equals(str(u, "official_uid"))) return u;
        return all.isEmpty() ? null : all.get(0);
    }

    /** Tags or regions with like_num = likes on the topics tagged with the name, most liked first. */
    static List<JsonObject> hot(String table) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject t : db().table(table)) {
            int likes = 0;
            for (JsonObject c : cards("tag", str(t, "name"), null)) likes += num(c, "like_num");
            out.add(obj("name", str(t, "name"), "img", str(t, "img"), "like_num", likes));
        }
        return sortDesc(out, "like_num");
    }

    static Object explore() {
        List<JsonObject> tags = hot("tags"), regions = hot("regions"), daily = cards("daily", null, null),
                shop = cards("goodshop", null, null);
        return obj("recomm_tag", tags.isEmpty() ? "" : str(tags.get(0), "name"),
                "daily_topic", daily.isEmpty() ? "" : str(daily.get(0), "cover"),
                "hot_shop", shop.isEmpty() ? "" : str(shop.get(0), "cover"),
                "hot_tags", arr(tags, 8), "region_tags", arr(regions, 6));
    }

    static JsonObject detail(JsonObject t, String me) {
        String id = str(t, "id");
        JsonObject d = db().topicBrief(t, me), u = db().userBrief(str(t, "uid"), me);
        JsonArray content = new JsonArray();
        if (t.has("images") && t.getAsJsonArray("images").size() > 0) content.add(obj("type", "image", "value", join(t.get("images"))));
        content.add(obj("type", "text", "value", str(t, "content")));
        d.add("content", content);
        d.addProperty("id", num(t, "id"));
        d.addProperty("official_uid", str(u, "official_uid"));
        JsonArray recomm = new JsonArray();
        List<JsonObject> related = new ArrayList<JsonObject>(), others = new ArrayList<JsonObject>();
        for (JsonObject c : sortDesc(cards(null, null, me), "like_num")) {
            boolean shared = false;
            // Topics sharing at least one tag come first and the rest follow, each group ordered
            // by likes. The topic itself is skipped, and only the first 4 are kept.
            for (String tag : join(c.get("tags")).split(",")) shared |= has(t.get("tags"), tag);
            if (!str(c, "id").equals(id)) (shared ? related : others).add(c);
        }
        related.addAll(others);
        for (JsonObject c : related.subList(0, Math.min(4, related.size()))) {
            recomm.add(obj("id", str(c, "id"), "img", str(c, "cover"), "title", title(c), "like_num", str(c, "like_num"),
                    "comment_num", str(c, "comment_num")));
        }
        return obj("detail", d, "recomm", recomm, "share", share(title(d), str(t, "content"), str(t, "cover"), HOST + "topic/page?id=" + id));
    }

    static String title(JsonObject t) {
        return str(t, "title").isEmpty() ? str(t, "nickname") + "的SHOW" : str(t, "title");
    }

    static JsonObject share(String title, String content, String image, String link) {
        return obj("title", title, "content", content, "image", image, "link", link);
    }

    static Raw html(String title, String img, String text) {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title)
                + "</h3><img src=\"" + esc(img) + "\" width=\"100%\"><p>" + esc(text) + "</p></body></html>";
        return new Raw("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Object deleteTopic(String me, JsonObject t) throws ApiException {
        if (!str(t, "uid").equals(me)) throw new ApiException("200003", "只能删除自己的话题");
        db().table("topics").remove(t);
        removeAll("comments", "topic", str(t, "id"));
        removeAll("likes", "topic", str(t, "id"));
        return null;
    }

    /** Removes the comment or like rows of one topic or event. */
    static void removeAll(String table, String type, String id) {
        for (Iterator<JsonObject> it = db().table(table).iterator(); it.hasNext(); ) {
            JsonObject r = it.next();
            // A row with an empty type counts as a topic row.
            if (str(r, "topic_id").equals(id) && type.equals(str(r, "type").isEmpty() ? "topic" : str(r, "type"))) it.remove();
        }
    }

    static Object create(Request req, String me) throws ApiException {
        JsonArray images = new JsonArray(), tags = new JsonArray();
        String text = "";
        try {
            for (JsonElement e : JsonParser.parseString(req.param("content")).getAsJsonArray()) {
                JsonObject part = e.getAsJsonObject();
                if ("text".equals(str(part, "type"))) text = str(part, "value");
                else for (String img : join(part.get("value")).split(",")) if (!img.isEmpty()) images.add(img);
            }
        } catch (RuntimeException ignored) {
            // no content images and no text
        }
        // A missing tags parameter becomes the string "null", which is why that value is skipped.
        for (String tag : String.valueOf(req.param("tags")).split(",")) {
            if (!tag.trim().isEmpty() && !has(tags, tag.trim()) && !"null".equals(tag)) tags.add(tag.trim());
        }
        if (tags.size() == 0) throw new ApiException("200002", "请至少添加一个标签");
        String cover = req.param("cover") == null ? "" : req.param("cover");
        // With no cover given, the first content image becomes the cover and is removed from the
        // image list.
        if (cover.isEmpty() && images.size() > 0) cover = images.remove(0).getAsString();
        String id = db().nextId("topics");
        JsonObject t = obj("id", id, "uid", me, "title", "", "content", text, "cover", cover, "images", images, "tags", tags,
                "location", req.param("location"), "time", Store.now());
        db().table("topics").add(t);
        for (JsonElement tag : tags) {
            // A tag becomes a new tag row only when its name is neither a tag nor a region yet.
            // The new row uses the topic's cover as its image.
            if (db().find("tags", "name", tag.getAsString()) == null && db().find("regions", "name", tag.getAsString()) == null) {
                db().table("tags").add(obj("name", tag.getAsString(), "img", cover));
            }
        }
        URI img = URI.create(cover.isEmpty() ? Store.IMG_URL + "topic-" + id + ".png" : cover);
        req.msg("发布成功");
        return obj("topic_id", id, "title", title(db().topicBrief(t, me)), "content", text, "link", HOST + "topic/page?id=" + id,
                "image", obj("scheme", img.getScheme(), "host", img.getHost(), "path", img.getPath()));
    }

    static Object upload(byte[] file) throws ApiException {
        if (file == null || file.length == 0) throw new ApiException("200004", "请选择图片");
        int w = 0, h = 0;
        try {
            BufferedImage bi = ImageIO.read(new ByteArrayInputStream(file));
            w = bi.getWidth();
            h = bi.getHeight();
        } catch (Exception ignored) {
            // not an image ImageIO reads: size unknown
        }
        return obj("path", db().saveImage(file), "width", w, "height", h);
    }

    /** The topic or event a comment is on, and its owner. */
    static JsonObject target(String type, String id) throws ApiException {
        return "event".equals(type) ? row("events", id, "活动") : topic(id);
    }

    static List<JsonObject> comments(String type, String targetId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : newest(db().findAll("comments", "topic_id", String.valueOf(targetId)))) {
            if (!(type == null ? "topic" : type).equals(str(c, "type").isEmpty() ? "topic" : str(c, "type"))) continue;
            JsonObject u = db().user(str(c, "uid"));
            out.add(obj("id", str(c, "id"), "uid", str(c, "uid"), "avatar", str(u, "avatar"), "nickname", str(u, "nickname"),
                    "reply_nickname", str(db().user(str(c, "reply_uid")), "nickname"), "content", str(c, "content"),
                    "time", str(c, "time")));
        }
        return out;
    }

    static Object comment(Request req, String me) throws ApiException {
        String type = "event".equals(req.param("type")) ? "event" : "topic", content = req.param("content");
        if (content == null || content.trim().isEmpty()) throw new ApiException("300001", "评论内容不能为空");
        JsonObject target = target(type, req.param("target_id"));
        // On the reply path, reply_id must name an existing comment; otherwise the request fails
        // before anything is stored.
        JsonObject parent = req.path.endsWith("reply") ? comment(req.param("reply_id")) : null;
        String id = db().nextId("comments");
        db().table("comments").add(obj("id", id, "topic_id", str(target, "id"), "type", type, "uid", me,
                "content", content.trim(), "reply_uid", str(parent, "uid"), "time", Store.now()));
        String about = "event".equals(type) ? str(target, "title") : str(target, "content");
        // the app's message types: "comment" = replied to your comment, "reply" = commented on your post
        if (parent != null) db().addMessage(str(parent, "uid"), me, "comment", content.trim(), type, str(target, "id"), about);
        else db().addMessage(str(target, "uid"), me, "reply", content.trim(), type, str(target, "id"), about);
        req.msg("评论成功");
        return obj("id", id);
    }
}
