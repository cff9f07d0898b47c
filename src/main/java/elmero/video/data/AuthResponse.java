/*
 * Declares no members; its only content is the IProguard.ProtectMembers interface it implements.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public class AuthResponse implements IProguard.ProtectMembers{
}
