/*
 * Request fields naming the node, content, product and bitrate; version defaults to version_2,
 * "2.0", with version_1, "1.0", declared as the other value.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class ReqGetDownloadUrl implements IProguard.ProtectMembers {

    public static final String version_1 = "1.0";
    public static final String version_2 = "2.0";

    public String nodeId;
    public String contentId;
    public String productId;
    public String coderate;// 码率
    public String version = version_2;
}
