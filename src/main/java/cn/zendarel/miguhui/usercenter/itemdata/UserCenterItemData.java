package cn.zendarel.miguhui.usercenter.itemdata;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.proto.TokenInfo;
import cn.zendarel.miguhui.usercenter.datafactory.UserCenterDataFactory;
import cn.zendarel.miguhui.util.IntentUtil;
import cn.zendarel.miguhui.util.Utils;

import elmero.imageloader.IViewDrawableLoader;
import elmero.imageloader.RoundDrawableListener;
import elmero.uiframe.item.AbstractListItemData;
import elmero.uiframe.util.LaunchUtil;

public class UserCenterItemData extends AbstractListItemData {

    public static final String TAG = "UserCenterItemData";
    private Activity mCallerActivity;
    private UserCenterDataFactory dataFactory;
    protected IViewDrawableLoader mBitmapLoader;

    public UserCenterItemData(Activity mCallerActivity, UserCenterDataFactory dataFactory) {
        this.mCallerActivity = mCallerActivity;
        this.dataFactory = dataFactory;
        // One loader per item, built with a RoundDrawableListener sized 512 by 512 and used only
        // for the avatar.
        mBitmapLoader = new ViewDrawableLoader(this.mCallerActivity, new RoundDrawableListener(
                512, 512));
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(mCallerActivity);
        final View view = mInflater.inflate(R.layout.migu_act_user_center_item, parent, false);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
        TextView account = (TextView) view.findViewById(R.id.account);
        TextView nickname = (TextView) view.findViewById(R.id.nickname);
        TokenInfo info = MiguApplication.getTokenInfo(mCallerActivity);
        // When logged out nothing is set, so the views keep their inflated or previously bound
        // content.
        if (info != null && info.isLogged()) {
            Utils.displayNetworkImage(avatar, mBitmapLoader, getDefaultIconRid(), info.logourl, "",
                    false);
            // Keeps chars 0 to 2 and 8 to 10 of msisdn, so "13812345678" becomes "138*****678"; a
            // msisdn shorter than 11 chars makes substring throw StringIndexOutOfBoundsException.
            account
                    .setText(info.msisdn.substring(0, 3) + "*****" + info.msisdn.substring(8, 11));
            nickname.setText(info.nickname);
        }
        view.findViewById(R.id.change_avatar).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dataFactory.showSelectPhotoLayout();
            }
        });
        view.findViewById(R.id.change_nick).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LaunchUtil launchUtil = new LaunchUtil(mCallerActivity);

                Bundle bundle = new Bundle();
                // Puts this item's component info into the bundle that launchBrowser receives.
                IntentUtil.setUniComponentInfo(bundle, getUniComponentInfo());
                launchUtil.launchBrowser(null, "miguhui://editnick", bundle, false);
            }
        });

    }

    private int getDefaultIconRid() {
        return (R.drawable.default_avatar_black);
    }

}
