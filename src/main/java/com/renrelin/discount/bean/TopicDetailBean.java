/*
 * Groups a topic's detail, a recomm list and share text; all four nested types are non-static
 * inner classes that need an outer instance.
 */
package com.renrelin.discount.bean;

import java.util.List;

public class TopicDetailBean {
	public class TopicShare {
		public String title;
		public String content;
		public String link;
		public String image;
	}
	
	public class TopicRecommend {
		public String id;
		public String img;
		public String title;
		public String like_num;
		public String comment_num;
	}
	// content
		public class ImageBean {
			public String type;
			public String value;
		}

	public class Detail {
		public int id;
		public String title;
		public String cover;
		/**
		 * The body is a list of ImageBean type and value pairs, kept in list order.
		 */
		public List<ImageBean> content;
		public String location;
		public String time;
		public String nickname;
		public String avatar;
		public String uid;
		public String official_uid;
		public String like_num;
		public String comment_num;
		public String is_like;
		public String is_follow;
		public String related_topics;
		/**
		 * Both tags, a list, and tag, one string, are kept, and nothing here keeps them in step.
		 */
		public List<String> tags;
		public String tag;
	}
	public List<TopicRecommend> recomm;
	public Detail detail;
	public TopicShare share;
}
