/*
 * Holds a user's profile with counts and is_follow as strings, plus share text in UserShare, a
 * non-static inner class.
 */
package com.renrelin.discount.bean;

public class UserDataBean {
	public class UserShare {
		public String title;
		public String link;
		public String content;
		public String image;
	}
	public String uid;
	public String nickname;
	public String avatar;
	public String signature;
	public String sex;
	public String topic_num;
	public String like_num;
	public String fans_num;
	public String is_follow;
	public String level;
	public String point_num;
	public String follow_num;
	public UserShare share;
}
