/*
 * Maps a download record and its app item onto a DownView button. It derives an effective download
 * state, takes the button label from the package manager, and computes a progress fraction.
 * getDownloadStatus promotes unknown, deleted or finished downloads to installed when the package
 * manager reports the "打开" (open) label. setProgressLayout uses that state to choose between
 * hiding the bar and showing downloaded offset over total length. All state is static, and the
 * table of states that get a computed fraction is filled once when the class loads.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.pkgmgr.PkgMgr;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.DownView;

import elmero.download.DownloadProgressData;
import elmero.download.db.DownloadField;

public class GameDownViewHelper {

	/**
	 * Lookups use a default of 0, so any state not put here gets no computed fraction.
	 */
	protected static SparseIntArray mDispProgressDownloadStatus = new SparseIntArray(8);

	static {
		setDispProgressDownloadStatus(DownloadField.START, true);
		setDispProgressDownloadStatus(DownloadField.ORDER, true);
		setDispProgressDownloadStatus(DownloadField.PAUSE, true);
		setDispProgressDownloadStatus(DownloadField.WAIT, true);
		setDispProgressDownloadStatus(DownloadField.WAIT_FOR_WIFI, true);
		setDispProgressDownloadStatus(DownloadField.STOP, true);
		setDispProgressDownloadStatus(DownloadField.ERROR, true);
		setDispProgressDownloadStatus(DownloadField.ORDER_FAIL, true);
	}

	private static void setDispProgressDownloadStatus(int downloadStatus, boolean isDisp){
		// Stored as 1 or 0 because SparseIntArray holds ints.
		mDispProgressDownloadStatus.put(downloadStatus, isDisp ? 1 : 0);
	}

	public static void setDownloadView(FrameLayout frameLayout, DownloadProgressData downloadProgressData, Item item) {
		// A null download record gives a null status, so the method leaves the frame and button
		// untouched; the label prefers the item's data over the record's.
		Integer downloadStatus = getDownloadStatus(downloadProgressData);
		String actionName = getAppStatus(item, downloadProgressData);
		if (downloadStatus != null) {
			long downloadOffset = downloadProgressData.mDownloadOffset;
			DownView downloadView = (DownView) frameLayout.findViewById(R.id.download_btn);
			downloadView.setItemState(downloadStatus, actionName, downloadOffset, item);

			setProgressLayout(downloadView, downloadProgressData);
			frameLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置进度条信息
	 *
	 * @param downloadView
	 * @param downloadProgressData
	 */
	public static void setProgressLayout(DownView downloadView, DownloadProgressData downloadProgressData) {
		Integer downloadStatus = getDownloadStatus(downloadProgressData);
		if (downloadStatus != null) {
			// -1 means no fraction was computed; updateProgressViews hides the bar for any value
			// not above 0.
			float progress = -1;
			if (mDispProgressDownloadStatus.get(downloadStatus, 0) == 1) {
				progress = clacProgress(downloadProgressData);
			}
			// A state listed in neither group leaves the progress view as it was.
			switch (downloadStatus) {
				case DownloadField.UNKOWN:
				case DownloadField.END:
				case DownloadField.INSTALLED:
				case DownloadField.DELETED:
				case DownloadField.ORDER_FAIL:
				case DownloadField.ASSEMBLING:
				case DownloadField.VERIFYING:
				case DownloadField.INSTALLING:
				case DownloadField.ERROR:
					downloadView.showProgress(false);
					break;
				case DownloadField.WAIT:
				case DownloadField.STOP:
				case DownloadField.START:
				case DownloadField.PAUSE:
				case DownloadField.ORDER:
				case DownloadField.WAIT_FOR_WIFI:
					updateProgressViews(downloadView, progress);
					break;
			}
		}
	}

	protected static void updateProgressViews(DownView downloadView, float progress){
		// Progress of 0, such as nothing downloaded yet or offset equal to length, hides the bar
		// just like -1.
		boolean isDisp = Float.compare(progress, 0) > 0;
		if(isDisp){
			downloadView.setProgress(progress);
			downloadView.showProgress(true);
		}else{
			downloadView.showProgress(false);
		}
	}

	private static float clacProgress(DownloadProgressData downloadProgressData) {
		// Offset 250 with length 1000 gives 0.25; an offset equal to the length, or a length of 0
		// from getAppSize, gives 0.
		long downoffset = (downloadProgressData == null ? 0 : downloadProgressData.mDownloadOffset), totalLen = getAppSize(downloadProgressData);
		if (downoffset > 0 && downoffset < totalLen) {
			return (float) downoffset / totalLen;
		}
		return 0;
	}

	/**
	 * 获取软件大小
	 */
	public static long getAppSize(DownloadProgressData downloadProgressData) {
		// The length counts only once some bytes are downloaded and it is not smaller than the
		// offset; otherwise the size is 0.
		return (downloadProgressData != null && downloadProgressData.mDownloadOffset > 0 && downloadProgressData.mDownloadLength >= downloadProgressData.mDownloadOffset) ? downloadProgressData.mDownloadLength
				: 0;
	}

	/**
	 * 获取软件大小
	 */
	public static long getAppSize(Item item) {
		return (item != null && item.datasize > 0) ? item.datasize : 0;
	}

	/**
	 * 获取按钮名称
	 */
	public static String getAppStatus(Item item, DownloadProgressData downloadProgressData) {
		// A non-null item takes precedence, so an item with an empty appuid yields "未知" even when
		// the record carries a package name; the record path passes an empty version name.
		String title = "未知";
		if(item != null){
			title = TextUtils.isEmpty(item.appuid) ? "未知" :  PkgMgr.getAppStatus(item.appuid, item.version, item.versionname);
		}else if (downloadProgressData != null) {
			title = TextUtils.isEmpty(downloadProgressData.mPkgName) ?  "未知" : PkgMgr.getAppStatus(downloadProgressData.mPkgName, downloadProgressData.mVersionCode, "");
		}

		return title;
	}

	/**
	 * 格式化文件大小
	 *
	 * @param size
	 * @return
	 */
	public static String formatDataSize(long size) {
		return Utils.getFormatUnitSize(size, 0);
	}

	private static Integer getDownloadStatus(DownloadProgressData downloadProgressData) {
		// Stays null without a record, which callers take as the signal to leave the view alone.
		Integer downloadStatus = null;
		if(downloadProgressData != null){
			downloadStatus = downloadProgressData.mItemState;
			// For unknown or deleted records the package manager decides: an openable app is
			// treated as installed.
			if (requiresGetApkInfoFromPm(downloadProgressData, downloadStatus)) {
				String actionName = getAppStatus(null, downloadProgressData);
				if (("打开".equals(actionName))) {
					downloadStatus = DownloadField.INSTALLED;
				}
			} else { // 状态为 4 且应用已可打开时，同样按 5 处理
				if (downloadStatus == DownloadField.END) {
					String status = getAppStatus(null, downloadProgressData);
					if ("打开".equals(status)) {
						downloadStatus = DownloadField.INSTALLED;
					}
				}
			}
		}

		return downloadStatus;
	}

	private static boolean requiresGetApkInfoFromPm(DownloadProgressData downloadProgressData, Integer downloadStatus) {
		// True only for a non-null record whose state is unknown or deleted.
		return downloadProgressData != null && (downloadStatus == DownloadField.UNKOWN || downloadStatus == DownloadField.DELETED);
	}
}
