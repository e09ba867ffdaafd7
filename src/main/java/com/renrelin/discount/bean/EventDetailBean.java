/*
 * Groups event detail, related entries and share text in non-static inner classes, so building one
 * directly needs an enclosing EventDetailBean instance.
 */
package com.renrelin.discount.bean;

import java.util.List;

public class EventDetailBean {
	public class EventShare {
		public String title;
		public String content;
		public String link;
		public String image;
	}
	public class EventRecommend {
		public String id;
		public String title;
		public String comment_num;
		public String img;
		public String like_num;
	}
	public class EDetail {
		public String title;
		public String time;
		public String like_num;
		public String comment_num;
		/**
		 * is_get is an int that defaults to 0, while is_like and the counts are strings.
		 */
		public int is_get;
		public String nickname;
		public String img;
		public String detail_url;
		public String is_like;
		public String is_exist_coupon;
		public String avatar;
		public String uid;
	}
	public EDetail detail;
	public List<EventRecommend> related;
	public EventShare share;
}
