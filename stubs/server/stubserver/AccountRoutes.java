/* Backend replacement (stand-in for the app's server, not shipped): passport/* and user/* (accounts, codes, profile). */
package stubserver;

import com.google.gson.JsonObject;

import static stubserver.BackendServer.route;
import static stubserver.Store.str;

public class AccountRoutes {
    static final String[][] PLATFORMS = {{"Weixin", "weixin", "微信"}, {"QQ", "qq", "QQ"}, {"Weibo", "weibo", "微博"}};

    public static void register() {
        route("passport/getPhoneRegVcode", new Route() {
            public Object handle(Request req) throws ApiException {
                if (db().find("users", "phone", phone(req)) != null) throw new ApiException("100003", "该手机号已注册");
                db().newCode(phone(req));
                return null;
            }
        });
        route("passport/phoneReg", new Route() {
            public Object handle(Request req) throws ApiException {
                String phone = phone(req), password = password(req);
                checkCode(phone, req);
                if (db().find("users", "phone", phone) != null) throw new ApiException("100003", "该手机号已注册");
                db().useCode(phone);
                // phone() accepts only 11 digits, so substring(7) keeps the last four: 13800001234
                // gives 用户1234.
                JsonObject u = newUser("用户" + phone.substring(7), "", "0");
                u.addProperty("phone", phone);
                u.addProperty("password", password);
                JsonObject o = new JsonObject();
                o.addProperty("uid", str(u, "uid"));
                return o;
            }
        });
        route("passport/phoneLogin", new Route() {
            public Object handle(Request req) throws ApiException {
                JsonObject u = db().find("users", "phone", phone(req));
                if (u == null) throw new ApiException("100007", "该手机号未注册");
                if (!str(u, "password").equals(req.param("password"))) throw new ApiException("100008", "密码错误");
                return login(req, u, "phone");
            }
        });
        route("passport/logout", new Route() {
            public Object handle(Request req) throws ApiException {
                req.requireUid();
                req.logout();
                return null;
            }
        });
        route("passport/getResetPasswordVcode", new Route() {
            public Object handle(Request req) throws ApiException {
                if (db().find("users", "phone", phone(req)) == null) throw new ApiException("100007", "该手机号未注册");
                db().newCode(phone(req));
                return null;
            }
        });
        route("passport/checkResetPasswordVcode", new Route() {
            public Object handle(Request req) throws ApiException {
                checkCode(phone(req), req);
                return null;
            }
        });
        route("passport/resetPassword", new Route() {
            public Object handle(Request req) throws ApiException {
                String phone = phone(req), password = password(req);
                checkCode(phone, req);
                JsonObject u = db().find("users", "phone", phone);
                if (u == null) throw new ApiException("100007", "该手机号未注册");
                u.addProperty("password", password);
                db().useCode(phone);
                req.msg("密码重置成功，请重新登录");
                return null;
            }
        });
        route("passport/getBindDetail", new Route() {
            public Object handle(Request req) throws ApiException {
                JsonObject u = me(req), o = new JsonObject();
                o.addProperty("logintype", str(u, "logintype"));
                o.addProperty("phone", str(u, "phone"));
                for (String[] p : PLATFORMS) o.addProperty(p[1], str(u, p[1]));
                return o;
            }
        });
        route("passport/getBindPhoneVcode", new Route() {
            public Object handle(Request req) throws ApiException {
                phoneFree(me(req), phone(req));
                db().newCode(phone(req));
                return null;
            }
        });
        route("passport/bindPhone", new Route() {
            public Object handle(Request req) throws ApiException {
                JsonObject u = me(req);
                String phone = phone(req);
                checkCode(phone, req);
                phoneFree(u, phone);
                u.addProperty("phone", phone);
                db().useCode(phone);
                return null;
            }
        });
        for (final String[] p : PLATFORMS) {
            route("passport/bind" + p[0], new Route() {
                public Object handle(Request req) throws ApiException {
                    JsonObject u = me(req), other = db().find("users", p[1] + "_openid", openid(req));
                    // Binding an openid the same user already holds passes. Only a different user
                    // holding it is refused.
                    if (other != null && other != u) throw new ApiException("100006", "该" + p[2] + "账号已绑定其他用户");
                    u.addProperty(p[1] + "_openid", openid(req));
                    u.addProperty(p[1], req.param("nickname") != null ? req.param("nickname") : p[2] + "用户");
                    return null;
                }
            });
            route("passport/unbind" + p[0], new Route() {
                public Object handle(Request req) throws ApiException {
                    JsonObject u = me(req);
                    // The platform recorded by login() as this session's logintype cannot be
                    // unbound.
                    if (p[1].equals(str(u, "logintype"))) throw new ApiException("100006", "当前登录方式不能解除绑定");
                    if (str(u, p[1]).isEmpty()) throw new ApiException("100006", "尚未绑定" + p[2]);
                    u.remove(p[1] + "_openid");
                    u.remove(p[1]);
                    return null;
                }
            });
            route("passport/" + p[1] + "Login", new Route() {
                public Object handle(Request req) throws ApiException {
                    String openid = openid(req), nick = req.param("nickname");
                    JsonObject u = db().find("users", p[1] + "_openid", openid);
                    if (u == null) {
                        // Sex is kept only when it is "1" or "2". Anything else, including a
                        // missing value, becomes "0".
                        u = newUser(nick != null && !nick.isEmpty() ? nick : p[2] + "用户", req.param("avatar"),
                                "1".equals(req.param("sex")) || "2".equals(req.param("sex")) ? req.param("sex") : "0");
                        u.addProperty(p[1] + "_openid", openid);
                        u.addProperty(p[1], str(u, "nickname"));
                    }
                    return login(req, u, p[1]);
                }
            });
        }

        route("user/getUserDetail", new Route() {
            public Object handle(Request req) throws ApiException {
                return detail(db().user(req.uid()));
            }
        });
        route("user/editUserInfo", new Route() {
            public Object handle(Request req) throws ApiException {
                JsonObject u = me(req);
                String nick = req.param("nickname"), sign = req.param("signature");
                if (nick != null) {
                    nick = nick.trim();
                    if (nick.isEmpty()) throw new ApiException("100020", "昵称不能为空");
                    JsonObject other = db().find("users", "nickname", nick);
                    if (other != null && other != u) throw new ApiException("100021", "该昵称已被使用");
                    u.addProperty("nickname", nick);
                }
                if (sign != null) u.addProperty("signature", sign.trim());
                req.msg("");
                return null;
            }
        });
        route("user/setGender", new Route() {
            public Object handle(Request req) throws ApiException {
                JsonObject u = me(req);
                String sex = req.param("sex");
                if (!"0".equals(sex) && !"1".equals(sex) && !"2".equals(sex)) throw new ApiException("100022", "性别参数错误");
                u.addProperty("sex", sex);
                req.msg(""); // the app shows it after its own "修改成功！"
                return null;
            }
        });
        route("user/uploadAvatar", new Route() {
            public Object handle(Request req) throws ApiException {
                JsonObject u = me(req);
                byte[] png = req.file("upfile");
                if (png == null || png.length == 0) throw new ApiException("100023", "请选择头像图片");
                u.addProperty("avatar", db().saveImage(png));
                JsonObject o = new JsonObject();
                o.addProperty("avatar", str(u, "avatar"));
                return o;
            }
        });
        route("user/suggest", new Route() {
            public Object handle(Request req) throws ApiException {
                String content = req.param("content");
                if (content == null || content.trim().isEmpty()) throw new ApiException("100024", "请输入反馈内容");
                JsonObject s = new JsonObject();
                s.addProperty("id", db().nextId("suggestions"));
                s.addProperty("uid", req.uid());
                s.addProperty("content", content.trim());
                s.addProperty("email", req.param("email"));
                s.addProperty("time", Store.now());
                db().table("suggestions").add(s);
                return "，反馈编号" + str(s, "id");
            }
        });
    }

