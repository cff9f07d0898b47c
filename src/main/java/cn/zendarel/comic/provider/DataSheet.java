/*
 * Defines the column names for four comic tables as nested constant classes, each inheriting the
 * _id column name from BaseColumns. Only the played-comics class builds its own CREATE TABLE
 * statement, and it takes the table name from DbParams.
 */
package cn.zendarel.comic.provider;

import android.provider.BaseColumns;

public class DataSheet   {   
		/**
		 * Columns of the local comic list; favorite, recom and lastPlayChapterId share their names
		 * with fields of CartoonData.
		 */
		public static final class localcartoon_DataSheet implements BaseColumns {
		    public static final String field_contentId  ="contentId";
		    public static final String field_contentName ="contentName";
		    public static final String field_type="type";
		    public static final String field_updatetime = "updatetime";
		    public static final String field_chapterId = "chapterId";
		    public static final String field_chapter = "chapter";
		    public static final String field_pageNum = "pageNum";
		    public static final String field_local = "local";
		    public static final String field_favorite = "favorite";
		    public static final String field_recom = "recom";
		    public static final String field_lastPlayChapterId = "lastPlayChapterId";//最后播放的章节id
		}
		
		public static final class cartoonpic_DataSheet implements BaseColumns {
		    public static final String field_contentId  ="contentId";
		    public static final String field_iconurl ="iconurl";
		}
		
		/**
		 * Bookmark columns; bookmarktime takes the place that updatetime has in the local list
		 * table.
		 */
		public static final class cartoonbookmark_DataSheet implements BaseColumns {
		    public static final String field_contentId  ="contentId";
		    public static final String field_contentName ="contentName";
		    public static final String field_type="type";
		    public static final String field_bookmarktime = "bookmarktime";
		    public static final String field_chapterId = "chapterId";
		    public static final String field_chapter = "chapter";
		    public static final String field_pageNum = "pageNum";
		}
		
		
		/**
		 * Played-comic columns; unlike the other tables, this one names its content columns
		 * contentCode and name instead of contentId and contentName.
		 */
		public static final class cartoonPlayed_DataSheet implements BaseColumns {
			public static final String field_contentCode  ="contentCode";
			public static final String field_name    	  ="name";
			public static final String field_chapterId = "chapterId";
			public static final String field_chapter = "chapter";
			public static final String field_pageNum = "pageNum";
			public static final String field_type="type";
			public static final String field_watched = "watched";
			public static final String field_total   = "total";
			public static final String field_played_type = "played_type";
			public static final String field_localFile = "localFile";
			
			/**
			 * Builds the statement for DbParams.TABLE_CARTOON_PLAYED with an autoincrement _id
			 * key. IF NOT EXISTS lets it run again on a database that already has the table, but
			 * it never changes the columns of an existing table.
			 */
			public static String getCreateTableSQL()
			{
				StringBuilder sql= new StringBuilder();
				sql.append("CREATE TABLE  IF NOT EXISTS "+DbParams.TABLE_CARTOON_PLAYED)
				.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append(field_contentCode +" TEXT,")
				.append(field_name +" TEXT,")
				.append(field_chapterId +" TEXT,")
				.append(field_chapter +" TEXT,")
				.append(field_pageNum +" TEXT,")
				.append(field_type +" TEXT,")
				.append(field_watched +" LONG DEFAULT 0,")
				.append(field_total +" LONG DEFAULT 0,")
				.append(field_played_type +" INTEGER DEFAULT 0,")
				.append(field_localFile +" TEXT);");
				return sql.toString();
			}
		}
				
}
