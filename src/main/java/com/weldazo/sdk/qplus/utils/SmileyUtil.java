package com.weldazo.sdk.qplus.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.weldazo.sdk.qplus.api.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Faces in chat text: the code "[sN]" (N from 1 to FACE_COUNT, as the face grid of the chat screen
 * inserts it) is shown as face N.
 */
public class SmileyUtil {
    public static final int FACE_COUNT = 20;
    private static final Pattern CODE = Pattern.compile("\\[s(\\d+)\\]");

    public static Drawable getFace(Resources res, int index) {
        Drawable d = res.getDrawable(R.drawable.gotye_cs_face);
        int size = GraphicsUtil.dipToPixel(20);
        d.setBounds(0, 0, size, size);
        return d;
    }

    public static CharSequence replace(Context context, Resources res, CharSequence text) {
        SpannableString s = new SpannableString(text == null ? "" : text);
        Matcher m = CODE.matcher(s);
        while (m.find()) {
            int n;
            try {
                n = Integer.parseInt(m.group(1));
            } catch (NumberFormatException e) {
                continue;
            }
            if (n >= 1 && n <= FACE_COUNT) {
                s.setSpan(new ImageSpan(getFace(res, n - 1)), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }
}
