/*
 * Builds a bottom-anchored dialog from a layout holding a title, an item column and a cancel view,
 * then lets callers chain setters and show it. builder must run first: it creates the dialog and
 * finds the title and content views that setTitle, setCanceledOnTouchOutside, addSheetItem and
 * show all use. Each added item dismisses the dialog before calling its listener with its 1-based
 * index.
 */
package com.renrelin.discount.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.discount.R;

/**
 * 底部弹出的选项菜单
 */
public class ActionSheetDialog {
    private final Context context;
    /**
     * Created by builder; null until then.
     */
    private Dialog dialog;
    private TextView txtTitle;
    private LinearLayout lLayoutContent;
    /**
     * Count of items added so far; the next item gets itemCount + 1 as its index.
     */
    private int itemCount;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        txtTitle = (TextView) view.findViewById(R.id.txt_title);
        lLayoutContent = (LinearLayout) view.findViewById(R.id.lLayout_content);
        view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The style supplies the dialog's look; the window is then pinned to the bottom and
        // stretched to full width, with its height wrapping the content.
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        txtTitle.setText(title);
        // The title view is made visible only here, so a sheet without setTitle keeps whatever
        // visibility the layout gives it.
        txtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * which从1开始
     */
    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // Pre-increment gives the first item 1 and the second 2; the final copy lets each listener
        // report its own index.
        final int which = ++itemCount;
        TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.item_actionsheet, lLayoutContent, false);
        item.setText(text);
        // Color.parseColor reads the enum's hex string, e.g. Blue's #037BFF.
        item.setTextColor(Color.parseColor(color.color));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes before the listener runs.
                dialog.dismiss();
                listener.onClick(which);
            }
        });
        lLayoutContent.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public enum SheetItemColor {
        Blue("#037BFF");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }
}
