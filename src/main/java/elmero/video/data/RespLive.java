/*
 * Live response whose Live entries sit in the nested lives.live array.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class RespLive extends RespBase {

    public Lives lives;

    public static class Lives implements IProguard.ProtectMembers {
        public Live[] live;
    }
}
