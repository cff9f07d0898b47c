/*
 * Holds one card of a page layout: its display settings, header and "more" link texts, its items,
 * nested sub-cards, a content block and picture items.
 */
package cn.zendarel.miguhui.common.datamodule;

import elmero.proguard.IProguard;

public class CardData implements IProguard.ProtectMembers {
    public int type;
    public int style;
    public int split;
    public int splittype;
    public boolean attachnext;
    public String title;
    public String moretext;
    public String moreurl;
    public String moretext2;
    public String moreurl2;
    public int iconpos;
    public String iconurl;
    public String slogan;
    public String labeltext;
    public String labelcolor;
    public String bgcolor;
    public String forecolor;
    public String bgpicurl;
    public Item items[];
    public CardData subcards[];
    public ContentItem contentitem;
    public PicItem[] picitems;
    

    /**
     * Null and empty strings are returned unchanged; any other string loses its leading and
     * trailing whitespace.
     */
    private final String trim(String s) {
        if (s != null && s.length() > 0) {
            return s.trim();
        }
        return s;
    }

    /**
     * Only the title, iconurl and the two "more" text and link pairs are trimmed; the slogan,
     * label and color fields keep their whitespace.
     */
    public void trimTextFields() {
        title = trim(title);
        iconurl = trim(iconurl);
        moretext = trim(moretext);
        moreurl = trim(moreurl);
        moretext2 = trim(moretext2);
        moreurl2 = trim(moreurl2);
    }
}
