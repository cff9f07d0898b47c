/*
 * Turns a downloaded image into a Bitmap or an animated Drawable and reports the result through
 * the abstract onBitmapLoad, which subclasses implement. doParse is the entry point. With no
 * HttpResponse it decodes the raw stream, choosing decodeMarkableStream or decodeNonMarkableStream
 * by whether the stream supports mark. With a response it checks the status, unwraps gzip or WMLC
 * bodies, buffers the bytes into mBitmapData, and tries GifDecoder before falling back to
 * BitmapLoader. The decode target comes from setDesiredSize, or from the screen size captured in
 * the constructor when either dimension is not positive; mBeCancel is cleared in onPrepare and set
 * in cancel.
 */
package elmero.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.kxml2.wap.wml.WmlcInputStream;

import elmero.internal.util.IoUtils;
import elmero.loader.dataloader.AbstractDataParser;
import elmero.util.AspLog;
import elmero.util.StreamUtil;

public abstract class BitmapBaseParser extends AbstractDataParser
{
	
	private Context context;
	/**
	 * Target width for decoding. If it or mDesiredHeight is zero or negative, every decode path
	 * uses screenWidth and screenHeight instead.
	 */
	protected int	mDesiredWidth;

	protected int	mDesiredHeight;

	/**
	 * Screen pixel size, read once in the constructor, so later display changes are not seen by
	 * this parser.
	 */
	private int	screenWidth;

	private int	screenHeight;
	protected boolean	mBeCancel		= false;
	
	/**
	 * Whole body buffered by doParse or decodeNonMarkableStream. decodeMarkableStream never sets
	 * it.
	 */
	protected byte[] mBitmapData;
	

	BitmapBaseParser(Context ctx)
	{
		context = ctx;
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}


	/**
	 * Both values must be positive to take effect. Set them before parsing, because each decode
	 * path reads the fields when it runs.
	 */
	public void setDesiredSize(int w, int h)
	{
		mDesiredWidth = w;
		mDesiredHeight = h;
	}
	
	/**
	 * In the response path the bytes are still set while onBitmapLoad runs, since they are cleared
	 * only in the finally block. The raw-stream paths clear them before calling back.
	 */
	protected byte[] getBitmapData()
	{
		return mBitmapData;
	}

	public void onPrepare()
	{
		super.onPrepare();

		mBeCancel = false;
	}

	public void cancel()
	{
		super.cancel();

		mBeCancel = true;
	}

	/**
	 * bmp is the decoded bitmap or, for a GIF, its first frame when that frame is a
	 * BitmapDrawable. gif is the animated drawable or null, and errorstring is null on success.
	 * bFirstFrame is true only from the raw-stream bitmap decode paths.
	 */
	public abstract void onBitmapLoad(Bitmap bmp, Drawable gif, String errorstring, boolean bFirstFrame);

