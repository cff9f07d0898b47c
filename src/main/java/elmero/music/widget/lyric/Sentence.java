/*
 * Holds one lyric line with its display time range in milliseconds, and gives the upward scroll
 * offset for a playback time within that range.
 */
package elmero.music.widget.lyric;

import java.io.Serializable;

public class Sentence implements Serializable
{
    private long fromTime;

    private long toTime;

    private String content;

    public long getFromTime()
    {
        return fromTime;
    }

    public long getToTime()
    {
        return toTime;
    }

    public void setToTime(long toTime)
    {
        this.toTime = toTime;
    }

    public boolean isInTime(long nowTime)
    {
        // Both ends of the range count as inside.
        return (nowTime >= fromTime && nowTime <= toTime);
    }
 
    public Sentence(String content, long from, long to)
    {
        this.content = content;
        this.fromTime = from;
        this.toTime = to;
    }

    public Sentence(String content, long time)
    {
        // The end time stays 0 until Lyric sets it from the next entry's start.
        this(content, time, 0);
    }

    public String getContent()
    {
        return content;
    }

    public int getHIncrease(long curTime, int fontSpace)
    {
        // From 10000, to 20000, curTime 15000 and fontSpace 40 give 0.5 × 40 = 20.
        double scale = (double) (curTime - fromTime) / (toTime - fromTime);
        return ((int) (fontSpace * scale));
    }
}
