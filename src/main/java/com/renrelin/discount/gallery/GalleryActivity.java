/*
 * Shows the device's photos in a three-column grid and chains the picked photo through two further
 * screens. Clicking a cell reads the path stored as the view's tag. A path starting with "assets:"
 * opens the camera through CameraManager, and any other path goes to CropActivity under request
 * code 6709. When cropping returns RESULT_OK, its result URI is passed to PhotoProcessActivity
 * under request code 120, and when that returns RESULT_OK this activity finishes.
 */
package com.renrelin.discount.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.renrelin.discount.R;
import com.renrelin.discount.activity.CropActivity;
import com.renrelin.discount.superpubilc._photoprocess.PhotoProcessActivity;
import com.renrelin.discount.superpubilc.manager.CameraManager;
import com.renrelin.discount.superpubilc.view.CommonTitleBar;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Activity{
	 private CommonTitleBar mBack;
	 private RecyclerView mReCyclerView;
	 private List<String> paths=new ArrayList<String>();
	 private GridLayoutManager mGridLayoutManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_main);
		mBack=(CommonTitleBar)this.findViewById(R.id.back);
		mReCyclerView=(RecyclerView)this.findViewById(R.id.recyclerView);
		mGridLayoutManager=new GridLayoutManager(this, 3);
		mReCyclerView.setLayoutManager(mGridLayoutManager);
		mReCyclerView.addItemDecoration(new MyDecoration(this));
		// ImageGallery fills paths in place, and the adapter below keeps that same list object.
		ImageGallery.getPhotoList(this, paths);
		HomeAdapter homeAdapter=new HomeAdapter(this);
		homeAdapter.setList(paths);
		homeAdapter.setListener(new HomeAdapter.GridClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = (String)v.getTag();
				if (url.startsWith("assets:")) {
					CameraManager.getInst().openCamera(GalleryActivity.this);
					return;
				}
				Intent i = new Intent(GalleryActivity.this,CropActivity.class);
				i.setData(Uri.parse(url));
				startActivityForResult(i,6709);
			}
		});
		
		mReCyclerView.setAdapter(homeAdapter);
		mReCyclerView.addItemDecoration(new MyDecoration(this));
		mBack.setLeftBtnOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				GalleryActivity.this.finish();
			}
		});
		
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent result) {
		if ((requestCode == 6709) && (resultCode == RESULT_OK)) {
			Log.d("ee", "onActivityResult1111111");
			
			 Intent newIntent = new Intent(this, PhotoProcessActivity.class);
             newIntent.setData(result.getData());
             startActivityForResult(newIntent, 120);
		}else if((requestCode == 120) && (resultCode == RESULT_OK)){

            finish();
        }
	}
	
}
