/*
 * Fetches a comic's chapter list as JSON and hands the result to a listener. startLoader sends the
 * request through the default DataLoader, with this parser registered for the response.
 * parseJsonData fills a ComicChapters and reports either its items or an error message and code.
 */
package cn.zendarel.comic;

import android.content.Context;
import android.util.Log;

import cn.zendarel.comic.datamodule.ChapterData;
import cn.zendarel.comic.datamodule.ComicChapters;

import com.android.json.stream.JsonObjectReader;

import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.DefaultHttpHeaderMaker;
import elmero.uiframe.parser.JsonBaseParser;
import elmero.uiframe.proto.UniformErrorException;
import elmero.util.AspLog;

/******
 * 加载漫画章节列表。
 * 请使用 startLoader 函数加载数据
 */
public class ComicChaptersLoader extends JsonBaseParser
{
	private ComicChaptersLoader.ChapterLoadEventListener chapterListener;
	private Context mContext;

	public ComicChaptersLoader(Context context, ComicChaptersLoader.ChapterLoadEventListener listener)
	{
		super(context);
		mContext = context;
		this.chapterListener = listener;
	}

	public void startLoader(String url)
	{
		AspLog.v(TAG, "CartoonChaptersLoader url = "+ url);
		DefaultHttpHeaderMaker defaultHeader = new DefaultHttpHeaderMaker(mContext);
		// No post body is passed; only the default headers are added.
		DataLoader.getDefault(mContext).loadUrl(url, (String) null, defaultHeader, this);
	}

	@Override
	protected boolean parseJsonData(JsonObjectReader json, String error_msg,boolean localData) throws UniformErrorException
	{
		ComicChapters resp = null;
		try
		{
			if(json != null)
			{
				resp = new ComicChapters();
				json.readObject(resp);
			}
			else
			{
				AspLog.w(TAG, "CartoonChaptersLoader fail,reason=" + error_msg);
			}
		}
		catch(Exception e)
		{
			// A parse failure records error code -99, so the listener below receives null items
			// with that code.
			setError(-99, e.getMessage(), Log.getStackTraceString(e));
			e.printStackTrace();
		}
		// Nothing is reported once the load has been cancelled, or when no listener was given.
		if(chapterListener!=null && !mBeCancel)
        {
			if (resp!=null && resp.items != null) {
				chapterListener.onLoadCompleted(resp.items, null, 0);
			}
			else {
				chapterListener.onLoadCompleted(null, error_msg, getErrorCode());
			}
        }
		// Returns false on every path, success included.
		return false;
	}

	public interface ChapterLoadEventListener
	{
		public void onLoadCompleted(ChapterData[] items, String error_msg,int error_code);
	}
}
