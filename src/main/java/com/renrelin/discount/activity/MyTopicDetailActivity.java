/*
 * Shows one topic's detail page for the id passed in the "topticuid" intent extra. initData
 * requests the topic detail, and both of that request's callbacks then start the comment-list
 * request, so the two loads run one after the other. The comment callbacks and parseCommentData
 * post message 0 to mHandler, which draws the detail, comments and recommendations from the shared
 * fields detail, tshare, commentList and recomms. Those same fields feed the click listeners for
 * comments, sharing and opening images. A delete button asks for confirmation, sends a delete
 * request, and on success finishes with result code 250.
 */
package com.renrelin.discount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.adapter.ShowMoreAdapter;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.bean.CommentBean;
import com.renrelin.discount.bean.TopicDetailBean;
import com.renrelin.discount.gallery.ImageEditUtils;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.ShareUtil;
import com.renrelin.discount.utils.StartActivityUtils;
import com.renrelin.discount.utils.TagUtils;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.utils.UidUtils;
import com.renrelin.discount.view.CircleImageView;
import com.renrelin.discount.view.LikeTextView;
import com.renrelin.discount.view.MyListView;
import com.renrelin.discount.view.ShareToOtherDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 专辑详情
 */
@SuppressLint("HandlerLeak")
public class MyTopicDetailActivity extends BaseActivity implements OnClickListener {

	private View detailView;
	private TextView mShare;
	/**
	 * Topic id read from the intent in initData; it is sent as topic_id for the detail and delete
	 * requests and as target_id for the comment list.
	 */
	private String topticuid ="";

	private LinearLayout llytContent,mllytTags,mllyComment,mllytRecommend,mllytMorecomment;
	private RelativeLayout mNoComment;
	private TextView mCommentnum, mDetailTitle, mDetailDesc,mUserNickname,mTime,mLocation;
	private CircleImageView mimgHeadShow;
	private ImageView mimgCover,mimgBack,mimgFocus;
	private GridView mgvRecommend;
	private Button mQiangCommentBtn;
	private LikeTextView mimgLike;

	/**
	 * Stays null until parseDetailData sees code "000000" with data that converts; the handler,
	 * the more-comment listener and the qiang button all check it before reading like_num.
	 */
	private TopicDetailBean.Detail detail = null;
	/**
	 * Share title, content, image and link, filled together with detail and read only by
	 * titemsOnClick.
	 */
	private TopicDetailBean.TopicShare tshare = null;
	private CommendAdapter cadapter;
	/**
	 * Appended to by parseDetailData and handed as the same list object to TopicGridAdapter, so
	 * the grid shows whatever this list holds.
	 */
	private List<TopicDetailBean.TopicRecommend> recomms = new ArrayList<TopicDetailBean.TopicRecommend>();
	/**
	 * Holds at most the first 10 parsed comments; the same list object backs CommendAdapter.
	 */
	private List<CommentBean> commentList = new ArrayList<CommentBean>();
	private ShareUtil mShareLoginUtil;
	private ImageView mDelete;
	@Override
	protected void setContentView() {
		detailView = View.inflate(this, R.layout.activity_topic_detail, null);
		setContentView(detailView);
	}

