/*
 * Shows a two-item action sheet over the given activity, offering a camera photo or a gallery
 * pick, and forwards the tap to the matching FaceListener method; touching outside the sheet
 * dismisses it.
 */
package com.renrelin.discount.utils;

import android.app.Activity;

import com.renrelin.discount.dialog.ActionSheetDialog;

/**
 * 选择头像来源
 */
public class FacelogoUtils {

    /**
     * listener is captured by both click handlers, so it must be non-null by the time an item is
     * tapped.
     */
    public static void showDialog(Activity activity, final FaceListener listener) {
        new ActionSheetDialog(activity)
                .builder()
                .setCanceledOnTouchOutside(true)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                listener.takePhoto();
                            }
                        })
                .addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                listener.gallery();
                            }
                        })
                .show();
    }

    /**
     * The caller implements this to start the actual capture or picker.
     */
    public interface FaceListener {
        void takePhoto();

        void gallery();
    }
}
