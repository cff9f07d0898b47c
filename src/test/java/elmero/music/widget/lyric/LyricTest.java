package elmero.music.widget.lyric;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LyricTest {

    private static String at(Lyric lyric, long millis) {
        int i = lyric.getNowSentenceIndex(millis);
        return i < 0 ? null : lyric.list.get(i).getContent();
    }

    @Test
    public void linesAreSortedByTimeAndEachLastsUntilTheNext() {
        Lyric lyric = new Lyric("[ti:歌]\n[00:03.00]B\n[00:01.00]A\n[00:02.00][00:05.50]C\n");
        assertEquals("", at(lyric, 500));
        assertEquals("A", at(lyric, 1000));
        assertEquals("C", at(lyric, 2999));
        assertEquals("B", at(lyric, 3000));
        // the last line stays five seconds, then a blank line follows
        assertEquals("C", at(lyric, 10500));
        assertEquals("  ", at(lyric, 10501));
    }

    @Test
    public void noLyricsIsOneBlankLineForAllTimes() {
        Lyric lyric = new Lyric(null);
        assertEquals("", at(lyric, 0));
        assertEquals("", at(lyric, 99999));
    }
}
