package cn.zendarel.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.zendarel.reader.datamodule.BookContentData;
import cn.zendarel.reader.datamodule.ReadChapter;
import cn.zendarel.reader.provider.BookChapterDB;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReadActivityTest {

    @Before
    public void forgetTheLastTestsApplication() throws Exception {
        // BookChapterDB keeps the application of its first caller, and each test has its own.
        Field instance = BookChapterDB.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A chapter as an order reply hands it to the reader: the stand-in's text, one paragraph a line. */
    private static BookContentData chapterOf(String bookFile) throws Exception {
        StringBuilder page = new StringBuilder("<html><body>");
        for (String line : Files.readAllLines(new File("stubs/data/books/" + bookFile).toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("# ") && !line.trim().isEmpty()) {
                page.append("<p>").append(line.trim()).append("</p>");
            }
        }
        BookContentData data = new BookContentData();
        data.chapterID = "bo001_1";
        data.chapterName = "第一章 渡口";
        data.totalPage = 1;
        data.pageContent = page.append("</body></html>").toString();
        return data;
    }

    @Test
    public void aChapterPagesForwardAndBackChangesSkinAndKeepsThePlace() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ReaderSDK.init(app);
        ReadChapter chapter = new ReadChapter();
        chapter.mContentId = "bo001";
        chapter.mBookName = "山海旧事";
        chapter.mChapterId = "bo001_1";
        chapter.mOrderUrl = "http://127.0.0.1:18080/t.do?requestid=queryorder_v1&contentid=bo001&type=3&optype=0&chapterid=bo001_1";
        ActivityController<ReadActivity> controller = Robolectric.buildActivity(ReadActivity.class,
                ReadActivity.startMe(app, chapter, chapterOf("bo001.txt")));
        ReadActivity reader = controller.setup().get();
        for (int i = 0; i < 100 && reader.getCurPageText().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        String first = reader.getCurPageText();
        assertFalse(first.isEmpty());
        reader.nextPage();
        String second = reader.getCurPageText();
        assertNotEquals(first, second);
        reader.prePage();
        assertEquals(first, reader.getCurPageText());

        // the night skin is the last of the reader's skins, and switching back leaves it
        reader.getSkinManager().ToggleDarkMode();
        assertTrue(reader.getSkinManager().IsDarkMode());
        reader.getSkinManager().ToggleDarkMode();
        assertFalse(reader.getSkinManager().IsDarkMode());

        // leaving the reader stores where it was
        reader.nextPage();
        int place = reader.getPageStartPosition();
        assertTrue(place > 0);
        controller.pause();
        ReadChapter saved = new ReadChapter();
        saved.mContentId = "bo001";
        BookChapterDB.getInstance(app).getLocalBookByContentId(saved);
        assertEquals(place, saved.mOffset);
    }
}
