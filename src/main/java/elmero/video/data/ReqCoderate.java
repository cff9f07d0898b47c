/*
 * Request parameters for the bitrates of one node and content; version defaults to "2.0" and type
 * to type_all, "2". playMode has no initializer, so it starts at 0, the value of playmode_live.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class ReqCoderate implements IProguard.ProtectMembers {
    public static final String type_all = "2"; // 码率返回类型，2为返回所有码率
    public static final String type_best = "1";
    public static final String version_1 = "1.0";
    public static final String version_2 = "2.0";

    public static final int playmode_live = 0;
    public static final int playermode_nonlive = 1;

    public String nodeId;
    public String contentId;
    public String version = version_2;
    public String type = type_all;
    public int playMode;
}
