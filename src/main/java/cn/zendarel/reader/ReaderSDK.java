/*
 * Initialization sets up the book database URIs from the given context.
 */
package cn.zendarel.reader;

import android.content.Context;

import cn.zendarel.reader.provider.BookDbParams;

public class ReaderSDK {


	public static void init(Context context) {
		BookDbParams.initURI(context);
	}
}
