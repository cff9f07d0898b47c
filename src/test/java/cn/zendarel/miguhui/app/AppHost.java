package cn.zendarel.miguhui.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import cn.zendarel.miguhui.proto.TokenInfo;

import elmero.music.core.PlayService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import stubs.server.ContentServer;

/**
 * What Android and the phone give the app in a test: the content stand-in server on a free port, named in
 * the app's channel.xml, and the binding of the music service that the host makes.
 */
public final class AppHost {
    private AppHost() {
    }

    /** Starts the stand-in server (stop it in @After), points the app at it and binds the music service. */
    public static ContentServer start() throws IOException {
        ContentServer server = new ContentServer(new File(ContentServer.DEFAULT_DATA));
        server.start(0);
        Files.write(new File(Environment.getExternalStorageDirectory(), "channel.xml").toPath(),
                ("<config><ppsbaseaddr>" + server.ppsBaseAddress() + "</ppsbaseaddr></config>")
                        .getBytes(StandardCharsets.UTF_8));
        bindMusicService();
        return server;
    }

    /** The user logged in, as the sign-in leaves the app's token; answers the app. */
    public static MiguApplication logIn() {
        MiguApplication app = (MiguApplication) RuntimeEnvironment.getApplication();
        TokenInfo token = MiguApplication.getTokenInfo(app);
        token.mLoginState = TokenInfo.LoggedSucc;
        token.msisdn = "13800138000";
        token.passid = "p1";
        token.mToken = "t1";
        return app;
    }

    /** Android binds the app's music service; Robolectric, the host here, is told which binder. */
    public static void bindMusicService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
                Robolectric.buildService(PlayService.class).create().get().onBind(new Intent()));
    }

    /**
     * Robolectric's TabHost puts a tab's indicator on the host; Android's puts it on its TabWidget, where
     * the tab factories look for it (@Config(shadows = AppHost.TabsOnTheWidget.class)). Tabs' screens
     * still don't start inside the host: a test runs a tab's intent itself.
     */
    @Implements(TabHost.class)
    public static class TabsOnTheWidget extends ShadowTabHost {
        @RealObject
        private TabHost host;

        @Implementation
        @Override
        protected void addTab(TabHost.TabSpec spec) {
            super.addTab(spec);
            View indicator = Shadow.<ShadowTabHost.ShadowTabSpec>extract(spec).getIndicatorAsView();
            if (indicator != null) {
                ((ViewGroup) indicator.getParent()).removeView(indicator);
                host.getTabWidget().addView(indicator);
            }
        }
    }
}
