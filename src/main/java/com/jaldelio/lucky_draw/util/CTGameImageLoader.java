/*
 * Wraps the Universal Image Loader singleton, starting it on first use and sharing one set of
 * display options. Single images go straight into ImageViews. Arrays of URLs load in bulk, with
 * progress reported through LotteryView.imageLoaded and imageAllLoaded, or through Handler
 * messages that carry the PicGuessInfo.imageLoaded count. Those static counters are shared state,
 * reset at the start of each bulk load, so overlapping bulk loads of the same kind would mix their
 * counts.
 */
package com.jaldelio.lucky_draw.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.jaldelio.lucky_draw.R;
import com.jaldelio.lucky_draw.db.bean.PicGuessInfo;
import com.jaldelio.lucky_draw.viewdef.LotteryView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 
 * @ClassName: CTGameImageLoader 
 * @Description:图片读取工具类
 */
public class CTGameImageLoader {
	/**
	 * Written by loadGuessPicture with each loop index, so afterwards it holds the last index,
	 * length minus one.
	 */
	public static int index = 0;
	public static int SET_IMAGEVIEW_BY_WIDTH = 1;
	public static int SET_IMAGEVIEW_BY_HEIGHT = 2;
	public static final ImageLoader imageLoader = ImageLoader.getInstance();
	 /**
	  * RGB_565 uses 2 bytes per pixel instead of 4, and EXACTLY_STRETCHED scales to the exact
	  * target size; the loading color shows while loading and for empty URIs.
	  */
	 private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.displayer(new FadeInBitmapDisplayer(0))
		.showImageOnLoading(R.color.new_img_loading_bg)
		.showImageForEmptyUri(R.color.new_img_loading_bg)
		.build();
	/**
	 *@Title: createConfig
	 *@Description: 设置配置文件
	 *@param context
	 */
	public static ImageLoaderConfiguration createConfig(Context context){
		// 20971520 is 20 MB of memory cache (20 × 1024 × 1024), and 52428800 is 50 MB of disk
		// cache, capped at 200 files; thread priority is 5 - 2 = 3.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .memoryCacheExtraOptions(480, 800) // maxwidth, max height，即保存的每个缓存文件的最大长宽
	     .threadPoolSize(5)
	     .threadPriority(Thread.NORM_PRIORITY - 2)
	     .denyCacheImageMultipleSizesInMemory()
	     .memoryCacheSize(20971520) 
	     .discCacheSize(52428800)
	     .discCacheFileCount(200)
	     .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
	     .writeDebugLogs()
	     .build();
		return config;
	}
	public static void loadImage(Context context,String path,ImageView imageView ){
		if(!imageLoader.isInited())
			imageLoader.init(createConfig(context));
			// Runs on every call; only the init line above depends on the if.
			imageLoader.displayImage(path, imageView, options);
	}
	public static void loadCornerImage(Context context,String path,ImageView imageView ){
		if(!imageLoader.isInited())
			imageLoader.init(createConfig(context));
		 // The second displayer call takes over from the fade-in one, so these images get rounded
		 // corners of radius 20.
		 DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.displayer(new FadeInBitmapDisplayer(0))
		.displayer(new RoundedBitmapDisplayer(20))
		.showImageOnLoading(R.color.new_img_loading_bg)
		.showImageForEmptyUri(R.color.new_img_loading_bg)
		.build();
		imageLoader.displayImage(path, imageView,options);
	}
	
