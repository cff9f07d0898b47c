package elmero.uiframe.baseactivity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.os.Bundle;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.List;


/**
 * A FrameActivity that hosts activities inside its own window, as ActivityGroup does: a subclass
 * shows them in the container of getChildActivityContainer (home's nav tabs, launchActivityInUI).
 * The group also keeps the share data its pages set.
 */
public class FrameActivityGroup extends FrameActivity {
    private static final String STATES_KEY = "android:states";

    private LocalActivityManager mLocalActivityManager;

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
            return 0;
        }
    }

    public Activity getChildActivityAt(int position) {
        try {
            Field field = LocalActivityManager.class.getDeclaredField("mActivityArray");
            field.setAccessible(true);
            Object record = ((List<?>) field.get(mLocalActivityManager)).get(position);
            Field activity = record.getClass().getDeclaredField("activity");
            activity.setAccessible(true);
            return (Activity) activity.get(record);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Closes an embedded screen over the group's own; false, as screens open as activities of their own
     * (launchMe adds FLAG_ACTIVITY_NEW_TASK) and only a subclass's tabs are embedded.
     */
    public boolean finishChildActivity() {
        return false;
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
