/*
 * Carries one book's listing and summary data between screens. writeToParcel and CREATOR are a
 * pair that must write and read the same 24 values in the same order. Fields outside that list,
 * such as anchorid, marktext, markcolor, authorid, discount, activityentry and lastupdatevolumn,
 * come back as null or their Java defaults after a trip through a Parcel. equals judges sameness
 * on a fixed set of ten fields and ignores contentid. The static int codes form several groups
 * that reuse 0 and 1, so a value alone does not say which group it belongs to.
 */
package cn.zendarel.book.datamodule;

import android.os.Parcel;
import android.os.Parcelable;

import cn.zendarel.miguhui.detail.datamodule.ActivityEntry;
import cn.zendarel.miguhui.home.datamodule.DiscountItem;

import elmero.proguard.IProguard;
import elmero.uiframe.proto.ShareInfo;
import elmero.util.CompareUtil;

/**
 * 书籍包含基本信息和简介
 *
 */
public class BookInfo implements Parcelable, IProguard.ProtectMembers {

    /**
     * 书籍id
     */
    public String contentid;
    /**
     * 类型
     */
    public int type;
    /**
     * 朗读者id
     */
    public String anchorid;
    /**
     * 朗读者名字
     */
    public String anchorname;
    /**
     * 朗读者费率
     */
    public String amount = "";
    /**
     * Mall类型
     */
    public static final int malltype = 0;
    /**
     * 组件型(新版)
     */
    public static final int mnewtype = 1;
    /**
     * 组件型(旧版)
     */
    public static final int moldtype = 2;
    /**
     * subject类型
     */
    public static final int subjecttype = 0;
    /**
     * 组件型
     */
    public static final int bookactivitytype = 1;
    /**
     * 有声书
     */
    public static final int AUDIO_BOOK_TYPE = 1;
    /**
     * logo
     */
    public String logourl = "";
    /**
     * 作品名字
     */
    public String contentname = "";
    /**
     * 作者
     */
    public String authornname = "";
    /**
     * 标签自定义名片
     */
    public String marktext;
    /**
     * 自定义标签颜色
     */
    public String markcolor;
    
    /**
     * 简介
     */
    public String description = "";
    /**
     * 阅读量(PageView)
     */
    public int readervalue;

    /**
     * 价格(<0显示为"免费")
     */
    public float price = -1.0f;

    /**
     * 计费方式 0免费 1包月 2包年 3部 ...(与服务器同步)
     */
    public int pricemode;

