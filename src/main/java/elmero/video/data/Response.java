/*
 * Response envelope: a ResponseHead plus a body typed as the shared AuthBody base.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class Response implements IProguard.ProtectMembers{
	
	public ResponseHead Head;
	public AuthBody Body;
}
