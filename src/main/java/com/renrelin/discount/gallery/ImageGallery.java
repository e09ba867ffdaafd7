/*
 * Fills the given list with image paths for a picker: a fixed camera cell entry, then the DATA
 * path of each image in external MediaStore.
 */
package com.renrelin.discount.gallery;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.List;

public class ImageGallery {

	/**
	 * The camera cell first, then the local images, newest first.
	 */
	public static void getPhotoList(Context context, List<String> list) {
		// Added before the query, so the list holds this entry even when the query returns null.
		list.add("assets://camera_cell.png");
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves only the camera entry; the list is appended to, not cleared.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
	}
}
