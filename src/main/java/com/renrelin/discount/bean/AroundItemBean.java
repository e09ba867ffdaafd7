/*
 * Holds one entry as public strings plus an int type field.
 */
package com.renrelin.discount.bean;

public class AroundItemBean {
	public String id;
	public String name;
	public String name_en;
	public String addr_en;
	public String category;
	public String image;
	public String distance;
	public String coords;
	public String star;
	public int type;
	/**
	 * Setting type to 0 matches the default an int already has.
	 */
	public AroundItemBean() {
		type = 0;
	}
	
}
