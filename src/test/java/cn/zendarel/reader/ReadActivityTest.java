package cn.zendarel.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.zendarel.miguhui.app.Tap;
import cn.zendarel.book.itemdata.ReaderChapterItemData;
import cn.zendarel.miguhui.R;
import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.miguhui.home.HomeActivity;
import cn.zendarel.miguhui.login.LoginActivity;
import cn.zendarel.miguhui.order.datafactory.MyOrderAutherActivity;
import cn.zendarel.miguhui.util.MittUtil;
import cn.zendarel.reader.datamodule.GlobalData;
import cn.zendarel.reader.provider.BookChapterDB;

import java.lang.reflect.Field;

import elmero.uiframe.activity.ListBrowserActivity;
import elmero.util.cypher.CryptSharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import reader.framework.control.ReaderMenu;
import reader.framework.control.SkinManager;
import stubs.server.ContentServer;
import stubs.server.PayRequests;

/**
 * From home: a chapter chosen in the table of contents of a book listed
 * on home opens in the reader (through the order reply and the book_play link); its pages, next
 * chapter, font size, skins and the place read; a bookmark added while reading is listed
 * (book_mark) and opens the reader there; a priced chapter opens once its order is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {
    private ContentServer server;
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        // BookChapterDB keeps the application of its first caller, and each test has its own.
        Field instance = BookChapterDB.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = AppHost.start();
        MittUtil.signContract(RuntimeEnvironment.getApplication());
        home = AppHost.home();
    }

    @After
    public void stop() {
        PayRequests.clearPaid();
        server.stop();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(30);
    }

    private static ListAdapter rows(ListBrowserActivity list) throws InterruptedException {
        AppHost.until(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 0);
        return list.getListAdapter();
    }

    private static ReadActivity waitForText(ReadActivity reader, String part) throws InterruptedException {
        AppHost.until(() -> reader.getPageFactory().getComplete() && !reader.getCurPageText().isEmpty()
                && reader.getCurPageText().contains(part));
        return reader;
    }

    /**
     * From home, the book 山海旧事 listed there (bookdetail), its table of contents, and the reader
     * opened on its first chapter through the order screen, which finds the chapter free.
     */
    private ReadActivity openFirstChapter() throws Exception {
        ListBrowserActivity book = Tap.tap(home, "山海旧事", ListBrowserActivity.class);
        ListBrowserActivity chapters = Tap.tap(book, "目录", ListBrowserActivity.class);
        assertTrue(rows(chapters).getItem(0) instanceof ReaderChapterItemData);
        ReadActivity reader = Tap.tap(chapters, "第一章 渡口", ReadActivity.class);
        // the reader's guide, shown once, goes with a tap
        GuideActivity guide = Tap.until(GuideActivity.class);
        Tap.tap(guide, ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0));
        return waitForText(reader, "");
    }

    /** The page shown after a turn, once it shows. */
    private static String turned(ReadActivity reader, boolean forward) throws InterruptedException {
        String before = reader.getCurPageText();
        if (forward) {
            reader.nextPage();
        } else {
            reader.prePage();
        }
        for (int i = 0; i < 100 && before.equals(reader.getCurPageText()); i++) {
            idle();
        }
        return reader.getCurPageText();
    }

    private static int textColor(ReadActivity reader) throws Exception {
        Field color = reader.framework.control.BookPageFactory1.class.getDeclaredField("m_textColor");
        color.setAccessible(true);
        return color.getInt(reader.getPageFactory());
    }

    @Test
    public void aChapterPagesTurnsToTheNextChapterTakesFontAndSkinAndKeepsThePlace() throws Exception {
        ReadActivity reader = openFirstChapter();
        assertEquals("bo001_1", reader.getCurChapterInfo().mChapterId);
        String whole = reader.getCurPageText();
        assertTrue(whole, whole.contains("渡口"));

        // the largest font from the menu leaves less text on the page
        reader.displayMenu();
        ReaderMenu menu = (ReaderMenu) reader.getMenuBarManager();
        int size = reader.getPageFactory().m_fontSize;
        reader.findViewById(R.id.menu_setting).performClick();
        for (int i = 0; i < 10; i++) {
            reader.findViewById(R.id.fontsize_inc).performClick();
        }
        assertTrue(reader.getPageFactory().m_fontSize > size);
        assertEquals(reader.getPageFactory().m_fontSize, menu.getPrefFontSize());
        reader.hiddenMenu();
        String first = reader.getCurPageText();
        assertTrue(first, first.length() < whole.length() && whole.startsWith(first));

        // pages forward and back
        String second = turned(reader, true);
        assertTrue(second, !second.isEmpty() && whole.contains(second) && !first.equals(second));
        assertEquals(first, turned(reader, false));

        // a skin picked in the grid is the one the next reader starts with; the night skin toggles
        GridView skins = menu.getSkinUtility();
        skins.getAdapter().getView(1, null, skins).findViewById(R.id.skinicon).performClick();
        int skinColor = textColor(reader);
        String saved = CryptSharedPreferences.getDefaultSharedPreferences(reader).getString(SkinManager.sLastSkinItem, "");
        assertFalse(saved.isEmpty());
        reader.getSkinManager().ToggleDarkMode();
        assertTrue(reader.getSkinManager().IsDarkMode());
        reader.getSkinManager().ToggleDarkMode();
        assertFalse(reader.getSkinManager().IsDarkMode());
        assertEquals(saved, CryptSharedPreferences.getDefaultSharedPreferences(reader).getString(SkinManager.sLastSkinItem, ""));

        // the next chapter, fetched from the stand-in through its order link
        reader.displayMenu();
        for (int i = 0; i < 100 && !reader.getContentLoader().getIfNetChapterLoaded(); i++) {
            idle();
        }
        reader.findViewById(R.id.textviewNextPage).performClick();
        waitForText(reader, "樟木箱");
        assertEquals("bo001_2", reader.getCurChapterInfo().mChapterId);
        assertTrue(reader.getCurPageText(), reader.getCurPageText().contains("樟木箱"));

        // leaving the reader stores the place; the book's read button opens it there again
        turned(reader, true);
        int place = reader.getPageStartPosition();
        assertTrue(place > 0);
        String page = reader.getCurPageText();
        Tap.back(reader);
        // back through the book's pages to home
        for (Activity shown; (shown = Tap.started(ListBrowserActivity.class)) != home; ) {
            Tap.back(shown);
        }
        ListBrowserActivity book = Tap.tap(home, "山海旧事", ListBrowserActivity.class);
        ReadActivity again = waitForText(Tap.tap(book, "继续阅读", ReadActivity.class), "");
        assertEquals("bo001_2", again.getCurChapterInfo().mChapterId);
        assertEquals(page, again.getCurPageText());
        assertEquals(skinColor, textColor(again));
    }

    @Test
    public void theColorPickerOpensWithItsBarControllerWhereItWasLeft() throws Exception {
        ReadActivity reader = openFirstChapter();
        SharedPreferences pre = CryptSharedPreferences.getDefaultSharedPreferences(reader);
        pre.edit().putFloat(SkinManager.sBottomBgXPre, 100f).commit();
        reader.getSkinManager().showmColorPickerWindow();
        Field window = SkinManager.class.getDeclaredField("popupWindow");
        window.setAccessible(true);
        View picker = ((PopupWindow) window.get(reader.getSkinManager())).getContentView().findViewById(R.id.pickview);
        AppHost.until(() -> picker.getWidth() > 0);
        // a tap that moves nothing stores the bar controller's place as it stands
        Tap.touch(picker);
        assertEquals(100f, pre.getFloat(SkinManager.sBottomBgXPre, 0f), 0f);
    }

    @Test
    public void aBookmarkAddedWhileReadingIsListedAndOpensThereAgain() throws Exception {
        ReadActivity reader = openFirstChapter();
        reader.displayMenu();
        reader.findViewById(R.id.menu_setting).performClick();
        for (int i = 0; i < 10; i++) {
            reader.findViewById(R.id.fontsize_inc).performClick();
        }
        reader.hiddenMenu();
        String page = turned(reader, true);
        reader.displayMenu();
        reader.findViewById(R.id.addbookmark).performClick();
        Tap.back(reader);

        // my bookmarks (book_mark): the book, its chapter and the page's text
        ListBrowserActivity list = AppHost.open(home, "miguhui://book_mark");
        assertEquals(1, rows(list).getCount());
        View row = Tap.find(list, "第一章 渡口");
        TextView intro = (TextView) ((View) row.getParent()).findViewById(R.id.intro);
        assertEquals(page.replace("\n", "").trim(), intro.getText().toString().trim());

        // opening it reads on from that page: the reader asks the book's chapter list, then the
        // chapter's order
        ReadActivity again = Tap.tap(list, "第一章 渡口", ReadActivity.class);
        Tap.until(MyOrderAutherActivity.class);
        waitForText(again, "");
        assertEquals("bo001_1", again.getCurChapterInfo().mChapterId);
        assertEquals(page, again.getCurPageText());
    }

    @Test
    public void aPricedChapterOpensOnlyOnceItsOrderIsPaid() throws Exception {
        ListBrowserActivity book = Tap.tap(home, "星河笔记", ListBrowserActivity.class);
        Tap.find(book, "￥2.00/章");
        // the order screen turns away a user without a mobile number (not logged in)
        MyOrderAutherActivity refused = Tap.tap(book, "开始阅读", MyOrderAutherActivity.class);
        Tap.toast("很抱歉，暂不支持非移动号码用户订购");
        assertTrue(refused.isFinishing());

        // logged in, the order asks for the price; the pay SDK here never charges, so it fails
        AppHost.logIn();
        MyOrderAutherActivity order = Tap.tap(book, "开始阅读", MyOrderAutherActivity.class);
        Tap.find(order, "2.00");
        Tap.click(Tap.find(order, "确认订购"));
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Tap.find(confirm, "消费金额2.0元，是否立即订购");
        Tap.click(Tap.find(confirm, "确定"));
        Tap.find(order, "订购失败");
        assertFalse(order.isFinishing());

        // once bought, the same button opens the first chapter
        PayRequests.setPaid("bo002");
        ReadActivity reader = Tap.tap(book, "开始阅读", ReadActivity.class);
        assertEquals("bo002_1", waitForText(reader, "第七号观测站").getCurChapterInfo().mChapterId);
    }

    @Test
    public void theLoginButtonOfThePaidChapterErrorOpensTheLogin() throws Exception {
        ReadActivity reader = openFirstChapter();
        GlobalData.showLoginBtnError(reader);
        LoginActivity login = Tap.tap(reader, "登录", LoginActivity.class);
        // the login answers with the reader's login result broadcast
        assertNotNull(login.getIntent().getParcelableExtra(LoginActivity.KEY_LOGGED_INTENT));
    }
}
