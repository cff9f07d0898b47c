package cn.zendarel.miguhui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import cn.zendarel.miguhui.BrowseStandIn;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.app.MiguApplication;
import cn.zendarel.miguhui.guide.GuideDialog;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.marketingwindow.MarketingWindowActivity;
import cn.zendarel.miguhui.usercenter.itemdata.UserCenterItemData;
import cn.zendarel.miguhui.usercenter.itemdata.UserHeadItemData;

import java.util.List;

import elmero.uiframe.activity.DialogDelegateActivity;
import elmero.uiframe.activity.ListBrowserActivity;
import elmero.uiframe.activity.WapBrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.server.ContentServer;

/** User centre, the task description and the marketing window, from home. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest {
    private ContentServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The rows of the list screen that the link opens from home, once it lists one of the type, shown. */
    private static List<Object> rows(HomeActivity home, String link, Class<?> type) throws Exception {
        ListBrowserActivity list = AppHost.open(home, link);
        List<Object> rows = BrowseStandIn.rows(list, type, 1);
        AppHost.until(() -> list.getListView().getChildCount() > 0);
        BrowseStandIn.scrollToEnd(list.getListView());
        return rows;
    }

    @Test
    public void theUserCentresAndTheTaskDescriptionOpen() throws Exception {
        HomeActivity home = AppHost.home();
        List<Object> center = rows(home, "miguhui://usercenter", UserCenterItemData.class);
        assertEquals(center.toString(), 1, BrowseStandIn.count(center, UserCenterItemData.class));
        List<Object> mine = rows(home, "miguhui://myusercenter", UserHeadItemData.class);
        assertEquals(mine.toString(), 1, BrowseStandIn.count(mine, UserHeadItemData.class));
        assertTrue(AppHost.open(home, "miguhui://taskdes") instanceof WapBrowserActivity);
    }

    @Test
    public void aPhotoTakenWhileTheUserCentreIsMadeAnewGoesToTheCrop() throws Exception {
        HomeActivity home = AppHost.home();
        ListBrowserActivity center = AppHost.open(home, "miguhui://usercenter");
        BrowseStandIn.rows(center, UserCenterItemData.class, 1);
        AppHost.until(() -> center.findViewById(R.id.change_avatar) != null);
        center.findViewById(R.id.change_avatar).performClick();
        // 拍照 acts when a key pad moves the focus to it
        View takePhoto = ShadowDialog.getLatestDialog().findViewById(R.id.take_photo);
        takePhoto.getOnFocusChangeListener().onFocusChange(takePhoto, true);
        cropsWhenMadeAnew(center);
        // 我的, its camera button (what the screens above started is left aside)
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ListBrowserActivity mine = AppHost.open(home, "miguhui://myusercenter");
        BrowseStandIn.rows(mine, UserHeadItemData.class, 1);
        AppHost.until(() -> mine.findViewById(R.id.image_takephoto) != null);
        mine.findViewById(R.id.image_takephoto).performClick();
        cropsWhenMadeAnew(mine);
    }

    /**
     * The screen, made anew behind the camera it started, crops the camera's photo; made anew behind the crop,
     * it reads the crop's file (empty: nothing to upload).
     */
    private static void cropsWhenMadeAnew(ListBrowserActivity screen) {
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        ListBrowserActivity again = madeAnewWithResult(screen, camera.requestCode);
        ShadowActivity.IntentForResult crop = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        madeAnewWithResult(again, crop.requestCode);
    }

    /** The screen as Android makes it anew from its saved state behind the app it started, given that app's result. */
    private static ListBrowserActivity madeAnewWithResult(ListBrowserActivity screen, int requestCode) {
        Bundle saved = new Bundle();
        ReflectionHelpers.callInstanceMethod(screen, "onSaveInstanceState", ClassParameter.from(Bundle.class, saved));
        ListBrowserActivity again = Robolectric.buildActivity(ListBrowserActivity.class, screen.getIntent()).setup(saved).get();
        ReflectionHelpers.callInstanceMethod(again, "onActivityResult", ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
        return again;
    }

    /**
     * The app started anew (its process too), the guide of its first start skipped: home, once its
     * version check is done, starts a screen of the class. Answers the screen that stays.
     */
    private static Activity startAnew(Class<?> starts) throws Exception {
        MiguApplication.setbNeedDisplayMarketingWindowId(true);
        HomeActivity home = AppHost.home();
        Application app = RuntimeEnvironment.getApplication();
        // the guide shows once the boot screen has gone, the first time only
        AppHost.until(() -> ShadowDialog.getLatestDialog() instanceof GuideDialog
                || shadowOf(app).peekNextStartedActivity() != null);
        if (ShadowDialog.getLatestDialog() instanceof GuideDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ((View) ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mImageviewSkip")).performClick();
        }
        AppHost.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(starts.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        return AppHost.follow(home);
    }

    @Test
    public void theMarketingWindowShowsOnceAndLeadsToItsItem() throws Exception {
        // the first start offers the stand-in's newer version instead; the user puts it off
        startAnew(DialogDelegateActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_later_speak_tv).performClick();
        // the next shows the window of popup_v1, the best video of stubs/data, which leads to it
        MarketingWindowActivity shown = (MarketingWindowActivity) startAnew(MarketingWindowActivity.class);
        AppHost.until(() -> shown.findViewById(R.id.rlwindow) != null);
        assertNotNull("the window's picture shows", shown.findViewById(R.id.rlwindow));
        shown.findViewById(R.id.item_img).performClick();
        Intent item = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(item);
        assertTrue(shown.isFinishing());
        // the start after: the same window closes at once, home stays
        assertTrue(startAnew(MarketingWindowActivity.class) instanceof HomeActivity);
    }
}
