package cn.zendarel.miguhui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A round picture (the music cover) that can turn slowly while music plays: roatateStart turns
 * it, roatatePause stops it where it is, resetRoatate stops it upright (a new song).
 */
public class CircleImageView extends ImageView {
    private static final long TURN_MS = 20000;
    private final Path mClip = new Path();
    private float mAngle;
    private RotateAnimation mTurn;
    private long mTurnStart;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void roatateStart() {
        clearAnimation();
        setRotation(0);
        mTurn = new RotateAnimation(mAngle, mAngle + 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mTurn.setDuration(TURN_MS);
        mTurn.setInterpolator(new LinearInterpolator());
        mTurn.setRepeatCount(Animation.INFINITE);
        mTurnStart = System.currentTimeMillis();
        startAnimation(mTurn);
    }

    public void roatatePause() {
        if (mTurn != null) {
            long turned = (System.currentTimeMillis() - mTurnStart) % TURN_MS;
            mAngle = (mAngle + 360f * turned / TURN_MS) % 360;
            mTurn = null;
        }
        clearAnimation();
        setRotation(mAngle);
    }

    public void resetRoatate() {
        mTurn = null;
        mAngle = 0;
        clearAnimation();
        setRotation(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        mClip.reset();
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
