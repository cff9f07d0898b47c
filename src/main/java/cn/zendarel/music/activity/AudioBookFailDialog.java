/*
 * Shows a failure prompt for an audiobook chapter inside a DialogDelegateActivity host. getIntent
 * packs the failed MusicBean into the launch intent, onActivityCreate reads it back and opens the
 * dialog, and both buttons close the host once pressed. Choosing to go on first makes the failed
 * bean the current track and records it as not played, then asks PlayLogic for the next chapter.
 */
package cn.zendarel.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.util.MusicUtil;
import cn.zendarel.miguhui.widget.UserDefCustomDialog;

import elmero.music.bean.MusicBean;
import elmero.music.core.PlayLogic;
import elmero.music.param.MusicStauts;
import elmero.uiframe.activity.DialogDelegateActivity;
import elmero.uiframe.datafactory.AbstractDialogFactory;

/**
 * 有声的播放失败提示框
 * 
 */
public class AudioBookFailDialog extends AbstractDialogFactory {
    private static final String AUDIOBOOK_KEY = "curaudiobook";
    MusicBean curAudioBook = null;

    /**
     * 带播放失败的音乐信息
     */
    public static Intent getIntent(Context context, MusicBean bean) {
        // The host is given this factory's class name so that it builds this dialog. The bean
        // travels under AUDIOBOOK_KEY, the key onActivityCreate reads.
        Intent intent = DialogDelegateActivity.getLaunchMeIntent(context,
                AudioBookFailDialog.class.getName());
        intent.putExtra(AUDIOBOOK_KEY, bean);

        return intent;
    }

    protected AudioBookFailDialog(DialogDelegateActivity activity) {
        super(activity);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        this.curAudioBook = mCallerActivity.getIntent().getParcelableExtra(
                AUDIOBOOK_KEY);
        // Without a bean there is nothing to go on from, so the host closes at once and no dialog
        // appears.
        if (curAudioBook == null) {
            mCallerActivity.finish();
            return;
        }
        showFailDialog(mCallerActivity, curAudioBook);
    }

    @Override
    public void onActivityResume() {
        // Each resume of the host clears PlayLogic's floating window view.
        PlayLogic.getInstance(mCallerActivity).clearFloatWindonView();
    }

    private void showFailDialog(final Context mActivityContext,
            final MusicBean musicBean) {
        UserDefCustomDialog.Builder builder = new UserDefCustomDialog.Builder(
                mActivityContext);
        builder.setContentViewHeight(324);
        builder.setTitle("提示");
        builder.setMessage("播放出错，是否继续播放下一章？");
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AudioBookFailDialog.this.mCallerActivity.finish();
            }
        };
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The order matters: the failed bean is made current and stored in saveNoPlayMusic
                // under its MusicUtil id, and only then does playNext(true) run with that state in
                // place.
                MusicStauts.getInstance(mActivityContext.getApplicationContext()).setCurMusic(musicBean);
                String curMusicId = MusicUtil.getCurMusicId(musicBean);
                PlayLogic.saveNoPlayMusic.put(curMusicId, musicBean);
                PlayLogic.getInstance(mActivityContext.getApplicationContext())
                        .playNext(true);
                // Both buttons dismiss the dialog and then finish the host, so no empty host
                // activity is left behind.
                dialog.dismiss();
                AudioBookFailDialog.this.mCallerActivity.finish();
            }
        };
        builder.setNegativeButton("取消", negativeListener);
        builder.setPositiveButton("播放下一章", positiveListener);
        builder.create().show();
    }
}
