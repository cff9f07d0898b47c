/*
 * Shows a full-screen launch dialog with a placeholder background, then after 1.5 s replaces it
 * with a one-page ViewPager for the splash entry that is next in rotation, or ends it quickly if
 * there is nothing to show. The splash duration is stored in seconds in encrypted preferences, and
 * the last entry shown is saved there as JSON so the next launch can move on to the following
 * entry. A SplashListener receives onStartupShow after the dialog appears and onDismiss when the
 * timer expires. Without a listener the dialog dismisses itself. All delayed steps run on one
 * main-looper Handler, so cancelSplash, triggered by the skip or jump areas, can stop all pending
 * work at once.
 */
package cn.zendarel.miguhui.splash.itemdata;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.push.SplashInfo;
import cn.zendarel.miguhui.push.db.PushDBTool;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import com.android.json.stream.JsonObjectReader;
import com.android.json.stream.JsonObjectWriter;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import elmero.uiframe.proto.UniComponentInfo;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.RecycledImageView;
import elmero.util.ThreadUtil;
import elmero.util.cypher.CryptSharedPreferences;

public class SplashItem {

    public static final String splashtime = "splash_time";
    public static final String shareprefrence_splash = "splash";
    public static final String splash_info = "splash_info";
    /**
     * Default in milliseconds; showSplash overwrites it from the stored seconds before any timer
     * uses it.
     */
    private long mDelayTime = 3000;
    /**
     * Cleared by cancelSplash so that the end-of-timer runnable does nothing once the user has
     * skipped or jumped.
     */
    private boolean mExecuteRunnable = true;
    private Dialog mDialog;
    private Handler mHandler;
    private float mDensity;
    private List<View> mViewList;
    private ViewDrawableLoader mViewDrawableLoader;
    private ViewPager mViewPager;
    /**
     * Seconds left on the skip countdown; it is seeded in getView and decremented by postTime.
     */
    private long mFreeSplashTime;
    private List<SplashInfo> mSplashList;
    private Activity mActivity;

