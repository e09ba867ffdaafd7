/*
 * Holds one group with id, name, city and image, plus an event_list of inner Event records.
 */
package com.renrelin.discount.bean;

import java.util.List;

public class ShowEventBean {
	public String id;
	public String name;
	public String city;
	public String image;
	public List<Event> event_list;
	
	public class Event {
		/**
		 * Counts here are ints that default to 0, while ids, status, has_discount and every time
		 * field are strings.
		 */
		public int comment_num;
		public int like_num;
		public int share_num;
		public String shop_id;
		public String related_events;
		public String event_type;
		public String region_id;
		public String shop_name;
		public String title;
		public String intro;
		public String image;
		public String addtime;
		public String update_time;
		public String start_time;
		public String end_time;
		public String content;
		public String status;
		public String id;
		public String has_discount;
	}
}
