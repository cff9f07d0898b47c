/*
 * Carries the details of one package between processes. writeToParcel and createFromParcel must
 * handle the fields in exactly the same order and types, because the parcel stores no field names.
 * A new field has to be added at the same position in both methods.
 */
package cn.zendarel.miguhui.pkgmgr;

import android.os.Parcel;
import android.os.Parcelable;

public class PkgInfo
  implements Parcelable
{
  private final String TAG = "PkgInfo";
  public String appName;
  public long appSize;
  public String fileMD5;
  public String filePath;

  public long firstInstallTime;
  public boolean isSysApp;
  public long lastUpdateTime;
  public String packageName;
  public String signatureMD5;
  public int versionCode;
  public String versionName;

  public int describeContents()
  {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeString(this.packageName);
    dest.writeString(this.appName);
    dest.writeInt(this.versionCode);
    dest.writeString(this.versionName);
    dest.writeLong(this.appSize);
    dest.writeLong(this.firstInstallTime);
    dest.writeLong(this.lastUpdateTime);
    dest.writeString(this.filePath);
    // The boolean travels as an int, 1 or 0, and the reader treats only 1 as true.
    dest.writeInt(this.isSysApp ? 1 : 0);
    dest.writeString(this.signatureMD5);
    dest.writeString(this.fileMD5);
  }

  /**
   * Built in the static block below. Its newArray only allocates an empty array of the requested
   * size.
   */
  public static final Parcelable.Creator<PkgInfo> CREATOR;

  static
  {
    CREATOR = new Parcelable.Creator<PkgInfo>()
    {
      public PkgInfo createFromParcel(Parcel in)
      {
        PkgInfo pi = new PkgInfo();
        pi.packageName = in.readString();
        pi.appName = in.readString();
        pi.versionCode = in.readInt();
        pi.versionName = in.readString();
        pi.appSize = in.readLong();
        pi.firstInstallTime = in.readLong();
        pi.lastUpdateTime = in.readLong();
        pi.filePath = in.readString();
        pi.isSysApp = (in.readInt() == 1);
        pi.signatureMD5 = in.readString();
        pi.fileMD5 = in.readString();
        return pi;
      }

      public PkgInfo[] newArray(int size) {
        return new PkgInfo[size];
      }
    };
  }
}
