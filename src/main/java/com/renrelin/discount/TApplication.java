/*
 * Application subclass that, at process start, sets up push messaging, the "config" preferences
 * and the global image loader with two display option sets, then publishes itself through a static
 * handle. It also keeps a list of registered activities so they can be finished together, either
 * leaving the process alive or killing it. Screen metrics are read lazily from resources on first
 * use and reused by the dp/px conversions.
 */
package com.renrelin.discount;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.renrelin.discount.bean.UserInfo;
import com.renrelin.discount.utils.ContextHolder;
import com.renrelin.discount.utils.TConstants;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class TApplication extends Application {

    /**
     * Activities registered through addActivity, in insertion order; nothing is added
     * automatically, so only activities that register themselves are finished by finishActivity or
     * exit.
     */
    private List<Activity> mActivitys = new LinkedList<Activity>();
    private DisplayImageOptions disPlayImageOpt;
    private DisplayImageOptions userHeadImageOpt;
    // 定义一个静态句柄
    public static TApplication mApp;
    UserInfo user;

    /**
     * Null until the first screen query or setDisplayMetrics call; after that the same metrics
     * object is returned, so a value set from outside replaces the one from resources.
     */
    private DisplayMetrics displayMetrics = null;
    public SharedPreferences sp;
    private SharedPreferences.Editor edit;

    @Override
    public void onCreate() {

        super.onCreate();
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // Static handle read by getApplication; it stays null until this line runs.
        mApp = this;
        sp = getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        edit = sp.edit();
        // Must run before any ImageLoader use, because the loader singleton is configured only
        // here.
        initImageLoader();
        ContextHolder.setContext(this);
    }

    private void initImageLoader() {
        disPlayImageOpt = new DisplayImageOptions.Builder()
    			.cacheInMemory(true)
    			.cacheOnDisk(true)
    			.considerExifParams(true)
    			.bitmapConfig(Bitmap.Config.RGB_565)
    			.displayer(new FadeInBitmapDisplayer(50))
    			.build();
        // Same as the general options, but shows the default head drawable while loading, for an
        // empty URI and on failure.
        userHeadImageOpt = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_user_head)
            .showImageForEmptyUri(R.drawable.default_user_head)
            .showImageOnFail(R.drawable.default_user_head)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new FadeInBitmapDisplayer(50))
            .build();
        File cacheDir= new File(TConstants.IMAGE_CACHE_PATH);
		// The memory cache size passed here is 2 * 1024 * 1024 = 2,097,152 bytes; LIFO order makes
		// the most recently queued image load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		       .memoryCacheExtraOptions(1280, 1080) // max width,max height
		       .threadPoolSize(5)
		       .threadPriority(Thread.NORM_PRIORITY - 2)
		       .denyCacheImageMultipleSizesInMemory()
		       .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 你可以通过自己的内存缓存实现
		       .memoryCacheSize(2 * 1024 * 1024)
		       .discCacheSize(50 * 1024 * 1024)
		       .discCacheFileNameGenerator(new Md5FileNameGenerator())
		       .tasksProcessingOrder(QueueProcessingType.LIFO)
		       .discCacheFileCount(200)// files count
		       .discCache(new UnlimitedDiskCache(cacheDir))
		       .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		       .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000)) // connectTimeout, readTimeout
		       .build();
		ImageLoader.getInstance().init(config); // Do it on Application start
    }

    /**
     * 记录activity，退出程序时统一关闭
     */
    public void addActivity(Activity activity) {
        mActivitys.add(activity);
    }

    /**
     * 移除activity
     */
    public void removeActivity(Activity activity) {
        mActivitys.remove(activity);
    }
    
    /**
     * 关闭所有activity
     */
    public void finishActivity() {
        // Exceptions from finish are swallowed so one failure does not stop the rest, and the list
        // is emptied afterwards.
        for (Activity act : mActivitys) {
            try {
                act.finish();
            } catch (Exception e) {
            }
        }
        mActivitys.clear();
    }

    /**
     * 关闭程序
     */
    public void exit() {
        for (Activity acti : mActivitys) {
            acti.finish();
        }
        // Build.VERSION.SDK is the API level as a string; level 10 or lower ends via System.exit,
        // newer levels kill this process by its pid.
        if (Integer.parseInt(Build.VERSION.SDK) <= 10) {
            System.exit(0);
        } else {
        	android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public DisplayImageOptions getOptions() {
        return disPlayImageOpt;
    }

    public void setOptions(DisplayImageOptions options) {
        this.disPlayImageOpt = options;
    }

    public DisplayImageOptions getUserHeadOptions() {
        return userHeadImageOpt;
    }

    public void setUserHeadOptions(DisplayImageOptions options) {
        this.userHeadImageOpt = options;
    }

    public static TApplication getApplication() {
        return mApp;
    }

    public void setUserInfo(UserInfo user) {
        this.user = user;
    }

    public UserInfo getUserInfo() {
        return user;
    }

    public float getScreenDensity() {
		// Metrics are fetched once and cached; all three screen getters share this lazy step.
		if (displayMetrics == null) {
			setDisplayMetrics(getResources().getDisplayMetrics());
		}
		return displayMetrics.density;
	}

    public int getScreenHeight() {
		if (displayMetrics == null) {
			setDisplayMetrics(getResources().getDisplayMetrics());
		}
		return displayMetrics.heightPixels;
	}

	public int getScreenWidth() {
		if (displayMetrics == null) {
			setDisplayMetrics(getResources().getDisplayMetrics());
		}
		return displayMetrics.widthPixels;
	}

	public void setDisplayMetrics(DisplayMetrics dm) {
		this.displayMetrics = dm;
	}
	
	public int dp2px(float dp) {
		final float scale = getScreenDensity();
		// Adding 0.5 before the int cast rounds to nearest for positive values: 7 dp at density
		// 1.5 gives 10.5 + 0.5 = 11.0, cast to 11.
		return (int) (dp * scale + 0.5f);
	}

	public int px2dp(float pxValue) {
		final float scale = getScreenDensity();
		// Same rounding in reverse: 33 px at density 2 gives 16.5 + 0.5 = 17.0, cast to 17.
		return (int) (pxValue / scale + 0.5f);
	}

	public String getFilesDirPath() {
		return getFilesDir().getAbsolutePath();
	}

	public String getCacheDirPath() {
		return getCacheDir().getAbsolutePath();
	}
}
