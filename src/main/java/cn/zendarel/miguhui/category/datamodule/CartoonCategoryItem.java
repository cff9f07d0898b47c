/*
 * Cartoon category entry with an int id, a name and two URLs, made Parcelable so it can travel in
 * Android bundles and intents. writeToParcel and CREATOR must handle the four fields in the same
 * order (int id, then name, icon URL, detail URL), or reading back will shift every field.
 */
package cn.zendarel.miguhui.category.datamodule;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.proguard.IProguard;

public class CartoonCategoryItem implements Parcelable, IProguard.ProtectMembers {
    /**
     * -1 marks an unset id, and the strings start empty rather than null; a parcel round trip
     * restores whatever was written, including null.
     */
    public int categoryid = -1;
    public String name = ""; //类别名称
    public String iconurl = "";
    public String detailurl = "";

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) { 
        dest.writeInt(categoryid); 
        dest.writeString(name); 
        dest.writeString(iconurl); 
        dest.writeString(detailurl); 
    }

    public static final Parcelable.Creator<CartoonCategoryItem> CREATOR = new Parcelable.Creator<CartoonCategoryItem>() 
    { 
        @Override 
        public CartoonCategoryItem createFromParcel(Parcel source) { 
            CartoonCategoryItem info = new CartoonCategoryItem(); 
            info.categoryid = source.readInt(); 
            info.name = source.readString(); 
            info.iconurl = source.readString(); 
            info.detailurl = source.readString(); 
            return info; 
        } 
        @Override 
        public CartoonCategoryItem[] newArray(int size) { 
            return new CartoonCategoryItem[size]; 
        } 
    };
}
