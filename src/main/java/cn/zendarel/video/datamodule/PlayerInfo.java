/*
 * Carries a player's interaction item, its collected flag and a download type, with three
 * DOWNLOAD_BTN codes defined alongside.
 */
package cn.zendarel.video.datamodule;

import cn.zendarel.miguhui.widget.UniversalInteractionItem;

public class PlayerInfo {
	public static final int DOWNLOAD_BTN_ENABLE  = 5;
	public static final int DOWNLOAD_BTN_DISABLE = 6;
	public static final int DOWNLOAD_BTN_DISMISS = 7;
    public UniversalInteractionItem universalInteractionItem;
    public boolean isCollect;
    public int downloadType;
}
