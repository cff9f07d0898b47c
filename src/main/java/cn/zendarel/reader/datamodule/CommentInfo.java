/*
 * Holds one user comment with its grade, reply and timestamp, and formats the timestamp as a date.
 */
package cn.zendarel.reader.datamodule;

import java.text.SimpleDateFormat;
import java.util.Date;

import elmero.proguard.IProguard;

public class CommentInfo implements IProguard.ProtectMembers {
    public String commenter;
    public int grade;
    public String description;
    public String apreply;
    public long time;
    public String icon;
    public String ua;
    public boolean client_from_local;
    
    public CommentInfo(){
        commenter = "";
        grade = 0;
        description = "";
        apreply = "";
        time = 0;
    }
    
    /**
     * Treats time as milliseconds since the epoch and formats it in the device's default time
     * zone; in UTC, 0 gives 1970/01/01. A new formatter is built on each call.
     */
    public String formatTheDate()
    {
	 Date date = new Date(time);
 	 SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd"); 
 	 return sdf.format(date);
    }
}
