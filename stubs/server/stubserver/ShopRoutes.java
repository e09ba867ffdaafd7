/* Backend replacement (stand-in for the app's server, not shipped): home/index, event/*, coupons and around/*,
 * every reply computed from the store (slides, regions, shops, events, coupons, user_coupons, around). */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static stubserver.BackendServer.page;
import static stubserver.ContentRoutes.HOST;
import static stubserver.ContentRoutes.arr;
import static stubserver.ContentRoutes.cards;
import static stubserver.ContentRoutes.db;
import static stubserver.ContentRoutes.hot;
import static stubserver.ContentRoutes.newest;
import static stubserver.ContentRoutes.num;
import static stubserver.ContentRoutes.obj;
import static stubserver.ContentRoutes.row;
import static stubserver.ContentRoutes.sortDesc;
import static stubserver.Store.str;

public class ShopRoutes {
    static final String[] PATHS = {"home/index", "event/getEventInfo", "event/EventInfo", "event/EventList", "event/coupon",
            "event/getDiscountDetail", "event/page", "v2x0x0/event/getEventRegions", "coupon/getCouponInfo",
            "ucenter/getUserCoupons", "around/aroundlist", "around/getAroundDetail"};

    public static void register() {
        Route r = new Route() {
            public Object handle(Request req) throws ApiException {
                return serve(req, req.uid());
            }
        };
        for (String p : PATHS) BackendServer.route(p, r);
    }

