/*
 * Hands an XML response, fresh or cached, to a subclass parser and, when parsing succeeds, stores
 * the raw body as a cache file for the URL. doParse first sorts its input: a null response with a
 * stream is replayed cache data, while a response with a missing stream, a missing status line or
 * a non-200 status records an error and builds a reason string. A 200 response has its stream
 * unwrapped for gzip or WMLC. Network streams are wrapped so that the bytes read are also
 * collected in memory, then written to a temp file and registered with the cached-URL manager.
 * onPrepare and cancel reset the shared status and cancel fields that doParse reads.
 */
package elmero.uiframe.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.xml.stream.XMLObjectReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.kxml2.wap.wml.WmlcInputStream;

import elmero.loader.dataloader.AbstractDataParser;
import elmero.loader.dataloader.DataLoader;
import elmero.loader.dataloader.ICacheableEntity;
import elmero.loader.dataloader.ICachedUrlManager;
import elmero.loader.stream.CachedInputStream;
import elmero.util.AspLog;
import elmero.util.FileUtil;
import elmero.util.StorageSelector;
import elmero.util.StreamUtil;
import elmero.util.Utils;

/**
 * Subclasses supply parseXMLData; the context is used only to reach the cached-URL manager, and a
 * null context turns caching off.
 */
public abstract class XMLObjectParser extends AbstractDataParser {

    /**
     * Set by cancel and cleared by onPrepare; doParse reads it only in its finally block, where a
     * true value deletes the temp cache file.
     */
    protected boolean mBeCancel = false;
    /**
     * HTTP status of the last response, or 0 when there was none or after a reset; it is set
     * before parseXMLData runs, so subclasses can read it there.
     */
    protected int     mRespCode = 0;

    private Context   context;

    /**
     * Holds the runtime class's simple name, so log lines name the concrete subclass.
     */
    protected String  TAG       = getClass().getSimpleName();

    public XMLObjectParser(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        mRespCode = 0;
        mBeCancel = false;
    }

    @Override
    public void cancel() {
        super.cancel();
        mRespCode = 0;
        mBeCancel = true;
    }

    /**
     * reader is null when there was no stream or the reader could not be built; reason is non-null
     * on most failure paths; fromCache is true when there was no response. Returning true is
     * required before the body is cached.
     */
    protected abstract boolean parseXMLData(XMLObjectReader reader, String reason, boolean fromCache);


