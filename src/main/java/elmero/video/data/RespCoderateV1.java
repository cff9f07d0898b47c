/*
 * Variant response in which coderateType is a single string, not a nested array.
 */
package elmero.video.data;

public class RespCoderateV1 extends RespBase {
    public String coderateType;
}
