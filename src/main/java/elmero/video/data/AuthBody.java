/*
 * Abstract type of the Body field in Request and Response; it declares no members of its own.
 */
package elmero.video.data;

import elmero.proguard.IProguard;

public abstract class AuthBody implements IProguard.ProtectMembers{
}
