/*
 * Holds the response of an order query and moves it between Android components as a Parcelable.
 * isValid judges whether the response can be acted on, using retcode and the fields that code
 * needs. CREATOR.createFromParcel and writeToParcel must read and write the same fields in the
 * same order. Only some fields cross a parcel: channelclass, expanditem, reportflag, subid,
 * subtype, cpid, price and errormessage are never written, so a copy read back holds their
 * defaults.
 */
package cn.zendarel.miguhui.order;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.zendarel.book.datamodule.CharpterLink;
import cn.zendarel.miguhui.common.datamodule.ComboItem;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.common.datamodule.RadioBookRes;
import cn.zendarel.miguhui.order.datamodule.SaleExpandItem;
import cn.zendarel.reader.datamodule.BookContentData;

import java.util.Arrays;

import elmero.proguard.IProguard;
import elmero.uiframe.proto.UniformErrorResponse;

public class QueryOrderResult extends UniformErrorResponse  implements Parcelable, IProguard.ProtectMembers
{
    /**
     * The retcode value that isValid accepts on its own, with no other field set.
     */
    public static final int ERROR_NOTLOGGED_CODE = 3;

    /**
     * Selects the case in isValid: 0 needs order data, 1 needs resource data, and 3 needs nothing
     * else.
     */
    public int retcode;
    public String resurl;
    
	public RadioBookRes[] streamlist;
	public BookContentData bookdata;
	public CharpterLink charpterlink;

    public String[] allresurls;
    
    public String allratelevels;
    public int ratelevel;
    public Item iteminfo;
    public ComboItem[] combos;
    public String cpid;
    public String lrc;
    public Item[] recommenditems;
    public String price;
    public String ordernotify;
    
    public String channelclass;
    public SaleExpandItem expanditem;
    public int reportflag;
    public String subid;
    public String subtype;
    public String subsid;
    public String errormessage;
    public String videosize;

    /**
     * Because && binds tighter than ||, this is four alternatives: retcode 0 with a non-empty
     * iteminfo.ensureorderurl or at least one combo; retcode 1 with a resurl, at least one
     * allresurls entry or bookdata; a non-empty streamlist under any retcode; or retcode 3. For
     * example, retcode 2 with one stream is valid, while retcode 0 with only resurl is not.
     */
    public boolean isValid()
    {
        return retcode == 0 && ((iteminfo != null && ! TextUtils.isEmpty(iteminfo.ensureorderurl)) || 
                (combos != null && combos.length > 0)) ||
                retcode == 1 && (! TextUtils.isEmpty(resurl) || 
                		(allresurls != null && allresurls.length > 0) || 
                		bookdata != null) ||
                (streamlist != null && streamlist.length > 0) ||
                retcode == ERROR_NOTLOGGED_CODE;
    }

    public static final Creator<QueryOrderResult> CREATOR =
            new Creator<QueryOrderResult>()
            {
                public QueryOrderResult createFromParcel(Parcel in)
                {
                    QueryOrderResult result = new QueryOrderResult();

                    result.retcode = in.readInt();
                    result.resurl = in.readString();
                    // readParcelableArray returns a Parcelable[], so copy into the typed array
                    Parcelable[] streams = in.readParcelableArray(RadioBookRes.class.getClassLoader());
                    // A null array stays null rather than becoming an empty one.
                    result.streamlist = streams == null ? null : Arrays.copyOf(streams, streams.length, RadioBookRes[].class);
                    result.bookdata = in.readParcelable(BookContentData.class.getClassLoader());
                    result.charpterlink = in.readParcelable(CharpterLink.class.getClassLoader());
                    
                    // This is the length prefix written by writeToParcel, where 0 stands for both
                    // null and empty, so an empty allresurls comes back as null.
                    int count = in.readInt();
                    
                    if (count > 0)
                    {
                    	result.allresurls = new String[count];
                    	// The array is pre-sized to count because readStringArray fills a
                    	// caller-supplied array whose length must match the one writeStringArray
                    	// stored.
                    	in.readStringArray(result.allresurls);
                    }
                    result.allratelevels = in.readString();
                    result.ratelevel = in.readInt();
                    result.iteminfo = in.readParcelable(Item.class.getClassLoader());
                    Parcelable[] comboArray = in.readParcelableArray(ComboItem.class.getClassLoader());
                    result.combos = comboArray == null ? null : Arrays.copyOf(comboArray, comboArray.length, ComboItem[].class);
                    result.lrc = in.readString();
                    Parcelable[] recommendArray = in.readParcelableArray(Item.class.getClassLoader());
                    result.recommenditems = recommendArray == null ? null : Arrays.copyOf(recommendArray, recommendArray.length, Item[].class);
                    result.ordernotify = in.readString();
                    result.subsid = in.readString();
                    result.videosize = in.readString();

                    return result;
                }

                public QueryOrderResult[] newArray(int size)
                {
                    return new QueryOrderResult[size];
                }
            };

    public int describeContents()
    {
        return 0;
    }

    /**
     * Any field added, removed or reordered here must change in createFromParcel too, since the
     * parcel carries no field names.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(retcode);
        out.writeString(resurl);
        out.writeParcelableArray(streamlist, flags);
        out.writeParcelable(bookdata, flags);
        out.writeParcelable(charpterlink,flags);
        // The count goes first so the reader can size its array; the string array itself is
        // written only when non-empty.
        if (allresurls != null && allresurls.length > 0)
        {
        	out.writeInt(allresurls.length);
        	out.writeStringArray(allresurls);
        }
        else
        {
        	out.writeInt(0);
        }
        
        out.writeString(allratelevels);
        out.writeInt(ratelevel);
        out.writeParcelable(iteminfo, flags);
        out.writeParcelableArray(combos, flags);
        out.writeString(lrc);
        out.writeParcelableArray(recommenditems,flags);
        out.writeString(ordernotify);
        out.writeString(subsid);
        out.writeString(videosize);
    }
}
