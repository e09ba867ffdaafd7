/*
 * Holds one place's details as public fields: plain strings, plus an images list and a content
 * list of ContentInfo name and text pairs.
 */
package com.renrelin.discount.bean;

import java.util.List;

public class AroundDetailBean {
	public class ContentInfo{
		public String name;
		public String content;
	}
	public String name;
	public String name_en;
	public String addr;
	public String addr_en;
	public String category;
	public String coords;
	public String distance;
	public String star;
	public List<String> images;
	public String intro;
	public List<ContentInfo> content;
}
