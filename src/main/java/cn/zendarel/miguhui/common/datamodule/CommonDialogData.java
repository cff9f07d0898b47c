/*
 * Carries the texts and payload of a dialog between components as a Parcelable: a title, content,
 * two button labels, a Type code, optional live program data and sale entries. writeToParcel and
 * CREATOR must handle the fields in the same order: the four strings, then Type, then livedata,
 * then saledata. Any field added to one method must be added at the same position in the other.
 */
package cn.zendarel.miguhui.common.datamodule;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zendarel.miguhui.push.LiveProgramData;
import cn.zendarel.miguhui.push.SaleData;

import java.util.Arrays;

public class CommonDialogData implements Parcelable {
    public String title;
    public String content;
    public String negativeButtonText;
    public String positiveButtonText;
    public static final Creator<CommonDialogData> CREATOR = new Creator<CommonDialogData>() {
        
        @Override
        public CommonDialogData createFromParcel(Parcel source) {
            CommonDialogData data = new CommonDialogData();
            data.title = source.readString();
            data.content = source.readString();
            data.negativeButtonText = source.readString();
            data.positiveButtonText = source.readString();
            data.Type = source.readInt();
            // readParcelable returns null when null was written, so livedata may be null after
            // reading.
            data.livedata = source.readParcelable(LiveProgramData.class.getClassLoader());
            // readParcelableArray returns a Parcelable[], which is copied into a SaleData[] when
            // present; otherwise saledata stays null.
            Parcelable[] saledata = source.readParcelableArray(SaleData.class.getClassLoader());
            if (saledata != null) {
                data.saledata = Arrays.copyOf(saledata, saledata.length, SaleData[].class);
            }
            System.out.println("hello");
            return data;
        }
        
        @Override
        public CommonDialogData[] newArray(int size) {
            return new CommonDialogData[size];
        }
    };
    public int Type;
    public LiveProgramData livedata;
    public static int TYPE_SUBSCRIBCONFLICT = 2;
    public static int TYPE_SUBSCRIBNOTIFY = 3;
    
    public SaleData[] saledata;
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(negativeButtonText);
        dest.writeString(positiveButtonText);
        dest.writeInt(Type);
        dest.writeParcelable(livedata, flags);
        // The order of these writes must match createFromParcel; changing one method means
        // changing the other.
        dest.writeParcelableArray(saledata, flags);
    }
    
    
}
