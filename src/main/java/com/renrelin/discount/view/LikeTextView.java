/*
 * Like toggle built from plain values rather than a bean. init takes the count, the current flag,
 * an id and a type, and a click passes them to LikeUtil.switchLike. The flag lives in nowLike and
 * the count in likeNum, and only this view holds them, so callers are not told of a change. The
 * text is the count followed by 赞.
 */
package com.renrelin.discount.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renrelin.discount.R;
import com.renrelin.discount.utils.LikeUtil;
import com.renrelin.discount.utils.LogUtils;

public class LikeTextView extends TextView {
    private Context mContext;

    private int likeNum;

    private String nowLike;

    public LikeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LikeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LikeTextView(Context context) {
        super(context);
    }

    /**
     * nLike should be "1" or "0"; any other value draws no icon and is passed unchanged to
     * switchLike on click.
     */
    public void init(final Context mContext, int likeNum, String nLike, final String id, final String type) {
        this.mContext = mContext;
        this.likeNum = likeNum;
        nowLike = nLike;
        showNormal();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blocks repeat taps until switchLike reports back; both callbacks re-enable the
                // view.
                setEnabled(false);
                LikeUtil likeUtil = new LikeUtil();
                likeUtil.switchLike(nowLike, mContext, id, type, new LikeUtil.LikeListener() {
                    @Override
                    public void onSuccess(String isLiked) {
                        LogUtils.d("islike", "---" + isLiked);

                        // nowLike is updated before setIsLike, so the next click sends the new
                        // state; any other result changes nothing.
                        if ("1".equals(isLiked)) {
                            nowLike = "1";
                            setIsLike("1");

                        } else if ("0".equals(isLiked)) {
                            nowLike = "0";
                            setIsLike("0");


                        }
                        setEnabled(true);

                    }

                    @Override
                    public void onFailure() {
                        setEnabled(true);
                    }
                });

            }
        });

    }

    private void showNormal() {
        if ("1".equals(nowLike)) {
            Drawable nav_up = getResources().getDrawable(
                    R.drawable.bottom_like_select);
            // Bounds are set by hand because setCompoundDrawables draws with the drawable's own
            // bounds.
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            setCompoundDrawables(nav_up, null, null, null);
        } else if ("0".equals(nowLike)) {
            Drawable nav_up = getResources().getDrawable(
                    R.drawable.bottom_like);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            setCompoundDrawables(nav_up, null, null, null);
        }
        setText(likeNum + "赞");
    }


    public void setIsLike(String isLike) {

        if ("1".equals(isLike)) {
            Drawable nav_up = getResources().getDrawable(
                    R.drawable.bottom_like_select);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            setCompoundDrawables(nav_up, null, null, null);
            addNum();

        } else if ("0".equals(isLike)) {
            Drawable nav_up = getResources().getDrawable(
                    R.drawable.bottom_like);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            setCompoundDrawables(nav_up, null, null, null);
            minusNum();
        }

    }

    private void minusNum() {
        // Clamped at zero: a likeNum of 0 stays 0 and the text reads "0赞".
        if (likeNum > 0) {
            likeNum--;
            setText(likeNum + "赞");
        } else {
            setText("0赞");
        }
    }


    private void addNum() {
        // For a likeNum of 3, a successful like shows "4赞".
        likeNum++;
        setText(likeNum + "赞");
    }
}
