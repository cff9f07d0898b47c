/*
 * Identifies a content by node and ID plus a type, TYPE_PRE 1 or TYPE_NEXT 2, defaulting to
 * TYPE_NEXT.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class ReqNextVideo implements IProguard.ProtectMembers {
    public static final int TYPE_PRE = 1;
    public static final int TYPE_NEXT = 2;
    public String nodeId;
    public String contentId;
    public int type = TYPE_NEXT;
    
    public ReqNextVideo(){
        type = TYPE_NEXT;
    }
}
