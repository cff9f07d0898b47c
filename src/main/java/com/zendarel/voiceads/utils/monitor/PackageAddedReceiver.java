/*
 * Completes install tracking when the system announces an added package. The receiver first
 * unregisters itself, so it handles at most one package-added broadcast per registration. It then
 * walks the manager's tasks and moves matching finished ones to state 2, reporting their install
 * success URLs, converted by AdUrlUtil when needed.
 */
package com.zendarel.voiceads.utils.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendarel.voiceads.utils.AdLog;
import com.zendarel.voiceads.utils.url.AdUrlUtil;

import java.util.Iterator;

class PackageAddedReceiver extends BroadcastReceiver {
    final AdDownloadManager manager;

    PackageAddedReceiver(AdDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            AdLog.e("Ad_Android_SDK", "有应用被add" + intent.getDataString());
            manager.unregisterReceiver();
            Iterator<AdDownloadManager.DownloadTask> task = manager.tasks.iterator();
            while (task.hasNext()) {
                AdDownloadManager.DownloadTask next = task.next();
                // Only tasks whose download has finished (state 1) are checked. Moving a task to 2
                // keeps a later install from reporting it again.
                if(next.state == 1){
                    AdLog.e("Ad_Android_SDK", next.packageName);
                    AdLog.e("Ad_Android_SDK", intent.getDataString());
                    // The data string is a package URI, such as "package:com.example.app", so a
                    // containment check matches the task's package name inside it.
                    if (intent.getDataString().contains(next.packageName)) {
                        next.state = 2;
                        if (AdUrlUtil.needsConversion(next.installSuccessUrls)) {
                            manager.reportUrlsSync(AdUrlUtil.convert(next.installSuccessUrls));
                        }else{
                            manager.reportUrlsSync(next.installSuccessUrls);
                        }
                    } else if (next.packageName.equals("noPackage")) {
                        next.state = 2;
                        if (AdUrlUtil.needsConversion(next.installSuccessUrls)) {
                            manager.reportUrlsSync(AdUrlUtil.convert(next.installSuccessUrls));
                        }else{
                            manager.reportUrlsSync(next.installSuccessUrls);
                        }
                    }
                    AdLog.e("Ad_Android_SDK", "安装监控");
                }
            }
        }
    }
}
