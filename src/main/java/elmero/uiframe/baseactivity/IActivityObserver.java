package elmero.uiframe.baseactivity;

import android.app.Activity;

/** Told of the life of the FrameActivity it is added to (FrameActivity passes itself). */
public interface IActivityObserver {
    void onActivityCreate(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityDestroy(Activity activity);
}
