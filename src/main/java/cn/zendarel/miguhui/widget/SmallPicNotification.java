/*
 * Builds a notification whose custom layout shows a background image loaded from the first
 * background URL, with HTML-formatted title and text. When no usable http URL or image is
 * available, it falls back to the standard layout with tags stripped from the text.
 */
package cn.zendarel.miguhui.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.zendarel.miguhui.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import elmero.imageloader.BitmapLoader;
import elmero.util.AspLog;

public class SmallPicNotification extends MiguhuiNotification
{
    private static final String TAG = "SmallBgNotification";

    public SmallPicNotification(int icon, CharSequence tickerText, long when)
    {
        super(icon, tickerText, when);
    }
    
    @Override
    public void setLatestEventInfo(Context context,  CharSequence contentTitle, CharSequence contentText, PendingIntent contentIntent) {
        // Cleared first so a custom view left by an earlier call does not survive when this call
        // takes the standard-layout path.
        if(contentView!=null){
            contentView = null;
        }
        // Null text becomes empty so the toString calls below cannot fail.
        if(contentTitle == null){
            contentTitle ="";
        }
        if(contentText == null){
            contentText ="";
        }
        AspLog.d(TAG, "mBackgroundImageUrls = " + mBackgroundImageUrls);
        if (mBackgroundImageUrls == null || mBackgroundImageUrls.length <= 0 || TextUtils.isEmpty(mBackgroundImageUrls[0]) || !mBackgroundImageUrls[0].startsWith("http://"))
        {
            useSystemTheme(context, contentTitle, contentText, contentIntent);
            return;
        }
        contentView = new RemoteViews(context.getPackageName(), R.layout.migu_push_notification);
        AspLog.d(TAG, "uri = " + Uri.parse(mBackgroundImageUrls[0]));
        BitmapLoader bitmapLoader = BitmapLoader.getInstance(context.getApplicationContext());
        Bitmap bitmap = bitmapLoader.syncLoadBitmap(null, mBackgroundImageUrls[0], null, true);
        // Without an image there is no custom view: contentView is dropped again before falling
        // back.
        if (bitmap == null)
        {
            contentView = null;
            useSystemTheme(context, contentTitle, contentText, contentIntent);
            return;
        }

        contentView.setImageViewBitmap(R.id.push_bg, bitmap);

        Spanned title = Html.fromHtml(contentTitle.toString());
        Spanned content = Html.fromHtml(contentText.toString());
        // Empty text leaves the layout's own text in place rather than setting an empty string.
        if (!TextUtils.isEmpty(contentTitle))
        {
            contentView.setTextViewText(R.id.push_title, title);
        }
        if (!TextUtils.isEmpty(contentText))
        {
            contentView.setTextViewText(R.id.push_content, content);
        }
        // Only this path stores contentIntent directly; the fallback passes it to the superclass
        // instead.
        this.contentIntent = contentIntent;
    }

    /**
     * Strips tags rather than rendering them, because the standard layout receives plain strings;
     * any exception during stripping keeps the raw text.
     */
    protected void useSystemTheme(Context context, CharSequence contentTitle, CharSequence contentText, PendingIntent contentIntent)
    {
        CharSequence fixedTitle = contentTitle.toString();
        CharSequence fixedContent = contentText.toString();
        try
        {
            fixedTitle = replaceHtmlTag(contentTitle.toString());
            fixedContent = replaceHtmlTag(contentText.toString());
        } catch (Exception e)
        {
            fixedTitle = contentTitle.toString();
            fixedContent = contentText.toString();
        }
        super.setLatestEventInfo(context, fixedTitle, fixedContent, contentIntent);
    }

    /**
     * Removes every <...> run. For example, "<b>Hi</b> there" becomes "Hi there". Entities such as
     * &amp; are left as they are.
     */
    private String replaceHtmlTag(String msg){
        // A '<' with no later '>' is not matched and stays, so "a < b" is unchanged.
        String regxpForTag = "<([^>]*)>";  
        Pattern patternForTag = Pattern.compile(regxpForTag);  
        Matcher matcherForTag = patternForTag.matcher(msg);
        StringBuffer sb = new StringBuffer();  
        boolean result = matcherForTag.find();  
        while(result) {  
            matcherForTag.appendReplacement(sb, "");  
            result = matcherForTag.find();  
        }  
        matcherForTag.appendTail(sb);
        return sb.toString();
    } 
    
}
