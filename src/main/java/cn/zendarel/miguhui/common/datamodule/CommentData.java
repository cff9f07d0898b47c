/*
 * A user comment with its time, author, text, grade and icon, which nests replies through
 * subitems.
 */
package cn.zendarel.miguhui.common.datamodule;

import elmero.proguard.IProguard;

public class CommentData implements IProguard.ProtectMembers {
    public static final String ACTION_SEND_COMMENTS = "action_send_comments";

    public int type;
    public long time;
    public String commenter;
    public String description;
    public String ua;
    public int grade;
    public String icon;
    public boolean client_from_local;
    public CommentData subitems[];
    public String nickname;
}
