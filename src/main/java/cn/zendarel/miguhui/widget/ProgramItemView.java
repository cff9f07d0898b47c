/*
 * Shows a programme schedule as a list with date header rows over a semi-transparent black
 * background. setProgramItemList turns ProgramItem entries into ProgramItemBeen rows and inserts a
 * tag row for the first programme and for the first programme of the following calendar day. It
 * hands those rows to a ProgramGuideListView through the inner ProgramItemAdapter. The adapter
 * draws tag rows as 25dp grey strips, and programme rows with their start time and a colour for
 * past, live or upcoming. As a TimerListener, onUpdating posts a notifyDataSetChanged so those
 * colours follow the clock. The hosting context must be an Activity, because both the adapter and
 * onUpdating cast it.
 */
package cn.zendarel.miguhui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.live.datamodule.ProgramItem;
import cn.zendarel.live.datamodule.ProgramItemBeen;
import cn.zendarel.live.datamodule.TimerController;
import cn.zendarel.live.datamodule.TimerListener;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @Description:发现电视展示条目期控件
 */
public class ProgramItemView extends FrameLayout implements TimerListener {

    /**
     * This list shows the rows built by setProgramItemList; each call to that method gives it a
     * new adapter.
     */
    private ProgramGuideListView mProgramGuideListView;
    /**
     * This header strip is added after the list, so the FrameLayout draws it on top, and it is
     * handed to the list view through setHeadLayout.
     */
    private TextView mTextViewHead;

    public ProgramItemView(Context context) {
        this(context, null);
    }

