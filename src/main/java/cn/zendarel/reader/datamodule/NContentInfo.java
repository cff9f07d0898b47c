/*
 * Holds everything known about one content item: identity and covers, reading progress, author and
 * narrator, counters, charge and order state, and series and catalog data. It also keeps lists of
 * bookmarks, volumes, chapters, series items, blocks, provider prices and magazine chapters, and
 * getBookName picks the title to show.
 */
package cn.zendarel.reader.datamodule;

import java.util.Vector;

import elmero.proguard.IProguard;

public class NContentInfo  implements IProguard.ProtectMembers {
	/**
	 * Type codes as strings, using the same numbers as the int codes in BookShelfItem.
	 */
	public static String ContentType_OnLineBook = "1";
	public static String ContentType_Cartoon = "2";
	public static String ContentType_Magazine = "4";
	public static String ContentType_ListenBook = "5";
	public static String ContentType_LocalBook = "6";
	public static String ContentType_OutLineBook = "7";
	public String contentID = null;
	public String contentName = null;
	public String localName = null;
	public String contentType = null;
	public String bigLogo = null;
	public String smallLogo = null;
	public String bookmarkID = null;
	public String chapterID = null;
	public String chapterName = null;
	/**
	 * Position is an int here, while NBookmark keeps it as a long.
	 */
	public int position = 0;
	public String authorName = null;
	public boolean isSerial = false;
	/**
	 * The constructor fills every list with an empty Vector, so callers can add or iterate without
	 * null checks.
	 */
	public Vector<NBookmark> mBookmarkList = null;
	public Vector<VolumnData> mVolumnInfoList = null;
	public Vector<NChapterInfo> mChapterInfoList = null;
	public Vector<NSerialContentInfo> mSerialContentList = null;
	public Vector<NBlock> mBlockList = null;
	public Vector<NCpPrice> mCpPriceList = null;
	public Vector<NMagazineChapterInfo> mMagazineChapterList = null;
	public String authorID = null;
	public String description = null;
	public String longDescription = null;
	public String mark = null;
	public String myMark = null;
	public int markUsersCount = 0;
	public String contentMark = null;
	public int clickValue = 0;
	public int subscriptionValue = 0;
	public int commentValue = 0;
	public int recommendedValue = 0;
	public int flowerValue = 0;
	public int favoriteValue = 0;
	public int readerValue = 0;
	public int monthlyTicketValue = 0;
	public int listenerValue = 0;
	public int totalTime = 0;
	public String speakerID = null;
	public String speaker = null;
	public boolean canDownload = false;
	public boolean canBookUpdate = false;
	public String chargeMode = null;
	public String chargeDesc = null;
	public String fascicleDesc = null;
	public String contentSize = null;
	public String wapURL = null;
	public String LastestChapter = null;
	public String chapterSize = null;
	/**
	 * Details of the newest chapter, whereas LastestChapter holds only a string; starts null.
	 */
	public NChapterInfo LastestChapterinfo;
	public int totalChapterCount = 0;
	public int serialContentCount = 0;
	public String serialID = null;
	public String serialName = null;
	public String isFinished = null;
	public String isUpdate = null;
	public String publisher = null;
	public String isbn = null;
	public String validity = null;
	public String infomation = null;
	public String count = null;
	public String SerialContentList = null;
	public String isMore = null;
	public String freeChapterSize = null;
	public boolean canMagazineUpdate = false;
	public String hasPhysicalContent = null;
	public String physicalContentID = null;
	/**
	 * A String, not the CatalogInfo type; inside this class, CatalogInfo used as a value means
	 * this field.
	 */
	public String CatalogInfo = null;
	public String catalogID = null;
	public String catalogType = null;
	/**
	 * isOrdered, containBookBar, breedID and breedName are not reset in the constructor and keep
	 * these initial values.
	 */
	public boolean isOrdered = false;
	public boolean containBookBar=false;

	/***出品方id和名字***/
	public String breedID = null;
	public String breedName = null;

	/**
	 * Falls back from contentName to localName and then to the literal "Book", so it never returns
	 * null.
	 */
	public String getBookName() {
		return contentName != null ? contentName
				: localName != null ? localName : "Book";
	}

	/**
	 * Restates the field initializers, so every instance gets the same defaults either way.
	 */
	public NContentInfo() {
		contentID = null;
		contentName = null;
		localName = null;
		contentType = null;
		bigLogo = null;
		smallLogo = null;
		bookmarkID = null;
		chapterID = null;
		chapterName = null;
		position = 0;
		authorName = null;
		isSerial = false;
		mBookmarkList = new Vector<NBookmark>();
		mVolumnInfoList = new Vector<VolumnData>();
		mChapterInfoList = new Vector<NChapterInfo>();
		mSerialContentList = new Vector<NSerialContentInfo>();
		mBlockList = new Vector<NBlock>();
		mCpPriceList = new Vector<NCpPrice>();
		mMagazineChapterList = new Vector<NMagazineChapterInfo>();
		authorID = null;
		description = null;
		longDescription = null;
		mark = null;
		myMark = null;
		markUsersCount = 0;
		contentMark = null;
		clickValue = 0;
		subscriptionValue = 0;
		commentValue = 0;
		recommendedValue = 0;
		flowerValue = 0;
		favoriteValue = 0;
		readerValue = 0;
		monthlyTicketValue = 0;
		listenerValue = 0;
		totalTime = 0;
		speakerID = null;
		speaker = null;
		canDownload = false;
		canBookUpdate = false;
		chargeMode = null;
		chargeDesc = null;
		fascicleDesc = null;
		contentSize = null;
		wapURL = null;
		LastestChapter = null;
		chapterSize = null;
		LastestChapterinfo = null;
		totalChapterCount = 0;
		serialContentCount = 0;
		serialID = null;
		serialName = null;
		isFinished = null;
		isUpdate = null;
		publisher = null;
		isbn = null;
		validity = null;
		infomation = null;
		count = null;
		SerialContentList = null;
		isMore = null;
		freeChapterSize = null;
		canMagazineUpdate = false;
		hasPhysicalContent = null;
		physicalContentID = null;
		CatalogInfo = null;
		catalogID = null;
		catalogType = null;
	}
}
