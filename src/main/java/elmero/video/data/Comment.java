/*
 * Holds one comment entry: an int grade plus string text, ID, source and creation time.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class Comment implements IProguard.ProtectMembers{

    public int grade;
    public String comment;
    public String commentId;
    public String from;
    public String creatTime;
    
}
