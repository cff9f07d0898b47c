/*
 * Shows a headline card as a scrolling list of paired entries and advances it every three seconds.
 * A Timer thread runs a task every 3000 ms. Unless isStop is set, the task posts message 1 to a
 * Handler on the main looper, which scrolls the view when there are at least two pairs. getView
 * inflates the layout, builds mDataList in initData and hands it to the scroll view in initViews.
 * Window attach and activity resume clear isStop, window detach and activity pause set it, and
 * activity destroy cancels the timer.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datamodule.CardData;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.home.datamodule.InformationCardObject;
import cn.zendarel.miguhui.information.view.BaseAutoScrollUpTextView;
import cn.zendarel.miguhui.information.view.MainScrollUpAdvertisementView;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.widget.DarkAccidentProofListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import elmero.imageloader.IViewDrawableLoader;
import elmero.loader.util.Utils;
import elmero.uiframe.util.LaunchUtil;

public class InformationHeadlineslItem extends AttachListItem implements View.OnClickListener {
    private static final int TIME = 3000;

    private ImageView ivIcon;
    private ArrayList<InformationCardObject> mDataList = null;
    private MainScrollUpAdvertisementView mMainScrollUpAdvertisementView;
    /**
     * Read on the Timer thread and written on the UI thread by start and stop; it starts false, so
     * ticks post messages from construction onward.
     */
    private boolean isStop;

    private CardData mCard;
    private Item[] mItems;
    private DarkAccidentProofListener mDarkProofListener;

    /**
     * Field initializers run after the superclass constructor, so mActivity is already set here;
     * binding to the main looper makes scorll run on the UI thread even though messages come from
     * the Timer thread.
     */
    Handler handler = new Handler(mActivity.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (mDataList != null && mMainScrollUpAdvertisementView != null) {
                    // With zero or one pair there is nothing to scroll to, so the tick is ignored.
                    if (mDataList.size() > 1) {
                        mMainScrollUpAdvertisementView.scorll();
                    }
                }
            }
            super.handleMessage(msg);
        };
    };

    Timer timer = new Timer();
    /**
     * Runs on the Timer's own background thread and only posts a message, leaving all view work to
     * the handler.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (!isStop) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message); // 发送消息
            }
        }
    };

    public InformationHeadlineslItem(Activity activity, CardData card, IViewDrawableLoader imageloader, String baseUrl,
            int startPos, AnimationHelper animationHelper) {
        super(activity, card, imageloader, baseUrl, startPos, animationHelper);
        mCard = card;
        mItems = mCard.items;
        mDarkProofListener = new DarkAccidentProofListener();
        // First run is immediate and then every 3000 ms, the same period as TIME; ticks start
        // before any view exists, which the handler's null checks absorb.
        timer.schedule(task, 0, 3000);
    }

    /**
     * A cancelled Timer cannot schedule again, so after release this item never scrolls, even if
     * start is called later.
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public void stop() {
        isStop = true;
    }

    public void start() {
        isStop = false;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // Each call inflates a new layout, rebuilds the pairs and replaces
        // mMainScrollUpAdvertisementView, so the timer drives only the most recently built view.
        View view = mActivity.getLayoutInflater().inflate(R.layout.migu_home_information_headlines, parent, false);
        ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        if (!TextUtils.isEmpty(mCard.iconurl)) {
            ivIcon.setVisibility(View.VISIBLE);
            Utils.displayNetworkImage(ivIcon, mImageLoader, getDefaultIconRid(), mCard.iconurl, mBaseUrl);
        } else {
            ivIcon.setVisibility(View.GONE);
        }
        initData();
        initViews(view);
        // Ties scrolling to the view's presence in the window, so rows scrolled off-screen stop
        // ticking and resume when they return.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mMainScrollUpAdvertisementView != null) {
                    mMainScrollUpAdvertisementView.update();
                }
                stop();
            }

            @Override
            public void onViewAttachedToWindow(View v) {
                start();
            }
        });
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        super.updateView(view, position, parent);
    }

    /**
     * Keeps named items in order and pairs them. For example, names A, B, empty, C, D, E give the
     * list A B C D E; the odd count drops E, so the pairs are (A,B) and (C,D).
     */
    private void initData() {
        if (mDataList != null) {
            mDataList.clear();
            mDataList = null;
        }
        mDataList = new ArrayList<InformationCardObject>();
        ArrayList<Item> list = new ArrayList<Item>();
        for (int i = 0; i < mItems.length; i++) {
            if (!TextUtils.isEmpty(mItems[i].name)) {
                list.add(mItems[i]);
            }
        }
        // Dropping the last leftover ensures every entry has a second item, so the i + 1 reads
        // below stay in range.
        if (list.size() % 2 == 1) {
            list.remove(list.size() - 1);
        }
        for (int i = 0; i < list.size() - 1; i = i + 2) {
            InformationCardObject object = new InformationCardObject();
            object.title = list.get(i).name;
            object.marktext = list.get(i).marktext;
            object.title1 = list.get(i + 1).name;
            object.marktext1 = list.get(i + 1).marktext;
            object.markcolor = list.get(i).markcolor;
            object.markcolor1 = list.get(i + 1).markcolor;
            mDataList.add(object);
        }
    }

    private void initViews(View view) {
        if (mMainScrollUpAdvertisementView != null) {
            mMainScrollUpAdvertisementView = null;
        }
        mMainScrollUpAdvertisementView = (MainScrollUpAdvertisementView) view.findViewById(R.id.main_advertisement_view);
        mMainScrollUpAdvertisementView.setData(mDataList);
        // The clicked position is not used, so every row opens the card's moreurl with the card
        // title.
        mMainScrollUpAdvertisementView.setOnItemClickListener(new BaseAutoScrollUpTextView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                LaunchUtil launchUtil = new LaunchUtil(mActivity);
                IntentUtil.setUniComponentInfo(new Bundle(), getUniComponentInfo());
                launchUtil.launchBrowser(mCard.title, mCard.moreurl, null, false);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onActivityPause() {
        // Calls update on the scroll view before stopping, matching the detach path.
        if (mMainScrollUpAdvertisementView != null) {
            mMainScrollUpAdvertisementView.update();
        }
        stop();
        super.onActivityPause();
    }

    @Override
    public void onActivityResume() {
        start();
        super.onActivityResume();
    }

    @Override
    public void onActivityDestroy() {
        // Stops the timer thread when the activity is destroyed; this is the only place release is
        // called in this class.
        release();
        super.onActivityDestroy();
    }

    /**
     * Resource passed as the default image to displayNetworkImage for the card icon.
     */
    public int getDefaultIconRid() {
        return R.drawable.img_default;
    }
}
