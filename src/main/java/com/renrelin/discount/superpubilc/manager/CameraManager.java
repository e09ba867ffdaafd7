package com.renrelin.discount.superpubilc.manager;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.renrelin.discount.activity.CropActivity;

public class CameraManager {
	private static CameraManager mInstance = new CameraManager();

	public static CameraManager getInst() {
		return mInstance;
	}

	/**
	 * The crop screen takes the picture with the system camera and returns it cropped under
	 * request 6709, so the caller goes on as with a picked photo.
	 */
	public void openCamera(Activity activity) {
		Intent intent = new Intent(activity, CropActivity.class);
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		activity.startActivityForResult(intent, 6709);
	}
}
