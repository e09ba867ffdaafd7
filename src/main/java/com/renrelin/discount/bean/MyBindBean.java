/*
 * Holds five strings: qq, phone, weibo, weixin and logintype.
 */
package com.renrelin.discount.bean;

public class MyBindBean {
	public String qq;
	public String phone;
	public String weibo;
	public String weixin;
	public String logintype;
}
