/*
 * Base of the Resp classes, holding messageCode and messageInfo plus the SUCCESS constant
 * "000000".
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class RespBase implements IProguard.ProtectMembers{

    public static final String SUCCESS = "000000";
    public String messageCode;
    public String messageInfo;
}
