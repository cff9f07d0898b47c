/*
 * Bitrate response whose list sits one level down, in coderateType.coderate, an array of Coderate.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class RespCoderate extends RespBase {

    public CoderateType coderateType;

    public static class CoderateType implements IProguard.ProtectMembers {
        public Coderate[] coderate;
    }

}
