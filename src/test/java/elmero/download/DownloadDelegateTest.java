package elmero.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.miguhui.download.DownloadChildItemData;
import cn.zendarel.miguhui.download.DownloadListCreateFactory;
import cn.zendarel.miguhui.home.HomeActivity;

import elmero.download.db.DownloadDBTool;
import elmero.download.util.IntentUtil;
import elmero.uiframe.activity.ExpandableListBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ContentServer;

/** Downloads through the download service from the content stand-in's file server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDelegateTest {
    private static final long SIZE = 600000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ContentServer server;
    private Application app;
    private DownloadDelegate delegate;
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        // the stand-in's data, with a file size and a paced sending that leave time to pause
        File data = tmp.newFolder("data");
        copy(new File("stubs/data"), data);
        FileOutputStream props = new FileOutputStream(new File(data, "server.properties"), true);
        props.write(("\ndownload.size=" + SIZE + "\ndownload.rate=400000\n").getBytes("UTF-8"));
        props.close();
        server = new ContentServer(data);
        server.start(0);
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "channel.xml").toPath(),
                ("<config><ppsbaseaddr>" + server.ppsBaseAddress() + "</ppsbaseaddr></config>").getBytes("UTF-8"));

        app = RuntimeEnvironment.getApplication();
        // the app runs, as when a user downloads (the service reads its task when a download ends); the rules
        // are the delegate's: it is called directly, from a service of its own
        home = AppHost.home();
        delegate = (DownloadDelegate) Robolectric.setupService(DownloadService.class).onBind(new Intent());
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    private static void copy(File from, File to) throws Exception {
        for (File f : from.listFiles()) {
            File t = new File(to, f.getName());
            if (f.isDirectory()) {
                t.mkdirs();
                copy(f, t);
            } else {
                Files.copy(f.toPath(), t.toPath());
            }
        }
    }

    private String fileUrl(String contentid) throws Exception {
        URL u = new URL(server.ppsBaseAddress() + "?requestid=game_info&contentid=" + contentid);
        String json = new String(u.openStream().readAllBytes(), "UTF-8");
        Matcher m = Pattern.compile("\"downurl\":\"([^\"]+)\"").matcher(json);
        if (m.find()) {
            return m.group(1);
        }
        // not an app of the catalog: the file server's address of a file it hasn't
        Matcher any = Pattern.compile("(http://127.0.0.1:\\d+/file/)").matcher(fileUrl("ga001"));
        any.find();
        return any.group(1) + contentid + ".apk";
    }

    private DownloadParams params(String url) {
        DownloadParams p = DownloadParams.buildAppParams(null, url, null, null);
        p.length = SIZE;
        return p;
    }

    /** Waits, running the main looper, until the task of url is in one of the states. */
    private ContentValues waitFor(String url, int... states) throws Exception {
        // a 404 is tried again three times, 6 s apart, before the task fails
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Uri[] uris = DownloadDBTool.queryByDownloadUrl(app, null, url);
            if (uris != null) {
                ContentValues cv = DownloadDBTool.getContentValues(app, uris[0]);
                int state = cv.getAsInteger("state");
                for (int s : states) {
                    if (state == s) {
                        return cv;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("task " + url + " never reached state " + states[0]);
    }

    /** The progress that the broadcasts of url in that state carried (the first or the last), once one was sent. */
    private long sentProgress(String url, int state, boolean first) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        long progress;
        // the download thread may still be sending: read a copy, and wait for the state's broadcast
        while ((progress = sentProgressSoFar(url, state, first)) < 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return progress;
    }

    private long sentProgressSoFar(String url, int state, boolean first) {
        String action = IntentUtil.getDOWNLOAD_PROGRESS_ACTION(app);
        Intent[] sent = shadowOf(app).getBroadcastIntents().toArray(new Intent[0]);
        long progress = -1;
        for (Intent i : sent) {
            if (action.equals(i.getAction()) && url.equals(i.getStringExtra("downurl"))
                    && i.getIntExtra("state", -1) == state) {
                progress = i.getLongExtra("progress", -1);
                if (first) {
                    break;
                }
            }
        }
        return progress;
    }

    private static void assertSameAsServed(String contentid, File file) throws Exception {
        assertEquals(SIZE, file.length());
        RandomAccessFile in = new RandomAccessFile(file, "r");
        byte[] all = new byte[(int) SIZE];
        in.readFully(all);
        in.close();
        for (int i = 0; i < all.length; i++) {
            if ((all[i] & 0xff) != (int) ((i * 31L + contentid.hashCode()) & 0xff)) {
                throw new AssertionError("byte " + i + " differs from the served file");
            }
        }
    }

    @Test
    public void aStartedDownloadFetchesTheWholeFileAndReportsItsProgress() throws Exception {
        String url = fileUrl("ga001");

        delegate.startDownloadExtV2(params(url), false);
        ContentValues done = waitFor(url, 4);

        assertSameAsServed("ga001", new File(done.getAsString("localfile")));
        assertEquals(SIZE, sentProgress(url, 4, false));
    }

    @Test
    public void aFinishedAppGoesToTheInstallerAsAUriItMayRead() throws Exception {
        // the installer of Android 7 and later, which takes a content URI only
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        IntentFilter takes = new IntentFilter(Intent.ACTION_INSTALL_PACKAGE);
        takes.addDataScheme("content");
        takes.addDataType("application/vnd.android.package-archive");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, takes);
        String url = fileUrl("ga001");

        delegate.startDownloadExtV2(params(url), false);
        waitFor(url, 4);
        Intent install = null;
        for (long end = System.currentTimeMillis() + 5000; install == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            install = shadowOf(app).getNextStartedActivity();
        }

        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor c = app.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(SIZE, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void aRaisedDownloadCountLetsThatManyRunAtOnce() throws Exception {
        // the settings' count (2 unless picked) raised to 3
        delegate.setDownloadMaxCount(3);
        assertEquals(3, DownloadUrlLoader.getDefaultDownloadLoader(app).getSimultaneousCount());
    }

    @Test
    public void aPausedDownloadResumesFromWhereItStopped() throws Exception {
        String url = fileUrl("ga002");
        delegate.startDownloadExtV2(params(url), false);
        waitFor(url, 2);
        Thread.sleep(400);

        delegate.pauseDownload(url, url, null);
        ContentValues paused = waitFor(url, 3);
        String localFile = paused.getAsString("localfile");
        long stoppedAt = DownloadDBTool.getDownloadStartOffset(localFile);
        assertTrue("paused at " + stoppedAt, stoppedAt > 0 && stoppedAt < SIZE);

        shadowOf(app).clearBroadcastIntents();
        delegate.startDownloadExtV2(params(url), false);
        ContentValues done = waitFor(url, 4);

        assertEquals(stoppedAt, sentProgress(url, 0, true));
        assertSameAsServed("ga002", new File(done.getAsString("localfile")));
    }

    @Test
    public void aFileTheServerHasNotEndsTheTaskAsFailed() throws Exception {
        String url = fileUrl("nosuchapp");

        delegate.startDownloadExtV2(params(url), false);
        ContentValues failed = waitFor(url, 255, 4);

        assertEquals(255, (int) failed.getAsInteger("state"));
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.download_errorreponsecode) + 404, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDownloadManagerListsAPausedDownloadAsDownloading() throws Exception {
        String done = fileUrl("ga001");
        delegate.startDownloadExtV2(params(done), false);
        waitFor(done, 4);
        String paused = fileUrl("ga002");
        delegate.startDownloadExtV2(params(paused), false);
        waitFor(paused, 2);
        delegate.pauseDownload(paused, paused, null);
        waitFor(paused, 3);

        // 我的 -> 下载 on home: the manager's first tab, 下载中, lists what is not done
        ExpandableListBrowserActivity list = Tap.shownIn(Tap.tap(Tap.channel(home, "我的"), "下载"));
        AppHost.until(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        assertEquals(1, ((DownloadListCreateFactory) list.getListDataLoader()).getDownloadItemCount());
        assertEquals(paused, ((DownloadChildItemData) list.getExpandableListAdapter().getChild(0, 0))
                .getDownloadProgressData().mDownloadUrl);
    }
}