    static Store db() {
        return Store.get();
    }

    static JsonObject me(Request req) throws ApiException {
        JsonObject u = db().user(req.requireUid());
        if (u == null) throw new ApiException("100011", "用户不存在");
        return u;
    }

    /** Points: 10 a topic, 2 a comment, 1 a like received; a level every 50 points. */
    static int points(String uid) {
        // For example, 3 topics, 5 comments and 7 likes received give 30 + 10 + 7 = 47 points,
        // which level() turns into level 1. At 50 points the level becomes 2.
        return 10 * db().count("topics", "uid", uid) + 2 * db().count("comments", "uid", uid) + db().likedCount(uid);
    }

    /** user/getUserDetail's data (MyCenter); all zero without a session. */
    static JsonObject detail(JsonObject u) {
        String uid = str(u, "uid");
        JsonObject o = u == null ? new JsonObject() : db().userBrief(uid, null);
        o.remove("is_follow");
        o.remove("official_uid");
        o.addProperty("addtime", str(u, "addtime"));
        o.addProperty("like_num", db().likedCount(uid));
        o.addProperty("my_like_num", db().likedTopics(uid).size()); // what 我赞过的 lists
        o.addProperty("topic_num", db().count("topics", "uid", uid));
        o.addProperty("fans_num", db().count("follows", "follow_uid", uid));
        o.addProperty("follow_num", db().count("follows", "uid", uid));
        o.addProperty("point_num", points(uid));
        o.addProperty("level", u == null ? 0 : level(uid));
        o.addProperty("coupon_num", db().count("user_coupons", "uid", uid));
        int fansNew = 0, msgNew = 0;
        for (JsonObject f : db().findAll("follows", "follow_uid", uid)) if ("1".equals(str(f, "is_new"))) fansNew++;
        for (String t : new String[]{"messages", "system_messages"}) {
            for (JsonObject m : db().findAll(t, "to_uid", uid)) if ("0".equals(str(m, "is_read"))) msgNew++;
        }
        o.addProperty("fans_new", fansNew);
        o.addProperty("message_new", msgNew);
        o.addProperty("setting_new", 0);
        o.addProperty("draft_num", db().count("drafts", "uid", uid));
        return o;
    }

