/*
 * Shows a two-pane programme guide: a scrolling column of day labels on the left and the selected
 * day's programmes in a list on the right, in one of two visual styles chosen by WidgetState.
 * setProgramItem groups the incoming ProgramItem array by the local calendar day of each
 * playbegintime, relabels each day as 今天, 昨天, 明天 or a month-day string, builds one clickable label
 * per day and selects today's group. Selecting a day restyles the labels, replaces the list
 * adapter and, when it can find the programme on air (or the replayed one in review mode), marks
 * it and scrolls both panes to it. Row taps subscribe, unsubscribe, or switch between live and
 * replay through LiveController and the click listener, while bus events and timer ticks change
 * item state and redraw the list. The same ProgramItem objects sit in mProgramItems, in the day
 * groups and in the adapter's array, so a state change made through any of them shows in all.
 */
package cn.zendarel.miguhui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zendarel.live.datamodule.IHandleLiveProgramItemClickListener;
import cn.zendarel.live.datamodule.LiveController;
import cn.zendarel.live.datamodule.LiveEvent;
import cn.zendarel.live.datamodule.PeriodLiveProgram;
import cn.zendarel.live.datamodule.ProgramItem;
import cn.zendarel.live.datamodule.TimerController;
import cn.zendarel.live.datamodule.TimerListener;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.common.datafactory.CommonDialogDataFactory;
import cn.zendarel.miguhui.common.datamodule.CommonDialogData;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.PermissionHelper;
import cn.zendarel.miguhui.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import elmero.eventbus.EventThread;
import elmero.eventbus.ManagedEventBus;
import elmero.eventbus.ObserverCallback;
import elmero.uiframe.util.ToastUtil;
import elmero.uiframe.widget.RecycledImageView;

public class LiveProgramWidget extends RelativeLayout implements TimerListener {

    /**
     * View ids for the label TextView and the underline View inside each day cell.
     * UpdateSelectPeriodProgramState looks them up with findViewById, so the two values must stay
     * distinct within one cell.
     */
    private static int ID_TEXT = 10;
    private static int ID_LINE = 11;
    /**
     * Pixel offset subtracted from a row's bottom edge when SetCurrentPlayingProgram computes
     * scroll targets. It defaults to 0, so a caller must set it for the target row to land
     * anywhere other than the top of the pane.
     */
    public int DisplayHorizontalHeight;
    /**
     * Height in dp of every day cell and every programme row. The same field sizes both and is
     * multiplied by a row index in the scroll arithmetic, so changing it keeps layout and
     * scrolling consistent.
     */
    public int ChannelHeightDP = 54;
    /**
     * Fixed at construction. The layout, the day-label styling and the adapter all branch on it,
     * and only the two enum values produce views.
     */
    private WidgetState mState;// 当前widget所在组件状态，在直播组件里所处的位置,分为全屏组件，常规播放器组件
    private ListView mListView;// 右边节目listview
    private LinearLayout mProgramTimeContainer;// 左侧时区列表容器
    private IHandleLiveProgramItemClickListener mProgramItemClickListener;// 右侧节目item点击回调接口
    /**
     * Held by reference: setProgramItem compares array identity against it, and bus events search
     * it to change item state.
     */
    private ProgramItem[] mProgramItems;// 后台数据
    private ProgramItemAdapter mProgramItemAdapter; // 右侧节目列表容器适配器
    /**
     * Rebuilt from mProgramItems each time a new array is accepted. Groups are ordered by the
     * first appearance of each day in the input.
     */
    private PeriodLiveProgram[] mPeriodLivePrograms; // 左侧-时区列表
    private PeriodLiveProgram mSelectedPeriodProgram; // 当前选中的左侧-时区
    /**
     * In review mode the playing-item lookups return this value unchanged, so it has to be set
     * before they are called.
     */
    private ProgramItem mCurrentPlayingProgram; // 当前播放中的item
    private ManagedEventBus mManagedBus;// 对外接收被预约节目信息更新的消息总线,用于消息广播的传递
    private ScrollView mScrollView;
    private Context mContext;
    /**
     * Set to true whenever setProgramItem accepts a different non-null array.
     */
    private boolean mIsUpdateData; // widget是否进行过数据更新

    /**
     * Last scroll targets in pixels, computed by SetCurrentPlayingProgram. The first is used to
     * scroll the day column. The second is only stored, because the list jumps to its row with
     * setSelection instead.
     */
    int nScrollPositionChannel;// 左边纪录用
    int nScrollPositionSub;// 右边纪录用

    /**
     * Switches the playing-item lookups from wall-clock matching to the stored
     * mCurrentPlayingProgram. ProgramItemAdapter also writes it when a live or replay row is
     * tapped.
     */
    private boolean IsReview;// 是否回看还是直播

    String programid;// 目前不用 用contentid&programid&begintime&endtime四个字段确认是不是同一节目

    /**
     * Receives LiveEvent broadcasts on the main thread. It applies only events with retcode 1 and
     * a non-null programitem, turning a subscribe event into state 3 and an unsubscribe event into
     * state 4 on the matching items.
     */
    private ObserverCallback mCallback = new ObserverCallback() {

        @Override
        public void handleBusEvent(Object sender, Object event) {
            if (event != null && event instanceof LiveEvent) {
                LiveEvent wevent = (LiveEvent) event;
                if (wevent.retcode == 1) {
                    if (wevent.eventtype == LiveEvent.EVENTTYPE_SUBSCRIBE && null != wevent.programitem) {
                        setSubscribedProgramItem(wevent.programitem);
                    }
                    if (wevent.eventtype == LiveEvent.EVENTTYPE_UNSUBSCRIBE && null != wevent.programitem) {
                        setUnSubscribedProgramItem(wevent.programitem);
                    }
                }
            }
        }
    };

    /**
     * Constructor for code that builds the widget without XML attributes.
     */
    public LiveProgramWidget(Context context, WidgetState state) {
        this(context, null, state);
    }

    /**
     * Subscribes to LiveEvent before building the layout. When the context is not an Activity no
     * bus is created, so subscribe and unsubscribe broadcasts never reach this widget.
     */
    public LiveProgramWidget(Context context, AttributeSet attrs, WidgetState state) {
        super(context, attrs);
        if (context instanceof Activity) {
            mManagedBus = new ManagedEventBus((Activity) context);
            mManagedBus.subscribeEvent(this, LiveEvent.class, EventThread.MAIN_THREAD, mCallback);
        }
        mState = state;
        mContext = context;
        // InitializeLayout branches on mState, so mState must be assigned before this call.
        InitializeLayout();
    }

