/*
 * Holds one topic entry as public strings, counts and flags included, so numeric use needs
 * parsing, plus a tags list.
 */
package com.renrelin.discount.bean;

import java.util.List;

public class MoreTopicBean {
	public String id;
	public String uid;
	public String title;
	public String avatar;
	public String nickname;
	public String content;
	public String location;
	public String time;
	public String cover;
	public String like_num;
	public String comment_num;
	public String is_like;
	public String is_follow;
	public List<String> tags;
}
