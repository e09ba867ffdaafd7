/*
 * Builds an explore screen that fetches one JSON payload and turns it into a search button label,
 * up to two banner images, a region grid and a hot-tag grid. After initView binds the views and
 * hides both "more" headers, initData issues a GET request. A successful, non-null response goes
 * to parseSearchData, which appends to the three list fields and then calls the three show methods
 * to render them. Taps open other activities, either through the shared onClick switch or through
 * per-cell listeners that pass the tapped tag name as the "tag" extra.
 */
package com.renrelin.discount.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renrelin.discount.R;
import com.renrelin.discount.activity.ShowDailyTopicActivity;
import com.renrelin.discount.activity.ShowGoodShopActivity;
import com.renrelin.discount.activity.ShowMoreClassifyActivity;
import com.renrelin.discount.activity.ShowMoreRegionActivity;
import com.renrelin.discount.activity.ShowSearchActivity;
import com.renrelin.discount.activity.ShowSearchResultActivity;
import com.renrelin.discount.adapter.ShowMoreAdapter;
import com.renrelin.discount.base.BaseFragment;
import com.renrelin.discount.bean.ShowSearchBean;
import com.renrelin.discount.bean.ShowSearchBean.HotTag;
import com.renrelin.discount.bean.ShowSearchBean.RegionTag;
import com.renrelin.discount.utils.CommonUtils;
import com.renrelin.discount.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click listener, so the search button and both "more" headers all go
 * through the onClick switch at the end of the class.
 */
public class ShowSearchFragment  extends BaseFragment implements OnClickListener {
	private Button mbtnSearch;
	private LinearLayout mllytHot;
	private RelativeLayout mrlytMoreregion;
	private TextView mDiscount;
	private RelativeLayout mrlytMoreclassify;
	private GridView mgvClassify;
	private View searchView;
	private ImageView iv_show_recomm;
	private TextView tv_show_recomm;
	private GridView mgvRegion;
	/**
	 * Banner image URLs in display order; showImageData chooses the label, height and target
	 * screen from the index, with 0 for the daily topic and 1 for the hot shop.
	 */
	private List<String> imageList=new ArrayList<String>();
	/**
	 * ClassifyAdapter is built on this same list object, so items appended here appear after
	 * notifyDataSetChanged.
	 */
	private List<HotTag> hotClassifyList = new ArrayList<HotTag>();
	/**
	 * RegionAdapter keeps this same list object as classList, so the grid and this field always
	 * hold the same entries.
	 */
	private List<RegionTag> regionList = new ArrayList<RegionTag>();
	private RegionAdapter radapter;
	private ScrollView fuck_scrool;
	@Override
	protected int setMyContentView() {
		return R.layout.frag_show_search;
	}

	@Override
	protected void initView() {
		mbtnSearch = (Button) rootView.findViewById(R.id.btn_show_search);
		mbtnSearch.setOnClickListener(this);
		
		mllytHot = (LinearLayout) rootView.findViewById(R.id.llshow_search_hot);
		
		mrlytMoreregion = (RelativeLayout) rootView.findViewById(R.id.rl_show_moreregion);
		// INVISIBLE keeps the header's space in the layout; showRegionData shows it only when at
		// least one region arrives.
		mrlytMoreregion.setVisibility(View.INVISIBLE);
		mrlytMoreregion.setOnClickListener(this);
		mDiscount=(TextView) rootView.findViewById(R.id.tv_home_discount);
		mDiscount.setText("目的地");
		mgvRegion = (GridView) rootView.findViewById(R.id.gv_region);
		mrlytMoreclassify = (RelativeLayout) rootView.findViewById(R.id.rl_show_moreclassify);
		mrlytMoreclassify.setVisibility(View.INVISIBLE);
		mrlytMoreclassify.setOnClickListener(this);
		mgvClassify = (GridView) rootView.findViewById(R.id.gv_classify);
		fuck_scrool = (ScrollView) rootView.findViewById(R.id.fuck_scrool);
		// keep the scroll view positioned at the search button
		fuck_scrool.requestChildFocus(mbtnSearch, null);
	}

