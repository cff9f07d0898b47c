/*
 * A chapter-list response that carries the error fields of its parent plus an array of chapters.
 */
package cn.zendarel.comic.datamodule;

import java.io.Serializable;

import elmero.uiframe.proto.UniformErrorResponse;

public class ComicChapters extends UniformErrorResponse implements Serializable
{
	private static final long serialVersionUID = 1L;
    public ChapterData[] items;    
   
}
