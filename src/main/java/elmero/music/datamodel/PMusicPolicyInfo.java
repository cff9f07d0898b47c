/*
 * Holds the fields of one payment policy as strings: ordered flag, policy id, price, prompt, type,
 * description and remaining times, each assigned null by default.
 */
package elmero.music.datamodel;

import elmero.proguard.IProguard;

public class PMusicPolicyInfo implements IProguard.ProtectMembers {
    public String ordered;
    // <ordered>0</ordered>
    public String pid;

    // <pid>066b52bb-a7fa-465c-bdcf-29243da37363</pid>
    public String price;

    // <price>100</price>
    public String prompt;

    // <prompt></prompt>
    public String ptype;

    // <ptype>0</ptype>
    public String pdes;
   //<pdes>蓝版免费方案</pdes>
    public String lefttimes;
    //<lefttimes>-1</lefttimes>

}
