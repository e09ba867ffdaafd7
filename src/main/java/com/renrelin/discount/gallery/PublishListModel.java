/*
 * Holds one process-wide list of FeedItems, created lazily by getInstance. Callers share the same
 * LinkedList object returned by getPublishList, and recoveryList replaces its contents rather than
 * the list reference.
 */
package com.renrelin.discount.gallery;

import com.renrelin.discount.superpubilc.model.FeedItem;

import java.util.LinkedList;

public class PublishListModel {
	public static PublishListModel mPublishListModel = null;
	public LinkedList<FeedItem> mPublishList = new LinkedList<FeedItem>();
	public int mLastUpdatePosition = -1;

	public static PublishListModel getInstance() {
		if(mPublishListModel == null) {
			mPublishListModel = new PublishListModel();
		}
		return mPublishListModel;
	}
	
	public void addPublishList(FeedItem feedItem) {
		mPublishList.add(feedItem);
	}
	
	public LinkedList<FeedItem> getPublishList() {
		return mPublishList;
	}
	
	public void clearPublish() {
		mPublishList.clear();
	}
	
	public void recoveryList(LinkedList<FeedItem> publishList) {
		mPublishList.clear();
		mPublishList.addAll(publishList);
	}
}
