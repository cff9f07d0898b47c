/*
 * Controls a title bar layout, either one passed in or a default one inflated here, on behalf of
 * an activity. The back icon sends that activity a synthetic Back key press and release. The share
 * icon shares the ShareInfo set on the bar, or one built from a FrameActivityGroup's share
 * getters. Title changes are posted to the UI thread. A static stack of TitleBarHolder objects,
 * shared by all instances, keeps at most one entry per owner activity.
 */
package elmero.uiframe.widget;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Stack;

import elmero.proguard.IProguard;
import elmero.uiframe.R;
import elmero.uiframe.baseactivity.FrameActivityGroup;
import elmero.uiframe.baseactivity.ITitleBar;
import elmero.uiframe.baseactivity.TitleBarHolder;
import elmero.uiframe.proto.ShareInfo;
import elmero.uiframe.util.ShareUtil;

public class NormalTitleBar implements View.OnClickListener, IProguard.ProtectClassAndMembers, ITitleBar {
    private ViewGroup mLayout;

    protected Activity mCallerActivity = null;

    public NormalTitleBar(Context context) {
        this(context, null);
    }

    /**
     * The context must be an Activity; any other context fails the cast.
     */
    public NormalTitleBar(Context context, ViewGroup layout) {
        mCallerActivity = (Activity)context;
        initLayout(layout);
    }

    private void initLayout(ViewGroup layout) {
        if (layout == null) {
            // The throwaway parent lets the inflated root get layout params from its XML without
            // being attached to anything.
            LinearLayout parent = new LinearLayout(mCallerActivity);
            mLayout = (ViewGroup) LayoutInflater.from(mCallerActivity).inflate(R.layout.uif_normal_titlebar, parent, false);
        } else {
            mLayout = layout;
        }
        
        View backIcon = mLayout.findViewById(R.id.backicon);
        if (backIcon != null) {
            // There is nothing to go back to from a child activity or the task's root, so the back
            // icon is hidden there.
            backIcon.setVisibility((mCallerActivity.isChild() || mCallerActivity.isTaskRoot()) ? View.GONE : View.VISIBLE);
            backIcon.setOnClickListener(this);
            backIcon.setBackgroundResource(0);
        }
        
        View shareIcon = mLayout.findViewById(R.id.shareicon);
        if (shareIcon != null) {
        	shareIcon.setOnClickListener(this);
        }
        // Clicks on the bar itself also reach onClick, which acts only when the clicked view's id
        // matches one of the icon ids.
        mLayout.setOnClickListener(this);
    }

    @Override
    public View getTitleBar() {
        return mLayout;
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
    public void setTitleText(final String title) {
        // runOnUiThread runs the update right away on the UI thread and posts it from any other
        // thread; a null title clears the text.
        runInUiThread(new Runnable() {
            @Override
            public void run() {
                TextView titleView = (TextView) mLayout.findViewById(R.id.title);
                if (titleView != null) {
                    if(title==null)
                        titleView.setText("");
                    else
                        titleView.setText(title);
                }
            }
        });
    }

    @Override
    public CharSequence getTitleText() {
        // Read directly, without switching threads; returns null when the layout has no title
        // view.
        TextView titleView = (TextView) mLayout.findViewById(R.id.title);
        if (titleView != null) {
            return titleView.getText();
        }
        return null;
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

    /**
     * Static, so every title bar in the process shares this stack, and it keeps each holder, with
     * its owner activity, until popped.
     */
    private static Stack<TitleBarHolder> vStack = new Stack<TitleBarHolder>();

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

        if (holder == null) {
            return;
        }

        // Example: with a stack of [A1 owned by X, B owned by Y], pushing A2 owned by X removes A1
        // and leaves [B, A2].
        Iterator<TitleBarHolder> iterator = vStack.iterator();
        while (iterator.hasNext()) {
            TitleBarHolder titleBarHolder = iterator.next();
            if (titleBarHolder.mOwnerActivity == holder.mOwnerActivity || titleBarHolder == holder) {
                iterator.remove();
            }
        }

        vStack.push(holder);
        setTitleBar(holder);

    }

    @Override
    public TitleBarHolder popTitleBarHolder() {
        TitleBarHolder result = null;
        if (!vStack.isEmpty()) {
            result = vStack.pop();
            // The new top, or null once the stack is empty, is passed on to setTitleBar.
            setTitleBar(peekTitleBarHolder());
        }
        return result;
    }

    @Override
    public TitleBarHolder peekTitleBarHolder() {
        return (vStack.isEmpty()) ? null : vStack.peek();
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backicon) {
            if(mCallerActivity != null){
                // A down and a matching up event are both sent, so the activity handles them like
                // a real Back press.
                KeyEvent keyDown = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
                this.mCallerActivity.dispatchKeyEvent(keyDown);
                KeyEvent keyUp=KeyEvent.changeAction(keyDown, KeyEvent.ACTION_UP);
                this.mCallerActivity.dispatchKeyEvent(keyUp);
            }
        } else if (id == R.id.shareicon) {
        	// An explicitly set ShareInfo wins; without one, only a FrameActivityGroup can supply
        	// share data, and any other activity shares nothing.
        	if (mShareinfo != null) {
        		ShareUtil.shareContent(mCallerActivity, mShareinfo);
        	} else {
        		if (mCallerActivity instanceof FrameActivityGroup) {
        		    FrameActivityGroup tmp = (FrameActivityGroup)mCallerActivity;
		        	ShareInfo tmpShareInfo = new ShareInfo();
		        	tmpShareInfo.iconurl = tmp.getShareIconUrl();
		        	tmpShareInfo.title = tmp.getShareMsg();
		        	tmpShareInfo.shareurl = tmp.getShareJumpUrl();
        			tmpShareInfo.message = tmp.getShareDesc();
		        	ShareUtil.shareContent(mCallerActivity, tmpShareInfo);
        		}
        	}
        }
    }
    
    private ShareInfo mShareinfo;
    @Override
    public void setShareInfo(ShareInfo shareInfo) {
    	mShareinfo = shareInfo;
    }
    
    @Override
    public View getTitleShareBar() {
    	return mLayout.findViewById(R.id.shareicon);
    }

}
