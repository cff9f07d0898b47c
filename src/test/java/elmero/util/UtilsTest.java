package elmero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.zip.ZipEntry;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.net.Uri;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void queryParameterIsDecodedAndFoundInOpaqueUris() {
        assertEquals("a b", Utils.getQueryParameter(Uri.parse("http://h/p?requestid=x&name=a%20b"), "name"));
        assertEquals("home_v1", Utils.getQueryParameter(Uri.parse("miguhui:open?requestid=home_v1"), "requestid"));
        assertNull(Utils.getQueryParameter(Uri.parse("http://h/p?requestid=x"), "contentid"));
        assertNull(Utils.getQueryParameter(Uri.parse("http://h/p"), "requestid"));
    }

    @Test
    public void urlKindsFollowTheirPrefixes() {
        assertTrue(Utils.isHttpUrl("HTTP://a/b"));
        assertFalse(Utils.isHttpUrl("https://a/b"));
        assertTrue(Utils.isHttpsUrl("https://a/b"));
        assertTrue(Utils.isAssetUrl("file:///android_asset/logo.png"));
        assertTrue(Utils.isFileUrl("file:///android_asset/logo.png"));
        assertFalse(Utils.isAssetUrl("file:///sdcard/logo.png"));
        assertEquals("logo.png", Utils.stripAnchor("file:///android_asset/logo.png#x").substring(22));
        assertTrue(Utils.isUrlString("ftp://h/f"));
        assertFalse(Utils.isUrlString("not a url"));
    }

    @Test
    public void cacheTimeComesFromMaxAgeAndNoCacheWins() {
        HttpResponse r = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        assertEquals(0, Utils.getCacheTime(r));
        r.setHeader("Cache-Control", "public, max-age=60");
        assertEquals(60000, Utils.getCacheTime(r));
        r.setHeader("Cache-Control", "no-cache, max-age=60");
        assertEquals(0, Utils.getCacheTime(r));
        r.setHeader("Cache-Control", "public");
        r.setHeader("Date", "Tue, 15 Dec 2026 02:00:00 GMT");
        r.setHeader("Expires", "Tue, 15 Dec 2026 02:10:00 GMT");
        assertEquals(600000, Utils.getCacheTime(r));
    }

    @Test
    public void attachmentNameAndZipEntriesAreKeptInsideTheirFolder() {
        assertEquals("a b.apk", Utils.getAttachmentFilename("attachment; filename=\"a b.apk\""));
        assertEquals("x.apk", Utils.getAttachmentFilename("attachment; filename=../../x.apk"));
        assertNull(Utils.getAttachmentFilename("inline"));
        assertTrue(Utils.isZipEntryLegal(new ZipEntry("OEBPS/toc.ncx")));
        assertFalse(Utils.isZipEntryLegal(new ZipEntry("../evil")));
        assertFalse(Utils.isZipEntryLegal(new ZipEntry("a/../../evil")));
    }

    @Test
    public void digestsHaveTheCaseTheirCallersCompare() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.getMD5("abc"));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Utils.getHexMD5Str("abc".getBytes()));
    }

    @Test
    public void whiteAddressListMatchesTheSyncedHosts() {
        Context c = RuntimeEnvironment.getApplication();
        assertFalse(Utils.isIn4GWhiteAddressList(c, "http://m.example.com/a"));
        Utils.syncWhiteAddrList(c, new String[] { "m.example.com", "http://h5.example.com/path" });
        assertTrue(Utils.isIn4GWhiteAddressList(c, "http://m.example.com/a?b=c"));
        assertTrue(Utils.isIn4GWhiteAddressList(c, "https://h5.example.com/"));
        assertFalse(Utils.isIn4GWhiteAddressList(c, "http://other.example.com/"));
    }

    static class Chapter {
        String url;
        int[] pages;

        Chapter(String url, int... pages) {
            this.url = url;
            this.pages = pages;
        }
    }

    @Test
    public void objectsWithoutEqualsCompareFieldByFieldAndCookiesByIdentity() {
        assertTrue(CompareUtil.compareObject(new Chapter("u", 1, 2), new Chapter("u", 1, 2)));
        assertFalse(CompareUtil.compareObject(new Chapter("u", 1, 2), new Chapter("u", 1, 3)));
        assertFalse(CompareUtil.compareObject(new Chapter("u"), null));
        assertTrue(CompareUtil.compareObject(null, null));

        org.apache.http.impl.cookie.BasicClientCookie a = new org.apache.http.impl.cookie.BasicClientCookie("sid", "1");
        a.setDomain("Example.com");
        org.apache.http.impl.cookie.BasicClientCookie b = new org.apache.http.impl.cookie.BasicClientCookie("sid", "2");
        b.setDomain("example.com");
        b.setPath("/");
        assertTrue(CompareUtil.compareCookie(a, b));
        b.setPath("/x");
        assertFalse(CompareUtil.compareCookie(a, b));
    }

    @Test
    public void uriBuilderAppendsEncodedParameters() {
        assertEquals("http://h/p?requestid=a&q=x%20y",
                UriBuilder.buildUri("http://h/p", new BasicNameValuePair("requestid", "a"),
                        new BasicNameValuePair("q", "x y"), new BasicNameValuePair("none", null)).toString());
        assertEquals("http://h/p?a=1&b=2#top",
                UriBuilder.buildUri("http://h/p?a=1#top", new BasicNameValuePair("b", "2")).toString());
        assertEquals("content://pkg.elmero.music/song",
                UriBuilder.buildUri("content://", "pkg.elmero.music", "song").toString());
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(c.getPackageName() + ".elmero.music", UriBuilder.buildAuthority(c, "elmero.music"));
    }
}
