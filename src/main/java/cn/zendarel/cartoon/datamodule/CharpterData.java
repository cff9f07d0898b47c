/*
 * Serializable record for one chapter. Unlike CartoonData it sets no defaults, so every string
 * starts null, and it keeps Object's identity equality.
 */
package cn.zendarel.cartoon.datamodule;

import java.io.Serializable;

import elmero.proguard.IProguard;

public class CharpterData implements Serializable,IProguard.ProtectMembers{
    public String charpterid;  //章节id
    public String charptername;  //章节名称
    public int type;
    public String orderurl;
    public long size;
    public String xmldata;
    public int resourcetype;
    public int subresourcetype;
    public float price;
    
}
