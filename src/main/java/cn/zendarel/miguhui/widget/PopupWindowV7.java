/*
 * Subclasses PopupWindow to place dropdowns by explicit window coordinates on Android N and later,
 * and offers a reflection check for whether the platform class declares the private fields listed
 * in canOverride.
 */
package cn.zendarel.miguhui.widget;

import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

import java.lang.reflect.Field;

/**
 *
 * 功能 定制PopupWindow
 *
 */
public class PopupWindowV7 extends PopupWindow {

    /**
     * 是否可以复写
     */
    public static boolean canOverride() {
        // Returns true only on API 24 exactly, and only if PopupWindow declares every one of the
        // six listed fields. The first missing name returns false.
        boolean canOverride = false;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            String[] fields = new String[]{
                    "mIsDropdown",
                    "mDecorView",
                    "mAnchorXoff",
                    "mAnchorYoff",
                    "mAnchor",
                    "mAnchoredGravity"
            };
            Field[] fieldList = PopupWindow.class.getDeclaredFields();
            for (String field : fields) {
                boolean match = false;
                for (Field declaredField : fieldList) {
                    if (field.equals(declaredField.getName())) {
                        match = true;
                        break;
                    }
                }
                if (!match) {
                    return canOverride;
                }
            }
            canOverride = true;
        }
        return canOverride;
    }


    /**
     *
     * @param anchor 显示参考View
     * @param x x坐标偏移量
     * @param y y坐标偏移量
     */
    @Override
    public void showAsDropDown(View anchor, int x, int y) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // Y is the anchor's top in its window plus its height plus y: top 300, height 48 and y
            // -10 give 338. X is used as given rather than added to the anchor's x, and gravity 0
            // sets no gravity flags.
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            int lastX = x;
            int lastY = location[1] + anchor.getHeight() + y;
            showAtLocation(anchor,0, lastX, lastY);
        } else {
            super.showAsDropDown(anchor, x, y);
        }
    }
}
