/*
 * Non-cancelable progress dialog built entirely in code: a rounded translucent vertical card with
 * a spinning image above a short message. The message defaults to "processing" when no text is
 * given. The constructor builds the view tree and the animation at once. onCreate only configures
 * the window at 80% alpha and sets that prebuilt view. show restarts the rotation on every call.
 */
package app.auth;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class LoadingDialog extends Dialog {
    private Context context;
    private View contentView;
    private ImageView spinnerView;
    private Animation rotateAnimation;
    private String message;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
        this.message = "处理中";
        // Building here, before onCreate, lets onCreate reuse the view and makes spinnerView and
        // rotateAnimation exist before any show call.
        this.contentView = buildContentView();
    }

    public LoadingDialog(Context context, String message) {
        super(context);
        this.context = context;
        this.message = message;
        this.contentView = buildContentView();
    }

    private View buildContentView() {
        LinearLayout container = new LinearLayout(this.context);
        container.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
        );
        // 5 dp radius converted to pixels; the eight array values are x/y pairs for the four
        // corners, starting top-left and going clockwise, and the null insets make the shape
        // solid.
        float radius = SsoUtils.dipToPx(this.context, 5.0F);
        ShapeDrawable background = new ShapeDrawable(
                new RoundRectShape(
                        new float[]{radius, radius, radius, radius, radius, radius, radius, radius},
                        null, null));
        background.getPaint().setColor(-1157627904);
        container.setBackgroundDrawable(background);
        container.setOrientation(LinearLayout.VERTICAL);
        spinnerView = new ImageView(this.context);
        // Sizes are given in dp and converted with SsoUtils.dipToPx, so the card keeps its
        // proportions across screen densities.
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(
                SsoUtils.dipToPx(context, 26.0F),
                SsoUtils.dipToPx(context, 26.0F));
        spinnerParams.setMargins(0,
                SsoUtils.dipToPx(context, 12.0F),
                0,
                SsoUtils.dipToPx(context, 10.0F));
        spinnerParams.gravity = Gravity.CENTER_HORIZONTAL;
        spinnerView.setLayoutParams(spinnerParams);
        spinnerView.setBackgroundDrawable(SsoUtils.loadDensityDrawable(context, "sso_loading"));
        // Pivot at 0.5 of the view's own width and height, so the image turns about its center;
        // one full turn takes 1500 ms at constant speed and repeats without end.
        rotateAnimation = new RotateAnimation(0.0F, 360.0F,
                Animation.RELATIVE_TO_SELF, 0.5F,
                Animation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setDuration(1500L);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(Animation.INFINITE);
        spinnerView.startAnimation(rotateAnimation);
        messageView = new TextView(this.context);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                SsoUtils.dipToPx(context, 141.0F),
                SsoUtils.dipToPx(context, 25.0F));
        messageParams.bottomMargin = SsoUtils.dipToPx(context, 12.0F);
        messageView.setLayoutParams(messageParams);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(13.0F);
        messageView.setText(message);
        container.addView(spinnerView);
        container.addView(messageView);
        return container;
    }

    /**
     * Only delegates to Dialog.dismiss; the animation is not cleared here.
     */
    @Override
    public final void dismiss() {
        super.dismiss();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Alpha 0.8 makes the whole window, spinner and text included, 80% opaque on top of the
        // card's own translucent fill.
        params.alpha = 0.8F;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        setCanceledOnTouchOutside(false);
        // Back and outside taps are ignored, so the code that showed the dialog must call dismiss.
        setCancelable(false);
        setContentView(contentView);
    }

    @Override
    public final void show() {
        // Restarting on every show makes the spinner turn again after a dismiss and a later show,
        // beginning from 0 degrees.
        if (spinnerView != null && rotateAnimation != null) {
            spinnerView.startAnimation(rotateAnimation);
        }
        super.show();
    }
}
