/* Backend replacement (stand-in for the app's server, not shipped): ucenter/*, message/*, like/*, follow/*. */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static stubserver.AccountRoutes.db;
import static stubserver.BackendServer.page;
import static stubserver.BackendServer.route;
import static stubserver.Store.str;

public class UserRoutes {
    public static void register() {
        route("ucenter/getUserData", new Route() {
            public Object handle(Request req) throws ApiException {
                String uid = target(req);
                JsonObject o = db().userBrief(uid, req.uid());
                o.addProperty("point_num", AccountRoutes.points(uid));
                o.addProperty("level", AccountRoutes.level(uid));
                JsonObject share = new JsonObject();
                share.addProperty("title", str(o, "nickname") + "的主页");
                share.addProperty("content", str(o, "nickname") + "已发布" + str(o, "topic_num") + "篇晒单，快来看看吧");
                share.addProperty("image", str(o, "avatar"));
                share.addProperty("link", "http://api.shop.example/ucenter/getUserData?uid=" + uid);
                o.add("share", share);
                return o;
            }
        });
        route("ucenter/getUserTopics", new Route() {
            public Object handle(Request req) throws ApiException {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject t : newestFirst(db().findAll("topics", "uid", target(req)))) {
                    rows.add(db().topicBrief(t, req.uid()));
                }
                return page(rows, req);
            }
        });
        route("ucenter/getUserFollowList", new Route() {
            public Object handle(Request req) throws ApiException {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject f : reversed(db().findAll("follows", "uid", target(req)))) {
                    rows.add(db().userBrief(str(f, "follow_uid"), req.uid()));
                }
                return page(rows, req);
            }
        });
        route("ucenter/getUserFansList", new Route() {
            public Object handle(Request req) throws ApiException {
                String uid = target(req);
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject f : reversed(db().findAll("follows", "follow_uid", uid))) {
                    rows.add(db().userBrief(str(f, "uid"), req.uid()));
                    if (uid.equals(req.uid())) f.addProperty("is_new", "0");
                }
                return page(rows, req);
            }
        });
        route("ucenter/getLikedTopics", new Route() {
            public Object handle(Request req) throws ApiException {
                String me = req.requireUid();
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject t : reversed(db().likedTopics(me))) rows.add(db().topicBrief(t, me));
                return page(rows, req);
            }
        });

        route("message/getUserMessages", new Route() {
            public Object handle(Request req) throws ApiException {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject m : page(db().findAll("messages", "to_uid", req.requireUid()), req)) {
                    JsonObject o = m.deepCopy(), from = db().user(str(m, "from_uid"));
                    o.addProperty("avatar", str(from, "avatar"));
                    o.addProperty("nickname", str(from, "nickname"));
                    rows.add(o);
                    m.addProperty("is_read", "1");
                }
                return rows;
            }
        });
        route("message/getSystemMessages", new Route() {
            public Object handle(Request req) throws ApiException {
                JsonObject official = db().find("users", "official", "1");
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject m : page(db().findAll("system_messages", "to_uid", req.requireUid()), req)) {
                    JsonObject o = m.deepCopy();
                    o.addProperty("avatar", str(official, "avatar"));
                    o.addProperty("nickname", str(official, "nickname"));
                    rows.add(o);
                    m.addProperty("is_read", "1");
                }
                return rows;
            }
        });
        route("message/delete", new Route() {
            public Object handle(Request req) throws ApiException {
                String me = req.requireUid();
                for (String t : new String[]{"messages", "system_messages"}) {
                    for (JsonObject m : db().findAll(t, "id", "" + req.param("id"))) {
                        if (str(m, "to_uid").equals(me)) {
                            db().table(t).remove(m);
                            return null;
                        }
                    }
                }
                throw new ApiException("100012", "消息不存在");
            }
        });

        route("like/add", new Route() {
            public Object handle(Request req) throws ApiException {
                String me = req.requireUid(), type = likeType(req), id = liked(req, type);
                if ("1".equals(db().isLiked(me, type, id))) throw new ApiException("100014", "您已经赞过了");
                JsonObject l = new JsonObject();
                l.addProperty("uid", me);
                l.addProperty("topic_id", id);
                l.addProperty("type", type);
                l.addProperty("time", Store.now());
                db().table("likes").add(l);
                return likeNum(type, id);
            }
        });
        route("like/remove", new Route() {
            public Object handle(Request req) throws ApiException {
                String me = req.requireUid(), type = likeType(req), id = liked(req, type);
                for (JsonObject l : db().likesOf(type, id)) {
                    if (str(l, "uid").equals(me)) {
                        db().table("likes").remove(l);
                        return likeNum(type, id);
                    }
                }
                throw new ApiException("100015", "您还没有赞过");
            }
        });
        route("like/getLikeList", new Route() {
            public Object handle(Request req) throws ApiException {
                String type = likeType(req);
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonObject l : reversed(db().likesOf(type, liked(req, type)))) {
                    rows.add(db().userBrief(str(l, "uid"), req.uid()));
                }
                return page(rows, req);
            }
        });

        route("follow/add", new Route() {
            public Object handle(Request req) throws ApiException {
                String me = req.requireUid(), uid = target(req);
                if (uid.equals(me)) throw new ApiException("100016", "不能关注自己");
                if ("1".equals(db().isFollow(me, uid))) throw new ApiException("100017", "您已关注过该用户");
                JsonObject f = new JsonObject();
                f.addProperty("uid", me);
                f.addProperty("follow_uid", uid);
                f.addProperty("is_new", "1");
                f.addProperty("time", Store.now());
                db().table("follows").add(f);
                return null;
            }
        });
        route("follow/remove", new Route() {
            public Object handle(Request req) throws ApiException {
                String me = req.requireUid(), uid = target(req);
                for (JsonObject f : db().findAll("follows", "uid", me)) {
                    if (str(f, "follow_uid").equals(uid)) {
                        db().table("follows").remove(f);
                        return null;
                    }
                }
                throw new ApiException("100018", "您尚未关注该用户");
            }
        });
    }

    /** The user named by param uid (the session's user if absent), which must exist. */
    static String target(Request req) throws ApiException {
        String uid = req.param("uid");
        if (uid == null || uid.isEmpty() || "null".equals(uid)) uid = req.requireUid();
        if (db().user(uid) == null) throw new ApiException("100011", "用户不存在");
        return uid;
    }

    static String likeType(Request req) {
        return "event".equals(req.param("type")) ? "event" : "topic";
    }

    /** The id of the liked topic or event, which must exist. */
    static String liked(Request req, String type) throws ApiException {
        String id = req.param("id");
        if (id == null || db().find("topic".equals(type) ? "topics" : "events", "id", id) == null) {
            throw new ApiException("100013", "内容不存在或已删除");
        }
        return id;
    }

    static JsonObject likeNum(String type, String id) {
        JsonObject o = new JsonObject();
        o.addProperty("like_num", db().likesOf(type, id).size());
        return o;
    }

    static List<JsonObject> reversed(List<JsonObject> rows) {
        List<JsonObject> r = new ArrayList<JsonObject>(rows);
        Collections.reverse(r);
        return r;
    }

    /** Topics by time, then id, newest first. */
    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> r = new ArrayList<JsonObject>(rows);
        Collections.sort(r, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                int c = str(b, "time").compareTo(str(a, "time"));
                return c != 0 ? c : Long.compare(num(str(b, "id")), num(str(a, "id")));
            }
        });
        return r;
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
