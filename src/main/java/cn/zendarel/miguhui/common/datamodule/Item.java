/*
 * Models one content entry (app, game, song, book, video, live program and others) as public
 * fields and passes it between Android components as a Parcelable. A Parcel carries no field
 * names, so writeToParcel and CREATOR.createFromParcel must handle the same fields in the same
 * order and with the same types; a new field has to be added to both, and to writeObject, which
 * copies every field from another Item. equals and hashCode look only at contentid, name, orderurl
 * and appuid, so items that differ elsewhere still count as equal. toString, isApp, isValidType
 * and isNull read the fields without changing them.
 */
package cn.zendarel.miguhui.common.datamodule;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.lang.reflect.Field;

import elmero.proguard.IProguard;

public class Item implements Parcelable, IProguard.ProtectMembers {
	private static final boolean DBG = true;
	// 应用
	public static final int TYPE_APP = 1;
	// 游戏
	public static final int TYPE_GAME = 2;
	// 歌曲
	public static final int TYPE_MUSIC_SONG = 3;
	// 专辑
	public static final int TYPE_MUSIC_ALBUM = 4;
	// 图书
	public static final int TYPE_BOOK = 5;
	// 视频
	public static final int TYPE_VIDEO = 6;
	// 卡通
	public static final int TYPE_CARTOON = 7;
	// 漫画
	public static final int TYPE_COMIC = 8;
	// 广告列表的分类
	public static final int TYPE_ADVERT = 9;
	// 直播列表
	public static final int TYPE_LIVE = 10;

	// 歌单列表
	public static final int TYPE_SONGMENU = 11;
	public static final int TYPE_AUDIO_BOOK = 12;
	// 直播节目
	public static final int TYPE_LIVEPROGRAM = 13;
	public static final int TYPE_INFORMATION = 14;

	public static final int PAY_BY_CHARPTER = 0;
	public static final int PAY_BY_BOOK = 1;
	public static final int PAY_BY_PACKAGE = 2;

	/**
	 * One of the four fields that decide equals and hashCode, together with name, orderurl and
	 * appuid.
	 */
	public String contentid;
	public String gcid;
	public String charpterid;
	public String name;
	public String namecolor;
	public String slogan;
	public String slogan2;
	public String slogancolor;
	public String iconurl;
	public String markcolor;
	public String marktext;
	/**
	 * 内容类型
	 * 
	 * @see #TYPE_APP
	 * @see #TYPE_GAME
	 * @see #TYPE_BOOK
	 * 
	 */
	public int type;
	public String category;
	/** 价格 **/
	public float price = -1;
	/** 原价 **/
	public float origprice = -1;
	/** 计价方式 0 按章计费 1 按本计费 2 按套计费 **/
	public int pricemode;
	public int billtype;
	/** 评分 **/
	public int grade;
	/** 大小 **/
	public long datasize;
	/** 评论数 **/
	public int commentcount;
	public String appuid;
	public int version;
	public String versionname;
	public String detailurl;
	public String orderurl;
	public String downurl;
	public String ensureorderurl;
	/** 作者 **/
	public String author;
	public String count;
	/** 已关注 **/
	public String interested;
	/** 杀毒评级 */
	public boolean antiviruslegion;
	/** 官方 **/
	public boolean official;
	/** 完结 **/
	public boolean isfinished;
	/** 杜比音效 **/
	public boolean supportdoby;
	/** 320无损 **/
	public boolean support320k;
	/** 超品 **/
	public boolean supportbest;
	/** 是否可播放 **/
	public boolean canplay;
	/** 更新时间 **/
	public String lastupdate;
	/**
	 * 集数
	 */
	public int totalcount;
	/** 是否播放音乐 **/
	public boolean isPlayMusic = false;
	/** 是否显示订购提示 **/
	public boolean showOrderToast = true;
	/** 卡通清晰度 **/
	public int carttonClarity = 0;
	/** 卡通是否自动播放 **/
	public boolean isAutoPlay = false;

	public String anchor;//主播名称
	public long playbegintime;
	public long playendtime;
	public String saleorderurl;

	

	/**
	 * Builds a debug string by reflection: getFields returns only public fields, static ones
	 * included, so the TYPE_, PAY_BY_ and CREATOR constants are printed while the private DBG is
	 * not, in whatever order reflection gives.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		Field[] fields = getClass().getFields();
		sb.append("AppInfo{");
		for (int i = 0; i < fields.length; i++) {
			// A field that throws IllegalAccessException is skipped with no trace in the output.
			try {
				sb.append(fields[i].getName()).append("=")
						.append(fields[i].get(this)).append(",");
				// Breaks the line after every fifth field: at i = 4, (4 + 1) % 5 == 0, so the
				// newline follows the fifth entry, then the tenth, and so on.
				if ((i + 1) % 5 == 0) {
					sb.append("\n");
				}
			} catch (IllegalAccessException e) {
			}
		}
		sb.append("}//end Item");
		return sb.toString();
	}

	/**
	 * Counts games as apps: true for type 1 (TYPE_APP) or 2 (TYPE_GAME) and false for every other
	 * code.
	 */
	public boolean isApp() {
		return type == TYPE_APP || type == TYPE_GAME;
	}

