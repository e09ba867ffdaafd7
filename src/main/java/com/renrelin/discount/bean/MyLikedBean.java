/*
 * Holds an id, cover, content and two counts, all as strings.
 */
package com.renrelin.discount.bean;

public class MyLikedBean {
	public String id;
	public String cover;
	public String content;
	public String like_num;
	public String comment_num;
}
