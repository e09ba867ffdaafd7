/*
 * Wraps code and msg with a Data holding title, content, topic_id, link and an Image split into
 * host, path and scheme.
 */
package com.renrelin.discount.bean;

public class PublicSuccessBean {
	public class Image {
		public String host;
		public String path;
		public String scheme;
	}
	public class Data {
		public String title;
		public String content;
		public String topic_id;
		public String link;
		public Image image;
	}
	public String code;
	public String msg;
	public Data data;
}
