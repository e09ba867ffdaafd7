/*
 * Lets the user build a post from photos in the shared PublishListModel list, a description,
 * space-separated tags and an optional location, then publish it. On publish, onClick validates
 * with isPublish, snapshots the list and calls publishCover, which pops the first photo and
 * uploads it as the cover. publishContent then pops and uploads the remaining photos one at a
 * time, collecting their server paths in mcontentList, and publishAll sends one create request
 * with cover, JSON content, comma-joined tags and location. When an upload callback reports
 * failure or the create request fails, the snapshot is restored. Tags arrive by broadcast, edited
 * photos by EventBus, and location through AMap callbacks relayed by a Handler.
 */
package com.renrelin.discount.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.renrelin.discount.R;
import com.renrelin.discount.TApplication;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.bean.PublicSuccessBean;
import com.renrelin.discount.bean.UploadImageBean;
import com.renrelin.discount.gallery.GalleryActivity;
import com.renrelin.discount.gallery.ImageEditUtils;
import com.renrelin.discount.gallery.PublishGridView;
import com.renrelin.discount.gallery.PublishListModel;
import com.renrelin.discount.superpubilc.model.FeedItem;
import com.renrelin.discount.superpubilc.utils.FileUtils;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.GsonUtil;
import com.renrelin.discount.utils.NetUtil;
import com.renrelin.discount.utils.ShareUtil;
import com.renrelin.discount.utils.ToastUtils;
import com.renrelin.discount.utils.UidUtils;
import com.renrelin.discount.view.MyCheckGroup;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

@SuppressLint("ResourceAsColor")
public class CameraPublicActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {
	// 用于获取保存本地的封面和内容图片URL地址
	private UploadImageBean mcover = new UploadImageBean();
	/**
	 * Server-side paths of the content photos, in upload order; cleared before each publish
	 * attempt, filled by parseCotengImageData and read by listToJson.
	 */
	private List<UploadImageBean> mcontentList = new ArrayList<UploadImageBean>();
	/**
	 * Copy of the publish list taken just before uploading, because the upload chain pops items
	 * off the shared list; recoveryPublishList puts it back.
	 */
	private LinkedList<FeedItem> mBackPublishList;
	// 用户第三方分享的选择控件
	private MyCheckGroup mCheckGroup;
	private TextView mPublish;
	// 本地标签文字布局
	private TextView mShowTag;
	private EditText mDescEditText;
	/**
	 * Replaced by each "com.tags" broadcast; publishAll reads the tags from the mShowTag label,
	 * not from this list.
	 */
	private ArrayList<String> mtags;
	private RelativeLayout mrlLocaion;
	private TextView mlocation;
	private TextView mpublic;
	// 取消发布新内容
	private ImageView mback;
	private RelativeLayout mTagsRlyt;
	private ToggleButton mTogBtn;
	private ShareUtil shareLoginUtil;
	private MyBroadcastReciver mreciver;
	/**
	 * Created only when the location toggle is switched on, so it stays null until then; updates
	 * are removed when the toggle goes off and in onPause.
	 */
	private LocationManagerProxy mLocationManagerProxy;
	private PublishGridView mPublishGridView;

	/**
	 * Written by the AMap callback and read by the handler when it sets the label.
	 */
	private String country = "";
	private String province = "";

	private final int GET_LOCATION = 1;

