/*
 * Describes one entry in a local file browser. It maps file extensions to type codes and type
 * codes to display labels. getFileTypeByExtension yields the value kept in type, while
 * getFileTypeNameByFileType and getSizeStr turn stored values into text. parseCoverImg uses type,
 * name and path to extract an EPUB cover into the image cache.
 */
package cn.zendarel.reader.datamodule;

import cn.zendarel.reader.util.ReaderUtil;

import elmero.proguard.IProguard;
import elmero.util.Utils;

public class FileInfo implements IProguard.ProtectMembers {
    public static int sDirectory = 0; //文件夹
    public static int sFileTxt = 1; //txt本地文件
    public static int sFileEpub = 2; //epub文件
    public static int sFileDoc = 3; //doc文件
    public static int sFileChm = 4; //chm文件
    public static int sFilePdf = 5; //pdf文件
    public static int sFileRar = 6; //rar压缩包文件
    public static int sFileZip = 7; //zip文件
    public static int sFilePicture = 8; //图片文件
    public static int sFileOther = 9;
    public static int sFileUMD = 10;
    public static int sFileMEB = 11;

    /** 可导入文件类型 */
    public static final int[] canLeadFileTypes_book = {sFileTxt, sFileEpub,
	    sFileMEB};

    /** 类型 */
    public int type;
    /** 文件名 */
    public String name;
    /** 大小 */
    public float filesize;
    /** 路径 */
    public String path;
    /** 位置值 */
    public int position;
    /** 选中 */
    public boolean isSelect;
    /** 免费/收费 */
    public boolean isFree;
    /** 是否可以导入 */
    public boolean ifCanLead;
    /** 是否已经导入 */
    public boolean ifLeadIn;
    /** 文件夹下的文件个数 */
    public int childcount;
    /**封面url*/
    public String coverpath;

    /**
     * Compares the bare extension without regard to case, so "EPUB" gives sFileEpub. A value with
     * a leading dot, or any unlisted extension, falls through to sFileOther.
     */
    public static int getFileTypeByExtension(String extn) {
	int fileType = sFileOther;
	if (extn.equalsIgnoreCase("txt")) {
	    fileType = sFileTxt;
	} else if (extn.equalsIgnoreCase("doc")) {
	    fileType = sFileDoc;
	} else if (extn.equalsIgnoreCase("chm")) {
	    fileType = sFileChm;
	} else if (extn.equalsIgnoreCase("pdf")) {
	    fileType = sFilePdf;
	} else if (extn.equalsIgnoreCase("epub")) {
	    fileType = sFileEpub;
	} else if (extn.equalsIgnoreCase("jpg")
		|| extn.equalsIgnoreCase("jpeg") || extn.equalsIgnoreCase("png")) {
	    fileType = sFilePicture;
	} else if (extn.equalsIgnoreCase("zip")) {
	    fileType = sFileZip;
	} else if (extn.equalsIgnoreCase("rar")) {
	    fileType = sFileRar;
	} else if (extn.equalsIgnoreCase("umd")) {
	    fileType = sFileUMD;
	} else if (extn.equalsIgnoreCase("meb")) {
	    fileType = sFileMEB;
	}

	return fileType;
    }
    
    /**
     * Picture files always show as JPG, even when the extension was png. Directories, CHM and
     * unlisted codes get the unknown-type label.
     */
    public static String getFileTypeNameByFileType(int fileType) {
	String name = "未知类型";
	if (fileType == FileInfo.sFileTxt) {
	    name = "TXT";
	} else if (fileType == FileInfo.sFileDoc) {
	    name = "DOC";
	} else if (fileType == FileInfo.sFilePdf) {
	    name = "PDF";
	} else if (fileType == FileInfo.sFilePicture) {
	    name = "JPG";
	} else if (fileType == FileInfo.sFileRar) {
	    name = "RAR";
	} else if (fileType == FileInfo.sFileZip) {
	    name = "ZIP";
	} else if (fileType == FileInfo.sFileEpub) {
	    name = "EPUB";
	} else if (fileType == FileInfo.sFileUMD) {
	    name = "UMD";
	} else if (fileType == FileInfo.sFileMEB) {
	    name = "MEB";
	}
	return name;
    }

    /**
     * Treats filesize as kilobytes and switches to megabytes only above 1024: 512 gives "512.0KB",
     * 1024 stays "1024.0KB" and 2048 gives "2.0MB".
     */
    public String getSizeStr() {
	String size = String.valueOf(filesize);
	size += "KB";
	if (filesize > 1024) {
	    size = String.valueOf(filesize / 1024f);
	    size += "MB";
	}
	return size;
    }

    /**
     * 解析zip文件封面
     */
    public void parseCoverImg() {
	if (type ==  FileInfo.sFileEpub) {
	    coverpath = ReaderUtil.saveZipSelectedFile(name, path,
		    Utils.getImgCachePath());
	    if (coverpath != null) {
		coverpath = new String("file:///"+coverpath);
	    }
	}
    }


}
