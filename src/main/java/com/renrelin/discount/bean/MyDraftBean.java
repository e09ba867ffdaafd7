/*
 * Holds one draft as strings; tags is a single string, not a list.
 */
package com.renrelin.discount.bean;

public class MyDraftBean {
	public String id;
	public String cover;
	public String content;
	public String location;
	public String time;
	public String tags;
}