	/**
	 * Accepts only codes 1 through 9, TYPE_APP up to TYPE_ADVERT; TYPE_LIVE (10), TYPE_INFORMATION
	 * (14) and the default 0 of a new Item all give false.
	 */
	public boolean isValidType() {
		return type >= TYPE_APP && type <= TYPE_ADVERT;
	}

	/**
	 * True only when every listed string is null or empty; numbers, booleans and the strings gcid,
	 * charpterid, namecolor, downurl, lastupdate, anchor and saleorderurl are not checked, so an
	 * item holding only a downurl still counts as null.
	 */
	public boolean isNull() {
		return TextUtils.isEmpty(contentid) && TextUtils.isEmpty(name)
				&& TextUtils.isEmpty(slogan) && TextUtils.isEmpty(slogan2)
				&& TextUtils.isEmpty(slogancolor) && TextUtils.isEmpty(iconurl)
				&& TextUtils.isEmpty(marktext) && TextUtils.isEmpty(markcolor)
				&& TextUtils.isEmpty(category) && TextUtils.isEmpty(appuid)
				 && TextUtils.isEmpty(versionname)
				&& TextUtils.isEmpty(detailurl) && TextUtils.isEmpty(orderurl)
				&& TextUtils.isEmpty(ensureorderurl)
				&& TextUtils.isEmpty(author) && TextUtils.isEmpty(count)
				&& TextUtils.isEmpty(interested);
	}


