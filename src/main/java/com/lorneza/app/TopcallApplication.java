/*
 * Application entry point. It publishes the instance for the static context() and, at startup,
 * sets Wi-Fi to never sleep, stores the phone's ISP in settings, creates the SoundService
 * singleton and configures the image loader. It then reads the build type from manifest meta-data.
 * On low memory, it clears both the memory and disk image caches.
 */
package com.lorneza.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lorneza.protobase.ProtoLog;
import com.lorneza.sound.SoundService;
import com.lorneza.util.PhoneHelper;
import com.lorneza.util.PhoneInfo;

import java.util.concurrent.atomic.AtomicReference;

public class TopcallApplication extends Application {

	public static final int BUILD_RELEASE = 1;
	public static final int BUILD_DEBUG = 2;
	
	public static final int BULLETIN_UID = 100000;
    
	/**
	 * Empty until onCreate stores the instance, so context() returns null before that point.
	 */
	private static AtomicReference<TopcallApplication> mInstance = new AtomicReference<TopcallApplication>();
	/**
	 * Stays BUILD_DEBUG unless onCreate reads a non-empty BUILD_MATHON value other than debug.
	 */
	private static int mBuild = BUILD_DEBUG;
	
	public static Context context() {
		return mInstance.get();
	}
	
	public static int getBuild() {
		return mBuild;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		ProtoLog.log("TopcallApplication.onCreate.");
		
		mInstance.set(this);
		
		PhoneHelper.setWIFINeverSleep(this);
		
		int isp = PhoneInfo.getInstance().getIsp();
		TopcallSettings.getInstance().setIsp(isp);
		
		SoundService.getInstance();
		
		// context() is usable here only because the instance was stored a few lines above.
		initImageLoader(context());
		
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// The value debug selects BUILD_DEBUG and any other non-empty value selects
			// BUILD_RELEASE. Missing meta-data makes this throw; the error is logged and the
			// default is kept.
			String build = appInfo.metaData.getString("BUILD_MATHON");
			if (build != null && !build.isEmpty()) {
				if (build.equals("debug")) {
					mBuild = BUILD_DEBUG;
				} else {
					mBuild = BUILD_RELEASE;
				}
			}
		} catch (Exception ex) {
			ProtoLog.error("TopcallApplication.onCreate, ex=" + ex.getMessage());
		}
	}
	
	@Override
    public void onLowMemory(){
        super.onLowMemory();
        
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }
	
	public static void initImageLoader(Context context) {
		
        // Uses two loader threads at priority 3, below the normal 5, and serves the newest request
        // first. The in-memory cache is weak, keeps one size per image and is capped at 4 MiB
        // (4194304 is 4 x 1024 x 1024). The disk cache holds 50 MiB (52428800), uses MD5 file
        // names and scales images to at most 480 x 320 before saving.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .threadPoolSize(2)
        .threadPriority(3)
        .denyCacheImageMultipleSizesInMemory()
        .memoryCache(new WeakMemoryCache())
        .memoryCacheSize(4194304)
        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
        .diskCacheSize(52428800)
        .diskCacheExtraOptions(480, 320, null)
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .build();
        
        ImageLoader.getInstance().init(config);
	}
}
