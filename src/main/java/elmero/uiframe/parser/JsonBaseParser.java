/*
 * Reads an HTTP or local JSON body, hands it to a subclass's parseJsonData, then may store the raw
 * bytes as a temp file registered in the URL cache. doParse first sorts the input into an error, a
 * network or a local case, wrapping network streams for gzip or WMLC. Network bodies are teed into
 * a byte buffer as the parser reads them, so the buffer can later be drained, cached and logged.
 * onPrepare and cancel reset the shared mRespCode and mBeCancel, and a cancel seen when doParse
 * ends deletes any temp file it wrote.
 */
package elmero.uiframe.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.json.stream.JsonObjectReader;
import com.android.json.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.kxml2.wap.wml.WmlcInputStream;

import elmero.loader.dataloader.AbstractDataParser;
import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.ICacheableEntity;
import elmero.loader.dataloader.ICachedUrlManager;
import elmero.loader.stream.CachedInputStream;
import elmero.uiframe.proto.DefaultUniformErrorHandler;
import elmero.uiframe.proto.JsonUniformErrorObjectReader;
import elmero.uiframe.proto.UniformErrorException;
import elmero.uiframe.proto.UniformErrorHandler;
import elmero.util.AspLog;
import elmero.util.FileUtil;
import elmero.util.StorageSelector;
import elmero.util.StreamUtil;
import elmero.util.Utils;

public abstract class JsonBaseParser extends AbstractDataParser  {
	/**
	 * HTTP status copied in doParse just before parsing; onPrepare and cancel reset it to 0.
	 */
	protected int mRespCode;
	/**
	 * Set by cancel and cleared by onPrepare; if set when doParse finishes, the temp cache file
	 * written there is deleted.
	 */
	protected boolean mBeCancel  = false;
	/**
	 * Receives the error from a UniformErrorException thrown by parseJsonData; setting null makes
	 * doParse skip that handling.
	 */
	private UniformErrorHandler uniformErrorHandler = null;
	protected String TAG = this.getClass().getSimpleName();
	private Context context;
	
	public JsonBaseParser(Context context){
		this.context = context;
		uniformErrorHandler = new DefaultUniformErrorHandler(this.context);
	}
	
	/**
	 * Called once per doParse, with a null reader when no body stream could be opened.
	 * errorMessage is null on a readable 200 response, and localData is true only for a stream
	 * given without a response. Returning true makes a buffered network body eligible for caching.
	 */
	abstract protected boolean parseJsonData(JsonObjectReader jsonReader, String errorMessage, boolean localData)  throws UniformErrorException;
	
	@Override
	public void onPrepare() {
		super.onPrepare();
		mRespCode = 0;
		mBeCancel =false;
	}
	
	@Override
	public void cancel() {
		super.cancel();
		mRespCode = 0;
		mBeCancel =true;
	}
	
	public void setUniformErrorHandler(UniformErrorHandler h) {
		uniformErrorHandler = h;
	}
	
