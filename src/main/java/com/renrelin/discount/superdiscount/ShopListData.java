/*
 * Response shape for the offers request: a status code and message plus a list of offer rows,
 * filled by GsonUtil.json2Bean in ShopFragment.parseEventData.
 */
package com.renrelin.discount.superdiscount;

import java.util.List;

public class ShopListData {

	public String code;
	public String msg;

	public List<ShopDiscountBean> data;

	public class ShopDiscountBean {
		public String id;
		public String type;
		public String title;
		public String image;
		public String coupon_id;
		public String coupon_type;
		public String get_num;
		public String shop_name;
		public String shop_region;
		public String shop_city;
		public int is_get;

	}
}
