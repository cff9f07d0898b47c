package com.zendarel.g.workshopposter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.zendarel.g.workshopposter.api.MiguWorkShop;
import com.zendarel.g.workshopposter.api.WorkShopCallback;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Poster workshop job: the app's call opens PosterActivity on the poster page, and the page's share reaches the app's callback. */
@RunWith(RobolectricTestRunner.class)
public class PosterJobTest {

    @Test
    public void posterActivityOpensWhereTheAppCallsIt() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] shared = new String[5];
        MiguWorkShop.goTotPosterActivity(caller, "m42", "13800000000", "1", new WorkShopCallback() {
            @Override
            public void receiveData(Context con, String imgUrl, String title, String url, String desc) {
                shared[0] = imgUrl;
                shared[1] = title;
                shared[2] = url;
                shared[3] = desc;
            }
        });
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PosterActivity.class.getName(), started.getComponent().getClassName());

        PosterActivity poster = Robolectric.buildActivity(PosterActivity.class, started).setup().get();
        WebView web = (WebView) poster.findViewById(ResourcesUtil.getId("webView"));
        ShadowWebView sw = shadowOf(web);
        assertTrue(sw.getLastLoadedUrl().endsWith("?modelId=m42"));
        assertEquals(Base64.encodeToString("13800000000".getBytes(), Base64.DEFAULT).trim(),
                sw.getLastAdditionalHttpHeaders().get("msisdn"));

        // the page shares through its WorkShopCallback interface
        Object bridge = sw.getJavascriptInterface("WorkShopCallback");
        Method share = bridge.getClass().getMethod("setShareinfo", String.class, String.class, String.class,
                String.class);
        share.setAccessible(true);
        share.invoke(bridge, "http://img/p.png", "我的海报", "http://site/p", "desc");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("我的海报", shared[1]);
        assertEquals("http://site/p", shared[2]);
    }
}
