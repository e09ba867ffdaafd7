/* Backend replacement (stand-in for the app's server, not shipped): site/* pages, analytics upload, images. */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import static stubserver.BackendServer.route;

public class SiteRoutes {
    public static void register() {
        page("site/agreement", "用户协议", "<p>欢迎使用本应用。注册即表示您同意遵守本协议。</p>"
                + "<p>您发布的晒单、评论和图片应为本人原创，不得侵犯他人权益。</p>"
                + "<p>我们仅在提供服务所需的范围内使用您的手机号和资料。</p>");
        page("site/gradeDescription", "积分与等级", "<p>发布一篇晒单得10积分，发表一条评论得2积分，晒单每被赞一次得1积分。</p>"
                + "<p>每50积分升一级，新用户从1级开始。</p>");
        page("site/communityNorms", "社区的规范", "<p>请发布真实的优惠信息和购物体验。</p>"
                + "<p>禁止广告刷屏、人身攻击和违法内容，违规内容将被删除。</p>");
        route("analytics/clientdata", new Route() {
            public Object handle(Request req) throws ApiException {
                String data = req.param("data");
                if (data == null || data.isEmpty()) throw new ApiException("100030", "上报数据为空");
                JsonObject row = new JsonObject();
                row.addProperty("id", Store.get().nextId("analytics"));
                row.addProperty("data", data);
                row.addProperty("time", Store.now());
                Store.get().table("analytics").add(row);
                return null;
            }
        });
        route("img/", new Route() {
            public Object handle(Request req) {
                return new Raw("image/png", Store.get().image(req.path.substring(4)));
            }
        });
    }

    private static void page(String path, final String title, String body) {
        final byte[] html = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        route(path, new Route() {
            public Object handle(Request req) {
                return new Raw("text/html; charset=UTF-8", html);
            }
        });
    }
}
