/*
 * Gathers local device data and fetches personalized recommendations. Audio files come from
 * MediaStore queries or from a recursive walk of external storage, run on a background thread,
 * that fills a shared static list. Installed apps are filtered by system or storage flags.
 * Directory and file rescans are requested through media scanner broadcasts. The upload result,
 * local data strings and a show flag are kept in one encrypted multi-process preferences file.
 * getRecommendsLike sends a recommendation request through DataLoader, and its parser reports to a
 * listener and posts the parsed result on EventBus.
 */
package cn.zendarel.miguhui.customization.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;

import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.customization.datamodule.CustomizationInfo;
import cn.zendarel.miguhui.customization.datamodule.CustomizationRecommendParameter;
import cn.zendarel.miguhui.customization.datamodule.IHandleCustomizationRecommendResult;
import cn.zendarel.miguhui.util.UriBuilder;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.message.BasicNameValuePair;

import elmero.eventbus.EventBus;
import elmero.loader.dataloader.DataLoader;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.cypher.CryptSharedPreferences;

public class CustomizatonUtil {
	/**
	 * These keys and UPLOAD_FILE and B_SHOW_CUSTOM_LIST are all stored in the single PREF_NAME
	 * preferences file.
	 */
	private static final String LOCAL_DATA_MEDIA = "locadatamedia";
	private static final String LOCAL_DATA_APPINFO = "locadataappinfo";
	private static final String PREF_NAME = "cn.zendarel.miguhui.scan.file";

	private static final String UPLOAD_FILE = "uploadfileid";
	private static final String B_SHOW_CUSTOM_LIST = "bshowcustomlist";
	/**
	 * Reassigned on every queryFilterAppInfo call.
	 */
	private static PackageManager pm;
	/**
	 * searchMp3Infos adds to this list and returns it, and never clears it; ScanSDFile clears it
	 * before each walk, so results from repeated direct calls pile up.
	 */
	static List<String> list = new ArrayList<String>();
	private static final Uri QUERY_SONG_URI = Media.EXTERNAL_CONTENT_URI;
	/**
	 * Returned by getUploadFileRet when no upload result has been stored.
	 */
	private static final int DEFAULT_ID = -1;
	/**
	 * Of these columns, parseSongCursor reads only TITLE, ARTIST and DATA.
	 */
	private static final String[] SONG_PROJECTION = new String[]{
		Media._ID,
		Media.TITLE,
		Media.DATA,
		Media.ALBUM_ID,
		Media.SIZE,
		Media.ALBUM,
		Media.ARTIST,
		Media.ARTIST_ID,
		Media.DURATION
	};
	public static final String ACTION_MEDIA_SCANNER_SCAN_DIR = "android.intent.action.MEDIA_SCANNER_SCAN_DIR";

