/*
 * Keeps one shared record of the order in which pages were visited: each activity start appends a
 * Node holding a Page with start and end times, and fragment start and end calls are attached to
 * the newest node. The chain runs from firstNode to currentNode through getNextPage links. While
 * pages keep starting, the chain is serialised to a JSON array and saved under "page_link" in the
 * "uem_page" preferences by a background thread; reset and restorePageLink send that JSON to the
 * reporter with event code 303 and then remove the saved copy.
 */
package com.zendarel.uem.statistics.page;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.zendarel.uem.comm.UemConfig;
import com.zendarel.uem.report.UemDataReporter;
import com.zendarel.uem.storage.SharedPrefsHelper;
import com.zendarel.uem.statistics.page.bean.Node;
import com.zendarel.uem.statistics.page.bean.Page;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 页面访问顺序跟踪类
 * 
 * @ClassName: PageTracker
 * @Description: PageTracker
 * 
 */
public final class PageTracker {

    private Node currentNode;
    private Node firstNode;

    private Page currentPage;
    private Context context;

    /**
     * Timestamp that paces the background save: set on the first activity start and again after
     * each successful write by PageLinkSaveThread; zero means not yet stamped.
     */
    long firstErrorTime = 0;
    private static PageTracker instance;
    SharedPreferences sharedPreferences;

    /**
     * Cached "longer x shorter" pixel size, read under "screen_rp" and measured from a started
     * activity while empty.
     */
    private String screenResolution;

    private PageTracker() {
        screenResolution = SharedPrefsHelper.getInstance(context).getString("screen_rp", null);
    }

    /**
     * Returns the one process-wide tracker, creating it on first call. Each non-null context
     * replaces the stored one, and the preferences are opened only once; a null context leaves
     * both unchanged.
     */
    public static PageTracker getInstance(Context context) {
        if (instance == null) {
            instance = new PageTracker();
        }
        if (context != null)
            instance.context = context;
        if (instance.sharedPreferences == null && context != null)
            instance.sharedPreferences = context.getSharedPreferences("uem_page", Context.MODE_PRIVATE);
        return instance;

    }

    /**
     * Maps a Page to short keys: PIT start time, POT end time, PN class name, PAN alias and VPOT
     * the next page's start time. Any exception yields null, which callers skip.
     */
    private static JSONObject pageToJson(Page page) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            long stime = page.getStartTime();
            long et = page.getEndTime();
            json.put("PIT", stime);
            json.put("POT", et);
            json.put("PN", page.getName());
            json.put("PAN", page.getAliasName());
            json.put("VPOT", page.getNextPageEnterTime());
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    /**
     * Walks every node from firstNode and returns the JSON array text, or an empty string if
     * anything throws, including when no node exists yet. Package-private so PageLinkSaveThread
     * can call it.
     */
    final String buildPageLinkJson() {
        String result = "";

        Node tmpPage = firstNode;
        try {
            JSONArray json = new JSONArray();
            do {
                if (null != tmpPage.getCurPage()) {
                    // A node that hosts fragments contributes one entry per fragment page in list
                    // order instead of the activity page itself.
                    if (tmpPage.isFragmentPage()) {
                        List<Page> fps = tmpPage.getFragmentPageList();
                        if (fps != null) {
                            for (int i = 0; i < fps.size(); i++) {
                                JSONObject jo = pageToJson(fps.get(i));
                                if (jo != null)
                                    json.put(jo);
                            }
                        }
                    } else {
                        JSONObject jo = pageToJson(tmpPage.getCurPage());
                        if (jo != null)
                            json.put(jo);
                    }
                }
            } while ((tmpPage = tmpPage.getNextPage()) != null);

            result = json.toString();
        } catch (Exception e) {
        }
        return result;
    }

    private void savePageLinkAsync() {
        if (sharedPreferences == null && context != null)
            sharedPreferences = context.getSharedPreferences("uem_page", Context.MODE_PRIVATE);

        if (sharedPreferences != null) {
            // A new thread is started on each call; without preferences nothing is saved.
            PageLinkSaveThread t = new PageLinkSaveThread(this);
            t.start();
        }
    }

