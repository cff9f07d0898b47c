/*
 * Request identifying content by nodeId and contentId strings, with no defaults.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class ReqGetProduct implements IProguard.ProtectMembers {
    public String nodeId;
    public String contentId;
}
