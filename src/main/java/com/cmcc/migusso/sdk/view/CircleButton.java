/*
 * Draws a button whose background is a rounded rectangle painted in one of three colors by state:
 * pressed, disabled or normal. Each constructor first sets the color fields and the corner radius,
 * then calls applyStateDrawables, which reads those fields once to build the background and the
 * text colors. There are no setters, so the fields cannot be changed after construction and the
 * colors stay fixed. The XML constructor reads the colors from the "SsoCircleButton" styled
 * attributes, while the int constructor takes the normal color directly.
 */
package com.cmcc.migusso.sdk.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import app.auth.SdkLog;
import app.auth.SsoUtils;

/**
 * 圆角形button控件
 *
 */
public class CircleButton extends Button {

    /**
     * An empty state set matches any view state, so it works as the catch-all entry and must be
     * added last.
     */
    private static int[] emptyState = {};

    /**
     * Matches only while the button is both pressed and enabled, so a disabled button never shows
     * the pressed color.
     */
    private static int[] statePressed = {android.R.attr.state_pressed,
            android.R.attr.state_enabled};

    /**
     * A negative attribute id means that state must be absent, so this set matches whenever the
     * view is not enabled.
     */
    private static int[] stateDisabled = {-android.R.attr.state_enabled};

    private int cornerRadius = 0;

    private int backgroundColor = Color.BLUE;// default

    private int pressedColor = 0xFFCFCFCF;

    private int disabledColor = 0xFFCFCFCF;

    private int textColorNormal = Color.WHITE;

    private int textColorPressed = Color.WHITE;

    private int textColorDisabled = Integer.MAX_VALUE;

    /**
     * init CircleButton throgh xml
     */
    public CircleButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // use self-defined attrs
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                SsoUtils.getStyleableArrayInit(context,
                        "SsoCircleButton"));

        // Color.GRAY is used when the XML does not set the attribute, and the pressed color below
        // uses the same default.
        backgroundColor = a.getColor(SsoUtils.getStyleableResId(context,
                "SsoCircleButton_sso_backGroundColor"), Color.GRAY);

        pressedColor = a.getColor(SsoUtils.getStyleableResId(context,
                "SsoCircleButton_sso_pressedColor"), Color.GRAY);

        disabledColor = a.getColor(SsoUtils.getStyleableResId(context,
                "SsoCircleButton_sso_notEnableColor"), 0xFFCFCFCF);
        // Recycling returns the TypedArray to the framework, so it must come after the last read.
        a.recycle();

        cornerRadius = SsoUtils.dipToPx(context, 5);
        applyStateDrawables();
    }

    /**
     * init with a background color
     *
     * @param ctx
     * @param backgroundColorId background color
     */
    public CircleButton(Context ctx, int backgroundColorId) {
        super(ctx);
        try {
            // The argument is stored as a color int, not looked up as a resource id, and the
            // pressed and disabled colors keep their field defaults.
            this.backgroundColor = backgroundColorId;
        } catch (Resources.NotFoundException e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        } catch (Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
        cornerRadius = SsoUtils.dipToPx(ctx, 5);
        applyStateDrawables();
    }

    private void applyStateDrawables() {
        setGravity(Gravity.CENTER);
        setPadding(0, 0, 0, 0);
        // The eight entries are the x and y radius of each of the four corners, all equal, so
        // every corner rounds the same way.
        float[] cornerRadialArray = {cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius}; // 圆角半径（四个角的x、y半径）
        StateListDrawable sld = new StateListDrawable();  // 设置圆角边框对象

        // Passing null for the inset and inner radii gives a solid, filled rounded rectangle; the
        // three ShapeDrawables share this shape but each has its own paint color.
        RoundRectShape rr = new RoundRectShape(cornerRadialArray, null, null);
        // pressed
        ShapeDrawable pressed = new ShapeDrawable(rr);
        pressed.getPaint().setColor(pressedColor);

        sld.addState(statePressed, pressed);

        // disabled
        ShapeDrawable disabled = new ShapeDrawable(rr);
        disabled.getPaint().setColor(disabledColor);

        sld.addState(stateDisabled, disabled);

        // normal
        ShapeDrawable normal = new ShapeDrawable(rr);
        normal.getPaint().setColor(backgroundColor);

        // StateListDrawable uses the first added entry whose state set matches, so the order
        // pressed, disabled, then the empty catch-all matters: added first, emptyState would hide
        // the other two.
        sld.addState(emptyState, normal);

        setBackgroundDrawable(sld);

        // color定义文字颜色
        ColorStateList csl = new ColorStateList(
                new int[][]{statePressed, stateDisabled, emptyState}, new int[]{
                textColorPressed, textColorDisabled,
                textColorNormal});

        // The text colors follow the same first-match order, using the same three state sets as
        // the background.
        setTextColor(csl);
    }

}
