/*
 * Holds the server's update notice: whether the update is required, plus its message, download URL
 * and version.
 */
package cn.zendarel.reader.datamodule;

import elmero.proguard.IProguard;

public class ClientInfo implements IProguard.ProtectMembers {
   public boolean mustUpdate;
   public String updateMessage;
   public String updateURL;
   public String updateVersion;
}