    /**
     * Stores the duration in seconds. The application context and MODE_MULTI_PROCESS let it be
     * written from contexts other than this item's activity, and commit writes synchronously.
     */
    public static void saveSplashTime(Context context, int time) {
        SharedPreferences sp = CryptSharedPreferences
                .getSharedPreferences(context.getApplicationContext(), shareprefrence_splash,
                        Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(splashtime, time).commit();
    }

    /**
     * Returns seconds, defaulting to 3 when nothing is stored. showSplash multiplies the value by
     * 1000, so a stored 5 becomes a 5000 ms timer.
     */
    public static int getSplashTime(Context context) {
        SharedPreferences sp = CryptSharedPreferences
                .getSharedPreferences(context.getApplicationContext(), shareprefrence_splash,
                        Context.MODE_MULTI_PROCESS);
        return sp.getInt(splashtime, 3);
    }
    
    /**
     * The activity must be non-null, or showSplash silently does nothing and isShowing stays
     * false.
     */
    public SplashItem(Activity activity) {
        mActivity = activity;
    }
    
    /**
     * 
     * @param listener when the dialog start will callback, and when the dialog
     *            destroy also will callback
     */
    public void showSplash(final SplashListener listener) {
        if (mActivity != null) {
            // All delayed steps and the countdown are posted here on the UI thread, which is what
            // lets removeCallbacksAndMessages(null) in cancelSplash stop every one of them.
            mHandler = new Handler(mActivity.getMainLooper());
            mViewDrawableLoader = new ViewDrawableLoader(mActivity);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Density converts dp to pixels for the 60 dp indicator margin and the 5 dp dot
            // spacing.
            mDensity = displayMetrics.density;
            // getView uses this list only to decide whether to build any page; the entry it shows
            // is picked again from the database by getDesireSplashInfo.
            mSplashList = PushDBTool.getLastSplashInfo(mActivity);
            int splashTime = getSplashTime(mActivity);
            mDelayTime = splashTime * 1000;
            // The dialog first shows only the placeholder image, so something is on screen while
            // the splash content is prepared.
            mDialog = getFullScreenDialog(mActivity);
            RecycledImageView view = new RecycledImageView(mActivity);
            view.setBackgroundResource(R.drawable.loading_bg_2);
            android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            mDialog.setContentView(view, lp);
            mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The 10 ms post delivers onStartupShow as a separate message after onShow has
                    // returned.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStartupShow();
                            }
                        }
                    }, 10);
                }
            });
            mDialog.show();
            // Builds the page synchronously, reading the database and preferences. It also queues
            // the chosen entry to be saved in the background, whether or not a page results.
            View viewP = getView();
            // The placeholder stays for 1500 ms before the content is swapped in. A null view
            // means there is nothing to show, so the splash ends 100 ms later.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(viewP!=null) {
                        mDialog.setContentView(viewP);
                        // The timer starts only after the swap, so a stored 3 s keeps the dialog
                        // up for about 1.5 s + 3 s = 4.5 s in total.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the dismiss if cancelSplash already ran, because the user
                                // skipped or jumped.
                                if (mExecuteRunnable && mDialog != null) {
                                    if (listener != null) {
                                        // With a listener, dismissing is left to it; it receives
                                        // this item and can call dismiss().
                                        listener.onDismiss(SplashItem.this);
                                    } else {
                                        mDialog.dismiss();
                                    }
                                }
                            }
                        }, mDelayTime);
                    } else {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onDismiss(SplashItem.this);
                                } else {
                                    mDialog.dismiss();
                                }
                            }
                        }, 100);
                    }
                }
            }, 1500);
        }
    }

    /**
     * Serializes the entry to JSON on a background worker via ThreadUtil.queueWork. A null entry
     * is ignored, so the previously saved record is kept.
     */
    private void saveCurrentSplashInfo(final SplashInfo info) {
        if(info!=null) {
            ThreadUtil.queueWork(new Runnable(){
                @Override
                public void run() {
                    SharedPreferences sp = CryptSharedPreferences.getSharedPreferences(mActivity, shareprefrence_splash, Context.MODE_PRIVATE);
                    try {
                        String string = JsonObjectWriter.writeObjectAsString(info);
                        sp.edit().putString(splash_info, string).commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    /**
     * Never returns null: an absent value or a parse failure yields an empty SplashInfo, which
     * matches no database entry unless one has null id, picurl and jumpurl.
     */
    private SplashInfo getLastSaveSplashInfo(){
        SharedPreferences sp = CryptSharedPreferences.getSharedPreferences(mActivity, shareprefrence_splash, Context.MODE_PRIVATE);
        String string = sp.getString(splash_info, "");
        SplashInfo splash = new SplashInfo();
        if(!TextUtils.isEmpty(string)) {
            try {
                new JsonObjectReader(new ByteArrayInputStream(string.getBytes())).readObject(splash);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return splash;
    }
    
    /**
     * Two entries are equal when id, picurl and jumpurl all match, with null equal only to null;
     * the other fields are ignored.
     */
    private boolean IsSplashEqual(SplashInfo last, SplashInfo target) {
        boolean equals = false;
        if(last==null) {
            equals = target==null;
        } else {
            equals = target!=null && (last.id==null?target.id==null:last.id.equals(target.id)) && (last.picurl==null?target.picurl==null:last.picurl.equals(target.picurl)) && (last.jumpurl==null?target.jumpurl==null:last.jumpurl.equals(target.jumpurl)) ;
        }
        return equals;
    }
    
    /**
     * Rotates through the database list. It finds the entry saved last time and returns the one
     * after it, otherwise the first entry, and null entries are skipped. For list [A, B, C], saved
     * B gives C, while saved C, or a saved entry that is not found, gives A. An empty or null list
     * returns null.
     */
    private SplashInfo getDesireSplashInfo() {
        SharedPreferences sp = CryptSharedPreferences.getSharedPreferences(mActivity, shareprefrence_splash, Context.MODE_PRIVATE);
        SplashInfo lastSaveSplash = getLastSaveSplashInfo();
        List<SplashInfo> lastSplashInfo = PushDBTool.getLastSplashInfo(mActivity);
        SplashInfo ret = null;
        if(lastSplashInfo!=null&&lastSplashInfo.size()>0) {
            ret = lastSplashInfo.get(0);
            for(int i=0; i<lastSplashInfo.size(); i++) {
                SplashInfo target = lastSplashInfo.get(i);
                if(target!=null) {
                    if(lastSaveSplash==null) {
                        break;
                    } else if(IsSplashEqual(target, lastSaveSplash)){
                        if(i<lastSplashInfo.size()-1) {
                            ret = lastSplashInfo.get(i+1);
                        }
                        break;
                    }
                }
            }
        } else {
            // With nothing in the database, the saved record is cleared so the rotation restarts
            // from the first entry next time.
            sp.edit().remove(splash_info).commit();
        }
        return ret;
    }

    /**
     * Returns a ViewPager with at most one page, or null. A page is built only when the list is
     * non-empty, an entry was chosen and the current time lies inside that entry's
     * starttime..endtime window, both ends inclusive.
     */
    private View getView() {
        if (mSplashList != null) {
            int size = mSplashList.size();
            if (size > 0) {
                mViewPager = new ViewPager(mActivity);
                mViewList = new ArrayList<View>();
                LayoutInflater inflate = LayoutInflater.from(mActivity);
                int indicatorShowMarginH = (int) (60 * mDensity);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                lp.setMargins(0, 0, 0, indicatorShowMarginH);
                // Read once so the window check uses a single instant.
                long currentTimeMillis = System.currentTimeMillis();
                SplashInfo desireSplashInfo = getDesireSplashInfo();
                if(desireSplashInfo!=null) {
                    // When an entry is chosen only one page is built; when none is, the loop runs
                    // but adds nothing because splashInfo is null.
                    size = 1;
                }
                for (int i = 0; i < size; i++) {
                    final SplashInfo splashInfo = desireSplashInfo;
                    if (splashInfo != null && splashInfo.starttime <= currentTimeMillis && splashInfo.endtime >= currentTimeMillis) {
                    String pic = splashInfo.picurl;
                    String picScheme = splashInfo.jumpurl;
                    RelativeLayout relativeLayout = (RelativeLayout) inflate.inflate(R.layout.migu_splash, null);
                    ImageView iv = (ImageView) relativeLayout.findViewById(R.id.splash_cover);
                    View skipRl = relativeLayout.findViewById(R.id.splash_skip);
                    View jumpRl = relativeLayout.findViewById(R.id.splash_jump);
                    TextView tv = (TextView) relativeLayout.findViewById(R.id.splash_skip_text);
                    TextView skipTimeView = (TextView) relativeLayout.findViewById(R.id.splash_skip_time);
                    // Uses the same drawable as the dialog's initial background as the image
                    // placeholder, so the swap at 1.5 s looks seamless until the network image
                    // loads.
                    Utils.displayNetworkImage(iv, mViewDrawableLoader, R.drawable.loading_bg_2, pic,
                            null);
                    // The jump area gets a click handler only when the entry has a non-empty
                    // jumpurl.
                    if(!TextUtils.isEmpty(picScheme)) {
                        jumpRl.setClickable(true);
                        jumpRl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reports the click with the jump URL, opens that URL in the
                                // browser with this splash's component info in the bundle, and
                                // then posts cancelSplash to close the dialog and stop the timers.
                                MiguEvent.Builder builder = new MiguEvent.Builder(mActivity);
                                builder.setEvent(5)
                                        .setEventType(2).setObject(splashInfo.jumpurl);
                                builder.build().report();
                                LaunchUtil launchUtil = new LaunchUtil(mActivity);
                                Bundle bundle = new Bundle();
                                IntentUtil.setUniComponentInfo(bundle,
                                        getUniComponentInfo());
                                launchUtil.launchBrowser("", splashInfo.jumpurl,
                                        bundle, false);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        cancelSplash();
                                    }
                                });
                            }
                        });
                    }
                    // The label and countdown start hidden and are shown only when the entry
                    // enables the skip button and has text or a nonzero delay.
                    tv.setVisibility(View.GONE);
                    skipTimeView.setVisibility(View.GONE);
                    if (splashInfo.showbutton) {
                        skipRl.setVisibility(View.VISIBLE);
                        skipRl.setClickable(true);
                        skipRl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelSplash();
                            }
                        });
                        if (!TextUtils.isEmpty(splashInfo.buttontext)) {
                            tv.setVisibility(View.VISIBLE);
                            tv.setText(splashInfo.buttontext);
                        }
                        // With a 3000 ms delay this shows "3s" and seeds the countdown at 3.
                        if (mDelayTime != 0) {
                            skipTimeView.setVisibility(View.VISIBLE);
                            skipTimeView.setText(mDelayTime / 1000 + "s");
                            mFreeSplashTime = mDelayTime / 1000;
                            // The countdown starts when the pager is attached, which happens at
                            // the 1.5 s swap, so it runs alongside the dismiss timer posted at the
                            // same moment.
                            mViewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

                                @Override
                                public void onViewDetachedFromWindow(View v) {
                                }

                                @Override
                                public void onViewAttachedToWindow(View v) {
                                    postTime(skipTimeView);
                                }
                            });
                        }
                    } else {
                        skipRl.setVisibility(View.GONE);
                        skipRl.setClickable(false);
                    }
                    mViewList.add(relativeLayout);
                  }
                }
                // Saves the chosen entry even when it fell outside its time window and produced no
                // page, so the next launch still advances the rotation.
                saveCurrentSplashInfo(desireSplashInfo);
                int viewSize = mViewList.size();
                if (viewSize > 0) {
                    // Each page gets its own indicator row, with the dot at that page's index
                    // drawn white.
                    if (viewSize > 1) {
                        for (int i = 0; i < viewSize; i++) {
                            RelativeLayout relativeLayout = (RelativeLayout) mViewList.get(i);
                            LinearLayout linearLayout = createIndicator(viewSize);
                            ((ImageView) linearLayout.getChildAt(i))
                                    .setBackgroundResource(R.drawable.dot_white);
                            relativeLayout.addView(linearLayout, lp);
                        }
                    }
                    SplashAdapter splashAdapter = new SplashAdapter(mViewList);
                    mViewPager.setAdapter(splashAdapter);
                } else {
                    // Returning null tells showSplash to end the splash after 100 ms.
                    mViewPager = null;
                }
                // The ad event is reported whenever the chosen entry is flagged isAd, independent
                // of whether a page was built.
                if(desireSplashInfo != null && desireSplashInfo.isAd) {
                    MiguEvent.Builder builder = new MiguEvent.Builder(mActivity);
                    builder.setEvent(17).setEventType(3);
                    builder.build().report();
                }
            }
        }
        return mViewPager;
    }

    /**
     * Serves a fixed list of prebuilt views. instantiateItem attaches the stored view and returns
     * it as its own key, which is why isViewFromObject compares by identity. destroyItem only
     * detaches it, so the same view can be attached again later.
     */
    class SplashAdapter extends PagerAdapter {

        List<View> mList = null;

        SplashAdapter(List<View> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mList.get(position);
            // Gives each page the id of its position.
            view.setId(position);
            container.addView(view);
            return view;
        }

    }

    /**
     * Ticks once per second on mHandler until zero, so cancelSplash stops it. From 3 it shows 2s,
     * 1s and 0s at 1, 2 and 3 seconds; nothing is posted if the count is already 0.
     */
    private void postTime(final TextView textview) {
        Runnable rb = new Runnable() {
            @Override
            public void run() {
                mFreeSplashTime--;
                textview.setText(mFreeSplashTime + "s");
                if (mFreeSplashTime > 0) {
                    mHandler.postDelayed(this, 1000);
                }
            }
        };
        if (mFreeSplashTime > 0) {
            mHandler.postDelayed(rb, 1000);
        }
    }

    /**
     * Builds a centered horizontal row of size light dots, each with a 5 dp margin on both sides.
     */
    private LinearLayout createIndicator(int size) {
        LinearLayout linearLayout = new LinearLayout(mActivity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        int margin = (int) (5 * mDensity);
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(mActivity);
            imageView.setBackgroundResource(R.drawable.dot_light);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            linearLayout.addView(imageView, lp);
        }
        return linearLayout;
    }

    /**
     * The flag is cleared first, then every pending Handler message is removed, including the
     * swap, the dismiss timer and the countdown. Finally the dialog is dismissed and the field set
     * to null, so dismiss() and the timer guard see it as gone.
     */
    private void cancelSplash() {
        mExecuteRunnable = false;
        mHandler.removeCallbacksAndMessages(null);
        mDialog.dismiss();
        mDialog = null;
    }

    /**
     * From KitKat on, a translucent-decor theme is combined with FLAG_FULLSCREEN; older versions
     * use the translucent fullscreen theme. A null activity yields null.
     */
    private Dialog getFullScreenDialog(Activity act) {
        if(act!=null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return getFullScreenDialogCompat19(act);
            } else {
                return new Dialog(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            }
        }
        return null;
    }

    @TargetApi(19)
    private Dialog getFullScreenDialogCompat19(Activity act) {
        Dialog ret = null;
        if( act != null ) {
            ret = new Dialog( act, android.R.style.Theme_DeviceDefault_NoActionBar_TranslucentDecor);
            ret.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        }
        return ret;
    }
    
    /**
     * Intended for the listener's onDismiss; it does nothing once cancelSplash has set mDialog to
     * null.
     */
    public void dismiss() {
        if(mDialog!=null) {
            mDialog.dismiss();
        }
    }
    
    /**
     * Protected so subclasses can supply different component info for the jump bundle.
     */
    protected UniComponentInfo getUniComponentInfo(){
        return new UniComponentInfo(901, "闪屏广告", "");
    }

    /**
     * Parses the "ad_info" value of the "ad" preferences the same way as the saved splash,
     * returning an empty SplashInfo when it is absent or unreadable.
     */
    private SplashInfo getAdSplashInfo() {
        SharedPreferences sp = CryptSharedPreferences.getSharedPreferences(mActivity, "ad", Context.MODE_PRIVATE);
        String string = sp.getString("ad_info", "");
        SplashInfo splash = new SplashInfo();
        if(!TextUtils.isEmpty(string)) {
            try {
                new JsonObjectReader(new ByteArrayInputStream(string.getBytes())).readObject(splash);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return splash;
    }
    /**
     * Returns false once cancelSplash has cleared the dialog or when no activity was given.
     */
    public boolean isShowing() {
        return mActivity!=null&&mDialog!=null&&mDialog.isShowing();
    }
    /**
     * onStartupShow fires shortly after the dialog appears; onDismiss fires when the splash time
     * is up, and the receiver is expected to close the dialog through dismiss().
     */
    public static interface SplashListener {

        public void onStartupShow();

        public void onDismiss(SplashItem splashItem);
    }
}
