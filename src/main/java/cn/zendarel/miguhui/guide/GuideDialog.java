/*
 * Shows a full-screen, translucent dialog that pages through a fixed set of guide images in a
 * ViewPager, with a row of indicator dots and a skip button, and a start button on the last page.
 * InitializeView builds the whole view tree in code during onCreate. It builds the pages first, so
 * InitializeIndicatorView can size the dot row from the page count. Page selection drives
 * UpdateIndicatorState to highlight the matching dot. Start and skip both store the guide state in
 * the two preference keys, which NeedShowGuide reads to decide whether to show the guide again.
 * Back stores the state too, but it finishes the calling activity instead.
 */
package cn.zendarel.miguhui.guide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.login.LoginHelper;
import cn.zendarel.miguhui.statistics.MiguEvent;
import cn.zendarel.miguhui.util.Utils;

import java.util.ArrayList;
import java.util.List;

import elmero.uiframe.widget.AccidentProofClick;
import elmero.uiframe.widget.RecycledImageView;
import elmero.util.cypher.CryptSharedPreferences;

public class GuideDialog extends Dialog {

    private LinearLayout mLinearlayoutIndicator;
    private RelativeLayout mRelativelayoutMain;
    private RecycledImageView mImageviewStart;
    /**
     * One page per drawable, in this order, and the last entry gets the start button overlay; an
     * empty array makes HasGuidePage false.
     */
    private static int ImageId[] = new int[] {
        R.drawable.migu_guide_1,
        R.drawable.migu_guide_2,
        R.drawable.migu_guide_3
    };

    /**
     * One instance serves as the touch listener for both the start and the skip button.
     */
    private AccidentProofClick mAccidentProofClick = new AccidentProofClick();
    /**
     * Read with a default of true, so the guide counts as unseen until SaveGuideState writes
     * false.
     */
    private static String KEY_GUIDE_FIRST = "miguhui_guide_first";
    private static String KEY_GUIDE_VERSION = "miguhui_guide_version";
    private RecycledImageView mImageviewSkip;
    /**
     * Stays null when the context is not an Activity; the HomeActivity call and the back-key
     * finish check for that, but the event builder and LoginHelper still receive it as is.
     */
    private Activity mCallActivity;

    public GuideDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // Cancelable, so back can close the dialog; onKeyDown adds the state save and finishing
        // the activity.
        setCancelable(true);
        if (context instanceof Activity) {
            mCallActivity = (Activity) context;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which InitializeView calls as its last step.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        InitializeView();
    }