    /**
     * 本书是否可下载
     */
    public boolean candownload;
    /**
     * 是否连载
     */
    public boolean isserial;
    /**
     * 书籍分类名称
     */
    public String categoryname;
    /**
     * 书籍分类URL
     */
    public String categoryurl = "";
    /**
     * 更新标志
     */
    public boolean isupdate;
    /**
     * 书籍更新数量
     */
    public int count = 0;
    /**
     * 书籍更新章节数
     */
    public long upcount = 0;
    /**
     * 作者url
     */
    public String authorurl;
    /**
     * 作者id
     */
    public String authorid;
    /**
     * 组件
     */
    public DiscountItem[] discount;
    /**
     * //是否完结
     */
    public boolean isfinished;
    /**
     * 获取章节列表参数
     */
    public int totalchaptercount;
    /**
     * 评分
     */
    public int grade = 0;
    /**
     * //订购URL
     */
    public String orderurl;
    /**
     * 分享需要的参数
     */
    public ShareInfo shareinfo;
    /**
     * 活动组件
     */
    public ActivityEntry[] activityentry;
    /**
     * Written out in full because this package has its own VolumnData class. This field uses the
     * reader package's type and is not parceled.
     */
    public cn.zendarel.reader.datamodule.VolumnData lastupdatevolumn;
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is the wire format, and createFromParcel reads in the same sequence. A
		// new field must be added at the same position on both sides.
		dest.writeString(contentname);
		dest.writeString(authornname);
		dest.writeString(description);
		dest.writeString(categoryname);
		dest.writeString(categoryurl);
		dest.writeString(authorurl);
		dest.writeString(logourl);
		dest.writeInt(readervalue);
		dest.writeInt(grade);
		dest.writeFloat(price);
		dest.writeInt(pricemode);
		// Each of the four flags is written as 1 or 0, and the reader treats any nonzero int as
		// true.
		dest.writeInt(candownload ? 1 : 0);
		dest.writeInt(isserial ? 1 : 0);
		dest.writeInt(isfinished ? 1 : 0);
		dest.writeInt(isupdate ? 1 : 0);
		dest.writeInt(count);
		dest.writeLong(upcount);
		dest.writeInt(totalchaptercount);
		dest.writeString(orderurl);
		// shareinfo is nested as its own Parcelable; a null value is recorded as null, so the
		// reader gets null back.
		dest.writeParcelable(shareinfo, flags);
		dest.writeString(contentid);
		dest.writeInt(type);
		dest.writeString(anchorname);
		dest.writeString(amount);
	}

	public static final Parcelable.Creator<BookInfo> CREATOR = new Parcelable.Creator<BookInfo>() {

		@Override
		public BookInfo createFromParcel(Parcel source) {
			BookInfo mbookInfo = new BookInfo();
			mbookInfo.contentname = source.readString();
			mbookInfo.authornname = source.readString();
			mbookInfo.description = source.readString();
			mbookInfo.categoryname = source.readString();
			mbookInfo.categoryurl = source.readString();
			mbookInfo.authorurl = source.readString();
			mbookInfo.logourl = source.readString();
			mbookInfo.readervalue = source.readInt();
			mbookInfo.grade = source.readInt();
			mbookInfo.price = source.readFloat();
			mbookInfo.pricemode = source.readInt();
			// Nonzero means true, matching the 1 or 0 written for each flag.
			mbookInfo.candownload = (source.readInt() != 0);
			mbookInfo.isserial = (source.readInt() != 0);
			mbookInfo.isfinished = (source.readInt() != 0);
			mbookInfo.isupdate = (source.readInt() != 0);
			mbookInfo.count = source.readInt();
			mbookInfo.upcount = source.readLong();
			mbookInfo.totalchaptercount = source.readInt();
			mbookInfo.orderurl = source.readString();
			// The ShareInfo class loader lets the Parcel find the nested object's class. This read
			// must sit between orderurl and contentid to match the writer.
			mbookInfo.shareinfo = source.readParcelable(ShareInfo.class
					.getClassLoader());
			mbookInfo.contentid = source.readString();
			mbookInfo.type = source.readInt();
			mbookInfo.anchorname = source.readString();
			mbookInfo.amount = source.readString();

			return mbookInfo;
		}

		@Override
		public BookInfo[] newArray(int size) {
			return new BookInfo[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		BookInfo mbookInfo;
		// The same reference is equal; null, or any other runtime class including a subclass, is
		// not.
		if (this == o) {
			return true;
		} else if (o == null || !getClass().equals(o.getClass())) {
			return false;
		} else {
			mbookInfo = (BookInfo) o;
		}

		// Sameness rests on name, logo, category link, finished flag, description, price, the two
		// update counts, type and reader name, so two books with different contentid but these
		// values equal compare as equal. Price uses float ==, so -1.0f matches -1.0f, but a NaN
		// price never matches, not even itself.
		return (CompareUtil.compareString(contentname, mbookInfo.contentname)
				&& CompareUtil.compareString(logourl, mbookInfo.logourl)
				&& CompareUtil.compareString(categoryurl, mbookInfo.categoryurl)
				&& isfinished == mbookInfo.isfinished
				&& CompareUtil.compareString(description,
						mbookInfo.description)
				&& price == mbookInfo.price && count == mbookInfo.count
				&& upcount == mbookInfo.upcount && type == mbookInfo.type
				&& CompareUtil.compareString(anchorname, mbookInfo.anchorname));
	}

}
