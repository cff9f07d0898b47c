package cn.zendarel.miguhui.statistics;

import elmero.download.db.DownloadProvider;

/**
 * The provider behind StatLogDbParams (content://&lt;package&gt;.statlog/&lt;table&gt;): each path names a table of
 * StatLogHelper's database, reached as DownloadProvider reaches its own.
 */
public class StatLogProvider extends DownloadProvider {
    @Override
    public boolean onCreate() {
        dbHelper = StatLogHelper.getInstance(getContext());
        return true;
    }
}
