/*
 * Loads one discount event by the "id" extra, fills the event and shop views, then loads up to ten
 * comments. The coupon button, around links, comment entries and share dialog all work from the
 * loaded detailBean. setContentView, initView and initData override BaseActivity hooks, and
 * getDataFromServer, options and the progress dialog come from that base. getCommentData runs only
 * after a detail response with code "000000" that carries both event and shop. Claiming a coupon
 * sets is_get to "1" locally, so the same button then opens the coupon instead of asking the
 * server again.
 */
package com.renrelin.discount.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.bean.CommentBean;
import com.renrelin.discount.bean.ShopDiscountDetailBean;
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

/**
 * 优惠详情: the discount event, its shop, the around lists of the shop, like, comments, share and
 * the coupon of the event.
 */
public class DiscountDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mImage, mShopLogo;
	private TextView mName, mIntro, mGetNum, mShopName, mShopEnName, mShopAddr, mShopInfo, mShopIntro;
	private TextView mtvCommentNum, mShare;
	private Button mGet;
	private LikeTextView mimgLike;
	private RelativeLayout mNoComment;
	private LinearLayout llytMoreComment;
	private CommentListView mCommentListView;
	private ShareUtil mShareUtil;
	/**
	 * initData replaces this with the "id" extra, which is null if the intent carries none.
	 */
	private String mId = "";
	/**
	 * Stays null until the detail response parses, so click paths that can run earlier must check
	 * it.
	 */
	private ShopDiscountDetailBean detailBean;
	/**
	 * Filled once by getCommentData with at most ten entries; this same list object is handed to
	 * the comment view.
	 */
	private List<CommentBean> commList = new ArrayList<CommentBean>();

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_discount_detail);
	}

	@Override
	protected void initView() {
		findViewById(R.id.iv_activity_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_activity_title)).setText("优惠详情");
		mImage = (ImageView) findViewById(R.id.iv_discount_image);
		mName = (TextView) findViewById(R.id.tv_discount_name);
		mIntro = (TextView) findViewById(R.id.tv_discount_intro);
		mGetNum = (TextView) findViewById(R.id.tv_discount_getnum);
		mGet = (Button) findViewById(R.id.btn_discount_get);
		mGet.setOnClickListener(this);
		mShopLogo = (ImageView) findViewById(R.id.iv_shop_logo);
		mShopName = (TextView) findViewById(R.id.tv_shop_name);
		mShopEnName = (TextView) findViewById(R.id.tv_shop_enname);
		mShopAddr = (TextView) findViewById(R.id.tv_shop_addr);
		mShopInfo = (TextView) findViewById(R.id.tv_shop_info);
		mShopIntro = (TextView) findViewById(R.id.tv_shop_intro);
		findViewById(R.id.tv_around_food).setOnClickListener(this);
		findViewById(R.id.tv_around_travel).setOnClickListener(this);
		findViewById(R.id.tv_around_traffic).setOnClickListener(this);
		mimgLike = (LikeTextView) findViewById(R.id.iv_detail_like);
		// The like view is made unclickable here; showDetail gives it the like data only when
		// like_num is present.
		mimgLike.setClickable(false);
		mtvCommentNum = (TextView) findViewById(R.id.tv_detail_commentnum);
		mShare = (TextView) findViewById(R.id.tv_detail_share);
		mNoComment = (RelativeLayout) findViewById(R.id.no_comment);
		findViewById(R.id.qiang_btn).setOnClickListener(this);
		llytMoreComment = (LinearLayout) findViewById(R.id.ll_eventdetail_morecomment);
		mCommentListView = (CommentListView) findViewById(R.id.comment_list);
		mShareUtil = new ShareUtil();
		// Set up with this activity; onActivityResult forwards every result to it.
		mShareUtil.init(this);
	}

	@Override
	protected void initData() {
		mId = getIntent().getStringExtra("id");
		showProgressDialog();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", mId);
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.shop.example/event/getDiscountDetail", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				closeProgressDialog();
				if (responseInfo.result != null) {
					// A null body is ignored, leaving the page empty after the dialog closes.
					parseDetailData(responseInfo.result);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				closeProgressDialog();
				ToastUtils.show(DiscountDetailActivity.this, "网络异常");
			}
		});
	}

	private void parseDetailData(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		// "000000" is the success code; any other code shows the server's msg, and a missing msg
		// appears as the text "null" because of the "" + concatenation.
		if ("000000".equals(jsonObject.getString("code"))) {
			// The data object is serialized back to a string so GsonUtil can map it onto the bean.
			detailBean = GsonUtil.json2Bean(jsonObject.getJSONObject("data").toJSONString(), ShopDiscountDetailBean.class);
			// showDetail and the click handlers read event and shop without checking them, so the
			// page is filled only when both exist. Comments are requested only for such a valid
			// event.
			if (detailBean != null && detailBean.event != null && detailBean.shop != null) {
				showDetail();
				getCommentData();
			}
		} else {
			ToastUtils.show(this, "" + jsonObject.getString("msg"));
		}
	}

	private void showDetail() {
		ShopDiscountDetailBean.ShopEvent event = detailBean.event;
		ShopDiscountDetailBean.ShopShop shop = detailBean.shop;
		ImageLoader.getInstance().displayImage(event.event_image, mImage, options);
		mName.setText(event.event_name);
		mIntro.setText(event.event_intro);
		mGetNum.setText("已有" + event.get_num + "人领取");
		// The claim button is hidden when the event has no coupon_id; its text shows whether this
		// user already holds the coupon.
		mGet.setVisibility(TextUtils.isEmpty(event.coupon_id) ? View.GONE : View.VISIBLE);
		mGet.setText("1".equals(event.is_get) ? "去使用" : "立即领取");
		ImageLoader.getInstance().displayImage(shop.shop_logo, mShopLogo, options);
		mShopName.setText(shop.shop_name);
		mShopEnName.setText(shop.shop_name_en);
		mShopAddr.setText(join(shop.addr, shop.addr_en));
		// Empty values drop their label, and join skips empty parts, so with only hours and brand
		// set this gives "营业时间：…\n品牌：…" with no blank lines.
		mShopInfo.setText(join(join(label("营业时间：", shop.shop_hours), label("支付方式：", shop.payment_type)),
				join(label("退税：", shop.tax_rebate), label("品牌：", shop.brand_info))));
		mShopIntro.setText(shop.shop_intro);
		mtvCommentNum.setText("评论" + event.comment_num);
		mtvCommentNum.setOnClickListener(this);
		mShare.setOnClickListener(this);
		if (!TextUtils.isEmpty(event.like_num)) {
			// A non-empty like_num must be an integer string, since parseInt throws on anything
			// else.
			mimgLike.init(this, Integer.parseInt(event.like_num), event.is_like, mId, "event");
		}
	}

	private String label(String label, String value) {
		// An empty value yields "", so join leaves that line out completely.
		return TextUtils.isEmpty(value) ? "" : label + value;
	}

	/**
	 * Adds a newline only between two non-empty parts: ("a","") gives "a", ("","b") gives "b", and
	 * ("a","b") gives "a\nb".
	 */
	private String join(String a, String b) {
		if (TextUtils.isEmpty(a)) return b;
		return TextUtils.isEmpty(b) ? a : a + "\n" + b;
	}

	private void getCommentData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", "event");
		params.addQueryStringParameter("target_id", "" + mId);
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.shop.example/comment/getCommentList", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result == null) return;
				JSONObject jsonObject = JSON.parseObject(responseInfo.result);
				if ("000000".equals(jsonObject.getString("code"))) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// i counts array entries, not added beans, so an entry that fails to parse
					// still uses one of the ten slots.
					for (int i = 0; i < jsonArray.size() && i < 10; i++) {
						CommentBean commentBean = GsonUtil.json2Bean(jsonArray.getJSONObject(i).toJSONString(), CommentBean.class);
						if (commentBean != null) {
							commList.add(commentBean);
						}
					}
					showComment();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
			}
		});
	}

	private void showComment() {
		mNoComment.setVisibility(commList.size() > 0 ? View.GONE : View.VISIBLE);
		// Exactly ten loaded comments means more may exist, so the more-comments link is shown;
		// fewer means the whole list is already visible.
		llytMoreComment.setVisibility(commList.size() >= 10 ? View.VISIBLE : View.GONE);
		llytMoreComment.setOnClickListener(this);
		// The cap of 10 matches the number of comments fetched above.
		mCommentListView.setMaxSize(10);
		mCommentListView.setList(commList, new CommentListView.CommentListener() {
			@Override
			public View getView(Object obj) {
				// Each row is inflated fresh per item and filled by the list view's
				// decroateComment.
				View convertView = View.inflate(DiscountDetailActivity.this, R.layout.item_comment2, null);
				mCommentListView.decroateComment(DiscountDetailActivity.this, obj, convertView);
				return convertView;
			}
		});
	}

	private void getCoupon() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("event_id", mId);
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.shop.example/event/coupon", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result == null) return;
				JSONObject jsonObject = JSON.parseObject(responseInfo.result);
				if ("000000".equals(jsonObject.getString("code"))) {
					ToastUtils.show(DiscountDetailActivity.this, "领取成功！");
					// Marks the coupon as claimed locally so the next click on the button opens it
					// instead of claiming again.
					detailBean.event.is_get = "1";
					mGet.setText("去使用");
				} else if (!TextUtils.isEmpty(jsonObject.getString("msg"))) {
					ToastUtils.show(DiscountDetailActivity.this, jsonObject.getString("msg"));
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
			}
		});
	}

	private void startAround(Class<?> cls, String type) {
		// Ignored until the detail has loaded; the target list gets the shop id and the list type.
		if (detailBean == null) return;
		Intent intent = new Intent(this, cls);
		intent.putExtra("shopId", "" + detailBean.shop.shop_id);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_back:
			finish();
			break;
		case R.id.btn_discount_get:
			// If already claimed, coupon_type "3" opens CouponBlockActivity and any other type
			// opens MyCouponDetailActivity, both keyed by coupon_id.
			if ("1".equals(detailBean.event.is_get)) {
				Intent intent = new Intent(this, "3".equals(detailBean.event.coupon_type) ? CouponBlockActivity.class : MyCouponDetailActivity.class);
				intent.putExtra("couponuid", detailBean.event.coupon_id);
				startActivity(intent);
			} else if (UidUtils.isEmptyUid(getApplicationContext())) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				getCoupon();
			}
			break;
		case R.id.tv_around_food:
			startAround(FoodListActivity.class, "food");
			break;
		case R.id.tv_around_travel:
			startAround(TravelListActivity.class, "travel");
			break;
		case R.id.tv_around_traffic:
			startAround(TrafficListActivity.class, "traffic");
			break;
		case R.id.tv_detail_share:
			// The dialog reports taps on its share targets to itemsOnClick.
			new ShareToOtherDialog().showShareDialog(this, itemsOnClick);
			break;
		case R.id.tv_detail_commentnum:
		// Three entry points lead to the full comment page; it needs the loaded detail for
		// like_num and a logged-in user.
		case R.id.ll_eventdetail_morecomment:
		case R.id.qiang_btn:
			if (detailBean == null) {
				ToastUtils.show(this, "请检查网络!");
			} else if (UidUtils.isEmptyUid(getApplicationContext())) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				Intent intent = new Intent(this, MoreCommentActivity.class);
				intent.putExtra("comm_type", "event");
				intent.putExtra("comm_id", "" + mId);
				intent.putExtra("comm_like_num", "" + detailBean.event.like_num);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The share text, image and link come from the detail response; when there is no share
			// block, taps do nothing.
			ShopDiscountDetailBean.ShopShare share = detailBean.share;
			if (share == null) return;
			switch (v.getId()) {
			case R.id.iv_share_to_weinxin:
				mShareUtil.setWeiXinContent(share.title, share.content, share.image, share.link);
				mShareUtil.share(SHARE_MEDIA.WEIXIN);
				break;
			case R.id.iv_share_to_friend:
				mShareUtil.setFriendContent(share.title, share.content, share.image, share.link);
				mShareUtil.share(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;
			case R.id.iv_share_to_sina:
				mShareUtil.setSinaContent(share.title, share.content, share.image, share.link);
				mShareUtil.share(SHARE_MEDIA.SINA);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so ShareUtil receives the results of the share screens it starts.
		mShareUtil.onResult(requestCode, resultCode, data);
	}
}
