/*
 * Payment record for one piece of content: its policy array (null by default) plus string fields
 * for id, description, group code, file size, download path, control flag and file name.
 */
package elmero.music.datamodel;

import elmero.proguard.IProguard;

public class PMusicPayInfo implements IProguard.ProtectMembers {
    public PMusicPolicyInfo[] policy = null;

    // <contentid>40602132</contentid>
    public String contentid;

    // <des>280416.mp3</des>
    public String des;

    // <groupcode></groupcode>
    public String groupcode;

    // <filesize>1007948</filesize>
    public String filesize;

    // <durl>/mfs1/ovips_ring/1/6/ttpc_0000038084615417.mp3</durl>
    public String durl;

    // <control>yes</control>
    public String control;

    // <filename></filename>
    public String filename;

}
