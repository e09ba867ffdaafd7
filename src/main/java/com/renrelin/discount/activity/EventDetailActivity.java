/*
 * Shows one event's details, its latest comments and related events, and lets the user claim a
 * coupon, like, comment and share it. initData reads the event id from the launching intent and
 * requests the event info. Its callback, on success or failure, then requests the comment list, so
 * both responses arrive in a fixed order. The comment callbacks post message 0 to the main-thread
 * handler, which fills the screen from the fields the two parsers filled: edetail, eshare,
 * erecomms and commentList. Views are bound in initView before any request is sent, so the handler
 * can always reach them.
 */
package com.renrelin.discount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.adapter.ShowMoreAdapter;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.bean.CommentBean;
import com.renrelin.discount.bean.EventDetailBean;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.ShareUtil;
import com.renrelin.discount.utils.StartActivityUtils;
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

/**
 * Screen for a single event; it is also its own click listener for the back button and the comment
 * button bound in initView.
 */
public class EventDetailActivity extends BaseActivity implements OnClickListener{
	
	private static String isLike = "0";
	private TextView mShare;
	private LinearLayout llytEventComment,llytEventmorecomment,llytRecommend;
	private ImageView mimgEventdetail1,mimgEventBack;
	private TextView meventTitle,mtvCommentNum;
	private WebView mwebview;
	private CircleImageView mimgHeadView;
	
	private TextView muserNickname,meventTime;
	private LikeTextView mimgLike;
	private Button btnObtain2,mKnockBtn;
	private GridView gvRecommend;
	
	private int mlikeNum = 1;
	/**
	 * Id of the shown event, taken from the "eventuid" intent extra and reused for the comment
	 * request, coupon claim, like widget and comment screen.
	 */
	private String eventuid = "";
	private RelativeLayout mNoComment;
	
	private View edetailView;
	
	//描述网页的设置
	private WebSettings webSettings;
	
	@Override
	protected void setContentView() {
		// 布局文件名
		edetailView = View.inflate(this,R.layout.activity_event_detail, null);
		setContentView(edetailView);
	}

	@Override
	protected void initView() {
		// 接收外部数据的初始化显示
		mimgEventdetail1 = (ImageView)findViewById(R.id.iv_eventdetail1);
		// Square-ish hero image sized from the screen width, for example 1080 px wide gives 1080 x
		// 1070.
		LayoutParams params = new LayoutParams(phonewidth,phonewidth-10);
		mimgEventdetail1.setLayoutParams(params);
		meventTitle = (TextView)findViewById(R.id.tv_eventdetail1_title);
		mimgEventBack = (ImageView)findViewById(R.id.event_detail_back);
		mimgHeadView = (CircleImageView)findViewById(R.id.iv_head_show);
		muserNickname = (TextView)findViewById(R.id.eventdetail_user_nickname);
		muserNickname.setGravity(Gravity.CENTER_VERTICAL);
		meventTime = (TextView)findViewById(R.id.eventdetail_time);
		meventTime.setGravity(Gravity.CENTER_VERTICAL);
		llytEventComment = (LinearLayout)findViewById(R.id.ll_eventdetail_comment);
		llytEventmorecomment = (LinearLayout)findViewById(R.id.ll_eventdetail_morecomment);
		mimgLike = (LikeTextView)findViewById(R.id.iv_detail_like);
		// Not clickable until addEventDetail initialises it with the server's like count.
		mimgLike.setClickable(false);
		mShare = (TextView)findViewById(R.id.tv_detail_share);
		llytRecommend = (LinearLayout)findViewById(R.id.ll_eventdetail_recommend);
		// Kept INVISIBLE until addEventRecommend has at least one related event to show.
		llytRecommend.setVisibility(View.INVISIBLE);
		gvRecommend = (GridView)findViewById(R.id.gv_eventdetail_recommend);
		mtvCommentNum = (TextView)findViewById(R.id.tv_detail_commentnum);
		mwebview = (WebView)findViewById(R.id.eventdetail_webview);
		//返回按钮点击
		mimgEventBack.setOnClickListener(this);
		btnObtain2 = (Button) findViewById(R.id.eventdetail1_obtain2);
		// Hidden until the detail response says a coupon exists.
		btnObtain2.setVisibility(View.INVISIBLE);
		mNoComment = (RelativeLayout) findViewById(R.id.no_comment);
		mKnockBtn = (Button) findViewById(R.id.qiang_btn);
		mKnockBtn.setOnClickListener(this);
		
		// Created here because onActivityResult forwards results to it, so it must exist before
		// any share starts.
		mShareUtil = new ShareUtil();
		mShareUtil.init(this);
	}