	/**
	 * The null projection returns every column, so IS_MUSIC can be read. Rows whose IS_MUSIC is 0
	 * are skipped. A null cursor gives an empty list. Each kept row becomes a map keyed "id",
	 * "title", "artist", "album", "albumid", "duration", "size", "url" and "isMusic".
	 */
	static public List<HashMap<String, Object>> getMp3Infos(Context context) {
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
				null);
		List<HashMap<String, Object>> mp3Infos = new ArrayList<HashMap<String, Object>>();
		if (cursor == null) {
			return mp3Infos;
		}
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			HashMap<String, Object> map = new HashMap<String, Object>();
			long id = cursor.getLong(cursor
					.getColumnIndex(MediaStore.Audio.Media._ID));// 音乐id
			String title = cursor.getString((cursor
					.getColumnIndex(MediaStore.Audio.Media.TITLE)));// 音乐标题
			String artist = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.ARTIST));// 艺术家
			String album = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.ALBUM));// 专辑
			long albumId = cursor.getLong(cursor
					.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));// 专辑id
			long duration = cursor.getLong(cursor
					.getColumnIndex(MediaStore.Audio.Media.DURATION));// 时长
			long size = cursor.getLong(cursor
					.getColumnIndex(MediaStore.Audio.Media.SIZE)); // 文件大小
			String url = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.DATA)); // 路径
			int isMusic = cursor.getInt(cursor
					.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));// 判断是否为音乐
			if (isMusic != 0) { // 只把音乐添加到集合当中
				map.put("id", id);
				map.put("title", title);
				map.put("artist", artist);
				map.put("album", album);
				map.put("albumid", albumId);
				map.put("duration", duration);
				map.put("size", size);
				map.put("url", url);
				map.put("isMusic", isMusic);
				mp3Infos.add(map);
			}
		}
		cursor.close();

		return mp3Infos;
	}

	/**
	 * 扫描SD卡上所有媒体文件
	 * 
	 * @param f
	 *            路径，建议使用sd卡根目录
	 */
	public static List<String> searchMp3Infos(File f, String[] MUSIC_SUFFIX) {
		// The suffix match uses endsWith, so it is case-sensitive and ".mp3" and ".MP3" are
		// separate entries. The loop stops at the first match, so a file is added once per walk. A
		// directory whose listFiles returns null is skipped.
		String[] suffix = MUSIC_SUFFIX;// 音频文件后缀格式
		if (f != null) {
			if (!f.isDirectory()) {// 不是文件夹，是文件
				String name = f.getAbsolutePath();
				// 文件格式
				for (int i = 0; i < suffix.length; i++) {
					if (name.endsWith(suffix[i])) {
						list.add(name);
						break;
					}
				}
			} else {// 是文件夹
				File[] files = f.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						searchMp3Infos(files[i], MUSIC_SUFFIX);
					}
				}
			}
		}
		return list;
	}

	/**
	 * 媒体文件扫描回调接口
	 */
	public interface ScanCallBack {
		void onScanSuccess(List<String> data);
	}

	public interface ScanFinishCallBack {
		void onCallBack(int state);
	}

	/**
	 * 扫描媒体数据接口
	 */
	public static void ScanSDFile(Context context,
			final ScanCallBack scanCallBack) {
		// If storage is not mounted, no thread starts and the callback is never called.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The callback runs on this background thread, not the UI thread; any exception during
			// the walk is swallowed and the callback is then not called.
			new Thread() {
				@Override
				public void run() {
					try {
						String[] MUSIC_SUFFIX = { ".mp3", ".MP3", ".mp4",
								".avi", ".rmvb", "mov" };// 媒体格式数组
						File sdcard = new File(Environment
								.getExternalStorageDirectory().toString());
						// Clearing first makes the list hold only this scan's paths.
						list.clear();
						scanCallBack.onScanSuccess(CustomizatonUtil
								.searchMp3Infos(sdcard, MUSIC_SUFFIX));
					} catch (Exception e) {
					}
				}
			}.start();
		}

	}

	/**
	 * 获取歌曲信息
	 */
	public static List<MediaInfo> querySongInfos(Context context) {
		// Rows come back ordered by MediaStore's title sort key.
		Cursor cursor = context.getContentResolver().query(QUERY_SONG_URI,
				SONG_PROJECTION, null, null, Media.TITLE_KEY);
		return parseSongCursor(cursor);
	}

	/**
	 * A null cursor gives null here, unlike the empty list from getMp3Infos.
	 */
	private static List<MediaInfo> parseSongCursor(Cursor cursor) {
		List<MediaInfo> mediaInfos = new ArrayList<MediaInfo>();
		if (null != cursor) {
			while (cursor.moveToNext()) {
				MediaInfo media = new MediaInfo();
				media.setName(cursor.getString(cursor
						.getColumnIndex(Media.TITLE)));
				media.setPerformer(cursor.getString(cursor
						.getColumnIndex(Media.ARTIST)));
				String dataUrl = cursor.getString(cursor
						.getColumnIndex(Media.DATA));
				// The format is the text after the last dot. For example, "/sdcard/a/song.mp3"
				// gives "mp3"; with no dot, lastIndexOf returns -1 and the whole path is kept.
				media.setFormat(dataUrl.substring(
						dataUrl.lastIndexOf(".") + 1, dataUrl.length()));
				mediaInfos.add(media);
			}

		} else {
			mediaInfos = null;
		}
		return mediaInfos;
	}

	public static final int FILTER_ALL_APP = 0;// 所有应用程序
	public static final int FILTER_SYSTEM_APP = 1;// 系统程序
	public static final int FILTER_THIRD_APP = 2;// 第三方应用程序
	public static final int FILTER_SDCARD_APP = 3;// 可安装在外部存储设备的应用程序

	/**
	 * 通过flag 查询 应用程序
	 */
	public static List<AppInfo> queryFilterAppInfo(Context context, int flag) {
		pm = context.getPackageManager();
		// 查询所有已经安装的应用程序
		List<ApplicationInfo> listAppcations = pm
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		// 排序
		Collections.sort(listAppcations,
				new ApplicationInfo.DisplayNameComparator(pm));
		List<AppInfo> appInfos = new ArrayList<AppInfo>();
		switch (flag) {
		case FILTER_ALL_APP:
			appInfos.clear();
			for (ApplicationInfo app : listAppcations) {
				appInfos.add(getAppInfo(app, pm));
			}
			break;
		case FILTER_SYSTEM_APP:
			appInfos.clear();
			for (ApplicationInfo app : listAppcations) {
				if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {// 系统应用
					appInfos.add(getAppInfo(app, pm));
				}
			}
			break;
		case FILTER_THIRD_APP:
			appInfos.clear();
			for (ApplicationInfo app : listAppcations) {
				if ((app.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {// 第三方应用
					appInfos.add(getAppInfo(app, pm));
				} else if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {// 已经更新的系统应用
					appInfos.add(getAppInfo(app, pm));
				}
			}
			break;
		case FILTER_SDCARD_APP:
			appInfos.clear();
			for (ApplicationInfo app : listAppcations) {
				if ((app.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {// 可保存在外部设备的程序
					appInfos.add(getAppInfo(app, pm));
				}
			}
			break;
		default:
			appInfos = null;
			break;
		}

		return appInfos;
	}

	/**
	 * Only the display label and the package name are copied.
	 */
	private static AppInfo getAppInfo(ApplicationInfo app, PackageManager pm) {
		AppInfo appInfo = new AppInfo();
		appInfo.setAppname(app.loadLabel(pm).toString());
		appInfo.setPkgName(app.packageName);
		return appInfo;
	}

	/**
	 * Unlike the other helpers this is an instance method, so it needs a CustomizatonUtil object.
	 */
	public AudioManager getAudioManager(Context context) {
		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		return mAudioManager;
	}

	/**
	 * 扫描指定目录，可以是媒体标签的目录
	 * 
	 * @param dirPath
	 *            指定目录
	 */
	public static void scanDirAsync(Context context, String dirPath) {
		// Broadcasts a scan request for the directory as a file URI; no result comes back to the
		// caller.
		Intent scanIntent = new Intent(ACTION_MEDIA_SCANNER_SCAN_DIR);
		scanIntent.setData(Uri.fromFile(new File(dirPath)));
		context.sendBroadcast(scanIntent);
	}

	/**
	 * 扫描外部存储根目录
	 */
	public static void fileScan(Context context){
		Uri dataUrl = Uri.parse("file://" + Environment.getExternalStorageDirectory());
		Intent intent_media_scanner_file = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,dataUrl);
		context.sendBroadcast(intent_media_scanner_file);
	}

	/**
	 * Every accessor here opens the same encrypted preferences in multi-process mode; commit
	 * writes synchronously.
	 */
	public static void setUploadFileRet(Context context, int ret) {
		SharedPreferences settings = CryptSharedPreferences
				.getSharedPreferences(context, PREF_NAME,
						Utils.getMODE_MULTI_PROCESS());
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(UPLOAD_FILE, ret);
		editor.commit();
	}

	public static int getUploadFileRet(Context context) {
		SharedPreferences settings = CryptSharedPreferences
				.getSharedPreferences(context, PREF_NAME,
						Utils.getMODE_MULTI_PROCESS());
		return settings.getInt(UPLOAD_FILE, DEFAULT_ID);
	}

	public static void setLocalData(Context context, String appInfo,
			String media) {
		SharedPreferences settings = CryptSharedPreferences
				.getSharedPreferences(context, PREF_NAME,
						Utils.getMODE_MULTI_PROCESS());
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(LOCAL_DATA_APPINFO, appInfo);
		editor.putString(LOCAL_DATA_MEDIA, media);
		editor.commit();
	}

	/**
	 * Index 0 holds the app info string and index 1 the media string; each is "" when never
	 * stored.
	 */
	public static String[] getLocalDataApp(Context context) {
		SharedPreferences settings = CryptSharedPreferences
				.getSharedPreferences(context, PREF_NAME,
						Utils.getMODE_MULTI_PROCESS());
		String[] data = new String[2];
		data[0] = settings.getString(LOCAL_DATA_APPINFO, "");
		data[1] = settings.getString(LOCAL_DATA_MEDIA, "");
		return data;
	}

	/**
	 * The argument is stored under B_SHOW_CUSTOM_LIST as given, and the getter returns false when
	 * no value exists.
	 */
	public static void setIsNeedShowCustomList(Context context,
			boolean bnotshowtip) {
		SharedPreferences settings = CryptSharedPreferences
				.getSharedPreferences(context, PREF_NAME,
						Utils.getMODE_MULTI_PROCESS());
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(B_SHOW_CUSTOM_LIST, bnotshowtip);
		editor.commit();
	}

	public static boolean getIsNeedShowCustomList(Context context) {
		SharedPreferences settings = CryptSharedPreferences
				.getSharedPreferences(context, PREF_NAME,
						Utils.getMODE_MULTI_PROCESS());

		return settings.getBoolean(B_SHOW_CUSTOM_LIST, false);
	}

	/**
	 * requstid推荐个性化标签数据
	 */
	public static final String REQUESTID_RECOMMENDS = "recommend_new_v1";

	/**
	 * 个性化推荐数据获取接口
	 * 
	 */
	public static void getRecommendsLike(final Context context,
			CustomizationRecommendParameter request,
			IHandleCustomizationRecommendResult listener) {
		// With a null request nothing is sent and the listener is never called.
		if (request != null) {

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("requestid",
					REQUESTID_RECOMMENDS));

			// The optional fields are added only when non-empty, while requestid is always sent.
			if (!TextUtils.isEmpty(request.programid)) {
				params.add(new BasicNameValuePair("programid",
						request.programid));
			}
			if (!TextUtils.isEmpty(request.contentid)) {
				params.add(new BasicNameValuePair("contentid",
						request.contentid));
			}
			if (!TextUtils.isEmpty(request.type)) {
				params.add(new BasicNameValuePair("type", request.type));
			}

			// In debug mode the page size is raised to 1000 rows.
			if(MiguApplication.isDebugMode(context)){
				params.add(new BasicNameValuePair(
						"pagerows", String.valueOf(1000)));
			}
				
			Uri uri = UriBuilder.buildPPSUri(context, params);
			// The request is sent with no body, and the parser below handles the response and the
			// listener calls.
			DataLoader.getDefault(context).loadUrl(uri.toString(), (HttpEntity) null,
					MiguApplication.getDefaultHttpHeaderMaker(context),
					new CustomizationRecommendDataParser(context, request,
							listener));
		}
	}

	/**
	 * Keeps the request so it can be attached to the parsed result as mObject.
	 */
	private static class CustomizationRecommendDataParser extends
			JsonBaseParser {
		private Context mContext;
		private IHandleCustomizationRecommendResult mListener;
		private CustomizationRecommendParameter mRequest;

		public CustomizationRecommendDataParser(Context context,
				CustomizationRecommendParameter request,
				IHandleCustomizationRecommendResult listener) {
			super(context);
			mContext = context;
			mRequest = request;
			mListener = listener;
		}

		@Override
		protected boolean parseJsonData(JsonObjectReader in, String jsonData,
				boolean icache) throws UniformErrorException {
			if (in == null) {
				if (mListener != null) {
					mListener.onGetFailure("request no json data return");
				}
			}
			try {
				CustomizationInfo customInfo = new CustomizationInfo();
				customInfo.mObject = mRequest;
				in.readObject(customInfo);

				// Success needs a non-null items list: the listener gets the result first, then
				// the same object is posted on EventBus, and true is returned.
				if (customInfo != null && customInfo.items != null) {
					if (mListener != null) {
						mListener.onGetSuccess(customInfo);
					}

					EventBus.postEvent(customInfo);
				} else {
					if (mListener != null) {
						mListener.onGetFailure("request no json data return");
					}
					return false;
				}
				return true;
			} catch (Exception e) {
			}
			// Reached after any exception during parsing; it reports failure and returns false.
			if (mListener != null) {
				mListener.onGetFailure("request no json data return");
			}
			return false;
		}
	}

	/**
	 * A callback must be set before this receiver gets an intent. It reports 1 when the media
	 * scanner starts and 2 when it finishes, and ignores every other action.
	 */
	public static class ScanSdReceiver extends BroadcastReceiver {
		private ScanFinishCallBack mScanCallBack;

		public void setScanCallBack(ScanFinishCallBack mScanCallBack) {
			this.mScanCallBack = mScanCallBack;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(strAction)) {
				mScanCallBack.onCallBack(1);
			} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(strAction)) {
				mScanCallBack.onCallBack(2);
			}
		}
	}
}
