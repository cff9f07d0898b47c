package elmero.uiframe.baseactivity;

public interface IActivityObserver {
    void onActivityCreate(FrameActivity activity);

    void onActivityResume(FrameActivity activity);

    void onActivityPause(FrameActivity activity);

    void onActivityDestroy(FrameActivity activity);
}