    static int level(String uid) {
        return 1 + points(uid) / 50;
    }

    private static JsonObject login(Request req, JsonObject u, String type) {
        u.addProperty("logintype", type);
        req.login(str(u, "uid"));
        JsonObject o = detail(u);
        o.addProperty("uid", str(u, "uid"));
        return o;
    }

    /** A new account; it follows the official account and gets a welcome message from it. */
    private static JsonObject newUser(String nickname, String avatar, String sex) {
        JsonObject u = new JsonObject();
        String uid = db().nextId("users");
        u.addProperty("uid", uid);
        // A nickname that is already taken gets the new uid appended, so repeated default names
        // such as 微信用户 stay distinct.
        u.addProperty("nickname", db().find("users", "nickname", nickname) == null ? nickname : nickname + uid);
        u.addProperty("avatar", avatar != null && !avatar.isEmpty() ? avatar : Store.IMG_URL + "avatar-" + uid + ".png");
        u.addProperty("signature", "");
        u.addProperty("sex", sex);
        u.addProperty("addtime", Store.now());
        db().table("users").add(u);
        JsonObject official = db().find("users", "official", "1");
        if (official != null) {
            JsonObject f = new JsonObject();
            f.addProperty("uid", uid);
            f.addProperty("follow_uid", str(official, "uid"));
            f.addProperty("time", Store.now());
            db().table("follows").add(f);
            JsonObject m = new JsonObject();
            m.addProperty("id", db().nextId("system_messages"));
            m.addProperty("to_uid", uid);
            m.addProperty("content", "欢迎加入，" + str(u, "nickname") + "！快去发布你的第一篇晒单吧。");
            m.addProperty("is_read", "0");
            m.addProperty("time", Store.now());
            // The welcome message is inserted at index 0 rather than appended at the end.
            db().table("system_messages").add(0, m);
        }
        return u;
    }

    private static String phone(Request req) throws ApiException {
        String phone = req.param("phone");
        // The number is trimmed first. It must then be exactly 11 digits starting with 1.
        if (phone == null || !phone.trim().matches("1\\d{10}")) throw new ApiException("100002", "请输入正确的手机号");
        return phone.trim();
    }

    private static String password(Request req) throws ApiException {
        String password = req.param("password");
        if (password == null || password.length() < 6) throw new ApiException("100005", "密码不能少于6位");
        return password;
    }

    private static String openid(Request req) throws ApiException {
        String openid = req.param("openid");
        if (openid == null || openid.isEmpty()) throw new ApiException("100009", "授权信息不完整");
        return openid;
    }

    private static void checkCode(String phone, Request req) throws ApiException {
        if (!db().checkCode(phone, req.param("vcode"))) throw new ApiException("100004", "验证码错误");
    }

    private static void phoneFree(JsonObject me, String phone) throws ApiException {
        JsonObject other = db().find("users", "phone", phone);
        if (other != null && other != me) throw new ApiException("100006", "该手机号已绑定其他账号");
    }
}
