/*
 * Empty subclass that inherits all callback handling from Umeng's WXCallbackActivity unchanged.
 */
package com.renrelin.discount.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
