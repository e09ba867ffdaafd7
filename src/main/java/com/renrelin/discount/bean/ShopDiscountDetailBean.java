/*
 * Splits a shop page into event, shop and share parts, each a non-static inner class that needs an
 * enclosing ShopDiscountDetailBean to be built.
 */
package com.renrelin.discount.bean;

public class ShopDiscountDetailBean {
	public class ShopShare {
		public String title;
		public String content;
		public String link;
		public String image;
	}
	public class ShopEvent{
		public String event_name;
		public String event_image;
		public String event_intro;
		public String like_num;
		public String comment_num;
		public String is_like;
		public String coupon_id;
		public String coupon_type;
		/**
		 * coupon_num, get_num and is_get are strings, so comparing counts or testing the flag
		 * needs parsing first.
		 */
		public String coupon_num;
		public String get_num;
		public String is_get;
	}
	public class ShopShop {
		public String shop_id;
		public String shop_name;
		public String shop_name_en;
		public String addr;
		public String addr_en;
		public String shop_logo;
		public String coords;
		public String shop_intro;
		public String shop_hours;
		public String payment_type;
		public String brand_info;
		public String tax_rebate;
	}
	public ShopEvent event;
	public ShopShop shop;
	public ShopShare share;
}
