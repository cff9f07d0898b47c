/*
 * Plays video full screen on a black background. The activity delegates everything to a
 * VideoPlayLogicController: it creates the controller in onCreate, lets it build the player view
 * from the launching intent and start, then forwards resume, pause, destroy and key-up events to
 * it.
 */
package cn.zendarel.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import elmero.uiframe.baseactivity.ActivityV11;

public class PlayVideoActivity extends ActivityV11 {
    VideoPlayLogicController mController;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mController = new VideoPlayLogicController(this);
        mController.setFullScreenOnly(true);
        // The controller is switched to full screen and told about creation before
        // createEmbededView is called.
        mController.onActivityCreate(this);
        
        RelativeLayout totalLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        Intent aIntent = getIntent();
        
        totalLayout.setBackgroundResource(android.R.color.black);
        // The controller's view fills the layout and is centred in it.
        totalLayout.addView(mController.createEmbededView(aIntent),lParams);
        
        setContentView(totalLayout);        
        // start is called last, after the content view is set, so the player view is already
        // attached.
        mController.start();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (mController != null) {
            mController.onActivityResume(this);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (mController != null) {
            mController.onActivityPause(this);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mController != null) {
            mController.onActivityDestroy(this);
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mController != null) {
            // If the controller handles the key, true is returned at once; otherwise the default
            // activity handling runs.
            boolean isFocus = mController.onKeyUp(keyCode, event);
            if (isFocus) {
                return isFocus;
            }
        }
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public boolean onSearchRequested() {
        // 视频播放界面不需要全局查找
        return false;
    }
}
