/*
 * Holds the server's answer to an order request: a return code, resource URLs, book and chapter
 * content, combo options, item info and playback state, plus the error fields inherited from
 * UniformErrorResponse. writeToParcel and cloneFromParcel move it across Android parcels and must
 * write and read fields in the same order. CREATOR builds a fresh instance and fills it through
 * cloneFromParcel. success() decides whether the result carries something usable, and
 * copyFromOrderResult copies every field from another result.
 */
package cn.zendarel.miguhui.order;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.zendarel.book.datamodule.CharpterLink;
import cn.zendarel.miguhui.common.datamodule.ComboItem;
import cn.zendarel.miguhui.common.datamodule.Item;
import cn.zendarel.miguhui.common.datamodule.RadioBookRes;
import cn.zendarel.reader.datamodule.BookContentData;

import elmero.proguard.IProguard;
import elmero.uiframe.proto.UniformErrorResponse;

public class OrderResult extends UniformErrorResponse implements Parcelable, IProguard.ProtectMembers {
    public int                  retcode;
    public String               resurl;
    public RadioBookRes[]       streamlist;
    public BookContentData      bookdata;
    public CharpterLink         charpterlink;
    public String[]             allresurls;
    public String               allratelevels;
    public int                  ratelevel;
    public String               lrc;
    public String               ordernotify;
    public Item                 iteminfo;
    public ComboItem[]          combos;
    public Item[]               recommenditems;
    public String               subsid;
    public String               videosize;
    public String               mRequestCharpterId;
    /**
     * Starts at -1 and is carried through both parceling and copying.
     */
    public long                 mPlayedOffset = -1;

    public static final Creator<OrderResult> CREATOR = new Creator<OrderResult>() {

        @Override
        public OrderResult createFromParcel(Parcel parcel) {
            OrderResult result = new OrderResult();
            result.cloneFromParcel(parcel);
            return result;
        }

        @Override
        public OrderResult[] newArray(int size) {
            return new OrderResult[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the fields written here survive a parcel round trip; iteminfo, combos, recommenditems
     * and the inherited error fields are not written, so a result rebuilt by CREATOR has them at
     * their defaults.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(retcode);
        parcel.writeString(resurl);
        parcel.writeParcelableArray(streamlist, flags);
        parcel.writeParcelable(bookdata, flags);
        parcel.writeParcelable(charpterlink, flags);
        // A leading count lets the reader size the array before reading it; null and empty arrays
        // both write only 0 and come back as null.
        if (allresurls != null && allresurls.length > 0) {
            parcel.writeInt(allresurls.length);
            parcel.writeStringArray(allresurls);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeString(allratelevels);
        parcel.writeInt(ratelevel);
        parcel.writeString(lrc);
        parcel.writeString(ordernotify);
        parcel.writeString(subsid);
        parcel.writeString(mRequestCharpterId);
        parcel.writeLong(mPlayedOffset);
        parcel.writeString(videosize);
    }

    /**
     * True only when retcode is 1 and at least one resource is present: a non-empty resurl, a
     * non-empty entry in allresurls, bookdata, or a non-empty streamlist. For example retcode 1
     * with resurl empty, allresurls holding only an empty string and null, bookdata null and
     * streamlist null gives false.
     */
    public boolean success() {
        return (retcode == 1)
                && !(TextUtils.isEmpty(resurl) && ((allresurls == null || IsEmpty(allresurls)) && (bookdata == null) && (streamlist == null || streamlist.length <= 0)));
    }

    /**
     * Treats an array as empty when it is null, has length 0, or every entry is null or empty;
     * stops at the first non-empty URL.
     */
    private boolean IsEmpty(String[] allurls) {
        if (allurls == null || allurls.length == 0)
            return true;

        boolean isEmpty=true;
        for(String url:allurls){
            if(!TextUtils.isEmpty(url))
            {
                isEmpty=false;
                break;
            }
        }
        return isEmpty;
    }

    /**
     * Copies references, so arrays and nested objects are shared with the source rather than
     * duplicated; result must be non-null.
     */
    public void copyFromOrderResult(OrderResult result) {
        this.allratelevels = result.allratelevels;
        this.allresurls = result.allresurls;
        this.streamlist = result.streamlist;
        this.bookdata = result.bookdata;
        this.charpterlink = result.charpterlink;
        this.combos = result.combos;
        this.errorCode = result.errorCode;
        this.errorMessage = result.errorMessage;
        this.iteminfo = result.iteminfo;
        this.lrc = result.lrc;
        this.mPlayedOffset = result.mPlayedOffset;
        this.mRequestCharpterId = result.mRequestCharpterId;
        this.ordernotify = result.ordernotify;
        this.ratelevel = result.ratelevel;
        this.recommenditems = result.recommenditems;
        this.resurl = result.resurl;
        this.retcode = result.retcode;
        this.subsid = result.subsid;
        this.videosize = result.videosize;

    }

    public void cloneFromParcel(Parcel parcel) {
        retcode = parcel.readInt();
        resurl = parcel.readString();
        // A null array leaves streamlist unchanged; otherwise each element is cast to RadioBookRes
        // into a new array.
        Parcelable[] resList = parcel.readParcelableArray(RadioBookRes.class.getClassLoader());
        if (resList != null) {
            streamlist = new RadioBookRes[resList.length];
            for (int i = 0; i < resList.length; i++) {
                streamlist[i] = (RadioBookRes) resList[i];
            }
        }
        bookdata = (BookContentData) parcel.readParcelable(BookContentData.class.getClassLoader());
        charpterlink = (CharpterLink) parcel.readParcelable(CharpterLink.class.getClassLoader());
        // Reads the count written by writeToParcel; with 0 the string array is not read and
        // allresurls keeps its current value.
        int len = parcel.readInt();
        if (len > 0) {
            allresurls = new String[len];
            parcel.readStringArray(allresurls);
        }
        allratelevels = parcel.readString();
        ratelevel = parcel.readInt();
        lrc = parcel.readString();
        ordernotify = parcel.readString();
        subsid = parcel.readString();
        mRequestCharpterId = parcel.readString();

        mPlayedOffset = parcel.readLong();
        videosize = parcel.readString();
    }

}
