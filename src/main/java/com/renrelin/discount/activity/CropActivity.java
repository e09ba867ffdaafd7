/*
 * Shows the picture in a square frame and, on confirm, writes its centre square as a JPEG in the
 * cache directory and returns that file's Uri. In camera mode the picture goes into a new empty
 * MediaStore row; onActivityResult reads the row's file path back and hands it to showImage.
 * mCaptureUri and mPath are saved across recreation so a restarted activity can reload the picture
 * or still handle the camera result. showImage sets mBitmap, and onClick crops only once it is
 * set.
 */
package com.renrelin.discount.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.renrelin.discount.R;
import com.renrelin.discount.superpubilc.utils.FileUtils;
import com.renrelin.discount.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture in the intent data (a file path) to the centre square shown in the frame and
 * returns the file's Uri. Started with ACTION_IMAGE_CAPTURE, it first takes the picture with the
 * system camera.
 */
public class CropActivity extends Activity implements View.OnClickListener {
	private ImageView mImage;
	private Bitmap mBitmap;
	private Uri mCaptureUri;
	private String mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		// The frame height is set to the phone width so the frame is square, matching the square
		// that onClick cuts out.
		findViewById(R.id.fl_crop).getLayoutParams().height = FileUtils.getPhoneWidth(this);
		mImage = (ImageView) findViewById(R.id.iv_crop);
		findViewById(R.id.tv_crop_cancel).setOnClickListener(this);
		findViewById(R.id.tv_crop_ok).setOnClickListener(this);
		String path = null;
		if (savedInstanceState != null) {
			mCaptureUri = savedInstanceState.getParcelable("capture");
			path = savedInstanceState.getString("path");
		} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(getIntent().getAction())) {
			// The empty MediaStore row gives the camera a content Uri to write into; it is deleted
			// again if the capture is cancelled.
			mCaptureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
			startActivityForResult(intent, 1);
		} else {
			// Only the path of the data Uri is used, so a file-path Uri is expected here.
			path = getIntent().getData().getPath();
		}
		if (path != null) {
			showImage(path);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving both means onCreate restores them instead of launching the camera again, and
		// onActivityResult still has the Uri to query or delete.
		outState.putParcelable("capture", mCaptureUri);
		outState.putString("path", mPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			// A cancelled capture removes the empty row inserted in onCreate before finishing.
			getContentResolver().delete(mCaptureUri, null, null);
			finish();
			return;
		}
		// The DATA column holds the file path the camera wrote to.
		Cursor cursor = getContentResolver().query(mCaptureUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				showImage(cursor.getString(0));
			}
			cursor.close();
		}
	}

	private void showImage(String path) {
		mPath = path;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Sampling depends on the shorter side: for 4000x3000, 3000/1080 = 2, so the decoded
		// bitmap is 2000x1500. A short side under 2160 decodes at full size, because max(1, …)
		// turns a quotient of 0 into 1.
		opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / 1080);
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			ToastUtils.show(this, "图片读取失败");
			finish();
			return;
		}
		int degree = 0;
		try {
			// The EXIF orientation becomes a clockwise rotation; mirrored or unknown values and a
			// read failure leave it at 0.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		} catch (IOException e) {
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Rotating first makes the kept bitmap upright, so the centre crop in onClick cuts what
		// the user sees.
		mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		mImage.setImageBitmap(mBitmap);
	}

	@Override
	public void onClick(View v) {
		// A click before any image has loaded also closes the screen, without a result.
		if (v.getId() == R.id.tv_crop_cancel || mBitmap == null) {
			finish();
			return;
		}
		int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
		// Cuts the centre square of the shorter side: a 2000x1500 bitmap gives side 1500 and
		// offsets (250, 0).
		Bitmap crop = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2, (mBitmap.getHeight() - side) / 2, side, side);
		// The time-stamped name gives each crop its own file instead of overwriting the previous
		// one.
		File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			ToastUtils.show(this, "图片保存失败");
			return;
		}
		setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		finish();
	}
}
