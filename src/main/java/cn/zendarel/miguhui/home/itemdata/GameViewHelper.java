/*
 * Renders a game item's download state into Android views: a status text, an action button (an
 * icon plus an optional label) and a progress bar. Each public setDownloadView entry first
 * resolves an effective status through getDownloadStatus. That step promotes UNKOWN, DELETED or
 * END to INSTALLED when the package manager reports "打开". The entry then drives setActionLayout
 * for the button and setProgressLayout for the bar, and builds the coloured text spans itself. The
 * only shared state is the static table mDispProgressDownloadStatus, filled once in the static
 * block, which decides which statuses get a computed progress fraction.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.pkgmgr.PkgMgr;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.RoundRectProgressBar;

import elmero.download.DownloadProgressData;
import elmero.download.db.DownloadField;

public class GameViewHelper extends TypeViewHelper {
	
	/**应用进度栏和信息是否显示*/ 
	protected static SparseIntArray mDispProgressDownloadStatus = new SparseIntArray(8);
	
	 
	/**状态文字使用控件自身颜色的标记*/
	public static int Tag_SloganNormalColor = 1;
	

	
	static{
		// END, INSTALLED, UNKOWN, DELETED and the assembling, verifying and installing states are
		// not registered, so their progress stays -1 and secondary progress stays 0.
		setDispProgressDownloadStatus(DownloadField.START, true);
		setDispProgressDownloadStatus(DownloadField.ORDER, true);
		setDispProgressDownloadStatus(DownloadField.PAUSE, true);
		setDispProgressDownloadStatus(DownloadField.WAIT, true);
		setDispProgressDownloadStatus(DownloadField.WAIT_FOR_WIFI, true);
		setDispProgressDownloadStatus(DownloadField.STOP, true);
		setDispProgressDownloadStatus(DownloadField.ERROR, true);
		setDispProgressDownloadStatus(DownloadField.ORDER_FAIL, true);
	}
	
    private static void setDispProgressDownloadStatus(int status, boolean isDisp) {
        // SparseIntArray stores ints, so the flag is kept as 1 or 0.
        mDispProgressDownloadStatus.put(status, isDisp ? 1 : 0);
    }
	
    
    /**
     * Returns the total length only once some bytes are downloaded and the offset does not exceed
     * the total. For example, offset 0 gives 0 even when the length is known, and offset 600 with
     * length 500 also gives 0.
     */
    public static long getAppSize(DownloadProgressData item) {
        return item != null && item.mDownloadOffset > 0 && item.mDownloadLength >=  item.mDownloadOffset
                ? item.mDownloadLength 
                : 0;
    }

    /**
     * The catalogue size from the Item; a null Item or a non-positive size gives 0.
     */
    private static long getAppSize(Item item) {
        return item != null && item.datasize > 0
                ? item.datasize 
                : 0;
    }
	/**
	 * Fraction of bytes downloaded, in the range 0 up to but not including 1; for example, offset
	 * 250 of 1000 gives 0.25. An offset equal to the total yields 0, not 1. A zero total also
	 * yields 0 because of the getAppSize rule, so there is no division by zero.
	 */
	private static float clacProgress(DownloadProgressData item) {
		long nCurSize = item == null ? 0 : item.mDownloadOffset;
		long totalSize = getAppSize(item);
        return nCurSize > 0 && nCurSize < totalSize
                ? (float)nCurSize / totalSize 
                : 0;
	}
	

    
	/**
	 * 缓冲进度
	 * @param item
	 * @return
	 */
    private static float calcSecondaryProgress(DownloadProgressData item) {
        // Applies the same rule to mSavedLength for the secondary bar; for example, 400 saved of
        // 1000 gives 0.4.
        long nSavedSize = item == null ? 0 : item.mSavedLength;
        if (nSavedSize > 0) {
            long totalSize = getAppSize(item);
            return nSavedSize > 0 && nSavedSize < totalSize
                    ? (float)nSavedSize / totalSize 
                    : 0;
        }
        else {
            return 0;
        }
    }
	
	


	/**
	 * Prefers the Item's appuid, version and versionname. Otherwise it falls back to the record's
	 * package name and version code, with an empty version name. It returns "未知" when the chosen
	 * source has no package name. Callers compare the result with "打开" and "更新".
	 */
	private static String getAppStatus(Item appItem, DownloadProgressData downloadProgressData) {
		
		if(appItem != null){
			return TextUtils.isEmpty(appItem.appuid) ? "未知" : PkgMgr.getAppStatus(appItem.appuid, appItem.version, appItem.versionname);
		}else if(downloadProgressData != null){
			return TextUtils.isEmpty(downloadProgressData.mPkgName) ? "未知" : PkgMgr.getAppStatus(downloadProgressData.mPkgName, downloadProgressData.mVersionCode, "");
		}
		return "未知";
	}
	

	private static String formatDataSize(long dataSize) {
		// Formats a byte count with the helper's second argument set to 0; the download speed text
		// uses 1.
		return Utils.getFormatUnitSize(dataSize, 0);
	}


	/***
     * set download status view,brief=false
	 * 更改应用的下载状态
     */
	public static void setDownloadView(TextView infoView, FrameLayout actionLayout, RoundRectProgressBar actionPb, DownloadProgressData downloadProgressData, Item data) {
		// Delegates with brief set to false, so the text reads as downloaded size, then "/", then
		// total size.
		setDownloadView(infoView, actionLayout, actionPb, downloadProgressData, false, data);
	}
	 

	/**
	 * Builds the list-row status text. The button and the progress bar are updated before the
	 * text. The text is assembled from up to three coloured parts: txt_Status, then
	 * downloadStatusSpStr (only when brief is false), then the failure text shouci.
	 */
	public static void setDownloadView(TextView tv_downStatus, FrameLayout actionLayout, RoundRectProgressBar actionPb, DownloadProgressData downloadProgressData, boolean brief, Item data) {
		Integer downloadStatus = getDownloadStatus(downloadProgressData);
		String appStatus = getAppStatus(data, downloadProgressData);
		// A null status means a null record, so no view is touched. Past this point
		// downloadProgressData is known to be non-null.
		if(downloadStatus == null)
			return;
		//进度条
		setActionLayout(actionLayout, downloadStatus, appStatus);
		setProgressLayout(actionPb, downloadProgressData);
		
		long downloadBytes = downloadProgressData.mDownloadOffset;
		String downloadStatusBytesStr = formatDataSize(downloadBytes);
		// In full mode the downloaded part ends with "/", so that appending the total reads as
		// downloaded/total.
		if (!brief) {
			downloadStatusBytesStr += "/";
		}
		// The total comes from the Item, not the download record; a null Item formats a size of 0.
		String txt_Status = formatDataSize(getAppSize(data));
		Resources r = actionLayout.getResources();
		SpannableStringBuilder cmplx = new SpannableStringBuilder();
		String shouci;
		String downloadStatusSpStr;
		
		// For START, STOP, PAUSE and WAIT_FOR_WIFI, the downloaded bytes move into the first part
		// and the total moves into the second part. For UNKOWN, DELETED, END, INSTALLED and
		// INSTALLING, the first part stays the total size. The failure states show only the
		// failure text.
		switch (downloadStatus) {
		case DownloadField.UNKOWN:
		case DownloadField.DELETED:
			shouci = "";
			downloadStatusSpStr = "";
			break;
		case DownloadField.WAIT:
		case DownloadField.ORDER:
			txt_Status = r.getString(R.string.state_game_queued);
			shouci = "";
			downloadStatusSpStr = "";
			break;
		case DownloadField.STOP:
		case DownloadField.PAUSE:
		case DownloadField.WAIT_FOR_WIFI:
			downloadStatusSpStr = txt_Status;
			txt_Status = downloadStatusBytesStr;
			shouci = "";
			break;
		case DownloadField.START:
			downloadStatusSpStr = txt_Status;
			txt_Status = downloadStatusBytesStr;
			shouci = "";
			break;
		case DownloadField.END:
			shouci = "";
			downloadStatusSpStr = "";
			break;
		case DownloadField.INSTALLED:
			shouci = "";
			downloadStatusSpStr = "";
			break;
		case DownloadField.ORDER_FAIL:
		case DownloadField.ERROR: //下载失败
			// Brief and full layouts use different failure strings. txt_Status is cleared so that
			// only this text appears.
			shouci = r.getString(brief?R.string.state_game_failed_brief:R.string.state_game_failed);
			downloadStatusSpStr = "";
			txt_Status = "";
			break;
		case DownloadField.ASSEMBLING:
		case DownloadField.VERIFYING:
			txt_Status = r.getString(R.string.state_game_downloaded);
			shouci = "";
			downloadStatusSpStr = "";
			break;
		case DownloadField.INSTALLING:
			shouci = "";
			downloadStatusSpStr = "";
			break;
		// Any other status leaves all parts empty, so the view gets empty text.
		default:
			shouci = "";
			txt_Status = "";
			downloadStatusSpStr = "";
			break;
		}

		if (!TextUtils.isEmpty(txt_Status)) {
			SpannableString processActionSp = new SpannableString(txt_Status);
			boolean isTagNormalColor = false;
			// With no text view, this return also skips the remaining parts.
			if (tv_downStatus == null) {
				return;
			}
			if (tv_downStatus != null
					&& tv_downStatus.getTag() != null
					&& tv_downStatus.getTag().equals(Tag_SloganNormalColor)) {
				isTagNormalColor = true;
			}
			// Both branches apply the same colour rule: the view's colour for its current drawable
			// state when tagged, head_second_text_color otherwise.
			switch (downloadStatus) {
			case DownloadField.STOP:
			case DownloadField.START:
			case DownloadField.PAUSE:
			case DownloadField.WAIT_FOR_WIFI:
				if (isTagNormalColor) {
					// Resolves the colour for the view's current drawable state; 0x00 is the
					// fallback when no state in the list matches.
					int[] criticalState = tv_downStatus.getDrawableState();
					ColorStateList criticalStateColor = tv_downStatus
							.getTextColors();
					int color = criticalStateColor.getColorForState(
							criticalState, 0x00);
					// Exclusive at both ends, so text appended next to this span does not take on
					// its color.
					processActionSp.setSpan(
							new ForegroundColorSpan(color), 0,
							txt_Status.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					processActionSp.setSpan(
							new ForegroundColorSpan(r
									.getColor(R.color.head_second_text_color)),
							0, txt_Status.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				break;
			default:
				if (isTagNormalColor) {
					int[] criticalState = tv_downStatus.getDrawableState();
					ColorStateList criticalStateColor = tv_downStatus
							.getTextColors();
					int color = criticalStateColor.getColorForState(
							criticalState, 0x00);
					processActionSp.setSpan(
							new ForegroundColorSpan(color), 0,
							txt_Status.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					processActionSp.setSpan(
							new ForegroundColorSpan(r
									.getColor(R.color.head_second_text_color)),
							0, txt_Status.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				break;
			}
			cmplx.append(processActionSp);
		}
        
        // In brief mode the line ends after the first part, so the total is never shown.
        if (!brief && !TextUtils.isEmpty(downloadStatusSpStr)) {
            SpannableString totalSize = new SpannableString(downloadStatusSpStr); 
            totalSize.setSpan(new ForegroundColorSpan(r.getColor(R.color.action_game_default_normal)), 0, downloadStatusSpStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            cmplx.append(totalSize);
        }
        // The failure text is drawn in the retry colour.
        if (!TextUtils.isEmpty(shouci)) {
            SpannableString failedStatus = new SpannableString(shouci); 
            failedStatus.setSpan(new ForegroundColorSpan(r.getColor(R.color.action_game_retry_normal)), 0, shouci.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            cmplx.append(failedStatus);
        }
        // This check matters when txt_Status was empty, because the earlier null return is skipped
        // on that path.
        if (tv_downStatus != null) {
            tv_downStatus.setText(cmplx);
        }
    }

	
	
	/**
	 * Sets the bar colour by paused state, then scales both fractions to the bar's max. For
	 * example, max 100, progress 0.256 and secondary 0.4 give 26 and 40. A negative progress only
	 * resets the primary value to 0, leaving visibility and secondary progress as they were.
	 */
	protected static void updateProgressViews(RoundRectProgressBar actionPb, float progress, float secondaryProgress, boolean paused, Resources r) {
    	// The colour is set before the negative check, so even a reset bar takes the paused or
    	// default colour.
    	actionPb.setProgressColor(r.getColor(!paused ? R.color.action_game_progress_default : R.color.action_game_progress_pause ));
        if (Float.compare(progress, 0.0f) < 0) {
        	actionPb.setProgress(0); //清除进度条
        	return;
        } 
        actionPb.setVisibility(View.VISIBLE);
        int max = actionPb.getMax();
        actionPb.setProgress(Math.round(max * progress));
        actionPb.setSecondaryProgress(Math.round(max * secondaryProgress));
    }
	
	
	
	
	/**显示已下载大小/总大小，以及状态文字*/
	public static void setDownloadView(TextView downloadStatusSlogan,
			TextView clickAction, 
			FrameLayout actionLayout, 
			RoundRectProgressBar actionPb,
			DownloadProgressData downloadProgressData, boolean isInboxAttach) {
		// Fills separate slogan and action text views. When isInboxAttach is true, the action text
		// is hidden and setActionLayout is skipped, so the button keeps its previous state.
		Integer downloadStatus = getDownloadStatus(downloadProgressData);
		String appStaus = getAppStatus(null, downloadProgressData);
		if(downloadStatus == null)
			return;
		setProgressLayout(actionPb, downloadProgressData);

		long downloadBytes = downloadProgressData.mDownloadOffset;
		// A slash is always appended here, since this variant has no brief mode.
		String downloadStatusBytes = formatDataSize(downloadBytes) + "/";
    	String downloadStatusSp = formatDataSize(getAppSize(downloadProgressData));
    	if (isInboxAttach) {
			clickAction.setVisibility(View.GONE);
		}else {
			clickAction.setVisibility(View.VISIBLE);
			setActionLayout(actionLayout, downloadStatus, appStaus);	
		}
        
        Resources r = actionLayout.getResources();
        SpannableStringBuilder cmplx = new SpannableStringBuilder();
        String clickActionSp = "";
        switch (downloadStatus) {
        case DownloadField.UNKOWN:
        case DownloadField.DELETED:
        	clickActionSp = r.getString(R.string.action_game_default);
        	break;
        case DownloadField.WAIT:
        case DownloadField.ORDER:
        	clickActionSp = r.getString(R.string.state_game_queued);
        	break;
        case DownloadField.STOP:
        case DownloadField.PAUSE:
        case DownloadField.WAIT_FOR_WIFI:
        	clickActionSp = r.getString(R.string.state_game_paused);
        	break;
        case DownloadField.START: //下载速度
        	// The speed is formatted with the helper's second argument 1 and suffixed with "/s".
        	clickActionSp = Utils.getFormatUnitSize((int) downloadProgressData.mDownloadSpeed, 1) + "/s";
        	break;
        case DownloadField.END:
        	// Once a download is finished, installed or installing, only the total size remains in
        	// the slogan.
        	downloadStatusBytes = "";
        	clickActionSp = "";
        	break;
        case DownloadField.INSTALLED:
        	downloadStatusBytes = "";
        	clickActionSp = "";
        	break;
        case DownloadField.ORDER_FAIL:
        case DownloadField.ERROR:
        	clickActionSp = r.getString(R.string.state_game_failed_2);
        	break;
        case DownloadField.ASSEMBLING:
        case DownloadField.VERIFYING:
        	clickActionSp = r.getString(R.string.state_game_downloaded);
        	break;
        case DownloadField.INSTALLING:
        	downloadStatusBytes = "";
        	clickActionSp = "";
        	break;
    	// Other statuses leave clickActionSp empty, so the action text is not changed.
    	default:
        	break;
        }
    
        if (!TextUtils.isEmpty(downloadStatusBytes)) {
            SpannableString progressPart = new SpannableString(downloadStatusBytes); 
            progressPart.setSpan(new ForegroundColorSpan(r.getColor(R.color.action_game_slogan_progressPart)), 0, downloadStatusBytes.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            cmplx.append(progressPart);
        }
        if (!TextUtils.isEmpty(downloadStatusSp)) {
            SpannableString wholePart = new SpannableString(downloadStatusSp); 
            wholePart.setSpan(new ForegroundColorSpan(r.getColor(R.color.action_game_slogan_wholePart)), 0, downloadStatusSp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            cmplx.append(wholePart);
        }
        // Set on every call, so an empty builder clears the slogan.
        downloadStatusSlogan.setText(cmplx);
        // An empty action string leaves the action view's previous text in place rather than
        // clearing it.
        if (!isInboxAttach && !TextUtils.isEmpty(clickActionSp)) {
            SpannableString clickActionText = new SpannableString(clickActionSp); 
            // Paused and failed states use slogan2_normal; all others use slogan2_default.
            switch (downloadStatus) {
            case DownloadField.STOP:
            case DownloadField.PAUSE:
            case DownloadField.ORDER_FAIL:
            case DownloadField.WAIT_FOR_WIFI:
            case DownloadField.ERROR:
            	clickActionText.setSpan(new ForegroundColorSpan(r.getColor(R.color.action_game_slogan2_normal)), 0, clickActionSp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            	break;
            default:
            	clickActionText.setSpan(new ForegroundColorSpan(r.getColor(R.color.action_game_slogan2_default)), 0, clickActionSp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            	break;
            }
            clickAction.setText(clickActionText);
        }
	}
	
	/**
	 * Updates only the action button, leaving the text and progress bar alone. A null record
	 * changes nothing.
	 */
	public static void setDownloadView(FrameLayout actionLayout, DownloadProgressData downloadProgressData) {
		Integer downloadStatus = getDownloadStatus(downloadProgressData);
		String appStaus = getAppStatus(null, downloadProgressData);
		if(downloadStatus == null)
			return;
		setActionLayout(actionLayout, downloadStatus, appStaus);
	}
	

	
	 
	
	/**
	 * Returns null only for a null record. Otherwise it returns mItemState, except that UNKOWN,
	 * DELETED and END become INSTALLED when the app status is "打开". For example, END with "更新"
	 * stays END, and the button then shows "安装".
	 */
	private static Integer getDownloadStatus(DownloadProgressData downloadProgressData) {
		if (downloadProgressData == null) return null;
		int itemState = downloadProgressData.mItemState;
		
		// Queries the package manager on each call; one setDownloadView call runs this lookup more
		// than once.
		String appStaus = getAppStatus(null, downloadProgressData);
		 //应用已安装（打开状态）时按已安装处理
		if ((itemState == DownloadField.UNKOWN 
				||itemState == DownloadField.DELETED) && "打开".equals(appStaus)) {
			itemState = DownloadField.INSTALLED;
		}
		if (itemState == DownloadField.END && "打开".equals(appStaus)) {
			itemState = DownloadField.INSTALLED;
		}
		return itemState;
	}
	
	/**
	 * Chooses the button icon and, when the layout has an action_tv, the label. Layouts with a
	 * label set the text and keep a btn_download_* icon. Layouts without one switch to an
	 * action_game_* icon, so the icon alone shows the state. For example, START with a label gives
	 * "暂停" with btn_download_resume; without a label it gives action_game_downloading.
	 */
	private static void setActionLayout(FrameLayout actionLayout, int downloadStatus, String appStatus) {
    	int retLogo = R.drawable.btn_download_download;
    	// action_image is dereferenced at the end whatever the status, so the layout is expected
    	// to contain it.
    	ImageView clickActionImg = (ImageView) actionLayout.findViewById(R.id.action_image);
    	String retText = "下载";
    	TextView clickActionTv = (TextView) actionLayout.findViewById(R.id.action_tv);
    	boolean hasActionTv = (clickActionTv != null);
    	switch (downloadStatus) {
        	case DownloadField.UNKOWN:
			case DownloadField.DELETED:
				// App status "更新" selects the update label or icon and "打开" selects the open one;
				// anything else falls through to download.
				if ("更新".equals(appStatus)) {
					if (hasActionTv) {
						retText = "更新";	
					}else {
						retLogo =  R.drawable.action_game_update;
					}
					break;
				}else if ("打开".equals(appStatus)) {
					if (hasActionTv) {
						retText = "打开";	
					}else {
						retLogo =  R.drawable.action_game_installed;
					}
					break;
				}
            	if (hasActionTv) {
					retText = "下载";
				}else {
					retLogo = R.drawable.action_game_default;
				}
    			break;
        	case DownloadField.WAIT:
        	case DownloadField.ORDER:
            	if (hasActionTv) {
					retText = "暂停";
					retLogo = R.drawable.btn_download_resume;
				}else {
					retLogo = R.drawable.action_game_downloading;
				}
    			break;
        	case DownloadField.STOP:
        	case DownloadField.PAUSE:
        	case DownloadField.WAIT_FOR_WIFI:
            	if (hasActionTv) {
					retText = "继续";
				}else {
					retLogo = R.drawable.action_game_pause;
				}
    			break;
        	case DownloadField.START:
            	if (hasActionTv) {
					retText = "暂停";
					retLogo = R.drawable.btn_download_resume;
				}else {
					retLogo = R.drawable.action_game_downloading;
				}
    			break;
            case DownloadField.END:
            	if (hasActionTv) {
					retText = "安装";	
					retLogo = R.drawable.btn_download_resume;
				}else {
					retLogo = R.drawable.action_game_downloaded;
				}
    			break; 
            case DownloadField.INSTALLED:
            	// "更新" is checked first, so an installed app that reports it shows update rather
            	// than open.
            	if ("更新".equals(appStatus)) {
					if (hasActionTv) {
						retText = "更新";	
					}else {
						retLogo =  R.drawable.action_game_update;
					}
					break;
				}
				if (hasActionTv) {
					retText = "打开";	
				}else retLogo =  R.drawable.action_game_installed;
				break;
            case DownloadField.ORDER_FAIL:
            case DownloadField.ERROR:
            	if (hasActionTv) {
					retText = "重试";
				}else {
					retLogo = R.drawable.action_game_retry;
				}
    			break;
            case DownloadField.ASSEMBLING:
            case DownloadField.VERIFYING:
            	if (hasActionTv) {
					retText = "处理中";	
					retLogo = R.drawable.btn_download_resume;
				}else {
					retLogo = R.drawable.action_game_handling;
				}
    			break;
            case DownloadField.INSTALLING:
            	if (hasActionTv) {
					retText = "安装中";	
					retLogo = R.drawable.btn_download_resume;
				}else {
					retLogo = R.drawable.action_game_installing;
				}
    			break;
        	// An unlisted status gets action_game_default even in labelled layouts, while the
        	// label stays "下载".
        	default:
    			retLogo = R.drawable.action_game_default;
            	break;
    	}
    	clickActionImg.setImageResource(retLogo);
    	if ( clickActionTv != null && !TextUtils.isEmpty(retText)) {
    		clickActionTv.setText(retText);
		}
    }
	

	
	/**
	 * Computes fractions only for statuses registered in mDispProgressDownloadStatus. The bar is
	 * shown with the paused colour for STOP, PAUSE and WAIT_FOR_WIFI, shown normally for WAIT,
	 * START and ORDER, and hidden for the rest.
	 */
	private static void setProgressLayout(RoundRectProgressBar progressBar, DownloadProgressData downloadProgressData) {
		Integer downloadStatus = getDownloadStatus(downloadProgressData);
        if (downloadStatus == null) return;
        // -1 means no computed progress; updateProgressViews treats a negative value as a reset.
        float progress = -1;
        boolean isPaused = false;
        float secondaryProgress = 0;
        if (mDispProgressDownloadStatus.get(downloadStatus, 0) == 1) {
            progress = clacProgress(downloadProgressData);
            secondaryProgress = calcSecondaryProgress(downloadProgressData);
        }
        Resources r = progressBar.getResources();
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
        	// INVISIBLE rather than GONE keeps the bar's space, so the row layout does not shift
        	// between states.
        	progressBar.setVisibility(View.INVISIBLE);
        	break;
        case DownloadField.WAIT:
        case DownloadField.START:
        case DownloadField.ORDER:
            progressBar.setVisibility(View.VISIBLE);
            updateProgressViews(progressBar, progress, secondaryProgress, isPaused, r);
            break;
        case DownloadField.STOP:
        case DownloadField.PAUSE:
        case DownloadField.WAIT_FOR_WIFI:
            isPaused = true;
            progressBar.setVisibility(View.VISIBLE);
            updateProgressViews(progressBar, progress, secondaryProgress, isPaused, r);
            break;
        default:
        	break;
        }
	}
    
}
