/*
 * Records a link's source, its start point on screen and the text index range it covers.
 */
package cn.zendarel.reader.datamodule;

import elmero.proguard.IProguard;

public class ListLink implements IProguard.ProtectMembers {
    public float startx;
    public float starty;
    public String src;
    public int startindex;
    public int endindex;
}