	@Override
	public void doParse(String url, HttpResponse response, InputStream inputStream, String inputStreamEncoding) {
		long expireTime = 0;
		CachedInputStream   cachedinputStream = null;
		InputStream reaStream = null;
		ByteArrayOutputStream baoutputstream = null;
		String errorMessage = null;
		JsonReader jsonReader = null;
		JsonUniformErrorObjectReader reader = null;
		boolean compressed   = false;
		boolean parseStat = false;
		File file = null;
		boolean bcached   = false;
		
		StatusLine status = null;
		if( response!=null) {
			status = response.getStatusLine();
			Header[] headers  = null;
			if( AspLog.isPrintLog ){
				AspLog.i(TAG, "doParse url=" + url + " , start to print header ");
				headers = response.getAllHeaders();
				AspLog.h(TAG, "JsonResp ",headers);
				AspLog.i(TAG, "doParse url=" + url + " , end to print header.");
			}
		
			// Any non-200 status, missing status line or missing body lands here; expireTime stays
			// 0, so a body parsed on this path is never written to cache.
			if( inputStream==null || status==null || status.getStatusCode() != HttpStatus.SC_OK) {
				if( status != null ) {
					// For 403 the last Pps-Code header wins: with values 12 then 34, setError gets
					// 34; without a non-empty value the code 403 itself is used.
					if( status.getStatusCode() == 403 ){
						Header ppscode1 = response.getFirstHeader("Pps-Code");
						Header ppscode2 = response.getLastHeader("Pps-Code");
						String ppscode1Value = ppscode1 != null ? ppscode1.getValue() : null;
						String ppscode2Value = ppscode2 != null ? ppscode2.getValue() : null; 
						if(AspLog.isPrintLog){
							AspLog.d(TAG, "ppscode1 = " + ppscode1Value + ", ppscode2 = " + ppscode2Value );
						}
						if( !TextUtils.isEmpty(ppscode2Value) ){
							setError(Integer.parseInt(ppscode2Value), status.getReasonPhrase(), Log.getStackTraceString(new Exception("json")));
						}else{
							setError(status.getStatusCode(), status.getReasonPhrase(), Log.getStackTraceString(new Exception("json")));
						}
					}else{
						setError(status.getStatusCode(), status.getReasonPhrase(), Log.getStackTraceString(new Exception("json")));
					}
				}
				if( inputStream == null ){
					errorMessage = getErrorString();
					// A null error string stays null; only an empty one is replaced.
					if(errorMessage!=null && errorMessage.length()==0) {
						errorMessage = "InputStream is null";
					}
				}else if(status==null) {
					errorMessage = "Http StatusLine is null";
				}else {
					errorMessage = "Http Status=" + status.getReasonPhrase();
				}
				if(AspLog.isPrintLog) AspLog.w(TAG, "doParse fail,url="+url+",reason="+errorMessage);
				// the error body is still handed to the parser
				reaStream = inputStream;
			}else{
			
				expireTime = Utils.getCacheTime(response);
				
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				String strEncoding    = (contentEncoding!=null) ? contentEncoding.getValue() : "";
				
				Header contentType     = response.getFirstHeader("Content-Type");
				String strContentType = (contentType!=null) ? contentType.getValue() : "";
				
				reaStream = inputStream;
				// Gzip is checked first, so a gzipped WMLC body is only unzipped; a failed wrap
				// keeps the raw stream and records the exception message.
				if ( strEncoding.lastIndexOf("gzip") >= 0 )
				{
					try {
						reaStream = new GZIPInputStream(reaStream);
						compressed = true;
					} catch (IOException e) {
						e.printStackTrace();
						errorMessage =e.getMessage(); 
					}
				}else if(strContentType.lastIndexOf("application/vnd.wap.wmlc") >=0){
					try {
						reaStream = new WmlcInputStream(reaStream);
						compressed = true;
					} catch (Exception e) {
						e.printStackTrace();
						errorMessage = e.getMessage(); 
					}
				}
			}
		} else if( inputStream == null ) {
			errorMessage = getErrorString();
			if(errorMessage!=null && errorMessage.length()==0) {
				errorMessage = "InputStream is null";
			}
		} else {
			// local data without an http response
			reaStream = inputStream;
			// Marks local input: it skips the tee buffer below and reaches parseJsonData as
			// localData.
			bcached = true;
		}
		
		if( reaStream != null ) {
			try {
				if(!bcached ) {//not an local asset file
					// Network bodies are copied into baoutputstream while parsing reads them;
					// compressed is forced true so the finally block closes this wrapper.
					baoutputstream = new ByteArrayOutputStream();
					cachedinputStream = new CachedInputStream(reaStream, baoutputstream);
					reaStream = cachedinputStream;
						
					compressed = true;
				}
				jsonReader =  new JsonReader(new InputStreamReader(reaStream, "UTF-8"));
				jsonReader.setLenient(true);
			}catch(Exception ex) {
				errorMessage = ex.getMessage();
			}
		}
		
		ByteArrayInputStream baipstream = null;
		// Set before parsing so the subclass can read the status; local data leaves it untouched.
		if( response!=null && response.getStatusLine()!=null )
			mRespCode = response.getStatusLine().getStatusCode();
		try {
			// Without a JsonReader the subclass still runs, with a null reader and the error
			// message, so it can report the failure.
			reader = jsonReader != null ? new JsonUniformErrorObjectReader(jsonReader) : null;
			try {
				parseStat = parseJsonData(reader, errorMessage, bcached);
			} catch (UniformErrorException e) {
				e.printStackTrace();
				if( uniformErrorHandler != null )
					uniformErrorHandler.handle(url, e.getError());
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			if( baoutputstream != null ) {
				// Reads whatever the parser left unconsumed so the buffer holds the whole body,
				// not just the parsed prefix.
				StreamUtil.drainInputStream(reaStream);
				ByteArrayInputStream bainstream = new ByteArrayInputStream(baoutputstream.toByteArray());
				
				baipstream = bainstream;
				// ByteArrayInputStream ignores the mark limit, so reset below rewinds to the first
				// byte after the file copy consumed it.
				baipstream.mark(0);
				
				if( parseStat ) {
					// From here bcached means the temp file was registered in the URL cache; while
					// it stays false the finally block deletes that file.
					bcached =false;
					// Caching needs a successful parse, a Context and a positive expiry, which
					// only the 200 path sets.
					if(context!=null && expireTime>0 ) {
						String cacheDirectory = getCacheFilePath();
						
						if( cacheDirectory != null ) {
							File dirFile = new File(cacheDirectory);
							if(!dirFile.exists()) {
								dirFile.mkdirs();
							}
							
							try {
								File destinationFile = null;
								// Create a new temporary file for cached data
								synchronized (JsonBaseParser.class) {
									// Temp file creation is serialised across all parser
									// instances; the prefix carries the thread id in hex, so
									// thread 26 gives a name starting rbx1a.
									destinationFile = file = File.createTempFile("rbx"+Long.toHexString(Thread.currentThread().getId()), ".json",dirFile);
								}

								FileUtil.saveInputStreamToFile(baipstream, destinationFile);
								
								ICachedUrlManager cachedUrlManager = DataLoader.getCachedUrlManager(context);
								
								HttpEntity entity = getHttpEntity();
								if ( entity != null ) {
									// A non-null entity that is not an ICacheableEntity, or has an
									// empty key, leaves bcached false and the written file is
									// deleted; with a key, url#key separates entries for different
									// request bodies to one URL.
									if(entity instanceof ICacheableEntity) {
										ICacheableEntity cacheableEntity = (ICacheableEntity)entity;
										String key = cacheableEntity.getCacheKey();
										if (!TextUtils.isEmpty(key)) {
											file = destinationFile;
											cachedUrlManager.updateCache(url+"#"+key, destinationFile.getPath(),expireTime);
											bcached = true;
										}
										
									}
								} else {
									file = destinationFile;
									cachedUrlManager.updateCache(url, destinationFile.getPath(),expireTime);
									bcached = true;
								}
								
							} catch( Exception ex ){
								// A failed write or cache update falls back to deleting the file
								// in finally.
								bcached = false;
								ex.printStackTrace();
							}
						}
					}
					
				}
				
				
			}
			if(baipstream!=null) {
				// Rewinds the buffer to log the full body, which is only read as text when logging
				// is on.
				baipstream.reset();
				
				if(AspLog.isPrintLog) {
				String logText = StreamUtil.getInputStreamText(baipstream, "UTF-8");
				if(logText!=null) {
					if( bcached ){
						AspLog.ln(TAG, "jsondata cached prints as following(url="+url+"):\n"+ logText);
					}else{
						AspLog.ln(TAG, " jsondata not cached prints as following(url="+url+"):\n"+ logText);
					}
				}				
				}
				
				baipstream.close();
				baipstream =null;
			}
			
		} catch( Exception ex ) {
			ex.printStackTrace();
		} finally {
			if(baipstream!=null) {
				try {
					baipstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if( jsonReader != null ){
				try {
					jsonReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// Local input is left open for the caller since compressed is false there; other
			// streams reaching this point are wrappers built in this method.
			if( compressed && reaStream!=null ) {
				try {
					reaStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			if( baoutputstream!=null ) {
				try {
					baoutputstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// A cancel discards the file even after it was registered in the cache, as does any
			// path that did not register it.
			if( (mBeCancel || !bcached) && file != null ) {
				file .delete();				
			}
		}
	}
	
	/**
	 * Cache directory from StorageSelector plus a trailing separator; doParse creates it when
	 * absent.
	 */
	protected String getCacheFilePath() {
		StringBuilder path = new StringBuilder().append(StorageSelector.getInstance().getCacheDirectory()).append(File.separator);
		return path.toString();
	}
}
