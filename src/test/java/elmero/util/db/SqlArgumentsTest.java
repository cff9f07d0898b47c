package elmero.util.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.net.Uri;

@RunWith(RobolectricTestRunner.class)
public class SqlArgumentsTest {

    @Test
    public void tableUriKeepsTheSelectionAndRowUriSelectsTheRowAsAParameter() {
        SqlArguments t = new SqlArguments(Uri.parse("content://a.b/song"), "name=?", new String[] { "x" });
        assertEquals("song", t.table);
        assertEquals("name=?", t.where);
        assertArrayEquals(new String[] { "x" }, t.args);

        SqlArguments row = new SqlArguments(Uri.parse("content://a.b/song/12"), null, null);
        assertEquals("song", row.table);
        assertEquals("_id=?", row.where);
        assertArrayEquals(new String[] { "12" }, row.args);
        assertNull(new SqlArguments(Uri.parse("content://a.b/song")).where);
    }

    @Test(expected = UnsupportedOperationException.class)
    public void rowUriRefusesASelection() {
        new SqlArguments(Uri.parse("content://a.b/song/12"), "name=?", new String[] { "x" });
    }

    @Test(expected = IllegalArgumentException.class)
    public void deeperUriIsRefused() {
        new SqlArguments(Uri.parse("content://a.b/song/12/x"), null, null);
    }
}
