/*
 * Holds a region_name and region_id pair, both strings.
 */
package com.renrelin.discount.bean;

public class ShowRegionBean {

	public String region_name;
	public String region_id;
}
