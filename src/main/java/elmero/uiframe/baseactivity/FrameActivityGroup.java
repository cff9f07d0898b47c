package elmero.uiframe.baseactivity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import elmero.uiframe.util.IntentUtil;
import elmero.util.AspLog;

/**
 * A FrameActivity that hosts activities inside its own window, as ActivityGroup does. A subclass
 * that returns a container from getChildActivityContainer gets every intent marked with an object
 * caller (IntentUtil.setObjCaller) started in that container, one over the other; back closes the
 * top one (finishChildActivity). The group also keeps the share data its pages set.
 */
public class FrameActivityGroup extends FrameActivity {
    private static final String STATES_KEY = "android:states";

    private LocalActivityManager mLocalActivityManager;
    private final List<String> mChildIds = new ArrayList<String>();
    private int mChildSeed = 0;

    private String mShareIconUrl;
    private String mShareMsg;
    private String mShareJumpUrl;
    private String mShareDesc;

    public FrameActivityGroup() {
        this(true);
    }

    public FrameActivityGroup(boolean singleActivityMode) {
        mLocalActivityManager = new LocalActivityManagerBugFixed(this, singleActivityMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle states = savedInstanceState != null ? savedInstanceState.getBundle(STATES_KEY) : null;
        mLocalActivityManager.dispatchCreate(states);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLocalActivityManager.dispatchResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle state = mLocalActivityManager.saveInstanceState();
        if (state != null) {
            outState.putBundle(STATES_KEY, state);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLocalActivityManager.dispatchPause(isFinishing());
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLocalActivityManager.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocalActivityManager.dispatchDestroy(isFinishing());
    }

    public LocalActivityManager getLocalActivityManager() {
        return mLocalActivityManager;
    }

    public Activity getCurrentActivity() {
        return mLocalActivityManager.getCurrentActivity();
    }

    /** The container child activities are shown in; null starts them as plain activities. */
    protected ViewGroup getChildActivityContainer() {
        return null;
    }

    protected ViewGroup.LayoutParams getChildActivityLayoutParams(ViewGroup container) {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** The number of activities the group holds, embedded children and tabs alike. */
    public int getChildActivityCount() {
        try {
            Field field = LocalActivityManager.class.getDeclaredField("mActivityArray");
            field.setAccessible(true);
            return ((List<?>) field.get(mLocalActivityManager)).size();
        } catch (Exception e) {
            return mChildIds.size();
        }
    }

    public Activity getChildActivityAt(int position) {
        if (position < 0 || position >= mChildIds.size()) {
            return null;
        }
        return mLocalActivityManager.getActivity(mChildIds.get(position));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        ViewGroup container = getChildActivityContainer();
        if (container != null && IntentUtil.getObjCaller(intent) != null) {
            startChildActivity(container, intent);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    private void startChildActivity(ViewGroup container, Intent intent) {
        String id = "child" + (++mChildSeed);
        Window window = mLocalActivityManager.startActivity(id, intent);
        View view = window != null ? window.getDecorView() : null;
        if (view == null) {
            AspLog.e(getClass().getSimpleName(), "startChildActivity fail, intent=" + intent);
            return;
        }
        mChildIds.add(id);
        container.addView(view, getChildActivityLayoutParams(container));
    }

    /**
     * Closes the top embedded child and shows the one under it; false when none is embedded.
     */
    public boolean finishChildActivity() {
        if (mChildIds.isEmpty()) {
            return false;
        }
        String id = mChildIds.remove(mChildIds.size() - 1);
        Activity child = mLocalActivityManager.getActivity(id);
        Window window = mLocalActivityManager.destroyActivity(id, true);
        View view = window != null ? window.getDecorView() : (child != null ? child.getWindow().getDecorView() : null);
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return true;
    }

    public void setShareInfo(String iconUrl, String msg, String jumpUrl, String desc) {
        mShareIconUrl = iconUrl;
        mShareMsg = msg;
        mShareJumpUrl = jumpUrl;
        mShareDesc = desc;
    }

    public String getShareIconUrl() {
        return mShareIconUrl;
    }

    public String getShareMsg() {
        return mShareMsg;
    }

    public String getShareJumpUrl() {
        return mShareJumpUrl;
    }

    public String getShareDesc() {
        return mShareDesc;
    }
}
