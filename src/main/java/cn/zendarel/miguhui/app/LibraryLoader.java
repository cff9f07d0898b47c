/*
 * Loads the app's native libraries. If the system property jni.libpath is unset or empty, each is
 * loaded by short name from the app's library path. Otherwise each is loaded by full file path
 * built from that property.
 */
package cn.zendarel.miguhui.app;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import elmero.util.AspLog;

public class LibraryLoader {
	static final String TAG = LibraryLoader.class.getSimpleName();

	static final String[] LIBRARY_FILES = {
		"miguhui",
	};
	
	public static void loadLibrary() {
		List<String> libs;
		String libPath = System.getProperty("jni.libpath");
		if (TextUtils.isEmpty(libPath)) {
			libs = getLoadNames(false);
			for (String lib : libs) {
				// A missing library throws UnsatisfiedLinkError here, which is not caught and
				// stops the loop.
				System.loadLibrary(lib);
				AspLog.i(TAG, "loadLibrary to app file=" + lib);
			}
		} else {
			libs = getLoadNames(true);
			for (String lib : libs) {
				// Example: a jni.libpath of /data/x and the name miguhui give
				// /data/x/libmiguhui.so.
				System.load(libPath + lib);
				AspLog.i(TAG, "loadLibrary to system file=" + lib);
			}
		}
	}
	
	/**
	 * isSystem picks the lib-prefixed .so file form over the bare name; order follows
	 * LIBRARY_FILES.
	 */
	static List<String> getLoadNames(boolean isSystem) {
		List<String> list = new ArrayList<String>();
		for (String lib : LIBRARY_FILES) {
			if (!isSystem) {
				list.add(lib);
			} else {
				list.add("/lib" + lib + ".so");
			}
		}
		return list;
	}
}
