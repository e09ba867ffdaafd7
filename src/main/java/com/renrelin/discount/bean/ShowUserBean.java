/*
 * Holds one user's ids, nickname, counts and follow flag, all as strings.
 */
package com.renrelin.discount.bean;

public class ShowUserBean {
	public String avatar;
	public String uid;
	public String official_uid;
	public String nickname;
	public String like_num;
	public String topic_num;
	public String is_follow;
}
