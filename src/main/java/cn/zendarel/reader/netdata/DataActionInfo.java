/*
 * Carries one network request description (URL, header list, optional body and a type code) and
 * flattens it into a Parcel and back, so it can pass between Android components. writeToParcel
 * writes the URL, the body, the type, the header count and then each name and value pair. CREATOR
 * reads them back in that same order and rebuilds each header as a BasicHeader.
 */
package cn.zendarel.reader.netdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import elmero.proguard.IProguard;

public class DataActionInfo implements Parcelable, IProguard.ProtectMembers{
	public String mUrl;
	/**
	 * The constructor sets this to an empty vector, so writeToParcel can call size() on a freshly
	 * built instance.
	 */
	public Vector<Header> mHeaderlist;
	public String postData;
	/**
	 * The bookmark builder in DataActionManager sets this to 1 together with postData; every other
	 * builder there leaves it at 0.
	 */
	public int type;
	public DataActionInfo() {
		mHeaderlist=new Vector<Header>();
		postData=null;
		type=0;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mUrl);
		dest.writeString(postData);
		dest.writeInt(type);
		int headerSize=mHeaderlist.size();
		// The count goes before the pairs so createFromParcel knows how many reads to make; two
		// headers give 2 followed by four strings.
		dest.writeInt(headerSize);
		int i=0;
		for(i=0;i<mHeaderlist.size();i++){
			dest.writeString(mHeaderlist.elementAt(i).getName());
			dest.writeString(mHeaderlist.elementAt(i).getValue());
		}
	}
	public static final Parcelable.Creator<DataActionInfo> CREATOR = new Parcelable.Creator()
    {
        public Object createFromParcel(Parcel source)
        {
        	DataActionInfo info= new DataActionInfo();
        	info.mUrl=source.readString();
        	info.postData=source.readString();
        	info.type=source.readInt();
        	info.mHeaderlist=new Vector<Header>();
        	
        	int headerSize=source.readInt();
        	int i=0;
            for( i=0;i<headerSize;i++){
            	// Java evaluates arguments left to right, so the first string read becomes the
            	// name and the second the value, matching the write order.
            	BasicHeader header = new BasicHeader(source.readString(),source.readString());
            	info.mHeaderlist.add(header);
            }
            return info;
        }

        public Object[] newArray(int size)
        {
            return new DataActionInfo[size];
        }
    };
}