	/**
	 * Exceptions and Errors that escape the branches are caught at the bottom. An Error is
	 * reported as "Out of memory" after a System.gc call.
	 */
	public void doParse(String url,HttpResponse response, InputStream is,String contentType)
	{
		String errorMsg = null;
		try
		{

			if (response == null)
			{
				if (is == null)
				{
					errorMsg = getErrorString();
					if(errorMsg==null || errorMsg.length()==0){
						errorMsg = "InputStream2 is null";
					}
					onBitmapLoad(null, null, errorMsg, false);
				}
				else
				{
					// Markable streams are decoded in place; other streams are read fully into a
					// byte array first.
					if (is.markSupported())
					{
						decodeMarkableStream(is);
					}
					else
					{
						decodeNonMarkableStream(is);
					}
					return;
				}
			}
			else
			{
				
				// True only once is has been replaced by a wrapper created here. The finally block
				// closes the stream only in that case, so an unwrapped stream passed in is not
				// closed by this method.
				boolean recycleStream = false;

				StatusLine statusLine = response.getStatusLine();
				// Any status other than 200 fails, including other 2xx codes such as 206.
				if (is == null || statusLine == null || statusLine.getStatusCode() != 200)
				{
					if (is == null)
					{
						errorMsg = getErrorString();
						if(errorMsg!=null && errorMsg.length()==0){
							errorMsg = "InputStream is null1";
						}
					}
					else if (statusLine == null)
					{
						errorMsg = "Http StatusLine is null";
					}
					else
					{
						// Only the reason phrase goes into the message, not the numeric code.
						errorMsg = "Http Status="+statusLine.getReasonPhrase();
					}
					
					
					onBitmapLoad(null, null, errorMsg, false);
					if(AspLog.isPrintLog)AspLog.w("BitmapBaseParser", "doParse fail,ur="+url+",reason="+errorMsg);
					return;
				}
				
				/**
				 * 处理压缩类型
				 */
				
				
				Header hContentEncoding = response.getFirstHeader("Content-Encoding");
				// Missing headers become empty strings, so the lastIndexOf checks below need no
				// null test.
				String strContentEncoding = null;
				if(hContentEncoding != null)
				{
					strContentEncoding = hContentEncoding.getValue();
				}
				else
				{
					strContentEncoding = "";
				}
				
				Header hContentType = response.getFirstHeader("Content-Type");
				String strContentType = null;
				if(hContentType != null)
				{
					strContentType = hContentType.getValue();
				}
				else
				{
					strContentType = "";
				}
				
				// gzip is checked first. A body that is both gzip-encoded and typed as WMLC gets
				// only the gzip wrapper, because of the else-if.
				if(strContentEncoding.lastIndexOf("gzip")>=0)
				{				
					try
					{
						is = new GZIPInputStream(is);
						recycleStream = true;
					}
					catch (IOException e)
					{
						e.printStackTrace();
						
						// A non-null exception message left in errorMsg skips decoding below and
						// goes straight to the error callback.
						errorMsg = e.getMessage();
					}
				}
				else if( strContentType.lastIndexOf("application/vnd.wap.wmlc") >= 0 )
				{	
					try
					{
						is = new WmlcInputStream(is);
						recycleStream = true;
					}
					catch (Exception e)
					{
						e.printStackTrace();
						
						errorMsg = e.getMessage();
					}
				}
				
				
				try
				{
					if (errorMsg == null)
					{
						mBitmapData = StreamUtil.getInputStreamBytes(is);
	
						BitmapLoader.Size desiredSize = new BitmapLoader.Size(mDesiredWidth, mDesiredHeight);
	
						// For example, a desired size of 200x0 on a 1080x1920 screen decodes
						// against 1080x1920, because both dimensions are replaced.
						if (mDesiredWidth <= 0 || mDesiredHeight <= 0)
						{
							desiredSize.width = screenWidth;
							desiredSize.height = screenHeight;
						}
	
						Drawable gif = null;
						// GIF detection starts at offset 0 here, while the raw-stream paths may
						// start it after getDisturbCodeLength bytes.
						if (GifDecoder.isGif(mBitmapData, 0))
						{
							GifDecoder gd = new GifDecoder();
							int iRet = gd.read(mBitmapData, 0);
							// Any nonzero result from read counts as not a GIF and falls through
							// to the bitmap decoder.
							if (iRet == 0)
							{
								gif = gd.getDrawable(context);
							}
						}
	
						Drawable dr = gif;
						if (dr == null)
						{
							Bitmap bmp = BitmapLoader.decodeBitmap(mBitmapData, desiredSize, null, false);
	
							if (bmp == null)
							{
								String rawdata = null;
								try
								{
									// The bytes that failed to decode are turned into text with
									// the platform charset, so the error message shows what was
									// received.
									rawdata = new String(mBitmapData);
								}
								catch (Exception e)
								{
								}
								
								errorMsg = new StringBuilder().append("decode1 fail").append(", rawdata=").append(rawdata).toString();
								if (AspLog.isPrintLog)
								{
									AspLog.h("BitmapBaseParser", "RespHeader1", response.getAllHeaders());
								}
							}
							onBitmapLoad(bmp, null, errorMsg, false);
						}
						else
						{
							Bitmap bmp = null;
							// Only an AnimationDrawable whose first frame is a BitmapDrawable
							// yields a still bitmap. Otherwise bmp stays null and only the
							// drawable is passed.
							if (dr instanceof AnimationDrawable)
							{
								Drawable d = ((AnimationDrawable) dr).getFrame(0);
								if(d != null && d instanceof BitmapDrawable)
									bmp = ((BitmapDrawable)d).getBitmap();
							}
							onBitmapLoad(bmp, dr, errorMsg, false);
						}
					}
					else
					{
						onBitmapLoad(null, null, errorMsg, false);
					}
				}
				catch (Exception e)
				{
					// Failures while buffering or decoding are reported here, so for a response
					// the outer catches see only errors from the earlier status and header steps.
					onBitmapLoad(null, null, e.getMessage(), false);
				}
				catch (Error e)
				{
					onBitmapLoad(null, null, e.getMessage(), false);
				}
				finally
				{
					if (recycleStream && is != null)
					{
						IoUtils.closeQuietly(is);
					}
					mBitmapData = null;
				}
			}
		}
		catch (Exception e)
		{
			System.gc();
			e.printStackTrace();
			onBitmapLoad(null, null, e.toString(), false);
		}
		catch (Error e)
		{
			System.gc();
			e.printStackTrace();
			onBitmapLoad(null, null, "Out of memory", false);
		}
	}

	
	/**
	 * Buffers the whole stream, then checks the bytes with DisturbCodeOutputStream so that GIF
	 * detection and GIF reading begin after getDisturbCodeLength bytes. The bitmap fallback passes
	 * true as the last decodeBitmap argument, unlike doParse. Every branch clears mBitmapData
	 * before the callback. An exception from decodeBitmap is swallowed and reported as "decode2
	 * fail".
	 */
	private void decodeNonMarkableStream(InputStream is)
	{
		mBitmapData = StreamUtil.getInputStreamBytes(is);

		BitmapLoader.Size desiredSize = new BitmapLoader.Size(mDesiredWidth, mDesiredHeight);

		if (mDesiredWidth <= 0 || mDesiredHeight <= 0)
		{
			desiredSize.width = screenWidth;
			desiredSize.height = screenHeight;
		}

		Drawable gif = null;
		int convertnum = 0;
		if (DisturbCodeOutputStream.isDisturbCodeMatched(mBitmapData))
		{
			convertnum = DisturbCodeOutputStream.getDisturbCodeLength();
		}
		// convertnum stays 0 unless the check matched. For example, a match with a code length of
		// n makes the GIF check and GifDecoder.read start at byte n.
		if (GifDecoder.isGif(mBitmapData, convertnum))
		{
			GifDecoder gd = new GifDecoder();
			int iRet = gd.read(mBitmapData, convertnum);
			if (iRet == 0)
			{
				gif = gd.getDrawable(context);
			}
		}

		Drawable dr = gif;
		if (dr == null)
		{
			Bitmap bmp = null;
			try
			{
				bmp = BitmapLoader.decodeBitmap(mBitmapData, desiredSize, null, true);
				mBitmapData = null;
			}
			catch (Exception e)
			{
				mBitmapData = null;
				System.gc();
				e.printStackTrace();
			}

			String errorMsg = null;
			if (bmp == null)
			{
				errorMsg = "decode2 fail";
				
			}
			onBitmapLoad(bmp, null, errorMsg, true);
		}
		else
		{
			mBitmapData = null;
			
			Bitmap bmp = null;
			if (dr instanceof AnimationDrawable)
			{
				Drawable d = ((AnimationDrawable) dr).getFrame(0);
				if(d != null && d instanceof BitmapDrawable)
					bmp = ((BitmapDrawable)d).getBitmap();
			}
			onBitmapLoad(bmp, dr, null, false);
		}
	}
	
