/*
 * A book's reading record that can be copied or moved between Android components in three ways.
 * clone copies it field by field. writeToParcel and createFromParcel carry it through a Parcel in
 * a fixed field order. fromIntent rebuilds it from Intent extras whose keys match field names,
 * using reflection. isOnlineBook works out the online state from the download and local flags.
 */
package cn.zendarel.reader.datamodule;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import elmero.proguard.IProguard;

/**
 * 
 * 书籍读取记录，其中包含基础数据，比如图书名称，作者名等基本信息；书籍阅读信息，比如，当前阅读的章，页，字等
 * 以及图书阅读记录在数据库的读取有效信息
 */
public class ReadChapter implements Parcelable, IProguard.ProtectMembers {
    
    public String mBookName = "";
    
    public String mLocalBookName = "";
    
    public float bookzie = 0.0f;
    
    /**
     * Defaults to the online-book content type defined in NContentInfo.
     */
    public String mContentType = NContentInfo.ContentType_OnLineBook;
    
    public String mContentId = "";
    
    public String mChapterId = "";
    
    public String mChapterName = "";
    
    public String mChapterPath;
    
    public String mAutorName = "";
    
    public String mLogoUrl = "";
    
    public boolean isread;
    
    public boolean isOrder;
    
    public boolean isCollect;
    
    public boolean isDownLoad;
    
    public boolean isLocal;
    
    public long time;
    
    public int chapterOrder = 0;
    
    public boolean isSelect;
    
    public int mPageOrder = -100;
    
    public long mPostion = 0;
    
    public String path = "";
    
    /**
     * 离线时，章节位于文件中的偏移地址
     */
    public long mOffset = 0;
    
    public boolean mIsNew = true;
    
    public boolean mHaveUpdate;
    
    public boolean mIsRecom;
    
    public boolean mIsLocalRecom;
    
    public boolean mIsFree = false;
    
    public String mText = "";
    
    public String mOrderUrl = "";
    
    public String mUserid = "";
    
    public ReadChapter() {
    }
    
