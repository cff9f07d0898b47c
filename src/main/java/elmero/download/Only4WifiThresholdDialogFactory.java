/*
 * Shows a dialog in which the user sets, with a 0–500 slider, the size (in MB) from which a
 * download asks for confirmation; 500 means never ask. showDialog starts a DialogDelegateActivity
 * that builds this factory, and the constructor reads back the calling tag put on that intent.
 * onActivityCreate builds the dialog, the slider callbacks refresh the label, and the buttons save
 * the choice, broadcast 1 or 0 to the caller, and finish the activity. The dialog field doubles as
 * the "still open" flag that the cancel, pause, resume and destroy paths check.
 */
package elmero.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import elmero.download.util.IntentUtil;
import elmero.download.util.Utils;
import elmero.uiframe.activity.DialogDelegateActivity;
import elmero.uiframe.datafactory.AbstractDialogFactory;

public class Only4WifiThresholdDialogFactory extends AbstractDialogFactory implements SeekBar.OnSeekBarChangeListener {

    /**
     * Set by onStartTrackingTouch; while true, the label shows the slider value rounded up to a
     * multiple of 5.
     */
    private boolean dragging = false;
    private TextView settingText;
    /**
     * Nulled once a button or cancel has broadcast a choice, so later cancel or destroy calls
     * broadcast nothing more.
     */
    private AlertDialog dialog = null;
    private SeekBar seekBar = null;
    /**
     * Caller tag taken from the launching intent and passed back with the choice broadcast so the
     * caller can match the reply.
     */
    private String calling;

    protected Only4WifiThresholdDialogFactory(DialogDelegateActivity callerActivity) {
        super(callerActivity);

        calling = IntentUtil.getCalling(callerActivity.getIntent());
    }

    public static void showDialog(Context context, String calling) {

        Intent intent = DialogDelegateActivity.getLaunchMeIntent(context,
                Only4WifiThresholdDialogFactory.class.getName());

        IntentUtil.setCalling(intent, calling);

        context.startActivity(intent);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        dragging = false;
        mAlertDialogBuilder.setTitle("下载确认提示设定");

        LayoutInflater inflater = (LayoutInflater) mCallerActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dl_downloadprogress_dialogview, null);

        settingText = (TextView) view.findViewById(R.id.downloadmessage);
        seekBar = (SeekBar) view.findViewById(R.id.downloadseekbar);
        // 滑动条
        seekBar.setOnSeekBarChangeListener(this);
        //把byte转为MB
        int current = (int) (Utils.getRealDownloadLimitedSize(mCallerActivity) / (1024 * 1024));
        seekBar.setProgress(current);
        seekBar.setMax(500);

        showCurrentSetting(current);

        mAlertDialogBuilder.setView(view);
        mAlertDialogBuilder.setMessageIcon(R.drawable.dl_def_dlgicon_download);
        mAlertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                int progress = 0;
                try {
                    progress = seekBar.getProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 设定下载上限
                Utils.setDownloadLimitedSize(mCallerActivity, (progress + 4) / 5 * 5);
                DialogDelegateActivity.sendChoiceBroadIntent(mCallerActivity, calling, 1);

                mCallerActivity.finish();
                Only4WifiThresholdDialogFactory.this.dialog = null;
            }
        });
        mAlertDialogBuilder.setNegativeButton(elmero.uiframe.R.string.cancel, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DialogDelegateActivity.sendChoiceBroadIntent(mCallerActivity, calling, 0);

                mCallerActivity.finish();
                Only4WifiThresholdDialogFactory.this.dialog = null;
            }
        });

        mAlertDialogBuilder.setCancelable(true);

        dialog = mAlertDialogBuilder.create();
        // Back or outside touch lands here; the null check skips the broadcast if a button already
        // handled the dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                if (dialog != null) {
                    dialogInterface.dismiss();
                    DialogDelegateActivity.sendChoiceBroadIntent(mCallerActivity, calling, 0);
                    mCallerActivity.finish();
                    dialog = null;
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResume() {
        // Brings back the same dialog that onActivityPause dismissed; dismiss does not fire the
        // cancel listener, so no choice is broadcast while paused.
        if (dialog != null) {
            dialog.show();
        }

    }

    @Override
    public void onActivityPause() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (dialog != null) {
            // cancel runs the cancel listener, so closing the activity with the dialog still open
            // counts as a 0 choice for the caller.
            dialog.cancel();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        try {
            int currentProgress = seekBar.getProgress();
            if (dragging) {
                // Shows the same rounded value the OK button will save, e.g. raw 37 is shown as
                // 40.
                showCurrentSetting((currentProgress + 4) / 5 * 5);
            } else {
                showCurrentSetting(currentProgress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showCurrentSetting(int current) {
        // 500 is the slider maximum and is shown as the never-remind setting instead of a size.
        String msg = 500 == current ? "当前设定：永不提醒" : "当前设定：" + current + "M";
        SpannableStringBuilder style = new SpannableStringBuilder(msg.toString());
        int flag = mCallerActivity.getResources().getColor(elmero.uiframe.R.color.traffic_black_gray6);
        //将前5个字符的字体颜色设置为黑色
        style.setSpan(new ForegroundColorSpan(flag), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        settingText.setText(style);
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        dragging = true;
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            int progress = seekBar.getProgress();
            if (dragging) {
                showCurrentSetting((progress + 4) / 5 * 5);
            } else {
                //点击滑动条
                showCurrentSetting(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