    public ProgramItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The alpha byte b2 out of ff makes the black background partly transparent, so content
        // behind the view shows through.
        setBackgroundColor(Color.parseColor("#b2000000"));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mProgramGuideListView = new ProgramGuideListView(context, null);
        mProgramGuideListView.setDivider(new ColorDrawable(Color.parseColor("#73666666")));
        mProgramGuideListView.setDividerHeight(1);
        mProgramGuideListView.setLayoutParams(params);
        // The header takes the same 25dp height, left padding, grey fill and vertical centring as
        // the tag rows the adapter builds.
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(getContext(), 25));
        mTextViewHead = new TextView(getContext());
        mTextViewHead.setBackgroundColor(Color.parseColor("#43666666"));
        mTextViewHead.setGravity(Gravity.CENTER_VERTICAL);
        mTextViewHead.setPadding(Utils.dip2px(getContext(), 25), 0, 0, 0);
        mTextViewHead.setLayoutParams(params2);
        // float_textview is the same id the adapter looks for when it decides whether a recycled
        // view can be a tag row.
        mTextViewHead.setId(R.id.float_textview);
        addView(mProgramGuideListView);
        addView(mTextViewHead);
        mProgramGuideListView.setHeadLayout(mTextViewHead);
    }

    /**
     * Rebuilds every row from the given programmes in list order. A null list leaves the current
     * rows in place; an empty list installs an adapter with no rows. Example: three programmes on
     * the first day, two on the next day and one on the day after give tag, 3 programmes, tag, 2
     * programmes, 1 programme, eight rows in all.
     */
    public void setProgramItemList(ArrayList<ProgramItem> list) {
        if (list == null) {
            return;
        }
        ArrayList<ProgramItemBeen> mProgramItemBeen = new ArrayList<ProgramItemBeen>();
        ProgramItemBeen mItemBeen;
        // flag allows a single tag for the next-day group. isFirstDay allows a single tag for the
        // first item and also controls when firstItemTime is set.
        boolean flag = true;
        boolean isFirstDay = true;
        boolean isDayChanged;
        boolean isToday;
        boolean isTomorrow;
        long firstItemTime = 0;
        for (int i = 0; i < list.size(); i++) {
            mItemBeen = new ProgramItemBeen();
            mItemBeen.program = list.get(i).program;
            mItemBeen.playbegintime = list.get(i).playbegintime;
            mItemBeen.playendtime = list.get(i).playendtime;
            // Once the first item has its tag, isFirstDay turns false, so firstItemTime stays at
            // the first programme's start and every later item is compared against that day.
            if (isFirstDay) {
                firstItemTime = mItemBeen.playbegintime;
            }

            // Compares calendar dates: only the calendar day right after the first day counts as
            // the next day, also across a month end. Any other day takes the else branch, which
            // adds no tag after the first item.
            isDayChanged = isNextDay(firstItemTime, mItemBeen.playbegintime);
            // getCurrentDayMil is today at 23:59:59. The same day of month means today; tomorrow
            // is the calendar day after today, also across a month end.
            isToday = (Integer.parseInt(currentTimeToDay(mItemBeen.playbegintime)) == Integer
                    .parseInt(currentTimeToDay(getCurrentDayMil()))) ? true : false;
            isTomorrow = isNextDay(getCurrentDayMil(), mItemBeen.playbegintime);
            // 如果相隔一天,则换第二天的时间.
            if (isDayChanged) {
                // The tag text and displayTime share one format: 明天 or 今天 when the programme falls
                // on those days, otherwise nothing, followed by the zero-padded month with 月 and
                // the day with 日.
                mItemBeen.displayTime = (isTomorrow ? "明天  " : isToday ? "今天 " : "")
                        + currentTimeToMonth(mItemBeen.playbegintime) + "月"
                        + currentTimeToDay(mItemBeen.playbegintime) + "日";
                // Only the first programme of the next day adds a tag, because flag is cleared
                // after it; the tag's text is that programme's label.
                if (flag) {
                    ProgramItemBeen tBeen = new ProgramItemBeen();
                    tBeen.isTag = true;
                    tBeen.program = mItemBeen.displayTime;
                    mProgramItemBeen.add(tBeen);
                    flag = false;
                }
            } else {
                // This is the same label as in the branch above; the two branches differ only in
                // which tag they may add.
                mItemBeen.displayTime = (isTomorrow ? "明天  " : isToday ? "今天 " : "")
                        + currentTimeToMonth(mItemBeen.playbegintime) + "月"
                        + currentTimeToDay(mItemBeen.playbegintime) + "日";
                // The first item always lands here because it is not the day after itself, so the
                // rows always start with a tag row.
                if (isFirstDay) {
                    ProgramItemBeen tBeen = new ProgramItemBeen();
                    tBeen.isTag = true;
                    tBeen.program = mItemBeen.displayTime;
                    mProgramItemBeen.add(tBeen);
                    isFirstDay = false;
                }
            }
            // Each programme gets its own row right after any tag inserted for it, so a tag always
            // sits directly above the programme that created it.
            mProgramItemBeen.add(mItemBeen);
        }
        // The same row list goes to the list view and to a new adapter, and the adapter keeps a
        // reference to this list rather than a copy.
        mProgramGuideListView.setData(mProgramItemBeen);
        ProgramItemAdapter adapter = new ProgramItemAdapter(getContext(), mProgramItemBeen);
        mProgramGuideListView.setAdapter(adapter);
        mProgramGuideListView.notifyData();
    }

    /**
     * Adds one calendar day to firstTime and compares the yyyy-MM-dd text of both instants in the
     * default time zone, so the clock time does not matter. For example, 23:00 on one day and
     * 00:30 the next give true, while two instants 30 hours apart across two midnights give false,
     * as does a time before firstTime.
     */
    private boolean isNextDay(long firstTime, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(firstTime);
        calendar.add(Calendar.DATE, 1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(calendar.getTime()).equals(sdf.format(new Date(time)));
    }

    /**
     * 年月日时间 获取其中的小时分钟时间
     * 
     * @param currentTime
     * @return
     */
    private String currentTimeToDateTime(long currentTime) {
        // Formats in the default time zone and keeps the text from index 11 on, which is the
        // 24-hour HH:mm:ss part.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                new Date(Long.valueOf("" + currentTime))).substring(11);
    }

    /**
     * 年月日时间 获取月份
     * 
     * @param currentTime
     * @return
     */
    private String currentTimeToMonth(long currentTime) {
        // Characters 5 and 6 of the formatted text are the zero-padded month, such as 03 for
        // March.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                new Date(Long.valueOf("" + currentTime))).substring(5, 7);
    }

    /**
     * 年月日时间 获取日期
     * 
     * @param timeMillis
     * @return
     */
    private String currentTimeToDay(long timeMillis) {
        // Characters 8 and 9 are the zero-padded day of month; callers parse this to int to
        // compare days and also print it unchanged in labels.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                new Date(Long.valueOf("" + timeMillis))).substring(8, 10);
    }

    /**
     * 获得当天晚上23时59分59秒的毫秒数
     * 
     * @return
     */
    private Long getCurrentDayMil() {
        // Keeps only the first 10 characters of the formatted current time, the yyyy-MM-dd part,
        // appends 23:59:59 and parses the result with the same formatter. If parsing throws
        // ParseException, the stack trace is printed and 0 is returned.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String time = sdf.format(new Date()).substring(0, 10);
        time = time + " 23:59:59";
        Long mil = 0L;
        try {
            mil = sdf.parse(time).getTime();
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return mil;
    }

    /**
     * This adapter reads the prepared rows and uses two view types, tag rows and programme rows.
     * Its constructor casts the context to Activity to get an inflater, so any other kind of
     * context throws ClassCastException.
     */
    public class ProgramItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context mContext;
        private List<ProgramItemBeen> list;
        private int mMode = 0;

        public ProgramItemAdapter(Context context, List<ProgramItemBeen> list) {
            mContext = context;
            this.list = list;
            inflater = ((Activity) mContext).getLayoutInflater();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setMode(int mode) {
            mMode = mode;
        }

        @Override
        public boolean isEnabled(int position) {
            // Tag rows are disabled, so they cannot be clicked or selected in the list.
            return !list.get(position).isTag;
        }

        @Override
        public int getItemViewType(int position) {
            return list.get(position).isTag ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            // Because two types are declared, the list recycles tag rows and programme rows
            // separately. The values 0 and 1 returned by getItemViewType must stay below this
            // count.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mMode == 0) {
                ItemViewHolder holder;
                if (getItemViewType(position) == 1) {
                    HeaderViewHolder headerViewHolder;
                    if (convertView == null || convertView.findViewById(R.id.float_textview) == null) {
                        convertView = new TextView(getContext());
                        // AbsListView.LayoutParams is used because the row's parent is the list.
                        // The strip repeats the floating header's 25dp height, grey fill and left
                        // padding.
                        AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT, Utils.dip2px(getContext(), 25));
                        ((TextView) convertView).setBackgroundColor(Color.parseColor("#43666666"));
                        ((TextView) convertView).setGravity(Gravity.CENTER_VERTICAL);
                        ((TextView) convertView).setPadding(Utils.dip2px(getContext(), 25), 0, 0, 0);
                        convertView.setLayoutParams(params2);
                        headerViewHolder = new HeaderViewHolder();
                        headerViewHolder.title = (TextView) convertView;
                        convertView.setTag(headerViewHolder);
                    }
                    else {
                        headerViewHolder = (HeaderViewHolder) convertView.getTag();
                    }
                    headerViewHolder.title.setText(list.get(position).program);
                }
                else {
                    // A recycled view is reused only when it contains listitem_textview, which
                    // marks a view inflated here. Otherwise a new row is inflated and its holder
                    // is stored in its tag.
                    if (convertView == null || convertView.findViewById(R.id.listitem_textview) == null) {
                        convertView = inflater.inflate(R.layout.vf_live_program_item_full, null);
                        holder = new ItemViewHolder();
                        holder.program = (TextView) convertView.findViewById(R.id.listitem_textview);
                        holder.time = (TextView) convertView.findViewById(R.id.listitem_time);
                        holder.liveStatus = (ImageView) convertView.findViewById(R.id.image_state);
                        convertView.setTag(holder);
                    }
                    else {
                        holder = (ItemViewHolder) convertView.getTag();
                    }
                    holder.program.setText(list.get(position).program);
                    holder.time.setText(currentTimeToDateTime(list.get(position).playbegintime));
                    // Status depends on the current time. A start after now means upcoming: white
                    // text and no icon. An end before now means finished: grey text. Anything
                    // else, including a start or end equal to now, is live: pink text with the
                    // state icon. Each branch sets the icon and both colours, because a recycled
                    // row still carries the previous row's values.
                    if (list.get(position).playbegintime > System.currentTimeMillis()) {
                        holder.liveStatus.setVisibility(View.INVISIBLE);
                        holder.program.setTextColor(Color.WHITE);
                        holder.time.setTextColor(Color.WHITE);
                    }
                    else if (list.get(position).playendtime < System.currentTimeMillis()) {
                        holder.liveStatus.setVisibility(View.INVISIBLE);
                        holder.program.setTextColor(0xff666666);
                        holder.time.setTextColor(0xff666666);
                    }
                    else {
                        holder.liveStatus.setVisibility(View.VISIBLE);
                        holder.program.setTextColor(0xffff4a8c);
                        holder.time.setTextColor(0xffff4a8c);
                    }
                }

            }
            else if (mMode == 1) {

            }
            return convertView;
        }

        /**
         * Gives the same HH:mm:ss text as the outer method with this name, which this one hides
         * inside the adapter.
         */
        private String currentTimeToDateTime(long currentTime) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                    new Date(Long.valueOf("" + currentTime))).substring(11);
        }
    }

    /**
     * Holds the child views of a programme row; it is kept in the row's tag so they are not
     * searched again when the row is reused.
     */
    class ItemViewHolder {
        TextView program;
        TextView time;
        ImageView liveStatus;
    }

    class HeaderViewHolder {
        TextView title;
    }

    /**
     * Each timer tick refreshes the adapter so getView recomputes live status from the current
     * time. The refresh goes through runOnUiThread, so it runs on the main thread whichever thread
     * calls back. It is skipped until an adapter has been set.
     */
    @Override
    public void onUpdating(TimerController controller) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mProgramGuideListView != null && mProgramGuideListView.getAdapter() != null) {
                    ((BaseAdapter) mProgramGuideListView.getAdapter()).notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onEnter(TimerController controller) {
    }

    @Override
    public void onRemove(TimerController controller) {
    }

}
