/*
 * Slides list rows up from below the parent, timing rows that arrive as a group from the group's
 * first row. Callers register each position's group start in position order. startAnimation
 * records the row's height and start time, then offsets the row by the earlier group rows plus the
 * parent height, scaled by the time the group has left. Positions below firstPositionNeedAnimate
 * (default 3) are skipped; clearAnimationInfo empties all state.
 */
package cn.zendarel.miguhui.home.itemdata;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

import elmero.util.AspLog;

public class AnimationHelper {
    protected int firstPositionNeedAnimate = 3;
    /**
     * Parallel lists indexed by list position hold the group start position, the animation start
     * time in ms and the measured height.
     */
    private ArrayList<Integer> mFirstPositionInGroup = new ArrayList<Integer>(50);
    private ArrayList<Long> mAnimationStartTs = new ArrayList<Long>(50);
    private ArrayList<Integer> mViewMeasuredHeight = new ArrayList<Integer>(50);

    public LinearInterpolator interpolator = new LinearInterpolator();

    /**
     * Appends, so positions must be registered in order, once each, after the padding.
     */
    public void setFirstPositionInGroup(int position) {
        this.mFirstPositionInGroup.add(position);
    }

    public final boolean startAnimation(final View v, long duration, int index, ViewGroup parent) {
        boolean started = false;
        try {
            if(index < firstPositionNeedAnimate ) {
                return started;
            }

            int height = v.getMeasuredHeight();
            // add inserts at index rather than replacing, so index must not exceed the list size;
            // otherwise it throws, and the catch makes the method return false.
            mViewMeasuredHeight.add(index, height);

            long ts = System.currentTimeMillis();
            mAnimationStartTs.add(index, ts);

            int startPosition = mFirstPositionInGroup.get(index);
            AspLog.d("animation:","position_" + index + "\nfirst_" + startPosition + "\n" + this.getClass().getSimpleName());
            float ratio = 1f;
            // A later row in a group is timed from the group's first row; once that row's duration
            // has passed, this row shows without animating.
            if(startPosition != index) {
                ts = mAnimationStartTs.get(startPosition);
                long animationDuration = System.currentTimeMillis() - ts;
                if(animationDuration > duration) {
                    return started;
                }
                ratio = 1f - (float) animationDuration / (float) duration;
            }


            int sumHeight = 0;
            for(; startPosition < index; startPosition++) {
                sumHeight += mViewMeasuredHeight.get(startPosition);
            }

            // e.g. duration 500, group began 200 ms ago, ratio 0.6; earlier heights 300+300 and
            // parent 1000 give a 960 px start, animated over 300 ms.
            float start = (sumHeight + parent.getMeasuredHeight()) * ratio;
            start = (int) start;

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "translationY", start,0);
            objectAnimator.setDuration((long) (duration * ratio));
            objectAnimator.setInterpolator(interpolator);
            objectAnimator.start();
            started = true;
        }
        catch (Exception err) {
            AspLog.e(AnimationHelper.class.getSimpleName(), err.getMessage());
        }
        return started;
    }

    public void clearAnimationInfo() {
        this.mFirstPositionInGroup.clear();
        this.mAnimationStartTs.clear();
        this.mViewMeasuredHeight.clear();
    }

    public int getFirstPositionNeedAnimate() {
        return firstPositionNeedAnimate;
    }

    /**
     * Pads each list with one zero per skipped position, so that later add(index) calls line up;
     * calling it again pads again.
     */
    public void setFirstPositionNeedAnimate(int firstPositionNeedAnimate) {
        this.firstPositionNeedAnimate = firstPositionNeedAnimate;
        for(int i = 0; i<firstPositionNeedAnimate; i++){
            mFirstPositionInGroup.add(0);
            mAnimationStartTs.add(0L);
            mViewMeasuredHeight.add(0);
        }
    }

    public ArrayList<Integer> getFirstPositionInGroup() {
        return mFirstPositionInGroup;
    }

    public void setFirstPositionInGroup(ArrayList<Integer> firstPositionInGroup) {
        mFirstPositionInGroup = firstPositionInGroup;
    }
}
