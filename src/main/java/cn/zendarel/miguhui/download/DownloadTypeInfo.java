/*
 * Maps DownloadField resource-type codes to Chinese menu labels and carries a type code with a
 * count. default_menus and defalut_menuint are parallel arrays, so the same index gives a label
 * and its code.
 */
package cn.zendarel.miguhui.download;

import elmero.download.db.DownloadField;

public class DownloadTypeInfo {
	public static String[] default_menus = { "全部", "游戏", "音乐", "视频", "图书", "漫画",
			"动画", "应用", "其他" };
	// 0 : 全部, 1 : 游戏, 2 : 音乐, 3 : 视频, 4 : 图书, 5 : 漫画, 6 : 动画, 7 : 应用, 100 : 其他
	public static int[] defalut_menuint = { DownloadField.RESTYPE_ALL, DownloadField.RESTYPE_GAME,
			DownloadField.RESTYPE_MUSIC, DownloadField.RESTYPE_VIDEO, DownloadField.RESTYPE_BOOK,
			DownloadField.RESTYPE_COMIC, DownloadField.RESTYPE_CARTOON, DownloadField.RESTYPE_APK,
			DownloadField.RESTYPE_OTHER };

	public int mType = 0;
	public int mCount = 1;
	
	public DownloadTypeInfo(){}
	
	public DownloadTypeInfo(int type ){
		mType = type;
	}

	/**
	 * Maps a code to its label index; any code not listed, including RESTYPE_OTHER, falls to index
	 * 8, the last label. For example, RESTYPE_MUSIC gives index 2, "音乐".
	 */
	public static String getMenuString(int id){
		int index = 0;
		switch( id ){
		case DownloadField.RESTYPE_ALL:
			index = 0;
			break;
		case DownloadField.RESTYPE_GAME:
			index = 1;
			break;
		case DownloadField.RESTYPE_MUSIC:
			index = 2;
			break;
		case DownloadField.RESTYPE_VIDEO:
			index = 3;
			break;
		case DownloadField.RESTYPE_BOOK:
			index = 4;
			break;
		case DownloadField.RESTYPE_COMIC:
			index = 5;
			break;
		case DownloadField.RESTYPE_CARTOON:
			index = 6;
			break;
		case DownloadField.RESTYPE_APK:
			index = 7;
			break;
		default:
			index = 8;
			break;
		}
		return default_menus[index];
	}
}