	/**
	 * Created with the activity, so it runs on the main looper; location results reach the label
	 * through it instead of being set inside the callback.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case GET_LOCATION:
				mlocation.setText(country + " " + province);
				break;
			}
		};
	};

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_camera_public);
	}

	@Override
	protected void initView() {
		// Pairs with the unregister in onDestroy; FeedItem events arrive in onEventMainThread.
		EventBus.getDefault().register(this);
		shareLoginUtil = new ShareUtil();
		shareLoginUtil.init(this);
		mTogBtn = (ToggleButton) findViewById(R.id.mTogBtn);
		mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked: start location requests and let the row open PublishLocationActivity
				// with request code 2, whose result replaces the label in onActivityResult.
				if (isChecked) {
					mrlLocaion.setClickable(true);
					initLocation();
					mlocation.setText("正在定位中...");
					mrlLocaion.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(CameraPublicActivity.this, PublishLocationActivity.class);
							startActivityForResult(intent, 2);
						}
					});
				} else {
					// The proxy is still null if location was never switched on.
					if (mLocationManagerProxy != null) {
						mLocationManagerProxy.removeUpdates(CameraPublicActivity.this);
					}
					mlocation.setText("");
					mrlLocaion.setClickable(false);
				}
			}

		});
		// One receiver is registered for both actions, but onReceive acts only on "com.tags"; the
		// single unregisterReceiver in onDestroy removes both registrations.
		mreciver = new MyBroadcastReciver();
		// 地理位置广播
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("com.location");
		registerReceiver(mreciver, intentFilter1);
		// 标签广播
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("com.tags");
		registerReceiver(mreciver, intentFilter2);

		mback = (ImageView) findViewById(R.id.iv_public_back);
		mback.setOnClickListener(this);
		mrlLocaion = (RelativeLayout) findViewById(R.id.rl_publish_location);
		mlocation = (TextView) findViewById(R.id.location);
		mpublic = (TextView) findViewById(R.id.tv_public);
		mpublic.setOnClickListener(this);
		mDescEditText = (EditText) findViewById(R.id.et_camera_topic1);
		mTagsRlyt = (RelativeLayout) findViewById(R.id.rl_public_tag);
		mTagsRlyt.setOnClickListener(this);
		mShowTag = (TextView) findViewById(R.id.tv_show_tag);
		mtags = new ArrayList<String>();
		// Shows the hint until the first tags broadcast fills the label.
		if (mtags.size() <= 0) {
			mShowTag.setHint("至少要打一个标签");
		}
		mPublishGridView = (PublishGridView) findViewById(R.id.publsh_grid);
		mPublishGridView.setGridClickListener(new PublishGridView.GridClickListener() {
			@Override
			public void deleteImage(View v) {
				// The tag holds the item's index in the shared publish list.
				final int position = (Integer) v.getTag();
				ImageEditUtils.showDialog(CameraPublicActivity.this, new ImageEditUtils.EditListener() {
					@Override
					public void edit() {
						// Recording the index makes the FeedItem coming back from the gallery
						// replace this entry instead of being appended.
						PublishListModel.getInstance().mLastUpdatePosition = position;
						Intent intent = new Intent(TApplication.getApplication(), GalleryActivity.class);
						startActivity(intent);
					}

					@Override
					public void delete() {
						LinkedList<FeedItem> publishList = PublishListModel.getInstance().getPublishList();
						// remove(int) drops by index; the grid is then rebuilt from the changed
						// list.
						publishList.remove(position);
						mPublishGridView.initViews(publishList);
					}
				});
			}

			@Override
			public void addImage() {
				Intent intent = new Intent(TApplication.getApplication(), GalleryActivity.class);
				startActivity(intent);
			}
		});
		// 附加列表
		int width = FileUtils.getPhoneWidth(this);
		// Four columns share the screen width minus three paddings and 35dp; e.g. width 1080,
		// padding 10 and 35dp = 105px give (1080 - 30 - 105) / 4 = 236 after integer division.
		int photoWidth = (width - mPublishGridView.getPadding() * 3 - CommonUtils.dip2px(
				getApplicationContext(), 35)) / 4;
		mPublishGridView.setChildSize(photoWidth, photoWidth);
		mPublishGridView.initViews(PublishListModel.getInstance().getPublishList());
		// 发布进来
		mPublish = (TextView) findViewById(R.id.publish);
		mCheckGroup = (MyCheckGroup) findViewById(R.id.check_group);
		mPublish.setOnClickListener(this);
		// The item handed over by the launching screen goes into the grid the same way as later
		// gallery results.
		FeedItem feedItem = (FeedItem) getIntent().getSerializableExtra("feed");
		initPublish(feedItem);

	}

	@Override
	protected void initData() {
		setCancelAble(false);

	}

	/**
	 * Restores the shared list from the snapshot taken in onClick, undoing the pops made by
	 * publishCover and publishContent.
	 */
	private void recoveryPublishList() {
		PublishListModel.getInstance().recoveryList(mBackPublishList);
	}

