/*
 * Inflates the player layout chosen by content type and registers its child views by id so the
 * player code can fetch them later. initViewCache picks one of three layouts, registers the ids
 * shared by all types, adds a set for the type, then registers a shared tail. The getters read the
 * registered views back from mVC and cast them to the types the player uses. The VR button and VR
 * surface are registered only for type 6.
 */
package cn.zendarel.video.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.zendarel.miguhui.R;

import elmero.video.widget.IVideoView;

public class ViewContainer extends ViewContainerBase {

    public ViewContainer(Context context, @PlayerController.ContentType int conentType) {
        super(context, conentType);
    }

    /**
     * Reads contentType from the base class to choose both the layout and the extra ids to
     * register.
     */
    @Override
    protected void initViewCache() {
        View container;
        // 7 selects the cartoon layout, 6 the video layout, and every other value, 10 included,
        // the live layout.
        if (contentType == 7) {
            // Inflating with a null parent means the root's XML layout attributes are not turned
            // into layout params.
            container = LayoutInflater.from(mContext).inflate(R.layout.vf_cartoon_player_layout,
                    null);
        } else if (contentType == 6) {
            container = LayoutInflater.from(mContext).inflate(R.layout.vf_video_player_layout,
                    null);
        } else {
            container = LayoutInflater.from(mContext).inflate(R.layout.vf_live_player_layout, null);
        }
        // These ids are registered for every content type, so each of the three layouts is
        // searched for all of them.
        inputView(container, R.id.temobi_playerRelayout);
        inputView(container, R.id.mmPlayerSurface);
        inputView(container, R.id.mmTitleLayout);
        inputView(container, R.id.playBack);
        inputView(container, R.id.videoName);
        inputView(container, R.id.playLock);
        inputView(container, R.id.episode_btn);
        inputView(container, R.id.download_btn);
        inputView(container, R.id.high_definition_btn);
        inputView(container, R.id.mmControlLayout);
        inputView(container, R.id.mmProgressLayout);
        inputView(container, R.id.hasPlayed);
        inputView(container, R.id.mmProgress);
        inputView(container, R.id.duration);
        inputView(container, R.id.button_layout);
        inputView(container, R.id.fastBackwardVideo);
        inputView(container, R.id.mmPlayOrPause);
        inputView(container, R.id.fastForwardideo);
        inputView(container, R.id.mmPlayOrPauseLayout);
        inputView(container, R.id.mmPlayOrPauseLayout1);
        inputView(container, R.id.mmVolume);
        inputView(container, R.id.mmProgress_volume);
        inputView(container, R.id.mmFullScreen);
        inputView(container, R.id.mmStateInfo);
        inputView(container, R.id.mmProgressLayout1);
        inputView(container, R.id.mmPlayOrPause1);
        inputView(container, R.id.mmProgress1);
        inputView(container, R.id.hasPlayed1);
        inputView(container, R.id.duration1);
        inputView(container, R.id.mmFullScreen1);
        inputView(container, R.id.blackforeground);
        inputView(container, R.id.mmStateInfoPic);
        inputView(container, R.id.iconRefresh);
        inputView(container, R.id.textErr);
        inputView(container, R.id.mmSeekInfo);
        inputView(container, R.id.textTime);
        inputView(container, R.id.stateinfobar);
        inputView(container, R.id.order_layout);
        inputView(container, R.id.order_now);
        inputView(container, R.id.order_now1);
        inputView(container, R.id.preview_tip_layout);
        inputView(container, R.id.horizon_net_notion);
        inputView(container, R.id.play_continue);
        inputView(container, R.id.close_notion_text);
        inputView(container, R.id.cover);
        inputView(container, R.id.play);
        inputView(container, R.id.seek_image);
        inputView(container, R.id.titleplaceholder);
        inputView(container, R.id.playpannel);
        inputView(container, R.id.playguide);
        inputView(container, R.id.screenshare);
        // Video adds logos, source, advertising and the VR controls and surface, which
        // getBtnVrView and getVrVideoView read.
        if (contentType == 6) {
            inputView(container, R.id.video_logo_l);
            inputView(container, R.id.video_logo_p);
            inputView(container, R.id.videoSource);
            inputView(container, R.id.advertiseContainer);
            inputView(container, R.id.advertise);
            inputView(container, R.id.close_ad);
            inputView(container, R.id.ad_info_container);
            inputView(container, R.id.textview_ad_info);
            inputView(container, R.id.image_ad_mark);
            inputView(container, R.id.image_ad_owner);
            inputView(container, R.id.btvrclick);
            inputView(container, R.id.btnVrMode);
            inputView(container, R.id.btnVrMode1);
            inputView(container, R.id.vrpannel);
            inputView(container, R.id.vrclose);
            inputView(container, R.id.tv_vrguide);
            inputView(container, R.id.tv_vr_count);
            inputView(container, R.id.mmVrPlayerSurface);
        } else if (contentType == 7) {
            inputView(container, R.id.video_logo_l);
            inputView(container, R.id.video_logo_p);
            inputView(container, R.id.logo_miguqu_watermark_l);
            inputView(container, R.id.logo_miguqu_watermark_p);
            inputView(container, R.id.advertiseContainer);
            inputView(container, R.id.advertise);
            inputView(container, R.id.close_ad);
            inputView(container, R.id.ad_info_container);
            inputView(container, R.id.textview_ad_info);
            inputView(container, R.id.image_ad_mark);
            inputView(container, R.id.image_ad_owner);
        } else if (contentType == 10) {

            inputView(container, R.id.video_logo_l);
            inputView(container, R.id.video_logo_p);
            inputView(container, R.id.videoSource);

            inputView(container, R.id.mmLiveControlLayout);
            inputView(container, R.id.mmLiveControlHorizontal);
            inputView(container, R.id.textview_changeLiveChannel);
            inputView(container, R.id.textview_liveProgram);
            inputView(container, R.id.textview_liveHighDefinition);
            inputView(container, R.id.mmLiveVolume);
            inputView(container, R.id.mmLiveFullScreenNormal);
            inputView(container, R.id.mmLiveFullScreenHorizontal);

            inputView(container, R.id.changeLiveChannel_btn);
            inputView(container, R.id.liveProgram_btn);
        }
        // Registered for all types, after the type-specific block.
        inputView(container, R.id.order_reset);
        inputView(container, R.id.order_prod);
        inputView(container, R.id.tv_curtime);
        inputView(container, R.id.topbarview);
        inputView(container, R.id.collect_btn);
        inputView(container, R.id.rl_battery_time_bar);
        inputView(container, R.id.guess_like);
        inputView(container, R.id.video_loading_process);

        inputView(container, R.id.loading_process);
        inputView(container, R.id.video_play_end);
        inputView(container, R.id.tv_videosize);

        inputView(container, R.id.video_loading_process_l);
        inputView(container, R.id.iv_video_end);
    }

    /**
     * Registered only for type 6; PlayerTouchHandler with type 1 attaches its touch listener to
     * this button.
     */
    public Button getBtnVrView() {
        return (Button) mVC.get(R.id.btvrclick);
    }

    /**
     * Cast to IVideoView here; PlayerTouchHandler also casts it to View to attach its listener, so
     * this layout view must be both.
     */
    public IVideoView getVideoView() {
        return (IVideoView) mVC.get(R.id.mmPlayerSurface);
    }

    /**
     * Registered only for type 6; VR seeks read their duration from this view.
     */
    public IVideoView getVrVideoView() {
        return (IVideoView) mVC.get(R.id.mmVrPlayerSurface);
    }

    /**
     * Returns the root player layout, the first id registered in initViewCache.
     */
    public View getPlayView() {
        return mVC.get(R.id.temobi_playerRelayout);
    }
}
