/*
 * Holds one user's id, avatar, name, counts and follow flag as strings.
 */
package com.renrelin.discount.bean;

public class LikeManBean {
	public String uid;
	public String avatar;
	public String nickname;
	public String topic_num;
	public String like_num;
	public String is_follow;
}