    /**
     * 初始化布局
     */
    private void InitializeLayout() {

        // Builds the left ScrollView, which holds a vertical LinearLayout of day cells, and the
        // right ListView. A state other than the two handled here leaves mScrollView, mListView
        // and mProgramTimeContainer null, and the later methods use these without checking.
        if (mState == WidgetState.detailpage) {
            mScrollView = new ScrollView(getContext());
            mScrollView.setBackgroundColor(0xfff5f5f5);
            LayoutParams scrolllayoutParams = new LayoutParams(Utils.dip2px(
                    getContext(), 84f), LayoutParams.MATCH_PARENT);
            scrolllayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mScrollView.setLayoutParams(scrolllayoutParams);
            mScrollView.setVerticalScrollBarEnabled(false);
            // Id 1 is the anchor for the ListView's RIGHT_OF rule. It only needs to be unique
            // among this RelativeLayout's children.
            mScrollView.setId(1);

            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
            mListView = new ListView(getContext());
            mListView.setLayoutParams(layoutParams);
            mListView.setPadding((int) getContext().getResources().getDimension(R.dimen.home_padding), 0, 0, 0);
            mListView.setBackgroundColor(Color.WHITE);
            mListView.setVerticalScrollBarEnabled(false);
            mListView.setDivider(new ColorDrawable(0xffe5e5e5));
            mListView.setDividerHeight(1);
            mListView.setCacheColorHint(Color.TRANSPARENT);
            mListView.setFastScrollEnabled(false);

            // As an int, 0xffffff has zero alpha, so this selector draws nothing and pressed rows
            // show no highlight.
            ColorDrawable drawable = new ColorDrawable(0xffffff);
            mListView.setSelector(drawable);

            addView(mScrollView);
            addView(mListView);

            mProgramTimeContainer = new LinearLayout(getContext());
            // The container's parent is a ScrollView, which is a FrameLayout, so it takes
            // FrameLayout params. WRAP_CONTENT width lets the 84dp cells decide its size.
            FrameLayout.LayoutParams timeContainerLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mProgramTimeContainer.setLayoutParams(timeContainerLayoutParams);
            mProgramTimeContainer.setOrientation(LinearLayout.VERTICAL);
            mScrollView.addView(mProgramTimeContainer);

        }
        // Fullscreen style: semi-transparent dark panes, with a 1dp divider between the columns.
        if (mState == WidgetState.fullscreen) {
            LayoutParams layoutParams = new LayoutParams(Utils.dip2px(
                    getContext(), 84f), LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mScrollView = new ScrollView(getContext());
            mScrollView.setBackgroundColor(Color.argb(190, 27, 27, 27));
            mScrollView.setLayoutParams(layoutParams);
            mScrollView.setVerticalScrollBarEnabled(false);
            mScrollView.setId(1);

            // The divider gets id 2, and the ListView is anchored RIGHT_OF the divider rather than
            // the ScrollView, so the three children sit side by side.
            LayoutParams layoutLineParams = new LayoutParams(Utils.dip2px(
                    getContext(), 1), LayoutParams.MATCH_PARENT);
            layoutLineParams.addRule(RelativeLayout.RIGHT_OF, 1);
            View line = new View(getContext());
            line.setId(2);
            line.setBackgroundColor(Color.parseColor("#2a2829"));
            line.setLayoutParams(layoutLineParams);

            LayoutParams listLayoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            listLayoutParams.addRule(RelativeLayout.RIGHT_OF, 2);
            mListView = new ListView(getContext());
            mListView.setLayoutParams(listLayoutParams);
            mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            mListView.setPadding((int) getContext().getResources().getDimension(R.dimen.home_padding), 0, 0, 0);
            mListView.setBackgroundColor(Color.argb(206, 0, 0, 0));
            mListView.setVerticalScrollBarEnabled(false);

            addView(mScrollView);
            addView(line);
            addView(mListView);

            mProgramTimeContainer = new LinearLayout(getContext());
            FrameLayout.LayoutParams timeContainerLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mProgramTimeContainer.setLayoutParams(timeContainerLayoutParams);
            mProgramTimeContainer.setOrientation(LinearLayout.VERTICAL);
            mScrollView.addView(mProgramTimeContainer);

        }

    }

    /**
     * Only stored here. Rows receive it when UpdateListAdapter builds the next adapter, so an
     * adapter that already exists keeps the listener it was given.
     */
    public void setIHandleProgramItemClickListener(IHandleLiveProgramItemClickListener listener) {
        mProgramItemClickListener = listener;
    }

    /**
     * 设置数据源
     */
    public void setProgramItem(ProgramItem[] programItems) {
        // The comparison is by reference: passing the same array object again does nothing even if
        // its elements changed, and null is ignored. A new array regroups the data, replaces every
        // day cell and selects today's group (or the first) with an immediate scroll.
        if (mProgramItems != programItems && programItems != null) {
            mIsUpdateData = mProgramItems != programItems;
            mProgramItems = programItems;
            mPeriodLivePrograms = transToPeriodLiveProgram(mProgramItems);

            // For an empty array, mProgramItems and mPeriodLivePrograms already hold the new
            // values, but the previous day cells and list stay on screen.
            if (mPeriodLivePrograms == null || mPeriodLivePrograms.length == 0) {
                return;
            }

            // The old cells are removed before new ones are added, so labels from an earlier array
            // never stay in the column.
            if (mProgramTimeContainer.getChildCount() > 0) {
                mProgramTimeContainer.removeAllViews();
            }

            for (int i = 0; i < mPeriodLivePrograms.length; i++) {
                // The cell shows the relabelled day. The PeriodLiveProgram itself is kept as the
                // view tag, so the click handler and UpdateSelectPeriodProgramState can get the
                // group back from the view.
                View itemView = CreateTimeItemView(mPeriodLivePrograms[i].periodname);
                itemView.setTag(mPeriodLivePrograms[i]);
                itemView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PeriodLiveProgram periodLiveProgram = (PeriodLiveProgram) v.getTag();
                        if (periodLiveProgram != null) {

                            // Reports an analytics event naming the tapped day, then switches the
                            // list to that day and scrolls to its playing item if there is one.
                            MiguEvent.Builder eventBuilder = new MiguEvent.Builder(getContext());
                            eventBuilder.setEvent(3).setTarget(periodLiveProgram.periodname)
                                    .setObjectId(15).setPageId(107);
                            eventBuilder.build().report();

                            setSelectPeriodProgram(periodLiveProgram, true);
                        }

                    }
                });
                mProgramTimeContainer.addView(itemView);
            }

