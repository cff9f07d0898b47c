/*
 * Parses the byte range and total length of an HTTP response body from its Content-Range header
 * or, failing that, its Content-Length header. Both parsers return null for empty or unparseable
 * values. The Content-Length form always describes the whole body, starting at 0. The start and
 * end offsets are inclusive and visible to the rest of the package.
 */
package elmero.download;

import android.text.TextUtils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class ContentRange {
    /**
     * Inclusive first and last byte offsets; other classes in the package read these directly.
     */
    long rangeStart;
    long rangeEnd;
    private long contentLength;

    public long getRangeStart() {
        return rangeStart;
    }

    public long getRangeEnd() {
        return rangeEnd;
    }

    /**
     * Bounds are inclusive, so bytes 100-199 give 100. A Content-Length of 0 gives end -1 and
     * length 0.
     */
    public long getRangeLength() {
        return rangeEnd - rangeStart + 1;
    }

    public long getContentLength() {
        return contentLength;
    }

    public static ContentRange parseFrom(HttpResponse response) {
        // Content-Range wins when it is present and parseable. Otherwise the whole body is assumed
        // from Content-Length, and the result is null when neither parses.
        ContentRange contentRange = ContentRange.parseFromContentRange(response);
        if (contentRange == null) {
            contentRange = ContentRange.parseFromContentLength(response);
        }
        return contentRange;
    }

    public static ContentRange parseFromContentLength(HttpResponse response) {
        Header contentLengthHeader = response.getFirstHeader("Content-Length");
        if (contentLengthHeader == null) {
            return null;
        }
        return parseFromContentLength(contentLengthHeader.getValue());
    }

    public static ContentRange parseFromContentLength(String value) {
        ContentRange contentRange = null;
        if (!TextUtils.isEmpty(value)) {
            boolean isSuccess = false;
            try {
                contentRange = new ContentRange();
                contentRange.contentLength = Long.parseLong(value);
                contentRange.rangeStart = 0;
                contentRange.rangeEnd = contentRange.contentLength - 1;
                isSuccess = true;
            } catch (Exception e) {

            }

            if (!isSuccess) {
                contentRange = null;
            }
        }
        return contentRange;
    }

    public static ContentRange parseFromContentRange(HttpResponse response) {
        Header contentRangeHeader = response.getFirstHeader("Content-Range");
        if (contentRangeHeader == null) {
            return null;
        }
        return parseFromContentRange(contentRangeHeader.getValue());
    }

    public static ContentRange parseFromContentRange(String value) {
        ContentRange contentRange = null;
        if (!TextUtils.isEmpty(value)) {
            boolean isSuccess = false;
            // The total is read after the last slash, e.g. "bytes 100-199/1000" gives 1000. A
            // total of * makes Long.parseLong fail, and the whole result becomes null.
            int slashindex = value.lastIndexOf('/');
            if (slashindex != -1) {
                String subStringA = value.substring(slashindex + 1);
                try {
                    contentRange = new ContentRange();
                    contentRange.contentLength = Long.parseLong(subStringA);

                    int dashindex = value.lastIndexOf('-');
                    if (dashindex != -1) {
                        String subStringB = value.substring(0, dashindex);
                        // When "bytes" appears, the first five characters are dropped and the rest
                        // is trimmed, so "bytes 100" yields 100.
                        int subbytesindex = subStringB.indexOf("bytes");
                        if (subbytesindex != -1) {
                            subStringB = subStringB.substring(5);
                        }
                        subStringB = subStringB.trim();
                        contentRange.rangeStart = Long.parseLong(subStringB);

                        String subStringC = value.substring(dashindex + 1, slashindex);
                        // An open end such as "bytes 100-/1000" runs to the last byte, 999.
                        if (!TextUtils.isEmpty(subStringC)) {
                            contentRange.rangeEnd = Long.parseLong(subStringC.trim());
                        } else {
                            contentRange.rangeEnd = contentRange.contentLength - 1;
                        }
                    } else {
                        // Without a dash the range is the whole body, from 0 to the total minus
                        // one.
                        contentRange.rangeStart = 0;
                        contentRange.rangeEnd = contentRange.contentLength - 1;
                    }
                    isSuccess = true;
                } catch (Exception e) {

                }
            }

            // Any exception above leaves isSuccess false, so a partly filled object is never
            // returned.
            if (!isSuccess) {
                contentRange = null;
            }

        }
        return contentRange;
    }

    @Override
    public String toString() {
        return "ContentRange bytes " + rangeStart + "-" + rangeEnd + "/" + contentLength;
    }

}
