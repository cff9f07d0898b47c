/*
 * Request fields for a play address: node, content, product, bitrate, and start and end time
 * strings.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class ReqGetPlayUrl implements IProguard.ProtectMembers {
    public static final String version_1 = "1.0";
    public static final String version_2 = "2.0";

    public String nodeId;
    public String starttime;
    public String endtime;
    public String contentId;
    public String coderate;// 码率
    public String productId;
    public String version;
    
    /**
     * Sets version to version_2, "2.0", for each new instance.
     */
    public ReqGetPlayUrl(){
        version = version_2;
    }

}
