/*
 * Exposes one setup call that has ComicDbParams build its URIs from the given context.
 */
package cn.zendarel.comic;

import android.content.Context;

import cn.zendarel.comic.provider.ComicDbParams;

public class ComicSDK {
	public static void init(Context context){
		ComicDbParams.initURI(context);
	}
}