    private void InitializeView() {
        mRelativelayoutMain = new RelativeLayout(getContext());
        mRelativelayoutMain.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ArrayList<View> ls = new ArrayList<>();
        for (int i = 0; i < ImageId.length; i++) {
            // With three drawables, only i == 2 takes this branch: the image plus the start
            // button, 55dp above the bottom.
            if (i == ImageId.length - 1) {
                RelativeLayout rl = new RelativeLayout(getContext());
                rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                RecycledImageView imageTemp = new RecycledImageView(getContext());
                imageTemp.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                imageTemp.setBackgroundResource(ImageId[i]);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                rlp.bottomMargin = Utils.dip2px(getContext(), 55);
                mImageviewStart = new RecycledImageView(getContext());
                mImageviewStart.setImageResource(R.drawable.guide_start);
                mImageviewStart.setOnTouchListener(mAccidentProofClick);
                rl.addView(imageTemp);
                rl.addView(mImageviewStart, rlp);
                ls.add(rl);
            } else {
                RecycledImageView imageTemp = new RecycledImageView(getContext());
                imageTemp.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                imageTemp.setBackgroundResource(ImageId[i]);
                ls.add(imageTemp);
            }
        }
        // Null only when ImageId is empty and no last page was built.
        if (mImageviewStart != null) {
            mImageviewStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // State is saved before dismissing so that a later NeedShowGuide call returns
                    // false for this app version.
                    SaveGuideState();
                    dismiss();
                    new MiguEvent.Builder(mCallActivity)
                    .setEvent(3).setObjectId(11).build()
                    .report();
                    if (mCallActivity != null && mCallActivity instanceof HomeActivity) {
                        ((HomeActivity) mCallActivity).getUpgrate();
                    }
                    LoginHelper.getInstance(mCallActivity).cmdAutoLogin();
                    HomeActivity.IsNeedAutoLogin = false;
                }
            });
        }
        ViewPager vp = new ViewPager(getContext());
        vp.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        vp.setAdapter(new GuideAdapter(ls));
        vp.setOnPageChangeListener(new MyOnPagerChange());
        // One dot per page, and this must run before the indicator row is added to
        // mRelativelayoutMain.
        InitializeIndicatorView(ls.size());

        RelativeLayout.LayoutParams rlParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlParams.topMargin=Utils.dip2px(getContext(), 15);
        rlParams.rightMargin=Utils.dip2px(getContext(), 10);
        mImageviewSkip=new RecycledImageView(getContext());
        mImageviewSkip.setImageResource(R.drawable.btn_guide_skip);
        mImageviewSkip.setOnTouchListener(mAccidentProofClick);
        mImageviewSkip.setOnClickListener(mImageviewSkipListener);
        // Add order sets drawing order: the pager goes first so the dots and the skip button sit
        // above it.
        mRelativelayoutMain.addView(vp);
        mRelativelayoutMain.addView(mLinearlayoutIndicator);
        mRelativelayoutMain.addView(mImageviewSkip,rlParams);
        // The pager starts on page 0, so the first dot is lit here instead of waiting for a page
        // change.
        UpdateIndicatorState(0);//init the first
        setContentView(mRelativelayoutMain);

    }

    /**
     * Runs the same steps as the start button: save state, dismiss, report the event, request the
     * upgrade check and auto-login, clear the flag.
     */
    View.OnClickListener mImageviewSkipListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SaveGuideState();
            dismiss();
            new MiguEvent.Builder(mCallActivity)
            .setEvent(3).setObjectId(11).build()
            .report();
            if (mCallActivity != null && mCallActivity instanceof HomeActivity) {
                ((HomeActivity) mCallActivity).getUpgrate();
            }
            LoginHelper.getInstance(mCallActivity).cmdAutoLogin();
            HomeActivity.IsNeedAutoLogin = false;
        }
    };

    private void InitializeIndicatorView(int count) {
        // A negative count is treated as zero, which leaves the row empty and hidden.
        if (count < 0) {
            count = 0;
        }
        RelativeLayout.LayoutParams indicatorLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.dip2px(getContext(), 10));
        indicatorLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        indicatorLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        indicatorLP.bottomMargin = Utils.dip2px(getContext(), 28);

        mLinearlayoutIndicator = new LinearLayout(getContext());
        mLinearlayoutIndicator.setOrientation(LinearLayout.HORIZONTAL);
        mLinearlayoutIndicator.setGravity(Gravity.CENTER_VERTICAL);
        mLinearlayoutIndicator.setLayoutParams(indicatorLP);
        for (int i = 0; i < count; i++) {
            ImageView imageViewIndicator = new RecycledImageView(getContext());
            // Each dot is 20dp wide; its tag is the page index that UpdateIndicatorState compares
            // against.
            imageViewIndicator.setLayoutParams(new LayoutParams(Utils.dip2px(getContext(), 20), LayoutParams.WRAP_CONTENT));
            imageViewIndicator.setTag(i);
            imageViewIndicator.setImageResource(R.drawable.circle_normal);
            mLinearlayoutIndicator.addView(imageViewIndicator);
        }
        // With one page or none, the dots carry no information, so the row is hidden.
        if (count <= 1) {
            mLinearlayoutIndicator.setVisibility(View.GONE);
        }
    }
    public static boolean NeedShowGuide(Context context) {
        // True if the stored version differs from the current app version, ignoring case, or the
        // first flag was never set to false; after an upgrade the version check alone shows the
        // guide again.
        boolean isForceUpgrade =
                !MiguApplication.getAppVersion().equalsIgnoreCase(
                        CryptSharedPreferences.getDefaultSharedPreferences(context).getString(KEY_GUIDE_VERSION, ""))
                || CryptSharedPreferences.getDefaultSharedPreferences(context).getBoolean(KEY_GUIDE_FIRST, true);
        // The guide shows only if there is at least one page.
        return isForceUpgrade && HasGuidePage();
    }

    private static boolean HasGuidePage() {
        return ImageId.length > 0;
    }

    private void SaveGuideState() {
        SharedPreferences.Editor editor = CryptSharedPreferences.getDefaultSharedPreferences(getContext()).edit();
        // The flag and the version are committed one after the other on the same editor;
        // NeedShowGuide needs both, the flag false and the version matching, to skip the guide.
        editor.putBoolean(KEY_GUIDE_FIRST, false);
        editor.commit();
        editor.putString(KEY_GUIDE_VERSION, MiguApplication.getAppVersion());
        editor.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back also stores the guide state, but it closes the calling activity rather than
        // entering the app, and it does no event report or auto-login.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SaveGuideState();
            if (mCallActivity != null) {
            	mCallActivity.finish();
            }
        }
        // Passes the key to the default handling, which for this cancelable dialog still runs the
        // back behavior.
        return super.onKeyDown(keyCode, event);
    }

    /** Highlights the indicator dot whose tag matches the given page. */
    private void UpdateIndicatorState(int position) {
        if (mLinearlayoutIndicator != null) {
            for (int i = 0; i < mLinearlayoutIndicator.getChildCount(); i++) {
                ImageView ivTemp = (ImageView) mLinearlayoutIndicator.getChildAt(i);
                // Tags are boxed Integers set in InitializeIndicatorView; the cast unboxes them
                // for the comparison with position.
                if (ivTemp.getTag() != null && (Integer) ivTemp.getTag() == position) {
                    ivTemp.setImageResource(R.drawable.circle_select);
                } else {
                    ivTemp.setImageResource(R.drawable.circle_normal);
                }
            }
        }

    }

    /**
     * Serves the views prebuilt in InitializeView; the list keeps them, so a page removed in
     * destroyItem is added again unchanged when revisited.
     */
    class GuideAdapter extends PagerAdapter {

        List<View> mList = null;

        /** 分页控件适配器初始化 */
        GuideAdapter(List<View> ls) {
            mList = ls;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageViewChild = mList.get(position);
            // Each page's id is set to its position index.
            imageViewChild.setId(position);
            container.addView(imageViewChild);
            return imageViewChild;
        }
    }

    /** ViewPager的滑动变化监听器 */
    class MyOnPagerChange implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only page selection is handled; it keeps the highlighted dot in step with the
            // visible page.
            UpdateIndicatorState(position);
        }
    }
}
