package com.android.comic.tools;

import android.os.Environment;

/**
 * Files the comic reader writes, such as page images to share (ComicTools.getShareImagePath).
 */
public class FileWriteTask {
	/** Folder of the files written, ending with a separator. */
	public static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/comic/";
}
