package elmero.util.db;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The table and selection of a provider uri: content://AUTHORITY/TABLE takes the given selection,
 * content://AUTHORITY/TABLE/ID selects that row (a selection is then refused).
 */
public class SqlArguments {
    public final String table;
    public final String where;
    public final String[] args;

    public SqlArguments(Uri url, String where, String[] args) {
        if (url.getPathSegments().size() == 1) {
            this.table = url.getPathSegments().get(0);
            this.where = where;
            this.args = args;
        } else if (url.getPathSegments().size() != 2) {
            throw new IllegalArgumentException("Invalid URI: " + url);
        } else if (!TextUtils.isEmpty(where)) {
            throw new UnsupportedOperationException("WHERE clause not supported: " + url);
        } else {
            this.table = url.getPathSegments().get(0);
            this.where = "_id=?";
            this.args = new String[] { String.valueOf(ContentUris.parseId(url)) };
        }
    }

    public SqlArguments(Uri url) {
        if (url.getPathSegments().size() == 1) {
            table = url.getPathSegments().get(0);
            where = null;
            args = null;
        } else {
            throw new IllegalArgumentException("Invalid URI: " + url);
        }
    }
}
