/*
 * Pairs event detail, which has string counts, flags, shop_id and detail_url, with share text;
 * both are non-static inner classes.
 */
package com.renrelin.discount.bean;

public class ShopEventDetailBean {
	public class ShopEventShare {
		public String title;
		public String content;
		public String link;
		public String image;
	}
	public class ShopEventDetail{
		public String title;
		public String like_num;
		public String comment_num;
		public String is_like;
		public String coupon_num;
		public String shop_id;
		public String detail_url;
	}
	public ShopEventDetail detail;
	public ShopEventShare share;

}
