/*
 * Holds one category (id, name, icon url, detail url) and lets it be passed between components as
 * a Parcelable.
 */
package elmero.cartoon.db;

import android.os.Parcel;
import android.os.Parcelable;

public class CartoonCategory  implements Parcelable{
	/**
	 * Defaults to -1 until assigned; the string fields start empty rather than null.
	 */
	public int categoryId = -1;
	public String categoryName = ""; 
	public String iconUrl = ""; 
	public String url = "";
	public CartoonCategory(){
		
	}
	/**
	 * Rebuilds a category by reading in exactly the order writeToParcel writes: int id, then name,
	 * icon url, url. Adding or reordering a field needs the same change in both places, or the
	 * values land in the wrong fields.
	 */
	public static final Parcelable.Creator<CartoonCategory> CREATOR = new Parcelable.Creator<CartoonCategory>() {  
        public CartoonCategory createFromParcel(Parcel in) {  
        	CartoonCategory mPersonData = new CartoonCategory();  
        	mPersonData.categoryId  = in.readInt();  
            mPersonData.categoryName = in.readString();  
            mPersonData.iconUrl = in.readString();
            mPersonData.url = in.readString();
            return mPersonData;  
        }  
  
        public CartoonCategory[] newArray(int size) {  
            return new CartoonCategory[size];  
        }  
    };  
  
    public int describeContents() {  
        return 0;  
    }  
  
    public void writeToParcel(Parcel dest, int flags) {  
      dest.writeInt(categoryId);    
      dest.writeString(categoryName);    
      dest.writeString(iconUrl);  
      dest.writeString(url);
    }  
}
