/*
 * Holds one coupon's names, dates, code and used and expired flags, all as strings that callers
 * must parse.
 */
package com.renrelin.discount.bean;

public class MyCouponDetailBean {
	public String detail_url;
	public String card_name;
	public String card_image;
	public String shop_name;
	public String shop_name_en;
	public String shop_logo;
	public String detail;
	public String type;
	public String code;
	public String start_date;
	public String end_date;
	public String attention;
	public String used;
	public String expired;
	public String event_id;
}
