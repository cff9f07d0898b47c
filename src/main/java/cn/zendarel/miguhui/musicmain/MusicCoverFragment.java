/*
 * Shows the current track's cover in a circular image and hands a blurred copy of it to the
 * hosting MainMusicActivity. refersh reads the current track from the MusicStauts singleton, swaps
 * a small thumbnail URL for a larger one and loads it through ViewDrawableLoader. The loader's
 * listener callbacks crop the drawable and queue a blur on a ThreadUtil worker, which passes the
 * result to updateImageView. Image rotation follows player status in findView, onPause and
 * onResume. onCreateView must run first because it creates the view and loader that findView and
 * refersh use.
 */
package cn.zendarel.miguhui.musicmain;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.loader.ViewDrawableLoader;
import cn.zendarel.miguhui.util.Utils;
import cn.zendarel.miguhui.widget.CircleImageView;

import elmero.imageloader.RoundDrawableListener;
import elmero.music.bean.MusicBean;
import elmero.music.fragment.BaseFragment;
import elmero.music.param.MusicStauts;
import elmero.music.util.Blur;
import elmero.util.ThreadUtil;

public class MusicCoverFragment extends BaseFragment {
    /**
     * Root view from onCreateView; refersh returns early while it is null.
     */
    private View view;
    private ViewDrawableLoader viewDrawableLoader = null;
    public CircleImageView music_cover_image;
    /**
     * Both callbacks crop and blur the cover. onViewDrawablePrepare still returns the parent's
     * drawable, so blurring is only a side effect.
     */
    RoundDrawableListener rounddrawablelistener = new RoundDrawableListener(400, 400) {

        @Override
        public Drawable onViewDrawablePrepare(View view, Drawable mDefault) {
            Bitmap bitmap = setResizeBitmap(mDefault);
            blurEffect(bitmap);
            return super.onViewDrawablePrepare(view, mDefault);
        }

        @Override
        public void onViewDrawableChanged(View view, Drawable mDefault, boolean drawableInstance) {
            // With no drawable passed in, the background follows whatever the image view currently
            // shows.
            if (mDefault == null) {
                mDefault = music_cover_image.getDrawable();
            }
            Bitmap bitmap = setResizeBitmap(mDefault);
            blurEffect(bitmap);
        }

    };
    /**
     * Thumbnail size suffix that refersh replaces with a larger size.
     */
    String endWithStr = "?100x100";

    @Override
    protected View inflateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.main_music_cover_fragment_layout, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view and loader must exist before findView, because findView calls refersh, which
        // needs both.
        view = inflateView(inflater);
        viewDrawableLoader = new ViewDrawableLoader(getContext(), rounddrawablelistener);
        findView();
        return view;
    }
    
    /**
     * Takes the top-left quarter rather than scaling: a 400x400 bitmap yields the 200x200 region
     * starting at (0,0). Null in gives null out. Expects a BitmapDrawable, since the cast fails on
     * other Drawable types.
     */
    private Bitmap setResizeBitmap(Drawable mdefault){
        Bitmap bitmap = null;
        if(mdefault == null){
            bitmap = null;
        }else{
            bitmap = ((BitmapDrawable)mdefault).getBitmap();
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
        return bitmap;
    }
    
    private void blurEffect(Bitmap bitmap) {
        // A null bitmap queues nothing. Otherwise a blur with radius 25 runs off the calling
        // thread.
        if (bitmap != null) {
            ThreadUtil.queueWork(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have detached before the job runs, so the blur is dropped
                    // when there is no context.
                    if(getContext() == null)return;
                    final Bitmap blurBitmap = Blur.fastblur(getContext().getApplicationContext(),
                            bitmap, 25);
                  ((MainMusicActivity)getActivity()).updateImageView(blurBitmap);
                }
            });
        }
    }

    @Override
    protected void findView() {
        music_cover_image = (CircleImageView) view.findViewById(R.id.music_cover_image);
        MusicStauts musicStauts = MusicStauts.getInstance(getContext().getApplicationContext());
        // Rotation starts only when a track exists and is playing. The cover is then loaded either
        // way.
        if (musicStauts.getCurMusic() != null
                && musicStauts.getPlayerStatus() == MusicStauts.PlayerStatus.Playing) {
            music_cover_image.roatateStart();
        }
        refersh();
    }

    public void refersh() {
        // Calls before the view exists or after detach are ignored.
        if (view == null || getActivity() == null) {
            return;
        }
        MusicStauts musicStauts = MusicStauts.getInstance(getActivity().getApplicationContext());
        MusicBean currMusic = musicStauts.getCurMusic();
        if (currMusic == null)
            return;
        String imgUrl = null;
        imgUrl = currMusic.getPic();
        if (imgUrl != null && !imgUrl.equals("")) {
            // For example, "cover.jpg?100x100" becomes "cover.jpg?500x500". Other URLs pass
            // through unchanged.
            if (imgUrl.endsWith(endWithStr)) {
                    imgUrl = imgUrl.substring(0, imgUrl.length() - endWithStr.length())
                            + "?500x500";
            }
            
            if(currMusic.getPic()!=null&&!currMusic.getPic().isEmpty()){
                Utils.displayNetworkImage(music_cover_image, viewDrawableLoader,
                        R.drawable.music_cover_bg_default, imgUrl, null);
            }
        }else{
            // Without a cover URL the loader is bypassed, so the default image is blurred here
            // directly instead of through the listener.
            music_cover_image.setImageResource(R.drawable.music_cover_bg_default);
            blurEffect(setResizeBitmap(music_cover_image.getDrawable()));
        }
        
    }

    @Override
    protected void bindData() {

    }

    @Override
    protected void addEvent() {

    }

    public static MusicCoverFragment newInstance() {
        return new MusicCoverFragment();
    }

    @Override
    public Handler getUiHandler() {
        return null;
    }

    /**
     * The linear interpolator keeps the image_rotate animation at a constant speed. When the
     * animation ends it is cleared from the view.
     */
    public void startRotate() {
        Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.image_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                music_cover_image.clearAnimation();
            }
        });
        if (rotateAnimation != null) {
            music_cover_image.startAnimation(rotateAnimation);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the rotation only while a track is playing, and does nothing when there is no
        // track.
        MusicStauts musicStauts = MusicStauts.getInstance(getContext().getApplicationContext());
        if(musicStauts.getCurMusic()==null)return;
        if (musicStauts.getPlayerStatus() == MusicStauts.PlayerStatus.Playing) {
            if (music_cover_image != null)
                music_cover_image.roatatePause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MusicStauts musicStauts = MusicStauts.getInstance(getContext().getApplicationContext());
        if(musicStauts.getCurMusic()==null)return;
        // On return, the rotation is resynced to the player: it resumes if the track is playing
        // and pauses otherwise.
        if (musicStauts.getPlayerStatus() == MusicStauts.PlayerStatus.Playing) {
            if (music_cover_image != null) {
                music_cover_image.roatateStart();
            }
        } else {
            if (music_cover_image != null)
                music_cover_image.roatatePause();
        }
    }

    public void stopRotate() {
        // Removes the view animation started by startRotate.
        music_cover_image.clearAnimation();
    }
}
