/*
 * Renders the user-center header row and reacts to taps on it. getView inflates the header layout
 * and fills it through updateView in one of three states: logged in, logging in, or logged out. It
 * also keeps the inflated root so Enlarge can later stretch it. While the root is attached to a
 * window, the item is registered with Pay3rdHelper, so a coin-balance change triggers a rebind of
 * this item. onClick routes taps by view id to login, profile, settings, photo or coin pages, and
 * Enlarge has no effect until a callback posted from getView has recorded the original height.
 */
package cn.zendarel.miguhui.usercenter.itemdata;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.business.QueryFlowCoinHandler;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.login.IHandleAccessTokenResult;
import cn.zendarel.miguhui.login.LoginHelper;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.pay.IHandleMiguBiChangeListener;
import cn.zendarel.miguhui.pay.Pay3rdHelper;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.usercenter.datafactory.MyUserCenterDataFactory;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.imageloader.RoundDrawableListener;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.datafactory.AbstractListDataFactory;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.AccidentProofClick;

/**
 * Acts as its own click listener, flow-coin listener and coin-change listener, so one instance
 * serves every child view it wires up.
 */
public class UserHeadItemData extends AbstractListItemData implements
        View.OnClickListener, QueryFlowCoinHandler.FlowCoinListener,
        IHandleMiguBiChangeListener {
    /**
     * Loads the avatar for updateView when the user is logged in.
     */
    protected IViewDrawableLoader mBitmapLoader;
    protected final Activity mActivity;
    protected AccidentProofClick mAccidentProofClick;
    /**
     * Root of the last inflated header, which Enlarge resizes; it is null until getView has run.
     */
    private ViewGroup viewroot;

    private MyUserCenterDataFactory mFactory;

    private boolean bShowSettingTip = false;
    private ImageView mImageBg;
    private ImageView mImageCover;

    /**
     * Measured root height captured after the first layout pass; Enlarge adds its extra height to
     * this base, and IsReady keeps it from being used before it is set.
     */
    private int OrginalHeight;
    private boolean IsReady;

    /**
     * The activity must be a ListBrowserActivity because it is cast without a check; mFactory
     * stays null unless the list factory is a MyUserCenterDataFactory, and the photo tap checks
     * for that.
     */
    public UserHeadItemData(Activity activity) {
        this.mActivity = activity;

        mAccidentProofClick = new AccidentProofClick();

        // Both overrides only delegate to super, so the drawables behave exactly as
        // RoundDrawableListener's with the 512, 512 arguments.
        mBitmapLoader = new ViewDrawableLoader(mActivity,
                new RoundDrawableListener(512, 512) {
                    @Override
                    public Drawable onViewDrawablePrepare(View view,
                            Drawable defaultDrawable) {
                        return super.onViewDrawablePrepare(view,
                                defaultDrawable);
                    }

                    @Override
                    public void onViewDrawableChanged(View view,
                            Drawable newDrawable, boolean immediate) {
                        super.onViewDrawableChanged(view, newDrawable,
                                immediate);
                    }
                });
        AbstractListDataFactory factory = ((ListBrowserActivity) activity)
                .getListDataFactory();
        if (factory != null && factory instanceof MyUserCenterDataFactory) {
            mFactory = (MyUserCenterDataFactory) factory;
        }
    }

    @Override
    public View getView(final int position, final ViewGroup parent) {
        // A new header is inflated on each call rather than reusing a view, so the listeners below
        // are attached once per inflated root.
        final ViewGroup root = (ViewGroup) mActivity.getLayoutInflater()
                .inflate(R.layout.migu_act_usercenter_header, parent, false);
        updateView(root, position, parent);

        // Registering only while attached ties the coin-change subscription to the header's time
        // on screen; on detach the item is unregistered, so a removed header stops being told
        // about balance changes.
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewDetachedFromWindow(View v) {
                Pay3rdHelper.unregisterMiguBiChangeListener(UserHeadItemData.this);
            }
            
            @Override
            public void onViewAttachedToWindow(View v) {
                Pay3rdHelper.registerMiguBiChangeListener(UserHeadItemData.this);
            }
        });
        
        // Posted so it runs after the root has been measured and laid out; reading
        // getMeasuredHeight directly here would give 0 because the freshly inflated view has not
        // been measured yet.
        root.post(new Runnable() {
            @Override
            public void run() {
                OrginalHeight = root.getMeasuredHeight();
                IsReady = true;
            }
        });

        // Fires on every layout change, including those caused by Enlarge, so a listener set
        // through setOnLayoutCompleteListener hears about each resize.
        root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                    int bottom, int oldLeft, int oldTop, int oldRight,
                    int oldBottom) {
                if (mListener != null)
                    mListener.onLayoutComplete();
            }
        });
        viewroot = root;
        return root;
    }

    /**
     * Callback for layout changes of the header root; only one listener is held, and setting
     * another replaces it.
     */
    public interface onLayoutCompleteListener {
        public void onLayoutComplete();
    }

    private onLayoutCompleteListener mListener;

    public void setOnLayoutCompleteListener(
            onLayoutCompleteListener onLayoutCompleteListener) {
        mListener = onLayoutCompleteListener;
    }

    /**
     * Grows the header by up to 50dp in proportion to dy, capped at deviation: depth is min(dy,
     * deviation) and the extra is dip2px(50)*depth/deviation in integer arithmetic. Example at
     * density 3: the most extra is 150px; dy 40 with deviation 100 gives 150*40/100 = 60px above
     * the original height. deviation must be non-zero because it divides, and nothing happens
     * until the post from getView has run.
     */
    public void Enlarge(int dy, int deviation) {

        int depth = dy > deviation ? deviation : dy;
        if (IsReady) {

            Log.e("usermanager", "orginalHeight:" + OrginalHeight);

            ViewGroup.LayoutParams lp;
            // Reapplying the changed layout params triggers a relayout, which in turn fires the
            // layout-change listener set in getView.
            lp = viewroot.getLayoutParams();
            lp.height = (int) (OrginalHeight
                    + Utils.dip2px(mActivity, 50.0f) * depth / deviation * 1.0f);
            viewroot.setLayoutParams(lp);
        }
    }

    @Override
    public void updateView(final View view, int position, final ViewGroup parent) {
        final ImageView iconView = (ImageView) view.findViewById(R.id.avatar);
        ImageView takePhotoView = (ImageView) view
                .findViewById(R.id.image_takephoto);
        ImageView settingView = (ImageView) view.findViewById(R.id.setting);

        RelativeLayout relativeLayout_migubi = (RelativeLayout) view.findViewById(R.id.relativelayout_migubi);

        mImageBg = (ImageView) view.findViewById(R.id.user_bg);
        relativeLayout_migubi.setOnClickListener(this);
        
        takePhotoView.setOnClickListener(this);
        takePhotoView.setVisibility(View.GONE);
        
        settingView.setOnClickListener(this);
        iconView.setOnClickListener(this);

        View logged = view.findViewById(R.id.logged);
        TextView nickname = (TextView) view.findViewById(R.id.nickname);
        TextView text_migubi_count = (TextView) view.findViewById(R.id.text_migubi_count);
        TextView tv_marks = (TextView) view.findViewById(R.id.marks);
        TextView tv_marks_name = (TextView) view.findViewById(R.id.marks_name);
        
        
        nickname.setOnClickListener(this);
        RelativeLayout relativeLayout_login = (RelativeLayout) view.findViewById(R.id.relativelayout_login);
        TextView text_login = (TextView) view.findViewById(R.id.layout_login);
        text_login.setOnClickListener(this);
        if (MiguApplication.isLogged(mActivity)) {
            TokenInfo tokenInfo = MiguApplication.getTokenInfo(mActivity);
            logged.setVisibility(View.VISIBLE);
            relativeLayout_login.setVisibility(View.GONE);
            nickname.setText(tokenInfo.nickname);
            
            // A negative count is shown as a dash placeholder; zero or more is shown as the number
            // itself.
            if(Pay3rdHelper.getMiguBiCount()>=0){
                text_migubi_count.setVisibility(View.VISIBLE);
                text_migubi_count.setText(String.valueOf(Pay3rdHelper.getMiguBiCount()));
            }else{
                text_migubi_count.setText("— —");
            }
            tv_marks_name.setVisibility(View.GONE);
            tv_marks.setVisibility(View.GONE);
            Utils.displayNetworkImage(iconView, mBitmapLoader,
                    R.drawable.img_mine_photo_default_logged,
                    tokenInfo.logourl, "", false);
            view.setOnClickListener(this);

        } else if (MiguApplication.getTokenInfo(
                mActivity.getApplicationContext()).isLogging()) {
            iconView.setImageResource(R.drawable.img_mine_photo_default);
            logged.setVisibility(View.GONE);
            takePhotoView.setVisibility(View.GONE);
            relativeLayout_login.setVisibility(View.VISIBLE);
            mImageBg.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.user_bg_nologin));
            text_login.setText("登录中...");
            view.setClickable(false);
        } else {
            iconView.setImageResource(R.drawable.img_mine_photo_default);
            mImageBg.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.user_bg_nologin));
            logged.setVisibility(View.GONE);
            takePhotoView.setVisibility(View.GONE);
            relativeLayout_login.setVisibility(View.VISIBLE);
            text_login.setText(mActivity.getResources().getString(R.string.signin));
            view.setOnClickListener(this);
        }
        view.setSelected(true);
    }

    /**
     * Controls whether tapping settings also clears the settings red tip on the home screen.
     */
    public void setShowSettingTip(boolean bShow) {
        this.bShowSettingTip = bShow;
    }

    private int getDefaultIconRid() {
        return R.drawable.img_mine_photo_default;
    }

    private float coins = -1;

    /**
     * Stores the queried amount and asks the list to refresh the row at position 0.
     */
    @Override
    public void onGetFlowCoin(float coins) {
        this.coins = coins;
        ((ListBrowserActivity) mActivity).notifyDataChanged(0);
    }

    @Override
    public void onFailure(String msg) {

    }

    @Override
    public void onClick(View v) {
        LaunchUtil laucher;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.nickname:
            case R.id.avatar:
                TokenInfo token = MiguApplication.getTokenInfo(mActivity);
                // A missing token or an empty phone number counts as logged out, so the login flow
                // is started first; the profile page below opens only if isLogged already reports
                // true when that check runs.
                if (null == token || TextUtils.isEmpty(token.msisdn)) {
                    LoginVerifier loginVerifier = new LoginVerifier(mActivity);
                    loginVerifier.ensureLoggedUsing(0, true, null);
                }

                if (MiguApplication.isLogged(mActivity)) {
                    laucher = new LaunchUtil(mActivity);
                    bundle = new Bundle();
                    IntentUtil
                            .setUniComponentInfo(bundle, getUniComponentInfo());
                    laucher.launchBrowser("我的资料", "miguhui://usercenter", bundle,
                            false);
                }
                break;
            case R.id.layout_login:
                TokenInfo token2 = MiguApplication.getTokenInfo(mActivity);
                if (null == token2 || TextUtils.isEmpty(token2.msisdn)) {
                    LoginVerifier loginVerifier2 = new LoginVerifier(mActivity);
                    loginVerifier2.ensureLoggedUsing(0, true, null);
                }
                break;
            case R.id.image_takephoto:
                // mFactory is null when the activity's list factory is of another type, and then
                // the tap does nothing.
                if (mFactory != null) {
                    mFactory.takePhoto();
                }
                break;
            case R.id.setting:
                // The red tip is cleared only when flagged and only when the root activity is a
                // HomeActivity; the settings page opens either way.
                if (bShowSettingTip) {
                    Activity activity = Utils.getRootActivity(mActivity);
                    if (activity instanceof HomeActivity) {
                        ((HomeActivity) activity)
                                .clearRedTip(HomeActivity.SETTINGS_TIP);
                    }
                }
                laucher = new LaunchUtil(mActivity);
                bundle = new Bundle();
                IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
                laucher.launchBrowser("设置", "miguhui://setting", bundle, false);
                break;
            case R.id.relativelayout_migubi:
                // The access token arrives through a callback, so the page is opened on the UI
                // thread through runOnUiThread.
                LoginHelper.getInstance(mActivity).getAccessToken(new IHandleAccessTokenResult() {
                    
                    @Override
                    public void handle(final String accessToken, int resultCode) {
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                LoginHelper.getInstance(mActivity).goToMyMiguPage(
                                        accessToken);
                            }
                        });
                    }
                });
                break;
        }

    }

    public void queryCoins() {
    }

    /**
     * Scales the bitmap uniformly by times, unless that would leave it narrower than the screen;
     * then it uses 1.2 times the screen width over the bitmap width. Example: width 500, screen
     * 1080 and times 2 give 1000 < 1080, so multiple becomes 1080*1.2/500 = 2.592.
     */
    private Bitmap Big(Bitmap bitmap, float times) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float multiple = times;
        if ((width * multiple) < mActivity.getResources().getDisplayMetrics().widthPixels
                || (width * multiple) < mActivity.getResources()
                        .getDisplayMetrics().widthPixels)
            multiple = (float) (mActivity.getResources().getDisplayMetrics().widthPixels * 1.2 / width);

        Matrix matr = new Matrix();
        matr.postScale(multiple, multiple);
        Bitmap big = Bitmap.createBitmap(bitmap, 0, 0, width, height, matr,
                true);
        return big;
    }

    @Override
    public void handleMiguBiChange(int currBiCount) {
        if (null != mActivity && mActivity instanceof ListBrowserActivity) {
            ((ListBrowserActivity) mActivity).notifyDataChanged(this);
        }
    }

}
