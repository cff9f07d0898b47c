/*
 * Reads and writes a reader app's shelf of books, its bookmarks and its user labels through the
 * Android ContentResolver, against the three provider URIs held in BookDbParams. One lazily
 * created instance holds the application context, and every book and bookmark method runs its
 * queries and updates inside a lock on the DBName string, so those calls never overlap across
 * threads; the label methods take no lock. A book row is found by contentid for online books or by
 * bookpath for local files, and ReadChapter.isLocal picks which. Results come back either by
 * filling fields of a ReadChapter the caller passes in or as new ReadChapter and Label objects
 * built from cursor rows. Rows carry 0/1 flags (read, collect, oreder, download, local, free) that
 * insertReadBook sets and getLocalBookByType filters on.
 */
package cn.zendarel.reader.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.zendarel.reader.datamodule.FileInfo;
import cn.zendarel.reader.datamodule.Label;
import cn.zendarel.reader.datamodule.ReadChapter;
import cn.zendarel.reader.util.ReaderUtil;

import java.util.Vector;

import elmero.download.db.DownloadField;

/**
 * Singleton: getInstance keeps the first instance it builds, so any context passed on later calls
 * is ignored.
 */
public class BookChapterDB {
	private static BookChapterDB instance;
	/**
	 * Serves as the lock in every synchronized block; it is a string literal, so any other code
	 * that locks on the same literal shares this lock.
	 */
	public static final String DBName="BOOKDB";
	/**
	 * Application context taken from the first caller's context; it lives as long as the process.
	 */
	private Context appContext;
	
