package cn.zendarel.miguhui.push.db;

import elmero.download.db.DownloadProvider;

/**
 * The provider behind PushDbParams (content://&lt;package&gt;.pushmgr/&lt;table&gt;): each path names a table of
 * PushDbHelper's database, reached as DownloadProvider reaches its own.
 */
public class PushProvider extends DownloadProvider {
    @Override
    public boolean onCreate() {
        dbHelper = new PushDbHelper(getContext());
        return true;
    }
}
