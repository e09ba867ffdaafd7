/*
 * Like toggle for one MoreTopicBean that shows an icon and the like count. init reads the count
 * and the like flag from the bean and draws them. It also installs a click handler that asks
 * LikeUtil.switchLike to flip the like. On success, setIsLike updates the icon and count and
 * writes both back into the bean, so other holders of that bean see the change.
 */
package com.renrelin.discount.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renrelin.discount.R;
import com.renrelin.discount.bean.MoreTopicBean;
import com.renrelin.discount.utils.LikeUtil;
import com.renrelin.discount.utils.LogUtils;

public class LikeGrayTextView extends TextView {


    private Context mContext;

    private int likeNum;

    private MoreTopicBean mTopic;

    public LikeGrayTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LikeGrayTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LikeGrayTextView(Context context) {
        super(context);
    }

    public void init(final Context mContext, final MoreTopicBean topic, final String type) {
        this.mContext = mContext;
        // like_num must be a decimal integer string or parseInt throws.
        likeNum = Integer.parseInt(topic.like_num);
        mTopic = topic;
        showNormal();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabled until a callback arrives, so a second tap cannot call switchLike with
                // the same, not yet updated, is_like.
                setEnabled(false);
                LikeUtil likeUtil = new LikeUtil();
                likeUtil.switchLike(mTopic.is_like, mContext, topic.id, type, new LikeUtil.LikeListener() {
                    @Override
                    public void onSuccess(String isLiked) {
                        LogUtils.d("islike", "---" + isLiked);

                        // A result other than "1" or "0" leaves the icon, count and bean
                        // unchanged, but still re-enables the view.
                        if ("1".equals(isLiked)) {
                            topic.is_like = "1";
                            setIsLike("1");

                        } else if ("0".equals(isLiked)) {
                            topic.is_like = "0";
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
        // An is_like other than "1" or "0" leaves the compound drawable as it was and only sets
        // the count.
        if ("1".equals(mTopic.is_like)) {
            Drawable nav_up = getResources().getDrawable(
                    R.drawable.like_select);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set here to
            // its minimum size.
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            setCompoundDrawables(nav_up, null, null, null);
        } else if ("0".equals(mTopic.is_like)) {
            Drawable nav_up = getResources().getDrawable(
                    R.drawable.like_normal);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            setCompoundDrawables(nav_up, null, null, null);
        }
        setText(likeNum + "");
    }


    public void setIsLike(String isLike) {

        if ("1".equals(isLike)) {
            Drawable nav_up = getResources().getDrawable(
                    R.drawable.like_select);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            setCompoundDrawables(nav_up, null, null, null);
            addNum();

        } else if ("0".equals(isLike)) {
            Drawable nav_up = getResources().getDrawable(
                    R.drawable.like_normal);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            setCompoundDrawables(nav_up, null, null, null);
            minusNum();
        }

    }

    private void minusNum() {
        // At zero the count does not go negative: the text shows "0" and like_num in the bean is
        // not rewritten.
        if (likeNum > 0) {
            likeNum--;

            mTopic.like_num = likeNum + "";

            setText(likeNum + "");
        } else {
            setText("0");
        }
    }


    private void addNum() {
        // With like_num "5", a successful like makes likeNum 6 and stores "6" in the bean.
        likeNum++;

        mTopic.like_num = likeNum + "";
        setText(likeNum + "");
    }
}
