/*
 * Background thread that serialises the tracker's page chain and writes it under "page_link" only
 * when the JSON is longer than 20 characters; exceptions are printed, never rethrown.
 */
package com.zendarel.uem.statistics.page;

import android.content.SharedPreferences;

final class PageLinkSaveThread extends Thread {
    private PageTracker tracker;

    PageLinkSaveThread(PageTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        try {
            String pageLink = tracker.buildPageLinkJson();
            if (pageLink.length() > 20) {
                SharedPreferences.Editor e = tracker.sharedPreferences.edit();
                e.putString("page_link", pageLink);
                e.commit();
                // Restamps the tracker's timer so the next save from onActivityStart waits another
                // 10 seconds.
                tracker.firstErrorTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
