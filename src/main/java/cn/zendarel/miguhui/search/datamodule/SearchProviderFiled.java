package cn.zendarel.miguhui.search.datamodule;

import android.net.Uri;

/**
 * 搜索历史本地存储的常量
 */
public class SearchProviderFiled {
	public static final String AUTHORITY = "cn.zendarel.miguhui.search.history";

	public static final String TABLE_SEARCH_HISTORY = "search_history";

	public static final String DATABASE_NAME = "searchkeyword.db";

	public static final int DATABASE_VERSION = 1;

	public static final String field_searchhistory = "searchhistory";

	public static final Uri SEARCH_HISTORY_URI = Uri
			.parse("content://" + AUTHORITY + "/" + TABLE_SEARCH_HISTORY);

}