    private void clearPageLink() {
        try {
            SharedPreferences.Editor e = sharedPreferences.edit();
            e.remove("page_link");
            // commit writes synchronously, so the key is gone before the caller continues; any
            // exception is swallowed.
            e.commit();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * 
     * finishCurrentPage
     * 
     * @return void
     */
    public void finishCurrentPage() {
        // An end time of 100 ms or less counts as still open (pages start with 0), so an already
        // closed page keeps its first end time.
        if (null == currentPage || currentPage.getEndTime() <= 100L) {
            if (null != currentPage) {
                currentPage.setEndTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * onActivityPause
     * 
     * @param activity
     * @return void
     */
    public void onActivityPause(Activity activity) {
        if (!UemConfig.getInstance().isEnabled())
            return;
        // Applies the same open-page rule to the current page regardless of which activity is
        // passed in.
        if (null == currentPage || currentPage.getEndTime() <= 100L) {
            if (null != currentPage) {
                new StringBuilder("退出页面：").append(activity.getClass().getName()).append("     ")
                        .append(System.currentTimeMillis());
                currentPage.setEndTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * onActivityStart
     * 
     * @param activity
     * @param name
     * @return void
     */
    public void onActivityStart(Activity activity, String name) {
        try {
            if (null != activity) {
                String actName = activity.getClass().getName();
                new StringBuilder("进入页面：").append(actName).append("   ").append(name).append("    ")
                        .append(System.currentTimeMillis());

                try {
                    // Alias defaults to the class name and is capped at 50 characters, e.g. a
                    // 60-character alias keeps its first 50.
                    if (TextUtils.isEmpty(name)) {
                        name = actName;
                    } else if (name.length() > 50)
                        name = name.substring(0, 50);

                    Page page = new Page();
                    page.setName(actName);
                    page.setAliasName(name);
                    page.setStartTime(System.currentTimeMillis());
                    page.setEndTime(0L);

                    // The first start, or the first after reset, creates the head node; firstNode
                    // then stays fixed until reset.
                    if (currentNode == null) {
                        currentNode = new Node();
                        currentNode.setCurPage(page);
                        currentNode.setPrePage(null);
                        currentNode.setNextPage(null);
                        firstNode = currentNode;
                    } else {
                        Node nextNode = new Node();
                        nextNode.setCurPage(page);
                        // Closes the previous page only if nothing ended it yet, then records this
                        // page's start as its VPOT and ends all of its fragment timings before
                        // linking the new node at index plus one.
                        if (currentNode.getCurPage().getEndTime() == 0)
                            currentNode.getCurPage().setEndTime(System.currentTimeMillis());

                        currentNode.getCurPage().setNextPageEnterTime(page.getStartTime());
                        currentNode.getFragmentStts().finishAll();

                        nextNode.setIndex(currentNode.getIndex() + 1);
                        nextNode.setPrePage(currentNode);
                        nextNode.setNextPage(null);

                        currentNode.setNextPage(nextNode);

                        currentNode = nextNode;
                    }

                    currentPage = page;
                } catch (Exception e) {
                } finally {
                    try {
                        // Runs even if building the node failed. The first start stamps the timer;
                        // a later start more than 10 s after the stamp, with the current node's
                        // index above 1, saves the chain asynchronously.
                        if (firstErrorTime == 0)
                            firstErrorTime = System.currentTimeMillis();
                        else if (System.currentTimeMillis() - firstErrorTime > 10 * 1000L && currentNode.getIndex() > 1)
                            savePageLinkAsync();
                    } catch (Exception e) {}
                }
                if (TextUtils.isEmpty(screenResolution)) {
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    DisplayMetrics dm = new DisplayMetrics();
                    display.getMetrics(dm);
                    int width = dm.widthPixels;
                    int height = dm.heightPixels;

                    // Stored as longer side first regardless of orientation: 1080 wide by 1920
                    // high gives "1920x1080".
                    if (width > height)
                        screenResolution = width + "x" + height;
                    else
                        screenResolution = height + "x" + width;

                    // Persisted under the same "screen_rp" key the constructor reads.
                    SharedPrefsHelper.getInstance(activity.getApplicationContext()).putString("screen_rp", screenResolution);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onFragmentEnd(Fragment fragment) {
        if (!UemConfig.getInstance().isEnabled())
            return;
        if (currentNode != null)
            currentNode.getFragmentStts().fragmentEnd(fragment.toString());
    }

    public void onFragmentStart(Fragment fragment, String name) {
        if (!UemConfig.getInstance().isEnabled())
            return;
        // Fragments are keyed by toString(), so start and end must pass the same instance; calls
        // before the first activity start are dropped.
        if (currentNode != null)
            currentNode.getFragmentStts().fragmentStart(fragment.toString(), fragment.getClass().getSimpleName(), name);
    }

    public void reset() {
        if (firstNode != null) {
            try {
                String pageLink = buildPageLinkJson();
                // An empty array "[]" has length 2 and is not reported; the saved copy is cleared
                // either way.
                if (pageLink.length() > 10) {
                    UemDataReporter.getInstance(context).report(303, pageLink);
                }
                clearPageLink();
            } catch (Exception e) {
                e.getMessage();
            }
        }

        // Clearing these makes the next onActivityStart create a new head node, and zeroing the
        // timer restarts the save pacing.
        currentNode = null;
        firstNode = null;
        currentPage = null;

        firstErrorTime = 0;
    }

    /**
     * onActivityResume
     * 
     * @param activity
     * @param name
     * @return void
     */
    public void onActivityResume(Activity activity, String name) {
        try {
            if (!UemConfig.getInstance().isEnabled())
                return;

            // On API 14 and later, once a page with a start time is current, a resume never starts
            // a new page: it only renames the current page when class names match and a name is
            // given. Otherwise the resume is handled as a page start.
            if (null != currentPage && currentPage.getStartTime() > 0L && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (currentPage.getName().equals(activity.getClass().getName())) {
                    if (!TextUtils.isEmpty(name)) {
                        currentPage.setAliasName(name);
                    }
                }
            } else {
                onActivityStart(activity, name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void restorePageLink() {
        if (sharedPreferences != null) {
            String pageLink = sharedPreferences.getString("page_link", "");
            if (!TextUtils.isEmpty(pageLink)) {
                // Sends a chain saved by an earlier background write if it is longer than 10
                // characters after trimming, then removes it so it is reported once.
                if (pageLink.trim().length() > 10) {
                    UemDataReporter.getInstance(context).report(303, pageLink);
                    clearPageLink();
                }
            }
        }
    }
}
