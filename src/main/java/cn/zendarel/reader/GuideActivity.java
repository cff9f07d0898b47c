/*
 * Shows a full-screen reader guide image until the user taps it: showGuide checks a flag in
 * encrypted preferences, and the tap stores that flag and closes the screen. Back is swallowed, so
 * tapping is the only way out. On destroy, images under the window are released.
 */
package cn.zendarel.reader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import elmero.uiframe.baseactivity.ActivityV11;
import elmero.uiframe.widget.RecycledImageView;
import elmero.util.Utils;
import elmero.util.cypher.CryptSharedPreferences;

public class GuideActivity extends ActivityV11 implements View.OnClickListener {
    protected static final String TAG = "GuideActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed, and the single image view fills the window and acts as its own
        // click target.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView imageView = new ImageView(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lp);
        imageView.setBackgroundResource(R.drawable.reader_read_guide);
        imageView.setOnClickListener(this);
        setContentView(imageView);
    }

    public static boolean needShowGuide(Context context) {
        SharedPreferences preferences = CryptSharedPreferences.getSharedPreferences(context,
                                        "elmero.reader", MODE_PRIVATE);
        // Returns true until the flag has been stored; a missing key counts as not shown.
        return !preferences.getBoolean("reader_guide_shown", false);
    }

    public static void showGuide(Context context) {
        if (needShowGuide(context)) {
            Intent intent = new Intent(context, GuideActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a guide already on top instead of stacking another,
            // and NEW_TASK lets a non-activity context start it.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        CryptSharedPreferences.getSharedPreferences(GuideActivity.this, "elmero.reader", MODE_PRIVATE)
        .edit().putBoolean("reader_guide_shown", true).commit();
        finish();
    }

    // 拦截返回
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Returning true consumes Back so the guide cannot be left without a tap.
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Only a top-level activity walks its decor view to free images.
        if (false == isChild()) {
            View v = getWindow().getDecorView();
            if (v instanceof ViewGroup) {
                recycleViewImages((ViewGroup) v);
            }
        }
        super.onDestroy();
        System.gc();
    }

    private static void recycleViewImages(ViewGroup root) {
        if (root != null) {
            int childCount = root.getChildCount();
            for (int index = 0; index < childCount; index++) {
                View v = root.getChildAt(index);
                // RecycledImageView instances get both their image and background freed, other
                // groups are searched recursively, and plain views are left alone.
                if (v instanceof RecycledImageView) {
                    Utils.recycleImage(v);
                    Utils.recycleBackgroundImage(v);
                } else if (v instanceof ViewGroup) {
                    recycleViewImages((ViewGroup) v);
                }
            }
        }
    }
}