	/**
	 * Null matches only null, and the exact getClass test means an Item never equals an instance
	 * of a subclass, even when the four fields match.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Item other = (Item) obj;
		// Null and an empty string differ here, while writeToParcel turns null into "", so an item
		// with a null contentid does not equal its own copy read back from a Parcel.
		if (contentid == null) {
			if (other.contentid != null) {
				return false;
			}
		} else if (!contentid.equals(other.contentid)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (orderurl == null) {
			if (other.orderurl != null) {
				return false;
			}
		} else if (!orderurl.equals(other.orderurl)) {
			return false;
		}
		if (appuid == null) {
			if (other.appuid != null) {
				return false;
			}
		} else if (!appuid.equals(other.appuid)) {
			return false;
		}
		return true;
	}

	
	/**
	 * Uses the same four fields as equals, so equal items get equal hashes; a null field adds 0,
	 * so an item with all four null hashes to 31^4 = 923521.
	 */
	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + (contentid == null ? 0 : contentid.hashCode());
		result = 31 * result + (name == null ? 0 : name.hashCode());
		result = 31 * result + (orderurl == null ? 0 : orderurl.hashCode());
		result = 31 * result + (appuid == null ? 0 : appuid.hashCode());
		return result;
	}

	/**
	 * Overwrites this item's fields with those of another Item, sharing its string references; a
	 * null or non-Item argument leaves this item unchanged.
	 */
	public void writeObject(Object o) {
		if (o != null && o instanceof Item) {
			Item other = (Item) o;
			contentid = other.contentid;
			gcid = other.gcid;
			charpterid = other.charpterid;
			name = other.name;
			namecolor = other.namecolor;
			slogan = other.slogan;
			slogan2 = other.slogan2;
			slogancolor = other.slogancolor;
			iconurl = other.iconurl;
			marktext = other.marktext;
			markcolor = other.markcolor;
			type = other.type;
			category = other.category;
			price = other.price;
			origprice = other.origprice;
			pricemode = other.pricemode;
			billtype = other.billtype;
			grade = other.grade;
			datasize = other.datasize;
			commentcount = other.commentcount;
			appuid = other.appuid;
			version = other.version;
			versionname = other.versionname;
			detailurl = other.detailurl;
			orderurl = other.orderurl;
			downurl = other.downurl;
			ensureorderurl = other.ensureorderurl;
			author = other.author;
			count = other.count;
			interested = other.interested;
			antiviruslegion = other.antiviruslegion;
			official = other.official;
			isfinished = other.isfinished;
			supportdoby = other.supportdoby;
			support320k = other.support320k;
			supportbest = other.supportbest;
			canplay = other.canplay;
			lastupdate = other.lastupdate;
			totalcount = other.totalcount;
			isPlayMusic = other.isPlayMusic;
			showOrderToast = other.showOrderToast;
			carttonClarity = other.carttonClarity;
			isAutoPlay = other.isAutoPlay;
			anchor=other.anchor;
			playbegintime=other.playbegintime;
			playendtime=other.playendtime;
			saleorderurl=other.saleorderurl;
		}
	}

	/**
	 * Reads values back in exactly the order and types writeToParcel wrote them; one mismatch
	 * would shift every later read onto the wrong field.
	 */
	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		public Item createFromParcel(Parcel in) {
			Item item = new Item();
			item.contentid = in.readString();
			item.gcid = in.readString();
			item.charpterid = in.readString();
			item.name = in.readString();
			item.namecolor = in.readString();
			item.slogan = in.readString();
			item.slogan2 = in.readString();
			item.slogancolor = in.readString();
			item.iconurl = in.readString();
			item.marktext = in.readString();
			item.markcolor = in.readString();
			item.type = in.readInt();
			item.category = in.readString();
			item.price = in.readFloat();
			item.origprice = in.readFloat();
			item.pricemode = in.readInt();
			item.billtype = in.readInt();
			item.grade = in.readInt();
			item.datasize = in.readLong();
			item.commentcount = in.readInt();
			item.appuid = in.readString();
			item.version = in.readInt();
			item.versionname = in.readString();
			item.detailurl = in.readString();
			item.orderurl = in.readString();
			item.downurl = in.readString();
			item.ensureorderurl = in.readString();
			item.author = in.readString();
			item.count = in.readString();
			item.interested = in.readString();
			// Booleans travel as a byte value, 1 for true and 0 for false; any nonzero value reads
			// back as true.
			item.antiviruslegion = in.readByte() != 0;
			item.official = in.readByte() != 0;
			item.isfinished = in.readByte() != 0;
			item.supportdoby = in.readByte() != 0;
			item.support320k = in.readByte() != 0;
			item.supportbest = in.readByte() != 0;
			item.canplay = in.readByte() != 0;
			item.lastupdate = in.readString();
			item.totalcount = in.readInt();
			item.isPlayMusic = in.readByte() != 0;
			item.showOrderToast = in.readByte() != 0;
			item.carttonClarity = in.readInt();
			item.isAutoPlay = in.readByte() != 0;
			item.anchor=in.readString();
			item.playbegintime=in.readLong();
			item.playendtime=in.readLong();
			item.saleorderurl=in.readString();
			return item;
		}

		public Item[] newArray(int size) {
			return new Item[size];
		}

	};

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Null strings are written as "", so after a round trip these fields come back empty
		// rather than null; isNull treats both the same.
		out.writeString(contentid== null ? "" : contentid);
		out.writeString(gcid== null ? "" : gcid);
		out.writeString(charpterid== null ? "" : charpterid);
		out.writeString(name== null ? "" : name);
		out.writeString(namecolor== null ? "" : namecolor);
		out.writeString(slogan== null ? "" : slogan);
		out.writeString(slogan2== null ? "" : slogan2);
		out.writeString(slogancolor== null ? "" : slogancolor);
		out.writeString(iconurl== null ? "" : iconurl);
		out.writeString(marktext== null ? "" : marktext);
		out.writeString(markcolor== null ? "" : markcolor);
		out.writeInt(type);
		out.writeString(category== null ? "" : category);
		out.writeFloat(price);
		out.writeFloat(origprice);
		out.writeInt(pricemode);
		out.writeInt(billtype);
		out.writeInt(grade);
		out.writeLong(datasize);
		out.writeInt(commentcount);
		out.writeString(appuid== null ? "" : appuid);
		out.writeInt(version);
		out.writeString(versionname== null ? "" : versionname);
		out.writeString(detailurl== null ? "" : detailurl);
		out.writeString(orderurl== null ? "" : orderurl);
		out.writeString(downurl== null ? "" : downurl);
		out.writeString(ensureorderurl== null ? "" : ensureorderurl);
		out.writeString(author== null ? "" : author);
		out.writeString(count== null ? "" : count);
		out.writeString(interested== null ? "" : interested);
		out.writeByte((byte) (antiviruslegion ? 1 : 0));
		out.writeByte((byte) (official ? 1 : 0));
		out.writeByte((byte) (isfinished ? 1 : 0));
		out.writeByte((byte) (supportdoby ? 1 : 0));
		out.writeByte((byte) (support320k ? 1 : 0));
		out.writeByte((byte) (supportbest ? 1 : 0));
		out.writeByte((byte) (canplay ? 1 : 0));
		out.writeString(lastupdate== null ? "" : lastupdate);
		out.writeInt(totalcount);
		out.writeByte((byte) (isPlayMusic ? 1 : 0));
		out.writeByte((byte) (showOrderToast ? 1 : 0));
		out.writeInt(carttonClarity);
		out.writeByte((byte) (isAutoPlay ? 1 : 0));
		out.writeString(anchor== null ? "" : anchor);
		out.writeLong(playbegintime);
		out.writeLong(playendtime);
		// saleorderurl skips the null-to-empty step, so a null here reads back as null.
		out.writeString(saleorderurl);
	}

}
