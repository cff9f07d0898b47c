/*
 * Request object with a single field, the collectionId string.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class ReqGetCollection implements IProguard.ProtectMembers {
	public String collectionId;// 收藏的真实标识
}
