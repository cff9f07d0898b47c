/*
 * Receives broadcasts that report decode or delete results for offline books and updates the
 * stored reading list to match. A successful decode inserts a local ReadChapter built from the
 * intent extras. A successful delete removes the book by content id. After either change it
 * rebroadcasts UPDATE_BOOK_SUCCESS with the content id, limited to this app's package. Removal of
 * a particular package that is being replaced resets a shortcut flag in encrypted preferences.
 */
package cn.zendarel.reader.offlineread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.zendarel.reader.datamodule.GlobalData;
import cn.zendarel.reader.datamodule.ReadChapter;

import elmero.util.AspLog;
import elmero.util.cypher.CryptSharedPreferences;

/**
 * @description: 离线书籍解码完成接收
 */

public class OffLineReadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // The content id and paths are read for every action, but only the decode branch uses
            // the paths.
            String cid = intent.getStringExtra(OfflineReadActionField.PROCESS_BOOK_SUCCESS_CID);
            String logoPath = intent.getStringExtra(OfflineReadActionField.DECODE_BOOK_LOGO_PATH);
            String localPath = intent.getStringExtra(OfflineReadActionField.DECODE_BOOK_PATH);
            if (OfflineReadActionField.DECODE_BOOK_SUCCESS.equals(action)) {
                ReadChapter localBook = new ReadChapter();
                localBook.mContentId = cid;
                // The new entry starts at page 0.
                localBook.mPageOrder = 0;
                if (!TextUtils.isEmpty(logoPath))
                    localBook.mLogoUrl = "file:///" + logoPath;
                if (!TextUtils.isEmpty(localPath)) {
                    localBook.isLocal = true;
                    localBook.path = localPath;
                }
                GlobalData.insertReadBook(context, localBook, 9);
                Intent intentUpdate = new Intent(OfflineReadActionField.UPDATE_BOOK_SUCCESS);
                // Setting the package keeps the update broadcast inside this app.
                intentUpdate.setPackage(context.getPackageName());
                intentUpdate.putExtra(OfflineReadActionField.PROCESS_BOOK_SUCCESS_CID, cid);
                context.sendBroadcast(intentUpdate);
            } else if (OfflineReadActionField.DELETE_LOCAL_BOOK_SUCCESS.equals(action)) {
                // Removal needs only the content id, so the other fields are left at their
                // defaults.
                ReadChapter localBook = new ReadChapter();
                localBook.mContentId = cid;
                GlobalData.removeLocalBook(context, localBook);
                Intent intentUpdate = new Intent(OfflineReadActionField.UPDATE_BOOK_SUCCESS);
                intentUpdate.setPackage(context.getPackageName());
                intentUpdate.putExtra(OfflineReadActionField.PROCESS_BOOK_SUCCESS_CID, cid);
                context.sendBroadcast(intentUpdate);
            } else if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                // The data string has the form "package:<name>", which is why the comparison below
                // includes the "package:" prefix.
                String packageName = intent.getDataString();
                AspLog.d("UNISTALL", "卸载了:" + packageName + "包名的程序");
                boolean isContainsName = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                // Only a replacement of that package, not a plain uninstall, sets SHORTCUTISCREATE
                // back to 0; commit writes synchronously.
                if (isContainsName && packageName.equalsIgnoreCase("package:com.aspire.mm")) {
                    CryptSharedPreferences.getDefaultSharedPreferences(context).edit().putInt("SHORTCUTISCREATE", 0).commit();
                }
            }
        }
    }
}
