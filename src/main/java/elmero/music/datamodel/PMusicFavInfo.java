/*
 * One favourite song record: content id, title, singer and add date, all strings that start null.
 */
package elmero.music.datamodel;

import elmero.proguard.IProguard;

public class PMusicFavInfo implements IProguard.ProtectMembers
{
    // <contentid>36601160</contentid>
    public String contentid = null;

    // <title>001 [Go!]</title>
    public String title = null;

    // <singer></singer>
    public String singer = null;

    // <adddate>2013-4-17 0:0:0</adddate>
    public String adddate = null;
}