	private BookChapterDB(Context context){
		appContext=context.getApplicationContext();
	}
	public static BookChapterDB getInstance(Context context){
		if(instance==null){
			instance=new BookChapterDB(context);
		}
		return instance;
	}
	/**
	 * Returns true only when a LOCALBOOK row has this contentid; any exception during the query is
	 * printed and the method returns false.
	 */
	public boolean ifLocalBookExist(String contendId){
		ContentResolver cr=null;
		boolean result=false;
		try {
			synchronized (DBName) {
				cr=appContext.getContentResolver();
				Cursor cursor=cr.query(BookDbParams.LOCALBOOK_URI, null,
						"contentid=?",new String[]{contendId},null);
				if(cursor!=null&&cursor.getCount()>0){
					if(cursor.moveToNext()){
						result=true;
					}else{
						result=false;
					}
				}
				if(cursor!=null){
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Sets chapter.mIsFree from the free column of the first matching row; when no row matches,
	 * mIsFree keeps its old value.
	 */
	public void getIsFreeBookByContentId(ReadChapter chapter){
		synchronized (DBName) {
			ContentResolver cr=appContext.getContentResolver();
			
			Cursor cursor=cr.query(BookDbParams.LOCALBOOK_URI,null,
					"contentid=?",new String[]{chapter.mContentId},null);
			if(cursor!=null){
				if(cursor.getCount()>0){
					if(cursor.moveToNext()){
						chapter.mIsFree=(cursor.getInt(cursor.getColumnIndex(("free")))==1);
					}
				}
				
			}
			if(cursor!=null){
				cursor.close();
			}
		}
	}

	/**
	 * Copies the stored reading state (download flag, chapter id, page, chapter order, offset,
	 * position, free flag) from the first matching row into the chapter. When no row matches,
	 * those fields stay as they were.
	 */
	public void getLocalBookByContentId(ReadChapter chapter) {
		synchronized (DBName) {
			ContentResolver cr=appContext.getContentResolver();
			Cursor cursor;
			if(!chapter.isLocal){
				 cursor=cr.query(BookDbParams.LOCALBOOK_URI, null,
						"contentid=?",new String[]{chapter.mContentId},null);
			}else{
				 cursor=cr.query(BookDbParams.LOCALBOOK_URI, null,
						"bookpath=?",new String[]{chapter.path},null);
			}
			if(cursor!=null){
				if(cursor.getCount()>0){
					if(cursor.moveToNext()){
						chapter.isDownLoad=(cursor.getInt(cursor.getColumnIndex(("download")))==1);
						chapter.mChapterId=(cursor.getString(cursor.getColumnIndex(("chapterid"))));
						chapter.mPageOrder=(cursor.getInt(cursor.getColumnIndex(("pageorder"))));
						chapter.chapterOrder=(cursor.getInt(cursor.getColumnIndex(("chapterorder"))));
						chapter.mOffset=(cursor.getInt(cursor.getColumnIndex(("offset"))));
						chapter.mPostion=(cursor.getInt(cursor.getColumnIndex(("position"))));
						chapter.mIsFree=(cursor.getInt(cursor.getColumnIndex(("free")))==1);
					}
				}
				
			}
			if(cursor!=null){
				cursor.close();
			}
		}
	}
	/**
	 * Removes the bookmark at this exact position, keyed by bookpath when path is non-empty and by
	 * contentid otherwise. Numbers are passed as strings, e.g. offset 120 becomes "120". Returns
	 * false when no row was deleted.
	 */
	public boolean deleteLocalBookMark(ReadChapter chapter){
		boolean exit=true;
		synchronized (DBName) {
			 ContentResolver cr=appContext.getContentResolver();
			 int row=0;
			 if(!TextUtils.isEmpty(chapter.path)){
				  row=cr.delete(BookDbParams.BOOKMARK_URI,"bookpath=? and offset=? and chapterid=? and chapterorder=? and pageorder=?",
						 new String[]{chapter.path,chapter.mOffset+"",chapter.mChapterId,chapter.chapterOrder+"",chapter.mPageOrder+""});
			 }else{
				 row=cr.delete(BookDbParams.BOOKMARK_URI,"contentid=? and offset=? and chapterorder=? and chapterid=? and pageorder=?",
						 new String[]{chapter.mContentId,chapter.mOffset+"",chapter.chapterOrder+"",chapter.mChapterId,chapter.mPageOrder+""});
				 
			 }
			 if(row==0){
				 exit=false;
			 }
		   }
		return exit;
	}
	/**
	 * Collects the bookpath of every row flagged local=1; if reading fails partway, the paths read
	 * so far are still returned.
	 */
	public Vector<String> getLeadedFile(){
		Vector<String> leadedFileNames=new Vector<String>();
		String[] columns={"bookpath"};
		ContentResolver cr=appContext.getContentResolver();
		synchronized (DBName) {
		Cursor cursor=cr.query(BookDbParams.LOCALBOOK_URI,columns,
				"local=?",new String[]{"1"},null);
		try{
			if(cursor!=null&&cursor.getCount()>0){
				while(cursor.moveToNext()){
					leadedFileNames.add(cursor.getString(cursor.getColumnIndex("bookpath")));
				}
			}
		}catch(Exception e){
			// ignored, the paths read so far are returned
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		}
		return leadedFileNames;
	}
	public String[] getBookIconUrl(){
		String[] result;
		Vector<String> bookIconUrls=new Vector<String>();
		ContentResolver cr=appContext.getContentResolver();
		synchronized (DBName) {
		Cursor cursor=cr.query(BookDbParams.LOCALBOOK_URI,null,
				null,null,"time  DESC LIMIT 4");
		if(cursor!=null&&cursor.getCount()>0){
			while(cursor.moveToNext()){
				bookIconUrls.add(cursor.getString(cursor.getColumnIndex("logo")));
			}
		}
		if(cursor!=null){
			cursor.close();
		}
		}
		// Copied into a plain array, which is empty when no row was found.
		result=new String[bookIconUrls.size()];
		bookIconUrls.copyInto(result);
	return result;
	}
	
	/**
	 * Builds one new ReadChapter per bookmark row, newest time first; the result is empty when
	 * there are no bookmarks.
	 */
	public Vector<ReadChapter> getLocalBookMark(){
		Vector<ReadChapter> results=new Vector<ReadChapter>();
		ContentResolver cr=appContext.getContentResolver();
		synchronized (DBName) {
			Cursor cur=cr.query(BookDbParams.BOOKMARK_URI,null, null, null, "time  DESC");
			if(cur!=null&&cur.getCount()>0){
				while(cur.moveToNext()){
					ReadChapter chapter=new ReadChapter();
					chapter.mContentId=(cur.getString(cur.getColumnIndex("contentid")));
					chapter.mBookName=(cur.getString(cur.getColumnIndex("contentname")));
					chapter.mChapterId=(cur.getString(cur.getColumnIndex("chapterid")));
					chapter.mLogoUrl=(cur.getString(cur.getColumnIndex("logo")));
					chapter.mPageOrder=(cur.getInt(cur.getColumnIndex("pageorder")));
					chapter.chapterOrder=(cur.getInt(cur.getColumnIndex("chapterorder")));
					chapter.mOffset=(cur.getInt(cur.getColumnIndex("offset")));
					chapter.mPostion=(cur.getInt(cur.getColumnIndex("position")));
					chapter.path=(cur.getString(cur.getColumnIndex("bookpath")));
					chapter.mChapterName=(cur.getString(cur.getColumnIndex("chaptername")));
					chapter.time=(cur.getLong(cur.getColumnIndex("time")));
					chapter.mText=(cur.getString(cur.getColumnIndex("text")));
					results.add(chapter);
				}
				
			}
			if(cur!=null){
				cur.close();
			}
		}
		return results;
	}
	/**
	 * get the books matching the given list type
	 * @param type
	 * @return
	 */
	public Vector<ReadChapter> getLocalBookByType(int type){
		// Type picks the filter: 10 keeps collected rows, 8 ordered rows, 9 downloaded rows, 6
		// local or downloaded rows, and 1 the reading history described below. Any other type
		// keeps every row. Rows are sorted newest time first.
		Vector<ReadChapter> results=new Vector<ReadChapter>();
		ContentResolver cr=appContext.getContentResolver();
		synchronized (DBName) {
		Cursor cur=cr.query(BookDbParams.LOCALBOOK_URI,null, null, null, "time  DESC");
		if(cur!=null&&cur.getCount()>0){
			while(cur.moveToNext()){
				ReadChapter chapter=new ReadChapter();
				// These flags only drive the filters; the chapter's own flags are read from the
				// cursor again below.
				boolean read=true;boolean collect=true; boolean order=true; boolean download=true; boolean local=true;
				if(type==10){
					// collected books only
					if(cur.getInt(cur.getColumnIndex("collect"))!=1){
						 continue;
					}
				}else if(type==1){
					read=(cur.getInt(cur.getColumnIndex("read"))==1);
					collect=(cur.getInt(cur.getColumnIndex("collect"))==1);
					order=(cur.getInt(cur.getColumnIndex("oreder"))==1);
					download=(cur.getInt(cur.getColumnIndex("download"))==1);
				    local=(cur.getInt(cur.getColumnIndex("local"))==1);
					// Type 1 keeps rows that have at least one of read, collect or oreder set and
					// neither download nor local set. For example, read=1 with all other flags 0
					// is kept, while the same row with download=1 is skipped.
					if(((!read&&!collect&&!order)||download||local)){
						continue;
					}
				}else if(type==8){
					// ordered books only
					if(cur.getInt(cur.getColumnIndex("oreder"))!=1){
						continue;
					}
				}else if(type==9){
					// downloaded books only
					if(cur.getInt(cur.getColumnIndex("download"))!=1){
						continue;
				}
				}else if(type==6){
					// local or downloaded books
					local=(cur.getInt(cur.getColumnIndex("local"))==1);
					download=(cur.getInt(cur.getColumnIndex("download"))==1);
					if(!local&&!download){
						continue;
					}
				}
					chapter.mContentId=(cur.getString(cur.getColumnIndex("contentid")));
					chapter.mBookName=(cur.getString(cur.getColumnIndex("contentname")));
                    chapter.mChapterId=(cur.getString(cur.getColumnIndex("chapterid")));
					chapter.mLogoUrl=(cur.getString(cur.getColumnIndex("logo")));
					chapter.mPageOrder=(cur.getInt(cur.getColumnIndex("pageorder")));
					chapter.chapterOrder=(cur.getInt(cur.getColumnIndex("chapterorder")));
					chapter.mOffset=(cur.getInt(cur.getColumnIndex("offset")));
					chapter.mIsNew=(cur.getInt(cur.getColumnIndex("new")))==1;
					chapter.mPostion=(cur.getInt(cur.getColumnIndex("position")));
					chapter.bookzie=(cur.getFloat(cur.getColumnIndex("booksize")));
					chapter.path=(cur.getString(cur.getColumnIndex("bookpath")));
					chapter.isread=(cur.getInt(cur.getColumnIndex("read")))==1;
					chapter.isOrder=(cur.getInt(cur.getColumnIndex("oreder")))==1;
					chapter.isCollect=(cur.getInt(cur.getColumnIndex("collect")))==1;
					chapter.isDownLoad=(cur.getInt(cur.getColumnIndex("download")))==1;
					chapter.isLocal=(cur.getInt(cur.getColumnIndex("local")))==1;
					chapter.mIsRecom=(cur.getInt(cur.getColumnIndex("recom")))==1;
					chapter.mHaveUpdate=(cur.getInt(cur.getColumnIndex("updatestatus")))==1;
					chapter.time=(cur.getLong(cur.getColumnIndex("time")));
					// ordered and downloaded, but the book directory is gone: mark as not downloaded
					if(chapter.isOrder&&chapter.isDownLoad&&!TextUtils.isEmpty(chapter.mContentId)
							&&!ReaderUtil.bookDirExits(DownloadField.getDownloadDirPath(appContext), chapter.mContentId)){
						
						// The returned object and every row with this contentid are both cleared,
						// so the .meb check below is skipped for this book.
						chapter.isDownLoad=false;
						ContentValues cv=new ContentValues();
						cv.put("download", 0);
						cr.update(BookDbParams.LOCALBOOK_URI,cv,"contentid=?", new String[]{chapter.mContentId});
				
					}
				/*
				 * downloaded .meb books whose directory is gone are marked as not downloaded */
				
				if(!TextUtils.isEmpty(chapter.path)&&chapter.isDownLoad){
					if(chapter.path.endsWith(".meb")){
						int index=chapter.path.lastIndexOf("/");
						if(index!=-1){
							if(!ReaderUtil.bookDirExits(chapter.path.substring(0, index), chapter.mContentId)){
								chapter.isDownLoad=false;
								ContentValues cv=new ContentValues();
								cv.put("download", 0);
								cr.update(BookDbParams.LOCALBOOK_URI,cv,"bookpath=?", new String[]{chapter.path});
							}
						}
					}
					
				}
				 
				// Every row that passed the filter is returned, including those whose download
				// flag was just cleared.
				results.add(chapter);
			}
		}
		if(cur!=null){
			cur.close();
		}
		}
		return results;
	}
	
	/**
	 *重命名图书
	 * @param chapter
	 * @param newName
	 */
	public void renameBook(ReadChapter chapter,String newName){
		// Changes only contentname, keyed by contentid for online books and by bookpath for local
		// ones; no result is reported.
		ContentResolver cr=appContext.getContentResolver();
		synchronized (DBName) {
			ContentValues cv=new ContentValues();
			cv.put("contentname", newName);
			if(!chapter.isLocal){
				cr.update(BookDbParams.LOCALBOOK_URI, cv,"contentid=?",new String[]{chapter.mContentId});
			}else{
				cr.update(BookDbParams.LOCALBOOK_URI, cv,"bookpath=?",new String[]{chapter.path});
				
			}
			}
	}
	/**
	 * Touches only online rows (local=0) with this contentid, so a local file's download flag is
	 * never changed here.
	 */
	public void updateBook(ReadChapter chapter,boolean isDownloaded){
		ContentResolver cr=appContext.getContentResolver();
		synchronized (DBName) {
			ContentValues cv=new ContentValues();
			cv.put("download", isDownloaded?1:0);
		    cr.update(BookDbParams.LOCALBOOK_URI, cv,"contentid=? and local=?",new String[]{chapter.mContentId,"0"});
		}
	}
	
	/**
	 * 删除书籍
	 * 
	 * @param chapter
	 */
	public boolean deleteBook(ReadChapter chapter){
		 // Deletes the whole book row by contentid or bookpath; returns false when nothing
		 // matched.
		 ContentResolver cr=appContext.getContentResolver();
		 boolean isDeleted=true;
		 synchronized (DBName) {
			
			int row=0;
			 if(!chapter.isLocal){
				 row=cr.delete(BookDbParams.LOCALBOOK_URI,"contentid=?",
					  new String[]{chapter.mContentId});
			 }
			 else{
				 row=cr.delete(BookDbParams.LOCALBOOK_URI,"bookpath=?",
						 new String[]{chapter.path});
			 }
			 if(row==0){
				 isDeleted=false;
			 }
		   }
		   return isDeleted;
		 
	 }
	 /**
	  * Keeps the row and clears only the collect flag on an online row that is currently
	  * collected. It returns false when no row changed, including when the book was not collected.
	  */
	 public boolean deleteCollectBook(ReadChapter chapter){
		 ContentResolver cr=appContext.getContentResolver();
		 boolean isDeleted=true;
		 synchronized (DBName) {
			
			 ContentValues cv=new ContentValues();
			 cv.put("collect",0);
			 int row=cr.update(BookDbParams.LOCALBOOK_URI,cv,"contentid=? and collect=? and local=?",
					 new String[]{chapter.mContentId,"1","0"});
			 if(row==0){
				 isDeleted=false;
			 }
		   }
		   return isDeleted;
		 
	 }
	 /**
	  * True when any online row with this contentid has collect=1; false when the query returns no
	  * cursor.
	  */
	 public boolean bookIsCollected(String contentId){
		 ContentResolver cr=appContext.getContentResolver();
		 synchronized (DBName) {
			
			 Cursor cursor =cr.query(BookDbParams.LOCALBOOK_URI,null,"contentid=? and collect=? and local=?",
					 new String[]{contentId,"1","0"},null);
			 boolean result = false;
			 if(cursor!=null) {
				 result = cursor.getCount()>0;
				 cursor.close();
			 }
			 return result;
		   }
		 
	 }
		/**
		 * delete the given books
		 * @param v
		 */
		 public void deleteBooks(Vector<ReadChapter> v ){
			 // Each book is deleted by its own key, inside one lock held for the whole batch;
			 // delete counts are ignored.
			 ContentResolver cr=appContext.getContentResolver();
			 synchronized (DBName) {
			    for(ReadChapter chapter:v){
			    	if(!chapter.isLocal){
			    		 cr.delete(BookDbParams.LOCALBOOK_URI,"contentid=?",
								  new String[]{chapter.mContentId});
					 }
					 else{
						 cr.delete(BookDbParams.LOCALBOOK_URI,"bookpath=?",
								 new String[]{chapter.path});
					 }
					 
			    }
				   }
			 
		 }
	
	/**
	 * Inserts one local row per file and returns the row ids parsed from the inserted URIs, in
	 * list order. parseCoverImg runs before coverpath is stored as the logo.
	 */
	public long[] inserMoreLocalBook(Vector<FileInfo> retList){
		ContentResolver cr=appContext.getContentResolver();
		long[] ids=new long[retList.size()];
		Uri[] uris=new Uri[retList.size()];
		synchronized (DBName) {
		for(int i=0;i<retList.size();i++){
			FileInfo file=retList.get(i);
			file.parseCoverImg();
			ContentValues cv=new ContentValues();
			cv.put("time", System.currentTimeMillis());
			cv.put("offset", 0);
			// MEB files are not flagged new; every other file type is.
			if(file.type!=FileInfo.sFileMEB)
				cv.put("new", 1);
			cv.put("local", 1);
			String filename=file.name;
			// Strips the last extension, e.g. "novel.txt" gives "novel"; a name with no dot is
			// kept whole.
			int lastIndex=filename.lastIndexOf(".");
			if(lastIndex!=-1)
				filename=file.name.substring(0, lastIndex);
			if(file.type==FileInfo.sFileMEB){
				// For MEB files the contentid is the part after the first underscore, e.g.
				// "abc_1001" gives "1001"; with no underscore the whole name is used.
				int contentIdIndex=filename.indexOf("_");
				String contentId=filename;
				if(contentIdIndex!=-1)
					contentId=filename.substring(contentIdIndex+1);
				cv.put("contentid", contentId);
			}
			cv.put("contentname", filename);
			cv.put("bookpath", file.path);
			cv.put("booksize", file.filesize);
			cv.put("position", file.position);
			cv.put("logo", file.coverpath);
			cv.put("free", file.isFree?1:0);
			uris[retList.indexOf(file)]=cr.insert(BookDbParams.LOCALBOOK_URI, cv);
		
		}
		}
		// ContentUris.parseId reads the numeric last path segment of each returned URI; this runs
		// after the lock is released.
		for(int i=0;i<retList.size();i++){
			ids[i]=ContentUris.parseId(uris[i]);
		}
		return ids;
	}
	
	
	/**
	 * Shorthand that always stores the chapter offset on update.
	 */
	public boolean insertReadBook(ReadChapter chapter,int type){
		return insertReadBook(chapter, type, true);
	}
	
	/**
	 * Looks up the book by contentid or bookpath. When a row exists and type is not 6, it sets
	 * that type's flag and fields on the row; otherwise it inserts a new row. Type 6 therefore
	 * always inserts, even when a matching row exists.
	 */
	public boolean insertReadBook(ReadChapter chapter,int type,boolean isUpdateOffset){
		ContentResolver cr=appContext.getContentResolver();
		Cursor cursor;
		boolean isInsert=false;
		synchronized (DBName) {
			if(!chapter.isLocal){
				cursor=cr.query(BookDbParams.LOCALBOOK_URI, null, "contentid=?",
								new String[]{chapter.mContentId},null);
			}else{
				cursor=cr.query(BookDbParams.LOCALBOOK_URI, null,"bookpath=?",
								new String[]{chapter.path},null);
			}
			
		if((cursor!=null&&cursor.getCount()>0)&&type!=6){
			// Positions the cursor on the first row, which the type 9 branch needs before it reads
			// the local column.
			cursor.moveToFirst();
				ContentValues cv=new ContentValues();
				cv.put("time", System.currentTimeMillis());
				//update  recommend attribute
				cv.put("recom", 0);
				if(type==1){
					cv.put("read", 1);
					cv.put("chapterid", chapter.mChapterId);
					cv.put("pageorder", chapter.mPageOrder);
					cv.put("position", chapter.mPostion);
					// When isUpdateOffset is false, the stored offset is left as it was.
					if(isUpdateOffset)
						cv.put("offset", chapter.mOffset);
			    }else if(type==9){
				   cv.put("download", 1);
				   // Chapter position fields are written only when a chapter id is present.
				   if(!TextUtils.isEmpty(chapter.mChapterId)){
					   cv.put("chapterorder", chapter.chapterOrder);
					   cv.put("chapterid", chapter.mChapterId);
					   // A page order of -100 is stored as 0.
					   cv.put("pageorder", chapter.mPageOrder==-100?0:chapter.mPageOrder);
					   cv.put("offset", chapter.mOffset);
				   }
				   // Rows flagged local take the chapter's logo URL.
				   if(cursor.getInt(cursor.getColumnIndex("local"))==1){
					   cv.put("logo", chapter.mLogoUrl);
				   }
			    }else if(type==8){
			    	cv.put("oreder", 1);
			    	cv.put("free", chapter.mIsFree?1:0);
				}else if(type==10){
					cv.put("collect", 1);
				}
				
				// The update counts as success whenever the returned count is not -1.
				if(cr.update(BookDbParams.LOCALBOOK_URI, cv,
						chapter.isLocal?"bookpath=?":"contentid=?",
						new String[]{chapter.isLocal?chapter.path:chapter.mContentId})!=-1)
					isInsert=true;
				
			
			
			
		}
		else{
			// A new row always gets these common fields; types other than 1, 6, 8, 9 and 10 insert
			// only these.
			ContentValues cv=new ContentValues();
			cv.put("contentid", chapter.mContentId);
			cv.put("contentname", chapter.mBookName);
			cv.put("time", System.currentTimeMillis());
			cv.put("logo", chapter.mLogoUrl);
			cv.put("offset", chapter.mOffset);
			cv.put("new", chapter.mIsNew?1:0);
			cv.put("recom", chapter.mIsRecom?1:0);
			if(type==1){
				cv.put("read", 1);
				cv.put("chapterid", chapter.mChapterId);
				cv.put("pageorder", chapter.mPageOrder);
				cv.put("position", chapter.mPostion);
			}else if(type==8){
				cv.put("oreder", 1);
				cv.put("free", chapter.mIsFree?1:0);
			}else if(type==10){
				cv.put("collect", 1);
			}else if(type==9){
				cv.put("download", 1);
				cv.put("chapterorder", chapter.chapterOrder);
				cv.put("pageorder", chapter.mPageOrder==-100?0:chapter.mPageOrder);
				cv.put("chapterid", chapter.mChapterId);
				cv.put("bookpath", chapter.path);
		    }else if(type==6){
		    	cv.put("local", 1);
		    	cv.put("bookpath", chapter.path);
		    	cv.put("booksize", chapter.bookzie);
		    	cv.put("position", chapter.mPostion);
			}
			// Insertion counts as success when the provider returns a non-null URI.
			if(cr.insert(BookDbParams.LOCALBOOK_URI, cv)!=null){
				isInsert=true;
			}
		}
	  }
	  // The lookup cursor is closed after the lock is released, whichever branch ran.
	  if(cursor!=null){
		cursor.close();
	  }
	  return isInsert;
	}
	
	/**
	 * Returns every label for one chapter, without the lock. Page order and text indexes stay
	 * strings, and contentId and chapterId are filled in from the arguments.
	 */
	public Vector<Label> queryUserLabel(String contentId,String chapterId){
		ContentResolver cr=appContext.getContentResolver();
		Cursor c=cr.query(BookDbParams.USERLABEL_URI, null,"contentid=? and chapterid=?",
				new String[]{contentId,chapterId},null);
	    Vector<Label> labels=new Vector<Label>();
	    if(c!=null&&c.getCount()>0){
	    	while(c.moveToNext()){
	    		Label label=new Label();
	    		label.contentId=contentId;
	    		label.chapterId=chapterId;
	    		label.booklabel=c.getString(c.getColumnIndex("label"));
	    		label.pageOrder=c.getString(c.getColumnIndex("pageorder"));
				label.starTextIndex =c.getString(c.getColumnIndex("startindex"));
				label.endTextIndex =c.getString(c.getColumnIndex("endindex"));
	    		labels.add(label);
	    	}
	    	
	    }
	    if(c!=null){
	    	c.close();
	    }
		return labels;
	}
	
	/**
	 * Matches all five key fields as strings, so they must be formatted exactly as they were when
	 * inserted.
	 */
	public void deleteUserLabel(Label label){
		ContentResolver cr=appContext.getContentResolver();
		cr.delete(BookDbParams.USERLABEL_URI,
				"contentid=? and chapterid=? and pageorder=? and startindex=? and endindex=?",
		new String[]{label.contentId,label.chapterId,label.pageOrder,label.starTextIndex,label.endTextIndex});
	}
	
	/**
	 * The key fields are written back with the same values the where clause matches, so in effect
	 * only the label text changes.
	 */
	public void updateUserLabel(Label label){
		ContentResolver cr=appContext.getContentResolver();
		ContentValues values=new ContentValues();
		values.put("contentid", label.contentId);
		values.put("chapterid", label.chapterId);
		values.put("pageorder", label.pageOrder);
		values.put("label", label.booklabel);
		values.put("startindex", label.starTextIndex);
		values.put("endindex", label.endTextIndex);
		cr.update(BookDbParams.USERLABEL_URI,values,"contentid=? and chapterid=? and pageorder=? and startindex=? and endindex=?",
		new String[]{label.contentId,label.chapterId,label.pageOrder,label.starTextIndex,label.endTextIndex});
	}
	/**
	 * 添加用户标注
	 * @param label
	 */
	public void insertUserLabel(Label label){
		// Skips the insert when a label on the same page already has equal start and end indexes.
		// equals is called on the label's own fields, so starTextIndex and endTextIndex must be
		// non-null whenever the page already has rows.
		ContentResolver cr=appContext.getContentResolver();
		Cursor c=cr.query(BookDbParams.USERLABEL_URI, null,"contentid=? and chapterid=? and pageorder=?" ,
				new String[]{label.contentId,label.chapterId,label.pageOrder},null);
		if(c!=null&&c.getCount()>0){
			while(c.moveToNext()){
				String starIndex=c.getString(c.getColumnIndex("startindex"));
				String endIndex=c.getString(c.getColumnIndex("endindex"));
				// the same label already exists on this page
				if(label.starTextIndex.equals(starIndex)&&label.endTextIndex.equals(endIndex)){
					// Closed here because the early return skips the close at the end.
					c.close();
					return;
				}
			}
		}
		
		ContentValues values=new ContentValues();
		values.put("contentid", label.contentId);
		values.put("chapterid", label.chapterId);
		values.put("pageorder", label.pageOrder);
		values.put("label", label.booklabel);
		values.put("startindex", label.starTextIndex);
		values.put("endindex", label.endTextIndex);
		cr.insert(BookDbParams.USERLABEL_URI, values);
		
		if(c!=null){
			c.close();
		}
	}
}