    static Object serve(Request req, String me) throws ApiException {
        JsonObject e, c;
        switch (req.path) {
            case "home/index":
                return home(me);
            case "event/getEventInfo":
                return eventInfo(event(req.param("event_id")), me);
            case "event/EventInfo":
                e = event(req.param("id"));
                e.addProperty("views", num(e, "views") + 1);
                JsonObject d = obj("title", str(e, "title"), "like_num", likes(e), "comment_num", comments(e),
                        "is_like", db().isLiked(me, "event", str(e, "id")), "coupon_num", claims(coupon(e)),
                        "shop_id", str(e, "shop_id"), "detail_url", url(e));
                return obj("detail", d, "share", share(e));
            case "event/getDiscountDetail":
                e = event(req.param("id"));
                c = coupon(e);
                JsonObject ev = obj("event_name", str(e, "title"), "event_image", str(e, "image"), "event_intro", str(e, "intro"),
                        "like_num", likes(e), "comment_num", comments(e), "is_like", db().isLiked(me, "event", str(e, "id")),
                        "coupon_id", str(c, "id"), "coupon_type", str(c, "type"),
                        "coupon_num", c == null ? 0 : Math.max(0, num(c, "stock") - claims(c)), "get_num", claims(c),
                        "is_get", mine(me, c) == null ? "0" : "1");
                JsonObject shop = shop(e).deepCopy();
                shop.addProperty("shop_id", str(shop, "id"));
                return obj("event", ev, "shop", shop, "share", share(e));
            case "event/page":
                e = event(req.param("id"));
                Raw page = ContentRoutes.html(str(e, "title"), str(e, "image"), str(e, "intro") + " " + str(shop(e), "addr"));
                // the image is a link to the app's JS bridge (H5 slides save it to the gallery)
                return new Raw(page.contentType, new String(page.body, StandardCharsets.UTF_8).replace("<img ",
                        "<img onclick=\"window.clickListener&&clickListener.clickEvent('" + str(e, "image") + "')\" ").getBytes(StandardCharsets.UTF_8));
            case "event/EventList":
                String region = req.param("region_id");
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject x : newest(db().table("events"))) {
                    if (region == null || region.isEmpty() || "0".equals(region) || region.equals(str(x, "region_id"))) {
                        list.add(listItem(x, me));
                    }
                }
                return list;
            case "event/coupon":
                return claim(req.requireUid(), event(req.param("event_id")));
            case "v2x0x0/event/getEventRegions":
                int usable = 0;
                for (JsonObject uc : db().findAll("user_coupons", "uid", String.valueOf(me))) {
                    if (!"1".equals(str(uc, "used")) && !expired(db().find("coupons", "id", str(uc, "coupon_id")))) usable++;
                }
                JsonArray regions = new JsonArray();
                for (JsonObject g : db().table("regions")) {
                    if (db().find("events", "region_id", str(g, "id")) != null) {
                        regions.add(obj("region_id", str(g, "id"), "region_name", str(g, "name")));
                    }
                }
                return obj("detail", obj("coupon_num", String.valueOf(usable)), "region", regions);
            case "coupon/getCouponInfo":
                me = req.requireUid();
                c = row("coupons", req.param("id"), "优惠券");
                JsonObject uc = mine(me, c);
                if (uc == null) throw new ApiException("400005", "尚未领取该优惠券");
                e = event(str(c, "event_id"));
                JsonObject info = c.deepCopy(), s = shop(e);
                for (String k : new String[]{"shop_name", "shop_name_en", "shop_logo"}) info.addProperty(k, str(s, k));
                info.addProperty("code", str(uc, "code"));
                info.addProperty("used", str(uc, "used"));
                info.addProperty("expired", expired(c) ? "1" : "0");
                info.addProperty("detail_url", url(e));
                return info;
            case "ucenter/getUserCoupons":
                List<JsonObject> mine = new ArrayList<JsonObject>();
                for (JsonObject u : newest(db().findAll("user_coupons", "uid", req.requireUid()))) {
                    c = db().find("coupons", "id", str(u, "coupon_id"));
                    mine.add(obj("id", str(u, "id"), "coupon_id", str(c, "id"), "name", str(c, "name"), "discount", str(c, "discount"),
                            "type", str(c, "type"), "start_date", str(c, "start_date"), "end_date", str(c, "end_date"),
                            "code", str(u, "code"), "expired", expired(c) ? "1" : "0", "used", str(u, "used"),
                            "card_cover", str(c, "card_image"), "shop_name", str(shop(db().find("events", "id", str(c, "event_id"))), "shop_name")));
                }
                return page(mine, req);
            case "around/aroundlist":
                JsonObject from = row("shops", req.param("shop_id"), "店铺");
                List<JsonObject> around = new ArrayList<JsonObject>();
                for (JsonObject a : db().findAll("around", "shop_id", str(from, "id"))) {
                    String type = req.param("type");
                    if (type != null && !type.isEmpty() && !type.equals(str(a, "kind"))) continue;
                    around.add(obj("id", str(a, "id"), "name", str(a, "name"), "name_en", str(a, "name_en"),
                            "addr_en", str(a, "addr_en"), "category", str(a, "category"),
                            "image", a.getAsJsonArray("images").size() > 0 ? a.getAsJsonArray("images").get(0).getAsString() : "",
                            "distance", distance(str(from, "coords"), str(a, "coords")), "coords", str(a, "coords"), "star", str(a, "star")));
                }
                return around;
            case "around/getAroundDetail":
                JsonObject a = row("around", req.param("id"), "地点").deepCopy();
                a.addProperty("distance", distance(str(db().find("shops", "id", str(a, "shop_id")), "coords"), str(a, "coords")));
                return a;
        }
        throw new ApiException("999999", "no route");
    }

    static JsonObject event(String id) throws ApiException {
        return row("events", id, "活动");
    }

    static JsonObject shop(JsonObject event) {
        return db().find("shops", "id", str(event, "shop_id"));
    }

    static JsonObject coupon(JsonObject event) {
        return str(event, "coupon_id").isEmpty() ? null : db().find("coupons", "id", str(event, "coupon_id"));
    }

    static int likes(JsonObject e) {
        return db().likesOf("event", str(e, "id")).size();
    }

    static int comments(JsonObject e) {
        return db().commentCount("event", str(e, "id"));
    }

    static String url(JsonObject e) {
        return HOST + "event/page?id=" + str(e, "id");
    }

    static JsonObject share(JsonObject e) {
        return ContentRoutes.share(str(e, "title"), str(e, "intro"), str(e, "image"), url(e));
    }

    static int claims(JsonObject coupon) {
        return coupon == null ? 0 : db().count("user_coupons", "coupon_id", str(coupon, "id"));
    }

    static JsonObject mine(String me, JsonObject coupon) {
        if (me == null || coupon == null) return null;
        for (JsonObject uc : db().findAll("user_coupons", "uid", me)) if (str(uc, "coupon_id").equals(str(coupon, "id"))) return uc;
        return null;
    }

    static boolean expired(JsonObject coupon) {
        return str(coupon, "end_date").compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
    }

    static Object claim(String me, JsonObject e) throws ApiException {
        JsonObject c = coupon(e);
        if (c == null) throw new ApiException("400002", "该活动没有优惠券");
        if (mine(me, c) != null) throw new ApiException("400003", "已领取过");
        if (expired(c)) throw new ApiException("400004", "优惠券已过期");
        if (claims(c) >= num(c, "stock")) throw new ApiException("400006", "优惠券已领完");
        String id = db().nextId("user_coupons");
        String code = String.format("%03d%05d%04d", num(c, "id"), Math.abs(me.hashCode()) % 100000, Integer.parseInt(id));
        db().table("user_coupons").add(obj("id", id, "uid", me, "coupon_id", str(c, "id"), "code", code, "used", "0",
                "time", Store.now()));
        return obj("coupon_id", str(c, "id"), "code", code);
    }

    static JsonObject listItem(JsonObject e, String me) {
        JsonObject c = coupon(e), s = shop(e);
        return obj("id", str(e, "id"), "type", str(e, "type"), "title", str(e, "title"), "image", str(e, "image"),
                "coupon_id", str(c, "id"), "coupon_type", str(c, "type"),
                "get_num", "1".equals(str(e, "type")) ? claims(c) : num(e, "views"), "shop_name", str(s, "shop_name"),
                "shop_region", str(db().find("regions", "id", str(e, "region_id")), "name"), "shop_city", str(s, "city"),
                "is_get", mine(me, c) == null ? 0 : 1);
    }

    static Object eventInfo(JsonObject e, String me) {
        String id = str(e, "id");
        JsonObject c = coupon(e), u = db().user(str(e, "uid"));
        JsonObject d = obj("title", str(e, "title"), "time", str(e, "time"), "like_num", likes(e), "comment_num", comments(e),
                "is_get", mine(me, c) == null ? 0 : 1, "nickname", str(u, "nickname"), "img", str(e, "image"),
                "detail_url", url(e), "is_like", db().isLiked(me, "event", id), "is_exist_coupon", c == null ? "0" : "1",
                "avatar", str(u, "avatar"), "uid", str(e, "uid"));
        List<JsonObject> same = new ArrayList<JsonObject>(), other = new ArrayList<JsonObject>();
        for (JsonObject x : newest(db().table("events"))) {
            if (str(x, "id").equals(id)) continue;
            JsonObject r = obj("id", str(x, "id"), "title", str(x, "title"), "img", str(x, "image"), "like_num", likes(x),
                    "comment_num", comments(x));
            (str(x, "region_id").equals(str(e, "region_id")) ? same : other).add(r);
        }
        same.addAll(other);
        return obj("detail", d, "related", arr(same, 4), "share", share(e));
    }

    static Object home(String me) {
        JsonArray list = new JsonArray();
        List<JsonObject> events = new ArrayList<JsonObject>();
        for (JsonObject e : newest(db().table("events"))) {
            if ("1".equals(str(e, "type")) && !expired(coupon(e))) events.add(obj("id", num(e, "id"), "title", str(e, "title"), "shop", str(shop(e), "shop_name"), "img", str(e, "image")));
        }
        section(list, "event", "99惠", arr(events, 3));
        List<JsonObject> official = new ArrayList<JsonObject>();
        for (JsonObject t : cards("official", null, me)) {
            official.add(obj("id", num(t, "id"), "title", str(t, "title"), "like_num", num(t, "like_num"),
                    "comment_num", num(t, "comment_num"), "img", str(t, "cover")));
        }
        section(list, "official_topic", "话题精选", arr(official, 3));
        section(list, "recomm_topic", "小编推荐", covers(cards("recomm", null, me)));
        section(list, "daily_hot", "今日最热", covers(sortDesc(cards(null, null, me), "like_num")));
        List<JsonObject> tags = hot("tags");
        if (!tags.isEmpty()) section(list, "user_topic", str(tags.get(0), "name"), covers(cards("tag", str(tags.get(0), "name"), me)));
        JsonArray talents = arr(ContentRoutes.talents(cards(null, null, me), me), 3);
        for (JsonElement t : talents) {
            for (String k : new String[]{"topic_num", "like_num"}) t.getAsJsonObject().addProperty(k, str(t.getAsJsonObject(), k));
        }
        section(list, "talent", "达人推荐", talents);
        JsonObject user = ContentRoutes.recommUser(me);
        if (user != null) user.addProperty("uid", num(user, "uid"));
        JsonArray slides = new JsonArray();
        for (JsonObject s : db().table("slides")) slides.add(s);
        JsonObject header = obj("slides", slides);
        if (user != null) header.add("recomm_user", user);
        return obj("header", header, "list", list);
    }

    static JsonArray covers(List<JsonObject> cards) {
        JsonArray a = new JsonArray();
        for (JsonObject t : cards) if (a.size() < 4 && !str(t, "cover").isEmpty()) a.add(str(t, "cover"));
        return a;
    }

    static void section(JsonArray list, String type, String title, JsonArray items) {
        if (items.size() > 0) list.add(obj("cell_type", type, "title", title, "items", items));
    }

    /** Walking distance as the lists show it ("850m", "2.4km"), from the shop's "lat,lon" to the place's. */
    static String distance(String from, String to) {
        try {
            String[] a = from.split(","), b = to.split(",");
            double la1 = Math.toRadians(Double.parseDouble(a[0])), la2 = Math.toRadians(Double.parseDouble(b[0]));
            double dl = Math.toRadians(Double.parseDouble(b[1]) - Double.parseDouble(a[1]));
            double m = 6371000 * Math.acos(Math.min(1, Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dl)));
            return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
        } catch (RuntimeException e) {
            return "";
        }
    }
}
