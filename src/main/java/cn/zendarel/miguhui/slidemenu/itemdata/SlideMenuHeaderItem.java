/*
 * Draws the slide menu's header row in one of three states, chosen from the application's login
 * state. When logged in it shows nickname, masked phone and a network avatar, and a click opens
 * the user center. While logging in it shows placeholder text and is not clickable; when signed
 * out it shows sign-in text and a click starts login. queryCoins fetches flow coins through
 * QueryFlowCoinHandler with this item as listener; onGetFlowCoin stores the value and asks the
 * hosting ListBrowserActivity to redraw.
 */
package cn.zendarel.miguhui.slidemenu.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.common.business.QueryFlowCoinHandler;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.login.LoginVerifier;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.imageloader.RoundDrawableListener;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;
import elmero.uiframe.widget.AccidentProofClick;

public class SlideMenuHeaderItem extends AbstractListItemData implements QueryFlowCoinHandler.FlowCoinListener, View.OnClickListener {

    protected AccidentProofClick mAccidentProofClick;
    /**
     * Loads avatar images as round drawables.
     */
    protected IViewDrawableLoader mBitmapLoader;
    protected final Activity mActivity;
    /**
     * Stays -1 until onGetFlowCoin stores a result.
     */
    private float coins = -1;

    public SlideMenuHeaderItem(Activity activity) {
        this.mActivity = activity;
        this.mAccidentProofClick = new AccidentProofClick();
        this.mBitmapLoader = new ViewDrawableLoader(mActivity, new RoundDrawableListener(512, 512));
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View convertView = inflater.inflate(R.layout.migu_act_slide_menu_header, parent, false);
        updateView(convertView, position, parent);
        return convertView;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        ImageView avatarView = (ImageView) convertView.findViewById(R.id.avatar);
        View logged = convertView.findViewById(R.id.logged);
        TextView nicknameView = (TextView) convertView.findViewById(R.id.nickname);
        TextView phoneView = (TextView) convertView.findViewById(R.id.phone);
        TextView coinsView = (TextView) convertView.findViewById(R.id.marks);
        TextView coinsNameView = (TextView) convertView.findViewById(R.id.marks_name);
        TextView login_txt = (TextView) convertView.findViewById(R.id.layout_login);

        // Coin views are hidden in the logged-in state.
        if (MiguApplication.isLogged(mActivity)) {
            TokenInfo token = MiguApplication.getTokenInfo(mActivity);
            logged.setVisibility(View.VISIBLE);
            login_txt.setVisibility(View.GONE);
            nicknameView.setText(token.nickname);
            // Masks the middle of the number and needs at least 11 characters, e.g. 13812345678
            // becomes 138*****678; a shorter msisdn throws StringIndexOutOfBoundsException.
            phoneView.setText(token.msisdn.substring(0, 3) + "*****" + token.msisdn.substring(8, 11));
            coinsNameView.setVisibility(View.GONE);
            coinsView.setVisibility(View.GONE);

            // Shows token.logourl in the avatar, passing the default avatar resource as the
            // fallback.
            Utils.displayNetworkImage(avatarView, mBitmapLoader, getDefaultIconRid(), token.logourl, "", false);
            convertView.setOnClickListener(this);
        } else {
            TokenInfo tokeninfo = MiguApplication.getTokenInfo(mActivity.getApplicationContext());
            // The token is dereferenced without a null check here, so getTokenInfo must return a
            // token when the user is not logged in.
            if (tokeninfo.isLogging()) {
                avatarView.setImageResource(R.drawable.default_avatar);
                logged.setVisibility(View.GONE);
                login_txt.setVisibility(View.VISIBLE);
                login_txt.setText("登录中...");
                // No click listener is set in this state, and the row is made non-clickable while
                // login is in progress.
                convertView.setClickable(false);
            } else {
                avatarView.setImageResource(R.drawable.default_avatar);
                logged.setVisibility(View.GONE);
                login_txt.setVisibility(View.VISIBLE);
                login_txt.setText(mActivity.getResources().getString(R.string.signin));
                convertView.setOnClickListener(this);
            }
        }
        convertView.setSelected(true);
    }

    private int getDefaultIconRid() {
        return R.drawable.default_avatar;
    }

    @Override
    public void onGetFlowCoin(float coins) {
        this.coins = coins;
        ((ListBrowserActivity) mActivity).notifyDataChanged(0);
    }

    @Override
    public void onFailure(String responseMsg) {

    }

    @Override
    public void onClick(View v) {
        // A logged-in click opens the user center page titled with the profile label.
        if (MiguApplication.isLogged(mActivity)) {
            LaunchUtil launchUtil = new LaunchUtil(mActivity);
            Bundle uniComponentInfo = new Bundle();
            IntentUtil.setUniComponentInfo(uniComponentInfo, getUniComponentInfo());
            launchUtil.launchBrowser("我的资料", "miguhui://usercenter", uniComponentInfo, false);
        } else {
            TokenInfo tokeninfo = MiguApplication.getTokenInfo(mActivity);
            // Login starts only when there is no token or no phone number; with a token holding a
            // phone number but no login, the click does nothing. The null handler means no
            // callback follows login.
            if (tokeninfo == null || tokeninfo.msisdn == null) {
                LoginVerifier verifier = new LoginVerifier(mActivity);
                verifier.ensureLoggedUsing(0, true, null);
            }
        }
    }

    public void queryCoins() {
        // Does nothing when not logged in; each logged-in call creates a new handler and issues a
        // new request.
        if (MiguApplication.isLogged(mActivity)) {
            QueryFlowCoinHandler handler = new QueryFlowCoinHandler(mActivity, this);
            handler.getFlowCoin();
        }
    }
}
