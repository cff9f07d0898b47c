/*
 * Carries one chapter of book content between components as a Parcelable and converts it into the
 * reader's own chapter model. writeToParcel and the private Parcel constructor must handle the
 * fields in exactly the same order, with a flag byte ahead of the optional page array.
 * transformData copies the scalar fields and adds previous and next chapter links only when their
 * order URLs are present. It also turns each page item into page information with a numeric order.
 */
package cn.zendarel.reader.datamodule;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import elmero.proguard.IProguard;

public class BookContentData implements Parcelable,
        IProguard.ProtectMembers {
    public static final int TYPE_FREE = 0;
    public static final int TYPE_NOFREE = 1;

    public String chapterID = "";// 章节ID
    public String chapterName = "";// 章节名称
    public int type;
    public int orderNum;
    public String fascicleID = "";
    public long totalCount;
    public int totalPage;
    public String pageContent = "";
    public PageItem pages[];
    public String nextcharpterid = "";//下一章节的Id
    public String nextorderurl = "";//下载下一章节的信息
    public String precharpterid = "";//前一章节的Id
    public String preorderurl = "";//下载前一章节的信息

    public BookContentData() {
    }

    private BookContentData(Parcel source) {
        // Reads must follow writeToParcel field for field; a reordered or missing read shifts
        // every later value into the wrong field.
        chapterID = source.readString();
        chapterName = source.readString();
        type = source.readInt();
        orderNum = source.readInt();
        fascicleID = source.readString();
        totalCount = source.readLong();
        totalPage = source.readInt();
        pageContent = source.readString();
        nextcharpterid = source.readString();
        nextorderurl = source.readString();
        precharpterid = source.readString();
        preorderurl = source.readString();

		/* distinguish between non-empty array or writeParcelableArray writes null arrays */
        if (source.readByte() != 0) {
            // Only reached when the writer set the flag to 1. A flag of 0 leaves pages null, so an
            // empty array that was written out comes back as null.
            Parcelable[] parcels = source.readParcelableArray(PageItem.class.getClassLoader());
            pages = new PageItem[parcels.length];
            for (int i = 0; i < parcels.length; i++) {
                // The array is read as generic Parcelables and cast element by element, because
                // the returned array cannot be cast to PageItem[] as a whole.
                pages[i] = (PageItem) parcels[i];
            }
        }
    }

    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chapterID);
        dest.writeString(chapterName);
        dest.writeInt(type);
        dest.writeInt(orderNum);
        dest.writeString(fascicleID);
        dest.writeLong(totalCount);
        dest.writeInt(totalPage);
        dest.writeString(pageContent);
        dest.writeString(nextcharpterid);
        dest.writeString(nextorderurl);
        dest.writeString(precharpterid);
        dest.writeString(preorderurl);


		/* distinguish between non-empty array or writeParcelableArray writes null arrays */
        if (pages != null && pages.length > 0) {
            dest.writeByte((byte) 1);
            dest.writeParcelableArray(pages, flags);
        } else {
            dest.writeByte((byte) 0);
        }
    }

    // 创建对象用到的对象
    public static final Parcelable.Creator<BookContentData> CREATOR = new Parcelable.Creator() {
        public BookContentData createFromParcel(Parcel source) {
            return new BookContentData(source);
        }

        public BookContentData[] newArray(int size) {
            return new BookContentData[size];
        }
    };

    /*
     * 作用：将从服务器get到的java对象转换成reader自定义的java对象
     */
    public NetGetChapterInfo transformData() {
        NetGetChapterInfo out = new NetGetChapterInfo();
        out.chapterID = chapterID;
        out.chapterName = chapterName;
        out.type = type;
        out.content = pageContent;
        out.fascicleID = fascicleID;
        // totalCount is a long narrowed to int, so values beyond the int range wrap around.
        out.totalCount = (int) totalCount;
        out.totalPage = totalPage;
        out.orderNum = orderNum;
        // A neighbour link is created only when its order URL is non-empty. The chapter id is
        // copied as it is, even when it is empty.
        if (!TextUtils.isEmpty(preorderurl)) {
            NChapterInfo preChapter = new NChapterInfo();
            preChapter.chapterID = precharpterid;
            preChapter.orderurl = preorderurl;
            out.PrevChapter = preChapter;
        }

        if (!TextUtils.isEmpty(nextorderurl)) {
            NChapterInfo nextChapter = new NChapterInfo();
            nextChapter.chapterID = nextcharpterid;
            nextChapter.orderurl = nextorderurl;
            out.NextChapter = nextChapter;
        }
        // Page entries are appended to out.PageList in the same order as the array.
        if (pages != null && pages.length > 0) {
            for (PageItem page : pages) {
                PageInformation info = new PageInformation();
                info.count = page.count;
                info.offset = page.offset;
                int order = 0;
                try {
                    // For example, 12 parses to 12, while a null or non-numeric order such as p12
                    // lands in the catch below.
                    order = Integer.parseInt(page.order);
                } catch (Exception e) {
                    // unparsable order falls back to 0
                }
                info.order = order;
                out.PageList.add(info);
            }
        }
        return out;
    }
}
