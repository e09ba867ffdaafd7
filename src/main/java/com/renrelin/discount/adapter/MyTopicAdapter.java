/*
 * Shows a list of topics in which each row is a container whose content getView rebuilds on every
 * call from three freshly inflated parts: a cover with title and description, a tag strip, and an
 * author bar with like and comment counts. The cover is a square as wide as the screen, measured
 * once in the constructor from the Activity's display metrics. Tapping the cover opens
 * MyTopicDetailActivity for result 119 when the stored my_uid equals the adapter's uid, and
 * TopicDetailActivity for result 1199 otherwise. Paging uses the inherited mPage, which addPage
 * raises and resetPage sets back to 1.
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
import com.renrelin.discount.utils.SharedPreferencesUtil;
import com.renrelin.discount.utils.StartActivityUtils;
import com.renrelin.discount.utils.TagUtils;
import com.renrelin.discount.view.CircleImageView;
import com.renrelin.discount.view.LikeGrayTextView;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class MyTopicAdapter extends ShowMoreAdapter<MoreTopicBean> {
	private List<MoreTopicBean> topicList;
	private Context context;
	private String uid;

	private DisplayImageOptions options;
	/**
	 * Overwritten on each getView call, so these hold only the parts of the row built last.
	 */
	private View item1, item2, item3;

	/**
	 * Screen size in pixels read at construction; the width sets both sides of the square cover.
	 */
	public int phonewidth, phoneheight;

	public MyTopicAdapter(List<MoreTopicBean> topicList, Context context, DisplayImageOptions options, String uid) {
		super(topicList);
		this.topicList = topicList;
		this.context = context;
		this.options = options;
		this.uid = uid;
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		phonewidth = metric.widthPixels;
		phoneheight = metric.heightPixels;
	}

	/**
	 * Replaces the list getView reads and the base adapter's list, keeping the two the same
	 * object.
	 */
	public void setList(List<MoreTopicBean> topicList) {
		this.topicList = topicList;
		setParentList(topicList);
	}

	public void addPage() {
		mPage++;
	}
	public int getPage(){
		return mPage;
	}
	/**
	 * Sets mPage back to 1, so the next addPage gives page 2.
	 */
	public void resetPage(){
		mPage = 1;

	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		TopicHolder tholder;
		// Only the container is cached; a recycled row has its children removed because three new
		// parts are added below on each call, and without removeAllViews they would stack up.
		if (convertView == null) {
			tholder = new TopicHolder();

			convertView = View.inflate(context, R.layout.item_topic, null);
			tholder.ll_item_topic = (LinearLayout) convertView.findViewById(R.id.ll_item_topic);
			convertView.setTag(tholder);
		} else {
			tholder = (TopicHolder) convertView.getTag();
			tholder.ll_item_topic.removeAllViews();
		}

		// The parts are inflated anew for every call, so no visibility or text set for another
		// position carries over into them.
		item1 = View.inflate(context, R.layout.item_topic1, null);
		LinearLayout ll_topic_item = (LinearLayout) item1.findViewById(R.id.ll_topic_item);
		ImageView iv_topicone = (ImageView) item1.findViewById(R.id.iv_topicone);
		ImageView iv_divider = (ImageView) item1.findViewById(R.id.iv_divider);
		TextView tv_moretopic_title = (TextView) item1
				.findViewById(R.id.tv_moretopic_title);
		TextView tv_moretopic_desc = (TextView) item1
				.findViewById(R.id.tv_moretopic_desc);
		android.widget.LinearLayout.LayoutParams param = new android.widget.LinearLayout.LayoutParams(
				phonewidth, phonewidth);
		iv_topicone.setLayoutParams(param);

		item2 = View.inflate(context, R.layout.item_topic2, null);
		LinearLayout ll_topic_tag = (LinearLayout) item2.findViewById(R.id.ll_topic_tag);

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

		// Only the first row hides the divider; other rows keep the default of the freshly
		// inflated layout.
		if (position == 0) {
			iv_divider.setVisibility(View.GONE);
		}
		android.widget.LinearLayout.LayoutParams param1 = new android.widget.LinearLayout.LayoutParams(
				phonewidth, phonewidth);
		iv_topicone.setLayoutParams(param1);

		ImageLoader.getInstance().displayImage(topicList.get(position).cover, iv_topicone, options);

		ll_topic_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The topic counts as the user's own only when the stored my_uid is non-empty and
				// equals the uid passed to the constructor; the result returns to the Activity
				// under request code 119 or 1199.
				String uuid = SharedPreferencesUtil.getStringData(context, "my_uid", "");
				if (!TextUtils.isEmpty(uuid) && uuid.equals(uid)) {
					Intent intent2 = new Intent(context,
							MyTopicDetailActivity.class);
					intent2.putExtra("topticuid", topicList.get(position).id);
					((Activity) context).startActivityForResult(intent2, 119);
				} else {
					Intent intent2 = new Intent(context,
							TopicDetailActivity.class);
					intent2.putExtra("topticuid", topicList.get(position).id);
					((Activity) context).startActivityForResult(intent2, 1199);
				}
			}
		});

		// A null or empty title hides its view; since item1 is new each time, no reset to visible
		// is needed for other rows.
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

		// 在此处显示标签
		TagUtils.showTag(context, topicList.get(position).tags, ll_topic_tag);

		ImageLoader.getInstance().displayImage(topicList.get(position).avatar,
				iv_head_show,
				TApplication.getApplication().getUserHeadOptions());
		iv_head_show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StartActivityUtils.startUserCenter(context, topicList.get(position).uid
						+ "");
			}
		});
		// The full nickname is set first, then replaced below with a cut to 16 when getWordCount
		// exceeds 16.
		tv_moretopic_nickname.setText(""
				+ topicList.get(position).nickname);
		tv_moretopic_time.setText("" + topicList.get(position).time);

		if (!TextUtils.isEmpty(topicList.get(position).nickname)) {
			if (CommonUtils.getWordCount(topicList.get(position).nickname) > 16) {
				try {
					tv_moretopic_nickname.setText(CommonUtils.subStr(topicList.get(position).nickname, 16));
				} catch (UnsupportedEncodingException e) {
				}
			} else {
				tv_moretopic_nickname.setText(topicList.get(position).nickname);
			}
		}

		tv_moretopic_time.setText("" + topicList.get(position).time);
		// The like view is set up only when like_num is non-empty, and is given the whole bean and
		// the type "topic".
		if (!TextUtils.isEmpty(topicList.get(position).like_num)) {
			tv_moretopic_likenum.init(context, topicList.get(position), "topic");
		}
		tv_moretopic_commentnum.setText(""
				+ topicList.get(position).comment_num);

		// The comment count always opens MyTopicDetailActivity for result 119, whoever owns the
		// topic.
		tv_moretopic_commentnum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(context,
						MyTopicDetailActivity.class);
				intent2.putExtra("topticuid", topicList.get(position).id);
				((Activity) context).startActivityForResult(intent2, 119);
			}
		});

		// The order of addView gives the vertical order: cover, then tags, then author bar.
		tholder.ll_item_topic.addView(item1);
		tholder.ll_item_topic.addView(item2);
		tholder.ll_item_topic.addView(item3);

		return convertView;
	}

	/**
	 * Caches only the container, since its children are rebuilt on every bind.
	 */
	class TopicHolder {

		private LinearLayout ll_item_topic;

	}

}
