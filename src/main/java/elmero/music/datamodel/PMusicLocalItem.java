/*
 * Holds a local music item's name, author and URL as strings. print logs each one under the
 * PMusicLocalItem tag.
 */
package elmero.music.datamodel;

import elmero.proguard.IProguard;
import elmero.util.AspLog;

public class PMusicLocalItem implements IProguard.ProtectMembers{
    public String musicname;//"musicname":"001 [Go!] ",
    public String author;//"author":"KODA KUMI",
    public String url;//"url":"http:"
    
    public void print(){
        AspLog.v("PMusicLocalItem", "musicname="+ musicname);
        AspLog.v("PMusicLocalItem", "author="+ author);
        AspLog.v("PMusicLocalItem", "url="+ url);
    }
}
