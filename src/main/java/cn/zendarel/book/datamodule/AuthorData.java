/*
 * Plain holder for one author's icon, link, id, name and description strings.
 */
package cn.zendarel.book.datamodule;

import elmero.proguard.IProguard;

public class AuthorData implements IProguard.ProtectMembers {
    public String iconurl;
    public String jumpurl;
    public String contentid;
    public String contentname;
    public String description;
}
