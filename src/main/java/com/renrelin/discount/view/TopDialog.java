/*
 * Inflates the shop region layout into a new dialog pinned to the top of the screen, at full width
 * and content height. It shows the dialog and returns it to the caller. A touch outside closes it,
 * and each call replaces the stored dialog with a new one.
 */
package com.renrelin.discount.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.renrelin.discount.R;

/**
 * 选择地区弹出框
 * 
 *
 */
public class TopDialog {
	
	private Dialog dialog;
	
	@SuppressLint("NewApi")
	public Dialog showDialog(Activity activity){

		View view = activity.getLayoutInflater().inflate(R.layout.shop_region_dialog, null);
		dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view,new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window=dialog.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl=window.getAttributes();
		wl.gravity = Gravity.TOP;
        wl.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
		
		dialog.show();
		
		return dialog;
	}
}