    @Override
    public ReadChapter clone() {
        // Builds a new instance and copies each of the 30 instance fields by assignment rather
        // than through super.clone. A field added to the class must be added here too, or copies
        // will silently keep its default value.
        ReadChapter chapter = new ReadChapter();
        chapter.bookzie = bookzie;
        chapter.mLocalBookName = mLocalBookName;
        chapter.mContentType = mContentType;
        chapter.mChapterPath = mChapterPath;
        chapter.chapterOrder = chapterOrder;
        chapter.isCollect = isCollect;
        chapter.isDownLoad = isDownLoad;
        chapter.isLocal = isLocal;
        chapter.isOrder = isOrder;
        chapter.isread = isread;
        chapter.isSelect = isSelect;
        chapter.mAutorName = mAutorName;
        chapter.mBookName = mBookName;
        chapter.mChapterId = mChapterId;
        chapter.mChapterName = mChapterName;
        chapter.mContentId = mContentId;
        chapter.mHaveUpdate = mHaveUpdate;
        chapter.mIsFree = mIsFree;
        chapter.mIsLocalRecom = mIsLocalRecom;
        chapter.mIsNew = mIsNew;
        chapter.mIsRecom = mIsRecom;
        chapter.mLogoUrl = mLogoUrl;
        chapter.mOffset = mOffset;
        chapter.mPageOrder = mPageOrder;
        chapter.mPostion = mPostion;
        chapter.mText = mText;
        chapter.path = path;
        chapter.time = time;
        chapter.mOrderUrl = mOrderUrl;
        chapter.mUserid = mUserid;
        return chapter;
    }
    
    
    /**
     * Fills this instance from a Parcel and is used by CREATOR. The read order must match
     * writeToParcel exactly, since a Parcel is read by position.
     */
    public void createFromParcel(Parcel p) {
        mBookName = p.readString();
        mLocalBookName = p.readString();
        mContentId = p.readString();
        mChapterId = p.readString();
        mChapterName = p.readString();
        mAutorName = p.readString();
        mLogoUrl = p.readString();
        mPageOrder = p.readInt();
        mPostion = p.readLong();
        mContentType = p.readString();
        path = p.readString();
        bookzie = p.readFloat();
        // Booleans travel as ints; only 1 reads back as true, and any other value gives false.
        isread = p.readInt() == 1;
        isOrder = p.readInt() == 1;
        isCollect = p.readInt() == 1;
        isDownLoad = p.readInt() == 1;
        isLocal = p.readInt() == 1;
        time = p.readLong();
        chapterOrder = p.readInt();
        isSelect = p.readInt() == 1;
        mOffset = p.readLong();
        mIsNew = p.readInt() == 1;
        mIsRecom = p.readInt() == 1;
        mIsLocalRecom = p.readInt() == 1;
        mIsFree = p.readInt() == 1;
        mHaveUpdate = p.readInt() == 1;
        mText = p.readString();
        mChapterPath = p.readString();
        mOrderUrl = p.readString();
        mUserid = p.readString();
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBookName);
        dest.writeString(mLocalBookName);
        dest.writeString(mContentId);
        dest.writeString(mChapterId);
        dest.writeString(mChapterName);
        dest.writeString(mAutorName);
        dest.writeString(mLogoUrl);
        dest.writeInt(mPageOrder);
        dest.writeLong(mPostion);
        dest.writeString(mContentType);
        dest.writeString(path);
        dest.writeFloat(bookzie);
        // Each boolean is written as 1 or 0 to match the int reads in createFromParcel.
        dest.writeInt(isread ? 1 : 0);
        dest.writeInt(isOrder ? 1 : 0);
        dest.writeInt(isCollect ? 1 : 0);
        dest.writeInt(isDownLoad ? 1 : 0);
        dest.writeInt(isLocal ? 1 : 0);
        dest.writeLong(time);
        dest.writeInt(chapterOrder);
        dest.writeInt(isSelect ? 1 : 0);
        dest.writeLong(mOffset);
        dest.writeInt(mIsNew ? 1 : 0);
        dest.writeInt(mIsRecom ? 1 : 0);
        dest.writeInt(mIsLocalRecom ? 1 : 0);
        dest.writeInt(mIsFree ? 1 : 0);
        dest.writeInt(mHaveUpdate ? 1 : 0);
        dest.writeString(mText);
        dest.writeString(mChapterPath);
        dest.writeString(mOrderUrl);
        dest.writeString(mUserid);
    }
    
    /**
     * Creates a fresh instance and lets createFromParcel overwrite every field that has an initial
     * value.
     */
    public static final Parcelable.Creator<ReadChapter> CREATOR = new Parcelable.Creator<ReadChapter>() {
        public ReadChapter createFromParcel(Parcel p) {
            ReadChapter mode = new ReadChapter();
            mode.createFromParcel(p);
            return mode;
        }
        
        public ReadChapter[] newArray(int size) {
            return new ReadChapter[size];
        }
    };
    
    /**
     * Walks the declared fields of ReadChapter and skips static and final ones such as CREATOR.
     * For each field whose name is an extra key, it reads the extra as the field's type. For
     * example, extras "mBookName"="X" and "chapterOrder"=3 give an instance with just those two
     * fields set. Returns null when no key matched any field.
     */
    public static ReadChapter fromIntent(Intent intent) {
        boolean have_extra = false;
        ReadChapter mode = new ReadChapter();
        Class<? extends ReadChapter> clazz = mode.getClass();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            Class<?> type = field.getType();
            int mod = field.getModifiers();
            if (Modifier.isFinal(mod) || Modifier.isStatic(mod)) {
                continue;
            }
            boolean hasExtra = intent.hasExtra(field.getName());
            try {
                if (hasExtra) {
                    if (type.equals(short.class)) {
                        // The typed getters return their default when the stored extra has a
                        // different type, so a mismatched extra sets the field to zero or false.
                        field.setShort(mode, intent.getShortExtra(field.getName(), (short) 0));
                    } else if (type.equals(int.class)) {
                        field.setInt(mode, intent.getIntExtra(field.getName(), 0));
                    } else if (type.equals(long.class)) {
                        field.setLong(mode, intent.getLongExtra(field.getName(), 0));
                    } else if (type.equals(float.class)) {
                        field.setFloat(mode, intent.getFloatExtra(field.getName(), 0.0f));
                    } else if (type.equals(double.class)) {
                        field.setDouble(mode, intent.getDoubleExtra(field.getName(), 0.0));
                    } else if (type.equals(boolean.class)) {
                        field.setBoolean(mode, intent.getBooleanExtra(field.getName(), false));
                    } else if (type.equals(byte.class)) {
                        field.setByte(mode, intent.getByteExtra(field.getName(), (byte) 0));
                    } else if (type.equals(String.class)) {
                        String string = intent.getStringExtra(field.getName());
                        // A null String extra leaves the field's initial value in place, but it
                        // still counts as a match.
                        if (string != null) {
                            field.set(mode, string);
                        }
                    }
                    // Reached only if the set call did not throw, so a field that fails does not
                    // count as a match.
                    have_extra = true;
                }
            } catch (Exception e) {
            }
        }

        if (have_extra) {
            return mode;
        } else {
            return null;
        }
    }
    
    /**
     * 判断当前chapter是不是线上图书
     */
    public boolean isOnlineBook() {
        // True only when the book is neither downloaded nor local; for example, a book with
        // isLocal true is not online even if isDownLoad is false.
        return !isDownLoad && !isLocal;
    }
    
}
