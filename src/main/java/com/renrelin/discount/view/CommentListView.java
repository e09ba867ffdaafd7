/*
 * Turns a data list into stacked comment rows and fills one comment row from a CommentBean.
 * setList asks a caller's CommentListener for one View per item and appends at most maxSize of
 * them. decroateComment binds a row: it loads the avatar and makes it open the author's user page,
 * then sets the nickname, the time, and the comment text, which gets a red "@name:" prefix when
 * the comment is a reply.
 */
package com.renrelin.discount.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.bean.CommentBean;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.LogUtils;
import com.renrelin.discount.utils.StartActivityUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class CommentListView extends LinearLayout {

    /**
     * Upper bound on rows added by each setList call; setMaxSize changes it only for later calls.
     */
    private int maxSize = 10;

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentListView(Context context) {
        this(context, null);
    }

    public void setMaxSize(int size) {
        maxSize = size;
    }

    /**
     * Appends rows without clearing existing children, so calling it twice shows both batches.
     * With 15 items and maxSize 10, items 0 to 9 become rows; a null listener adds nothing, and a
     * null list throws on list.size().
     */
    public void setList(List<?> list, CommentListener mCommentListener) {

        int size;

        if (list.size() <= maxSize)
            size = list.size();
        else
            size = maxSize;

        for (int i = 0; i < size; i++) {
            if (mCommentListener != null) {
                View view = mCommentListener.getView(list.get(i));
                addView(view);
            }
        }
    }

    /**
     * obj must be a CommentBean, and view must contain every id looked up below, since ll_divider
     * is used without a null check.
     */
    public void decroateComment(final Context mContext, Object obj, View view) {
        final CommentBean commentBean = (CommentBean) obj;

        CommentListView.ECommentHolder cholder = new CommentListView.ECommentHolder();
        cholder.iv_comment_show = (CircleImageView) view.findViewById(R.id.iv_comment_show);
        cholder.tv_comment_nickname = (TextView) view.findViewById(R.id.tv_comment_nickname);
        cholder.tv_comment_time = (TextView) view.findViewById(R.id.tv_comment_time);
        cholder.tv_user_show = (TextView) view.findViewById(R.id.tv_user_show);
        cholder.ll_divider = view.findViewById(R.id.ll_divider);
        cholder.ll_bottom_comm = (LinearLayout) view.findViewById(R.id.ll_bottom_comm);
        cholder.ll_divider.setVisibility(View.VISIBLE);

        ImageLoader.getInstance().displayImage(commentBean.avatar, cholder.iv_comment_show, TApplication.getApplication().getUserHeadOptions());

        cholder.iv_comment_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtils.startUserCenter(mContext, commentBean.uid + "");
            }
        });

        if (!TextUtils.isEmpty(commentBean.nickname)) {

            // A name over 16 by getWordCount is cut with subStr; if that throws, the failure is
            // only logged and the view keeps its previous text, as it also does for an empty name.
            if (CommonUtils.getWordCount(commentBean.nickname) > 16) {


                try {
                    cholder.tv_comment_nickname.setText(CommonUtils.subStr(commentBean.nickname, 16));
                } catch (UnsupportedEncodingException e) {
                    LogUtils.d(LogUtils.TAG, "---MoreManActivity---" + e.getMessage());
                }
            } else {
                cholder.tv_comment_nickname.setText(commentBean.nickname);
            }


        }
        cholder.tv_comment_time.setText(commentBean.time + "");


        if (!TextUtils.isEmpty(commentBean.reply_nickname)) {

            // Escaping both parts keeps user text literal, so only the font tag styles anything:
            // reply_nickname "Ann" with content "hi" shows "@Ann:hi" with "@Ann:" in red.
            String html = "<font color='#ff474d'>@" + TextUtils.htmlEncode(commentBean.reply_nickname) + ":</font>"
                    + TextUtils.htmlEncode(commentBean.content + "");
            Spanned ss = Html.fromHtml(html);
            cholder.tv_user_show.setText(ss, TextView.BufferType.SPANNABLE);
        } else {
            cholder.tv_user_show.setText(commentBean.content + "");
        }

    }

    public interface CommentListener {
        View getView(Object obj);
    }

    /**
     * Child views of one row, looked up fresh on each decroateComment call; the outer class reads
     * the private fields directly.
     */
    class ECommentHolder {
        private CircleImageView iv_comment_show;
        private TextView tv_comment_nickname;
        private TextView tv_comment_time;

        private TextView tv_user_show;

        private View ll_divider;
        private LinearLayout ll_bottom_comm;


    }


}
