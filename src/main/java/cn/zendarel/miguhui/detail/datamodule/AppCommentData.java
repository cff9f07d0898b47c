/*
 * Holds one user comment with its replies; toString gives a one-line dump for logs.
 */
package cn.zendarel.miguhui.detail.datamodule;

import elmero.proguard.IProguard;

public class AppCommentData implements IProguard.ProtectMembers {

    public String commenter;
    public String icon;
    public int grade;
    public String description;
    public String ua;
    /**
     * Replies to this comment; updateCommentView reads type 1 as a developer reply and type 2 as
     * an editor reply.
     */
    public AppCommentData[] subitems;
    public long time;
    public boolean client_from_local=false;
    public int type; 

    @Override
    public String toString() {
        StringBuffer bufferString = new StringBuffer();
        bufferString.append("AppCommentData:");
        bufferString.append("commenter=").append(commenter).append(";");
        bufferString.append("icon=").append(icon).append(";");
        bufferString.append("grade=").append(grade).append(";");
        bufferString.append("description=").append(description).append(";");
        bufferString.append("ua=").append(ua).append(";");
        // The array is appended as an object, so its default identity string is printed instead of
        // each reply.
        bufferString.append("subitems=").append(subitems).append(";");
        bufferString.append("time=").append(time).append(";");
        return bufferString.toString();
    }

}
