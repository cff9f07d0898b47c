/*
 * Keeps a message code and its text, both strings, and print logs each under the PMessageInfo tag.
 */
package elmero.music.datamodel;

import elmero.proguard.IProguard;
import elmero.util.AspLog;

public class PMessageInfo implements IProguard.ProtectMembers
{
	// <messagecode>200</messagecode>
    public String messagecode; // 消息信息代码
  // <messageinfo>ok</messageinfo>
    public String messageinfo; // 信息

    public void print()
    {
    	AspLog.v("PMessageInfo", "messagecode="+ messagecode);
    	AspLog.v("PMessageInfo", "messageinfo="+ messageinfo);
    }
}
