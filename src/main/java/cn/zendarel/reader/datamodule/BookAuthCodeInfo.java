/*
 * Describes where a book's certificate file lives. Both constructors name the file ticketfile_
 * plus the content id plus .cer, so id 42 gives ticketfile_42.cer. They differ only in the
 * directory, which either comes from the download directory or is passed in.
 */
package cn.zendarel.reader.datamodule;

import android.content.Context;

import elmero.download.db.DownloadField;
import elmero.proguard.IProguard;

public class BookAuthCodeInfo implements IProguard.ProtectMembers {
	public String phone = "";
	public String regcode = "";
	public String userid = "";
	public String contentid = "";
    public String codefilename="";
    public String bookfilename = "";
    public String filepath = "";
    public boolean isFree =  false;
    
    public BookAuthCodeInfo(Context context, String contentid)
    {
    	this.contentid = contentid;
    	this.codefilename = "ticketfile_"+ this.contentid+".cer";
    	this.filepath = DownloadField.getDownloadDirPath(context);
    }
    
    public BookAuthCodeInfo(Context context,  String contentid, String filepath)
    {
    	this.contentid = contentid;
    	this.codefilename = "ticketfile_"+ this.contentid+".cer";
    	this.filepath = filepath;
    }
}