    /**
     * parseXMLData is called on every path, including failures with a null reader, so the subclass
     * always gets the chance to report an error. Exceptions after that point are logged and
     * swallowed.
     */
    @Override
    public void doParse(String url, HttpResponse response, InputStream is, String charset) {
        String reason = null;
        boolean fromCache = false;
        boolean isCached = false;
        // Stays 0 unless a 200 response carries a cache time; caching needs a value greater than
        // 0, so error responses are never cached.
        long last_modified = 0;
        // Set whenever a wrapper stream is created here (gzip, WMLC or the caching wrapper),
        // telling the finally block to close is; a cache stream passed in and never wrapped is not
        // closed here.
        boolean gzipStreamOpend = false;
        String contentType = "";
        if (response != null) {
            StatusLine statusLine = response.getStatusLine();

            AspLog.h(TAG, "XmlResp", response.getAllHeaders());
            // Even on this error path a non-null stream is still wrapped and handed to
            // parseXMLData later, together with the reason built here.
            if (is == null || statusLine == null || statusLine.getStatusCode() != 200) {
                if (statusLine != null) {
                    // On 403 the last Pps-Code header overrides the HTTP status as the error code.
                    // For example, with two headers carrying 7 and 9, setError gets 9. The value
                    // must parse as an int.
                    if (statusLine.getStatusCode() == 403) {
                        Header ppscode1 = response.getFirstHeader("Pps-Code");
                        Header ppscode2 = response.getLastHeader("Pps-Code");
                        String value1 = ppscode1 != null ? ppscode1.getValue() : null;
                        String value2 = ppscode2 != null ? ppscode2.getValue() : null;
                        AspLog.d(TAG, "ppscode1 = " + value1 + ", ppscode2 = " + value2);

                        Header[] hs = response.getAllHeaders();
                        if (hs != null) {
                            for (Header h : hs)
                                AspLog.d(TAG, h.getName() + " = " + h.getValue());
                        }

                        if (!TextUtils.isEmpty(value2))
                            setError(Integer.parseInt(value2), statusLine.getReasonPhrase(),
                                 Log.getStackTraceString(new Exception("xml")));
                        else
                            setError(statusLine.getStatusCode(), statusLine.getReasonPhrase(),
                                    Log.getStackTraceString(new Exception("xml")));
                    } else {
                        setError(statusLine.getStatusCode(), statusLine.getReasonPhrase(),
                                Log.getStackTraceString(new Exception("xml")));
                    }
                }
                // Reason precedence: missing stream, then missing status line, then the reason
                // phrase. Only an empty, non-null error string is replaced; a null one stays null.
                if (is == null) {
                    reason = getErrorString();
                    if (reason != null) {
                        if (reason.length() == 0) {
                            reason = "InputStream is null";
                        }
                    }
                } else if (statusLine == null) {
                    reason = "Http StatusLine is null";
                } else {
                    reason = "Http Status=" + statusLine.getReasonPhrase();
                }
                AspLog.w(TAG, "doParse fail,url=" + url + ",reason=" + reason);
            } else {
                last_modified = Utils.getCacheTime(response);
                String contentEncoding = "";
                /**功能描述： 获取Content-Encoding**/
                Header contentEncodingHeader = response.getFirstHeader("Content-Encoding");
                if (contentEncodingHeader != null) {
                     contentEncoding = contentEncodingHeader.getValue();
                }
                /**功能描述： 获取Content-Type**/
                Header contentTypeHeader = response.getFirstHeader("Content-Type");
                if (contentTypeHeader != null) {
                      contentType = contentTypeHeader.getValue();
                }
                /**是否支持GZIP**/
                if (contentEncoding.lastIndexOf("gzip") >= 0) {
                    try {
                        is = new GZIPInputStream(is);
                        gzipStreamOpend = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        reason = e.getMessage();
                    }
                /**判断是否为wmlc**/
                } else if (contentType.lastIndexOf("application/vnd.wap.wmlc") >= 0) {
                    try {
                        is = new WmlcInputStream(is);
                        gzipStreamOpend = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        reason = e.getMessage();
                    }
                }
            }
        } else if (is == null) {
            reason = getErrorString();
            if (reason != null) {
                if (reason.length() == 0) {
                    reason = "InputStream is null";
                }
            }
        } else {
            // Data replayed from the cache is parsed without the caching wrapper, so it is never
            // written back.
            fromCache = true;
        }
        XMLObjectReader reader = null;
        ByteArrayOutputStream byteOut = null;
        Reader oReader = null;
        File fileCached = null;
        if (is != null) {
            try {
                // byteOut is given to the wrapper, and its contents after draining are what get
                // written to the cache file.
                if (!fromCache) {
                    byteOut = new ByteArrayOutputStream();
                    is = new CachedInputStream(is, byteOut);
                    gzipStreamOpend = true;
                }
                // Always decoded as UTF-8, whatever the Content-Type says.
                oReader = new InputStreamReader(is, "UTF-8");
                reader = new XMLObjectReader(oReader);
            } catch (Exception e) {
                // If wrapping or reader creation fails, reader stays null and the message becomes
                // the reason passed to the subclass.
                reason = e.getMessage();
            }
        }
        try {
            if (response != null && response.getStatusLine() != null) {
                mRespCode = response.getStatusLine().getStatusCode();
            }
            boolean parseResult = parseXMLData(reader, reason, fromCache);
            // /////////////////////////caching data/////////////////////////////////////////
            if (byteOut != null) {
                // Draining reads whatever the subclass left unread, so that byteOut holds the
                // whole body and not just the part that was parsed.
                StreamUtil.drainInputStream(is);
                ByteArrayInputStream byteIS = new ByteArrayInputStream(byteOut.toByteArray());
                byteIS.mark(0);
                // Caching needs all three: a successful parse, a context, and a positive cache
                // time.
                if (parseResult && context != null && last_modified > 0) {
                    String filePath = this.getCacheFilePath();
                    if (filePath != null) {
                        File cacheDir = new File(filePath);
                        if (!cacheDir.exists()) {
                            cacheDir.mkdirs();
                        }
                        // The prefix comes from the thread id in hex, so thread 26 gives "rbx1a".
                        // The "rbx" part keeps the prefix at least three characters, as
                        // createTempFile requires.
                        synchronized (XMLObjectParser.class) {
                            String itemId = "rbx" + Long.toHexString(Thread.currentThread().getId());
                            fileCached = File.createTempFile(itemId, ".xml", cacheDir);
                        }
                        FileUtil.saveInputStreamToFile(byteIS, fileCached);
                        ICachedUrlManager cUrlManager = DataLoader.getCachedUrlManager(context);
                        HttpEntity entity = getHttpEntity();
                        // With an entity present, the body is cached only for an ICacheableEntity
                        // with a non-empty key, stored under url + "#" + key. Any other entity
                        // leaves isCached false, and the file is deleted in finally.
                        if (entity != null) {
                            if (entity instanceof ICacheableEntity) {
                                // 缓存时把url和key拼接到一起作为缓存键
                                String key = ((ICacheableEntity) entity).getCacheKey();
                                if (!TextUtils.isEmpty(key)) {
                                    cUrlManager.updateCache(url + "#" + key,
                                            fileCached.getPath(), last_modified);
                                    isCached = true;
                                }
                            }
                        } else {
                            // With no entity, the bare URL is the cache key.
                            cUrlManager.updateCache(url, fileCached.getPath(), last_modified);
                            isCached = true;
                        }
                    }
                }
                byteIS.reset();
                if (AspLog.isPrintLog) {
                    String strXml = StreamUtil.getInputStreamText(byteIS, "UTF-8");
                    if (strXml != null) {
                        if (isCached) {
                            AspLog.ln(TAG, "cached  xmldata print as following:" + strXml);
                        } else {
                            AspLog.ln(TAG, "don't cached  xmldata print as following:" + strXml);
                        }
                    }
                }
                byteIS.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the reader first, then the stream it wraps if it was created here, then the
            // byte buffer.
            if (oReader != null) {
                try {
                    oReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (gzipStreamOpend) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (byteOut != null) {
                try {
                    byteOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The temp file is kept only if it was registered and no cancel flag is set when
            // cleanup runs.
            if ((mBeCancel || !isCached) && fileCached != null) {
                fileCached.delete();
            }
        }
    }

    /**
     * Overridable; the result ends with a separator, and returning null skips caching.
     */
    protected String getCacheFilePath() {
        return StorageSelector.getInstance().getCacheDirectory() + File.separator;
    }

}
