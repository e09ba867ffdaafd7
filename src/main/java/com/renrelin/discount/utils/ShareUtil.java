/*
 * Stores a title, content, image and link for each social platform and shares them through
 * SocialService, then shows a toast with the outcome. init must set the activity before share or
 * isInstall, because both use it. Each set*Content call replaces that platform's earlier content.
 */
package com.renrelin.discount.utils;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.SocialService;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享到微信、朋友圈、新浪微博、QQ
 */
public class ShareUtil {
    private Activity mActivity;
    /**
     * Each value is an array ordered as title, content, image and link; directShare reads it by
     * those indexes.
     */
    private final Map<SHARE_MEDIA, String[]> mContents = new HashMap<SHARE_MEDIA, String[]>();

    public void init(Activity activity) {
        mActivity = activity;
    }

    public void setWeiXinContent(String title, String content, String image, String link) {
        mContents.put(SHARE_MEDIA.WEIXIN, new String[]{title, content, image, link});
    }

    public void setFriendContent(String title, String content, String image, String link) {
        mContents.put(SHARE_MEDIA.WEIXIN_CIRCLE, new String[]{title, content, image, link});
    }

    public void setSinaContent(String title, String content, String image, String link) {
        mContents.put(SHARE_MEDIA.SINA, new String[]{title, content, image, link});
    }

    public void setQQContent(String title, String content, String image, String link) {
        mContents.put(SHARE_MEDIA.QQ, new String[]{title, content, image, link});
    }

    /**
     * share and directShare behave the same way.
     */
    public void share(SHARE_MEDIA platform) {
        directShare(platform);
    }

    public void directShare(SHARE_MEDIA platform) {
        String[] c = mContents.get(platform);
        if (c == null) {
            // A platform with no stored content is shared with four null fields.
            c = new String[4];
        }
        SocialService.share(mActivity, platform, c[0], c[1], c[2], c[3], new SocialService.ShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform, boolean done) {
                // The result toast uses the activity held at the time the callback runs.
                ToastUtils.show(mActivity, done ? "分享成功" : "分享失败");
            }
        });
    }

    public boolean isInstall(SHARE_MEDIA platform) {
        return SocialService.isInstall(mActivity, platform);
    }

    /**
     * 分享结果由平台直接回调, 这里无需处理
     */
    public void onResult(int requestCode, int resultCode, Intent data) {
    }
}
