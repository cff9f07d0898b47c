package com.android.json.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elmero.annotation.PrimitiveName;
import elmero.cartoon.db.CartoonLargeUnionDetail;

@RunWith(RobolectricTestRunner.class)
public class JsonObjectReaderTest {
    public static class Base {
        int code;
    }

    public static class Item {
        String name;
        int[] ids;
    }

    public static class Page extends Base {
        @PrimitiveName("page_title")
        String title;
        long total = -1;
        boolean more;
        Item head;
        List<Item> items;
        Item[] extra;
        String[] tags;
        Map<String, String> attrs;
        String kept = "default";
    }

    public static class Grid {
        int[][] cells;
        List<List<String>> rows;
        List<String> words;
    }

    private static Page read(String json) throws Exception {
        Page p = new Page();
        JsonObjectReader r = new JsonObjectReader(new ByteArrayInputStream(json.getBytes("UTF-8")));
        r.readObject(p);
        r.close();
        return p;
    }

    @Test
    public void fillsNestedObjectsListsArraysAndRenamedFields() throws Exception {
        Page p = read("{\"code\":3,\"page_title\":\"t\",\"total\":\"12\",\"more\":true,"
                + "\"head\":{\"name\":\"h\",\"ids\":[1,2]},"
                + "\"items\":[{\"name\":\"a\"},{\"name\":\"b\",\"ids\":[\"7\"]}],"
                + "\"extra\":[{\"name\":\"x\"}],\"tags\":[\"p\",\"q\"],\"attrs\":{\"k\":\"v\"}}");
        assertEquals(3, p.code);
        assertEquals("t", p.title);
        assertEquals(12L, p.total);
        assertTrue(p.more);
        assertEquals("h", p.head.name);
        assertArrayEquals(new int[] {1, 2}, p.head.ids);
        assertEquals(2, p.items.size());
        assertEquals("b", p.items.get(1).name);
        assertArrayEquals(new int[] {7}, p.items.get(1).ids);
        assertEquals("x", p.extra[0].name);
        assertArrayEquals(new String[] {"p", "q"}, p.tags);
        assertEquals("v", p.attrs.get("k"));
    }

    @Test
    public void missingNullUnknownAndMismatchedKeysLeaveFieldsAsTheyWere() throws Exception {
        Page p = read("{\"unknown\":{\"a\":[1,{\"b\":2}]},\"total\":null,\"head\":[1],"
                + "\"items\":{\"name\":\"single\"},\"kept\":null,\"code\":\"x\"}");
        assertEquals(-1L, p.total);
        assertNull(p.head);
        assertEquals("default", p.kept);
        assertEquals(0, p.code);
        assertEquals(1, p.items.size());
        assertEquals("single", p.items.get(0).name);
        assertNull(p.title);
    }

    @Test
    public void readsBackWhatJsonObjectWriterWrote() throws Exception {
        Page out = new Page();
        out.total = 42;
        out.title = "w";
        out.head = new Item();
        out.head.name = "n";
        out.items = new ArrayList<Item>();
        out.items.add(out.head);
        out.tags = new String[] {"z"};
        Page in = read(JsonObjectWriter.writeObjectAsString(out));
        assertEquals(42L, in.total);
        assertEquals("w", in.title);
        assertEquals("n", in.items.get(0).name);
        assertArrayEquals(new String[] {"z"}, in.tags);
    }

    @Test
    public void readsTheItemsOfACartoonLargeUnionDetail() throws Exception {
        CartoonLargeUnionDetail d = new CartoonLargeUnionDetail();
        JsonObjectReader r = new JsonObjectReader(new ByteArrayInputStream(("{\"data\":{\"name\":\"u\"},"
                + "\"items\":[{\"contentid\":\"ca001\",\"name\":\"森林小队\"}]}").getBytes("UTF-8")));
        r.readObject(d);
        r.close();
        assertEquals("u", d.data.name);
        assertEquals(1, d.items.length);
        assertEquals("ca001", d.items[0].contentid);
    }

    @Test
    public void fillsArraysOfArraysAndListsOfLists() throws Exception {
        Grid g = new Grid();
        JsonObjectReader r = new JsonObjectReader(new ByteArrayInputStream(
                "{\"cells\":[[1,2],[3]],\"rows\":[[\"a\"],[\"b\",\"c\"]]}".getBytes("UTF-8")));
        r.readObject(g);
        r.close();
        assertArrayEquals(new int[][] {{1, 2}, {3}}, g.cells);
        assertEquals(Arrays.asList(Arrays.asList("a"), Arrays.asList("b", "c")), g.rows);
    }

    @Test
    public void writesListAndArrayElementsAsValues() throws Exception {
        Grid g = new Grid();
        g.cells = new int[][] {{1, 2}};
        g.words = Arrays.asList("a", null);
        String json = JsonObjectWriter.writeObjectAsString(g).replaceAll("\\s", "");
        assertTrue(json, json.contains("\"cells\":[[1,2]]"));
        assertTrue(json, json.contains("\"words\":[\"a\",null]"));
    }
}
