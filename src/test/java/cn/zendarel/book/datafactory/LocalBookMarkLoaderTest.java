package cn.zendarel.book.datafactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zendarel.miguhui.R;
import cn.zendarel.reader.ReaderSDK;
import cn.zendarel.reader.datamodule.GlobalData;
import cn.zendarel.reader.datamodule.ReadChapter;
import cn.zendarel.reader.provider.BookChapterDB;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import elmero.uiframe.datafactory.AsyncListDataLoader;
import elmero.uiframe.item.AbstractListItemData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalBookMarkLoaderTest {

    @Before
    public void forgetTheLastTestsApplication() throws Exception {
        // BookChapterDB keeps the application of its first caller, and each test has its own.
        Field instance = BookChapterDB.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aBookmarkAddedWhileReadingIsListedAndOpensTheReader() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReaderSDK.init(activity);

        ReadChapter reading = new ReadChapter();
        reading.mContentId = "bo002";
        reading.mBookName = "星河笔记";
        reading.mChapterId = "bo002_2";
        reading.mChapterName = "第二章 四十一小时";
        reading.chapterOrder = 2;
        reading.mOffset = 120;
        reading.mText = "接下来的一个月";
        assertTrue(GlobalData.insertBookMark(activity, reading));

        final List<AbstractListItemData> rows = new ArrayList<AbstractListItemData>();
        new LocalBookMarkLoader(activity, new AsyncListDataLoader.ListItemListener() {
            @Override
            public void onListItemReady(List<AbstractListItemData> items, String reason) {
                rows.addAll(items);
            }

            @Override
            public void onEmptyListItem() {
            }
        }).startLoader();
        assertEquals(1, rows.size());

        View row = rows.get(0).getView(0, new FrameLayout(activity));
        assertEquals("星河笔记", ((TextView) row.findViewById(R.id.bookname)).getText().toString());
        assertEquals("第二章 四十一小时", ((TextView) row.findViewById(R.id.chaptername)).getText().toString());

        row.findViewById(R.id.contentbar).performClick();
        Intent reader = org.robolectric.Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("cn.zendarel.reader.ReadActivity", reader.getComponent().getClassName());
        ReadChapter opened = ReadChapter.fromIntent(reader);
        assertEquals("bo002_2", opened.mChapterId);
        assertEquals(120, opened.mOffset);
    }
}
