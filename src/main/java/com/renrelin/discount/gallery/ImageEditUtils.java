/*
 * Builds bottom action-sheet dialogs with ActionSheetDialog and reports the tapped item through a
 * small callback interface. showDialog offers edit and delete, showDeleteDialog offers a single
 * confirm-delete item, and showMapDialog offers two map choices reported as MAP_BAIDU or
 * MAP_GAODE. Each dialog is a local that is built and shown in one call, and it cannot be
 * dismissed by touching outside it.
 */
package com.renrelin.discount.gallery;

import android.app.Dialog;
import android.content.Context;

import com.renrelin.discount.dialog.ActionSheetDialog;

public class ImageEditUtils {
	/**
	 * These values are passed to MapListener.select, and 0 and 1 follow the order of the two items
	 * in showMapDialog.
	 */
	public static final int MAP_BAIDU = 0;
	public static final int MAP_GAODE = 1;
	
	static Dialog dialog;
	public static void showDialog(Context mContext,final EditListener mEditListener) {
		ActionSheetDialog dialog = new ActionSheetDialog(mContext)
				.builder()
				.setCanceledOnTouchOutside(false)
				.addSheetItem("编辑", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// The which index is ignored, because each item has its own
								// listener and so the tapped item is known from which listener
								// fires.
								mEditListener.edit();
							}
						})
				.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								mEditListener.delete();
							}
						});
		dialog.show();
	}
	
	public static void showDeleteDialog(Context mContext,final DeleteListener mDeleteListener) {
		ActionSheetDialog dialog = new ActionSheetDialog(mContext)
				.builder()
				.setCanceledOnTouchOutside(false)
				.addSheetItem("确定删除", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								mDeleteListener.delete();
							}
						});
		dialog.show();
	}
	
	public static void showMapDialog(Context mContext,final MapListener mapListener) {
		ActionSheetDialog dialog = new ActionSheetDialog(mContext)
				.builder()
				.setCanceledOnTouchOutside(false)
				.setTitle("选择导航")
				.addSheetItem("百度地图", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								mapListener.select(MAP_BAIDU);
							}
						})
				.addSheetItem("高德地图", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								mapListener.select(MAP_GAODE);
							}
						});
		dialog.show();
	}
	/**
	 * Acts only on the static dialog field, and only when that field is non-null and currently
	 * showing.
	 */
	public static void dismissDialog() {
		if(dialog!=null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	
	public interface EditListener{
		/**
		 * 编辑
		 */
		public void edit();
		/**
		 * 删除
		 */
		public void delete();
	}
	
	public interface DeleteListener{
		/**
		 * 删除
		 */
		public void delete();
	}
	public interface MapListener{
		/**
		 * 选择
		 */
		public void select(int mapType);
	}
}