	@Override
	protected void initView() {
		mDelete=(ImageView) findViewById(R.id.delete);
		mDelete.setOnClickListener(this);
		mimgFocus = (ImageView)findViewById(R.id.ib_focus);
		mimgFocus.setVisibility(View.GONE);
		mimgBack = (ImageView)findViewById(R.id.event_detail_back);
		mimgHeadShow = (CircleImageView)findViewById(R.id.iv_head_show);
		mUserNickname = (TextView)findViewById(R.id.eventdetail_user_nickname);//user_nickname
		mTime = (TextView)findViewById(R.id.eventdetail_time);

		mLocation = (TextView)findViewById(R.id.topic_location);	//location

		mimgCover = (ImageView)findViewById(R.id.iv_topicdetail_cover);
		// phonewidth comes from BaseActivity; the cover becomes a screen-wide square, e.g. 1080 x
		// 1080 px on a 1080 px wide screen.
		LayoutParams params = new LayoutParams(phonewidth, phonewidth);
		mimgCover.setLayoutParams(params);

		llytContent = (LinearLayout)findViewById(R.id.ll_topicdetail_content);
		mDetailTitle = (TextView)findViewById(R.id.tv_topicdetail_title);
		mDetailDesc = (TextView)findViewById(R.id.tv_topicdetail_desc);
		mllytTags = (LinearLayout)findViewById(R.id.ll_topicdetail_tags);
		mllyComment = (LinearLayout)findViewById(R.id.ll_topicdetail_comment);
		mllytMorecomment = (LinearLayout)findViewById(R.id.ll_topicdetail_morecomment);
		// Hidden and unclickable until addDataComment sees enough comments to offer the full list.
		mllytMorecomment.setVisibility(View.GONE);
		mllytMorecomment.setClickable(false);
		mllytRecommend = (LinearLayout)findViewById(R.id.ll_topicdetail_recommend);
		mgvRecommend = (GridView)findViewById(R.id.gv_topicdetail_recommend);
		mgvRecommend.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mCommentnum = (TextView)findViewById(R.id.tv_detail_commentnum);
		mimgLike = (LikeTextView)findViewById(R.id.iv_detail_like);
		mShare = (TextView)findViewById(R.id.tv_detail_share);
		mNoComment = (RelativeLayout) findViewById(R.id.no_comment);
		mQiangCommentBtn = (Button)findViewById(R.id.qiang_btn);
		mQiangCommentBtn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Created here because onActivityResult forwards every result to it without a null check,
		// so this has to run before any result comes back.
		mShareLoginUtil = new ShareUtil();
		mShareLoginUtil.init(this);

		mimgBack.setOnClickListener(this);
		topticuid = getIntent().getStringExtra("topticuid");
		RequestParams params1 = new RequestParams();// 传递的数据
		params1.addQueryStringParameter("topic_id", topticuid);
		// The comment request is started from both callbacks, so comments load and the page
		// renders whether or not the detail arrives; with no detail the handler just skips the
		// detail section.
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.sample-host.example/topic/detail", params1, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (arg0.result != null) {
					parseDetailData(arg0.result);
				}
				initTopicComment();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				initTopicComment();
			}
		});

	}

	/**
	 * Reads the response envelope with fastjson, where code "000000" means success, then converts
	 * the "data" object to TopicDetailBean through GsonUtil. Any other code shows the server's msg
	 * in a toast and leaves detail, tshare and recomms unchanged.
	 */
	protected void parseDetailData(String result) {

		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		if ("000000".equals(code)) {
			JSONObject data = jsonObject.getJSONObject("data");
			TopicDetailBean topicDetailBean = GsonUtil.json2Bean(data.toJSONString(), TopicDetailBean.class);
			if (topicDetailBean != null) {
				this.detail = topicDetailBean.detail;
				this.tshare = topicDetailBean.share;
			}
			// Items are appended to the existing list rather than replacing it, so the reference
			// TopicGridAdapter already holds stays valid.
			if (topicDetailBean != null && topicDetailBean.recomm != null && topicDetailBean.recomm.size() > 0) {
				for (int i = 0; i < topicDetailBean.recomm.size(); i++) {
					this.recomms.add(topicDetailBean.recomm.get(i));
				}
			}
		} else {
			String msg = jsonObject.getString("msg");
			ToastUtils.show(this, "" + msg);
		}
	}

	/**
	 * Requests the topic's comments with type "topic". An empty body, a network failure and either
	 * branch of parseCommentData all end by posting message 0, which triggers the single render
	 * pass.
	 */
	private void initTopicComment() {
		RequestParams params = new RequestParams();// 传递的数据
		params.addQueryStringParameter("type","topic");
		params.addQueryStringParameter("target_id",""+topticuid);
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.sample-host.example/comment/getCommentList", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (!TextUtils.isEmpty(arg0.result)) {
					parseCommentData(arg0.result);
				} else {
					mHandler.sendEmptyMessage(0);
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				mHandler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * Converts only the entries at index 0 to 9 of "data". For example, 25 entries give at most 10
	 * beans, and a null result from GsonUtil is dropped, so fewer than 10 can remain.
	 */
	protected void parseCommentData(String result) {

		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		if ("000000".equals(code)) {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.size(); i++) {
				if (i >= 0 && i < 10) {
					JSONObject jo = jsonArray.getJSONObject(i);
					CommentBean commentBean = GsonUtil.json2Bean(jo.toJSONString(), CommentBean.class);
					if (commentBean != null) {
						commentList.add(commentBean);
					}
				}
			}

			// Rendering is triggered on both the success and the error branch, so the detail
			// section still appears when comments fail.
			mHandler.sendEmptyMessage(0);
		} else {
			String msg = jsonObject.getString("msg");
			ToastUtils.show(this, "" + msg);
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Created during activity construction, so it handles messages on the main thread, where views
	 * may be touched. Message 0 is the only case, and it is where detail, comments and
	 * recommendations get drawn.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// The comment-count and share listeners are attached only after a detail has
					// loaded, because they read detail.like_num and tshare.
					if(detail != null){
						mCommentnum.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Without a stored uid the user is sent to LoginActivity instead
								// of the comment screen.
								if(UidUtils.isEmptyUid(getApplicationContext())){
									Intent intentl = new Intent(MyTopicDetailActivity.this, LoginActivity.class);
									startActivity(intentl);
								}else{
									Intent intentc = new Intent(MyTopicDetailActivity.this, MoreCommentActivity.class);
									intentc.putExtra("comm_type", "topic");
									intentc.putExtra("comm_id", "" + topticuid);
									intentc.putExtra("comm_like_num", "" + detail.like_num);
									startActivity(intentc);
								}
							}
						});

						mShare.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								new ShareToOtherDialog().showShareDialog(MyTopicDetailActivity.this,titemsOnClick);
							}
						});
						addDataDetail(detail);
					}
					// commentList is created with the field, so this always runs; addDataComment
					// decides between the empty placeholder and the list.
					if(commentList != null){
						addDataComment(commentList);
					}
					if(recomms != null){
						addDataRecomms(recomms);
					}
					break;
			}
		};
	};
	/**
	 * Receives clicks from the three share targets in ShareToOtherDialog. Each case loads tshare's
	 * title, content, image and link into ShareUtil, then shares to WeChat, WeChat Moments or
	 * Sina.
	 */
	private View.OnClickListener titemsOnClick = new View.OnClickListener(){
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.iv_share_to_weinxin:
					//分享到微信
					mShareLoginUtil.setWeiXinContent(tshare.title, tshare.content, tshare.image, tshare.link);
					mShareLoginUtil.share(SHARE_MEDIA.WEIXIN);
					break;
				case R.id.iv_share_to_friend:
					mShareLoginUtil.setFriendContent(tshare.title,tshare.content,tshare.image,tshare.link);
					mShareLoginUtil.share(SHARE_MEDIA.WEIXIN_CIRCLE);
					break;
				case R.id.iv_share_to_sina:
					mShareLoginUtil.setSinaContent(tshare.title,tshare.content,tshare.image,tshare.link);
					mShareLoginUtil.share(SHARE_MEDIA.SINA);
					break;
			}
		}
	};
	/**
	 * 添加评论数据
	 *
	 * @param commentList
	 */
	protected void addDataComment(List<CommentBean> commentList) {
		// An empty list shows the no-comment placeholder, a non-empty list builds a list view, and
		// null hides the whole comment section.
		if(commentList != null && commentList.size() <= 0){
			mllytMorecomment.setVisibility(View.GONE);
			mNoComment.setVisibility(View.VISIBLE);
		}else if(commentList != null && commentList.size() > 0){
			// parseCommentData keeps 10 comments at most, so reaching 10 means more may exist on
			// the server. With 10 the "more" row becomes visible and clickable; with 9 it stays
			// hidden.
			if(commentList.size() >= 10){
				mllytMorecomment.setVisibility(View.VISIBLE);
				mllytMorecomment.setClickable(true);
				mllytMorecomment.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(UidUtils.isEmptyUid(getApplicationContext())){
							Intent intentl = new Intent(MyTopicDetailActivity.this, LoginActivity.class);
							startActivity(intentl);
						}else if(detail == null){
							Toast.makeText(MyTopicDetailActivity.this,"请检查网络!", Toast.LENGTH_SHORT).show();
						}else {
							Intent intent = new Intent(MyTopicDetailActivity.this,MoreCommentActivity.class);
							intent.putExtra("comm_type", "topic");
							intent.putExtra("comm_like_num", "" + detail.like_num);
							intent.putExtra("comm_id", "" + topticuid);
							startActivity(intent);
						}
					}
				});
			}else{
				mllytMorecomment.setVisibility(View.GONE);
				mllytMorecomment.setClickable(false);
			}

			// A new list view is built and added to mllyComment on every call. Its height is fixed
			// to the comment count times 90 dp, e.g. 3 comments give 270 dp converted to pixels by
			// dip2px, and its width is the display width.
			MyListView lv_comment = new MyListView(this);
			Bitmap divider = BitmapFactory.decodeResource(getResources(), R.drawable.listview_divider);
			lv_comment.setDivider(new BitmapDrawable(divider));
			lv_comment.setDividerHeight(10);
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels;
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, commentList.size() * CommonUtils.dip2px(context, 90.0F));
			lv_comment.setLayoutParams(params);

			mllyComment.addView(lv_comment);

			// The adapter is created once over commentList; any later call only notifies it that
			// the data changed.
			if (cadapter == null) {
				cadapter = new CommendAdapter(commentList);
				lv_comment.setAdapter(cadapter);
			} else {
				cadapter.notifyDataSetChanged();
			}
		}else{
			mllyComment.setVisibility(View.GONE);
			mllytMorecomment.setVisibility(View.GONE);
		}
	}

	/**
	 * One holder field shared by every getView call and reassigned from the recycled view's tag
	 * each time.
	 */
	GridHolder gholder;
	TopicGridAdapter gvadapter;
	/**
	 * Backs the two-column recommendation grid, indexing straight into the shared recomms list.
	 */
	class TopicGridAdapter extends BaseAdapter {

		List<TopicDetailBean.TopicRecommend> recomms;

		public TopicGridAdapter(List<TopicDetailBean.TopicRecommend> list) {
			recomms = list;
		}

		@Override
		public int getCount() {
			int count = 0;
			// An odd count is rounded up so the last row is full, e.g. 5 items give 6 cells;
			// getView hides the content of the extra cell.
			if(recomms.size() % 2 == 0){//因为每行显示两个
				count = recomms.size();
			}else{
				count = recomms.size() + 1;
			}
			return count;
		}

		/**
		 * Every cell reports itself disabled, so the grid does not treat cells as clickable;
		 * navigation happens only through the image's own click listener.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		/**
		 * Nothing here reads items or ids through the adapter; getView works directly from
		 * recomms.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				gholder = new GridHolder();
				convertView = View.inflate(MyTopicDetailActivity.this, R.layout.item_topic_recommend, null);
				gholder.iv_topic_recommend = (ImageView) convertView.findViewById(R.id.iv_topic_recommend);
				gholder.tv_topic_recommendname = (TextView) convertView.findViewById(R.id.tv_topic_recommendname);
				gholder.tv_topic_recommendlikenum = (TextView) convertView.findViewById(R.id.tv_topic_recommendlikenum);
				gholder.tv_topic_recommendcommnum = (TextView) convertView.findViewById(R.id.tv_topic_recommendcommnum);
				gholder.ll_recomment = (LinearLayout) convertView.findViewById(R.id.ll_recomment);
				convertView.setTag(gholder);
			} else {
				gholder = (GridHolder) convertView.getTag();
			}
			// Any position at or past recomms.size() is the padding cell from getCount, so its
			// content layout is hidden.
			if(position < recomms.size()){
				gholder.ll_recomment.setVisibility(View.VISIBLE);
				// Each recommendation image is a square half the screen width, matching the two
				// columns.
				LayoutParams params = new LayoutParams(phonewidth / 2, phonewidth / 2);
				gholder.iv_topic_recommend.setLayoutParams(params);
				ImageLoader.getInstance().displayImage(recomms.get(position).img, gholder.iv_topic_recommend, options);
				gholder.tv_topic_recommendname.setText("" + recomms.get(position).title);
				gholder.tv_topic_recommendlikenum.setText("" + recomms.get(position).like_num);
				gholder.tv_topic_recommendcommnum.setText("" + recomms.get(position).comment_num);
				gholder.iv_topic_recommend.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens another instance of this same activity for the recommended topic,
						// passing its id under the key initData reads.
						Intent intent = new Intent(MyTopicDetailActivity.this,MyTopicDetailActivity.class);
						intent.putExtra("topticuid", recomms.get(position).id);
						startActivity(intent);
					}
				});
			}else{
				gholder.ll_recomment.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	class GridHolder {
		ImageView iv_topic_recommend;
		TextView tv_topic_recommendname;
		TextView tv_topic_recommendlikenum;
		TextView tv_topic_recommendcommnum;
		LinearLayout ll_recomment;
	}

	/**
	 * Builds the grid adapter on first use; if there are no recommendations the whole
	 * recommendation section is hidden.
	 */
	private void addDataRecomms(List<TopicDetailBean.TopicRecommend> recomms) {
		if(recomms != null && recomms.size() > 0){
			if (gvadapter == null) {
				gvadapter = new TopicGridAdapter(recomms);
				mgvRecommend.setAdapter(gvadapter);
			} else {
				gvadapter.notifyDataSetChanged();
			}
		}else{
			mllytRecommend.setVisibility(View.GONE);
		}
	}

	/**
	 * 添加详情数据
	 *
	 * @param detail
	 */
	private void addDataDetail(TopicDetailBean.Detail detail) {
		// Fills the header, cover, content images, title, description, tags, comment count and
		// like control from one Detail.
		if (detail != null) {
			ImageLoader.getInstance().displayImage(detail.avatar, mimgHeadShow, options);

			mUserNickname.setText("" + detail.nickname);
			mTime.setText("" + detail.time);

			if (!TextUtils.isEmpty(detail.location)) {
				mLocation.setVisibility(View.VISIBLE);
				mLocation.setText("" + detail.location);
			} else {
				mLocation.setVisibility(View.GONE);
			}

			// The cover comes first, then every content image in order. The cover and each content
			// image share this one list in their click listeners, so any tap opens
			// ImageDetailActivity with the whole list, which is complete by the time a tap can
			// happen.
			final ArrayList<String> imageDetailList = new ArrayList<String>();
			ImageLoader.getInstance().displayImage(detail.cover, mimgCover, options);
			mimgCover.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MyTopicDetailActivity.this, ImageDetailActivity.class);
					intent.putStringArrayListExtra("image_list", imageDetailList);
					startActivity(intent);
				}
			});
			imageDetailList.add(detail.cover);
			if (detail.content != null && detail.content.size() > 0) {
				for (int i = 0; i < detail.content.size(); i++) {
					if ("image".equals(detail.content.get(i).type)) {//是图片
						// An image entry holds comma-separated URLs, e.g. "a.jpg,b.jpg" gives two
						// image views.
						String[] imgs = detail.content.get(i).value.split(",");
						for (int j = 0; j < imgs.length; j++) {
							imageDetailList.add(imgs[j]);
							// An empty piece hides the entire content container and stops
							// processing that entry's remaining pieces. An empty value splits into
							// one empty piece, so it also hides the container.
							if(TextUtils.isEmpty(imgs[j])){
								llytContent.setVisibility(View.GONE);
								break;
							}else{
								ImageView iv_cotent = new ImageView(this);
								iv_cotent.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(MyTopicDetailActivity.this, ImageDetailActivity.class);
										intent.putStringArrayListExtra("image_list", imageDetailList);
										startActivity(intent);
									}
								});
								// The height is the screen width plus 10 px, with 10 px of top
								// padding, so each image keeps a screen-wide square area under a
								// 10 px gap.
								LayoutParams params = new LayoutParams(phonewidth, phonewidth + 10);
								iv_cotent.setLayoutParams(params);
								iv_cotent.setPadding(0, 10, 0, 0);
								iv_cotent.setScaleType(ScaleType.FIT_XY);
								ImageLoader.getInstance().displayImage(imgs[j], iv_cotent, options);
								llytContent.addView(iv_cotent);//content
							}
						}
					}
				}
			} else {
				llytContent.setVisibility(View.GONE);
			}

			if (detail.title != null && !"".equals(detail.title)) {
				mDetailTitle.setText("" + detail.title);
			} else {
				mDetailTitle.setVisibility(View.GONE);
			}

			// Each "text" entry overwrites the description, so if several exist the last one is
			// shown.
			if (detail.content != null && detail.content.size() > 0) {
				for (int i = 0; i < detail.content.size(); i++) {
					if ("text".equals(detail.content.get(i).type)) {
						mDetailDesc.setText(detail.content.get(i).value);
					}
				}
			} else {
				mDetailDesc.setVisibility(View.GONE);
			}

			if (detail.tags != null && detail.tags.size() > 0) {
				TagUtils.showTag(this, detail.tags, mllytTags);
			}else{
				mllytTags.setVisibility(View.GONE);
			}

			mCommentnum.setText("评论" + detail.comment_num);
			// like_num is a string and must hold an integer for Integer.parseInt; when it is empty
			// the like control is left uninitialised.
			if (!TextUtils.isEmpty(detail.like_num)) {
				mimgLike.init(this, Integer.parseInt(detail.like_num), detail.is_like, topticuid, "topic");
			}
		}
	}
	/**
	 * Sends the delete request for this topic. On code "000000" it shows a toast, sets result code
	 * 250 so the opening screen can tell the topic was deleted, and finishes; an unparsable body
	 * shows a failure toast, and any other code or a network failure does nothing.
	 */
	private void delelet(){
		RequestParams params1 = new RequestParams();// 传递的数据
		params1.addQueryStringParameter("topic_id", topticuid);
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.sample-host.example//topic/delete", params1, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result=arg0.result;
				if(!TextUtils.isEmpty(result)){
					try {
						org.json.JSONObject json = new org.json.JSONObject(result);
						String code=json.getString("code");
						if(code.equals("000000")){
							Toast.makeText(MyTopicDetailActivity.this, "删除成功", 1000).show();
							setResult(250);
							finish();
						}
					} catch (JSONException e) {
						Toast.makeText(MyTopicDetailActivity.this, "删除失败", 1000).show();
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}
		});
	}
	/**
	 * Shared holder for comment rows, reassigned on every getView call like gholder.
	 */
	CommentHolder cholder;
	class CommentHolder {
		private CircleImageView iv_comment_show;
		private TextView tv_comment_nickname;
		private TextView tv_comment_time;
		private TextView tv_user_show;
		private View ll_divider;
		private LinearLayout ll_bottom_comm;
	}

	/**
	 * Comment rows come from its own reference to the list given to the constructor, which is
	 * commentList.
	 */
	class CommendAdapter extends ShowMoreAdapter<CommentBean> {

		List<CommentBean> commentList;

		public CommendAdapter(List<CommentBean> list) {
			super(list);
			commentList = list;
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				cholder = new CommentHolder();
				convertView = View.inflate(MyTopicDetailActivity.this, R.layout.item_comment2, null);
				cholder.iv_comment_show = (CircleImageView) convertView.findViewById(R.id.iv_comment_show);
				cholder.tv_comment_nickname = (TextView) convertView.findViewById(R.id.tv_comment_nickname);
				cholder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
				cholder.tv_user_show = (TextView) convertView.findViewById(R.id.tv_user_show);
				cholder.ll_divider = (View) convertView.findViewById(R.id.ll_divider);
				convertView.setTag(cholder);
			} else {
				cholder = (CommentHolder) convertView.getTag();
			}
			// The divider is set visible on every bind because rows are recycled.
			cholder.ll_divider.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(commentList.get(position).avatar, cholder.iv_comment_show,
					TApplication.getApplication().getUserHeadOptions());
			// Tapping the avatar opens that commenter's user center, using the uid from this row's
			// comment.
			cholder.iv_comment_show.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					StartActivityUtils.startUserCenter(MyTopicDetailActivity.this, ""
							+ commentList.get(position).uid);
				}
			});
			if (!TextUtils.isEmpty(commentList.get(position).nickname)) {
				// A nickname whose word count, as measured by getWordCount, exceeds 16 is cut to
				// 16 with subStr. If that throws UnsupportedEncodingException, the row keeps
				// whatever name it had before.
				if (CommonUtils.getWordCount(commentList.get(position).nickname) > 16) {
					try {
						cholder.tv_comment_nickname.setText(CommonUtils.subStr(commentList.get(position).nickname, 16));
					} catch (UnsupportedEncodingException e) {
					}
				} else {
					cholder.tv_comment_nickname.setText(commentList.get(position).nickname);
				}
			}

			cholder.tv_comment_time.setText("" + commentList.get(position).time);
			// A reply is prefixed with a red "@name:" through Html.fromHtml, e.g. reply_nickname
			// "Li" and content "ok" show a red "@Li:" followed by "ok".
			if (commentList.get(position).reply_nickname != null && !"".equals(commentList.get(position).reply_nickname)) {
				String html = "<font color='#ff474d'>@" + commentList.get(position).reply_nickname + ":</font>"
						+ commentList.get(position).content;
				Spanned ss = Html.fromHtml(html);
				cholder.tv_user_show.setText(ss, BufferType.SPANNABLE); // 调用SetText函数
			} else {
				cholder.tv_user_show.setText("" + commentList.get(position).content);
			}
			return convertView;
		}
	}

	/**
	 * The qiang button opens the comment screen only when a detail has loaded and both the topic
	 * id and like_num are non-empty; otherwise it shows the network toast. The delete button first
	 * shows a confirmation dialog, and delelet runs only from that dialog's callback.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.qiang_btn:
				if(detail != null){
					if(TextUtils.isEmpty(topticuid) || TextUtils.isEmpty(detail.like_num)){
						Toast.makeText(this,"请检查网络!", Toast.LENGTH_SHORT).show();
					}else{
						Intent intentc = new Intent(this,MoreCommentActivity.class);
						intentc.putExtra("comm_type", "topic");
						intentc.putExtra("comm_id", ""+topticuid);
						intentc.putExtra("comm_like_num", ""+detail.like_num);
						startActivity(intentc);
					}
				}else{
					Toast.makeText(this,"请检查网络!", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.event_detail_back:
				finish();
				break;
			case R.id.delete:
				ImageEditUtils.showDeleteDialog(this, new ImageEditUtils.DeleteListener() {
					@Override
					public void delete() {
						delelet();
					}
				});
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from the share flows started through ShareUtil are passed back to it here.
		mShareLoginUtil.onResult(requestCode, resultCode, data);
	}

}