	@Override
	protected void initData() {
		
		// The result is delivered to the callback below; onFailure is empty, so a failed request
		// leaves both headers hidden and every list empty.
		getDataFromServer(HttpRequest.HttpMethod.GET, "http://api.shop-guide.example/show/explore",
				 null, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if(response.result != null){
							parseSearchData(response.result);
							mbtnSearch.setFocusable(true);
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
				}
		});
	}
	
	/**
	 * Only a response whose code is "000000" is rendered. The data object is serialized back to a
	 * string and mapped onto ShowSearchBean by GsonUtil. Null tag entries are dropped, and the
	 * three show methods run even if the bean comes back null.
	 */
	protected void parseSearchData(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		String code = jsonObject.getString("code");
		if("000000".equals(code)){
			JSONObject data = jsonObject.getJSONObject("data");
			ShowSearchBean showSearchBean = GsonUtil.json2Bean(data.toJSONString(), ShowSearchBean.class);
			if(showSearchBean!=null){
				if(showSearchBean.recomm_tag!=null){
					addButtonData(showSearchBean.recomm_tag);
				}
				
				// An empty daily topic keeps its place ahead of a hot shop and is skipped when shown, so
				// each image keeps its own label and screen.
				if(!TextUtils.isEmpty(showSearchBean.daily_topic) || !TextUtils.isEmpty(showSearchBean.hot_shop)){
					imageList.add(showSearchBean.daily_topic);
				}
				// Example: topic "" and shop "s" give ["", "s"], so "s" lands at index 1 and gets
				// the shop label. Topic "t" and shop "" give just ["t"], and when both are empty
				// nothing is added.
				if(!TextUtils.isEmpty(showSearchBean.hot_shop)){
					imageList.add(showSearchBean.hot_shop);
				}
				if(showSearchBean.hot_tags!=null&&showSearchBean.hot_tags.size()>0){
					for(int i =0;i<showSearchBean.hot_tags.size();i++){
						// Skipping null elements means the adapters never bind a null tag.
						if(showSearchBean.hot_tags.get(i)!=null){
							hotClassifyList.add(showSearchBean.hot_tags.get(i));
						}
					}
				}
				if(showSearchBean.region_tags!=null&&showSearchBean.region_tags.size()>0){
					for(int i =0;i<showSearchBean.region_tags.size();i++){
						if(showSearchBean.region_tags.get(i)!=null){
							regionList.add(showSearchBean.region_tags.get(i));
						}
					}
				}
				
			}
			// These calls run whenever the code matches, so a null bean still renders whatever the
			// lists already hold.
			showImageData(imageList);
			showRegionData(regionList);
			showClassifyData(hotClassifyList);
		}else{
			jsonObject.getString("msg");
		}
		
		
	}

	protected void addButtonData(String recomm_tag) {
		mbtnSearch.setText(""+recomm_tag);
	}
	@SuppressLint("NewApi")
	protected void showImageData(List<String> imgList) {
		if(imgList!=null&&imgList.size()>0){
			for(int i =0;i<imgList.size();i++){
				if(TextUtils.isEmpty(imgList.get(i))){
					continue;
				}
				if(i==0){
					searchView = null;
					searchView = View.inflate(context, R.layout.item_show_search, null);
					tv_show_recomm = (TextView) searchView.findViewById(R.id.tv_show_recomm);
					iv_show_recomm = (ImageView) searchView.findViewById(R.id.iv_show_recomm);
					// The height is 2/5 of the width, with the division done first: for a
					// phonewidth of 1080, 1080/5 = 216 and 216*2 = 432.
					android.widget.RelativeLayout.LayoutParams params=new android.widget.RelativeLayout.LayoutParams(phonewidth,phonewidth/5*2);
					iv_show_recomm.setLayoutParams(params);
					tv_show_recomm.setText("每日话题");
					iv_show_recomm.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent dailyTopicIntent=new Intent(context,ShowDailyTopicActivity.class);
							startActivity(dailyTopicIntent);
						}
					});
				}else if(i==1){
					searchView = null;
					searchView = View.inflate(context, R.layout.item_show_search, null);
					tv_show_recomm = (TextView) searchView.findViewById(R.id.tv_show_recomm);
					iv_show_recomm = (ImageView) searchView.findViewById(R.id.iv_show_recomm);
					// For a phonewidth of 1080 the height is 540, which makes the shop banner
					// taller than the topic banner.
					android.widget.RelativeLayout.LayoutParams params=new android.widget.RelativeLayout.LayoutParams(phonewidth,phonewidth/2);
					iv_show_recomm.setLayoutParams(params);
					iv_show_recomm.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent goodShopIntent=new Intent(context,ShowGoodShopActivity.class);
							startActivity(goodShopIntent);
						}
					});
					tv_show_recomm.setText("发现好店");
				}
				// The image loads into whichever iv_show_recomm the branch above has just bound,
				// using the shared mDisplayImageOpt.
				ImageLoader.getInstance().displayImage(imgList.get(i), iv_show_recomm, mDisplayImageOpt);
				mllytHot.addView(searchView);
			}
		}
		
	}
	/**
	 * The first call with data creates the adapter around the list; later calls only notify it,
	 * because the adapter already holds the same list object.
	 */
	protected void showRegionData(List<RegionTag> regions) {
		if(regions!=null&&regions.size()>0){
			mrlytMoreregion.setVisibility(View.VISIBLE);
			if(radapter==null){
				radapter=new RegionAdapter(regions);
				mgvRegion.setAdapter(radapter);
			}else{
				radapter.notifyDataSetChanged();
			}
		}
		
		
	}
	/**
	 * Created on the first non-empty call to showClassifyData and reused after that.
	 */
	ClassifyAdapter cadapter;
	protected void showClassifyData(List<HotTag> hotTags) {
		if(hotTags!=null&&hotTags.size()>0){
			mrlytMoreclassify.setVisibility(View.VISIBLE);
			if(cadapter==null){
				cadapter = new ClassifyAdapter(hotTags);
				mgvClassify.setAdapter(cadapter);
			}else{
				cadapter.notifyDataSetChanged();
			}
		}
		
	}
	/**
	 * Shows each hot tag's name as a text cell; tapping the cell opens ShowSearchResultActivity
	 * with that name as the "tag" extra.
	 */
	class ClassifyAdapter extends ShowMoreAdapter<HotTag>{
		List<HotTag> hotClassifyList;
		public ClassifyAdapter(List<HotTag> list) {
			super(list);
			this.hotClassifyList = list;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ClassifyHolder cholder;
			// Cells are recycled, so a cell is inflated only when convertView is null, and its
			// holder is stored in the tag for later binds.
			if (convertView==null) {
				cholder = new ClassifyHolder();
				convertView  = View.inflate(context, R.layout.item_show_classify, null);
				cholder.tv_show_classify = (TextView) convertView.findViewById(R.id.tv_show_classify);
				convertView.setTag(cholder);
			}else {
				cholder = (ClassifyHolder) convertView.getTag();
			}
			
			// The listener is set again on every bind because a recycled cell moves to new
			// positions, and the captured position must match the row now shown.
			cholder.tv_show_classify.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ShowSearchResultActivity.class);
					intent.putExtra("tag", hotClassifyList.get(position).name);
					context.startActivity(intent);																	
				}
			});
			
			// Concatenating with "" turns a null name into the text "null" rather than throwing.
			cholder.tv_show_classify.setText(""+hotClassifyList.get(position).name);
			
			return convertView;
		}
		
	}
	class ClassifyHolder {
		TextView tv_show_classify;
	}
	
	/**
	 * Shows each region's image and name in a cell; tapping the image searches by the region name.
	 */
	class RegionAdapter extends ShowMoreAdapter<RegionTag>{
		List<RegionTag> classList;
		public RegionAdapter(List<RegionTag> list) {
			super(list);
			this.classList = list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			RegionHolder rholder;
			if (convertView==null) {
				rholder=new RegionHolder();
				convertView  = View.inflate(context, R.layout.item_show_region, null);
				rholder.iv_show_region= (ImageView) convertView.findViewById(R.id.iv_show_region);
				rholder.tv_show_region = (TextView) convertView.findViewById(R.id.tv_show_region);
				convertView.setTag(rholder);
			}else {
				rholder = (RegionHolder) convertView.getTag();
			}
			// Each cell is square, with side (phonewidth - 50dp)/3. For example, if dip2px gives
			// 150 for 50dp on a 1080-wide screen, each side is (1080-150)/3 = 310.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((phonewidth-CommonUtils.dip2px(context, 50.0F))/3,(phonewidth-CommonUtils.dip2px(context, 50.0F))/3);
			rholder.iv_show_region.setLayoutParams(params);
			ImageLoader.getInstance().displayImage(classList.get(position).img, rholder.iv_show_region, mDisplayImageOpt);
			rholder.iv_show_region.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ShowSearchResultActivity.class);
					intent.putExtra("tag", classList.get(position).name);
					context.startActivity(intent);					
				}
			});
			
			rholder.tv_show_region.setText(""+classList.get(position).name);
			return convertView;
		}
		
	}
	class RegionHolder {
		ImageView iv_show_region;
		TextView tv_show_region;
	}
	

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_show_search:
			intent=new Intent(context,ShowSearchActivity.class);
			startActivity(intent);
			break;
			case R.id.rl_show_moreregion:
				intent = new Intent(context, ShowMoreRegionActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_show_moreclassify:
				intent = new Intent(context, ShowMoreClassifyActivity.class);
				startActivity(intent);
				break;
		default:
			break;
		}
	}

}
