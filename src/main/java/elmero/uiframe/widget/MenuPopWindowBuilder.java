/*
 * Builds a full-width menu dialog anchored to the bottom of the screen, from up to four extra
 * items placed above the regular items. The dialog is built on the first showMenu call and cached,
 * and later calls just show the cached dialog again without applying the new arrays.
 * dismissPopupWindow dismisses the dialog and drops the cache, so the next showMenu rebuilds it
 * from its arguments. A click on any item, a cancel (Back or a touch outside) and the Menu key all
 * lead to dismissPopupWindow.
 */
package elmero.uiframe.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import elmero.uiframe.R;
import elmero.uiframe.item.BaseMenuItemData;
import elmero.util.Utils;

public class MenuPopWindowBuilder implements View.OnClickListener {
    public static final String TAG = "MenuPopWindowBuilder";

    private Activity activity = null;
    private LayoutInflater inflater;
    private Dialog dialog = null;


    public MenuPopWindowBuilder(Activity activity) {

        this.activity = activity;
        this.inflater = LayoutInflater.from(Utils.getRootActivity(this.activity));
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public void showMenu(View parent, BaseMenuItemData[] items, BaseMenuItemData[] extraItems) {
        if (dialog != null) {
            // Reuses the dialog built earlier; the arrays passed in this call are ignored.
            dialog.show();
        } else {
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.uif_popup_menu_layout, null);

            LinearLayout extraMenuRoot = (LinearLayout) view.findViewById(R.id.ll_extraitems);
            LinearLayout menuItemRoot = (LinearLayout) view.findViewById(R.id.ll_popwinroot);
            View extraDiv = view.findViewById(R.id.popmenu_image_root_div);
            boolean hasContent = false;
            int count = 0;
            // One params object with weight 1 is shared by every item added to either container.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            if (extraItems != null && extraItems.length > 0) {
                for (BaseMenuItemData item : extraItems) {
                    item.setOnClickListener(this);
                    extraMenuRoot.addView(item.getView(count++, extraMenuRoot), params);
                    // count is raised before this test, so the loop breaks just after the fourth
                    // item (count 4 > 3); at most four extra items are shown.
                    if (count > 3)
                        break;
                }
                extraMenuRoot.setVisibility(View.VISIBLE);
                extraDiv.setVisibility(View.VISIBLE);
                hasContent = true;
            } else {
                extraMenuRoot.setVisibility(View.GONE);
                extraDiv.setVisibility(View.GONE);
            }
            // Reset so the regular items are indexed from 0 on their own.
            count = 0;
            if (items != null && items.length > 0) {
                for (BaseMenuItemData item : items) {
                    item.setOnClickListener(this);
                    menuItemRoot.addView(item.getView(count++, menuItemRoot), params);
                }
                menuItemRoot.setVisibility(View.VISIBLE);
                hasContent = true;
            } else {
                menuItemRoot.setVisibility(View.GONE);
            }
            // With both arrays null or empty, the whole layout is hidden, yet the dialog is still
            // built and shown.
            view.setVisibility(hasContent ? View.VISIBLE : View.GONE);

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            // The screen width in pixels from the activity's default display is used as the view's
            // minimum width and the window width, so the menu spans the screen.
            view.setMinimumWidth(screenWidth);
            Dialog menuDialog = new Dialog(Utils.getRootActivity(this.activity),R.style.MMDialog);
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            menuDialog.setContentView(view, p);
            menuDialog.setCancelable(true);

            Window dialogWindow = menuDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // These fields are set on the attributes object that the window returned.
            lp.gravity = Gravity.BOTTOM;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.width = screenWidth;
            menuDialog.setCanceledOnTouchOutside(true);
            menuDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissPopupWindow();
                }
            });
            ViewGroup.LayoutParams pp = dialogWindow.getDecorView().getLayoutParams();
            if (pp != null) {
                pp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            menuDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    if (keyCode == KeyEvent.KEYCODE_MENU) {
                        dismissPopupWindow();
                        handled = true;
                    }
                    return handled;
                }
            });
            menuDialog.show();
            // The cache is filled only after show; a build or show that throws leaves it null.
            dialog = menuDialog;
        }
    }

    public void dismissPopupWindow() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                // Cleared after the dismissal, so if dismiss throws, the stale dialog stays cached
                // and the next showMenu shows it again.
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        dismissPopupWindow();
    }
}
