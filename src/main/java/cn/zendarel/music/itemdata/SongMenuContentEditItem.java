/*
 * Shows one editable field of a song menu, either its name or its description depending on the
 * content type, with a live "current/max" counter. updateView fills the EditText from the held
 * SongMenuData, applies a length filter when a max count is set, and reports the text to the
 * listener. It also adds a TextWatcher that writes every edit back into the held data and reports
 * it again. Height is adjusted both in a posted main-thread task and on each change: a fixed
 * height if one is set, and wrap-content with a bottom margin once the text exceeds three lines.
 * setMaxCount and setEditHeight ask a hosting ListBrowserActivity to redraw so the new values are
 * applied.
 */
package cn.zendarel.music.itemdata;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.MyLengthFilter;
import cn.zendarel.music.datamodule.SongMenuData;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;

public class SongMenuContentEditItem extends AbstractListItemData {

    /**
     * Selects which SongMenuData field the edit box loads and writes. Any other value leaves the
     * box unfilled and the data untouched.
     */
    public static final int ContentType_Name = 1;
    public static final int ContentType_Description = 2;
    private SongMenuData mSongData;
    private Activity mCallActivity;
    private int mContentType;
    /**
     * Rebound in every updateView; getCountText and the posted task read whichever EditText was
     * bound last.
     */
    private EditText mEditText;
    private onEditContentListener mListener;
    /**
     * Zero means no length filter and an empty counter.
     */
    private int mMaxCount = 0;
    /**
     * Zero keeps the layout's own height unless the text grows past three lines.
     */
    private int mEditHeight = 0;

    /**
     * Tied to the main looper so the sizing task runs on the UI thread after the current bind
     * finishes.
     */
    private Handler mHandler;

    public SongMenuContentEditItem(Activity context, SongMenuData data, int type) {
        mCallActivity = context;
        // The watcher writes edits into the object returned here, not into the argument itself.
        mSongData = SongMenuData.copySongMenuData(data);
        mContentType = type;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
        // Only a ListBrowserActivity host is told to refresh; with other hosts the new limit
        // applies at the next updateView.
        if (mCallActivity instanceof ListBrowserActivity) {
            ((ListBrowserActivity) mCallActivity).notifyDataChanged(this);
        }
    }

    public void setEditHeight(int height) {
        mEditHeight = height;
        if (mCallActivity instanceof ListBrowserActivity) {
            ((ListBrowserActivity) mCallActivity).notifyDataChanged(this);
        }
    }

    @Override
    public View getView(int position, ViewGroup parent) {

        View view = LayoutInflater.from(mCallActivity).inflate(
                R.layout.songmenu_contentedit_item, parent, false);

        updateView(view, position, parent);
        return view;
    }

    public void setOnEditContentListener(onEditContentListener listener) {
        mListener = listener;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        if (view == null || mSongData == null) {
            return;
        }

        mEditText = (EditText) view.findViewById(R.id.edit);
        if (mContentType == ContentType_Name) {
            mEditText.setText(mSongData.contentname);
        }

        if (mContentType == ContentType_Description) {
            mEditText.setText(mSongData.description);
        }
        
        // MyLengthFilter caps input at mMaxCount; with zero, no filter is set.
        if (mMaxCount != 0) {
            MyLengthFilter filter = new MyLengthFilter(mMaxCount, mCallActivity);
            mEditText.setFilters(new InputFilter[] { filter });

        }
        // Reports the loaded text once, so the listener sees the starting value before any edit.
        if (mListener != null) {
            mListener.onEditContent(mEditText.getText().toString());
        }
        // Posted rather than run now, so getLineCount reflects the text after layout. The task
        // also focuses the box and places the cursor after the last character.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                ViewGroup.LayoutParams lp = mEditText.getLayoutParams();
                if (lp != null && lp instanceof RelativeLayout.LayoutParams) {
                    if (mEditHeight != 0) {
                        lp.height = mEditHeight; 
                    } 
                    // More than three lines overrides any fixed height with wrap-content and adds
                    // a 15dp bottom margin; otherwise the margin is reset to 0.
                    if (mEditText.getLineCount() > 3) {
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        ((RelativeLayout.LayoutParams) lp).bottomMargin = Utils.dip2px(mCallActivity, 15);
                    }else {
                        ((RelativeLayout.LayoutParams) lp).bottomMargin = Utils.dip2px(mCallActivity, 0);
                    }
                    
                    mEditText.requestFocus();
                    mEditText.setLayoutParams(lp);
                    mEditText.setSelection(mEditText.getText().toString().length());
                }
            }
        });

        final TextView textCount = (TextView) view.findViewById(R.id.text_count);
        textCount.setText(getCountText());

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change refreshes the counter, notifies the listener and copies the text
                // into the matching data field before resizing.
                textCount.setText(getCountText());
                if (mListener != null) {
                    mListener.onEditContent(mEditText.getText().toString());
                }
                if (mContentType == ContentType_Name) {
                    mSongData.contentname = mEditText.getText().toString();
                }
                if (mContentType == ContentType_Description) {
                    mSongData.description = mEditText.getText().toString();
                }

                // Applies the same sizing rule as the posted task, but without moving focus or the
                // cursor.
                ViewGroup.LayoutParams lp = mEditText.getLayoutParams();
                if (lp != null && lp instanceof RelativeLayout.LayoutParams) {
                    if (mEditHeight != 0) {
                        lp.height = mEditHeight; 
                    }
                    if (mEditText.getLineCount() > 3) {
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        ((RelativeLayout.LayoutParams) lp).bottomMargin = Utils.dip2px(mCallActivity, 15);
                    }else {
                        ((RelativeLayout.LayoutParams) lp).bottomMargin = Utils.dip2px(mCallActivity, 0);
                    }

                    mEditText.setLayoutParams(lp);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

    }

    /**
     * Builds "length/max" from the current text, for example "5/20" for five characters with a
     * limit of 20. Returns an empty string when no limit is set.
     */
    private String getCountText() {
        String text = "";
        if (mMaxCount != 0) {
            int currentLength = 0;
            if (mEditText != null && mEditText.getText() != null) {
                currentLength = mEditText.getText().toString().length();
            }
            StringBuffer buff = new StringBuffer();
            buff.append(currentLength).append("/").append(mMaxCount);
            text = buff.toString();
        }
        return text;
    }

    public interface onEditContentListener {
        void onEditContent(String content);
    }

}
