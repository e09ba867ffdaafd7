/*
 * Pairs a name string with an int like_num that defaults to 0.
 */
package com.renrelin.discount.bean;

public class MoreShowClassifyBean {
	public String name;
	public int like_num;
}
