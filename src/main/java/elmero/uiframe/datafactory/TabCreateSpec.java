/*
 * Describes one tab: a literal name or a string resource, an icon resource, and the Intent for its
 * content. The object can be written to and read back from a Parcel. The Intent goes into a
 * separate Parcel, is marshalled to a byte array, and is written with a length prefix.
 * createFromParcel reads the fields back in the same order as writeToParcel writes them.
 */
package elmero.uiframe.datafactory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class TabCreateSpec implements Parcelable{
	@SuppressWarnings("unused")
	private TabCreateSpec(){}
	public TabCreateSpec(int tabNameResId, int tabIndicatorResId, Intent intent) {
		mTabName = "";
		mTabNameRes = tabNameResId;
		mTabIconRes = tabIndicatorResId;
		mIntent = intent;
	}
	
	public TabCreateSpec(String tabName, int tabIndicatorResId, Intent intent) {
		mTabName = tabName;
		// -1 marks that no string resource is used.
		mTabNameRes = -1;
		mTabIconRes = tabIndicatorResId;
		mIntent = intent;
	}
	public String mTabName;
	public int mTabNameRes;
	public int mTabIconRes;
	public Intent mIntent;
	
	@Override
	public int hashCode() {
		int result = 0;
		// Both constructors set a non-null name, so the resource-id branch applies only when
		// mTabName was later set to null.
		if(mTabName!=null){
			result = mTabName.hashCode();
		}else if(mTabNameRes>0){
			result = mTabNameRes;
		}else{
			result = super.hashCode();
		}
		return result;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		// A null name is written as an empty string, so it reads back as an empty string and not
		// as null.
		out.writeString(mTabName==null?"":mTabName);
		out.writeInt(mTabNameRes);
		out.writeInt(mTabIconRes);
		
		Parcel mParcel = Parcel.obtain();
		// mIntent must be non-null here.
		mIntent.writeToParcel(mParcel, flags);
		mParcel.setDataPosition(0);
		
		byte[] bytes = mParcel.marshall();
		// The length is written first so that the reader can size its array before readByteArray,
		// which expects a matching length.
		out.writeInt(bytes.length);
		out.writeByteArray(bytes);
		// The temporary parcel goes back to the pool once its bytes have been copied out.
		mParcel.recycle();
	}

		public static final Parcelable.Creator<TabCreateSpec> CREATOR = new Parcelable.Creator<TabCreateSpec>() {
			public TabCreateSpec createFromParcel(Parcel in) {
				TabCreateSpec spec = new TabCreateSpec();
				spec.mTabName = in.readString();
				spec.mTabNameRes = in.readInt();
				spec.mTabIconRes = in.readInt();
				
				int size = in.readInt();
				byte[] bytes = new byte[size];
				in.readByteArray(bytes);
				
				Parcel  mParcel = Parcel.obtain();
				// The position is reset to 0 after unmarshall so that the Intent is read from the
				// start of the copied bytes.
				mParcel.unmarshall(bytes, 0, size);
				mParcel.setDataPosition(0);
				spec.mIntent = Intent.CREATOR.createFromParcel(mParcel);
				Bundle bundle = spec.mIntent.getExtras();
				
				if (null != bundle)
					Log.i("TAG", "bundlesize=" + bundle.size());
				mParcel.recycle();
				
				return spec;
			}

			public TabCreateSpec[] newArray(int size) {
				return new TabCreateSpec[size];
			}
		};
}
