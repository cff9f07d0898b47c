/*
 * Acts as an invisible relay: it reads a CommonDialogData from the commondata extra, starts the
 * activity that CommonDialogDataFactory builds for it, and then closes.
 */
package cn.zendarel.miguhui.common.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.zendarel.miguhui.common.datafactory.CommonDialogDataFactory;
import cn.zendarel.miguhui.common.datamodule.CommonDialogData;

public class CommonDialogBlankActivity extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonDialogData data = (CommonDialogData) getIntent().getParcelableExtra("commondata");
        Intent intent;
        if (data != null) {
            intent = CommonDialogDataFactory.getIntent(this, data);
            // setFlags replaces any flags already on the intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Finishes even when no data arrived, so this activity never stays open.
        finish();
    }
}
