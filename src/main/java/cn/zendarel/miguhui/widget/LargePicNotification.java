/*
 * Builds a high-priority notification that cannot be swiped away and whose collapsed view is the
 * custom migu_push_notification layout, filled with HTML-parsed title and content, an HH:mm time
 * and an optional background bitmap. Colours come from specialColorsFromUA when it gives at least
 * three values; otherwise a system drawable is looked up by reflection through the field name in
 * mNotificationBg. Background images are fetched through BitmapLoader.syncLoadBitmap from
 * mBackgroundImageUrls: index 0 for the collapsed view and, on Jelly Bean and later, index 1 for
 * an expanded bigContentView. The ticker text is rebuilt from the same title and content on every
 * setLatestEventInfo call.
 */
package cn.zendarel.miguhui.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.zendarel.miguhui.R;

import java.text.SimpleDateFormat;

import elmero.imageloader.BitmapLoader;
import elmero.util.AndroidVersion;
import elmero.util.AspLog;
import elmero.util.ReflectHelper;
import elmero.util.Utils;

public class LargePicNotification extends SmallPicNotification {

	private static final String TAG = "LargeBgNotification";
	public LargePicNotification(int icon, CharSequence tickerText, long when) {
		super(icon,tickerText,when);
		// Maximum priority plus FLAG_HIGH_PRIORITY lets the notification rank above ordinary ones.
		this.priority = PRIORITY_MAX;
		flags |= FLAG_HIGH_PRIORITY;
		// when is overwritten with the current time, so the constructor's when argument is not
		// used.
		this.when = System.currentTimeMillis();
	}

	@Override
	public void setLatestEventInfo(Context context, CharSequence title, CharSequence content, PendingIntent contentIntent) {
		// Any earlier contentView is dropped; each call builds a new RemoteViews, so repeated
		// calls don't keep stale text, colours or images.
		if (contentView != null) {
			contentView = null;
		}
		// Null title or content becomes an empty string so that toString and Html.fromHtml below
		// always get a string.
		if (title == null) {
			title = "";
		}
		if (content == null) {
			content = "";
		}
		SimpleDateFormat formater = new SimpleDateFormat("HH:mm");
		contentView = new RemoteViews(context.getPackageName(), R.layout.migu_push_notification);

		Spanned spTitle = Html.fromHtml(title.toString());
		Spanned spContent = Html.fromHtml(content.toString());
		// The ticker text is the title followed by a comma and the content, e.g. title "A" and
		// content "B" give "A,B"; an empty title with content "B" gives ",B".
		StringBuffer sb = new StringBuffer();
		if (!TextUtils.isEmpty(spTitle)) {
			contentView.setTextViewText(R.id.push_title, spTitle);
			sb.append(spTitle);
		}
		if (!TextUtils.isEmpty(spContent)) {
			contentView.setTextViewText(R.id.push_content, spContent);
			sb.append("," + spContent); 
		}

		// Index 0 is the layout background colour, 1 the title colour and 2 the content colour; a
		// shorter or null array falls back to the reflected system background, which is applied
		// only for a positive resource id.
		int[] specialColors = specialColorsFromUA(context);
		if (specialColors != null && specialColors.length >= 3) {
			AspLog.d(TAG, "specialColors  = " + specialColors[0] + ", " + specialColors[1] + ", " + specialColors[2]);
			contentView.setInt(R.id.migu_notification_layout, "setBackgroundColor", specialColors[0]);
			contentView.setTextColor(R.id.push_title, specialColors[1]);
			contentView.setTextColor(R.id.push_content, specialColors[2]);
		} else if(ReflectHelper.classSupported("com.android.internal.R$drawable")) {
			Object bgid = ReflectHelper.getStaticFieldValue("com.android.internal.R$drawable", mNotificationBg);
			AspLog.d(TAG, "sys_notification_bg id = " + bgid);
			if (bgid != null && (Integer)bgid > 0) {
				contentView.setInt(R.id.migu_notification_layout, "setBackgroundResource",(Integer)bgid);
			}
		}
		tickerText = sb.toString();

		Bitmap bitmap = null;
		// The collapsed background is loaded only when the first URL is non-empty and passes
		// Utils.isHttpUrl; otherwise push_bg keeps whatever the layout defines.
		if (mBackgroundImageUrls != null && mBackgroundImageUrls.length > 0 && !TextUtils.isEmpty(mBackgroundImageUrls[0])) {
			if (Utils.isHttpUrl(mBackgroundImageUrls[0])) {
				Uri uri = Uri.parse(mBackgroundImageUrls[0]); 
				AspLog.d(TAG, "uri = " + uri);
				bitmap = BitmapLoader.getInstance(context.getApplicationContext()).syncLoadBitmap(null, mBackgroundImageUrls[0], null, true);
			}
		}

		if (bitmap != null) {
			contentView.setImageViewBitmap(R.id.push_bg, bitmap);
		}

		// The constructor sets when to the current time, so this check normally passes and the
		// view shows, e.g., "09:05".
		if(when > 0){
			String whenStr = formater.format(when);
			if (!TextUtils.isEmpty(whenStr)) {
				contentView.setTextViewText(R.id.when, whenStr);
			}
		}
		this.contentIntent = contentIntent;

		if(AndroidVersion.getVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
			//expand layout
			bitmap = null;
			// The expanded layout uses the second URL, so the array needs at least two entries for
			// it.
			if (mBackgroundImageUrls != null && mBackgroundImageUrls.length > 1 && !TextUtils.isEmpty(mBackgroundImageUrls[1])) {
				if (Utils.isHttpUrl(mBackgroundImageUrls[1])) {
					Uri uri = Uri.parse(mBackgroundImageUrls[1]); 
					AspLog.d(TAG, "uri = " + uri);
					bitmap = BitmapLoader.getInstance(context.getApplicationContext()).syncLoadBitmap(null, mBackgroundImageUrls[1], null, true);
				}
			}

			//不存在大图就不显示大布局
			if(bitmap != null) {
				this.bigContentView =new RemoteViews(context.getPackageName(), R.layout.migu_push_largebg_notification);
				this.bigContentView.setImageViewBitmap(R.id.push_bg, bitmap);
			}
		}

		// FLAG_NO_CLEAR keeps the notification from being removed by a clear-all action.
		flags |= FLAG_NO_CLEAR;
		//point light
		defaults |= DEFAULT_LIGHTS;
	}

}
