/*
 * A TabBrowserActivity subclass with no behavior of its own.
 */
package cn.zendarel.miguhui.home;

import elmero.uiframe.activity.TabBrowserActivity;

public class ChannelTabActivity extends TabBrowserActivity {
}
