/*
 * A lazily created singleton configures the shared Universal Image Loader once and then loads URLs
 * into ImageView widgets, with an optional placeholder, failure image, displayer and listener for
 * each call. The display overloads fill in defaults and funnel into one method. When caching and
 * auto-resize are on, that method waits for the view to have a size, then hands off to
 * displayWithDefault, which builds the options and calls the library. The remaining methods query,
 * read and clear the library's memory and disk caches for a URL, through the loader the
 * constructor initialised.
 */
package com.yy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.yy.activity.YYApplication;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 图片下载工具类
 */
public class YYBitmapDownloadUtils {

	/**
	 * ImageLoader实例
	 */
	private final ImageLoader imageLoader;

	/**
	 * Written inside the synchronized block and read outside it; volatile makes the fully built
	 * instance visible to other threads in this double-checked locking.
	 */
	private static volatile YYBitmapDownloadUtils instance;
	public static YYBitmapDownloadUtils getInstance(){
		if(instance == null){
			synchronized(YYBitmapDownloadUtils.class){
				// Checked again under the lock so that two threads which both saw null create only
				// one instance.
				if(instance == null){
					instance = new YYBitmapDownloadUtils();
				}
			}
		}
		return instance;
	}
	private YYBitmapDownloadUtils(){
		// Init runs before anything uses the loader, because displayWithDefault drops every
		// request while isInited() is false.
		initImageLoader(YYApplication.getInstance());
		 imageLoader = ImageLoader.getInstance();
	}
	

