package cn.zendarel.miguhui.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.weldazo.cssdk.ui.ClientChatActivity;
import com.weldazo.sdk.qplus.api.R;

/**
 * Customer service (miguhui://customservice): the chat screen opens for the user, sends what the
 * user writes to the chat service and shows the service's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomServiceLauncherTest {

    @Test
    public void chatSendsTheMessageAndShowsTheReply() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.SYSTEM_ALERT_WINDOW);
        // a user without an account chats under the device's id
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Intent intent = new CustomServiceLauncher(app).getLaunchIntent("客服", "miguhui://customservice", null, false);
        assertNotNull(intent);
        ClientChatActivity chat = Robolectric.buildActivity(ClientChatActivity.class, intent).setup().get();

        ((EditText) chat.findViewById(R.id.layout_chat_msg)).setText("充值没有到账");
        chat.findViewById(R.id.layout_chat_sentMsg).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = findList((ViewGroup) chat.findViewById(R.id.chat_page));
        assertEquals(2, list.getAdapter().getCount());
        View mine = list.getAdapter().getView(0, null, list);
        assertEquals("充值没有到账", ((TextView) mine.findViewById(R.id.item_session_my_text)).getText().toString());
        View reply = list.getAdapter().getView(1, null, list);
        String replyText = ((TextView) reply.findViewById(R.id.item_session_other_text)).getText().toString();
        assertEquals(true, replyText.contains("充值没有到账"));
    }

    @Test
    public void withoutThePermissionsTheChatDoesNotOpen() {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(new CustomServiceLauncher(app).getLaunchIntent("客服", "miguhui://customservice", null, false));
    }

    private static ListView findList(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof ListView) {
                return (ListView) g.getChildAt(i);
            }
        }
        return null;
    }
}
