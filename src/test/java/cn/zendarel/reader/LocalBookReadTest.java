package cn.zendarel.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.zendarel.miguhui.app.AppHost;
import cn.zendarel.reader.datamodule.GlobalData;
import cn.zendarel.reader.datamodule.NavPoint;
import cn.zendarel.reader.datamodule.ReadChapter;
import cn.zendarel.reader.provider.BookChapterDB;
import cn.zendarel.reader.provider.DbParams;
import cn.zendarel.reader.provider.ReaderProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import reader.framework.control.BookPageFactory1;
import reader.framework.loader.EpubContentLoader;

@RunWith(RobolectricTestRunner.class)
public class LocalBookReadTest {

    @Before
    public void forgetTheLastTestsApplication() throws Exception {
        // BookChapterDB keeps the application of its first caller, and each test has its own.
        Field instance = BookChapterDB.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aLocalTxtBookIsSplitIntoItsChaptersAndRead() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        GlobalData.getInstance(app);
        StringBuilder text = new StringBuilder();
        text.append("第一章 渡口\r\n");
        text.append("山脚下的渡口已经荒了很多年，只剩一根歪斜的木桩还立在水边。\r\n");
        text.append("第二章 账簿\r\n");
        text.append("祖父留下的那半本账簿，后来一直压在堂屋的樟木箱底。\r\n");
        File book = new File(app.getFilesDir(), "shanhai.txt");
        FileOutputStream out = new FileOutputStream(book);
        out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        out.close();

        ReadChapter chapter = new ReadChapter();
        chapter.path = book.getAbsolutePath();
        chapter.mBookName = book.getName();
        chapter.isLocal = true;
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, ReadActivity.startMe(app, chapter))
                .setup().get();

        File chapters = new File(GlobalData.getOffLineBookInfoPath("shanhai", false));
        AppHost.until(() -> chapters.isDirectory() && chapters.list().length == 2);
        Vector<NavPoint> points = EpubContentLoader.getAllPointByContentid("shanhai");
        assertEquals(2, points.size());
        assertEquals("第一章渡口", points.get(0).navLabel);
        assertEquals("第二章账簿", points.get(1).navLabel);
        assertTrue(reader.getCurPageText().contains("渡口"));
    }

    @Test
    public void anEpubBookOpensAtTheFirstChapterOfItsTableOfContents() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        GlobalData.getInstance(app);
        File book = new File(app.getFilesDir(), "xinghe.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book));
        zip.putNextEntry(new ZipEntry("OEBPS/toc.ncx"));
        zip.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ncx><docTitle><text>星河笔记</text></docTitle><navMap>"
                + "<navPoint id=\"c1\" playOrder=\"1\"><navLabel><text>第一章 第七号观测站</text></navLabel><content src=\"c1.xhtml\"/></navPoint>"
                + "<navPoint id=\"c2\" playOrder=\"2\"><navLabel><text>第二章 四十一小时</text></navLabel><content src=\"c2.xhtml\"/></navPoint>"
                + "</navMap></ncx>").getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry("OEBPS/c1.xhtml"));
        zip.write("<html><body><p>周沐到达第七号观测站的时候，站里只剩下一台望远镜。</p></body></html>".getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry("OEBPS/c2.xhtml"));
        zip.write("<html><body><p>接下来的一个月，周沐每隔四十一小时就守在屏幕前。</p></body></html>".getBytes(StandardCharsets.UTF_8));
        zip.close();

        ReadActivity reader = openLocalBook(app, book);
        assertTrue(reader.getCurPageText().contains("第七号观测站"));
    }

    @Test
    public void aKeywordSearchInALocalTxtBookKeepsEachParagraphFound() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        GlobalData.getInstance(app);
        File book = new File(app.getFilesDir(), "dukou.txt");
        FileOutputStream out = new FileOutputStream(book);
        out.write("第一章 渡口\r\n山脚下的渡口已经荒了很多年。\r\n祖父留下的那半本账簿。\r\n".getBytes(StandardCharsets.UTF_8));
        out.close();

        ReadActivity reader = openLocalBook(app, book);
        reader.getPageFactory().searchKeyWord("渡口");
        Vector<BookPageFactory1.Chapter> found = reader.getPageFactory().getSearchResults();
        assertEquals(2, found.size());
        assertTrue(found.get(1).chaptername, found.get(1).chaptername.contains("渡口"));
        // a search stopped before leaves the next one to run
        reader.getPageFactory().stopSearch();
        reader.getPageFactory().searchKeyWord("账簿");
        assertEquals(1, reader.getPageFactory().getSearchResults().size());
    }

    @Test
    public void aSearchKeywordIsKeptInTheReadersProviderAndReadBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Uri keywords = Uri.parse("content://" + DbParams.AUTHORITY + "/" + ReaderProvider.TABLE_SEARCH_KEYWORDS);
        ContentValues values = new ContentValues();
        values.put("keyword", "渡口");
        assertNotNull(app.getContentResolver().insert(keywords, values));
        Cursor cursor = app.getContentResolver().query(keywords, null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    /** The reader opened on a book file of the phone, once its first page shows. */
    private static ReadActivity openLocalBook(Context app, File book) throws Exception {
        ReadChapter chapter = new ReadChapter();
        chapter.path = book.getAbsolutePath();
        chapter.mBookName = book.getName();
        chapter.isLocal = true;
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, ReadActivity.startMe(app, chapter))
                .setup().get();
        AppHost.until(() -> !reader.getCurPageText().isEmpty());
        return reader;
    }
}
