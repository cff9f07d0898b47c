package cn.zendarel.miguhui.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import elmero.uiframe.activity.ListBrowserActivity;

import com.weldazo.cssdk.ui.ClientChatActivity;
import com.weldazo.sdk.qplus.api.R;

import stubs.server.ContentServer;

/**
 * Customer service (miguhui://customservice, 我的 -> 帮助与客服 on home): the chat screen opens for the
 * logged-in user, sends what the user writes to the chat service and shows the service's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomServiceLauncherTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void chatSendsTheMessageAndShowsTheReply() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.SYSTEM_ALERT_WINDOW);
        // 我的 -> 帮助与客服 on home, for a logged-in user
        AppHost.logIn();
        ListBrowserActivity minePage = Tap.channel(AppHost.home(), "我的");
        // the user scrolls 我的 down to the row
        AbsListView rows = minePage.getAbsListView();
        for (int i = 0; i < 20 && !shows(rows, "帮助与客服"); i++) {
            rows.scrollListBy(rows.getHeight() / 3);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ClientChatActivity chat = Tap.tap(minePage, "帮助与客服");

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

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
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
