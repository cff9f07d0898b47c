/*
 * Preference keys that SettingItemData uses to store and read its on/off settings.
 */
package cn.zendarel.miguhui.setting;

public class SettingField {
    public static final String NET_PUSH_ENABLE = "NET_PUSH_ENABLE";
    public static final String NET_CHANGE_NOTION = "NET_CHANGE_NOTION";
    public static final String APP_UPDATE_NOTIFY_ENABLE = "APP_UPDATE_NOTIFY_ENABLE";
}
