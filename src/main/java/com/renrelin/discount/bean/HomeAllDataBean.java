/*
 * Nests a header of slides and one recommended user above a list of sections, each with a
 * cell_type, a title and untyped items. Every nested type is a non-static inner class, so each
 * needs an outer instance to be built.
 */
package com.renrelin.discount.bean;

import java.util.List;

public class HomeAllDataBean {

	public class HomeTopic {
		public int id;
		public String title;
		public int like_num;
		public int comment_num;
		public String img;
	}
	
	public class HomeTalent {
		public String uid;
		public String avatar;
		public String nickname;
		public String is_follow;
		public String official_uid;
		public String topic_num;
		public String like_num;
		public int is_like;
	}
	
	public class HomeDesnition {
		public String name;
		public List<String> imgs;
	}
	
	public class HomeEventBean {
		public String title;
		public String shop;
		public String img;
		public int id;
	}
	
	public class HomeListBean {
		public String cell_type;
		public String title;
		/**
		 * Elements are typed only as Object, so readers must check and cast each one; no code here
		 * links cell_type to an element type.
		 */
		public List<Object> items;
	}
	
	public class HomeHeaderBean {
		public class HomeSlideBean {
			public String image;
			public String title;
			public String value;
			public String type;
		}
		
		public class HomeRecommUser {
		        public String official_uid;
		        public int uid;
		        public String nickname;
		        public String avatar;
		        public int topic_num;
		        public String is_follow;
		        public int is_like;
		        public int like_num;
		}
		
		public List<HomeSlideBean> slides;
		public	HomeRecommUser recomm_user;
	}
	
	public HomeHeaderBean header;
	public List<HomeListBean> list;
}
