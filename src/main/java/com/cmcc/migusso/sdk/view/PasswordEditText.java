/*
 * Provides a single-line password field that draws its own underline, shows a left icon (when
 * enabled), a show/hide toggle icon on the right, and a clear icon drawn straight onto the canvas.
 * The three flags focused, passwordVisible and showClear are shared state. The focus and text
 * listeners, which the view registers on itself in initDrawables, set showClear and refresh the
 * compound drawables. onDraw reads these flags to place the clear icon and color the underline. On
 * ACTION_UP, onTouchEvent compares the touch x against the right padding to either toggle masking
 * or clear the text.
 */
package com.cmcc.migusso.sdk.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.auth.SdkLog;
import app.auth.SsoUtils;

/**
 * 密码框，支持切换密码显示模式
 *
 */
public class PasswordEditText extends EditText implements TextWatcher,
        View.OnFocusChangeListener {
    private Context context;

    /**
     * Drawn by onDraw rather than set as a compound drawable, so its hit area is computed by hand
     * in onTouchEvent.
     */
    private Drawable clearDrawable;

    private Drawable visibleDrawable;

    private Drawable hiddenDrawable;

    private Drawable leftIcon;

    private Drawable leftIconFocused;

    private boolean showClear;

    private boolean focused = false;

    private int underlineColor;

    private boolean passwordVisible = false;

    private boolean showLeftIcon = false;

    /**
     * This constructor adds no length filter and leaves showLeftIcon false, so no left icon is
     * loaded.
     */
    public PasswordEditText(Context context, int underLineColorId) {
        super(context);
        this.context = context;
        setBackgroundDrawable(null);
        setSingleLine(true);
        setGravity(Gravity.BOTTOM);
        setTextColor(Color.BLACK);
        setHintTextColor(0xFFA4A4A4);
        // The field starts masked, which matches passwordVisible being false.
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        try {
            // The argument is stored directly as the underline color int, not resolved as a
            // resource.
            this.underlineColor = underLineColorId;
        } catch (Resources.NotFoundException e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        } catch (Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        }
        initDrawables();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle as the default style keeps the platform EditText look for
        // attributes the XML leaves out.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // use self-defined attrs
        TypedArray a = context.obtainStyledAttributes(
                attrs,
                SsoUtils.getStyleableArrayInit(context,
                        "PasswordEditText"));
        underlineColor = a.getColor(SsoUtils.getStyleableResId(context,
                "PasswordEditText_sso_underline_color"), Color.GRAY);
        // Only this flag decides whether initDrawables loads the left icons; when it is false,
        // leftIcon stays null and no left drawable shows.
        showLeftIcon = a.getBoolean(
                SsoUtils.getStyleableResId(context, "PasswordEditText_sso_show_left_icon"), false);
        a.recycle();
        this.context = context;
        setBackgroundDrawable(null);
        setSingleLine(true);
        setGravity(Gravity.BOTTOM);
        setTextColor(Color.BLACK);
        setHintTextColor(0xFFA4A4A4);
        // Input is capped at 16 characters in XML-inflated instances only.
        InputFilter[] filters = {new InputFilter.LengthFilter(16)};
        setFilters(filters);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        initDrawables();
    }

    private static Drawable tintDrawable(Drawable drawable, ColorStateList colorStateList) {
        // The drawable is wrapped so the tint works through DrawableCompat on every API level, and
        // the wrapper is returned.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colorStateList);
        return wrappedDrawable;
    }

    /**
     * The null checks let repeated calls reuse drawables that are already loaded.
     */
    private void initDrawables() {
        // 清除按钮图标
        if (clearDrawable == null) {
            clearDrawable = SsoUtils.loadDensityDrawable(context, "clear_edt");
        }
        // 密码可见图标
        if (visibleDrawable == null) {
            visibleDrawable = SsoUtils.loadDensityDrawable(context, "visiable");
        }
        // 密码不可见图标
        if (hiddenDrawable == null) {
            hiddenDrawable = SsoUtils.loadDensityDrawable(context, "unvisiable");
        }

        // Set bounds of our drawables
        visibleDrawable.setBounds(0, 0, SsoUtils.dipToPx(context, 20), SsoUtils.dipToPx(context, 20));
        // Bounds are required because setCompoundDrawables, unlike the IntrinsicBounds variant,
        // draws with whatever bounds each drawable already has.
        hiddenDrawable.setBounds(0, 0, SsoUtils.dipToPx(context, 20), SsoUtils.dipToPx(context, 20));

        if (showLeftIcon) {
            if (leftIcon == null) {
                leftIcon = SsoUtils.loadDensityDrawable(context, "pwd_normal");
            }
            if (leftIconFocused == null) {
                leftIconFocused = SsoUtils.loadDensityDrawable(context,
                        "pwd_normal");
            }
            // Bounds and tints are applied only when both left icons loaded; the unfocused one is
            // gray and the focused one takes the underline color.
            if (leftIconFocused != null && leftIcon != null) {
                leftIcon.setBounds(0, 0, SsoUtils.dipToPx(context, 20), SsoUtils.dipToPx(context, 20));
                leftIconFocused.setBounds(0, 0, SsoUtils.dipToPx(context, 20), SsoUtils.dipToPx(context, 20));
                tintDrawable(leftIcon, ColorStateList.valueOf(0xFFA4A4A4));
                tintDrawable(leftIconFocused, ColorStateList.valueOf(underlineColor));
            }
        }

        // Installs the initial icons: the hidden icon, since passwordVisible starts false, plus
        // the unfocused left icon.
        updateCompoundDrawables(passwordVisible, focused);

        // To show/hide clear button  image
        setOnFocusChangeListener(this);

        // To show/hide clear button when the text changes
        addTextChangedListener(this);
    }

    /**
     * Updates compound drawables based on the passed arguments.
     */
    private void updateCompoundDrawables(boolean iconVisible, boolean isFocused) {
        Drawable drawableRight = iconVisible ? visibleDrawable : hiddenDrawable;
        // When showLeftIcon is false, leftIcon is null, so the else branch sets no left drawable.
        // The right slot always gets visibleDrawable or hiddenDrawable, which onTouchEvent relies
        // on.
        if (isFocused && showLeftIcon) {
            setCompoundDrawables(leftIconFocused, null, drawableRight, null);
        } else {
            setCompoundDrawables(leftIcon, null, drawableRight, null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // do nothing
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // do nothing
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Enables anti-aliasing and bitmap filtering on everything drawn to this canvas, including
        // the icon and the line.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(SsoUtils.dipToPx(context, 1));
        if (isFocusable() && isFocused()) {
            paint.setColor(underlineColor);
        } else {
            paint.setColor(0xFFE6E6E6);
        }
        canvas.save();

        int right = getWidth();
        int bottom = getHeight();

        int drawableHeight = SsoUtils.dipToPx(context, 20);
        int drawableWidth = SsoUtils.dipToPx(context, 20);
        // Shifting right by one halves the free height, which centers the icon vertically.
        int clearTop = (bottom - drawableHeight) >> 1;
        int xShift = SsoUtils.dipToPx(context, 10);
        // Places the icon left of the toggle. For example, with width 400, a 40-pixel icon and a
        // 20-pixel shift, the bounds run from 280 to 320 horizontally.
        clearDrawable.setBounds(right - drawableWidth * 2 - xShift * 2,
                clearTop, right - drawableWidth - xShift * 2, clearTop + drawableHeight);

        if (showClear) {
            // Drawn before super.onDraw, so the text is painted over it.
            clearDrawable.draw(canvas);
        }

        // 绘制下划线
        canvas.drawLine(getScrollX(), getHeight() + getScrollY()
                - SsoUtils.dipToPx(context, 1), getWidth() + getScrollX(), getHeight()
                + getScrollY() - SsoUtils.dipToPx(context, 1), paint);

        super.onDraw(canvas);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.focused = hasFocus;

        // 更新密码可见icon和左侧icon
        updateCompoundDrawables(passwordVisible, hasFocus);

        // When focus is gained, the clear icon shows only if there is text; when focus is lost, it
        // is always hidden.
        if (hasFocus) {
            // 判断清除按钮是否显示
            boolean showClear = getText().length() > 0;
            this.showClear = showClear;
        } else {
            this.showClear = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 文字居中
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Padding is reset on each measure: 6dp on top and bottom, 10dp on the right, none on the
        // left. The right padding is the inner edge of the toggle hit zone in onTouchEvent.
        setPadding(0, SsoUtils.dipToPx(context, 6), SsoUtils.dipToPx(context, 10), SsoUtils.dipToPx(context, 6));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // 判断清除按钮是否显示
        boolean showClear = false;
        // The clear icon is shown only when the field is focused and the new text is non-empty, so
        // clearing the text hides it.
        if (focused && s.length() > 0) {
            showClear = true;
        }
        this.showClear = showClear;

        // 更新密码可见icon和左侧icon
        updateCompoundDrawables(passwordVisible, focused);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both tap zones are checked only on the finger-up event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 显示或隐藏密码
            if (getCompoundDrawables()[2] != null) {
                // The zone lies between the start of the total right padding, which includes the
                // right compound drawable, and the plain right padding. For example, with width
                // 400, a 40-pixel icon and 10 pixels of padding, the zone is 350 to 390.
                boolean tappedX = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (tappedX) {
                    passwordVisible = !passwordVisible;
                    if (passwordVisible) {
                        // HideReturnsTransformationMethod shows the characters in plain text;
                        // switching back restores the masking.
                        setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    updateCompoundDrawables(passwordVisible, focused);
                }
            }

            // 清除内容
            if (showClear) {
                // The zone is 10dp to 30dp left of where the total right padding starts, roughly
                // under the clear icon drawn in onDraw.
                if (event.getX() > (getWidth() - getTotalPaddingRight() - SsoUtils.dipToPx(context, 30))
                        && (event.getX() < ((getWidth() - getTotalPaddingRight() - SsoUtils.dipToPx(context, 10))))) {
                    setText("");
                }
            }
        }
        // The event always reaches the EditText handling as well, so focus and cursor placement
        // still happen on these taps.
        return super.onTouchEvent(event);
    }
}
