/*
 * Wraps an array of PMformatType entries, null until assigned.
 */
package elmero.music.datamodel;

import elmero.proguard.IProguard;

public class PMcodeFormatType implements IProguard.ProtectMembers {

   public PMformatType[] formatType = null;

}