	/**
	 * The tuned configuration is used only when the chosen cache directory exists and is writable.
	 * Otherwise the loader gets the library's default configuration, and none of the settings
	 * below apply.
	 */
	private static void initImageLoader(Context context) {
		String path = getImageCacheDirPath(context);
		File cacheDir = new File(path);
		if (cacheDir.exists() && cacheDir.canWrite()) {
			// A 2 MB cap shared by the frequency-limited memory cache and memoryCacheSize.
			int memoryCacheSize = 1024 * 1024 * 2;//2097152
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.build();
			// A disk cache given here replaces the size and file-count settings below, so it keeps
			// them itself; UnlimitedDiskCache, with no eviction, only when that one cannot open.
			DiskCache diskCache;
			try {
				// Least-recently-used disk cache in the chosen directory, capped at 50 MB
				// (52428800 bytes) and 300 files, with file names from an MD5 of the URL; the null
				// argument is the reserve directory.
				diskCache = new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 50 * 1024 * 1024, 300);
			} catch (IOException e) {
				diskCache = new UnlimitedDiskCache(cacheDir);
			}
			// Five loader threads run one step below normal priority. LIFO ordering loads the most
			// recently requested image first, and only one decoded size of each image is kept in
			// memory.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.threadPoolSize(5)
					.threadPriority(Thread.NORM_PRIORITY - 1)
					.denyCacheImageMultipleSizesInMemory()
					.defaultDisplayImageOptions(defaultOptions)
					.memoryCache(new UsingFreqLimitedMemoryCache(memoryCacheSize))
					.memoryCacheSize(memoryCacheSize)
					.discCacheSize(50 * 1024 * 1024)
					.diskCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.discCacheFileCount(300)
					.diskCache(diskCache)// 自定义缓存路径
					.build();
			ImageLoader.getInstance().init(config);
			// Turns off the library's debug and general log output once init is done.
			L.writeDebugLogs(false);
			L.writeLogs(false);
		} else {
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context).build());
		}
	}

	/**
	 * 显示图片
	 *
	 * @param imageView        需要显示图片的控件
	 * @param Url              图片路径
	 */
	public void display(ImageView imageView, String Url) {
		// Every overload passes true for both caching and auto-resize, and null for any
		// placeholder, listener or displayer it does not take.
		this.display(imageView, Url, null, null, true, true, null, null);
	}

	/**
	 * 显示图片
	 *
	 * @param imageView             需要显示图片的控件
	 * @param Url                   图片路径
	 * @param imageLoadingListener 图片下载回调
	 */
	public void display(ImageView imageView, String Url, ImageLoadingListener imageLoadingListener) {
		this.display(imageView, Url, null, null, true, true, imageLoadingListener, null);
	}

	/**
	 * 显示图片
	 *
	 * @param imageView            需要显示图片的控件
	 * @param Url                  图片路径
	 * @param defaultLoadingDrawable 默认图片
	 */
	public void display(ImageView imageView, String Url, Drawable defaultLoadingDrawable, Drawable defaultFailDrawable) {
		this.display(imageView, Url, defaultLoadingDrawable, defaultFailDrawable, true, true, null, null);
	}

	/**
	 * 显示图片
	 *
	 * @param imageView            需要显示图片的控件
	 * @param Url                  图片路径
	 * @param defaultLoadingDrawable 默认图片
	 */
	public void display(ImageView imageView, String Url, Drawable defaultLoadingDrawable, Drawable defaultFailDrawable, ImageLoadingListener imageLoadingListener) {
		this.display(imageView, Url, defaultLoadingDrawable, defaultFailDrawable, true, true, imageLoadingListener, null);
	}

	/**
	 * 显示图片
	 *
	 * @param imageView            需要显示图片的控件
	 * @param Url                  图片路径
	 * @param defaultLoadingDrawable 默认图片
	 */
	public void display(ImageView imageView, String Url, Drawable defaultLoadingDrawable, Drawable defaultFailDrawable, BitmapDisplayer bitmapDisplayer) {
		this.display(imageView, Url, defaultLoadingDrawable, defaultFailDrawable, true, true, null, bitmapDisplayer);
	}

	/**
	 * 显示图片
	 *
	 * @param imageView             需要显示图片的控件
	 * @param Url                   图片路径
	 * @param defaultLoadingDrawable  默认图片
	 * @param imageLoadingListener 图片下载回调
	 */
	public void display(ImageView imageView, String Url, Drawable defaultLoadingDrawable, Drawable defaultFailDrawable, BitmapDisplayer bitmapDisplayer, ImageLoadingListener imageLoadingListener) {
		this.display(imageView, Url, defaultLoadingDrawable, defaultFailDrawable, true, true, imageLoadingListener, bitmapDisplayer);
	}

	/**
	 * 显示图片
	 *
	 * @param imageView              需要显示图片的控件
	 * @param Url                    图片路径
	 * @param defaultLoadingDrawable   默认图片
	 * @param isNeedCache           是否需要缓存
	 * @param isAutoResize          是否需要对ImageView尺寸没有确定的情况进行自动确定
	 * @param imageLoadingListener  图片下载回调
	 */
	public void display(final ImageView imageView, final String Url, final Drawable defaultLoadingDrawable, final Drawable defaultFailDrawable, final boolean isNeedCache, boolean isAutoResize, final ImageLoadingListener imageLoadingListener, final BitmapDisplayer bitmapDisplayer) {

		// A null view makes the whole call do nothing, and the listener is never notified.
		if (imageView != null) {
			// The view's size is worked out only when both flags are set; otherwise the load
			// starts at once with 0 by 0.
			if (isAutoResize && isNeedCache) {
				int imageViewWith = imageView.getWidth();
				int imageViewHeight = imageView.getHeight();

				// A width or height of 0 or 1 is treated as not yet laid out.
				if (imageViewWith > 1 && imageViewHeight > 1) {
					this.displayWithDefault(imageView, Url, defaultLoadingDrawable, defaultFailDrawable, isNeedCache, imageViewWith, imageViewHeight, imageLoadingListener, bitmapDisplayer);
				} else {
					// A measure pass with zero AT_MOST specs is tried before waiting for layout;
					// if either result is still 1 or less, the load is deferred.
					int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST);
					int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST);
					imageView.measure(w, h);

					imageViewWith = imageView.getMeasuredWidth();
					imageViewHeight = imageView.getMeasuredHeight();

					if (imageViewWith > 1 && imageViewHeight > 1) {
						this.displayWithDefault(imageView, Url, defaultLoadingDrawable, defaultFailDrawable, isNeedCache, imageViewWith, imageViewHeight, imageLoadingListener, bitmapDisplayer);
					} else {
						// 尺寸仍未确定时，等布局完成后再显示
						ViewTreeObserver vto = imageView.getViewTreeObserver();
						// Runs on the first global layout after registration, so the image is
						// requested once. If the view is still 1 pixel or smaller at that point,
						// it is loaded with 0 by 0 anyway.
						vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
									if (imageView.getWidth() > 1 && imageView.getHeight() > 1) {
										YYBitmapDownloadUtils.this.displayWithDefault(imageView, Url, defaultLoadingDrawable, defaultFailDrawable, isNeedCache, imageView.getWidth(), imageView.getHeight(), imageLoadingListener, bitmapDisplayer);
									} else {
										YYBitmapDownloadUtils.this.displayWithDefault(imageView, Url, defaultLoadingDrawable, defaultFailDrawable, isNeedCache, 0, 0, imageLoadingListener, bitmapDisplayer);
									}
								// Removing the listener after the request keeps later layout
								// passes from loading the same image again.
								imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

							}
						});
					}
				}
			} else {
				this.displayWithDefault(imageView, Url, defaultLoadingDrawable, defaultFailDrawable, isNeedCache, 0, 0, imageLoadingListener, bitmapDisplayer);
			}
		}
	}

	/**
	 * 显示图片内部封装
	 *
	 * @param imageView             需要显示图片的控件
	 * @param Url                   图片路径
	 * @param defaultLoadingDrawable  默认图片
	 * @param isNeedCache           是否需要缓存
	 * @param imageViewWith         图片控件宽度
	 * @param imageViewHeight       图片控件高度
	 * @param imageLoadingListener  图片下载回调
	 */
	private void displayWithDefault(ImageView imageView, String Url, Drawable defaultLoadingDrawable, Drawable defaultFailDrawable, boolean isNeedCache, int imageViewWith, int imageViewHeight, ImageLoadingListener imageLoadingListener, BitmapDisplayer bitmapDisplayer) {
		// An empty or null URL, or a loader that was never initialised, is dropped silently:
		// nothing is shown and the listener is never called.
		if (!TextUtils.isEmpty(Url) && imageLoader.isInited()) {
			// A fresh builder does not inherit the defaults set in initImageLoader, so the cached
			// branch repeats them. It then adds the caller's placeholder, failure image and
			// displayer, each only when not null.
			if (isNeedCache) {
				DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
				builder.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
						.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
						.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.considerExifParams(true);
				if (defaultLoadingDrawable != null) {
					builder.showImageOnLoading(defaultLoadingDrawable);
				}
				if (defaultFailDrawable != null) {
					builder.showImageOnFail(defaultFailDrawable);
				}
				if (bitmapDisplayer != null) {
					builder.displayer(bitmapDisplayer);
				}

				DisplayImageOptions defaultOptionsWithImg = builder.build();
				// displayImage returns at once; the image appears and the listener is called when
				// loading finishes.
				imageLoader.displayImage(Url, imageView, defaultOptionsWithImg, imageLoadingListener);
			} else {
				// The uncached branch turns off memory caching, disk caching and EXIF handling,
				// and sets no scale type, so the builder's default scaling applies.
				DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
				builder.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
						.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
						.cacheOnDisk(false) // 设置下载的图片是否缓存在SD卡中
						.considerExifParams(false)
						.bitmapConfig(Bitmap.Config.RGB_565);
				if (defaultLoadingDrawable != null) {
					builder.showImageOnLoading(defaultLoadingDrawable);
				}
				if (defaultFailDrawable != null) {
					builder.showImageOnFail(defaultFailDrawable);
				}
				if (bitmapDisplayer != null) {
					builder.displayer(bitmapDisplayer);
				}

				DisplayImageOptions defaultOptionsWithImg = builder.build();
				imageLoader.displayImage(Url, imageView, defaultOptionsWithImg, imageLoadingListener);
			}
		}

	}

	/**
	 * 判断图片是否在内存存在
	 * @param Url  图片路径
	 */
	public boolean isImgExistOnMemory(String Url){
		// Every decoded size of the URL is searched, and a single hit counts as present.
		List<Bitmap> listBitMap = MemoryCacheUtils.findCachedBitmapsForImageUri(Url, ImageLoader.getInstance().getMemoryCache());
		if(listBitMap ==null || listBitMap.size() ==0){
			return false;
		}else{
			return true;
		}
	}

	/**
	 * 判断图片是否在磁盘存在
	 * @param Url  图片路径
	 */
	 public boolean isImgExistOnDisk(String Url){
		 // Counts as present only when the cache returns a file that exists and is a regular file,
		 // not a directory.
		 File file = DiskCacheUtils.findInCache(Url, ImageLoader.getInstance().getDiskCache());
		 if(file!=null && file.exists() && file.isFile()){
			 return true;
		 }
		 return false;
	 }

	/**
	 * 从内存获取图片
	 * @param Url  图片路径
	 */
	public Bitmap getImgFromMemory(String Url){
		// Memory cache keys carry a size suffix, so the entries are found by the URI.
		List<Bitmap> listBitMap = MemoryCacheUtils.findCachedBitmapsForImageUri(Url, imageLoader.getMemoryCache());
		// When several sizes of the same URL are cached, the first in the returned list is used.
		return listBitMap.isEmpty() ? null : listBitMap.get(0);
	}

	/**
	 * 从sd卡磁盘缓存获取图片
	 * @param Url  图片路径
	 */
	public Bitmap getBitmapFromDiskCache(String Url){
		File file = DiskCacheUtils.findInCache(Url, ImageLoader.getInstance().getDiskCache());
		Bitmap bitmap = null;
		if(file!=null){
			// Decodes the whole cached file on the calling thread with no sampling, so a large
			// image costs its full-size memory.
			bitmap = new BitmapDrawable(file.getPath()).getBitmap();
		}
		return bitmap;
	}
	/**
	 * 从sd卡磁盘缓存获取图片
	 * @param Url  图片路径
	 */
	public Drawable getDrawableFromDiskCache(String Url){
		// Null when the URL has no cached file; otherwise a drawable is built straight from the
		// file's path.
		File file = DiskCacheUtils.findInCache(Url, ImageLoader.getInstance().getDiskCache());
		Drawable drawable = null;
		if(file!=null){
			drawable = new BitmapDrawable(file.getPath());
		}
		return drawable;
	}

	/**
	 * 通过Url地址删除缓存
	 */
	public void removeCache(String Url){
		// Deletes the disk file, then every memory entry for the URL, whatever size it was decoded
		// at.
		DiskCacheUtils.removeFromCache(Url, ImageLoader.getInstance().getDiskCache());
		MemoryCacheUtils.removeFromCache(Url, ImageLoader.getInstance().getMemoryCache());

	}

	/**
	 * 清除全部缓存
	 */
	public void clearCache(){
		imageLoader.clearDiskCache();
		imageLoader.clearMemoryCache();
	}

	/**
	 * 判断sd卡是否存在
	 */
	private static boolean isExistSdCard(){
		// Only the mounted state counts; a read-only mount reports a different state and is
		// treated as absent.
		return android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 获取缓存图片目录
	 */
	public static String getImageCacheDirPath(Context context) {
		// Starts from the internal cache directory. That path is kept when external storage is not
		// mounted, or when the external choice is null or not writable.
		String cacheDirPath = context.getCacheDir().getAbsolutePath();
		if (isExistSdCard()) {
			File cacheDir = null;
			// 有SD卡情况下创建高速缓存目录
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				// getExternalCacheDir can return null; the check below then keeps the internal
				// path.
				cacheDir = context.getExternalCacheDir();
			} else {
				// On releases before FROYO, a fixed folder under external storage is used, and it
				// is created if it is missing or not a directory.
				cacheDir = new File(Environment.getExternalStorageDirectory(), Environment.getExternalStorageDirectory() + "/OKPS/Pic");
				if (!(cacheDir.exists() && cacheDir.isDirectory())) {
					cacheDir.mkdir();
				}
			}
			if (cacheDir != null && cacheDir.canWrite()) {
				cacheDirPath = cacheDir.getPath();
			}
		}
		return cacheDirPath;
	}
}
