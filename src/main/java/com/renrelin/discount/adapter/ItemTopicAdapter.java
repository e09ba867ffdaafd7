/*
 * Binds topic records to list rows built from three parts: a square cover with a title and a
 * description, a tag strip filled by TagUtils, and an author bar with avatar, nickname, time and
 * like and comment counts. Each getView reuses only the outer holder, clears it and inflates the
 * three parts again, so no inner view is reused between rows. A tap on the cover opens
 * TopicDetailActivity and a tap on the comment count opens MyTopicDetailActivity. Both are started
 * for result with code 119 and carry the topic id under "topticuid". setList keeps topicList and
 * the base list on one object, and resetPage, addPage and getPage drive paged loading.
 */
package com.renrelin.discount.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.activity.MyTopicDetailActivity;
import com.renrelin.discount.activity.TopicDetailActivity;
import com.renrelin.discount.bean.MoreTopicBean;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.StartActivityUtils;
import com.renrelin.discount.utils.TagUtils;
import com.renrelin.discount.view.CircleImageView;
import com.renrelin.discount.view.LikeGrayTextView;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class ItemTopicAdapter extends ShowMoreAdapter<MoreTopicBean> {

	/**
	 * Every getView call overwrites these, so they hold the parts of the row bound most recently.
	 */
	private View item1;
	private View item2;
	private View item3;
	private List<MoreTopicBean> topicList;
	private Context context;
	/**
	 * The screen size in pixels is read once, at construction, and the width sizes the square
	 * cover.
	 */
	public int phonewidth;
	public int phoneheight;
	private DisplayImageOptions options;

	public ItemTopicAdapter(List<MoreTopicBean> list, Context context,
			DisplayImageOptions options) {
		super(list);
		this.topicList = list;
		this.context = context;
		this.options = options;
		// The context must be an Activity, because it is cast here and again when the detail
		// screens are launched.
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		phonewidth = metric.widthPixels;
		phoneheight = metric.heightPixels;
	}

	public void setList(List<MoreTopicBean> list) {
		topicList = list;
		setParentList(topicList);
	}

	public void addPage() {
		mPage++;
	}

	public int getPage() {
		return mPage;
	}

	/**
	 * Sets the page counter back to 1, as for a reload from the first page.
	 */
	public void resetPage() {
		mPage = 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TopicHolder tholder;
		if (convertView == null) {
			tholder = new TopicHolder();
			convertView = View.inflate(context, R.layout.item_topic, null);
			tholder.ll_item_topic = (LinearLayout) convertView
					.findViewById(R.id.ll_item_topic);
			convertView.setTag(tholder);
		} else {
			tholder = (TopicHolder) convertView.getTag();
			// The recycled container must be cleared because three new parts are appended below.
			// Without this, a reused row would stack its old parts above the new ones.
			tholder.ll_item_topic.removeAllViews();
		}

		item1 = View.inflate(context, R.layout.item_topic1, null);
		LinearLayout ll_topic_item = (LinearLayout) item1
				.findViewById(R.id.ll_topic_item);
		ImageView iv_topicone = (ImageView) item1
				.findViewById(R.id.iv_topicone);
		ImageView iv_divider = (ImageView) item1.findViewById(R.id.iv_divider);
		TextView tv_moretopic_title = (TextView) item1
				.findViewById(R.id.tv_moretopic_title);
		TextView tv_moretopic_desc = (TextView) item1
				.findViewById(R.id.tv_moretopic_desc);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				phonewidth, phonewidth);
		iv_topicone.setLayoutParams(params);

		item2 = View.inflate(context, R.layout.item_topic2, null);
		LinearLayout ll_topic_tag = (LinearLayout) item2
				.findViewById(R.id.ll_topic_tag);

		item3 = View.inflate(context, R.layout.item_topic3, null);
		CircleImageView iv_head_show = (CircleImageView) item3
				.findViewById(R.id.iv_head_show);
		TextView tv_moretopic_nickname = (TextView) item3
				.findViewById(R.id.tv_moretopic_nickname);
		TextView tv_moretopic_time = (TextView) item3
				.findViewById(R.id.tv_moretopic_time);
		LikeGrayTextView tv_moretopic_likenum = (LikeGrayTextView) item3
				.findViewById(R.id.tv_moretopic_likenum);
		TextView tv_moretopic_commentnum = (TextView) item3
				.findViewById(R.id.tv_moretopic_commentnum);

		// Only the first row hides its divider, so the list does not open with a line.
		if (position == 0) {
			iv_divider.setVisibility(View.GONE);
		}

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				phonewidth, phonewidth);
		iv_topicone.setLayoutParams(params1);

		ImageLoader.getInstance().displayImage(topicList.get(position).cover,
				iv_topicone, options);
		ll_topic_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TopicDetailActivity.class);
				// The comment-count listener uses the same key and code 119, so the host Activity
				// receives results from both detail screens under one request code.
				intent.putExtra("topticuid", topicList.get(position).id);
				((Activity) context).startActivityForResult(intent, 119);

			}
		});
		// A null or empty title hides the field, and the same rule applies to the description
		// below.
		if (topicList.get(position).title != null
				&& !"".equals(topicList.get(position).title)) {
			tv_moretopic_title.setText(""
					+ topicList.get(position).title);
		} else {
			tv_moretopic_title.setVisibility(View.GONE);
		}

		if (topicList.get(position).content != null
				&& !"".equals(topicList.get(position).content)) {
			tv_moretopic_desc.setText(""
					+ topicList.get(position).content);
		} else {
			tv_moretopic_desc.setVisibility(View.GONE);
		}

		TagUtils.showTag(context, topicList.get(position).tags,
				ll_topic_tag);

		ImageLoader.getInstance().displayImage(topicList.get(position).avatar,
				iv_head_show,
				TApplication.getApplication().getUserHeadOptions());
		
		iv_head_show.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StartActivityUtils.startUserCenter(context,""+topicList.get(position).uid);
			}
		});
		
		tv_moretopic_nickname.setText(""
				+ topicList.get(position).nickname);
		tv_moretopic_time.setText(""
				+ topicList.get(position).time);
		// The nickname was already set as it stands, where a null shows as "null". Here it is
		// replaced by a cut version when its count passes 16, and if subStr throws the uncut text
		// stays.
		if (!TextUtils.isEmpty(topicList.get(position).nickname)) {
			if (CommonUtils.getWordCount(topicList.get(position).nickname) > 16) {
				try {
					tv_moretopic_nickname.setText(CommonUtils.subStr(
							topicList.get(position).nickname, 16));
				} catch (UnsupportedEncodingException e) {
				}
			} else {
				tv_moretopic_nickname
						.setText(topicList.get(position).nickname);
			}
		}
		tv_moretopic_time.setText(""
				+ topicList.get(position).time);

		// The like view is set up only when like_num is non-empty; it gets the whole record and
		// the type "topic".
		if (!TextUtils.isEmpty(topicList.get(position).like_num)) {
			tv_moretopic_likenum.init(context, topicList.get(position), "topic");
		}

		tv_moretopic_commentnum.setText(""
				+ topicList.get(position).comment_num);

		tv_moretopic_commentnum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MyTopicDetailActivity.class);
				intent.putExtra("topticuid", topicList.get(position).id);
				((Activity) context).startActivityForResult(intent, 119);
			}
		});

		tholder.ll_item_topic.addView(item1);
		tholder.ll_item_topic.addView(item2);
		tholder.ll_item_topic.addView(item3);

		return convertView;
	}

	/**
	 * Holds only the outer container, because the parts inside are rebuilt on every bind.
	 */
	class TopicHolder {
		private LinearLayout ll_item_topic;
	}

}
