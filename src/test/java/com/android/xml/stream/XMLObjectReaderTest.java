package com.android.xml.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XMLObjectReaderTest {
    public static class Chapter {
        public String name;
        public int index;
    }

    public static class Book {
        public String title;
        public int count = -1;
        public Chapter first;
        public List<Chapter> chapter;
        public String[] tag;
        public String author = "none";
    }

    @Test
    public void fillsNestedObjectsRepeatedTagsAndLeavesMissingFields() {
        Book b = new Book();
        new XMLObjectReader("<book><title>T</title><unknown><x>1</x></unknown>"
                + "<first><name>F</name><index>1</index></first>"
                + "<chapter><name>a</name><index>2</index></chapter>"
                + "<chapter><name>b</name><index>3</index></chapter>"
                + "<tag>p</tag><tag>q</tag><count>7</count></book>").readObject(b);
        assertEquals("T", b.title);
        assertEquals(7, b.count);
        assertEquals("F", b.first.name);
        assertEquals(2, b.chapter.size());
        assertEquals("b", b.chapter.get(1).name);
        assertEquals(3, b.chapter.get(1).index);
        assertArrayEquals(new String[] {"p", "q"}, b.tag);
        assertEquals("none", b.author);
    }

    @Test
    public void emptyDocumentLeavesTheObjectUnfilled() {
        Book b = new Book();
        new XMLObjectReader("<book></book>").readObject(b);
        assertNull(b.title);
        assertEquals(-1, b.count);
        assertNull(b.chapter);
    }
}
