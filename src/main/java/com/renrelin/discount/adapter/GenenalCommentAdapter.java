/*
 * Binds comment records to rows showing an avatar, a nickname, a time and the comment text, with
 * the replied-to nickname highlighted in front of the text when present. setList swaps the list
 * without notifying the view, and addPage and getPage track a page number that starts at 1 for
 * paged loading. A tap on an avatar opens that commenter's user center.
 */
package com.renrelin.discount.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.bean.CommentBean;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.StartActivityUtils;
import com.renrelin.discount.view.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class GenenalCommentAdapter extends BaseAdapter {

	Context mContext;
	/**
	 * Starts at 1, so getPage returns 1 before any addPage call.
	 */
	private int mPage = 1;

	public GenenalCommentAdapter(List<CommentBean> list, Context context) {
		mContext = context;
		commentList = list;
	}

	private List<CommentBean> commentList;
	/**
	 * This field is shared across calls, and each getView overwrites it with the holder of the row
	 * being bound, so it is valid only during that call.
	 */
	private ECommentHolder cholder;

	/**
	 * Replaces the list that getCount and getView read; the caller must notify the adapter before
	 * the view refreshes.
	 */
	public void setList(List<CommentBean> list) {
		commentList = list;
	}

	public void addPage() {
		mPage++;
	}

	public int getPage() {
		return mPage;
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id does not follow its comment when the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			cholder = new ECommentHolder();
			convertView = View.inflate(mContext, R.layout.item_comment, null);
			cholder.iv_comment_show = (CircleImageView) convertView
					.findViewById(R.id.iv_comment_show);
			cholder.tv_comment_nickname = (TextView) convertView
					.findViewById(R.id.tv_comment_nickname);
			cholder.tv_comment_time = (TextView) convertView
					.findViewById(R.id.tv_comment_time);
			cholder.tv_user_show = (TextView) convertView
					.findViewById(R.id.tv_user_show);
			cholder.ll_bottom_comm = (LinearLayout) convertView
					.findViewById(R.id.ll_bottom_comm);
			convertView.setTag(cholder);
		} else {
			cholder = (ECommentHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(
				commentList.get(position).avatar, cholder.iv_comment_show,
				TApplication.getApplication().getUserHeadOptions());

		cholder.iv_comment_show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StartActivityUtils.startUserCenter(mContext, ""
						+ commentList.get(position).uid);
			}
		});

		// Nicknames longer than 16 are cut with subStr. An empty nickname clears the field; a failed
		// cut leaves the recycled field's old text.
		if (!TextUtils.isEmpty(commentList.get(position).nickname)) {
			if (CommonUtils.getWordCount(commentList.get(position).nickname) > 16) {
				try {
					cholder.tv_comment_nickname.setText(CommonUtils.subStr(
							commentList.get(position).nickname, 16));
				} catch (UnsupportedEncodingException e) {
				}
			} else {
				cholder.tv_comment_nickname
						.setText(commentList.get(position).nickname);
			}
		} else {
			cholder.tv_comment_nickname.setText("");
		}
		// Prefixing "" turns a null time or content into the text "null".
		cholder.tv_comment_time.setText(""
				+ commentList.get(position).time);
		// With a reply nickname the text becomes, for example, a red "@Ann:" followed by the
		// content, parsed by Html.fromHtml. The nickname and content go into the markup unchanged,
		// so any tags inside them are parsed as well.
		if (!TextUtils.isEmpty(commentList.get(position).reply_nickname)) {
			// highlight the replied-to nickname before the content
			String html = "<font color='#ff474d'>"
					+ "@"
					+ commentList.get(position).reply_nickname
					+ ":"
					+ "</font>"
					+ commentList.get(position).content;

			Spanned ss = Html.fromHtml(html);
			cholder.tv_user_show.setText(ss, TextView.BufferType.SPANNABLE);
		} else {
			cholder.tv_user_show.setText(""
					+ commentList.get(position).content);
		}
		return convertView;
	}

	class ECommentHolder {
		private CircleImageView iv_comment_show;
		private TextView tv_comment_nickname;
		private TextView tv_comment_time;
		private TextView tv_user_show;
		private LinearLayout ll_bottom_comm;
	}
}
