/*
 * Holds the current play item and builds it from XML through XMLObjectReader.readObject, which
 * fills the PlayData passed to it. isSamePlayData compares two instances by the item's contentid
 * and nodeid only.
 */
package elmero.video.data;

import android.text.TextUtils;

import com.android.xml.stream.XMLObjectReader;

import elmero.proguard.IProguard;

public class PlayData implements IProguard.ProtectMembers {

    public static final int isCollection_true = 1;
    public static final int isCollection_false = 0;

    public PlayItem item = new PlayItem();

    public static class PlayItem implements IProguard.ProtectMembers {
        public String nodeid;
        public String contentid;
        public String iconurl;
        public String videoname;
        public String orderurl;
        public int isCollection = isCollection_false;
        public String starttime;
        public String endtime;
        public long playtime;
    }

    public static PlayData xmlToPlayData(String xml) {
        PlayData playdata = new PlayData();
        // A null or empty string skips parsing, so the caller gets a PlayData with a fresh default
        // PlayItem whose isCollection is 0.
        if (null != xml && xml.length() > 0) {
            XMLObjectReader xmlobjread = new XMLObjectReader(xml);
            xmlobjread.readObject(playdata);
        }
        return playdata;
    }

    /**
     * Null and empty strings are treated alike: isStringEqual(null, "") is true, while "a" against
     * null is false.
     */
    private static boolean isStringEqual(String s1, String s2) {
        if (TextUtils.isEmpty(s1)) {
            return TextUtils.isEmpty(s2);
        } else {
            return s1.equals(s2);
        }
    }

    public boolean isSamePlayData(PlayData aim) {
        // A null argument or a null item on either side gives false instead of throwing.
        return aim != null && aim.item != null && item != null
                && isStringEqual(this.item.contentid, aim.item.contentid)
                && isStringEqual(this.item.nodeid, aim.item.nodeid);

    }

}
