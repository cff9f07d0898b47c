package app.auth;

import com.android.json.stream.JsonObjectReader;

import java.io.InputStream;

/**
 * Reads a JSON reply into a new object of the given class, field by field (JsonObjectReader).
 */
public final class JsonUtil {

    /** The filled object; fields the reply lacks, or all of them when it can't be read, stay unset. */
    public static Object parse(InputStream in, Class<?> type) {
        Object result;
        try {
            result = type.newInstance();
        } catch (Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
            return null;
        }
        if (in == null) {
            return result;
        }
        JsonObjectReader reader = new JsonObjectReader(in);
        try {
            reader.readObject(result);
        } catch (Exception e) {
            SdkLog.errorWithThrowable(e.getLocalizedMessage(), e);
        } finally {
            reader.close();
        }
        return result;
    }
}
