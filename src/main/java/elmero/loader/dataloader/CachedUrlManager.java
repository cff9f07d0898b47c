/*
 * Process-wide URL cache that stores each cached page as a file in the app cache dir's loader
 * folder and records url, expiry and file name through CachedUrlDao. Lookups treat a record as a
 * hit only while unexpired, and findUrl also needs a non-empty file. Updates first remove the old
 * record and its files, then either register a file the caller supplies or queue a
 * CachedUrlSaveTask to write text content. Bulk deletions drop DAO records at once and delete the
 * files on a ThreadUtil worker.
 */
package elmero.loader.dataloader;

import android.content.Context;

import java.io.File;
import java.util.Vector;

import elmero.loader.db.CachedUrlDao;
import elmero.loader.db.CachedUrlItem;
import elmero.util.AspLog;
import elmero.util.FileUtil;
import elmero.util.MMURLDecoder;
import elmero.util.ThreadUtil;

/**
 * 缓存管理者
 * 
 * 
 */
public class CachedUrlManager implements ICachedUrlManager {
	/**
	 * Created once by the first getDefault call; later contexts are ignored.
	 */
	private static CachedUrlManager instance = null;
	private Context appContext = null;

	/** 缓存地址路径: 缓存目录/loader/ **/
	String cacheDir = null;
	/**
	 * Stays null if directory or DAO setup throws, which the reset and delete methods check for.
	 */
	CachedUrlDao cacheDao = null;

	/** Single Instance **/
	private CachedUrlManager(final Context context) {
		appContext = context.getApplicationContext();
		try {
			// cacheDir ends with "/" after this, so stored relative names can simply be appended.
			cacheDir = context.getCacheDir() + "/loader";
			makeDirs(cacheDir);
			cacheDir += "/";
			cacheDao = CachedUrlDao.getInstance(appContext, cacheDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so concurrent first calls cannot build two instances.
	 */
	public synchronized static CachedUrlManager getDefault(final Context context) {
		if (instance == null) {
			instance = new CachedUrlManager(context);
		}
		return instance;
	}

	@Override
	public void updateCache(final String urlstr, final long livetime, final String content) {
		String url;
		try {
			// URLs are keyed in decoded form; if decoding throws, the trimmed raw string is used
			// instead.
			url = MMURLDecoder.decode(urlstr);
		} catch (Exception e) {
			url = urlstr.trim();
		}

		//remove old disk file
		CachedUrlItem item = findUrl(url);
		// findUrl misses expired or empty entries, so their stale files are not removed by this
		// step.
		if (item != null) {
			File oldf = new File(item.mFileName);
			if (oldf != null && oldf.exists()) {
				oldf.delete();
			}

			final Vector<String> files = cacheDao.delCache(url);
			if (files != null) {
				for (String file : files) {
					FileUtil.deleteFile(file, cacheDir);
				}
			}
		}
		if (url != null && content != null) {
			try {
				// The write and DAO registration happen later on a worker thread, so a lookup
				// right after this call can still miss.
				ThreadUtil.queueWork(new CachedUrlSaveTask(this, url, content, livetime));
			} catch (Exception e) {
				try {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	@Override
	public void updateCache(final String urlstr, final String fileName, final long livetime) {
		String url;
		try {
			url = MMURLDecoder.decode(urlstr);
		} catch (Exception e) {
			url = urlstr.trim();
		}

		//remove old disk file
		CachedUrlItem item = findUrl(url);
		if (item != null) {
			File oldf = new File(item.mFileName);
			// The old file is kept when it is the very file being registered, so re-registering a
			// fresh download does not delete it.
			if (oldf != null && oldf.exists() && !fileName.equals(item.mFileName)) {
				oldf.delete();
				AspLog.v("CachedUrlManager", "delete file: " + item.mFileName);
			}

			final Vector<String> files = cacheDao.delCache(url);
			if (files != null) {
				for (String file : files) {
					if (!file.equals(fileName)) {
						FileUtil.deleteFile(file, cacheDir);
					}
				}
			}
		}
		AspLog.w("CachedUrlManager", "updateCache url=" + url + " filename=" + fileName);
		// livetime is in seconds; for example 60 gives an expiry of now + 60000 ms.
		cacheDao.addCache(url, livetime * 1000 + System.currentTimeMillis(), fileName);
	}

	@Override
	public CachedUrlItem findUrlNotCheckExist(String url) {
		CachedUrlItem item = null;
		String[] urlinfo = cacheDao.getCache(url);
		if (urlinfo != null) {
			item = new CachedUrlItem();
			item.mUrl = urlinfo[0];
			item.mExpiredTime = Long.parseLong(urlinfo[1]);
			// Stored names starting with '/' are absolute paths; other names are relative to
			// cacheDir.
			if (urlinfo[2].indexOf('/') == 0) {
				item.mFileName = urlinfo[2]; /** 已保存全路径的情况 **/
			} else {
				item.mFileName = cacheDir + urlinfo[2];
			}
			// Expiry is checked here, so an expired record acts as a miss even before
			// clearExpiredCache removes it.
			if (item.mExpiredTime < System.currentTimeMillis()) {
				item = null;
			}
		}
		return item;
	}

	@Override
	public CachedUrlItem findUrl(String url) {
		CachedUrlItem item = findUrlNotCheckExist(url);
		if (item != null) {
			File fi = new File(item.mFileName);
			// A zero-length file is treated like a missing one, covering partly written downloads.
			if (!fi.exists() || fi.length() == 0) {
				item = null;
			}
		}
		return item;
	}

	@Override
	public void resetAll() {
		if (cacheDao != null) {
			cacheDao.resetCache();
			// Only regular files directly in cacheDir are removed; subdirectories are left in
			// place.
			File dir = new File(cacheDir);
			File[] files = dir.listFiles();
			if (files != null) {
				for (File sub : files) {
					if (sub.isFile()) {
						sub.delete();
					}
				}
			}
		}
	}

	@Override
	public void clearExpiredCache() {
		if (cacheDao != null) {
			final Vector<String> files = cacheDao.resetCache(System.currentTimeMillis());
			deleteFiles(files);
		}
	}

	
	@Override
	public void delCache(String url) {
	    //在线程池中删除缓存文件
	    if (cacheDao != null) {
	        final Vector<String> files = cacheDao.delCache(url);
	        deleteFiles(files);
	    }
	}
	
	@Override
	public void delExpiredCache(String prefixOfUrl) {
		if (cacheDao != null) {
			final Vector<String> files = cacheDao.delExpiredCache(prefixOfUrl);
			int count = 0;
			if(files != null){
				count = files.size();
			}
			AspLog.i("CachedUrlManager", "delExpiredCache needfiles count=" + count);
			deleteFiles(files);
		}
	}
	
	/**
	 * Null or empty lists return at once, so no worker task is queued for nothing.
	 */
	private void deleteFiles(final Vector<String> files){
		int count = 0;
		if(files != null){
			count = files.size();
		}
		if(count == 0){
			return;
		}
		
		ThreadUtil.queueWork(new Runnable() {
			@Override
			public void run() {
				int count = files.size();
				for (int i = 0 ; i < count ; i++) {
					final String file = files.get(i);
					FileUtil.deleteFile(file, cacheDir);
				}
			}
		});
	}

	/**
	 * Returns true only when it made the directory; an existing directory gives false, and the
	 * constructor ignores the result.
	 */
	private static boolean makeDirs(final String dir) {
		boolean bRet = false;
		try {
			File fileDir = new File(dir);
			if (!fileDir.exists()) {
				try {
					// create it
					bRet = fileDir.mkdirs();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}
}
