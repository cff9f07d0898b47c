/*
 * Holds the metadata of one local song as strings that default to "", so readers get no nulls
 * unless a field is assigned null. print writes each field to the verbose log.
 */
package elmero.music.data;

import elmero.proguard.IProguard;
import elmero.util.AspLog;

public class LocalSongData implements IProguard.ProtectMembers{
    
    public String name = "";// 铃声名
    public String title = ""; // 铃声名
    public String size= ""; // 铃声大小
    public String duration= ""; // 铃声时长
    
    public String album= ""; // 所属专辑
    public String artist= ""; // 歌手名 
    
    public String path= ""; // 路径 
    
    /**
     * Logs each field on its own line under the LocalSongData tag.
     */
    public void print(){
        AspLog.v("LocalSongData", "name="+name);
        AspLog.v("LocalSongData", "title="+title);
        AspLog.v("LocalSongData", "size="+size);
        AspLog.v("LocalSongData", "duration="+duration);
        AspLog.v("LocalSongData", "album="+album);
        AspLog.v("LocalSongData", "artist="+artist);
        AspLog.v("LocalSongData", "path="+path);
    }
    
}
