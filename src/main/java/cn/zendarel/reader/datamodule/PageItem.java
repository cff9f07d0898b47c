/*
 * A page record (order, character count, offset and text) that can be passed between Android
 * components through a Parcel.
 */
package cn.zendarel.reader.datamodule;

import android.os.Parcel;
import android.os.Parcelable;

import elmero.proguard.IProguard;

public class PageItem implements Parcelable ,IProguard.ProtectMembers
{
    public String order = "0";
    
    public long count;
    
    public long offset;
    
    public String pagecontent = "";
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // A Parcel carries no field names, so createFromParcel must read these four values in
        // exactly this order: order, offset, count, pagecontent.
        dest.writeString(order);
        dest.writeLong(offset);
        dest.writeLong(count);
        dest.writeString(pagecontent);
        
    }
    
    /**
     * Raw Creator: createFromParcel returns Object, while newArray still builds a typed PageItem
     * array.
     */
    public static final Parcelable.Creator<PageItem> CREATOR = new Parcelable.Creator()
    {
        
        @Override
        public Object createFromParcel(Parcel p)
        {
            PageItem item = new PageItem();
            item.order = p.readString();
            item.offset = p.readLong();
            item.count = p.readLong();
            item.pagecontent = p.readString();
            return item;
        }
        
        @Override
        public Object[] newArray(int size)
        {
            return new PageItem[size];
        }
    };
}