	public void initPublish(FeedItem feedItem) {
		// -1 means append; any other value is the index to overwrite. onResume resets it to -1.
		if (PublishListModel.getInstance().mLastUpdatePosition != -1) {
			LinkedList<FeedItem> publishList = PublishListModel.getInstance().getPublishList();
			publishList.set(PublishListModel.getInstance().mLastUpdatePosition, feedItem);
			mPublishGridView.initViews(publishList);
		} else {
			PublishListModel.getInstance().addPublishList(feedItem);
			mPublishGridView.initViews(PublishListModel.getInstance().getPublishList());
		}
	}

	/**
	 * Same add-or-replace rule as initPublish, for items posted on EventBus.
	 */
	public void onEventMainThread(FeedItem feedItem) {
		if (PublishListModel.getInstance().mLastUpdatePosition != -1) {
			LinkedList<FeedItem> publishList = PublishListModel.getInstance().getPublishList();
			publishList.set(PublishListModel.getInstance().mLastUpdatePosition, feedItem);
			mPublishGridView.initViews(publishList);
		} else {
			PublishListModel.getInstance().addPublishList(feedItem);
			mPublishGridView.initViews(PublishListModel.getInstance().getPublishList());
		}
	}

	/**
	 * 上传内容图片接口
	 */
	private void uploadCotentImage(String host, RequestParams params, final UploadListener uploadListener) {
		// The listener gets the response on success and null on failure, so callers treat null as
		// a failed upload.
		getDataFromServer(HttpRequest.HttpMethod.POST, host, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				uploadListener.success(responseInfo);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				uploadListener.success(null);
			}
		});
	}

	private void parseCotengImageData(String result) {
		// Only code "000000" adds the parsed path to mcontentList; for any other code the dialog
		// is closed, but publishContent still goes on with the next photo.
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		if ("000000".equals(code)) {
			JSONObject data = jsonObject.getJSONObject("data");
			UploadImageBean imageBean = GsonUtil.json2Bean(data.toJSONString(), UploadImageBean.class);
			if (imageBean != null) {
				mcontentList.add(imageBean);
			}
		} else {
			closeProgressDialog();
		}
	}

	/**
	 * 上传封面图标
	 */
	private void uploadCoverImage(final String host, final RequestParams params, final UploadListener uploadListener) {
		getDataFromServer(HttpRequest.HttpMethod.POST, host, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// With a null result the listener is not called, so neither publishContent nor the
				// restore runs.
				if (responseInfo.result != null) {
					uploadListener.success(responseInfo);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				uploadListener.success(null);
			}
		});
	}

	private UploadImageBean parseCoverImageData(String result) {
		// Stays null when the code differs; publishAll then sends an empty cover.
		UploadImageBean imageBean = null;
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		if ("000000".equals(code)) {
			JSONObject data = jsonObject.getJSONObject("data");
			imageBean = GsonUtil.json2Bean(data.toJSONString(), UploadImageBean.class);
		}
		return imageBean;
	}

	/**
	 * 摇一摇效果
	 */
	public Animation shakeAnimation(int CycleTimes) {
		return AnimationUtils.loadAnimation(context, R.anim.shake_y);
	}

	/**
	 * 内容发布
	 */
	private void publishCover() {
		// isPublish has already required a non-empty list, so the pop below always has an item.
		final LinkedList<FeedItem> publishList = PublishListModel.getInstance().getPublishList();
		RequestParams params = new RequestParams();
		// pop removes the first item: the first photo is the cover and only the rest are sent as
		// content.
		final String coverPath = publishList.pop().getImgPath();
		params.addBodyParameter("upfile", new File(coverPath));
		uploadCoverImage("http://api.sample-host.example/topic/uploadImage", params, new UploadListener() {
			@Override
			public void success(ResponseInfo<String> responseInfo) {
				if (responseInfo != null) {
					mcover = parseCoverImageData(responseInfo.result);
					publishContent();
				} else {
					// Put the popped cover back so the user can try again.
					recoveryPublishList();
					closeProgressDialog();
					Toast.makeText(CameraPublicActivity.this, "上传封面失败", 1000).show();
				}
			}
		});
	}

	/**
	 * 逐个内容发布
	 */
	private void publishContent() {
		final LinkedList<FeedItem> publishList = PublishListModel.getInstance().getPublishList();
		// Each call pops one photo and the next call happens from the upload callback, so uploads
		// run one after another in list order. With three photos: first is the cover, the second
		// and third are content, and after the third publishAll runs.
		if (publishList.size() > 0) {
			String firshContent = publishList.pop().getImgPath();
			RequestParams params = new RequestParams();
			params.addBodyParameter("upfile", new File(firshContent));
			uploadCotentImage("http://api.sample-host.example/topic/uploadImage", params, new UploadListener() {

				@Override
				public void success(ResponseInfo<String> responseInfo) {
					if (responseInfo != null) {
						parseCotengImageData(responseInfo.result);
						// Checked after the pop, so an empty list means this upload was the last
						// one.
						if (publishList.size() <= 0) {
							publishAll();
						} else {
							publishContent();
						}

					} else {
						recoveryPublishList();
						Toast.makeText(CameraPublicActivity.this, "服务器异常！", 1000).show();
						closeProgressDialog();
					}
				}
			});
		} else {
			// Reached when only the cover was picked; publishAll then sends the text alone, or "[]" when there is none.
			publishAll();
		}
	}

	/**
	 * 发布全部
	 */
	private void publishAll() {
		// Empty when the cover response could not be parsed.
		String mcoverPath = "";
		if (mcover != null && mcover.path != null) {
			mcoverPath = mcover.path;
		}
		StringBuilder tagsb = new StringBuilder();
		String tag = "";
		tag = mShowTag.getText().toString().trim();
		// The label holds tags separated by single spaces; they are split and rejoined with
		// commas, e.g. "food travel " trims to "food travel" and becomes "food,travel". Two spaces
		// in a row give an empty entry, "a,,b".
		String[] tagstrs = tag.split(" ");
		for (int i = 0; i < tagstrs.length; i++) {
			if (tagstrs[i] != null) {
				if (i == tagstrs.length - 1) {
					tagsb.append(tagstrs[i].trim());
				} else {
					tagsb.append(tagstrs[i].trim()).append(",");
				}
			}
		}

		RequestParams params = new RequestParams();
		// Every field goes as a query parameter of the GET create request.
		params.addQueryStringParameter("cover", mcoverPath.trim());
		// the text goes with it also when the cover is the only photo
		if (mcontentList != null && (mcontentList.size() > 0 || mDescEditText.length() > 0)) {
			String content = "";
			// If building the JSON throws, content stays "" and the request is still sent.
			try {
				content = listToJson();
			} catch (Exception e) {
				e.printStackTrace();
			}
			params.addQueryStringParameter("content", content);
		} else {
			// Sent when there are no content photos and the description is empty.
			params.addQueryStringParameter("content", "[]");
		}
		// 发布是采用的标签，用逗号分开
		params.addQueryStringParameter("tags", tagsb.toString().trim());
		// Sends whatever the label shows: empty while location is off, or the in-progress text if
		// no fix has arrived.
		params.addQueryStringParameter("location", mlocation.getText().toString());
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.sample-host.example/topic/create", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog closes only after a non-null result has been parsed.
						if (responseInfo.result != null) {
							parsePubSuccData(responseInfo.result);
							closeProgressDialog();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Restore the popped photos so the same post can be retried.
						recoveryPublishList();
						closeProgressDialog();
					}
				});
	}

	/**
	 * List---->Json，{“value”:[“222”,"333"],type:"image"},{“value”:"3333,
	 * 333";type:"text"}
	 */
	private String listToJson() throws Exception {
		// Builds a two-element array, the image part first, then the text, e.g. paths p1, p2 and
		// text "hi" give [{type: image, value: [p1, p2]}, {type: text, value: hi}].
		JSONArray array = new JSONArray();
		// 图片对象
		org.json.JSONObject obj = new org.json.JSONObject();
		// 1图片部分
		obj.put("type", "image");
		JSONArray childArray = new JSONArray();
		for (UploadImageBean imageBean : mcontentList) {
			childArray.put(imageBean.path);
		}
		obj.put("value", childArray);
		array.put(obj);
		// 2文字部分
		org.json.JSONObject textObj = new org.json.JSONObject();
		textObj.put("type", "text");
		textObj.put("value", mDescEditText.getText().toString());
		array.put(textObj);
		return array.toString();
	}

	/**
	 * 判断是否可以上传
	 */
	private boolean isPublish() {
		// Checks in order: logged-in uid, network, non-empty tag label, at least one photo; a
		// missing uid opens LoginActivity and returns false without a toast.
		boolean canPublish = false;
		if (UidUtils.isEmptyUid(getApplicationContext())) {
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivity(loginIntent);
		} else {
			String tag = mShowTag.getText().toString().trim();
			if (!NetUtil.isConnect(this)) {
				Toast.makeText(this, "网络异常", 1000).show();
			} else if (TextUtils.isEmpty(tag)) {
				Toast.makeText(this, "至少一个标签", 1000).show();
			} else {
				LinkedList<FeedItem> publishList = PublishListModel.getInstance().getPublishList();
				// This guarantees publishCover has a photo to pop.
				if (publishList.size() <= 0) {
					Toast.makeText(this, "至少一张图片", 1000).show();
				} else {
					canPublish = true;
				}
			}
		}
		return canPublish;
	}

	/**
	 * 解析发布成功回调内部信息
	 */
	protected void parsePubSuccData(String result) {
		// The whole response is mapped onto PublishSuccessBean; only code "000000" takes the
		// share-and-open path.
		PublicSuccessBean successBean = GsonUtil.json2Bean(result, PublicSuccessBean.class);
		String code = successBean.code;
		if ("000000".equals(code)) {
			Toast.makeText(this, "发布成功!", 1000).show();
			if (successBean.data != null) {

				String topic_id = successBean.data.topic_id;
				// 发布成功后
				if (R.id.sync_weixin == mCheckGroup.getCheckId()) {
					if (shareLoginUtil.isInstall(SHARE_MEDIA.WEIXIN)) {
						String imageString = successBean.data.image.scheme + "://" + successBean.data.image.host
								+ successBean.data.image.path;
						shareLoginUtil.setWeiXinContent(successBean.data.title, successBean.data.content, imageString,
								successBean.data.link);
						shareLoginUtil.directShare(SHARE_MEDIA.WEIXIN);
					}

				} else if (R.id.sync_weibo == mCheckGroup.getCheckId()) {
					String imageString = successBean.data.image.scheme + "://" + successBean.data.image.host
							+ successBean.data.image.path;
					shareLoginUtil.setSinaContent(successBean.data.title, successBean.data.content, imageString,
							successBean.data.link);
					shareLoginUtil.directShare(SHARE_MEDIA.SINA);

				} else if (R.id.sync_qq == mCheckGroup.getCheckId()) {
					if (shareLoginUtil.isInstall(SHARE_MEDIA.QQ)) {
						String imageString = successBean.data.image.scheme + "://" + successBean.data.image.host
								+ successBean.data.image.path;
						shareLoginUtil.setQQContent(successBean.data.title, successBean.data.content, imageString,
								successBean.data.link);
						shareLoginUtil.directShare(SHARE_MEDIA.QQ);
					}
				}
				// Request code 119: when the detail screen returns, onActivityResult finishes this
				// activity.
				Intent topicIntent = new Intent(this, TopicDetailActivity.class);
				topicIntent.putExtra("topticuid", topic_id + "");
				startActivityForResult(topicIntent, 119);
			}
		} else {
			// the photos were taken off the list for upload: put them back for another try
			recoveryPublishList();
			String msg = successBean.msg;
			ToastUtils.show(this, msg + "");
		}

	}

	/**
	 * 服务器端成功回调接口
	 */
	public interface UploadListener {
		/**
		 * A null argument signals a failed request.
		 */
		public void success(ResponseInfo<String> result);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_public_back:
			finish();
			break;
		// The current label text is passed on; the label itself changes only through the
		// "com.tags" broadcast handled by MyBroadcastReciver.
		case R.id.rl_public_tag:
			Intent intent2 = new Intent(this, PublicTagActivity.class);
			String intentTag = mShowTag.getText().toString().trim();
			intent2.putExtra("tag", intentTag);
			startActivity(intent2);
			break;
		case R.id.publish:
			if (isPublish()) {
				// LinkedList.clone is shallow, copying the list but sharing the FeedItem objects,
				// which is enough to undo the pops.
				mBackPublishList = (LinkedList<FeedItem>) PublishListModel.getInstance().getPublishList().clone();
				// content paths of an earlier, refused try are not sent again
				mcontentList.clear();
				showProgressDialog("发布中，请稍后...");
				publishCover();
			}
			break;
		}

	}

	private void initLocation() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// Uses the network-based "lbs" provider only; the interval is given in milliseconds.
		mLocationManagerProxy.setGpsEnable(false);
		// 时间间隔为60秒。
		// 最后一个参数是位置变化的监听器
		mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 15, this);
	}

	/**
	 * The Android Location callbacks are required by the interface and left empty; results come
	 * through the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {

	}

	@Override
	public void onProviderEnabled(String s) {

	}

	@Override
	public void onProviderDisabled(String s) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only a fix with error code 0 updates the label; otherwise it keeps the in-progress text.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			country = amapLocation.getCountry();
			province = amapLocation.getProvince();
			// Sent to the handler so the label is updated on its looper.
			Message msg = Message.obtain();
			msg.what = GET_LOCATION;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 标签广播接收器
	 */
	class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "com.location" broadcasts also reach this receiver but are ignored here.
			if (intent.getAction().equals("com.tags")) {
				mtags.clear();
				List<String> list = intent.getStringArrayListExtra("tags");
				mtags.addAll(list);
				StringBuilder tagssb = new StringBuilder();
				if (mtags != null && mtags.size() > 0) {
					for (int i = 0; i < mtags.size(); i++) {
						// Each tag is followed by a space, e.g. [a, b] gives "a b "; publishAll
						// trims and splits this text again.
						tagssb.append(mtags.get(i)).append(" ");
					}
				}
				if (tagssb != null) {
					mShowTag.setTextColor(Color.RED);
					mShowTag.setText("" + tagssb.toString());
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases both receiver registrations and EventBus, and clears the shared list so the
		// next publish screen starts empty.
		unregisterReceiver(mreciver);
		EventBus.getDefault().unregister(this);
		PublishListModel.getInstance().clearPublish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mLocationManagerProxy != null) {
			// Location is not restarted on resume; a new proxy is obtained only when the toggle is
			// switched on again.
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset on every resume, so a position set by edit() applies only to items delivered
		// before this activity comes back to the front.
		PublishListModel.getInstance().mLastUpdatePosition = -1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 2 comes from the location picker; a non-empty result replaces the label.
		if (2 == requestCode && data != null) {// 请求码为PublishLocationActivity.java返来的地址
			String location = data.getStringExtra("publish_location");
			if (!TextUtils.isEmpty(location)) {
				mlocation.setText("" + location);
			}
		}
		// Any result from the topic detail screen ends this activity.
		if (119 == requestCode) {
			finish();
		}
	}

}
