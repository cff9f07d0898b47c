/*
 * Keeps reference counts for bitmaps and RecycledAnimationDrawable objects in static maps, and
 * recycles an object when its count drops to zero. A byte-bounded key-to-bitmap cache sits on top
 * of the counts. addCache stores a bitmap and takes one reference for the cache, and getCache
 * drops entries whose bitmap was recycled. Eviction removes entries whose bitmap has no reference
 * beyond the cache's own. Cache cost is tracked as rowBytes times height per bitmap, and all state
 * is static.
 */
package elmero.imageloader;

import android.graphics.Bitmap;
import android.os.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import elmero.util.AspLog;
import elmero.util.drawable.RecycledAnimationDrawable;

public class BitmapReference
{
	/**
	 * Byte limit, 12 MB by default. Reaching it in addCache triggers one eviction pass.
	 */
	private static int maxCacheSize = 12*1024*1024;
	
	private static Map<Bitmap, AtomicInteger>			referenceCounts			= new HashMap<Bitmap, AtomicInteger>();

	private static Map<RecycledAnimationDrawable, AtomicInteger>			drawableReferenceCounts			= new HashMap<RecycledAnimationDrawable, AtomicInteger>();
	
	private static Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	/**
	 * Keeps keys in insertion order for eviction scans. It changes together with bitmapCache in
	 * addCache and removeCache.
	 */
	private static List<String> cacheKeys = new ArrayList<String>();
	
	/**
	 * Running byte total of cached bitmaps, floored at zero in removeCache.
	 */
	private static int cacheSize = 0;
	
	
	
	public static void setMaxCacheSize(int size){
		maxCacheSize = size;
	}
	
	/**
	 * Null or recycled bitmaps are ignored, and an existing key is never replaced, so the first
	 * bitmap stored under a key stays until it is removed.
	 */
	public static void addCache(String key,Bitmap bitmap){
		
		if(bitmap == null || bitmap.isRecycled()){
			return;
		}
		
		Bitmap oldbitmap = bitmapCache.get(key);
		if(oldbitmap != null){
			return;
		}
		
		
		// For example, a 100x100 ARGB_8888 bitmap has 400 row bytes, so it costs 40,000 bytes.
		int bytes = bitmap.getRowBytes() * bitmap.getHeight();
		
		cacheSize += bytes;
		// Eviction runs once, and the new entry is added afterwards whatever was freed, so
		// cacheSize can remain above maxCacheSize.
		if(cacheSize >= maxCacheSize){
			reduceCache(bitmap);
		}

		bitmapCache.put(key, bitmap);
		cacheKeys.add(key);
		
		// This is the cache's own reference. Eviction treats a count of 1 as held by the cache
		// alone.
		addReference(bitmap);
	}
	
	
	/**
	 * A recycled entry is removed and reported as a miss (null).
	 */
	public static Bitmap getCache(String key){
		Bitmap bitmap = bitmapCache.get(key);
		if(bitmap != null && bitmap.isRecycled()){
			removeCache(key);
			bitmap = null;
		}
		
		return bitmap;
	}	
	

	/**
	 * Passing null reserves no bitmap, so every entry not referenced outside the cache is evicted,
	 * and then sizes and native heap figures are logged.
	 */
	public static void recycleCaches()
	{
		reduceCache((Bitmap)null);

		AspLog.i("BitmapReference", new StringBuilder().append("recycleCaches BitmapCacheSize=").append(cacheSize)
				.append(",CacheItems=").append(cacheKeys.size()).append(",NativeHeapSize=")
				.append(Debug.getNativeHeapSize()).append(",NativeHeapFreeSize=").append(Debug.getNativeHeapFreeSize())
				.toString());
	}
	
	/**
	 * Drops the cache's reference without the sweep done by releaseRefenece. If that was the last
	 * reference, the bitmap is recycled.
	 */
	private static void removeCache(String key){
		Bitmap bitmap = bitmapCache.remove(key);
		cacheKeys.remove(key);
		if(bitmap != null){
			int bytes = bitmap.getRowBytes() * bitmap.getHeight();
			
			cacheSize -= bytes;
			if(cacheSize < 0){
				cacheSize = 0;
			}
			
			releaseBitmapReference(bitmap, false);
		}
		
	}
	
