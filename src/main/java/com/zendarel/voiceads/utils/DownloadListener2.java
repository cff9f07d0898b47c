package com.zendarel.voiceads.utils;

/** Told whether the user confirmed or cancelled an ad download dialog. */
public interface DownloadListener2 {
    void onConfirmed();

    void onCancelled();
}
