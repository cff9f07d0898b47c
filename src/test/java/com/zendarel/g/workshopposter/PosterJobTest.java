package com.zendarel.g.workshopposter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.webkit.WebView;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.common.itemdata.ImageViewListItem;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.share.MiguShareActivity;

import elmero.uiframe.proto.ShareInfo;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.ContentServer;

/**
 * Poster workshop job: a banner on home whose link is the workshop's opens PosterActivity on the poster
 * page, and the page's share opens the app's share screen with it.
 */
@RunWith(RobolectricTestRunner.class)
public class PosterJobTest {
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
    public void aBannerOnHomeOpensThePosterPageWhoseShareOpensTheShareScreen() throws Exception {
        AppHost.logIn();
        HomeActivity home = AppHost.home();
        // the banner item's tap, as home's banners list it
        new ImageViewListItem(home, null, 0, "miguhui://wsugcsdk", null, null, false).onClick(null);
        PosterActivity poster = AppHost.follow(home);

        WebView web = (WebView) poster.findViewById(ResourcesUtil.getId("webView"));
        ShadowWebView sw = shadowOf(web);
        assertTrue(sw.getLastLoadedUrl().endsWith("?modelId=0"));
        assertEquals(Base64.encodeToString("13800138000".getBytes(), Base64.DEFAULT).trim(),
                sw.getLastAdditionalHttpHeaders().get("msisdn"));

        // the page shares through its WorkShopCallback interface
        Object bridge = sw.getJavascriptInterface("WorkShopCallback");
        Method share = bridge.getClass().getMethod("setShareinfo", String.class, String.class, String.class,
                String.class);
        share.setAccessible(true);
        share.invoke(bridge, "http://img/p.png", "我的海报", "http://site/p", "desc");
        MiguShareActivity shareScreen = AppHost.follow(poster);
        ShareInfo info = shareScreen.getIntent().getParcelableExtra("share.info");
        assertEquals("我的海报", info.title);
        assertEquals("http://site/p", info.shareurl);
    }
}