	/**
	 * Chosen only for streams whose markSupported is true. The same stream goes in turn to the
	 * DisturbCodeOutputStream check, GifDecoder.isGif, GifDecoder.read and decodeBitmap, with no
	 * buffering here.
	 */
	private void decodeMarkableStream(InputStream is)
	{
		BitmapLoader.Size desiredSize = new BitmapLoader.Size(mDesiredWidth, mDesiredHeight);

		if (mDesiredWidth <= 0 || mDesiredHeight <= 0)
		{
			desiredSize.width = screenWidth;
			desiredSize.height = screenHeight;
		}

		Drawable gif = null;
		int convertnum = 0;
		if (DisturbCodeOutputStream.isDisturbCodeMatched(is))
		{
			convertnum = DisturbCodeOutputStream.getDisturbCodeLength();
		}
		if (GifDecoder.isGif(is, convertnum))
		{
			GifDecoder gd = new GifDecoder();
			int iRet = gd.read(is, convertnum);
			if (iRet == 0)
			{
				gif = gd.getDrawable(context);
			}
		}

		Drawable dr = gif;
		if (dr == null)
		{
			Bitmap bmp = null;
			try
			{
				bmp = BitmapLoader.decodeBitmap(is, desiredSize, null, true);
			}
			catch (Exception e)
			{
				System.gc();
				e.printStackTrace();
			}

			String errorMsg = null;
			if (bmp == null)
			{
				errorMsg = "decode2 fail";
				
			}
			// A decode exception is swallowed above, so it reaches the callback as a null bitmap
			// with "decode2 fail".
			onBitmapLoad(bmp, null, errorMsg, true);
		}
		else
		{
			Bitmap bmp = null;
			if (dr instanceof AnimationDrawable)
			{
				Drawable d = ((AnimationDrawable) dr).getFrame(0);
				if(d != null && d instanceof BitmapDrawable)
					bmp = ((BitmapDrawable)d).getBitmap();
			}
			onBitmapLoad(bmp, dr, null, false);
		}
	}
}
