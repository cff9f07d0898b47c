/*
 * Receives two cartoon broadcasts, one for a played item and one for a bookmark, each carrying an
 * XML string in the "info" extra. onReceive picks the mode from the action and hands the string to
 * saveCartoonInfo. saveCartoonInfo queues the parsing and database writes with
 * ThreadUtil.queueWork, so onReceive returns without doing them. Each parsed item goes into
 * CartoonDB, as a bookmark or as a played record, through the context kept in mContext.
 */
package elmero.cartoon.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.xml.stream.XMLObjectReader;

import elmero.download.DownloadDelegate;
import elmero.util.AspLog;
import elmero.util.ThreadUtil;

public class CartoonReceiver extends BroadcastReceiver {

    /**
     * Set on each onReceive and read by the queued task only when it runs, so a later broadcast
     * replaces the context that an earlier pending task will use.
     */
    protected Context mContext;

    protected static final String TAG = "";

    public static final String ACTION_CARTOON_PLAY = "com.aspire.mm.cartoon.playinfo";

    public static final String ACTION_CARTOON_ADD_BOOKMARK = "com.aspire.mm.cartoon.addbookmark";

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        String action = intent.getAction();

        // Any other action is ignored.
        if (ACTION_CARTOON_PLAY.equals(action)) {
            String info = intent.getStringExtra("info");
            saveCartoonInfo(info, false);
        } else if (ACTION_CARTOON_ADD_BOOKMARK.equals(action)) {
            String info = intent.getStringExtra("info");
            saveCartoonInfo(info, true);
        }
    }

    /**
     * Every failure while parsing or writing, including a malformed info string, is caught inside
     * the task and only logged; nothing goes back to the sender.
     */
    private void saveCartoonInfo(String info, final boolean bookmark) {
        ThreadUtil.queueWork(new Runnable() {

            public final void run() {
                try {
                    XMLObjectReader reader = new XMLObjectReader(info);
                    DownloadDelegate.CartoonXML xml = new DownloadDelegate.CartoonXML();
                    reader.readObject(xml);

                    if (xml.item != null && xml.item.length > 0) {
                        CartoonDB cartoonDB = CartoonDB.getInstance(mContext);

                        for (int i = 0; i < xml.item.length; i++) {
                            // Null entries are skipped, so an array of three items with one null
                            // gives two database calls.
                            if (xml.item[i] == null)
                                continue;

                            if (bookmark) {
                                cartoonDB.addBookmark(xml.item[i].contentCode, xml.item[i].name,
                                        xml.item[i].type, xml.item[i].chapterId,
                                        xml.item[i].chapter, xml.item[i].pageNum);

                            } else {
                                cartoonDB.addPlayedCartoon(xml.item[i].contentCode,
                                        xml.item[i].name, xml.item[i].type, xml.item[i].chapterId,
                                        xml.item[i].chapter, xml.item[i].pageNum);
                            }
                        }

                    }
                } catch (Exception e) {
                    AspLog.v(TAG, "addLocalCartoon exception!");
                }
            }
        });
    }

}
