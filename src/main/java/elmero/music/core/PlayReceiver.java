/*
 * Turns broadcast actions from the playback controls into player and float-window operations,
 * dispatching on the intent action string in onReceive. For play/pause, previous and next, if
 * PlayLogic has a MusicPlayEndInter registered, the action is passed to it as a musicNotiChange
 * code (1 previous, 2 play/pause, 3 next) instead of being run on PlayLogic. Stopping schedules a
 * notification cancel on messageHandler after messageDelay. Hiding the float window is run later
 * by hideFloatWindowTask. Both read the context field that onReceive last stored.
 */
package elmero.music.core;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.List;

import elmero.music.bean.MusicBean;
import elmero.music.inter.MusicPlayEndInter;
import elmero.music.logic.NotifyLogic;
import elmero.music.param.MusicStauts;

public class PlayReceiver extends BroadcastReceiver {
    /**
     * Kept so that messageHandler and hideFloatWindowTask, which run after onReceive returns, can
     * reach system services; each broadcast overwrites it.
     */
    Context context;
    /**
     * Notification id from the most recent stop intent; stays -1 when the extra is absent.
     */
    public int id = -1;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction(); 
        // Bound to the main looper; only the hide action uses it, to post hideFloatWindowTask.
        Handler handler = new Handler(context.getMainLooper()){
            

        };
        if ("ACTION_play_or_stopmusic".equals(intent.getAction())) {
            Log.i("LOG","msg:" + action);          
            // No listener registered, so the receiver toggles playback itself.
            if (PlayLogic.getInstance(context).getMusicPlayEndInter() == null) {
                MusicStauts status = MusicStauts.getInstance(context);
                if(status.getCurMusic() != null){
                    // Toggling happens only in the Playing or Pausing state; no current music or
                    // any other status leaves playback untouched.
                    if(status.getPlayerStatus() == MusicStauts.PlayerStatus.Playing){
                        PlayLogic.getInstance(context).playOrPause();
                    }
                    else if(status.getPlayerStatus() == MusicStauts.PlayerStatus.Pausing){
                        PlayLogic.getInstance(context).playOrPause();
                    }
                }
                }else{
                    MusicPlayEndInter musicPlayEndInter = PlayLogic.getInstance(context).getMusicPlayEndInter();
                    MusicBean pbi = MusicStauts.getInstance(context).getCurMusic();
                    // The listener gets an empty content id when nothing is loaded, with code 2
                    // for play/pause.
                    String contentid = (pbi != null ? pbi.getId():"");
                    musicPlayEndInter.musicNotiChange(contentid, 2);
                }          
        }else if("ACTION.stop.playmusic".equals(intent.getAction())){//退出播放
            Log.i("LOG","msg:" + action);
            PlayLogic.getInstance(context).stopService(context);
            
            // With the default -1, messageHandler skips the cancel but the service is still
            // stopped.
            id = intent.getIntExtra("notifyId", -1);
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = id;
            // The cancel runs 500 ms after stopService, through the handler rather than directly.
            messageHandler.sendMessageDelayed(msg, messageDelay);
            
        }else if("ACTION.pre.playmusic".equals(intent.getAction())){//上一首
            if (PlayLogic.getInstance(context).getMusicPlayEndInter() == null) {
                // Selects the previous track, then calls nextPlayMusic, the same pair of calls the
                // next action makes.
                PlayLogic.getInstance(context).playPre(true);
            PlayLogic.getInstance(context).nextPlayMusic();
            }else{
                PlayLogic.getInstance(context).getMusicPlayEndInter().musicNotiChange("", 1);
            }
        }else if("ACTION.next.playmusic".equals(intent.getAction())){//下一首
            
            if (PlayLogic.getInstance(context).getMusicPlayEndInter() == null) {
                PlayLogic.getInstance(context).playNext(true);
                PlayLogic.getInstance(context).nextPlayMusic();
            }else{
                PlayLogic.getInstance(context).getMusicPlayEndInter().musicNotiChange("", 3);
            }            
        }else if("ACTION_show_float_windown_view".equals(intent.getAction())){
            // Resets the clear flag before the window is shown.
            PlayService.isClearFloatWindow = false;
            PlayLogic.getInstance(context).showFloatWindonView();
        }else if("ACTION_hide_float_windown_view".equals(intent.getAction())){
            handler.removeCallbacks(hideFloatWindowTask);
            // The window is hidden 800 ms later, and only if the foreground check in
            // hideFloatWindowTask still passes then.
            handler.postDelayed(hideFloatWindowTask, 800);
        }else if("ACTION_hide_float_windown_view_spe".equals(intent.getAction())){
            // The special hide clears the window at once, with no delay or foreground check.
            PlayLogic.getInstance(context).clearFloatWindonView();
        }
    
    }
    
    private int messageDelay = 500;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the receiver; only
     * what == 0 is handled.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0:
                    // -1 marks a stop intent without a notifyId, so nothing is cancelled or
                    // refreshed.
                    if(msg.arg1 != -1){
                        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(msg.arg1);
                        NotifyLogic.getInstance(context).setNotificationValue();
                    }
                break;
            }
        }
    };
    
    /**
     * 防抖动操作
     */
    private Runnable hideFloatWindowTask = new Runnable() {

        @Override
        public void run() {
            // Clears only when another package is in front; because getTopPackageName returns ""
            // on failure, a failed lookup also clears the window.
            if (!getTopPackageName(context).equals(context.getPackageName())) {
                PlayLogic.getInstance(context).clearFloatWindonView();
            }
        }
    };
    
    
    /**
     * 获取顶层包名
     */
    public static String getTopPackageName(Context context){
        // Any exception in the lookup is swallowed and the method returns "".
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE); 
            String topPackage = "";
            // Above KITKAT_WATCH it takes the first running process marked IMPORTANCE_FOREGROUND
            // and returns the first package in its pkgList; otherwise it returns the top
            // activity's package of the most recent task.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                List<ActivityManager.RunningAppProcessInfo> lr = am.getRunningAppProcesses();
                if(lr == null){
                    return topPackage;
                }  
                for(ActivityManager.RunningAppProcessInfo ra : lr){
                    if(ra.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                        topPackage = ra.pkgList[0];
                        return topPackage;
                    }
                }
            }else{
                List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
                topPackage = tasks.get(0).topActivity.getPackageName();
                return topPackage;
            }
        } catch (Exception e) {
        }
        // Reached when no process is foreground or an exception was caught.
        return "";
    }

}
