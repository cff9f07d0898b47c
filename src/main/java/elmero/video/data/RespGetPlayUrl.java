/*
 * Adds one playUrl string to the common message code and info fields.
 */
package elmero.video.data;

public class RespGetPlayUrl extends RespBase {
    public String playUrl;
}
