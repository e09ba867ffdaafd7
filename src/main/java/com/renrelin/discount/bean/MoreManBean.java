/*
 * Public fields and no logic: counts and the follow flag stay unparsed text for callers to read.
 */
package com.renrelin.discount.bean;

/**
 * 达人/关注/粉丝列表的一项, 字段都是String
 */
public class MoreManBean {
	public String uid;
	public String avatar;
	public String nickname;
	public String topic_num;
	public String like_num;
	public String official_uid;
	public String is_follow;
}
