/*
 * One label name with its URL.
 */
package cn.zendarel.miguhui.detail.datamodule;

import android.text.TextUtils;

import elmero.proguard.IProguard;

public class LabelData implements IProguard.ProtectMembers {

    public String labelname;
    public String labelurl;

    // 标签有效
    public boolean labelValid() {
        // True only when both the name and the URL are non-empty; e.g. a name with an empty URL
        // gives false.
        return !TextUtils.isEmpty(labelname) && !TextUtils.isEmpty(labelurl);
    }

}
