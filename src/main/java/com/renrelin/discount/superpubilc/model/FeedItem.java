package com.renrelin.discount.superpubilc.model;

import java.io.Serializable;

/**
 * One photo of a post being composed: the local file that will be uploaded.
 */
public class FeedItem implements Serializable {
	private String imgPath;

	public FeedItem(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getImgPath() {
		return imgPath;
	}
}
