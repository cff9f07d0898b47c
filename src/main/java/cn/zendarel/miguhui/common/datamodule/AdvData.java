/*
 * Holds one advertisement entry, with a picture address, two slogans and a target link, and
 * compares entries by value.
 */
package cn.zendarel.miguhui.common.datamodule;

import elmero.proguard.IProguard;
import elmero.util.CompareUtil;

public class AdvData implements IProguard.ProtectMembers {
    public String picurl;
    public String slogan;
    public String slogan2;
    public String url;

    /**
     * Equality checks picurl, slogan and url in that order and ignores slogan2, so two ads that
     * differ only in slogan2 count as equal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AdvData data = (AdvData)o;

        if (!CompareUtil.compareString(picurl, data.picurl)) {
            return false;
        } else if (!CompareUtil.compareString(slogan, data.slogan)) {
            return false;
        } else if (!CompareUtil.compareString(url, data.url)) return false;
        return true;
    }
}