	/**
	 * Keys are collected first and removed afterwards, because removeCache changes cacheKeys while
	 * it is being iterated.
	 */
	private static void reduceCache(Bitmap specialBitmap){
		 
		List<String> tmpKeys = new ArrayList<String>();
		for(String key:cacheKeys){
			Bitmap bitmap = bitmapCache.get(key);
			
			if(bitmap == specialBitmap && specialBitmap!= null){
				// reserve
			}else if(bitmap == null || bitmap.isRecycled()){
				tmpKeys.add(key);
			}else{
				AtomicInteger cnt = referenceCounts.get(bitmap);
				// For example, a cached bitmap that a caller also passed to addReference has count
				// 2 and is kept; at count 1 it is evicted.
				if(cnt==null || cnt.get() <= 1){
					tmpKeys.add(key);
				}
			}
		}
	
		int reducecount = 0;
		for(String key:tmpKeys){
			removeCache(key);
			reducecount ++;
		}
	
		AspLog.i("BitmapReference", new StringBuilder().append("reduceCache reducecount=").append(reducecount).append(",spacesize=").append(maxCacheSize-cacheSize).toString());
	}

	
	public static void addReference(Bitmap bitmap)
	{
		if (bitmap != null)
		{
			AtomicInteger count = referenceCounts.get(bitmap);
			if (count == null)
			{
				count = new AtomicInteger(0);
				referenceCounts.put(bitmap, count);
			}
			count.addAndGet(1);
		}
	}

	/**
	 * After the last reference is dropped, this also sweeps the cache for entries whose bitmaps
	 * are recycled or unreferenced.
	 */
	public static int releaseRefenece(Bitmap bitmap)
	{
		return releaseBitmapReference(bitmap, true);		
	}

	public static int getReference(Bitmap bitmap)
	{
		int count = 0;
		if(bitmap == null)
		{
			return count;
		}
		AtomicInteger c = referenceCounts.get(bitmap);
		if(c != null)
			count = c.get();
		return count;
	}
	
	private static int releaseBitmapReference(Bitmap bitmap, boolean usecache)
	{
		int count = 0;
		if (bitmap != null)
		{
			AtomicInteger c = referenceCounts.get(bitmap);
			if (c != null)
			{
				// A bitmap that was never counted has no entry, so count stays 0 and the bitmap is
				// recycled at once.
				count = c.decrementAndGet();
			}
			if (count > 0)
			{
				// still referenced
			}
			else
			{
				referenceCounts.remove(bitmap);
				if (!bitmap.isRecycled())
				{
					bitmap.recycle();
				}
					
				// This sweep evicts only at count <= 0, unlike reduceCache's <= 1, so entries
				// still held by the cache keep their place.
				if(usecache){
					List<String> tmpKeys = new ArrayList<String>();
					for(String key:cacheKeys){
						Bitmap bm = bitmapCache.get(key);
						
						if(bm == null || bm.isRecycled()){
							tmpKeys.add(key);
						}else{
							AtomicInteger cnt = referenceCounts.get(bm);
							if(cnt==null || cnt.get() <= 0){
								tmpKeys.add(key);
							}
						}
					}
				
					int reducecount = 0;
					for(String key:tmpKeys){
						removeCache(key);
						reducecount ++;
					}
					
					AspLog.i("BitmapReference", new StringBuilder().append("reduceNoReferences reducecount=").append(reducecount).append(",spacesize=").append(maxCacheSize-cacheSize).toString());
				}
			}

			AspLog.i("BitmapReference", new StringBuilder().append("releaseRefenece recycle bitmap=").append(bitmap)
					.append(",refcount=").append(count).toString());
		}

		return count;
	}

	
	public static void addReference(RecycledAnimationDrawable drawable)
	{
		if (drawable != null)
		{
			AtomicInteger count = drawableReferenceCounts.get(drawable);
			if (count == null)
			{
				count = new AtomicInteger(0);
				drawableReferenceCounts.put(drawable, count);
			}
			count.addAndGet(1);
		}
	}
	
	/**
	 * An untracked drawable is recycled immediately, the same as a bitmap with no count.
	 */
	public static int releaseRefenece(RecycledAnimationDrawable drawable)
	{
		int count = 0;
		if (drawable != null)
		{
			AtomicInteger c = drawableReferenceCounts.get(drawable);
			if (c != null)
			{
				count = c.decrementAndGet();
			}
			else
			{
				count = 0;
			}
			if (count > 0)
			{
				// still referenced
			}
			else
			{
				drawableReferenceCounts.remove(drawable);
				drawable.recycle();

				AspLog.i("BitmapReference", new StringBuilder().append("releaseRefenece recycle drawable=")
						.append(drawable).toString());
			}
		}

		return count;
	}

	
}
