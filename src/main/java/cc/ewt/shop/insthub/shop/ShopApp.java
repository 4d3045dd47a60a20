/*
 * Android Application subclass that sets up shared state once at startup. It stores the app
 * context, an empty activity list and the screen size in static fields. It starts a background
 * load of the province, city and area list into an AddressModel, and it configures the shared
 * ImageLoader. The static fields are only filled once onCreate runs, so code that reads them
 * earlier sees null or zero.
 */
package cc.ewt.shop.insthub.shop;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import cc.ewt.shop.insthub.BeeFramework.BeeFrameworkApp;
import cc.ewt.shop.insthub.shop.model.AddressModel;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class ShopApp extends BeeFrameworkApp {
	public static int ScreenWidth;
	public static int ScreenHeight;
	public static Context context;
    public static ArrayList<Activity> contextList;

	private AddressModel mAddressModel;
    
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
        contextList = new ArrayList<Activity>();
		
		/* Get display screen information */
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ScreenWidth = dm.widthPixels;
		ScreenHeight = dm.heightPixels;

		// 获取保存市区的model
		mAddressModel = new AddressModel(getApplicationContext());
		// 在后台线程从文件读取省市区信息
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This runs on a separate thread so reading the area file does not hold up
				// onCreate; the mAddressModel field keeps the instance that the thread fills.
				mAddressModel.getProvinceCityAreaListFromFile(
						getApplicationContext(), 1);
			}
		}).start();
		
		
		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(3000000).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.enableLogging().build();
		// The ImageLoader configuration uses three threads at priority 3 (NORM_PRIORITY 5 minus
		// 2), a 3,000,000-byte memory cache and MD5-hashed disc cache file names.
		ImageLoader.getInstance().init(configuration);
	}
}
