package elmero.uiframe.proto;

import com.android.json.stream.JsonObjectReader;
import com.android.json.stream.JsonReader;

import java.io.IOException;

/**
 * The reader JsonBaseParser gives its parsers: an object read that is a UniformErrorResponse
 * with a non-zero errorCode ends the parse with a UniformErrorException, which the parser hands
 * to its UniformErrorHandler.
 */
public class JsonUniformErrorObjectReader extends JsonObjectReader {

    public JsonUniformErrorObjectReader(JsonReader reader) {
        super(reader);
    }

    @Override
    public void readObject(Object obj) throws IOException {
        super.readObject(obj);
        if (obj instanceof UniformErrorResponse) {
            UniformErrorResponse response = (UniformErrorResponse) obj;
            if (response.errorCode != 0) {
                throw new UniformErrorException(response.errorCode, response.errorMessage);
            }
        }
    }
}
