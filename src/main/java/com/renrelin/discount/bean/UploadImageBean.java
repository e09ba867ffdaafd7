/*
 * Holds an image path with int width and height, both 0 until set.
 */
package com.renrelin.discount.bean;

public class UploadImageBean {
	public String path;
	public int width;
	public int height;
}
