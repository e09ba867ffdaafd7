/*
 * Pairs a code and msg string with a data list of AroundItemBean entries.
 */
package com.renrelin.discount.bean;

import java.util.List;

public class AroundJsonBean {
	public String code;
	public String msg;
	public List<AroundItemBean> data;
}
