/*
 * Supplies the title bar view for an activity: it either inflates its own layout or wraps one
 * passed in, then sends clicks on the back and instruction icons to one shared handler. Clicking
 * back sends the activity a synthetic back key down/up pair, and clicking the instruction icon
 * opens a fixed page through LaunchUtil. Title text updates are posted to the UI thread. A static
 * stack of TitleBarHolders is shared by every instance and holds at most one holder per owner
 * activity; pushing and popping only reorder that stack, because setTitleBar draws nothing.
 */
package cn.zendarel.miguhui.tasksystem.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;

import java.util.Iterator;
import java.util.Stack;

import elmero.proguard.IProguard;
import elmero.uiframe.baseactivity.ITitleBar;
import elmero.uiframe.baseactivity.TitleBarHolder;
import elmero.uiframe.proto.ShareInfo;
import elmero.uiframe.util.LaunchUtil;

public class TaskTitleBar implements ITitleBar, View.OnClickListener, IProguard.ProtectClassAndMembers {
    /**
     * Static, so a single stack is shared by every TaskTitleBar in the process, whichever activity
     * created it.
     */
    private static Stack<TitleBarHolder> vStack = new Stack<TitleBarHolder>();
    /**
     * Set from the constructor's context, which must be an Activity or the cast throws
     * ClassCastException.
     */
    protected Activity mCallerActivity = null;
    private ViewGroup mLayout;
    /**
     * Read only by initLayout, which writes it into the instruction icon when it is non-empty;
     * setInstTitle stores it.
     */
    private String  instText;
    private ShareInfo mShareinfo;

    @Override
    public View getTitleBar() {
        return mLayout;
    }

    /**
     * A null layout makes initLayout inflate the default task title bar layout instead.
     */
    public TaskTitleBar(final Context context, ViewGroup layout) {
        mCallerActivity = (Activity) context;
        initLayout(layout);
    }

    public TaskTitleBar(final Context context) {
        this(context, null);
    }

    private void initLayout(ViewGroup layout) {
        if (layout == null) {
        	// The throwaway LinearLayout only supplies layout params for inflation; attachToRoot
        	// is false, so the bar is not added to it.
        	LinearLayout ll = new LinearLayout(mCallerActivity);
            mLayout = (ViewGroup) LayoutInflater.from(mCallerActivity).inflate(
                    R.layout.uif_task_titlebar, ll, false);
        } else {
            mLayout = layout;
        }
        View backIcon = mLayout.findViewById(R.id.backicon);

        if (backIcon != null) {
            // Hidden for a child activity or for the root activity of its task, shown otherwise;
            // setBackIconVisible can change this later.
            backIcon.setVisibility((mCallerActivity.isChild() || mCallerActivity
                    .isTaskRoot()) ? View.GONE : View.VISIBLE);
            backIcon.setOnClickListener(this);
            // Resource id 0 removes the icon's background drawable.
            backIcon.setBackgroundResource(0);
        }
        
        View instIcon = mLayout.findViewById(R.id.insticon);
        
        if (instIcon != null) {
        	instIcon.setOnClickListener(this);
        	// When there is text, the insticon view must be a TextView or the cast throws.
        	if (!TextUtils.isEmpty(instText)) {
        		TextView tv = (TextView)instIcon;
        		tv.setText(instText);
        	}
        }
        
        // The bar itself also gets this listener, but onClick acts only on the backicon and
        // insticon ids, so a tap elsewhere on the bar is taken and does nothing.
        mLayout.setOnClickListener(this);
    }

    @Override
    public void setViewId(int id) {
        mLayout.setId(id);
    }

    public void setBackIconVisible(int visibility) {
        View backIcon = mLayout.findViewById(R.id.backicon);
        if (backIcon != null) {
            backIcon.setVisibility(visibility);
        }
    }

    public View getBackIcon() {
        return mLayout.findViewById(R.id.backicon);
    }

    @Override
    public void setTitleText(final String sTitle) {
        // Goes through runOnUiThread, so any thread may call this; off the UI thread it runs
        // later, and getTitleText called right after may still return the old text.
        runInUiThread(new Runnable() {

            @Override
            public void run() {
                TextView textView = (TextView) mLayout.findViewById(R.id.title);
                if (textView != null) {
                    // A null title becomes an empty string, which clears the shown title.
                    String text = sTitle != null ? sTitle : "";
                    textView.setText(text);
                }
            }
        });

    }

    @Override
    public CharSequence getTitleText() {
        // Returns null when the layout has no title view.
        TextView textView = (TextView) mLayout.findViewById(R.id.title);
        if (textView != null) {
            return textView.getText();
        } else {
            return null;
        }
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityDestroy() {
    }

    private void runInUiThread(Runnable runnable) {
        mCallerActivity.runOnUiThread(runnable);
    }

    private void setTitleBar(final TitleBarHolder holder) {
        mCallerActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A holder carries only its owner activity, so the bar has nothing of it to draw;
                // the stack alone keeps it.
            }
        });
    }

    @Override
    public void pushTitleBarHolder(TitleBarHolder holder) {
        // A null holder is ignored. Any holder with the same owner activity, or the same holder,
        // is removed first, so pushing moves it to the top: with [A1, B1] and a new A2 owned by A,
        // the stack becomes [B1, A2].
        if (holder != null) {
            Iterator<TitleBarHolder> iterator = vStack.iterator();
            while (iterator.hasNext()) {
                TitleBarHolder vold = iterator.next();
                if (vold.mOwnerActivity == holder.mOwnerActivity
                        || vold == holder) {
                    iterator.remove();
                }
            }
            vStack.push(holder);
            setTitleBar(holder);
        }
    }

    @Override
    public TitleBarHolder popTitleBarHolder() {
        TitleBarHolder bh = null;
        // Popping an empty stack returns null and changes nothing. Otherwise the new top, which is
        // null once the stack is emptied, takes the popped holder's place.
        if (!vStack.isEmpty()) {
            bh = vStack.pop();
            setTitleBar(peekTitleBarHolder());
        }
        return bh;
    }

    @Override
    public TitleBarHolder peekTitleBarHolder() {
        // Stack.peek throws EmptyStackException on an empty stack, hence the check.
        if (!vStack.isEmpty()) {
            return vStack.peek();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        if (viewid == R.id.backicon) {
            if (mCallerActivity != null) {
                // The up event comes from changeAction on the down event, so both share the same
                // times and key code; the activity receives them like a press and release of the
                // hardware back key.
                KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_BACK);
                mCallerActivity.dispatchKeyEvent(downEvent);
                KeyEvent upEvent = KeyEvent.changeAction(downEvent,
                        KeyEvent.ACTION_UP);
                mCallerActivity.dispatchKeyEvent(upEvent);
            }
        } else if (viewid == R.id.insticon) {
        	// Opens a fixed page with an empty first argument and an empty Bundle, so no data from
        	// this screen is passed along.
        	new LaunchUtil(mCallerActivity).launchBrowser("", "miguhui://taskdes", new Bundle(), false);
        }
    }

    @Override
    public void setShareInfo(ShareInfo shareinfo) {
    }

    @Override
    public View getTitleShareBar() {
        // Looked up on each call; returns null when the layout has no share icon.
        return mLayout.findViewById(R.id.shareicon);
    }

    public View getTitleInstBar() {
        return mLayout.findViewById(R.id.insticon);
    }
    
    /**
     * Only stores the text for initLayout to apply to the instruction icon.
     */
    public void setInstTitle(String text) {
    	instText = text;
    }
}
