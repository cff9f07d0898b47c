/*
 * Carries an array of chapter records in a serializable response that extends the shared
 * error-response base type.
 */
package cn.zendarel.comic.datamodule;

import java.io.Serializable;

import elmero.uiframe.proto.UniformErrorResponse;

public class CartoonChapters extends UniformErrorResponse
		implements Serializable {

	private static final long serialVersionUID = 1L;

	public ChapterData[] items; 

}
