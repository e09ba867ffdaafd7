/*
 * Shows one topic post: it loads the post's detail, then its comment list, from the backend and
 * renders both once the second answer arrives. initData sends the detail request, and its callback
 * starts the comment request whether the first one succeeded or failed. Each comment callback ends
 * by posting message 0 to the handler. The handler then binds the post body, the first comments
 * and a two-column grid of recommended topics. The parse methods fill the fields detail, tshare,
 * recomms and commentList, and the handler and adapters later read them, so the detail request
 * must finish before the comment request starts.
 */
package com.renrelin.discount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.LogUtils;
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

@SuppressLint("HandlerLeak")
public class TopicDetailActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Root view inflated in setContentView and passed to the base class as the page content.
	 */
	private View detailView;

	private ImageView mDelete;  // 删除按钮
	private ImageView mimgFocus;  // 关注按钮
	private ImageView mimgBack;  // 退出按钮
	private CircleImageView mimgHeadShow; // 头像展示
	private TextView mUserNickname;  // 用户昵称
	private TextView mTime;          // 帖子发布时间
	private TextView mLocation;         // 帖子发布地点
	private ImageView mimgCover;
	private LinearLayout llytContent;
	private TextView mDetailTitle;   // 帖子标题
	private TextView mDetailDesc;   // 帖子描述
	private LinearLayout mllytTags;  // 帖子标签
	private LinearLayout mllyComment;   // 评论的Layout
	private LinearLayout mllytMorecomment;  // 更多评论
	private LinearLayout mllytRecommend;  // 帖子推荐布局容器
	private GridView mgvRecommend;  // 精彩推荐
	
	private RelativeLayout mNoComment;
	private Button mQiangCommentBtn;
	private TextView mCommentnum;   // 评论数量
	private LikeTextView mimgLike;   // 喜爱按钮
	private TextView mShare;
	private CommendAdapter cadapter;
	
	/**
	 * Topic id taken from the launching intent; it is used in both requests, in the like control
	 * and in every MoreCommentActivity launch.
	 */
	private String topticuid = "";
	/**
	 * Null until a detail answer with code "000000" is parsed; the click handlers check it before
	 * reading like_num.
	 */
	private TopicDetailBean.Detail detail = null;
	private TopicDetailBean.TopicShare tshare = null;
	/**
	 * This same list object is later handed to TopicGridAdapter, so rows appended here are the
	 * rows the grid shows.
	 */
	private List<TopicDetailBean.TopicRecommend> recomms = new ArrayList<TopicDetailBean.TopicRecommend>();
	/**
	 * Filled by parseCommentData and passed by reference to CommendAdapter; it is never
	 * reassigned.
	 */
	private List<CommentBean> commentList = new ArrayList<CommentBean>();
	/**
	 * Holder of the row most recently bound; getView reassigns it on every call, so it is only
	 * valid inside one getView call.
	 */
	CommentHolder cholder;
	GridHolder gholder;
	
	private static String tisLike = "0";
	private static int tlikeNum = 1;
	
	/**
	 * Created as a field while the activity is built on the main thread, so messages are handled
	 * on the UI thread and may touch views. The network callbacks post to it instead of drawing
	 * directly.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 is the only one sent; it arrives once the comment request has answered or
			// failed.
			case 0:
				if (detail != null) {
					// Like the more-comments row, this requires a logged-in user before opening
					// the full comment page, and sends the like count along with the topic id.
					mCommentnum.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (UidUtils.isEmptyUid(getApplicationContext())) {
								Intent intentl = new Intent(TopicDetailActivity.this, LoginActivity.class);
								startActivity(intentl);
							} else {
								Intent intentc = new Intent(TopicDetailActivity.this, MoreCommentActivity.class);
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
						    ShareToOtherDialog dialog = new ShareToOtherDialog();
							dialog.showShareDialog(TopicDetailActivity.this, titemsOnClick);
						}
					});
					// The detail is bound first, so that the comment count and like control exist
					// before the lists are laid out below them.
					addDataDetail(detail);
				}
				if (commentList != null) {
					addDataComment(commentList);
				}
				if (recomms != null) {
					addDataRecomms(recomms);
				}
				break;
			}
		}
	};
	private ShareUtil mShareLoginUtil;
	/**
	 * Share targets from the share dialog, chosen by view id. Each one copies the server-supplied
	 * share title, text, image and link into the matching platform content before sharing.
	 */
	private OnClickListener titemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_share_to_weinxin: // 微信
				mShareLoginUtil.setWeiXinContent(tshare.title, tshare.content, tshare.image, tshare.link);
				mShareLoginUtil.share(SHARE_MEDIA.WEIXIN);
				break;
			case R.id.iv_share_to_friend: // 朋友圈
				mShareLoginUtil.setFriendContent(tshare.title, tshare.content, tshare.image, tshare.link);
				mShareLoginUtil.share(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;
			case R.id.iv_share_to_sina: // 新浪微博
				mShareLoginUtil.setSinaContent(tshare.title, tshare.content, tshare.image, tshare.link);
				mShareLoginUtil.share(SHARE_MEDIA.SINA);
				break;
			}
		}
	};
	
	@Override
	protected void setContentView() {
		// Inflated without a parent, so the layout's root parameters are replaced by the ones
		// setContentView applies.
		detailView = View.inflate(this, R.layout.activity_topic_detail, null);
		setContentView(detailView);
	}
	
	@Override
	protected void initView(){
		mDelete = (ImageView) findViewById(R.id.delete);
		mDelete.setVisibility(View.GONE);
		mimgFocus = (ImageView) findViewById(R.id.ib_focus);
		mimgFocus.setVisibility(View.GONE);
		mimgBack = (ImageView) findViewById(R.id.event_detail_back);
		mimgHeadShow = (CircleImageView) findViewById(R.id.iv_head_show);
		mUserNickname = (TextView) findViewById(R.id.eventdetail_user_nickname);
		mTime = (TextView) findViewById(R.id.eventdetail_time);
		mLocation = (TextView) findViewById(R.id.topic_location);
		mimgCover = (ImageView) findViewById(R.id.iv_topicdetail_cover);
		// Makes the cover a square as wide as the screen, using the phonewidth field inherited
		// from the base activity.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(phonewidth, phonewidth);
		mimgCover.setLayoutParams(params);
		llytContent = (LinearLayout) findViewById(R.id.ll_topicdetail_content);
		mDetailTitle = (TextView) findViewById(R.id.tv_topicdetail_title);
		mDetailDesc = (TextView) findViewById(R.id.tv_topicdetail_desc);
		mllytTags = (LinearLayout) findViewById(R.id.ll_topicdetail_tags);
		mllyComment = (LinearLayout) findViewById(R.id.ll_topicdetail_comment);
		mllytMorecomment = (LinearLayout) findViewById(R.id.ll_topicdetail_morecomment);
		// Hidden and not clickable until addDataComment finds at least ten comments.
		mllytMorecomment.setVisibility(View.GONE);
		mllytMorecomment.setClickable(false);
		mllytRecommend = (LinearLayout) findViewById(R.id.ll_topicdetail_recommend);
		mgvRecommend = (GridView) findViewById(R.id.gv_topicdetail_recommend);
		mgvRecommend.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mCommentnum = (TextView) findViewById(R.id.tv_detail_commentnum);
		mimgLike = (LikeTextView) findViewById(R.id.iv_detail_like);
		mShare = (TextView) findViewById(R.id.tv_detail_share);
		
		mNoComment = (RelativeLayout) findViewById(R.id.no_comment);
		mQiangCommentBtn = (Button) findViewById(R.id.qiang_btn);
		mQiangCommentBtn.setOnClickListener(this);
	}
	/**
	 * The share helper is created here because onActivityResult forwards results to it; the topic
	 * id must be read before either request is built.
	 */
	@Override
	protected void initData() {
		mShareLoginUtil = new ShareUtil();  // 分享登录
		mShareLoginUtil.init(this);
		mimgBack.setOnClickListener(this);
		topticuid = getIntent().getStringExtra("topticuid");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("topic_id", topticuid);
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.app-backend.example/topic/detail", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result != null) {
					parseDetailData(responseInfo.result);
				}
				// Called in both branches, so the comment list still loads, and the page still
				// renders, when the detail request fails or returns no body.
				initTopicComment();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				initTopicComment();
			}
		});
		
	}

	/**
	 * "000000" is the success code. On success the detail and share parts are stored and any
	 * recommendations are appended to recomms; on any other code the server's msg is shown as a
	 * toast and the fields keep their previous values.
	 */
	protected void parseDetailData(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		if ("000000".equals(code)) {
			JSONObject data = jsonObject.getJSONObject("data");
			TopicDetailBean topicDetailBean = GsonUtil.json2Bean(data.toJSONString(), TopicDetailBean.class);
			if (topicDetailBean != null) {
				detail = topicDetailBean.detail;
				tshare = topicDetailBean.share;
			}
			// Items are copied one by one instead of replacing the list, because recomms must stay
			// the same object that the grid adapter may already hold.
			if(topicDetailBean != null && topicDetailBean.recomm != null && topicDetailBean.recomm.size() > 0){
				for(int i = 0; i < topicDetailBean.recomm.size(); i++){
					recomms.add(topicDetailBean.recomm.get(i));
				}
			}
		} else {
			String msg = jsonObject.getString("msg");
			ToastUtils.show(this, "" + msg);
		}
	}
	private void initTopicComment() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "topic");
		params.addQueryStringParameter("target_id", "" + topticuid);
		// Comments are requested only after the detail callback has run, so by the time message 0
		// is handled, detail already holds whatever the first request produced.
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.app-backend.example/comment/getCommentList", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!TextUtils.isEmpty(responseInfo.result)) {
					parseCommentData(responseInfo.result);
				} else {
					// An empty body still triggers the render, so the post detail is shown even
					// without comments.
					handler.sendEmptyMessage(0);
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			    handler.sendEmptyMessage(0);
			}
		});
	}
	/**
	 * Keeps at most the first ten comment objects from the data array and skips any entry that
	 * GsonUtil returns as null. For example, a 25-item array leaves 10 items in commentList, which
	 * later makes addDataComment show the more-comments row.
	 */
	protected void parseCommentData(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		if ("000000".equals(code)) {
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			JSONObject jo = null;
			for (int i = 0; i < jsonArray.size(); i++) {
				// 只取前10条评论
				if(i >= 0 && i < 10){
					jo = jsonArray.getJSONObject(i);
					CommentBean commentBean = GsonUtil.json2Bean(jo.toJSONString(), CommentBean.class);
					if (commentBean != null) {
						commentList.add(commentBean);
					}
				}
			}
			// The page renders after the comment answer, whatever it is; a non-success code also
			// shows a toast.
			handler.sendEmptyMessage(0);
		} else {
			String msg = jsonObject.getString("msg");
			ToastUtils.show(this, "" + msg);
			handler.sendEmptyMessage(0);
		}
	}
	/**
	 * Adapter for the inline comment list. It keeps its own reference to the list passed in, which
	 * is the activity's commentList, so notifyDataSetChanged shows rows appended there.
	 */
	class CommendAdapter extends ShowMoreAdapter<CommentBean>{
		List<CommentBean> commentList;
		
		public CommendAdapter(List<CommentBean> list) {
			super(list);
			commentList = list;
		}
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Standard view recycling: a new row creates its holder and stores it as the tag, and
			// a recycled row gets the holder back from the tag.
			if (convertView == null) {
				cholder = new CommentHolder();
				convertView = View.inflate(TopicDetailActivity.this, R.layout.item_comment2, null);
				cholder.iv_comment_show = (CircleImageView) convertView
						.findViewById(R.id.iv_comment_show);
				cholder.tv_comment_nickname = (TextView) convertView
						.findViewById(R.id.tv_comment_nickname);
				cholder.tv_comment_time = (TextView) convertView
						.findViewById(R.id.tv_comment_time);
				cholder.tv_user_show = (TextView) convertView
						.findViewById(R.id.tv_user_show);
				cholder.ll_divider = (View) convertView
						.findViewById(R.id.ll_divider);
				convertView.setTag(cholder);
			} else {
				cholder = (CommentHolder) convertView.getTag();
			}
			cholder.ll_divider.setVisibility(View.VISIBLE);

			ImageLoader.getInstance().displayImage(commentList.get(position).avatar, cholder.iv_comment_show, 
					TApplication.getApplication().getUserHeadOptions());
			
			// The listener captures position, so tapping an avatar opens the user centre for the
			// commenter in that row.
			cholder.iv_comment_show.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					StartActivityUtils.startUserCenter(TopicDetailActivity.this, commentList.get(position).uid + "");
				}
			});
			if (!TextUtils.isEmpty(commentList.get(position).nickname)) {
				// Names longer than 16 by CommonUtils.getWordCount are cut with
				// CommonUtils.subStr; if that throws UnsupportedEncodingException, only a log line
				// is written and the name is not set for this row.
				if (CommonUtils.getWordCount(commentList.get(position).nickname) > 16) {
					try {
						cholder.tv_comment_nickname.setText(CommonUtils.subStr(commentList.get(position).nickname,16));
					} catch (UnsupportedEncodingException e) {
						LogUtils.d(LogUtils.TAG, "---MoreManActivity---" + e.getMessage());
					}
				} else {
					cholder.tv_comment_nickname.setText(commentList.get(position).nickname);
				}
			}
			cholder.tv_comment_time.setText("" + commentList.get(position).time);
			// A reply is shown as a red "@name:" prefix followed by the content, rendered from
			// HTML into a spannable text; a plain comment is shown as text.
			if(commentList.get(position).reply_nickname != null && !"".equals(commentList.get(position).reply_nickname)){
				String html = "<font color='#ff474d'>@" + commentList.get(position).reply_nickname + ":</font>" + commentList.get(position).content;
				Spanned ss = Html.fromHtml(html);
				cholder.tv_user_show.setText(ss, TextView.BufferType.SPANNABLE);
			}else{
				cholder.tv_user_show.setText(""+commentList.get(position).content);
			}
			return convertView;
		}
	}
	
	class CommentHolder{
		private CircleImageView iv_comment_show;
		private TextView tv_comment_nickname;
		private TextView tv_comment_time;
		private TextView tv_user_show;
		private View ll_divider;
		private LinearLayout ll_bottom_comm;
	}

	/**
	 * Chooses between three states. An empty list shows the "no comment" panel. A non-empty list
	 * builds a list view, with a more-comments row when there are at least ten. A null list hides
	 * the comment section. The parameter has the same name as the field and is the same list when
	 * called from the handler.
	 */
	protected void addDataComment(final List<CommentBean> commentList) {
		if (commentList != null && commentList.size() <= 0) {
			mllytMorecomment.setVisibility(View.GONE);
			mNoComment.setVisibility(View.VISIBLE);
		} else if (commentList != null && commentList.size() > 0) {
			// Because parseCommentData keeps at most ten items, a size of ten means the server
			// returned ten or more comments. Exactly ten therefore also shows the row.
			if (commentList.size() >= 10) {
				mllytMorecomment.setVisibility(View.VISIBLE);
				mllytMorecomment.setClickable(true);
				mllytMorecomment.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if (UidUtils.isEmptyUid(getApplicationContext())) {
							Intent intentl = new Intent(TopicDetailActivity.this, LoginActivity.class);
							startActivity(intentl);
						} else if (detail == null) {
							Toast.makeText(TopicDetailActivity.this, "请检查网络!", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(TopicDetailActivity.this, MoreCommentActivity.class);
							intent.putExtra("comm_type", "topic");
							intent.putExtra("comm_like_num", "" + detail.like_num);
							intent.putExtra("comm_id", "" + topticuid);
							startActivity(intent);
						}
					}
				});
			} else {
				mllytMorecomment.setVisibility(View.GONE);
				mllytMorecomment.setClickable(false);
			}
			
			MyListView lv_comment = new MyListView(this);
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);  // 获取屏幕宽
			int width = metric.widthPixels;
			// The list is given a fixed height of 90 dp per row, so it can sit inside the page's
			// scrolling layout. For example, 4 comments give 360 dp, converted to pixels by
			// dip2px.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, commentList.size() * CommonUtils.dip2px(context, 90));
			lv_comment.setLayoutParams(params);
			// A new list view is added to the container on each call, so the container gains one
			// list for every render.
			mllyComment.addView(lv_comment);
			if (cadapter == null) {
				cadapter = new CommendAdapter(commentList);
				lv_comment.setAdapter(cadapter);
			} else {
				cadapter.notifyDataSetChanged();
			}
		} else {
			mllyComment.setVisibility(View.GONE);
			mllytMorecomment.setVisibility(View.GONE);
		}
	}
	
	TopicGridAdapter gvadapter;
	/**
	 * Creates the grid adapter on first use and otherwise refreshes it. An empty or null list
	 * hides the whole recommendation block instead of leaving an empty grid.
	 */
	private void addDataRecomms(List<TopicDetailBean.TopicRecommend> recomms) {
		if (recomms!= null && recomms.size() > 0) {
			if (gvadapter == null) {
				gvadapter = new TopicGridAdapter(recomms);
				mgvRecommend.setAdapter(gvadapter);
			} else {
				gvadapter.notifyDataSetChanged();
			}
		} else {
			mllytRecommend.setVisibility(View.GONE);
		}
	}
	/**
	 * Grid adapter that always fills rows of two; items are not clickable as grid items, and only
	 * the image inside each cell opens a topic.
	 */
	class TopicGridAdapter extends BaseAdapter{
		List<TopicDetailBean.TopicRecommend> recomms;
		public TopicGridAdapter(List<TopicDetailBean.TopicRecommend> recomms) {
			this.recomms = recomms;
		}

		// 数量为奇数时补一个空格，保证两列对齐
		@Override
		public int getCount() {
			// An odd count is padded with one blank cell. For example, 5 recommendations report 6
			// cells, and position 5 is rendered with its content hidden.
			if(recomms.size() % 2 == 0){
				return recomms.size();
			}else{
				return recomms.size() + 1;
			}
		}
		@Override
		public boolean isEnabled(int position) {
			// Turning off item selection means the grid draws no pressed state or item clicks for
			// cells, including the padding cell; navigation goes through the image's own listener.
			return false;
		}
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		@Override
		public Object getItem(int position) {
			// The grid never asks for items or ids here, since getView reads recomms directly by
			// position.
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
				convertView = View.inflate(TopicDetailActivity.this, R.layout.item_topic_recommend, null);
				gholder.iv_topic_recommend = (ImageView) convertView.findViewById(R.id.iv_topic_recommend);
				gholder.tv_topic_recommendname = (TextView) convertView.findViewById(R.id.tv_topic_recommendname);
				gholder.tv_topic_recommendlikenum = (TextView) convertView.findViewById(R.id.tv_topic_recommendlikenum);
				gholder.tv_topic_recommendcommnum = (TextView) convertView.findViewById(R.id.tv_topic_recommendcommnum);
				gholder.ll_recomment = (LinearLayout) convertView.findViewById(R.id.ll_recomment);
				convertView.setTag(gholder);
			}else{
				gholder = (GridHolder) convertView.getTag();
			}
			
			// Positions at or past the list size can only be the padding cell, and its content is
			// set to GONE.
			if(position < recomms.size()){
				gholder.ll_recomment.setVisibility(View.VISIBLE);
				// Each image is a square half the screen width, to match the two stretched
				// columns.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(phonewidth / 2, phonewidth / 2);
				gholder.iv_topic_recommend.setLayoutParams(params);
				ImageLoader.getInstance().displayImage(recomms.get(position).img, gholder.iv_topic_recommend, options);
				gholder.tv_topic_recommendname.setText(""+recomms.get(position).title);
				gholder.tv_topic_recommendlikenum.setText(""+recomms.get(position).like_num);
				gholder.tv_topic_recommendcommnum.setText(""+recomms.get(position).comment_num);
				gholder.iv_topic_recommend.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Opens another instance of this same screen, with the recommended topic's
						// id in the extra key that initData reads.
						Intent intent = new Intent(TopicDetailActivity.this, TopicDetailActivity.class);
						intent.putExtra("topticuid", ""+recomms.get(position).id);
						startActivity(intent);
					}
				});
			}else{
				gholder.ll_recomment.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	class GridHolder{
		ImageView iv_topic_recommend;
		TextView tv_topic_recommendname;
		TextView tv_topic_recommendlikenum;
		TextView tv_topic_recommendcommnum;
		LinearLayout ll_recomment;
	}

	/**
	 * Handles the back button and the "be the first to comment" button. The latter opens the
	 * comment page only when detail has loaded with a non-empty like count and a topic id is
	 * present; otherwise it shows a toast asking the user to check the network.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.event_detail_back:
			finish();
			break;
		case R.id.qiang_btn:
			if (detail != null) {
				if (!TextUtils.isEmpty(topticuid) && !TextUtils.isEmpty(detail.like_num)) {
					Intent intentc = new Intent(TopicDetailActivity.this, MoreCommentActivity.class);
					intentc.putExtra("comm_type", "topic");
					intentc.putExtra("comm_id", "" + topticuid);
					intentc.putExtra("comm_like_num", "" + detail.like_num);
					startActivity(intentc);
				} else {
					Toast.makeText(this, "请检查网络!",Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "请检查网络!",Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	/**
	 * Binds author, time, optional location, cover, body images, title, text, tags, comment count
	 * and the like control. Empty optional fields hide their views instead of showing blanks.
	 */
	private void addDataDetail(final TopicDetailBean.Detail detail) {
		if (detail != null) {
			ImageLoader.getInstance().displayImage(detail.avatar, mimgHeadShow, options);
			mUserNickname.setText(""+detail.nickname);
			mTime.setText(""+detail.time);
			if(!TextUtils.isEmpty(detail.location)){
				mLocation.setVisibility(View.VISIBLE);
				mLocation.setText(""+detail.location);
			}else{
				mLocation.setVisibility(View.GONE);
			}
			// The viewer list starts with the cover and then gains every body image URL in order.
			// The listeners read it when clicked, so the images added after they were set are
			// included. For example, cover "a" and one image segment "b,c" give the list [a, b,
			// c].
			final ArrayList<String> imageDetailList = new ArrayList<String>();
			ImageLoader.getInstance().displayImage(detail.cover, mimgCover, options);
			mimgCover.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(TopicDetailActivity.this, ImageDetailActivity.class);
					intent.putStringArrayListExtra("image_list", imageDetailList);
					startActivity(intent);
				}
			});
			imageDetailList.add(detail.cover);
			
			if(detail.content != null && detail.content.size() > 0){
				for(int i = 0; i < detail.content.size(); i++){
				   if("image".equals(detail.content.get(i).type)){
					   // The segment value is split on commas. An empty piece is still added to
					   // the viewer list, but it hides the whole content container and stops
					   // reading that segment. For example, "b,,c" shows b, adds "" and skips c.
					   String[] imgs = detail.content.get(i).value.split(",");
					   for(int j = 0; j < imgs.length; j++){
						   imageDetailList.add(imgs[j]);
						   if(!TextUtils.isEmpty(imgs[j])){
							   ImageView iv_cotent = new ImageView(this);
							   // The height is 10 pixels more than the width and the view has a
							   // 10-pixel top padding, so the drawn area stays a screen-wide
							   // square under a gap. FIT_XY then stretches each image into that
							   // square.
							   LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(phonewidth, phonewidth+10);
							   iv_cotent.setLayoutParams(params);
							   iv_cotent.setPadding(0, 10, 0, 0);
							   iv_cotent.setScaleType(ImageView.ScaleType.FIT_XY);
							   iv_cotent.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setClass(TopicDetailActivity.this, ImageDetailActivity.class);
									intent.putStringArrayListExtra("image_list", imageDetailList);
									startActivity(intent);
								}
							   });
							   ImageLoader.getInstance().displayImage(imgs[j], iv_cotent, options);
							   llytContent.addView(iv_cotent);
						   }else{
							   llytContent.setVisibility(View.GONE); 
							   break;
						   }
					   }
				   }
				}
			}else{
				llytContent.setVisibility(View.GONE);
			}
			if(detail.title != null && !"".equals(detail.title)){
				mDetailTitle.setText(""+detail.title);
			}else{
				mDetailTitle.setVisibility(View.GONE);
			}
			// Each "text" segment overwrites the previous one, so the last text segment is the one
			// shown. If content has entries but none of type text, the description view stays
			// visible with its layout text.
			if(detail.content != null && detail.content.size() > 0){
				for(int i = 0; i < detail.content.size(); i++){
				   if("text".equals(detail.content.get(i).type)){
					   mDetailDesc.setText(detail.content.get(i).value);
				   }
				}
			}else{
				mDetailDesc.setVisibility(View.GONE);
			}
			if (detail.tags != null && detail.tags.size() > 0) {
				TagUtils.showTag(this, detail.tags, mllytTags);
			} else {
				mllytTags.setVisibility(View.GONE);
			}
			mCommentnum.setText("评论" + detail.comment_num);
			
			// like_num must be a decimal integer string here, because Integer.parseInt throws on
			// anything else. An empty value skips the like control's setup.
			if(!TextUtils.isEmpty(detail.like_num)){
				mimgLike.init(this, Integer.parseInt(detail.like_num), detail.is_like, topticuid, "topic");
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is passed to the share helper so that a share or login flow it started can
		// complete. It depends on initData having created the helper.
		mShareLoginUtil.onResult(requestCode, resultCode, data);
	}
}
