/*
 * Wraps one Request, whose Head and Body carry the message, in the Req field.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class AuthRequest implements IProguard.ProtectMembers{
	public Request Req;
}
