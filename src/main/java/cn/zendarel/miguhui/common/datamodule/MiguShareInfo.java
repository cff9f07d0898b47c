/*
 * Holds the share details read from the share info response.
 */
package cn.zendarel.miguhui.common.datamodule;

import elmero.uiframe.proto.ShareInfo;

public class MiguShareInfo {
    public ShareInfo shareinfo;
}
