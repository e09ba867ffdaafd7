/*
 * Holds profile text and counters; it is Serializable, and every field is a String or an int, both
 * of which serialize.
 */
package com.renrelin.discount.bean;

import java.io.Serializable;

public class MyCenter implements Serializable{
	public String nickname;
	public String avatar;
	public String addtime;
	public String sex;
	/**
	 * int counters default to 0, while string counters default to null.
	 */
	public int like_num;
	public int message_new;
	public int fans_new;
	public int setting_new;
	public String signature;
	public String fans_num;
	public String level;
	public int draft_num;
	public int coupon_num;
	public int follow_num;
	public String point_num;
	public String topic_num;
	public String my_like_num;
}
