/*
 * Base parser for download responses. doParse checks the cancel flag and the HTTP response, then
 * routes the response to a hook that subclasses override; every hook is empty here except the OTA
 * handler. A missing stream, response or status line goes to handleNoResponse, and a status other
 * than 200 or 206, or a WMLC body, goes to handleErrorResponse. A body typed application/asp_cs is
 * read as an OTA XML message by handleOTAResponse, which reports through handleOrderFail. Anything
 * else goes to handleSuccessResponse with the stream still unread.
 */
package elmero.download;

import android.content.Context;
import android.text.TextUtils;

import com.android.xml.stream.XMLObjectReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

import elmero.loader.dataloader.AbstractDataParser;
import elmero.loader.stream.CachedInputStream;
import elmero.util.AspLog;
import elmero.util.StreamUtil;

public class DownloadBaseParser extends AbstractDataParser {
    /**
     * Checked only at the start of doParse; setting it later does not stop a handler that is
     * already running.
     */
    protected boolean mBeCancelled;
    protected String TAG = getClass().getSimpleName();
    protected Context mContext;

    protected DownloadBaseParser(Context context) {
        mContext = context;
    }

    @Override
    public void doParse(String downUrl, HttpResponse response, InputStream stream, String filePath) {
        if (mBeCancelled) {
            return;
        }

        if (stream == null || response == null) {
            handleNoResponse(downUrl, response, filePath);
            return;
        }
        final StatusLine status = response.getStatusLine();
        if (status == null) {
            handleNoResponse(downUrl, response, filePath);
            return;
        }

        final int stateCode = status.getStatusCode();
        // 206 Partial Content answers a range request, so both a full body and a partial body are
        // treated as download content.
        if (stateCode != 206 && stateCode != 200) {
            // 服务器返回的错误消息
            handleErrorResponse(downUrl, response, filePath);
            return;
        }

        // 读取返回信息，判断是否是WML错误信息
        String strContentType = "";
        Header contentTypeHeader = response.getFirstHeader("Content-Type");
        if (contentTypeHeader != null) {
            strContentType = contentTypeHeader.getValue();
        }
        // A header whose value is null is treated like a missing header.
        strContentType = strContentType == null ? "" : strContentType;

        // lastIndexOf >= 0 works as a substring test, so a content type with parameters, such as a
        // charset suffix, still matches.
        if (strContentType.lastIndexOf("application/vnd.wap.wmlc") >= 0) {
            // WML压缩格式的错误消息，中止
            handleErrorResponse(downUrl, response, filePath);
            return;
        }

        if (strContentType.lastIndexOf("application/asp_cs") >= 0) {
            handleOTAResponse(downUrl, response, stream, filePath);
            return;
        }

        // 服务器返回正确的下载内容
        handleSuccessResponse(downUrl, response, stream, filePath);
    }
    
    /**
     * Empty hook; subclasses supply the handling for a missing stream, response or status line.
     */
    protected void handleNoResponse(String downUrl, HttpResponse response, String filePath) {
        // 子类覆写，处理错误消息
    }

    protected void handleErrorResponse(String downUrl, HttpResponse response, String filePath) {
        // 子类覆写，处理错误消息
    }

    protected void handleSuccessResponse(String downUrl, HttpResponse response, InputStream stream, String filePath) {
        // 子类覆写，获取正确的下载内容并处理
    }

    /**
     * 处理返回的OTA指令消息
     * 
     * @param downUrl 请求下载的连接
     * @param response 服务器返回的响应消息
     * @param stream 服务器返回的输入流
     * @param filePath 下载内容需保存的本地路径
     */
    protected void handleOTAResponse(String downUrl, HttpResponse response, InputStream stream, String filePath) {

        // The body is unzipped only when Content-Encoding mentions gzip. Constructing
        // GZIPInputStream reads the gzip header at once, so a body that is not gzip fails here
        // with an IOException.
        Header header = response.getFirstHeader("Content-Encoding");
        String encoding = "";
        if (header != null) {
            encoding = header.getValue();
        }
        encoding = encoding == null ? "" : encoding;
        if (encoding.lastIndexOf("gzip") >= 0) {
            try {
                stream = new GZIPInputStream(stream);
            } catch (IOException e) {
                AspLog.e(TAG, "handleOTAResponse fail, reason=" + e);
                handleOrderFail(downUrl, null, "Invalid inputstream!");
                return;
            }
        }

        boolean bRet = false;
        InputStream ins = stream;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The byte buffer given with the stream is read back by the log print below to show
            // the XML text.
            ins = new CachedInputStream(ins, byteArrayOutputStream);
            String encode = "UTF-8";
            Reader reader = new InputStreamReader(ins, encode);
            // Construct
            XMLObjectReader objReader = new XMLObjectReader(reader);
            Ota ota = new Ota();
            objReader.setReadFromRoot(false);
            objReader.readObject(ota);
            AspLog.i(TAG, "ota=" + ota);

            String type = null;
            if (!TextUtils.isEmpty(type)) {
                handleOrderFail(downUrl, null, null);
            } else {
                handleOrderFail(downUrl, null, "Invalid ota data!");
            }

            bRet = true;

            // Reading the rest of the stream and printing it have their own catch, so a logging
            // failure never changes the result already reported.
            try {
                StreamUtil.drainInputStream(ins);
                if (AspLog.isPrintLog) {
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
                    byteArrayInputStream.mark(0);
                    String strResponse = StreamUtil.getInputStreamText(byteArrayInputStream, encode);
                    AspLog.ln(TAG, "xmldata print as following:" + strResponse);
                    byteArrayInputStream.close();
                }
            } catch (Exception e) {
                // 打印日志失败不影响结果
            }

        } catch (Exception err) {
            // The read failure is reported only while bRet is false, that is, when the exception
            // came before a result was reported.
            if (!bRet) {
                handleOrderFail(downUrl, null, "read ota data fail!");
            }
        } finally {
            try {
                // ins is the outermost stream around the response stream, and it is closed on
                // every way out of the try, including after a parse failure.
                ins.close();
            } catch (IOException e) {
                AspLog.e(TAG, "handleOTAResponse fail in close inputstream, reason=" + e);
            }
        }
    }

    /**
     * 处理订购成功
     */
    protected void handleOrderSuccess(String downUrl, String type, String operatorName, String downloadUrl, int share) {
        // 子类覆写，处理鉴权到订购成功逻辑
    }

    /**
     * Empty default. handleOTAResponse calls it with a null type, and on its failure paths with a
     * reason text.
     */
    protected void handleOrderFail(String downUrl, String type, String reason) {
        // 子类覆写，处理鉴权失败逻辑
    }

    /**
     * Target object passed to XMLObjectReader.readObject. It declares no fields, and its toString
     * output is what gets logged after reading.
     */
    public static class Ota {

        @Override
        public String toString() {
            String name = null;
            int ret = 0;
            String type = null;
            StringBuilder builder = new StringBuilder();

            String value = "cmdtype=" + type + ",ret=" + ret + ",app_type=" + ret;
            builder.append(value);
            value = "\nerr_url=" + name;
            builder.append(value);
            value = "\ndown_url=" + name;
            builder.append(value);
            value = "\nreport_url=" + name;
            builder.append(value);
            return builder.toString();
        }

    }
}
