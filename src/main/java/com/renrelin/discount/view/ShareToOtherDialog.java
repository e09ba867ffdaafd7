/*
 * Builds and shows a new full-width dialog on each call, with three share icons and a cancel icon.
 * Cancel dismisses the dialog. The three share icons all pass their clicks to the caller's
 * listener, which receives the tapped ImageView and can tell them apart by view id. A share tap
 * does not dismiss the dialog here.
 */
package com.renrelin.discount.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrelin.discount.R;

/**
 * 分享到其它内容展示
 *
 */
public class ShareToOtherDialog {

	/**
	 * Holds the most recently shown dialog, and the cancel handler reads this field when it is
	 * tapped.
	 */
	private Dialog dialog;
	private ImageView iv_share_to_weixin,iv_share_to_sina,iv_share_to_friend,iv_share_cancel;

	public void showShareDialog(Activity activity, View.OnClickListener itemsOnClick) {
		View view = View.inflate(activity, R.layout.share_other_dialog, null);
		iv_share_to_weixin = (ImageView) view.findViewById(R.id.iv_share_to_weinxin);
		iv_share_to_sina = (ImageView) view.findViewById(R.id.iv_share_to_sina);
		iv_share_to_friend = (ImageView) view.findViewById(R.id.iv_share_to_friend);
		iv_share_cancel = (ImageView) view.findViewById(R.id.iv_share_cancel);
		dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setWindowAnimations(R.style.facelogoDialogStyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// 这里一定要从 window获取原来的界面大小
		wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();
		
		iv_share_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		iv_share_to_weixin.setOnClickListener(itemsOnClick);
		iv_share_to_sina.setOnClickListener(itemsOnClick);
		iv_share_to_friend.setOnClickListener(itemsOnClick);
	}

}
