/*
 * Binds a list of image paths to square ImageView cells and forwards each cell click to one
 * GridClickListener. Constructing an adapter calls init, which builds the display options and
 * initializes the shared ImageLoader singleton, so images load through that global loader with
 * memory and disk caching. setList must run before the RecyclerView asks for getItemCount, and
 * setListener must run before any cell is clicked, since neither field is null-checked.
 */
package com.renrelin.discount.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.renrelin.discount.R;
import com.renrelin.discount.superpubilc.utils.FileUtils;

import java.util.List;

class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {

	private List<String> mList;
	private Context mContext;
	private GridClickListener mGridClickListener;
	private DisplayImageOptions disPlayImageOpt;
	
	public HomeAdapter(Context mContext) {
		this.mContext = mContext;
		init();
	}
	
	public void setList(List<String> mList) {
		this.mList = mList;
	}
	
	public void setListener(GridClickListener mGridClickListener) {
		this.mGridClickListener = mGridClickListener;
	}
	
	public void init() {
		disPlayImageOpt = new DisplayImageOptions.Builder()
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 开启硬盘缓存
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			    .bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(50))
				.build();
		// The memory cache is a frequency-limited cache of 2 MB, and queued loads run LIFO, so the
		// most recently requested cells are served first during fast scrolling.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
				.memoryCacheExtraOptions(1280, 1080) // max width, max height，即保存的每个缓存文件的最大长宽
				.threadPoolSize(5) // 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(200) // 缓存的文件数量
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(mContext, 5 * 1000, 30 * 1000))
				.build();
		
		ImageLoader.getInstance().init(config);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(
				mContext).inflate(R.layout.gallery_item,
				parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		String url = mList.get(position);
		// The tag keeps the unprefixed path, which the activity's click handler reads back; only
		// the local variable gains the scheme.
		holder.image.setTag(url);
		
		if(!url.startsWith("assets")){
			url="file://"+url;
		}
		// Clearing the bitmap first stops a recycled cell from showing its previous image while
		// the new one loads.
		holder.image.setImageBitmap(null);
		holder.image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mGridClickListener.onClick(arg0);
			}
		});
		// 仅当视图仍绑定在当前路径时才加载图片
		if(holder.image.getTag()!=null&&mList.get(position).equals(holder.image.getTag())){
			ImageLoader.getInstance().displayImage(url, holder.image, disPlayImageOpt);
		}
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView  image;

		public MyViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.image);
			// The cell side is a third of the width FileUtils.getPhoneWidth reports, and it is
			// used for both dimensions despite the variable name. A width of 1080 gives 360 by
			// 360, which fills the three-column grid.
			int width = FileUtils.getPhoneWidth(mContext);
			int height = width / 3;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, height);
			image.setLayoutParams(params);
		}
	}
	
	public interface GridClickListener{
		void onClick(View v);
	}

}
