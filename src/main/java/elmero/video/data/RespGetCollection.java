/*
 * Collection response whose Content entries sit in the nested contents.content array.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class RespGetCollection extends RespBase{
	

	public Contents contents;

    public static class Contents implements IProguard.ProtectMembers {
    	public Content[] content;
    }
}
