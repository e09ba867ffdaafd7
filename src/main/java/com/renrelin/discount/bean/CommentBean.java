/*
 * Holds one comment as public string fields.
 */
package com.renrelin.discount.bean;

public class CommentBean {
	public String id;
	public String uid;
	public String avatar;
	public String nickname;
	public String reply_nickname;
	public String content;
	public String time;
	
	/**
	 * reply_nickname starts empty, not null, unlike every other field.
	 */
	public CommentBean(){
		reply_nickname = "";
	}
}
