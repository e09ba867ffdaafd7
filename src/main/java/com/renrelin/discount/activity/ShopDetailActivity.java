/*
 * Shows one event's detail screen. initData reads the "id" extra and requests the event info. A
 * successful parse fills eventDetailBean, posts GETEVENTDATA to the handler, and only then
 * requests the comment list for the same id. The comment parse fills commList and posts GETDATA.
 * The handler renders the web page, the like control and the comments, and attaches the click
 * listeners that depend on the loaded bean. The comment label, the "more" row and the button all
 * open MoreCommentActivity with type "event", the id and the like count. The share dialog passes
 * eventDetailBean.share to ShareUtil.
 */
package com.renrelin.discount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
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
import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.bean.CommentBean;
import com.renrelin.discount.bean.ShopEventDetailBean;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.ShareUtil;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.utils.UidUtils;
import com.renrelin.discount.view.CommentListView;
import com.renrelin.discount.view.LikeTextView;
import com.renrelin.discount.view.ShareToOtherDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailActivity extends BaseActivity implements View.OnClickListener{
	private WebView mwvEvent;
	private WebSettings webSettings;
	private TextView mtvCommentNum;
	private TextView mShare;
	private LikeTextView mimgLike;
	private Button mKnockBtn ;
	private RelativeLayout mNoComment ;
	private LinearLayout llytEventmorecomment;
	private CommentListView mCommentListView;
	private ShareUtil mShareUtil;
	private ImageView mBack;
	/**
	 * Message codes for the handler: GETDATA renders comments, GETEVENTDATA renders the event
	 * itself.
	 */
	private final int GETDATA=1;
	private final int GETEVENTDATA=2;
	private int mlikeNum=1;
	ShopEventDetailBean eventDetailBean=new ShopEventDetailBean();
	private List<CommentBean> commList=new ArrayList<>();
	private static String isLike = "0";
	/**
	 * Id taken from the launching intent; reused for the comment request, the like control and
	 * every MoreCommentActivity launch.
	 */
	private String  mShopId="";
	private String	  getShopID="";

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_shop_detail);
	}

	@Override
	protected void initView() {
		mBack=(ImageView) findViewById(R.id.iv_activity_back);
		mBack.setOnClickListener(this);
		mtvCommentNum=(TextView) findViewById(R.id.tv_detail_commentnum);
		llytEventmorecomment=(LinearLayout)findViewById(R.id.ll_eventdetail_morecomment);
		mwvEvent=(WebView) findViewById(R.id.wv_event);
		webSettings=mwvEvent.getSettings();
		// JavaScript is enabled for the page later loaded from detail_url in showDetail.
		webSettings.setJavaScriptEnabled(true);
		mimgLike=(LikeTextView)findViewById(R.id.iv_detail_like);
		// The like view starts inert here; showDetail gives it the count, the like state and the
		// target id through init once data arrives.
		mimgLike.setClickable(false);
		mShare=(TextView)findViewById(R.id.tv_detail_share);
		mNoComment=(RelativeLayout)findViewById(R.id.no_comment);
		mKnockBtn=(Button)findViewById(R.id.qiang_btn);
		mKnockBtn.setOnClickListener(this);
		mCommentListView=(CommentListView)findViewById(R.id.comment_list);
		mShareUtil=new ShareUtil();
		// ShareUtil is bound to this activity so that onActivityResult can hand share results back
		// to it.
		mShareUtil.init(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mShareUtil.onResult(requestCode, resultCode, data);
	}
	@Override
	protected void initData() {
		mShopId=getIntent().getStringExtra("id");
		// The dialog is closed by the empty-response, failure and error-code branches, or by the
		// handler after the event is rendered.
		showProgressDialog();
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("id", mShopId);
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.discount-app.example/event/EventInfo", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(!TextUtils.isEmpty(responseInfo.result)){
					parseEventData(responseInfo.result);
				}else{
					closeProgressDialog();
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
				Toast.makeText(ShopDetailActivity.this, "网络异常", 1000).show();
				closeProgressDialog();
			}
		});
	}
	/**
	 * Only a "code" of "000000" counts as success. The "data" object is converted to the bean,
	 * rendering is posted, and then comments are fetched. Any other code shows the server's "msg"
	 * and closes the dialog without fetching comments.
	 */
	protected void parseEventData(String result) {
			JSONObject jsonObject=JSON.parseObject(result);
			String code=jsonObject.getString("code");
			if("000000".equals(code)){
			JSONObject data=jsonObject.getJSONObject("data");
			eventDetailBean=GsonUtil.json2Bean(data.toJSONString(),ShopEventDetailBean.class);
			Message msg=Message.obtain();
			msg.what=GETEVENTDATA;
			handler.sendMessage(msg);
			// Chained here so the comment request starts only after the event itself parsed
			// successfully.
			getCommentData(mShopId);
			}else{
				String msg=jsonObject.getString("msg");
				ToastUtils.show(this,""+msg);
				closeProgressDialog();
			}
	}
	private void getCommentData(String mShopId) {
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("type", "event");
		params.addQueryStringParameter("target_id", ""+mShopId);
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.discount-app.example/comment/getCommentList", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Cleared before parsing, so a repeated load replaces the comments instead of
				// appending; it is cleared even when the result is null.
				commList.clear();
				if(responseInfo.result!=null){
					parseCommData(responseInfo.result);
				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
			}
		});
	}
	private void parseCommData(String result) {
		JSONObject jsonObject=JSON.parseObject(result);
		String code=jsonObject.getString("code");
		if("000000".equals(code)){
		JSONArray jsonArray=jsonObject.getJSONArray("data");
			// With 25 entries, indices 10 to 24 are skipped and commList gets the first 10.
			// Entries that convert to null are dropped, so the list can hold fewer than 10.
			for(int i=0; i<jsonArray.size(); i++) {
				// only the first 10 comments are shown on this page
				if(i<10){
					JSONObject jo = jsonArray.getJSONObject(i);
					CommentBean commentBean = GsonUtil.json2Bean(jo.toJSONString(),CommentBean.class);
					if(commentBean!=null){
						commList.add(commentBean);
					}
				}
			}
			// Posted even when the array is empty, so showComment can switch on the no-comment
			// view.
			Message msg=Message.obtain();
			msg.what=GETDATA;
			handler.sendMessage(msg);
		}else{
			// On a non-success code no message is posted, so the comment section stays as it was.
			String msg=jsonObject.getString("msg");
		}
	}

	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
		switch(msg.what){
		case GETDATA:
			if(commList!=null){
				showComment(commList);
			}
			closeProgressDialog();
			break;
			case GETEVENTDATA:
				// Listeners are attached only here, so taps on the comment label or share before
				// the event loads do nothing. The label sends users without a uid to
				// LoginActivity.
				if(eventDetailBean!=null){
					showDetail(eventDetailBean);
					mtvCommentNum.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(UidUtils.isEmptyUid(getApplicationContext())){
								Intent intentl=new Intent(ShopDetailActivity.this, LoginActivity.class);
								startActivity(intentl);
							}else{
								Intent intentc=new Intent(ShopDetailActivity.this, MoreCommentActivity.class);
								intentc.putExtra("comm_type","event");
								intentc.putExtra("comm_id",""+mShopId);
								intentc.putExtra("comm_like_num",""+eventDetailBean.detail.like_num);
								startActivity(intentc);
							}
						}
					});
				mShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					  new ShareToOtherDialog().showShareDialog(ShopDetailActivity.this,itemsOnClick);
					}
				});
				}
				closeProgressDialog();
			break;
			default:
				break;
		}
	}
};
	/**
	 * Fills the WebView and the "评论"+count label. The like view is initialised only when like_num
	 * is non-empty, because Integer.parseInt throws on an empty string.
	 */
	protected void showDetail(ShopEventDetailBean eventDetailBean) {
		mwvEvent.loadUrl(eventDetailBean.detail.detail_url);
		mtvCommentNum.setText("评论"+eventDetailBean.detail.comment_num);
		if(!TextUtils.isEmpty(eventDetailBean.detail.like_num)){
			mimgLike.init(this, Integer.parseInt(eventDetailBean.detail.like_num), eventDetailBean.detail.is_like,mShopId,"event");
		}
	}
	@SuppressLint("ResourceAsColor")
	protected void showComment(final List<CommentBean> commentList) {
		if(commentList!=null &&commentList.size()<=0){
			mNoComment.setVisibility(View.VISIBLE);
		}
		if(commentList!=null &&commentList.size()>0){
			mNoComment.setVisibility(View.GONE);
			if(commentList.size()>=10){
				llytEventmorecomment.setVisibility(View.VISIBLE);
				llytEventmorecomment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(UidUtils.isEmptyUid(getApplicationContext())){
							Intent intentl=new Intent(ShopDetailActivity.this, LoginActivity.class);
							startActivity(intentl);
						}else{
							Intent intent=new Intent(ShopDetailActivity.this, MoreCommentActivity.class);
							intent.putExtra("comm_type","event");
							intent.putExtra("comm_like_num",""+eventDetailBean.detail.like_num);
							intent.putExtra("comm_id",""+mShopId);
							startActivity(intent);
						}
					}
				});
			}else{
				llytEventmorecomment.setVisibility(View.GONE);
				llytEventmorecomment.setClickable(false);
			}

			mCommentListView.setOrientation(LinearLayout.VERTICAL);
			// The list view is capped at 10 items to match the parse limit. Each item is inflated
			// from item_comment2 and filled by decroateComment.
			mCommentListView.setMaxSize(10);
			mCommentListView.setList(commentList, new CommentListView.CommentListener() {
				@Override
				public View getView(final Object obj) {
					View convertView =View.inflate(ShopDetailActivity.this, R.layout.item_comment2, null);
					mCommentListView.decroateComment(ShopDetailActivity.this, obj, convertView);
					return convertView;
				}
			});
		}else{
			llytEventmorecomment.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_back:
			this.finish();
			break;
		case R.id.qiang_btn:
			// The button opens MoreCommentActivity for result with request code 0, but only once
			// the bean carries a like count; otherwise it shows the network toast.
			if(eventDetailBean!=null){
				if(!TextUtils.isEmpty(eventDetailBean.detail.like_num)){
					Intent intentc=new Intent(this, MoreCommentActivity.class);
					intentc.putExtra("comm_type","event");
					intentc.putExtra("comm_like_num",""+eventDetailBean.detail.like_num);
					intentc.putExtra("comm_id",""+mShopId);
					startActivityForResult(intentc,0);
				}else{
					Toast.makeText(this,"请检查网络!",Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this,"请检查网络!",Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}
	/**
	 * Passed to ShareToOtherDialog. It returns early while no share data is loaded. Each of the
	 * three platform items first sets title, content, image and link for that platform, then calls
	 * share.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(eventDetailBean.share==null){
				return;
			}
			switch (v.getId()) {
				case R.id.iv_share_to_weinxin:
					mShareUtil.setWeiXinContent(eventDetailBean.share.title, eventDetailBean.share.content, eventDetailBean.share.image, eventDetailBean.share.link);
					mShareUtil.share(SHARE_MEDIA.WEIXIN);
					break;
				case R.id.iv_share_to_friend:
					mShareUtil.setFriendContent(eventDetailBean.share.title, eventDetailBean.share.content, eventDetailBean.share.image, eventDetailBean.share.link);
					mShareUtil.share(SHARE_MEDIA.WEIXIN_CIRCLE);
					break;
				case R.id.iv_share_to_sina:
					mShareUtil.setSinaContent(eventDetailBean.share.title, eventDetailBean.share.content, eventDetailBean.share.image, eventDetailBean.share.link);
					mShareUtil.share(SHARE_MEDIA.SINA);
					break;
				default:
					break;
			}
		}
	};
}
