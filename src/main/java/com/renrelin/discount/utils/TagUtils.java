/*
 * Fills a container with one orange 12sp text view per tag, each prefixed with #. Tapping a tag
 * opens ShowSearchResultActivity with that tag.
 */
package com.renrelin.discount.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.discount.activity.ShowSearchResultActivity;

import java.util.List;

public class TagUtils {

    /**
     * 标签显示在container里, 点击标签搜索
     */
    public static void showTag(final Context context, List<String> tags, LinearLayout container) {
        // Old tags are cleared first, so repeated calls replace the tags rather than append them;
        // null tags leave the container empty.
        container.removeAllViews();
        if (tags == null) {
            return;
        }
        for (final String tag : tags) {
            TextView tv = new TextView(context);
            tv.setText("#" + tag);
            tv.setTextSize(12);
            tv.setTextColor(Color.parseColor("#FF6A3D"));
            // Adds 10dp of right padding between adjacent tags.
            tv.setPadding(0, 0, CommonUtils.dip2px(context, 10), 0);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowSearchResultActivity.class);
                    // The raw tag, without the # prefix, is passed in the "tag" extra.
                    intent.putExtra("tag", tag);
                    context.startActivity(intent);
                }
            });
            container.addView(tv);
        }
    }
}
