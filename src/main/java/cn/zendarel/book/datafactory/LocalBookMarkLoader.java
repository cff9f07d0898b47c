/*
 * Lists locally saved reading bookmarks from BookChapterDB, and each row can open the reader or
 * delete its bookmark. startLoader reads all bookmarks at once and wraps each in
 * LocalBookMarkItemData. It then hands the rows to the listener or, when there are none, hides the
 * loading indicator and shows an empty message. Deleting a bookmark and resuming the activity both
 * call doRefresh, so the list is rebuilt from the database each time.
 */
package cn.zendarel.book.datafactory;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.zendarel.book.itemdata.BaseBookMarkItemData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.loader.ViewImageLoader;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.reader.datamodule.ReadChapter;
import cn.zendarel.reader.provider.BookChapterDB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import elmero.imageloader.IViewDrawableLoader;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AsyncListDataLoader;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.item.NoMatchListItemData;
import elmero.uiframe.proto.PageInfo;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.util.ToastUtil;

public class LocalBookMarkLoader extends AsyncListDataLoader {
    private IViewDrawableLoader mViewLoader;
    public LocalBookMarkLoader(Activity callerActivity, AsyncListDataLoader.ListItemListener listener) {
        super(callerActivity, listener);
        mViewLoader = new ViewImageLoader(mCallerActivity);
    }
    
    /**
     * Refreshes on every resume, so the rows match the database whenever this screen returns.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        ((ListBrowserActivity) mCallerActivity).doRefresh();
    }

    /**
     * Reads the database on the calling thread. There is no paging, so every bookmark arrives in
     * one batch and getPageInfo returns null.
     */
    public void startLoader() {
        ArrayList<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
        List<ReadChapter> bookmarks = BookChapterDB.getInstance(mCallerActivity.getApplicationContext()).getLocalBookMark();
        
        for (ReadChapter bookmark : bookmarks) {
            items.add(new LocalBookMarkItemData(mCallerActivity, mViewLoader, bookmark));
        }

        // With no bookmarks the listener is never called; the activity shows an empty-state
        // message with its own icon instead.
        if (items.size() == 0) {
        	 ((ListBrowserActivity) mCallerActivity).hideLoadingIndicator();
             NoMatchListItemData nodata = new NoMatchListItemData(mCallerActivity, R.string.cartoondetail_nodata,
                     R.drawable.readorder_empty_icon);
             ((ListBrowserActivity) mCallerActivity).showErrorMsg(nodata);
        } else {
            mListener.onListItemReady(items, null);
        }
    }

    /**
     * Nothing to cancel, because startLoader finishes its work before returning.
     */
    public void cancel() {
    }

    public PageInfo getPageInfo() {
        return null;
    }
    
    /**
     * Shows a success or failure toast based on the delete result, then refreshes in both cases.
     */
    private void delBookmark(ReadChapter book) {
        boolean delRet = BookChapterDB.getInstance(mCallerActivity.getApplicationContext()).deleteLocalBookMark(book);
        String desc = "";
        if(delRet){
            desc = "删除书签成功！";
        }else{
            desc = "删除书签失败！";
        }
        ToastUtil.showCommonToast(mCallerActivity, desc, Toast.LENGTH_SHORT);
        ((ListBrowserActivity) mCallerActivity).doRefresh();
    }
    
    /**
     * Row bound to one ReadChapter. It is an inner class so its handlers can reach the loader's
     * activity and delBookmark.
     */
    final class LocalBookMarkItemData extends BaseBookMarkItemData {

        public LocalBookMarkItemData(Context context, IViewDrawableLoader loader, ReadChapter book) {
            super(context, loader, book);
        }

        @Override
        public void updateView(View convertView, int position, ViewGroup parent) {
            super.updateView(convertView, position, parent);
            mLogo.setVisibility(View.VISIBLE);
            // The cover shows a default icon until the image at the logo URL loads.
            Utils.displayNetworkImage(mLogo, mBitmapLoader, R.drawable.mix3icon_default, mChapter.mLogoUrl, null);
            mChapterName.setText(mChapter.mChapterName);
            mBookName.setText(mChapter.mBookName);
            // The author field is reused to show when the bookmark was saved, as month and day;
            // time is read as milliseconds by Date.
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
            mAutorname.setText(sdf.format(new Date(mChapter.time)));
            // The intro appears only for non-empty text, with newlines removed.
            if(!TextUtils.isEmpty(mChapter.mText)){
                mIntro.setVisibility(View.VISIBLE);
                mIntro.setText(mChapter.mText.replace("\n", ""));
            }
            View content = convertView.findViewById(R.id.contentbar);
            // Tapping the content area opens the reader at this chapter through the book_play
            // scheme.
            content.setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View v) {
                    LaunchUtil launcher = new LaunchUtil(LocalBookMarkLoader.this.mCallerActivity);
                    String scheme = "miguhui://book_play";
                    Bundle data = new Bundle();
                    IntentUtil.setUniComponentInfo(data, getUniComponentInfo()) ;
                    IntentUtil.setReadChapter(data, mChapter, true);
                    launcher.launchBrowser("", scheme, data, false);
                }
            });
        }
        
        /**
         * Deletes this bookmark through delBookmark, which also refreshes the list.
         */
        public void onClick(View v) {
            delBookmark(mChapter);
        }
        
        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves long presses unhandled.
            return false;
        }
        
    }
}