	@Override
	protected void initData() {
		// 获取活动详情
		eventuid = getIntent().getStringExtra("eventuid");
		// The id is sent as text; a missing extra becomes the string "null" through the
		// concatenation.
		RequestParams params1 = new RequestParams();
		params1.addQueryStringParameter("event_id", ""+eventuid);
		// Both callbacks call getEventComment, so the comment request is made whether or not the
		// detail request succeeded; edetail stays null on failure and the handler then skips the
		// detail section.
		getDataFromServer(HttpMethod.GET, "http://api.eventshop.example/event/getEventInfo", params1, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(responseInfo.result != null){
					parseDetailData(responseInfo.result);
				}
				//获取活动评论
				getEventComment();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				//获取活动评论
				getEventComment();
			}
		});
	}
	
	
	/**
	 * Filled by parseDetailData and read by the handler, the comment-screen launches and the
	 * comment button; null means no usable detail arrived.
	 */
	public EventDetailBean.EDetail edetail = null;
	private EventDetailBean.EventShare eshare = null;
	/**
	 * Related events, appended on each successful parse; the grid adapter wraps this same list.
	 */
	private List<EventDetailBean.EventRecommend> erecomms = new ArrayList<EventDetailBean.EventRecommend>();
	/**
	 * @param result 解析上面的数据显示
	 */
	public void parseDetailData(String result) {
		// 此处解析数据
			// 1.解析JSON数据
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");//获取code值
		// "000000" is the only code treated as success; any other code shows the server's msg as a
		// toast and leaves the fields untouched.
		if("000000".equals(code)){
			JSONObject dataObject = jsonObject.getJSONObject("data");
			EventDetailBean detailBean = GsonUtil.json2Bean(dataObject.toJSONString(),EventDetailBean.class);
			if(detailBean.detail != null){
				edetail = detailBean.detail;
			}
			if(detailBean.share != null){
				eshare = detailBean.share;
			}
			// Related entries are copied into erecomms rather than replacing it, so the adapter
			// built later keeps pointing at the same list.
			if(detailBean.related != null && detailBean.related.size() > 0){
				for(int i=0; i<detailBean.related.size(); i++){
					erecomms.add(detailBean.related.get(i));
				}
			}
			
		}else{
			//错误操作
			String msg = jsonObject.getString("msg");
			// Prefixing with an empty string keeps a missing msg from passing null to the toast;
			// it shows "null" instead.
			ToastUtils.show(this,""+msg);
		}
	}
	
	/**
	 * Second request in the chain, always started from initData's callback; its outcome ends in
	 * handler message 0, which draws the page.
	 */
	protected void getEventComment(){
		RequestParams params1 = new RequestParams();
		params1.addQueryStringParameter("type","event");
		params1.addQueryStringParameter("target_id", ""+eventuid);
		params1.addQueryStringParameter("last_id", ""+eventuid);
		getDataFromServer(HttpMethod.GET, "http://api.eventshop.example/comment/getCommentList", params1, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(responseInfo.result != null){
					parseCommentData(responseInfo.result);
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(0);
			}
		});
	}
	
	/**
	 * Collected comments, capped at ten by parseCommentData and drawn by addEventComment.
	 */
	private List<CommentBean> commentList = new ArrayList<CommentBean>();
	protected void parseCommentData(String result) {
		// 此处解析数据
			// 1.解析JSON数据
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");//获取code值
		// On success the data field must be a JSON array; each element is converted separately so
		// one that fails to convert is dropped.
		if("000000".equals(code)){
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			
			// 最多取前10条评论
			for(int i=0; i<jsonArray.size(); i++){
				// Only indexes 0 to 9 are kept, so a response of 25 comments yields 10, which
				// addEventComment takes as the signal to show the "more" link.
				if(i >= 0 && i < 10){
					JSONObject jo = jsonArray.getJSONObject(i);
					CommentBean commentBean = GsonUtil.json2Bean(jo.toJSONString(),CommentBean.class);
					if(commentBean != null){
						commentList.add(commentBean);
					}
				}
			}
			// Both branches send message 0 so the detail section is drawn even when the comment
			// list is rejected.
			handler.sendEmptyMessage(0);
		}else{
			//错误操作
			String msg = jsonObject.getString("msg");
			ToastUtils.show(this,""+msg);
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * 推荐活动的适配器
	 */
	class EventGridAdapter extends BaseAdapter{
		List<EventDetailBean.EventRecommend> erecoms;
		
		public EventGridAdapter(List<EventDetailBean.EventRecommend> erecoms2) {
			erecoms = erecoms2;
		}
		
		// 补足为偶数个，多出的一格隐藏
		@Override
		public int getCount() {
			// Pads an odd count to the next even number so the two-column grid has no half row,
			// for example 5 related events give 6 cells.
			return erecoms.size()%2 == 0? erecoms.size():erecoms.size()+1;
		}

		@Override
		public Object getItem(int position) {
			// The padding cell has no data of its own and maps to the last real entry, so for 5
			// entries positions 5 and 4 both return index 4.
			int newPosition;
			if(position<erecoms.size()){
				newPosition = position;
			}else{
				newPosition = erecoms.size() - 1;
			}
			return erecoms.get(newPosition);
		}

		@Override
		public long getItemId(int position) {
			int newPosition;
			if(position<erecoms.size()){
				newPosition = position;
			}else{
				newPosition = erecoms.size() - 1;
			}
			return newPosition;
		}
		
		@Override
		public boolean areAllItemsEnabled(){
			
			// Every cell reports disabled, so the grid ignores row clicks; navigation goes through
			// the image listener set in getView.
			return false;
		}
		
		@Override
		public boolean isEnabled(int position){
			
			// Same rule per position, matching areAllItemsEnabled.
			return false;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Standard holder reuse: inflate and cache the child views once, then recover them
			// from the tag on recycled views.
			if(convertView == null){
				egholder = new EventGridHolder();
				convertView = View.inflate(EventDetailActivity.this, R.layout.item_topic_recommend, null);
				egholder.iv_topic_recommend = (ImageView)convertView.findViewById(R.id.iv_topic_recommend);
				egholder.tv_topic_recommendname = (TextView)convertView.findViewById(R.id.tv_topic_recommendname);
				egholder.tv_topic_recommendlikenum = (TextView)convertView.findViewById(R.id.tv_topic_recommendlikenum);
				egholder.tv_topic_recommendcommnum = (TextView)convertView.findViewById(R.id.tv_topic_recommendcommnum);
				egholder.ll_recomment = (LinearLayout)convertView.findViewById(R.id.ll_recomment);
				convertView.setTag(egholder);
			}else{
				egholder = (EventGridHolder)convertView.getTag();
			}
			// Real entries get an image sized to half the screen width minus 10 px, for example
			// 530 x 540 on a 1080 px screen.
			if(position < erecoms.size()){
				LayoutParams params = new LayoutParams(phonewidth/2-10,phonewidth/2);
				egholder.iv_topic_recommend.setLayoutParams(params);
				ImageLoader.getInstance().displayImage(erecomms.get(position).img, egholder.iv_topic_recommend, options);
				egholder.tv_topic_recommendname.setText(""+erecomms.get(position).title);
				egholder.tv_topic_recommendlikenum.setText(""+erecomms.get(position).like_num);
				egholder.tv_topic_recommendcommnum.setText(""+erecomms.get(position).comment_num);
				// Tapping a recommendation opens another instance of this activity for that event
				// id, so detail screens can stack.
				egholder.iv_topic_recommend.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(EventDetailActivity.this,EventDetailActivity.class);
						intent.putExtra("eventuid", ""+erecomms.get(position).id);
						startActivity(intent);
					}
				});
			}else{
				// The padding cell hides its content block and leaves an empty slot that balances
				// the last row.
				egholder.ll_recomment.setVisibility(View.GONE);
			}
			return convertView;
		}

	}
	
	class EventGridHolder{
		ImageView iv_topic_recommend;
		TextView tv_topic_recommendname,tv_topic_recommendlikenum,tv_topic_recommendcommnum;
		LinearLayout ll_recomment;
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and can touch views that the network
	 * callbacks fill data for.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// The comment-count and share listeners depend on loaded detail and share data, so
				// they are only attached once a detail response was parsed.
				if(edetail != null){
					mtvCommentNum.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(UidUtils.isEmptyUid(getApplicationContext())){
								Intent intentLogin = new Intent(EventDetailActivity.this,LoginActivity.class);
								startActivity(intentLogin);
							}else{
								//定义跳转到评论的intent
								Intent intentComment = new Intent(EventDetailActivity.this ,MoreCommentActivity.class);
								intentComment.putExtra("comm_type", "event");
								intentComment.putExtra("comm_id", ""+eventuid);
								intentComment.putExtra("comm_like_num", ""+edetail.like_num);
								startActivity(intentComment);
							}
						}
					});

					mShare.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//定义分享的dialog
							ShareToOtherDialog shareDialog = new ShareToOtherDialog();
							shareDialog.showShareDialog(EventDetailActivity.this, eitemsOnClick);
						}
					});
					
					addEventDetail(edetail);
				}
				
				// Comments are drawn even when the detail failed; an empty list shows the
				// no-comment placeholder.
				if(commentList != null){
					addEventComment(commentList);
				}
				// The grid is only built when related events arrived, otherwise the section stays
				// INVISIBLE from initView.
				if(erecomms != null && erecomms.size() > 0){
					addEventRecommend(erecomms);
				}
				break;
			}
		};
	};	
	/**
	 * Shows the recommendation section and binds the adapter on the first call; a later call only
	 * refreshes it, since the adapter already wraps erecomms.
	 */
	protected void addEventRecommend(List<EventDetailBean.EventRecommend> erecomms2) {
		if(erecomms2 != null && erecomms2.size() >0){
			llytRecommend.setVisibility(View.VISIBLE);
			// egadapter is a field, so the GridView gets its adapter only once.
			if(egadapter == null){
				egadapter = new EventGridAdapter(erecomms2);
				gvRecommend.setAdapter(egadapter);
			}else{
				egadapter.notifyDataSetChanged();
			}
		}else{
			llytRecommend.setVisibility(View.GONE);
		}
	}
	
	protected void addEventComment(List<CommentBean> commentList) {
		// An empty, non-null list shows the placeholder and also falls through to the else branch
		// below, which hides the comment and "more" containers.
		if(commentList != null && commentList.size()<=0){
			mNoComment.setVisibility(View.VISIBLE);
		}
		if(commentList != null && commentList.size() > 0){
			// Ten is the cap applied in parseCommentData, so the "more" link appears exactly when
			// the list was cut off or held exactly ten; opening the full list requires a logged-in
			// user.
			if(commentList.size() >= 10){
				llytEventmorecomment.setVisibility(View.VISIBLE);
				llytEventmorecomment.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						//跳转到更多评论
						if(UidUtils.isEmptyUid(getApplicationContext())){
							Intent intentLogin = new Intent(EventDetailActivity.this,LoginActivity.class);
							startActivity(intentLogin);
						}else{
							Intent intent = new Intent(EventDetailActivity.this, MoreCommentActivity.class);
							intent.putExtra("comm_type", "event");
							intent.putExtra("comm_like_num", ""+edetail.like_num);
							intent.putExtra("comm_id", ""+eventuid);
							startActivity(intent);
						}
					}
				});
			}else{
				llytEventmorecomment.setVisibility(View.GONE);
				llytEventmorecomment.setClickable(false);
			}
			// The list is created in code and given a fixed height of one row per comment, 83 dp
			// each, so it shows every row without scrolling inside the page, for example 3
			// comments give three times the pixel value of 83 dp.
			MyListView lv_comment = new MyListView(EventDetailActivity.this);
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels;
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,commentList.size()*CommonUtils.dip2px(this, 83));
			lv_comment.setLayoutParams(params);
			llytEventComment.addView(lv_comment);
			// The adapter is created on the first call; the list added in this call only gets an
			// adapter then.
			if(ecadapter == null){
				ecadapter = new ECommendAdapter(commentList);
				lv_comment.setAdapter(ecadapter);
			}else{
				ecadapter.notifyDataSetChanged();
			}
		}else{
			llytEventComment.setVisibility(View.GONE);
			llytEventmorecomment.setVisibility(View.GONE);
		}
	}
		
	ECommendAdapter ecadapter;
	/**
	 * Comment rows; keeps its own reference to the list passed in, which is commentList, so rows
	 * read the same objects the activity collected.
	 */
	class ECommendAdapter extends ShowMoreAdapter<CommentBean> {
		List<CommentBean> commentList;
		public ECommendAdapter(List<CommentBean> list) {
			super(list);
			commentList = list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				cholder = new ECommentHolder();
				convertView = View.inflate(EventDetailActivity.this, R.layout.item_comment2, null);
				cholder.iv_comment_show = (CircleImageView)convertView.findViewById(R.id.iv_comment_show);
				cholder.tv_comment_nickname = (TextView)convertView.findViewById(R.id.tv_comment_nickname);
				cholder.tv_comment_time = (TextView)convertView.findViewById(R.id.tv_comment_time);
				cholder.tv_user_show = (TextView)convertView.findViewById(R.id.tv_user_show);
				cholder.ll_divider = convertView.findViewById(R.id.ll_divider);
				convertView.setTag(cholder);
			}else{
				cholder = (ECommentHolder)convertView.getTag();
			}
			// Reset on every bind because a recycled row may carry another row's state.
			cholder.ll_divider.setVisibility(View.VISIBLE);
			//显示评论头像
			ImageLoader.getInstance().displayImage(commentList.get(position).avatar,cholder.iv_comment_show, TApplication.getApplication().getUserHeadOptions());
			cholder.iv_comment_show.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					StartActivityUtils.startUserCenter(EventDetailActivity.this, ""+commentList.get(position).uid);
				}
			});
			//显示评论昵称
			if(!TextUtils.isEmpty(commentList.get(position).nickname)){
				// Nicknames longer than 16 by CommonUtils.getWordCount are cut to 16 with subStr;
				// if that throws the encoding exception the text view keeps whatever it already
				// held.
				if (CommonUtils.getWordCount(commentList.get(position).nickname) > 16) {
					try {
						cholder.tv_comment_nickname.setText(CommonUtils.subStr(commentList.get(position).nickname, 16));
					} catch (UnsupportedEncodingException e) {
					}
				} else {
					cholder.tv_comment_nickname.setText(commentList.get(position).nickname);
				}
			}
			//显示评论时间
			cholder.tv_comment_time.setText(""+commentList.get(position).time);
			// Replies are prefixed with a coloured "@name:"; both the name and content are
			// HTML-escaped first, so only the font tag is parsed as markup by Html.fromHtml.
			if(!TextUtils.isEmpty(commentList.get(position).reply_nickname)){
				String html = "<font color='#ff474d'>@"+TextUtils.htmlEncode(commentList.get(position).reply_nickname)+":</font>"+TextUtils.htmlEncode(""+commentList.get(position).content);
				Spanned ss = Html.fromHtml(html);
				cholder.tv_user_show.setText(ss, BufferType.SPANNABLE);
			}else{
				cholder.tv_user_show.setText(""+commentList.get(position).content);
			}
			return convertView;
		}
	}

	ECommentHolder cholder;
	class ECommentHolder{
		private CircleImageView iv_comment_show;
		private TextView tv_comment_nickname,tv_comment_time,tv_user_show;
		private View ll_divider;
	}
	
	EventGridAdapter egadapter;
	EventGridHolder egholder;
	/**
	 * Fills the top section from the parsed detail; called only from the handler and only with a
	 * non-null detail.
	 */
	protected void addEventDetail(EventDetailBean.EDetail showedetail) {
		EventDetailBean.EDetail edetail = showedetail;
		//显示大图
		ImageLoader.getInstance().displayImage(edetail.img, mimgEventdetail1, options);
		//显示标题
		meventTitle.setText(edetail.title);
		//显示用户头像
		ImageLoader.getInstance().displayImage(edetail.avatar, mimgHeadView, options);
		//显示用户昵称
		muserNickname.setText(""+edetail.nickname);
		//显示活动时间
		meventTime.setText(""+edetail.time);
		
		// JavaScript is turned on before loading the description page, so scripts in that page
		// run.
		webSettings = mwebview.getSettings();
		//启用JavaScript
	    webSettings.setJavaScriptEnabled(true);

		mwebview.loadUrl(edetail.detail_url);
		// The coupon button appears only for "1"; "0" hides and disables it, and any other value
		// leaves it INVISIBLE as set in initView.
		if("0".equals(edetail.is_exist_coupon)){
			btnObtain2.setVisibility(View.GONE);
			btnObtain2.setEnabled(false);
		}else if ("1".equals(edetail.is_exist_coupon)){
				btnObtain2.setVisibility(View.VISIBLE);
				btnObtain2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//领取优惠券
						RequestParams params = new RequestParams();
						params.addQueryStringParameter("event_id", eventuid);
						getDataFromServer(HttpMethod.GET, "http://api.eventshop.example/event/coupon", params, new RequestCallBack<String>() {
							
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								if(responseInfo.result != null){
									JSONObject jsonObject = JSON.parseObject(responseInfo.result);
									String code = jsonObject.getString("code");//获取code值
									// Success only shows a fixed confirmation toast; on error the
									// server's msg is shown when non-empty, and a failed request
									// shows nothing.
									if("000000".equals(code)){
										jsonObject.getString("msg");
										ToastUtils.show(EventDetailActivity.this, "领取成功！");
									}else{
										String msg = jsonObject.getString("msg");
										if(!TextUtils.isEmpty(msg)){
											ToastUtils.show(EventDetailActivity.this, msg);
										}
									}
								}
							}
							
							@Override
							public void onFailure(HttpException error, String msg) {
								
							}
						});
					}
				});
		}
		// Comment count is shown as text; a null value appears as "null".
		mtvCommentNum.setText(""+edetail.comment_num);
		// like_num must be numeric text here, since Integer.parseInt throws on anything else; an
		// empty value leaves the like widget uninitialised and unclickable.
		if(!TextUtils.isEmpty(edetail.like_num)){
			mimgLike.init(this, Integer.parseInt(edetail.like_num), edetail.is_like,eventuid,"event");
		}
	}

	private ShareUtil mShareUtil;
	
	/**
	 * Handles taps inside the share dialog opened by the share listener; each of the three targets
	 * fills the share utility with the same title, content, image and link before sharing.
	 */
	private OnClickListener eitemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without parsed share data there is nothing to send, so a tap does nothing.
			if(eshare == null){
				return;
			}
			switch (v.getId()) {
			case R.id.iv_share_to_weinxin:
				mShareUtil.setWeiXinContent(eshare.title,eshare.content, eshare.image, eshare.link);
				mShareUtil.share(SHARE_MEDIA.WEIXIN);
				break;
			case R.id.iv_share_to_friend:
				mShareUtil.setFriendContent(eshare.title,eshare.content, eshare.image, eshare.link);
				mShareUtil.share(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;
			case R.id.iv_share_to_sina:
				mShareUtil.setSinaContent(eshare.title,eshare.content, eshare.image, eshare.link);
				mShareUtil.share(SHARE_MEDIA.SINA);
				break;
			}
		}
	};

	/**
	 * Handles the back image and the comment button, the two views bound to this activity in
	 * initView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.event_detail_back:
			finish();
			break;
		// Opening the comment screen needs loaded detail, an event id and a like count; otherwise
		// a network-check toast is shown. It starts with request code 0, and the result comes back
		// through onActivityResult.
		case R.id.qiang_btn:
			if (edetail != null) {
				if(TextUtils.isEmpty(eventuid) || TextUtils.isEmpty(edetail.like_num)){
					Toast.makeText(this, "请检查网络!", Toast.LENGTH_SHORT).show();
				}else {
					//点击活动详情页面的评论跳转到更多评论页面
					Intent intentComment = new Intent(EventDetailActivity.this ,MoreCommentActivity.class);
					intentComment.putExtra("comm_type", "event");
					intentComment.putExtra("comm_id", ""+eventuid);
					intentComment.putExtra("comm_like_num", ""+edetail.like_num);
					startActivityForResult(intentComment,0);
				}
			}else{
				Toast.makeText(this, "请检查网络!", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Every result, including the comment screen's, is passed to the share utility so the share
	 * flow can complete its callbacks.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mShareUtil.onResult(requestCode, resultCode, data);
	}
}