            // Runs after every cell is added, because selecting a day restyles the cells by
            // walking the container's children.
            setSelectPeriodProgram(getCurrentDayPeriodLiveProgram(), true);
        }
    }

    /**
     * Finds the group that TransformTime labelled 今天. If the data has no programme starting today,
     * it falls back to the first group in input order.
     */
    private PeriodLiveProgram getCurrentDayPeriodLiveProgram() {
        if (mPeriodLivePrograms == null || mPeriodLivePrograms.length == 0) {
            return null;
        }

        for (PeriodLiveProgram periodLiveProgram : mPeriodLivePrograms) {
            if (periodLiveProgram != null && "今天".equalsIgnoreCase(periodLiveProgram.periodname)) {
                return periodLiveProgram;
            }
        }

        return mPeriodLivePrograms[0]; // 兜底,取第一个时区
    }

    /**
     * 设置当前展示的时区节目列表，滚动到当前播放中的节目
     */
    public void setSelectPeriodProgram(PeriodLiveProgram selectedPeriodProgram, boolean immediatelyScroll) {
        // The order of steps matters. mSelectedPeriodProgram is set first because
        // SetCurrentPlayingProgram searches it outside review mode. The labels are restyled and
        // the adapter is replaced before the playing item is looked up, so the marker goes to the
        // new adapter.
        if (null == selectedPeriodProgram) {
            return;
        }
        mSelectedPeriodProgram = selectedPeriodProgram;
        UpdateSelectPeriodProgramState(selectedPeriodProgram);
        UpdateListAdapter(selectedPeriodProgram.programs);

        // A day with no programmes leaves the previous adapter on screen, because
        // UpdateListAdapter also returns early on an empty list.
        if (selectedPeriodProgram.programs == null || selectedPeriodProgram.programs.size() <= 0) {
            return;
        }
        // In review mode this returns the stored mCurrentPlayingProgram whichever day is selected.
        // Otherwise it returns the first programme of this day that is on air, or null.
        ProgramItem currentPlayingProgram = getPlayingProgramItemInPeriodLiveProgram(selectedPeriodProgram);
        if (currentPlayingProgram != null) {
            SetCurrentPlayingProgram(currentPlayingProgram, immediatelyScroll);
        }
    }

    /**
     * 设置当前展示的时区节目列表
     * 
     * @param CurrentProgramItem
     *            当前播放的节目item
     */
    public void setSelectPeriodProgramByCurrentProgramItem(ProgramItem CurrentProgramItem, boolean immediatelyScroll) {
        // Outside review mode the argument is replaced by the programme on air across all days. In
        // review mode the given item is used. Its day is found by turning its start time back into
        // a label, so an item whose day is not in the data yields a null group and
        // setSelectPeriodProgram does nothing. Even then, the item is still marked and scrolled to
        // below.
        ProgramItem CurrentPlayingProgramItem = CurrentProgramItem;
        if (!IsReview) {
            CurrentPlayingProgramItem = getPlayingProgramItemInWholeProgram();
        }
        if (null != CurrentPlayingProgramItem) {
            mSelectedPeriodProgram = getPeriodByProgramItem(CurrentPlayingProgramItem);
            setSelectPeriodProgram(mSelectedPeriodProgram, immediatelyScroll);
            // Always scrolls immediately. The immediatelyScroll flag only affects the inner
            // setSelectPeriodProgram call.
            SetCurrentPlayingProgram(CurrentPlayingProgramItem, true);
        }
    }

    /**
     * Walks every day cell and restyles it by comparing labels case-insensitively, not by object
     * identity. Two groups that ended up with the same label would both be highlighted.
     */
    private void UpdateSelectPeriodProgramState(PeriodLiveProgram selectedPeriodProgram) {
        if (selectedPeriodProgram == null) {
            return;
        }

        for (int i = 0; i < mProgramTimeContainer.getChildCount(); i++) {
            View itemView = mProgramTimeContainer.getChildAt(i);
            // Children without a PeriodLiveProgram tag are skipped, so only the cells built in
            // setProgramItem are touched.
            if (itemView.getTag() == null || !(itemView.getTag() instanceof PeriodLiveProgram)) {
                continue;
            }

            PeriodLiveProgram currentIterationLivePrograme = (PeriodLiveProgram) itemView.getTag();

            // Fullscreen marks the selected day with a pink label, a visible underline and a
            // darker background. The detail-page branch below hides the underline in both cases
            // and marks the selection with a drawable background instead.
            if (mState == WidgetState.fullscreen) {
                if (currentIterationLivePrograme.periodname
                        .equalsIgnoreCase(selectedPeriodProgram.periodname)) {
                    ((TextView) itemView.findViewById(ID_TEXT)).setTextColor(Color
                            .parseColor("#ff4a8c"));
                    itemView.findViewById(ID_LINE).setVisibility(VISIBLE);
                    itemView.setBackgroundColor(Color.argb(150, 0, 0, 0));
                } else {
                    ((TextView) itemView.findViewById(ID_TEXT)).setTextColor(Color
                            .parseColor("#999999"));
                    itemView.findViewById(ID_LINE).setVisibility(GONE);
                    itemView.setBackgroundColor(Color.argb(190, 27, 27, 27));
                }
            }
            if (mState == WidgetState.detailpage) {
                if (selectedPeriodProgram.periodname
                        .equalsIgnoreCase(currentIterationLivePrograme.periodname)) {
                    ((TextView) itemView.findViewById(ID_TEXT)).setTextColor(Color
                            .parseColor("#ffffff"));
                    itemView.findViewById(ID_LINE).setVisibility(GONE);
                    itemView.setBackgroundDrawable(getResources()
                            .getDrawable(R.drawable.live_detail_channel_title_bg));
                } else {
                    ((TextView) itemView.findViewById(ID_TEXT)).setTextColor(Color
                            .parseColor("#999999"));
                    itemView.findViewById(ID_LINE).setVisibility(GONE);
                    itemView.setBackgroundColor(0xfff5f5f5);
                }
            }

        }

    }

    /**
     * Returns the group whose label equals the label computed from the item's start time, or null
     * when nothing matches or the input is empty.
     */
    private PeriodLiveProgram getPeriodByProgramItem(ProgramItem currentPlayingProgramItem) {
        if (mPeriodLivePrograms == null || mPeriodLivePrograms.length == 0 || currentPlayingProgramItem == null) {
            return null;
        }

        // Uses the same two conversions as transToPeriodLiveProgram, so the labels are comparable.
        // Each label depends on the current date at the moment it is computed.
        String periodname = TransformTime(currentTimeToDate(currentPlayingProgramItem.playbegintime));
        for (int i = 0; i < mPeriodLivePrograms.length; i++) {
            if (mPeriodLivePrograms[i] != null && periodname != null
                    && periodname.equalsIgnoreCase(mPeriodLivePrograms[i].periodname)) {
                return mPeriodLivePrograms[i];
            }
        }

        return null;
    }

    /**
     * 设置当前播放中的节目，更新列表数据
     * 
     * @param CurrentProgramItem
     *            当前播放的节目item
     */
    public void SetCurrentPlayingProgram(ProgramItem CurrentProgramItem, boolean immediatelyScroll) {
        // Outside review mode the argument only serves as a null guard: the item actually marked
        // is the one on air now within mSelectedPeriodProgram, which may be null. The adapter then
        // redraws with that marker. When immediatelyScroll is set, both panes move to the marked
        // item.
        if (null == CurrentProgramItem) {
            return;
        }

        if (!IsReview)// 非回看时才进行当前播放节目item找寻，回看时已经直接传入进来了
        {
            mCurrentPlayingProgram = getPlayingProgramItemInPeriodLiveProgram(mSelectedPeriodProgram);
        } else {
            mCurrentPlayingProgram = CurrentProgramItem;
        }

        if (mProgramItemAdapter != null) {
            mProgramItemAdapter.setCurrentPlayingProgramItem(mCurrentPlayingProgram);
        }

        if (immediatelyScroll) {
            // The positions are day index and row index within that day. If either is -1, the
            // method returns before any scrolling.
            int[] position = getCurrentProgramPosition(mCurrentPlayingProgram);
            if (position[0] == -1 || position[1] == -1) {
                return;
            }

            // Rows are ChannelHeightDP tall, so (index + 1) rows gives the target row's bottom
            // edge. For example, at a density where 54dp is 162 px, day index 2 gives 486; with
            // DisplayHorizontalHeight at 300 the column scrolls to 186. A negative result is
            // clamped to 0.
            int y = (position[0] + 1) * Utils.dip2px(getContext(), ChannelHeightDP);
            int y1 = (position[1] + 1) * Utils.dip2px(getContext(), ChannelHeightDP);
            nScrollPositionChannel = y - DisplayHorizontalHeight > 0 ? y - DisplayHorizontalHeight : 0;
            nScrollPositionSub = y1 - DisplayHorizontalHeight > 0 ? y1 - DisplayHorizontalHeight : 0;
            // The column scrolls smoothly to the computed offset. The list jumps straight to the
            // row by its index within the selected day's adapter.
            mScrollView.smoothScrollTo(0, nScrollPositionChannel);
            mListView.setSelection(position[1]);
        }
    }

    /**
     * 设置是否是回看
     */
    public void setIsReview(boolean isReview) {
        // Call this before setSelectPeriodProgramByCurrentProgramItem or SetCurrentPlayingProgram,
        // because both branch on it.
        IsReview = isReview;
    }

    /**
     * 从广播获取已预约的节目
     * 
     * @param subscribedItem
     *            已预约的节目
     */
    public void setSubscribedProgramItem(ProgramItem subscribedItem) {
        // Matches on programid and contentid, ignoring case, plus exact start and end times. It
        // updates every matching item rather than just the first and redraws after each one. The
        // adapter's array holds the same objects, so the change shows without rebuilding the
        // adapter. Items with a null programid or contentid never match.
        if (null == subscribedItem || mProgramItems == null) {
            return;
        }

        for (ProgramItem item : mProgramItems) {
            if (item != null && item.programid != null && item.contentid != null
                    && item.programid.equalsIgnoreCase( subscribedItem.programid)
                    && item.contentid.equalsIgnoreCase(subscribedItem.contentid)
                    && item.playbegintime == subscribedItem.playbegintime
                    && item.playendtime == subscribedItem.playendtime) {
                // State 3 is drawn as a 取消预约 button with the subscribe icon shown.
                item.state = 3;
                notifydateChange();

            }
        }
    }

    /**
     * 设置取消预约的节目
     * 
     * @param UnSubscribedItem
     *            取消预约的节目
     */
    public void setUnSubscribedProgramItem(ProgramItem UnSubscribedItem) {
        // Mirror of setSubscribedProgramItem: it uses the same four-field match but sets state 4,
        // which rows draw as a 预约 button with the icon hidden.
        if (null == UnSubscribedItem || mProgramItems == null) {
            return;
        }

        for (ProgramItem item : mProgramItems) {
            if (item != null && item.programid != null && item.contentid != null
                    && item.programid.equalsIgnoreCase(UnSubscribedItem.programid)
                    && item.contentid.equalsIgnoreCase(UnSubscribedItem.contentid)
                    && item.playbegintime == UnSubscribedItem.playbegintime
                    && item.playendtime == UnSubscribedItem.playendtime) {
                item.state = 4;
                notifydateChange();
            }
        }
    }

    /**
     * Linear search by the raw yyyy-MM-dd key. An empty key or an empty list returns null, which
     * the caller treats as the start of a new group.
     */
    private PeriodLiveProgram getPeriodInList(String periodTime, ArrayList<PeriodLiveProgram> list) {
        if (TextUtils.isEmpty(periodTime) || list == null || list.size() == 0) {
            return null;
        }

        for (PeriodLiveProgram items : list) {
            if (periodTime.equalsIgnoreCase(items.periodname)) {
                return items;
            }
        }

        return null;
    }

    /**
     * 将ProgramItem[]转换成PeriodLiveProgram[]
     */
    private PeriodLiveProgram[] transToPeriodLiveProgram(ProgramItem[] ProgramItems) {
        // Groups in two passes. The first uses the yyyy-MM-dd string of each start time in the
        // default time zone as the key. The second replaces each key with its display label.
        // Programmes keep their input order within a group, and groups follow the order in which
        // their day first appears, so unsorted input gives unsorted days. Every element must be
        // non-null, because its playbegintime is read directly.
        ArrayList<PeriodLiveProgram> mPeriodLiveProgramsTemp = null;

        if (ProgramItems == null || ProgramItems.length == 0) {
            return null;
        }

        mPeriodLiveProgramsTemp = new ArrayList<PeriodLiveProgram>();
        for (int i = 0; i < ProgramItems.length; i++) {
            ProgramItem item = ProgramItems[i];
            // Each programme is added to the existing group with the same date key, or starts a
            // new group at the end of the list.
            PeriodLiveProgram databean = getPeriodInList(currentTimeToDate(item.playbegintime),
                    mPeriodLiveProgramsTemp);

            if (databean != null) {
                databean.programs.add(item);
            } else {
                // A new PeriodLiveProgram must come with a non-null programs list, because add is
                // called on it straight away.
                databean = new PeriodLiveProgram();
                databean.periodname = currentTimeToDate(item.playbegintime);
                databean.programs.add(item);
                mPeriodLiveProgramsTemp.add(databean);
            }
        }

        // Labels are applied only after grouping, so the grouping keys stay full dates while
        // programmes are being placed.
        for (PeriodLiveProgram item : mPeriodLiveProgramsTemp) {
            if (item != null) {
                item.periodname = TransformTime(item.periodname);
            }
        }

        return mPeriodLiveProgramsTemp
                .toArray(new PeriodLiveProgram[mPeriodLiveProgramsTemp.size()]);
    }

    /**
     * 时区时间格式化
     * 
     * @param period
     * @return 昨天、今天、明天 or 02月02日
     */
    private String TransformTime(String period) {

        // Builds the start and end of yesterday, today and tomorrow by formatting now minus 24
        // hours, now and now plus 24 hours, cutting out the date part, appending 00:00:00 or
        // 23:59:59, and parsing the result back to milliseconds. The period is parsed as local
        // midnight and checked against those three ranges in turn.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String now = sdf.format(new Date());
        // 1000 * 60 * 60 * 24 is 86,400,000 ms. This fits in int arithmetic before it is combined
        // with the long timestamp.
        String yesterday = sdf.format(new Date(new Date().getTime() - 1000 * 60 * 60 * 24));
        String tomorrow = sdf.format(new Date(new Date().getTime() + 1000 * 60 * 60 * 24));

        // substring(0, 10) keeps the yyyy-MM-dd part of the formatted timestamp, and the fixed
        // times give inclusive bounds for the whole day.
        String todayEnd = now.substring(0, 10) + " 23:59:59";
        String todayStart = now.substring(0, 10) + " 00:00:00";
        String yesterdayEnd = yesterday.substring(0, 10) + " 23:59:59";
        String yesterdayStart = yesterday.substring(0, 10) + " 00:00:00";
        String tomorrowEnd = tomorrow.substring(0, 10) + " 23:59:59";
        String tomorrowStart = tomorrow.substring(0, 10) + " 00:00:00";

        String resultStr = null;
        try {
            long todayEndTime = sdf.parse(todayEnd).getTime();
            long todayStartTime = sdf.parse(todayStart).getTime();
            long yesterdayStartTime = sdf.parse(yesterdayStart).getTime();
            long yesterdayEndTime = sdf.parse(yesterdayEnd).getTime();
            long tomorrowStartTime = sdf.parse(tomorrowStart).getTime();
            long tomorrowEndTime = sdf.parse(tomorrowEnd).getTime();
            // A null or blank period gives an empty label, not null.
            if (period == null || period.trim().equals("")) {
                resultStr = "";
            } else {
                // Only the yyyy-MM-dd prefix is parsed, so the result is midnight of that day in
                // the default time zone.
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(period);
                long longResult = date.getTime();
                if (longResult >= todayStartTime && longResult <= todayEndTime)// 在今天范围内
                {
                    resultStr = "今天";
                } else if (longResult >= yesterdayStartTime && longResult <= yesterdayEndTime)// 在昨天范围内
                {
                    resultStr = "昨天";
                } else if (longResult >= tomorrowStartTime && longResult <= tomorrowEndTime)// 在明天范围内
                {
                    resultStr = "明天";
                } else {
                    // The yyyy年MM月dd日 text has 11 characters: the year at indices 0 to 3, 年 at 4,
                    // then the month, 月, the day and 日 at 5 to 10. substring(5, 11) therefore
                    // keeps the month-and-day part.
                    resultStr = new SimpleDateFormat("yyyy年MM月dd日").format(date).substring(5, 11);
                }
            }

        } catch (ParseException e) {
            // On a ParseException the stack trace is printed and null is returned. A null label
            // never equals 今天 and never matches in getPeriodByProgramItem.
            e.printStackTrace();
        }
        return resultStr;
    }

    /**
     * Formats epoch milliseconds in the default time zone and keeps characters 0 to 9, the
     * yyyy-MM-dd part. This string is both the grouping key and the input to TransformTime.
     */
    private String currentTimeToDate(long time) {
        long longValue = 0;
        longValue += time;
        Date date = new Date(longValue);
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String resultdate = sdf.format(date);
        return resultdate.substring(0, 10);
    }

    /**
     * Uses the same formatting but keeps characters 11 to 15, the HH:mm part shown under each
     * programme name.
     */
    private String currentTimeToMinite(long time) {
        long longValue = 0;
        longValue += time;
        Date date = new Date(longValue);
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String resultdate = sdf.format(date);
        return resultdate.substring(11, 16);
    }

    /**
     * 找寻某个时区中正在播放的节目
     * 
     * @param periodLiveProgram
     *            时区节目组合
     */
    private ProgramItem getPlayingProgramItemInPeriodLiveProgram(PeriodLiveProgram periodLiveProgram) {
        // Outside review mode, returns the first programme with playbegintime < now < playendtime.
        // The bounds are strict, so at exactly the start or end millisecond nothing matches. Null
        // entries are skipped, and no match or a null group gives null. In review mode it returns
        // the stored mCurrentPlayingProgram without looking at the group.
        ProgramItem currentPlayingItem = null;

        if (IsReview) {
            currentPlayingItem = mCurrentPlayingProgram;
        } else {
            if (periodLiveProgram != null && periodLiveProgram.programs != null) {
                for (int i = 0; i < periodLiveProgram.programs.size(); i++) {
                    currentPlayingItem = periodLiveProgram.programs.get(i);
                    if (currentPlayingItem == null) {
                        continue;
                    }

                    if (System.currentTimeMillis() > currentPlayingItem.playbegintime
                            && System.currentTimeMillis() < currentPlayingItem.playendtime) {
                        return currentPlayingItem;
                    }
                }
                return null;
            }

        }

        return currentPlayingItem;
    }

    /**
     * 找寻所有时区里正在播放的节目
     */
    private ProgramItem getPlayingProgramItemInWholeProgram() {
        // Same wall-clock search as the single-day version, but across all groups in order; it
        // returns the first on-air item found.
        ProgramItem currentPlayingItem = null;

        if (IsReview) {
            currentPlayingItem = mCurrentPlayingProgram;
        } else {
            if (mPeriodLivePrograms != null && mPeriodLivePrograms.length != 0) {
                for (PeriodLiveProgram periodLiveProgram : mPeriodLivePrograms) {
                    if (periodLiveProgram != null && periodLiveProgram.programs != null) {
                        for (int i = 0; i < periodLiveProgram.programs.size(); i++) {
                            currentPlayingItem = periodLiveProgram.programs.get(i);
                            if (currentPlayingItem == null) {
                                continue;
                            }

                            if (System.currentTimeMillis() > currentPlayingItem.playbegintime
                                    && System.currentTimeMillis() < currentPlayingItem.playendtime) {
                                return currentPlayingItem;
                            }
                        }
                    }

                }
                return null;
            }

        }

        return currentPlayingItem;
    }

    /**
     * 返回某个正在播放的节目对应的左右sectionIndex,rowIndex
     * 
     * @param programItem
     *            正在播放的节目
     * @return int[0]、int[1]分别为左、右位置，如果某个位置没找到则为-1
     */
    private int[] getCurrentProgramPosition(ProgramItem programItem) {
        // 默认整个位置为没找到
        int[] retResult = {
                -1, -1
        };

        // The identity used here is the four-field match used throughout the widget: programid,
        // contentid, start and end. The first match wins, and both indices stay -1 when nothing
        // matches.
        if (mPeriodLivePrograms == null || mPeriodLivePrograms.length == 0 || programItem == null) {
            return retResult;
        }

        for (int section = 0; section < mPeriodLivePrograms.length; section++) {
            PeriodLiveProgram periodLiveProgram = mPeriodLivePrograms[section];
            // Rows and their programid and contentid must be non-null, because equalsIgnoreCase is
            // called on them directly.
            if (periodLiveProgram.programs != null) {
                for (int row = 0; row < periodLiveProgram.programs.size(); row++) {
                    if (periodLiveProgram.programs.get(row).programid.equalsIgnoreCase(programItem.programid)
                            && periodLiveProgram.programs.get(row).contentid
                                    .equalsIgnoreCase(programItem.contentid)
                            && periodLiveProgram.programs.get(row).playbegintime == programItem.playbegintime
                            && periodLiveProgram.programs.get(row).playendtime == programItem.playendtime) {
                        // 找到了对应的位置
                        retResult[0] = section;
                        retResult[1] = row;
                        return retResult;
                    }
                }
            }
        }

        return retResult;
    }

    /**
     * Builds a new adapter each time over an array copy of the list, instead of updating the
     * existing one. The copy holds the same ProgramItem objects, so in-place state changes still
     * show. The new adapter starts with no current playing item and takes whatever listener is
     * stored at that moment. A null or empty list leaves the previous adapter showing.
     */
    public void UpdateListAdapter(ArrayList<ProgramItem> mProgramItemContainerTemp) {

        if (mProgramItemContainerTemp == null || mProgramItemContainerTemp.size() == 0) {
            return;
        }

        // The array is fixed in size, so programmes added to the group afterwards do not appear
        // until the adapter is rebuilt.
        mProgramItemAdapter = new ProgramItemAdapter(getContext(),
                mProgramItemContainerTemp.toArray(new ProgramItem[mProgramItemContainerTemp.size()]),
                mState);
        mProgramItemAdapter.setIHandleProgramItemClickListener(mProgramItemClickListener);
        mListView.setAdapter(mProgramItemAdapter);
    }

    /*
     * 生成左侧时区筛选器view
     */
    private View CreateTimeItemView(String text) {
        // Makes an 84dp by ChannelHeightDP cell holding a centred label with a 3dp underline below
        // it, matched to the label's width. Both styles build the same tree;
        // UpdateSelectPeriodProgramState sets the colours, background and underline visibility
        // afterwards. LinearLayout params are used because the cell goes into
        // mProgramTimeContainer.
        RelativeLayout detailLayout = new RelativeLayout(getContext());

        if (mState == WidgetState.fullscreen) {
            detailLayout.setGravity(Gravity.CENTER);

            detailLayout.setLayoutParams(new LinearLayout.LayoutParams(Utils.dip2px(getContext(), 84),
                    Utils.dip2px(getContext(), ChannelHeightDP)));

            RelativeLayout item = new RelativeLayout(getContext());
            item.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));

            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            TextView textView = new TextView(getContext());
            textView.setId(ID_TEXT);
            textView.setText(text);
            textView.setTextSize(15);
            textView.setEllipsize(TruncateAt.END);
            textView.setSingleLine(true);
            textView.setTextColor(Color.parseColor("#ff999999"));

            RelativeLayout.LayoutParams layoutLineParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, Utils.dip2px(getContext(), 3f));
            // The underline refers to the label through ID_TEXT, so it sits just below the text
            // and spans exactly its width.
            layoutLineParams.addRule(RelativeLayout.BELOW, ID_TEXT);
            layoutLineParams.addRule(RelativeLayout.ALIGN_LEFT, ID_TEXT);
            layoutLineParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_TEXT);
            layoutLineParams.topMargin = Utils.dip2px(getContext(), 3f);
            View line = new View(getContext());
            line.setId(ID_LINE);
            line.setBackgroundDrawable(getContext().getResources().getDrawable(
                    R.drawable.hl_direct_text));

            item.addView(textView, textParams);
            item.addView(line, layoutLineParams);

            detailLayout.addView(item);
        } else if (mState == WidgetState.detailpage) {
            // The detail branch replaces the cell created at the top with a fresh RelativeLayout
            // before configuring it.
            detailLayout = new RelativeLayout(getContext());
            detailLayout.setGravity(Gravity.CENTER);

            detailLayout.setLayoutParams(new LinearLayout.LayoutParams(Utils.dip2px(getContext(), 84),
                    Utils.dip2px(getContext(), ChannelHeightDP)));

            RelativeLayout item = new RelativeLayout(getContext());
            item.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));

            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            TextView textView = new TextView(getContext());
            textView.setId(ID_TEXT);
            textView.setText(text);
            textView.setTextSize(15);
            textView.setEllipsize(TruncateAt.END);
            textView.setSingleLine(true);
            textView.setTextColor(Color.parseColor("#ff999999"));

            RelativeLayout.LayoutParams layoutLineParams = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, Utils.dip2px(getContext(), 3f));
            layoutLineParams.addRule(RelativeLayout.BELOW, ID_TEXT);
            layoutLineParams.addRule(RelativeLayout.ALIGN_LEFT, ID_TEXT);
            layoutLineParams.addRule(RelativeLayout.ALIGN_RIGHT, ID_TEXT);
            layoutLineParams.topMargin = Utils.dip2px(getContext(), 3f);
            View line = new View(getContext());
            line.setId(ID_LINE);
            line.setBackgroundDrawable(getContext().getResources().getDrawable(
                    R.drawable.hl_direct_text));

            item.addView(textView, textParams);
            item.addView(line, layoutLineParams);

            detailLayout.addView(item);

        }
        return detailLayout;
    }

    /**
     * 右侧节目列表adapter
     */
    private class ProgramItemAdapter extends BaseAdapter {
        /**
         * mContext and mCurrentPlayingProgram shadow the outer fields of the same names, so inside
         * this class they mean the adapter's own copies. IsReview and SetCurrentPlayingProgram
         * still refer to the enclosing widget.
         */
        private Context mContext;
        /**
         * One day's programmes, fixed when the adapter is built. getCount and getView index this
         * array directly.
         */
        private ProgramItem[] mDataContainer;
        private WidgetState State;
        private IHandleLiveProgramItemClickListener mListener;
        /**
         * Set through setCurrentPlayingProgramItem. getView compares each row against it to show
         * 正在直播 or 正在回看.
         */
        private ProgramItem mCurrentPlayingProgram; // 当前正在播放的节目

        public ProgramItemAdapter(Context context, ProgramItem[] datas, WidgetState status) {
            super();
            mContext = context;
            mDataContainer = datas;
            State = status;
        }

        public void setIHandleProgramItemClickListener(IHandleLiveProgramItemClickListener listener) {
            mListener = listener;
        }

        @Override
        public int getCount() {
            // The array is never null here, because UpdateListAdapter only builds an adapter from
            // a non-empty list.
            return mDataContainer.length;
        }

        @Override
        public Object getItem(int position) {
            return mDataContainer[position];
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id. It refers to a different programme after the
            // adapter is rebuilt for another day.
            return position;
        }

        /**
         * Redraws all visible rows so the playing marker moves to the new item.
         */
        public void setCurrentPlayingProgramItem(ProgramItem programItem) {
            mCurrentPlayingProgram = programItem;
            notifyDataSetChanged();
        }

        /**
         * Builds one row. On the right is a FrameLayout (id 1) that stacks a 50dp-wide clickable
         * frame holding the Button and a centred status TextView. On the left, bounded by LEFT_OF
         * id 1, is the programme name (id 2) above the subscribe icon (id 3) and the time text.
         * The views are stored in a ViewContainer tag so getView can rebind recycled rows without
         * findViewById. The two styles differ only in text sizes and margins.
         */
        private View initialConvertView() {
            View convertView = null;

            if (State == WidgetState.detailpage) {
                RelativeLayout rootLayout = new RelativeLayout(mContext);
                AbsListView.LayoutParams rootLayoutParams = new AbsListView.LayoutParams(
                        LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, ChannelHeightDP));
                rootLayout.setLayoutParams(rootLayoutParams);

                // state 层
                RelativeLayout.LayoutParams stateLayoutParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                stateLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                stateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                stateLayoutParams.rightMargin = (int) mContext.getResources().getDimension(R.dimen.home_padding);

                FrameLayout state_layout = new FrameLayout(mContext);
                // Ids 1, 2 and 3 only need to be unique within one row, because the RelativeLayout
                // rules resolve against siblings.
                state_layout.setId(1);
                state_layout.setLayoutParams(stateLayoutParams);

                FrameLayout.LayoutParams stateLayoutLeafParams = new FrameLayout.LayoutParams(
                        Utils.dip2px(mContext, 50f), LayoutParams.MATCH_PARENT);
                FrameLayout leaf = new FrameLayout(mContext);
                leaf.setLayoutParams(stateLayoutLeafParams);

                FrameLayout.LayoutParams stateButtonLayoutParams = new FrameLayout.LayoutParams(
                        Utils.dip2px(mContext, 50f), Utils.dip2px(mContext, 24f));
                stateButtonLayoutParams.gravity = Gravity.CENTER;

                // getView disables this Button and makes it non-clickable. Taps land on its parent
                // frame, whose listener is replaced on every bind.
                final Button button = new Button(mContext);
                button.setTextSize(10);
                button.setGravity(Gravity.CENTER);
                button.setPadding(0, 0, 0, 0);
                button.setBackgroundResource(R.drawable.btn_state_normal);
                button.setLayoutParams(stateButtonLayoutParams);
                leaf.addView(button);

                FrameLayout.LayoutParams textStateLayoutParams = new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                textStateLayoutParams.gravity = Gravity.CENTER;

                final TextView textState = new TextView(mContext);
                textState.setTextSize(13);
                textState.setLayoutParams(textStateLayoutParams);

                state_layout.addView(leaf);

                state_layout.addView(textState);

                // 文字层
                RelativeLayout.LayoutParams textParentLayoutParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                textParentLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // LEFT_OF id 1 keeps long names from running under the status area; single-line
                // text with an end ellipsis truncates them instead.
                textParentLayoutParams.addRule(RelativeLayout.LEFT_OF, 1);
                textParentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                textParentLayoutParams.rightMargin = Utils.dip2px(mContext, 5f);

                RelativeLayout textParentlayout = new RelativeLayout(mContext);
                textParentlayout.setLayoutParams(textParentLayoutParams);

                rootLayout.addView(state_layout);
                rootLayout.addView(textParentlayout);

                final TextView nameView = new TextView(mContext);
                nameView.setTextSize(15);
                nameView.setId(2);
                nameView.setSingleLine(true);
                nameView.setEllipsize(TruncateAt.END);
                nameView.setTextColor(Color.parseColor("#ff333333"));

                RelativeLayout.LayoutParams subscribeLayoutParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                subscribeLayoutParams.addRule(RelativeLayout.BELOW, nameView.getId());
                subscribeLayoutParams.topMargin = Utils.dip2px(mContext, 6f);
                subscribeLayoutParams.rightMargin = Utils.dip2px(mContext, 4f);

                final RecycledImageView subscribeLayout = new RecycledImageView(mContext);
                subscribeLayout.setId(3);
                subscribeLayout.setImageResource(R.drawable.ic_live_subscribe);
                subscribeLayout.setVisibility(GONE);
                subscribeLayout.setLayoutParams(subscribeLayoutParams);

                RelativeLayout.LayoutParams sloganView = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                sloganView.addRule(RelativeLayout.BELOW, nameView.getId());
                sloganView.addRule(RelativeLayout.RIGHT_OF, 3);
                sloganView.topMargin = Utils.dip2px(mContext, 2f);

                final TextView sloganTextView = new TextView(mContext);
                sloganTextView.setEllipsize(TruncateAt.END);
                sloganTextView.setSingleLine(true);

                sloganTextView.setTextSize(13);
                sloganTextView.setTextColor(Color.parseColor("#ff999999"));
                sloganTextView.setLayoutParams(sloganView);

                textParentlayout.addView(nameView);
                textParentlayout.addView(subscribeLayout);
                textParentlayout.addView(sloganTextView);

                convertView = rootLayout;

                // getView checks for this tag before binding, so every row built here carries it.
                ViewContainer viewContainer = new ViewContainer();
                viewContainer.Name = nameView;
                viewContainer.Slogan = sloganTextView;
                viewContainer.imageSubscribe = subscribeLayout;
                viewContainer.buttonState = button;
                viewContainer.textState = textState;
                viewContainer.frameState = leaf;

                convertView.setTag(viewContainer);
            }

            // The fullscreen row mirrors the detail row with smaller name and time text and a 4dp
            // icon margin.
            if (State == WidgetState.fullscreen) {

                RelativeLayout rootLayout = new RelativeLayout(mContext);
                AbsListView.LayoutParams rootLayoutParams = new AbsListView.LayoutParams(
                        LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, ChannelHeightDP));
                rootLayout.setLayoutParams(rootLayoutParams);

                // state 层
                RelativeLayout.LayoutParams stateLayoutParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                stateLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                stateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                stateLayoutParams.rightMargin = (int) mContext.getResources().getDimension(R.dimen.home_padding);

                FrameLayout state_layout = new FrameLayout(mContext);
                state_layout.setId(1);
                state_layout.setLayoutParams(stateLayoutParams);

                FrameLayout.LayoutParams stateLayoutLeafParams = new FrameLayout.LayoutParams(
                        Utils.dip2px(mContext, 50f), LayoutParams.MATCH_PARENT);
                FrameLayout leaf = new FrameLayout(mContext);
                leaf.setLayoutParams(stateLayoutLeafParams);

                FrameLayout.LayoutParams stateButtonLayoutParams = new FrameLayout.LayoutParams(
                        Utils.dip2px(mContext, 50f), Utils.dip2px(mContext, 24f));
                stateButtonLayoutParams.gravity = Gravity.CENTER;

                final Button button = new Button(mContext);
                button.setTextSize(10);
                button.setGravity(Gravity.CENTER);
                button.setPadding(0, 0, 0, 0);
                button.setBackgroundResource(R.drawable.btn_state_normal);
                button.setLayoutParams(stateButtonLayoutParams);
                leaf.addView(button);

                FrameLayout.LayoutParams textStateLayoutParams = new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                textStateLayoutParams.gravity = Gravity.CENTER;

                final TextView textState = new TextView(mContext);
                textState.setTextSize(13);
                textState.setLayoutParams(textStateLayoutParams);

                state_layout.addView(leaf);

                state_layout.addView(textState);

                // 文字层
                RelativeLayout.LayoutParams textParentLayoutParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                textParentLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                textParentLayoutParams.addRule(RelativeLayout.LEFT_OF, 1);
                textParentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                textParentLayoutParams.rightMargin = Utils.dip2px(mContext, 5f);

                RelativeLayout textParentlayout = new RelativeLayout(mContext);
                textParentlayout.setLayoutParams(textParentLayoutParams);

                rootLayout.addView(state_layout);
                rootLayout.addView(textParentlayout, textParentLayoutParams);

                final TextView nameView = new TextView(mContext);
                nameView.setTextSize(14);
                nameView.setSingleLine(true);
                nameView.setEllipsize(TruncateAt.END);
                nameView.setId(2);
                nameView.setTextColor(Color.parseColor("#ff333333"));

                RelativeLayout.LayoutParams subscribeLayoutParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                subscribeLayoutParams.addRule(RelativeLayout.BELOW, nameView.getId());
                subscribeLayoutParams.topMargin = Utils.dip2px(mContext, 4f);
                subscribeLayoutParams.rightMargin = Utils.dip2px(mContext, 4f);

                final RecycledImageView subscribeLayout = new RecycledImageView(mContext);
                subscribeLayout.setId(3);
                subscribeLayout.setImageResource(R.drawable.ic_live_subscribe);
                subscribeLayout.setVisibility(GONE);
                subscribeLayout.setLayoutParams(subscribeLayoutParams);

                RelativeLayout.LayoutParams sloganView = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                sloganView.addRule(RelativeLayout.BELOW, nameView.getId());
                sloganView.addRule(RelativeLayout.RIGHT_OF, 3);
                sloganView.topMargin = Utils.dip2px(mContext, 2f);

                final TextView sloganTextView = new TextView(mContext);
                sloganTextView.setSingleLine(true);
                sloganTextView.setEllipsize(TruncateAt.END);

                sloganTextView.setTextSize(11);
                sloganTextView.setTextColor(Color.parseColor("#ff999999"));
                sloganTextView.setLayoutParams(sloganView);

                textParentlayout.addView(nameView);
                textParentlayout.addView(subscribeLayout);
                textParentlayout.addView(sloganTextView);

                convertView = rootLayout;

                ViewContainer viewContainer = new ViewContainer();
                viewContainer.Name = nameView;
                viewContainer.Slogan = sloganTextView;
                viewContainer.imageSubscribe = subscribeLayout;
                viewContainer.buttonState = button;
                viewContainer.textState = textState;
                viewContainer.frameState = leaf;

                convertView.setTag(viewContainer);

            }

            return convertView;
        }

        /**
         * Tells the external listener first, for every tap, then acts on the item's state. States
         * 1 and 2 make it the current item, state 4 subscribes and state 3 unsubscribes. State 5
         * gets only the listener call. Every state change is made on the shared object, so it
         * carries back to mProgramItems.
         */
        private void handleStateClick(ProgramItem position) {
            if (position == null) {
                return;
            }

            if (mListener != null) {
                mListener.HandleLiveProgramItemClick(position);
            }

            // Replay (state 1) and live (state 2) rows share a path that differs only in the
            // review flag and the analytics object id.
            if (position.state == 2
                    || position.state == 1) {
                // This writes the enclosing widget's field. Tapping a state 1 row turns review
                // mode on and tapping a state 2 row turns it off, before SetCurrentPlayingProgram
                // reads the flag.
                IsReview = false;
                if (position.state == 1) {
                    IsReview = true;
                    MiguEvent.Builder eventBuilder = new MiguEvent.Builder(mContext);
                    eventBuilder.setEvent(3).setPageId(107)
                            .setObjectId(23).setTarget(position.program)
                            .setObject(MiguEvent.fixgcid("live", position.programid));
                    eventBuilder.build().report();
                } else {
                    MiguEvent.Builder eventBuilder = new MiguEvent.Builder(mContext);
                    eventBuilder.setEvent(3).setPageId(107)
                            .setTarget(position.program).setObjectId(22)
                            .setObject(MiguEvent.fixgcid("live", position.programid));
                    eventBuilder.build().report();
                }
                // immediatelyScroll is false, so the list does not jump on a tap. For a state 2
                // row, review mode is now off, so the marked item is whatever is on air in the
                // selected day, which need not be the tapped row.
                SetCurrentPlayingProgram(position, false);
            }

            if (position.state == 4) {
                MiguEvent.Builder eventBuilder = new MiguEvent.Builder(mContext);
                eventBuilder.setEvent(3).setPageId(107)
                        .setTarget(position.program).setObjectId(24)
                        .setObject(MiguEvent.fixgcid("live", position.programid));
                eventBuilder.build().report();
                long currentTime = System.currentTimeMillis();

                // The window is the 2 * 60 * 1000 = 120,000 ms before playbegintime. For example,
                // with playbegintime at T, a tap at T - 90,000 ms falls inside it and marks the
                // row state 5 without subscribing; a tap at T - 200,000 ms goes on to
                // LiveController.
                if (currentTime < position.playbegintime
                        && currentTime > (position.playbegintime - 2 * 60 * 1000)) {
                    ToastUtil.showCommonToast(mContext, "节目即将播放", Toast.LENGTH_SHORT);
                    position.state = 5;
                    notifyDataSetChanged();
                } else {
                    // Only a successful subscribe changes the row. On failure the state stays 4
                    // and no message is shown.
                    boolean success = LiveController.getInstance().SubscribeLiveProgram(mContext, position);
                    if (success) {

                        // At most one prompt is shown per tap: the notification-permission dialog
                        // while notifications are off and it has not yet been shown, otherwise the
                        // first-subscribe dialog, otherwise a short toast. Each dialog records
                        // through LiveController that it has been shown.
                        boolean isNotificationEnabled = PermissionHelper.isNotificationEnabled(mContext);
                        boolean isFirstShowPermissionDialog = LiveController.getInstance().getIsFirstShowPermissionDialog(mContext);

                        if (!isNotificationEnabled && isFirstShowPermissionDialog) {// 显示获取通知权限提醒框
                            CommonDialogData commonData = new CommonDialogData();
                            commonData.title = "温馨提示";
                            commonData.content = "预约提醒需使用手机的通知权限，请确保该权限已对示例应用打开";
                            commonData.positiveButtonText = "我知道了";
                            Intent intent = CommonDialogDataFactory.getIntent(mContext, commonData);
                            // setFlags replaces any flags the factory put on the intent with
                            // FLAG_ACTIVITY_SINGLE_TOP, and mContext must be able to start an
                            // activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            mContext.startActivity(intent);
                            LiveController.getInstance().setFirstShowPermissionDialog(mContext);
                        } else if (LiveController.getInstance().getIsFirstSubscribe(mContext)) { // 首次预约弹框提示
                            CommonDialogData commonData = new CommonDialogData();
                            commonData.title = "温馨提示";
                            commonData.positiveButtonText = "我知道了";
                            commonData.content = "预约成功，到点我们会提醒您哦";
                            Intent intent = CommonDialogDataFactory.getIntent(mContext, commonData);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            mContext.startActivity(intent);
                            LiveController.getInstance().setFirstSubscribed(mContext);

                        } else { // 普通预约Toast提示
                            ToastUtil.showCommonToast(mContext, "预约成功", Toast.LENGTH_SHORT);
                        }
                        // 更新为已预约状态
                        position.state = 3;
                        notifyDataSetChanged();
                    }
                }

            } else if (position.state == 3) {
                // The same 120,000 ms window applies to cancelling: close to the start, the
                // subscription is kept and the row becomes state 5.
                long currentTime = System.currentTimeMillis();
                if (currentTime < position.playbegintime
                        && currentTime > (position.playbegintime - 2 * 60 * 1000)) {
                    ToastUtil.showCommonToast(mContext, "您预约的节目即将播放", Toast.LENGTH_SHORT);
                    position.state = 5;
                } else {
                    LiveController.getInstance().UnSubscribeLiveProgram(mContext, position);
                    ToastUtil.showCommonToast(mContext, "取消预约成功", Toast.LENGTH_SHORT);
                    position.state = 4;
                }

                // A single redraw covers both outcomes of the state 3 branch.
                notifyDataSetChanged();
            }
        }

        /**
         * Binds a row in a fixed order: first reset every shared property (texts, visibility,
         * enabled flags, click listener, icon), then apply the branch for the item's state in the
         * current style. The reset matters because rows are recycled; without it a reused row
         * would keep the previous item's status text, colours or subscribe icon. State 5 hides the
         * button frame and shows 即将播出. States 1 to 4 show the frame with 回看, 直播, 取消预约 or 预约. A row
         * marked as playing replaces the frame with 正在直播 or 正在回看 in the highlight colour.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = initialConvertView();
            }

            // The item is captured as final so the click listener created below acts on this
            // bind's programme.
            final ProgramItem programitem = mDataContainer[position];

            ViewContainer viewContainer = null;
            if (convertView.getTag() != null && convertView.getTag() instanceof ViewContainer) {
                viewContainer = (ViewContainer) convertView.getTag();

                viewContainer.Name.setText(programitem.program);

                String time = currentTimeToMinite(programitem.playbegintime);

                viewContainer.Slogan.setText(time);

                viewContainer.buttonState.setVisibility(VISIBLE);
                viewContainer.textState.setVisibility(VISIBLE);

                // The Button is disabled and not clickable so the tap reaches frameState, which
                // carries the listener.
                viewContainer.buttonState.setEnabled(false);
                viewContainer.buttonState.setClickable(false);
                viewContainer.frameState.setEnabled(true);

                viewContainer.frameState.setClickable(true);

                // A new listener is created on every bind, so a recycled row always acts on its
                // current item.
                viewContainer.frameState.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleStateClick(programitem);
                    }
                });

                // The icon is hidden by default and shown again only for state 3.
                viewContainer.imageSubscribe.setVisibility(GONE);

                // The detail-style colours are reset before the state branches, so a row that was
                // highlighted before does not keep its pink name when reused.
                if (State == WidgetState.detailpage) {
                    viewContainer.buttonState.setTextColor(Color.parseColor("#ffff4a8c"));
                    viewContainer.textState.setTextColor(Color.parseColor("#ffff4a8c"));
                    viewContainer.Name.setTextColor(Color.parseColor("#ff333333"));
                    viewContainer.Slogan.setTextColor(Color.parseColor("#ff999999"));

                    // State 5 hides the button frame and shows only the dark 即将播出 text.
                    if (programitem.state == 5) {
                        viewContainer.frameState.setVisibility(GONE);
                        viewContainer.textState.setVisibility(VISIBLE);
                        viewContainer.textState.setTextColor(Color.parseColor("#ff333333"));
                        viewContainer.textState.setText("即将播出");
                    }

                    if (programitem.state == 2) {
                        viewContainer.buttonState.setBackgroundResource(R.drawable.btn_state_normal);
                        viewContainer.buttonState.setText("直播");
                        viewContainer.textState.setVisibility(GONE);
                        viewContainer.frameState.setVisibility(VISIBLE);

                        // In the detail style, outside review mode every state 2 row is shown as
                        // 正在直播 whatever mCurrentPlayingProgram holds; the four-field match is
                        // required only in review mode. The fullscreen branch below always
                        // requires the match.
                        if (!IsReview
                                || mCurrentPlayingProgram != null && mDataContainer[position] != null
                                && mCurrentPlayingProgram.programid.equalsIgnoreCase(mDataContainer[position].programid)
                                && mCurrentPlayingProgram.contentid.equalsIgnoreCase(mDataContainer[position].contentid)
                                && mCurrentPlayingProgram.playbegintime == mDataContainer[position].playbegintime
                                && mCurrentPlayingProgram.playendtime == mDataContainer[position].playendtime) {
                            viewContainer.frameState.setVisibility(GONE);
                            viewContainer.textState.setVisibility(VISIBLE);
                            viewContainer.textState.setText("正在直播");
                            viewContainer.Name.setTextColor(Color.parseColor("#ffff4a8c"));
                            viewContainer.Slogan.setTextColor(Color.parseColor("#ffff4a8c"));
                        }
                    }

                    if (programitem.state == 1) {
                        viewContainer.buttonState.setBackgroundResource(R.drawable.btn_state_normal);
                        viewContainer.buttonState.setText("回看");
                        viewContainer.textState.setVisibility(GONE);
                        viewContainer.frameState.setVisibility(VISIBLE);

                        // A replay row is marked 正在回看 only when review mode is on and the row
                        // matches the adapter's current item.
                        if (IsReview && mCurrentPlayingProgram != null && mDataContainer[position] != null
                                && mCurrentPlayingProgram.programid.equalsIgnoreCase(mDataContainer[position].programid)
                                && mCurrentPlayingProgram.contentid.equalsIgnoreCase(mDataContainer[position].contentid)
                                && mCurrentPlayingProgram.playbegintime == mDataContainer[position].playbegintime
                                && mCurrentPlayingProgram.playendtime == mDataContainer[position].playendtime) {
                            viewContainer.frameState.setVisibility(GONE);
                            viewContainer.textState.setVisibility(VISIBLE);
                            viewContainer.textState.setText("正在回看");
                            viewContainer.Name.setTextColor(Color.parseColor("#ffff4a8c"));
                            viewContainer.Slogan.setTextColor(Color.parseColor("#ffff4a8c"));
                        }
                    }

                    if (programitem.state == 4) {
                        viewContainer.buttonState.setBackgroundResource(R.drawable.btn_state_normal);
                        viewContainer.buttonState.setText("预约");
                        viewContainer.textState.setVisibility(GONE);
                        viewContainer.frameState.setVisibility(VISIBLE);
                    }

                    // The grey button text is set after the shared pink at the top of the branch,
                    // so subscribed rows end up grey.
                    if (programitem.state == 3) {
                        viewContainer.buttonState.setBackgroundResource(R.drawable.btn_state_unsubscribe_d);
                        viewContainer.buttonState.setText("取消预约");
                        viewContainer.buttonState.setTextColor(Color.parseColor("#ff666666"));

                        viewContainer.imageSubscribe.setVisibility(VISIBLE);
                        viewContainer.textState.setVisibility(GONE);
                        viewContainer.frameState.setVisibility(VISIBLE);

                    }
                }

            }

            // The fullscreen styling runs after the tag block on the same viewContainer, with
            // white text for the dark background and pink kept for the status text.
            if (State == WidgetState.fullscreen) {
                viewContainer.buttonState.setTextColor(Color.parseColor("#ffffffff"));
                viewContainer.textState.setTextColor(Color.parseColor("#ffff4a8c"));
                viewContainer.Name.setTextColor(Color.parseColor("#ffffffff"));
                viewContainer.Slogan.setTextColor(Color.parseColor("#ffffffff"));

                if (programitem.state == 5) {
                    viewContainer.frameState.setVisibility(GONE);
                    viewContainer.textState.setTextColor(Color.parseColor("#ffffffff"));
                    viewContainer.textState.setVisibility(VISIBLE);
                    viewContainer.textState.setText("即将播出");
                }

                if (programitem.state == 2) {
                    viewContainer.buttonState.setBackgroundResource(R.drawable.btn_state_subscribe_f);
                    viewContainer.buttonState.setText("直播");
                    viewContainer.textState.setVisibility(GONE);
                    viewContainer.frameState.setVisibility(VISIBLE);

                    // In fullscreen the live marker needs the four-field match whether or not
                    // review mode is on.
                    if (mCurrentPlayingProgram != null && mDataContainer[position] != null
                            && mCurrentPlayingProgram.programid.equalsIgnoreCase(mDataContainer[position].programid)
                            && mCurrentPlayingProgram.contentid.equalsIgnoreCase(mDataContainer[position].contentid)
                            && mCurrentPlayingProgram.playbegintime == mDataContainer[position].playbegintime
                            && mCurrentPlayingProgram.playendtime == mDataContainer[position].playendtime) {
                        viewContainer.frameState.setVisibility(GONE);
                        viewContainer.textState.setVisibility(VISIBLE);
                        viewContainer.textState.setText("正在直播");
                        viewContainer.Name.setTextColor(Color.parseColor("#ffff4a8c"));
                        viewContainer.Slogan.setTextColor(Color.parseColor("#ffff4a8c"));
                    }
                }

                if (programitem.state == 1) {
                    viewContainer.buttonState.setBackgroundResource(R.drawable.btn_state_subscribe_f);
                    viewContainer.buttonState.setText("回看");
                    viewContainer.textState.setVisibility(GONE);
                    viewContainer.frameState.setVisibility(VISIBLE);

                    if (mCurrentPlayingProgram != null && mDataContainer[position] != null
                            && mCurrentPlayingProgram.programid.equalsIgnoreCase(mDataContainer[position].programid)
                            && mCurrentPlayingProgram.contentid.equalsIgnoreCase(mDataContainer[position].contentid)
                            && mCurrentPlayingProgram.playbegintime == mDataContainer[position].playbegintime
                            && mCurrentPlayingProgram.playendtime == mDataContainer[position].playendtime) {
                        viewContainer.frameState.setVisibility(GONE);
                        viewContainer.textState.setVisibility(VISIBLE);
                        viewContainer.textState.setText("正在回看");
                        viewContainer.Name.setTextColor(Color.parseColor("#ffff4a8c"));
                        viewContainer.Slogan.setTextColor(Color.parseColor("#ffff4a8c"));
                    }
                }

                if (programitem.state == 4) {
                    viewContainer.buttonState.setBackgroundResource(R.drawable.btn_state_subscribe_f);
                    viewContainer.buttonState.setText("预约");
                    viewContainer.textState.setVisibility(GONE);
                    viewContainer.frameState.setVisibility(VISIBLE);
                }

                if (programitem.state == 3) {
                    viewContainer.buttonState.setBackgroundResource(R.drawable.btn_state_unsubscribe_f);
                    viewContainer.buttonState.setText("取消预约");
                    viewContainer.buttonState.setTextColor(Color.parseColor("#ff999999"));
                    viewContainer.imageSubscribe.setVisibility(VISIBLE);
                    viewContainer.textState.setVisibility(GONE);
                    viewContainer.frameState.setVisibility(VISIBLE);
                }
            }

            return convertView;
        }

        /**
         * Holds the views of one row. initialConvertView stores it as the row's tag.
         */
        class ViewContainer {
            TextView Name;
            TextView Slogan;
            FrameLayout frameState;
            TextView textState;
            Button buttonState;
            ImageView imageSubscribe;
        }

    }

    /**
     * widget展示状态
     */
    public enum WidgetState {
        fullscreen,// 全屏播放器下
        detailpage// 常规播放器下
    }

    /**
     * 更新列表内容
     */
    public void notifydateChange() {
        // Redraws the current adapter's rows without regrouping the data, which suits in-place
        // state changes such as subscribe events.
        if (mProgramItemAdapter != null) {
            mProgramItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Timer callback that may arrive off the main thread, so the refresh is posted with
     * runOnUiThread; this requires the widget's context to be an Activity. The adapter is read
     * when the runnable runs, so it refreshes whichever adapter is set at that time.
     */
    @Override
    public void onUpdating(TimerController timerController) {
        Activity activity = (Activity) getContext();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (mListView != null && mListView.getAdapter() != null) {
                    ((BaseAdapter) mListView.getAdapter()).notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The timer's enter and remove notifications need no action here.
     */
    @Override
    public void onEnter(TimerController timerController) {
    }

    @Override
    public void onRemove(TimerController timerController) {
    }
}
