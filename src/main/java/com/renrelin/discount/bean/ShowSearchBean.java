/*
 * Holds hot_tags and region_tags lists of name and img pairs, with recomm_tag, hot_shop and
 * daily_topic as single strings.
 */
package com.renrelin.discount.bean;

import java.util.List;

public class ShowSearchBean {
	public class HotTag {
		public String name;
		public String img;
	}
	public class RegionTag {
		public String name;
		public String img;
	}
	public List<HotTag> hot_tags;
	public String recomm_tag;
	public String hot_shop;
	public String daily_topic;
	public List<RegionTag> region_tags;
}
