/*
 * Holds one message as strings: sender, content, read flag and a target type, id and content.
 */
package com.renrelin.discount.bean;

public class MySystemMsgBean {
	public String id;
	public String time;
	public String type;
	public String nickname;
	public String content;
	public String target_type;
	public String avatar;
	public String is_read;
	public String target_id;
	public String from_uid;
	public String target_content;
}
