/*
 * Holds one coupon entry as twelve strings, including both coupon_id and id, dates and used and
 * expired flags.
 */
package com.renrelin.discount.bean;

public class MyMoreCouponBean {
	public String coupon_id;
	public String name;
	public String discount;
	public String type;
	public String start_date;
	public String end_date;
	public String code;
	public String expired;
	public String used;
	public String card_cover;
	public String id;
	public String shop_name;
}