	/**
	 * Loads each URL asynchronously; each completion fills every slot whose URL equals the loaded
	 * URI and bumps the view's counter, and imageAllLoaded runs when the count equals the array
	 * length, for example on the third completion for three URLs.
	 */
	public static void loadBitmapData(Context context,final String[] itemImageURLs,final Bitmap[] itemBitmaps,final LotteryView mLotteryView){
		mLotteryView.imageLoaded = 0;
		if(!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		for(int i=0;i<itemImageURLs.length;i++){
			ImageLoader.getInstance().loadImage(itemImageURLs[i], options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    for(int j=0;j<itemImageURLs.length;j++){
                    	if(itemImageURLs[j].equals(imageUri)){
                    		itemBitmaps[j] = loadedImage;
                    		mLotteryView.imageLoaded++;
                    	}
                    }
                    if(mLotteryView!=null&&mLotteryView.imageLoaded==itemImageURLs.length)
                    	mLotteryView.imageAllLoaded();
                }
            });
		}
	}
	/**
	 * Stops pending loads and empties the memory cache before starting, then reports each image to
	 * the handler. Bitmaps are left to the caller, since none are stored here.
	 */
	public static void loadPicture(Context context,final  String[] itemImageURLs,final Bitmap[] itemBitmaps,final Handler handler){
		
		createConfig(context);
		clearCache(context);
		PicGuessInfo.imageLoaded = 0;
		if(!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		for(int i=0;i<itemImageURLs.length;i++){
			ActivityManager activityManager = (ActivityManager)context.getSystemService(android.content.Context.ACTIVITY_SERVICE); 
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo(); 
			activityManager.getMemoryInfo(memoryInfo); 
			// Shifting availMem right by 10 turns bytes into kilobytes for the log line.
			Log.i("CTGAMEIMAGELOADER", "系统剩余内存:" + (memoryInfo.availMem >> 10) + "k"); 
			// These per-call options skip the memory cache and downsample by an integer factor, to
			// keep large pictures from exhausting memory.
			imageLoader.loadImage(itemImageURLs[i], 
					new DisplayImageOptions.Builder()
					.cacheInMemory(false)
					.cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.build(), 
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// An out-of-memory failure sends its own message code; any other
							// failure sends the generic load-failed code, then all pending loads
							// are stopped.
							if(failReason.getType().toString().equals(FailReason.FailType.OUT_OF_MEMORY.toString())){
								handler.sendEmptyMessage(PicGuessInfo.OUTOf_MEMORY_ERROR);
							}else{
								handler.sendEmptyMessage(PicGuessInfo.PIC_LOADED_FAIL);
							}
							Log.e("CTGAMEIMAGELOADER", "fail "+failReason.getType());
							imageLoader.stop();
							
						}
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							for(int j=0;j<itemImageURLs.length;j++){
								if(itemImageURLs[j].equals(imageUri)){
									PicGuessInfo.imageLoaded++;
									if(handler!=null){
										Message msg = new Message();
										msg.what = PicGuessInfo.PIC_ONE_LOADED;
										// arg1 carries the running count, so with four URLs the
										// handler sees 1, 2, 3, 4 and then PIC_ALL_LOADED.
										msg.arg1 = PicGuessInfo.imageLoaded;
										handler.sendMessage(msg);
									}
								}
			                }
                    		if(PicGuessInfo.imageLoaded>=itemImageURLs.length&&handler!=null){
                    			handler.sendEmptyMessage(PicGuessInfo.PIC_ALL_LOADED);
                    		}
                    }
                    
                });
		}
	}
	public static void loadGuessPicture(Context context,final  String[] itemImageURLs,final Bitmap[] itemBitmaps,final Handler handler){
		PicGuessInfo.imageLoaded = 0;
		// Five threads share the work. loadImageSync returns once the image has arrived, so the
		// count grows as images arrive.
		final ExecutorService pool = Executors.newFixedThreadPool(5);
		for(int i=0;i<itemImageURLs.length;i++){
			index = i;
			// 每个任务使用自己的下标，避免共享的index在任务执行前被改写
			final int position = i;
			pool.execute(new Thread(){
				@Override
				public void run() {
					try {
							// loadImageSync blocks this pool thread until the bitmap is decoded,
							// writing it into the slot matching its URL.
							itemBitmaps[position] = imageLoader.loadImageSync(itemImageURLs[position], options);
							
						} catch (Exception e) {
							handler.sendEmptyMessage(PicGuessInfo.PIC_LOADED_FAIL);
							e.printStackTrace();
							Log.e("CTGAMEIMAGELOADER", e.toString());
							// shutdown stops new tasks but lets already queued ones run, and the
							// code below the catch still runs, so a failed image also advances the
							// count.
							pool.shutdown();
						}
						
						PicGuessInfo.add();
						Message msg = new Message();
						msg.what = PicGuessInfo.PIC_ONE_LOADED;
						msg.arg1 = PicGuessInfo.imageLoaded;
						handler.sendMessage(msg);
						if(PicGuessInfo.imageLoaded>=itemImageURLs.length){
							if(handler!=null)
								handler.sendEmptyMessage(PicGuessInfo.PIC_ALL_LOADED);
							
						}
				}});
		}
		// Returns at once; tasks already submitted keep running to completion, and the pool
		// threads end afterwards.
		pool.shutdown();
	}
	/**
	 * Only the memory cache is cleared; files in the disk cache stay. stop() runs first, so loads
	 * still in progress are halted.
	 */
	public static void clearCache(Context context){
		if(!imageLoader.isInited()){
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		imageLoader.stop();
		Log.e("CTGAMEIMAGELOADER", "clear momory");
		imageLoader.clearMemoryCache();
	}
}
