package app.auth;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * The small note on migu money shown next to the pay type screen's info icon; the caller places
 * its window. A touch outside closes it.
 */
public final class PopupDialog extends Dialog {
    private final Context context;

    public PopupDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SsoUtils.getLayoutId(context, "pay_dialog_prompt"));
        setCanceledOnTouchOutside(true);
    }
}
