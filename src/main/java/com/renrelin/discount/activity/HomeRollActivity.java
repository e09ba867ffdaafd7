/*
 * Shows a web page whose URL and title come from the launching intent, and lets that page ask the
 * app to save images. The page reaches clickEvent through the JavaScript object registered as
 * "clickListener". Image URLs are downloaded into the image cache folder under a time-stamped
 * name, and the saved file is then announced to the media scanner. initData does nothing, so all
 * setup happens in initView.
 */
package com.renrelin.discount.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.renrelin.discount.R;
import com.renrelin.discount.base.BaseActivity;
import com.renrelin.discount.utils.MyHttpUtils;
import com.renrelin.discount.utils.PathUtil;
import com.renrelin.discount.utils.Utility;

import java.io.File;

public class HomeRollActivity extends BaseActivity implements View.OnClickListener{
	private TextView mTitle;
	private ImageView mBack;
	private String roll_url = "";
	private String roll_title = "";
	private WebView mwv;
	private WebSettings ws;
	private LinearLayout mllytDevider;
	

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_home_roll);
	}

	@Override
	protected void initView() {
		Log.d("cc", "HomeRollActivityHomeRollActivity");
		roll_url = getIntent().getStringExtra("roll_url");
		roll_title = getIntent().getStringExtra("roll_title");
		mBack = (ImageView) findViewById(R.id.iv_activity_back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.tv_activity_title);
		mllytDevider = (LinearLayout) findViewById(R.id.title_divider);
		mllytDevider.setVisibility(View.VISIBLE);
		
		mwv = (WebView) findViewById(R.id.wv_roll);
		// Page scripts call clickListener.clickEvent(url); JavaScript must also be enabled for
		// this, which the next lines do.
		mwv.addJavascriptInterface(this, "clickListener");
		ws = mwv.getSettings();
		ws.setJavaScriptEnabled(true);

		mTitle.setText(""+roll_title);
		mwv.loadUrl(roll_url);
	}
	
	/**
	 * The annotation is what exposes this method to page scripts on current Android versions.
	 */
	@JavascriptInterface
	public void clickEvent(String url) {
		// URLs ending in ".jpg", ".jpeg" or "png" are downloaded; any other URL is ignored.
		if(url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith("png")){
			File file = new File(PathUtil.IMAGE_CACHE_PATH);
			if(!file.exists()){
				file.mkdirs();
			}
			final String name = PathUtil.getName(url);
			// A derived name that contains a path separator stops the download, so the target
			// stays inside the cache folder.
			if(name != null && (name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0)){
				return;
			}
			// The current time is joined in front of the name, so saving the same image twice
			// gives two separate files.
			final String target = PathUtil.IMAGE_CACHE_PATH+Utility.contectTime(System.currentTimeMillis())+name;
			
			File file2 = new File(target);
			// Any file already at that exact path is removed before the download writes to it.
			if(file2.exists()){
				file2.delete();
			}
			
			MyHttpUtils httpUtils = new MyHttpUtils();
			httpUtils.download(url, target, new RequestCallBack<File>()  {
				
				@Override
				public void onStart() {
					Toast.makeText(HomeRollActivity.this, "开始下载", 1000).show();
				};
				
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(HomeRollActivity.this, "下载失败", 1000).show();
				}

				@Override
				public void onSuccess(ResponseInfo<File> arg0) {
					Toast.makeText(HomeRollActivity.this, "下载成功,请从图库中查看邀请函",1000).show();
					// The scan broadcast on the file URI lets the gallery list the new image.
					sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",Uri.parse("file://"+target)));
				}
			});
		}
	}	

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_activity_back:
			finish();
			break;
		}
	}
	
}
