/*
 * A content block with its picture addresses, a jump link and text.
 */
package cn.zendarel.miguhui.common.datamodule;

import elmero.proguard.IProguard;

public class ContentItem implements IProguard.ProtectMembers {
    public String[] picurls;
    public String jumpurl;
    public String content;
}
